/*
 * Stand-in for the chart base of the XCL-Charts library (org.xclcharts.renderer.XChart), which no
 * registry serves: the area a chart is drawn in, less its padding.
 */
package org.xclcharts.renderer;

import android.graphics.Canvas;

public abstract class XChart {

    protected float mWidth;
    protected float mHeight;
    protected float mPaddingLeft;
    protected float mPaddingTop;
    protected float mPaddingRight;
    protected float mPaddingBottom;

    public void setChartRange(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    /** Draws the chart; false when there is nothing to draw or no room. */
    public abstract boolean render(Canvas canvas) throws Exception;
}
