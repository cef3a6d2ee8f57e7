/*
 * An ImageView that handles its own press feedback and clicks. It darkens while pressed and drops
 * the tint once the finger leaves its on-screen rectangle or the gesture ends. performClick runs
 * only when the finger is lifted inside that rectangle.
 */
package com.pritatec.idataair.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 自定义缩略图（ImageView版，同ThumbnailViewBtn）
 */
public class ThumbnailView extends ImageView {


    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The bounds are taken in screen coordinates to match getRawX/getRawY. For example, a
        // 100-px-wide view at screen x 40 accepts x from 40 to 140, edges included.
        int[] location = new int[2];
        getLocationOnScreen(location);

        float i_min_x = location[0];
        float i_max_x = location[0] + getWidth();
        float i_min_y = location[1];
        float i_max_y = location[1] + getHeight();

        float x = event.getRawX();
        float y = event.getRawY();

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                // Pressing darkens the image by multiplying it with gray.
                setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving back inside does not bring the tint back. Only the lift position decides
                // the click.
                if (x > i_max_x || x < i_min_x || y > i_max_y || y < i_min_y) {
                    clearColorFilter();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (x <= i_max_x && x >= i_min_x && y <= i_max_y && y >= i_min_y) {
                    performClick();
                }
                clearColorFilter();
                break;
            case MotionEvent.ACTION_CANCEL:
                clearColorFilter();
                break;
        }

        // Returning true for every action keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }
}
