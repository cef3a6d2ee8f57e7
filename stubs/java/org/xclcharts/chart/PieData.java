/*
 * Stand-in for the slice data of the XCL-Charts library (org.xclcharts.chart.PieData), which no
 * registry serves: a slice's share in percent, its colour and whether it is selected. The label is
 * taken but not drawn.
 */
package org.xclcharts.chart;

public class PieData {

    private final double mPercentage;
    private final int mSliceColor;
    private boolean mSelected;

    public PieData(String label, double percentage, int color) {
        mPercentage = percentage;
        mSliceColor = color;
    }

    public double getPercentage() {
        return mPercentage;
    }

    public int getSliceColor() {
        return mSliceColor;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
