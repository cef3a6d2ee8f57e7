/*
 * Shows one TextView tab per page of a ViewPager in a horizontally scrolling row and draws a white
 * bar under the current tab. setViewPager builds the tabs from the adapter and registers the
 * private PageListener. The listener's scroll callbacks update currentPosition and
 * currentPositionOffset, scroll the row and trigger a redraw. onDraw then places the bar from
 * those two fields. Every pager callback is passed on to the optional delegate listener after the
 * strip has handled it. The tab count is read only in setViewPager, so the strip does not see
 * later adapter changes unless setViewPager is called again.
 */
package com.pritatec.idataair.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager的标签栏：每页一个标签（标题取自适配器的getPageTitle），当前页下方画指示条，
 * 点击标签切换页面
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * A single final instance, so the same object that was added to one pager can be removed from
     * it when setViewPager switches pagers.
     */
    private final PageListener pageListener = new PageListener();

    private int tabCount;
    /**
     * The page index from the last onPageScrolled, the page at the left of the visible area.
     * Clicks and onPageSelected do not set it directly.
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page; 0 means the bar sits
     * exactly under currentPosition.
     */
    private float currentPositionOffset = 0f;

    private Paint rectPaint;
    private int indicatorHeight;
    private int tabPadding;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width, so the weight of 1 on each tab can
        // share out spare space.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this the indicator bar would never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // 3 dp converted to pixels for the current screen; at density 2.0 the bar is 6 px tall.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.WHITE);
    }

    /**
     * Builds one tab per page of the pager's adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager pager) {
        // Without this the old pager would keep moving this strip's indicator after a switch.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        // Each tab's title is read once here, so later title changes in the adapter are not shown.
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, pager.getAdapter().getPageTitle(i));
        }
        currentPosition = pager.getCurrentItem();
        invalidate();
    }

    /**
     * The listener that gets the pager's page events after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextColor(Color.WHITE);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per tab. The pager then reports scrolling through
                // PageListener, which moves the bar and scrolls the row.
                pager.setCurrentItem(position);
            }
        });
        // Tabs share the width when they fit; otherwise they keep their own width and the strip
        // scrolls.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * Example: a tab at left 300 and width 100, offset 0.5, in a strip 400 wide gives 350 - 150 =
     * 200. HorizontalScrollView clamps the target, so tabs near either end stop at the edge of the
     * row.
     */
    private void scrollToChild(int position, float offset) {
        // With no tabs, getChildAt would return null.
        if (tabCount == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        int newScrollX = tab.getLeft() + (int) (offset * tab.getWidth());
        // Keeps the current tab in the middle of the strip where the strip is wider than the view.
        newScrollX -= (getWidth() - tab.getWidth()) / 2;
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // The indicator slides from the current tab towards the next one as the page moves.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // The last tab has no next tab, so the bar stays under it. Example: the current tab spans
        // 0 to 100, the next spans 100 to 250, and the offset is 0.4, so the bar spans 40 to 160.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        // The bar is flush with the strip's bottom edge and indicatorHeight tall.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The fields are written before invalidate so the next onDraw uses this frame's
            // position.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops, the row is snapped to the settled page with no offset, so a
            // scroll that ended midway does not leave the row between tabs.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
