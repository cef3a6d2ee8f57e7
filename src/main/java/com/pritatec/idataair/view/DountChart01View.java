/*
 * Shows storage use as a donut chart. When the view is constructed, it reads the total size and
 * five per-category file lists from the application singleton. Each non-empty category becomes a
 * coloured percentage slice, and a gray slice is added for the rest; the chart is then configured.
 * onSizeChanged passes the view size to the chart, render draws it, and bindChart hands it to the
 * base view. The data are read only once, so later changes to the lists appear only in a new
 * instance.
 */
package com.pritatec.idataair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.pritatec.idataair.R;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.utils.FileUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.DountChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.renderer.XChart;

public class DountChart01View extends CapacityView {
    private String TAG = "DountChart01View";
    Context context;
    /**
     * The chart is given lPieData itself as its data source, so slice indices in chart records
     * match positions in this list.
     */
    private DountChart chart = new DountChart();
    LinkedList<PieData> lPieData = new LinkedList<PieData>();

    public DountChart01View(Context context) {
        super(context);
        initView();
    }

    public DountChart01View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DountChart01View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Fills lPieData first, then hands that same list to the chart and sets its look.
     */
    private void initView() {
        context = getContext();
        chartDataSet();
        chartRender();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chart.setChartRange(w, h);
    }

    private void chartRender() {
        try {
            // These are the chart's own padding values, separate from the dip-based arrays in
            // CapacityView.
            chart.setPadding(10, 50, 10, 50);
            //设置数据源
            chart.setDataSource(lPieData);

            chart.getArcBorderPaint().setStrokeWidth(2);//设置Arc间的间隔大小

            chart.setInitialAngle(-90f);//旋转Char

            chart.setInnerRadius(0.9f);//设置空心环大小
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void chartDataSet() {
        // totallength is the denominator for every slice below.
        long totallength = SelfDefineApplication.getInstance().totallength;
        long imgSize = FileUtils.getMyFilesSize(SelfDefineApplication.getInstance().fileUtils.photoList);//图片
        long musicSize = FileUtils.getMyFilesSize(SelfDefineApplication.getInstance().fileUtils.musicList);//音乐
        long videoSize = FileUtils.getMyFilesSize(SelfDefineApplication.getInstance().fileUtils.videoList);//视频
        long docSize = FileUtils.getMyFilesSize(SelfDefineApplication.getInstance().fileUtils.docList);//文档
        long otherSize = FileUtils.getMyFilesSize(SelfDefineApplication.getInstance().fileUtils.otherList);//其他
        int imgColor = getResources().getColor(R.color.text_color_img);
        int musicColor = getResources().getColor(R.color.text_color_music);
        int videoColor = getResources().getColor(R.color.text_color_video);
        int locationColor = getResources().getColor(R.color.text_color_doc);
        int otherColor = getResources().getColor(R.color.other_color);
        double imgPercentage = 0;
        double musicPercentage = 0;
        double videoPercentage = 0;
        double locationPercentage = 0;
        double otherPercentage = 0;
        // Slices are added only for categories with size > 0, in the order image, music, video,
        // document, other. A share under 0.2% is raised to 0.2, so 1 MB of 1000 MB shows as 0.2
        // instead of 0.1.
        if (imgSize > 0) {
            imgPercentage = ((double) imgSize / (double) totallength) * 100;//图片所占百分比
            if (imgPercentage < 0.2) {
                imgPercentage = 0.2;
            }
            lPieData.add(new PieData("", imgPercentage, imgColor));//第一个参数：区域名称  第二个参数：百分比  第三个参数：颜色
        }
        if (musicSize > 0) {
            musicPercentage = ((double) musicSize / (double) totallength) * 100;//音乐所占百分比
            if (musicPercentage < 0.2) {
                musicPercentage = 0.2;
            }
            lPieData.add(new PieData("", musicPercentage, musicColor));
        }
        if (videoSize > 0) {
            videoPercentage = ((double) videoSize / (double) totallength) * 100;//视频所占百分比
            if (videoPercentage < 0.2) {
                videoPercentage = 0.2;
            }
            lPieData.add(new PieData("", videoPercentage, videoColor));
        }
        if (docSize > 0) {
            locationPercentage = ((double) docSize / (double) totallength) * 100;//文档所占百分比
            if (locationPercentage < 0.2) {
                locationPercentage = 0.2;
            }
            lPieData.add(new PieData("", locationPercentage, locationColor));
        }
        if (otherSize > 0) {
            otherPercentage = ((double) otherSize / (double) totallength) * 100;//其他所占百分比
            if (otherPercentage < 0.2) {
                otherPercentage = 0.2;
            }
            lPieData.add(new PieData("", otherPercentage, otherColor));
        }
        // 剩余空间按实际大小计算，不受上面最小比例的影响
        double unknownPercentage = ((double) (totallength - imgSize - musicSize - videoSize - docSize - otherSize) / (double) totallength) * 100;
        // Because this uses raw sizes, a raised minimum makes the slices total slightly over 100:
        // 0.2 + 99.9 = 100.1.
        lPieData.add(new PieData("", unknownPercentage, getResources().getColor(R.color.gray_s)));
    }


    @Override
    public void render(Canvas canvas) {
        try {
            // A failure inside the chart library is logged and does not propagate out of the draw
            // pass.
            chart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public List<XChart> bindChart() {
        // Builds a new list on each call, holding the single donut chart.
        List<XChart> charts = new ArrayList<XChart>();
        charts.add(chart);
        return charts;
    }

    /**
     * Hit-tests a point against the slices. Clicking the slice that is already selected changes
     * nothing and skips the redraw. Otherwise it selects the hit slice, clears every other slice,
     * and invalidates.
     */
    private void triggerClick(float x, float y) {
        if (!chart.getListenItemClickStatus()) return;//没有设置监听直接退出

        ArcPosition record = chart.getPositionRecord(x, y);
        if (null == record) return;//没有选中区域

        PieData pData = lPieData.get(record.getDataID());

        // The flag becomes false only when the hit slice was already selected; the loop then stops
        // early and no redraw is requested.
        boolean hasRefresh = true;
        for (int i = 0; i < lPieData.size(); i++) {
            PieData _pData = lPieData.get(i);
            if (i == record.getDataID()) {
                if (_pData.getSelected()) {
                    hasRefresh = false;
                    break;
                } else {
                    _pData.setSelected(true);
                }
            } else {
                _pData.setSelected(false);
            }
        }

        if (hasRefresh) invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch and does not call super.onTouchEvent, so touch handling in the base
        // chart view is bypassed.
        return true;
    }
}
