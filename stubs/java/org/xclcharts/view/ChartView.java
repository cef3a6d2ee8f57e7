/*
 * Stand-in for the chart view base of the XCL-Charts library (org.xclcharts.view.ChartView), which
 * no registry serves: a view that draws the charts a subclass binds.
 */
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.xclcharts.renderer.XChart;

import java.util.List;

public abstract class ChartView extends View {

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract List<XChart> bindChart();

    public void render(Canvas canvas) {
        List<XChart> charts = bindChart();
        if (charts == null) {
            return;
        }
        for (XChart chart : charts) {
            try {
                chart.render(canvas);
            } catch (Exception e) {
                Log.e("ChartView", e.toString());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }
}
