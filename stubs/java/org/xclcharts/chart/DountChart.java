/*
 * Stand-in for the donut chart of the XCL-Charts library (org.xclcharts.chart.DountChart), which
 * no registry serves. It draws the slices clockwise from the initial angle as a ring, scaled to a
 * full circle when their percentages add up to more than 100, with a border line between slices; a
 * selected slice is drawn twice as thick. After a render it can tell which slice a point is on.
 */
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.renderer.XChart;

import java.util.List;

public class DountChart extends XChart {

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PieData> mDataSource;
    private float mInitialAngle;
    private float mInnerRadius = 0.5f;

    // Recorded by the last render, for getPositionRecord.
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private float[] mSweeps;

    public DountChart() {
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcBorderPaint.setStyle(Paint.Style.STROKE);
        mArcBorderPaint.setColor(Color.WHITE);
    }

    public void setDataSource(List<PieData> dataSource) {
        mDataSource = dataSource;
    }

    /** The paint of the lines between slices. */
    public Paint getArcBorderPaint() {
        return mArcBorderPaint;
    }

    /** Degrees, clockwise from three o'clock, where the first slice starts. */
    public void setInitialAngle(float angle) {
        mInitialAngle = angle;
    }

    /** The hole's radius as a fraction of the ring's outer radius. */
    public void setInnerRadius(float fraction) {
        mInnerRadius = fraction;
    }

    /** Whether a point can be matched to a slice, that is, whether the chart has been drawn. */
    public boolean getListenItemClickStatus() {
        return mSweeps != null;
    }

    @Override
    public boolean render(Canvas canvas) throws Exception {
        float left = mPaddingLeft;
        float top = mPaddingTop;
        float right = mWidth - mPaddingRight;
        float bottom = mHeight - mPaddingBottom;
        if (mDataSource == null || right <= left || bottom <= top) {
            return false;
        }
        mCenterX = (left + right) / 2;
        mCenterY = (top + bottom) / 2;
        mRadius = Math.min(right - left, bottom - top) / 2;
        float ring = mRadius * (1 - mInnerRadius);

        double total = 0;
        for (PieData data : mDataSource) {
            total += data.getPercentage();
        }
        float scale = (float) (360 / Math.max(100, total));
        float[] sweeps = new float[mDataSource.size()];
        float angle = mInitialAngle;
        for (int i = 0; i < sweeps.length; i++) {
            PieData data = mDataSource.get(i);
            sweeps[i] = (float) data.getPercentage() * scale;
            float width = data.getSelected() ? ring * 2 : ring;
            float middle = mRadius - width / 2;
            mArcPaint.setColor(data.getSliceColor());
            mArcPaint.setStrokeWidth(width);
            canvas.drawArc(new RectF(mCenterX - middle, mCenterY - middle, mCenterX + middle,
                    mCenterY + middle), angle, sweeps[i], false, mArcPaint);
            angle += sweeps[i];
        }
        if (sweeps.length > 1) {
            angle = mInitialAngle;
            for (float sweep : sweeps) {
                double radians = Math.toRadians(angle);
                float cos = (float) Math.cos(radians);
                float sin = (float) Math.sin(radians);
                float inner = mRadius - ring;
                canvas.drawLine(mCenterX + cos * inner, mCenterY + sin * inner,
                        mCenterX + cos * mRadius, mCenterY + sin * mRadius, mArcBorderPaint);
                angle += sweep;
            }
        }
        mSweeps = sweeps;
        return true;
    }

    /** The slice at the point, or null when the point is off the ring. */
    public ArcPosition getPositionRecord(float x, float y) {
        if (mSweeps == null) {
            return null;
        }
        double distance = Math.hypot(x - mCenterX, y - mCenterY);
        if (distance > mRadius || distance < mRadius * mInnerRadius) {
            return null;
        }
        double angle = Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX)) - mInitialAngle;
        angle = ((angle % 360) + 360) % 360;
        float end = 0;
        for (int i = 0; i < mSweeps.length; i++) {
            end += mSweeps[i];
            if (angle < end) {
                return new ArcPosition(i);
            }
        }
        return null;
    }
}
