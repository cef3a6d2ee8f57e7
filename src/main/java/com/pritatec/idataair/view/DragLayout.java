/*
 * Slide-out menu with two panels: the first child is the menu and the last is the main content,
 * with an optional shadow image inserted between them. ViewDragHelper drives horizontal drags.
 * Each position change clamps mainLeft to 0..range (60% of menu width), lays the panels out again
 * and calls dispatchDragEvent. That method animates scale, offset and alpha by mainLeft / range
 * and reports drag, open and close to the listener. On release, speed or position picks open or
 * closed, and computeScroll carries the settle animation. onFinishInflate must run before sizing
 * and layout, since it finds the children they use.
 */
package com.pritatec.idataair.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.pritatec.idataair.R;
import com.nineoldandroids.view.ViewHelper;

/**
 * 包含2个child的拖拽layout
 *
 *
 */
public class DragLayout extends FrameLayout {

    // 拖拽工具类
    private ViewDragHelper dragHelper;
    // 宽和高
    private int width,height;
    /**
     * Largest offset of the main panel; it is set in onSizeChanged and stays 0 until then.
     */
    private int range;
    /**
     * Current left edge of the main panel: 0 is closed, range is open, and getStatus derives
     * status from it.
     */
    private int mainLeft = 0;

    //上下文
    private Context context;

    /**
     * When true, onFinishInflate inserts a shadow view at index 1, which moves the main panel to
     * index 2.
     */
    private boolean isShowShadow = true;
    private ImageView iv_shadow;
    private RelativeLayout vg_left;
    private MyRelativeLayout vg_main;

    private DragListener dragListener;

    public enum Status{
        Drag,
        Open,
        Close
    }

