/*
 * Base chart view on the XCLCharts ChartView. It supplies two padding arrays, in left, top, right,
 * bottom order, converted from dip to pixels for the current screen. It binds no charts itself;
 * subclasses override bindChart to hand over what to draw.
 */
package com.pritatec.idataair.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XChart;
import org.xclcharts.view.ChartView;

public class CapacityView extends ChartView {

	public CapacityView(Context context) {
		super(context);
	}

	public CapacityView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	public CapacityView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Padding for bar and line charts: 40, 60, 20 and 40 dip, each converted to whole pixels.
	 */
	protected int[] getBarLnDefaultSpadding() {
		int[] ltrb = new int[4];
		ltrb[0] = (int)DensityUtil.dip2px(getContext(), 40); //left
		ltrb[1] = (int)DensityUtil.dip2px(getContext(), 60); //top
		ltrb[2] = (int)DensityUtil.dip2px(getContext(), 20); //right
		ltrb[3] = (int)DensityUtil.dip2px(getContext(), 40); //bottom		
		return ltrb;
	}
	
	/**
	 * Pie padding uses a larger top, 65 dip, and 20 dip on the other three sides.
	 */
	protected int[] getPieDefaultSpadding() {
		int [] ltrb = new int[4];
		ltrb[0] = (int)DensityUtil.dip2px(getContext(), 20); //left
		ltrb[1] = (int)DensityUtil.dip2px(getContext(), 65); //top
		ltrb[2] = (int)DensityUtil.dip2px(getContext(), 20); //right
		ltrb[3] = (int)DensityUtil.dip2px(getContext(), 20); //bottom		
		return ltrb;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}


    @Override
    public List<XChart> bindChart() {
        // Returns null, so this view binds no charts; DountChart01View overrides it with a list
        // holding its donut chart.
        return null;
    }
}
