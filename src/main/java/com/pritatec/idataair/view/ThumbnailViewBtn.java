/*
 * A button that handles its own touches. Pressing greys its background. The tint clears when the
 * finger leaves the button's screen bounds, when it lifts, or on cancel. performClick fires only
 * when the finger lifts inside those bounds. The bounds come from getLocationOnScreen on every
 * event and are compared with the raw screen coordinates of the event, so both use the same frame.
 */
package com.pritatec.idataair.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 自定义缩略图
 */
public class ThumbnailViewBtn extends Button {


    public ThumbnailViewBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Bounds are measured on each event, so a button that moves during a touch is still tested
        // against where it is now.
        int[] location = new int[2];

//利用getLocationOnScreen()方法获得坐标值

        getLocationOnScreen(location);
        int im_x         = location[0];        //VIEW 屏幕坐标 x

        int im_y         = location[1];        //VIEW 屏幕坐标 y

        int im_widge     = getWidth();         //View 宽度

        int im_height    = getHeight();        //View 高度

        //根据坐标求VIEW 屏幕x , y 的区间

        float   i_min_x  = im_x;              //VIEW X坐标最小值

        float   i_max_x  = im_x + im_widge;   //VIEW X坐标最大值

        float   i_min_y  = im_y;              //VIEW Y坐标最小值

        float    i_max_y = im_y + im_height;   //VIEW Y坐标最大值

        float x            = event.getRawX();   //MOVE 当前 X 点

        float y            = event.getRawY();   //MOVE 当前 Y 点

        int action = event.getActionMasked();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                setFilter();
                break;
            case MotionEvent.ACTION_MOVE:
                //判断自身是否包含MOVE 时的点
                if(x > i_max_x || x < i_min_x || y > i_max_y || y < i_min_y){

                    // Once the tint is cleared it stays off even if the finger returns, though
                    // lifting inside still clicks.
                    removeFilter();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Edges count as inside; a point exactly on the right or bottom edge still clicks.
                if (x <= i_max_x && x >= i_min_x && y <= i_max_y && y >= i_min_y) {
                    performClick();
                }
                removeFilter();
                break;
            case MotionEvent.ACTION_CANCEL:
                removeFilter();
                break;
        }

        // Consumes every event and never calls super.onTouchEvent, so clicks happen only through
        // the performClick call above.
        return true;

    }
    private void setFilter() {
        Drawable background = getBackground();
        // MULTIPLY with gray darkens each colour channel of the background; without a background,
        // the press shows no change.
        if (background != null)
            background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

    }

    private void removeFilter() {
        Drawable background = getBackground();
        if (background != null)
            background.clearColorFilter();
    }
}
