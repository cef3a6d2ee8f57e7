/*
 * Draws a battery icon: an outlined body, an inner bar whose width follows a 0 to 100 level, and a
 * solid terminal on the right. setPower either fixes the level or, while charging, posts a
 * runnable on the view's Handler. That runnable raises the level every 50 ms and wraps from above
 * 100 back to 0, so the fill loops. Detaching stops the loop, and attaching restarts it only if
 * the last setPower call set charging.
 */
package com.pritatec.idataair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {
    private int width;
    private int height;
    /**
     * onDraw divides this by 100 to get the fill fraction, so it is read as a percentage.
     */
    private int mPower = 1;
    private int color = Color.BLACK;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }
    Handler handler = new Handler();
    private boolean charging;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The body leaves 10 px on the right for the terminal: with width 100 the body spans 0 to
        // 90 and the terminal spans 90 to 100, at half height and centred.
        int mainWidth = width - 10;
        int mainHeight = height;

        int headerWidth = width / 10;
        int headerHeight = height / 2;
        int left = 0;
        int top = 0;
        int headerLeft = left + mainWidth;
        int headerTop = top + (mainHeight / 2 - headerHeight / 2);

        Paint p = new Paint();
        p.setColor(color);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);

        Rect mainRect = new Rect(left + 0, top + 0, left + mainWidth, top + mainHeight);
        canvas.drawRect(mainRect, p);

        float rate = mPower / (float)100;
        Paint p2 = new Paint(p);
        p2.setStyle(Paint.Style.FILL);

        if(rate != 0) {
            // The bar is inset 5 px. With width 100 and power 50, right = (int)((90 - 5) * 0.5) =
            // 42, and bottom = mainHeight - 5.
            Rect mainRect2 = new Rect(left + 0 + 5, top + 0 + 5, left + ((int) ((mainWidth-5) * rate)) + 0, top + mainHeight - 10 + 5);
            canvas.drawRect(mainRect2, p2);
        }

        Rect headerRect = new Rect(headerLeft, headerTop, headerLeft + headerWidth, headerTop + headerHeight);
        canvas.drawRect(headerRect, p2);
    }

    Runnable powerRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick raises the level by 1 and wraps past 100 to 0, then reposts itself, so the
            // loop runs until removeCallbacks is called.
            mPower++;
            if (mPower < 0) mPower = 0;
            if (mPower > 100) {
                mPower = 0;
            }
            invalidate();
            handler.postDelayed(powerRunnable,50);
        }
    };
    public void setPower(int power,boolean flag) {
        // Removing pending callbacks first keeps at most one loop posted, however often setPower
        // is called.
        handler.removeCallbacks(powerRunnable);
        charging = flag;
        if (flag){
            handler.postDelayed(powerRunnable,100);
        }else{

            mPower = power;
            // Negative levels are floored at 0. Higher values are stored as given, while charging
            // leaves mPower to the runnable.
            if (power < 0) mPower = 0;
        }
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any pending callback before reposting, so reattaching never starts a second loop.
        handler.removeCallbacks(powerRunnable);
        if (charging) {
            handler.postDelayed(powerRunnable, 100);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(powerRunnable);
        super.onDetachedFromWindow();
    }
}