    /**
     * Cached value, refreshed only when getStatus is called.
     */
    private Status status = Status.Close;
    private GestureDetectorCompat gestureDetector;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        // context is set only here. The one-argument constructor reaches this line through the
        // chain, but calling the three-argument constructor directly leaves context null for
        // onFinishInflate.
        this.context = context;
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.gestureDetector = new GestureDetectorCompat(context, new YScrollDetector());
        this.dragHelper = ViewDragHelper.create(this, dragHelperCallback);
    }

    // 拖拽监听
    public static interface DragListener{
        public void onOpen();
        public void onClose();
        public void onDrag(float percent);
    }

    public void setDragListener(DragListener dragListener) {
        this. dragListener = dragListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(isShowShadow){
            this.iv_shadow = new ImageView(context);
            iv_shadow.setImageResource(R.drawable.shadow);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inserting at index 1 gives the drawing order menu, shadow, main, so the main panel
            // is drawn on top.
            addView(iv_shadow,1,lp);
        }
        this. vg_left = (RelativeLayout) getChildAt(0);
        // The casts need the layout to place a RelativeLayout first and a MyRelativeLayout last;
        // setDragLayout hands this layout to the main panel.
        this. vg_main = (MyRelativeLayout) getChildAt(isShowShadow ? 2:1);
        vg_main.setDragLayout(this);

        this. vg_left.setClickable(true);
        this. vg_main.setClickable(true);
    }

    public ViewGroup getVg_main() {
        return vg_main;
    }

    public ViewGroup getVg_left() {
        return vg_left;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both panels take the menu's measured size; with a width of 1000 px, range becomes 600.
        width = vg_left.getMeasuredWidth();
        height = vg_left.getMeasuredHeight();

        range = (int) (width * 0.60f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The given bounds are ignored. Both panels are placed at the menu's size, with the main
        // panel shifted by mainLeft, so a new layout pass keeps the current drag position.
        vg_left.layout(0, 0, width, height);
        vg_main. layout(mainLeft, 0, mainLeft + width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With &&, the gesture detector sees an event only once the helper has asked to intercept,
        // and together they take only scrolls that are at least as horizontal as vertical; other
        // gestures stay with the children.
        return this.dragHelper.shouldInterceptTouchEvent(ev) && this.gestureDetector.onTouchEvent(ev);
    }

    /*
     * touch 事件让 ViewDragHelper 来进行处理
     * */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Errors from the helper are printed and swallowed, and false is returned either way.
        try {
            this.dragHelper.processTouchEvent(event);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /*
     * 根据移动的距离执行 2个回调
     * */

    private void dispatchDragEvent(int dragDistance) {
        // With no listener set, this return also skips animateView, so the panels move without
        // scaling or fading.
        if(dragListener == null){
            return;
        }
        // With range 600 and mainLeft 300, the fraction is 0.5.
        float dragFraction = (float) dragDistance / range;// 0到1
        // 执行动画
        animateView(dragFraction);
        // 执行监听
        this.dragListener.onDrag(dragFraction);

        // lasStatus holds the old cached value, and getStatus() refreshes status. onClose or
        // onOpen fires only on a change into Close or into Open.
        Status lasStatus = status;
        if (lasStatus != getStatus() && status == Status.Close) {
            dragListener.onClose();
        } else if (lasStatus != getStatus() && status == Status.Open) {
            dragListener.onOpen();
        }
    }

    /**
     * 执行动画
     *
     * @param dragFraction 表示滑动百分比
     */

    private void animateView(float dragFraction) {
        // At fraction 0.5, the main panel scales to 0.85, while the menu scales to 0.75, fades to
        // alpha 0.5 and sits half of width / 2.3 to the left.
        float scale = (1.0f - 0.3f * dragFraction);// 1到0.7
        ViewHelper.setScaleX(vg_main,scale);
        ViewHelper.setScaleY(vg_main,scale);

        ViewHelper.setTranslationX(vg_left,-vg_left.getWidth()/2.3f +(vg_left.getWidth()/2.3f)*dragFraction);//  -x到0
        ViewHelper.setScaleX(vg_left,(0.5f+dragFraction*0.5f));// 0.5到1
        ViewHelper.setScaleY(vg_left,(0.5f+dragFraction*0.5f));// 0.5到1


        ViewHelper.setAlpha(vg_left,dragFraction);// 0到1


        if(isShowShadow){
            // The shadow goes from 1.40 × 1.85 at rest to about 0.86 × 1.14 when fully open (1.40
            // × 0.7 × 0.88 and 1.85 × 0.7 × 0.88).
            ViewHelper.setScaleX(iv_shadow,  (1.40f*scale)*(1.0f-dragFraction*0.12f));
            ViewHelper.setScaleY(iv_shadow,  (1.85f*scale)*(1.0f-dragFraction*0.12f));
        }

        // Tints the background from opaque black to transparent; at 0.5, evaluate returns
        // 0x80000000. This needs the layout to have a background drawable.
        getBackground().setColorFilter(evaluate(dragFraction, Color.BLACK,Color.TRANSPARENT), PorterDuff.Mode.SRC_OVER);
    }

    /**
     * Interpolates each ARGB channel linearly, with int casts that cut toward zero: alpha 255 +
     * (int)(0.5 × -255) = 255 - 127 = 128.
     */
    private Integer evaluate(float fraction, Object startTransValue, Integer endTransValue) {
        int startInt = (Integer) startTransValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endTransValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        return (int) ((startA + (int)(fraction * (endA - startA))) << 24) |
                (int) ((startR + (int)(fraction * (endR - startR))) << 16) |
                (int) ((startG + (int)(fraction * (endG - startG))) << 8) |
                (int) ((startB + (int)(fraction * (endB - startB))));
    }

    // 拖拽回调
    private ViewDragHelper.Callback dragHelperCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Either panel may be captured and dragged.
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The bounds are tested with mainLeft + dx rather than left, so they follow the main
            // panel's offset even while the menu is the child being dragged.
            if (mainLeft + dx < 0)return 0;
            if (mainLeft + dx > range)return range;
            return left;
        }

        /*
         * 限制拖拽的范围
         */

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets the helper start horizontal drags on children that are
            // clickable.
            return width;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // 指定某个View慢慢到达目标View
            if (xvel > 0) {
                // A fling to the right opens and one to the left closes. With no horizontal speed,
                // the main panel opens past 30% of range and the menu past 70%; with range 600,
                // that is 180 px or 420 px.
                open();
            } else if (xvel < 0) {
                close();
            } else {
                // 判断当前状态
                if (releasedChild == vg_main && mainLeft > range * 0.3) {
                    open();
                } else if (releasedChild == vg_left && mainLeft > range * 0.70) {
                    open();
                } else {
                    close();
                }
            }
        }

        /*
         * 更新位置并分发拖拽事件
         */

        @Override
        public void onViewPositionChanged(View changedView, int left,int top, int dx, int dy) {

            // For the main panel, left is its new offset. For the menu, which is always laid back
            // at 0, left equals the step moved, so it is added to mainLeft.
            if (changedView == vg_main) {
                mainLeft = left;
            } else {
                mainLeft += left;
            }

            // Kept within 0..range, so status and the drag fraction stay between closed and open.
            if(mainLeft < 0) {
                mainLeft = 0;
            } else if(mainLeft > range) {
                mainLeft = range;
            }

            // The shadow follows the main panel's offset.
            if( isShowShadow)iv_shadow.layout(mainLeft, 0, mainLeft + width, height);

            // Dragging the menu puts it back at 0 and moves the main panel instead, so the drag
            // always shows up as content movement.
            if (changedView == vg_left) {
                vg_left.layout(0, 0, width, height);
                vg_main.layout(mainLeft, 0, mainLeft + width, height);
            }

            // Runs on every position change, including each settle step started by open() or
            // close().
            dispatchDragEvent(mainLeft);

        }
    };

    @Override
    public void computeScroll() {
        // While a smooth slide runs, each frame moves the panel one step, which calls
        // onViewPositionChanged, then schedules the next frame.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public Status getStatus() {
        // Only exact 0 or range count as Close or Open; any offset in between is Drag.
        if (mainLeft == 0) {
            status = Status.Close;
        } else if (mainLeft == range) {
            status = Status.Open;
        } else {
            status = Status.Drag;
        }

        return status;
    }

    public void open() {
        open(true);
    }

    public void open(boolean isSmooth) {
        int finalLeft = range;
        // The smooth path slides the main panel, and state then updates through
        // onViewPositionChanged. The direct path sets mainLeft, moves only the main panel and
        // dispatches once.
        if (isSmooth) {
            // 模拟动画 返回true表示 正在移动
            if (dragHelper.smoothSlideViewTo(vg_main, finalLeft, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            mainLeft = finalLeft;
            vg_main.layout(finalLeft, 0, finalLeft + width, height);
            // 记得去执行
            dispatchDragEvent(finalLeft);
        }
    }

    public void close() {
        close(true);
    }

    public void close(boolean isSmooth) {
        int finalLeft = 0;
        // Same two paths as open, targeting offset 0.
        if (isSmooth) {
            if (dragHelper.smoothSlideViewTo(vg_main, finalLeft, 0)) {
                ViewCompat.postInvalidateOnAnimation(DragLayout.this);
            }
        } else {
            mainLeft = finalLeft;
            vg_main.layout(finalLeft, 0, finalLeft + width, height);
            dispatchDragEvent(finalLeft);
        }
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returns true while a scroll is at least as horizontal as vertical: dx 10, dy 4 →
            // true.
            return Math.abs(distanceY) <= Math.abs(distanceX);
        }
    }
}
