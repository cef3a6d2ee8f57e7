/*
 * Stand-in for the slice hit record of the XCL-Charts library
 * (org.xclcharts.event.click.ArcPosition), which no registry serves: the index of the slice hit.
 */
package org.xclcharts.event.click;

public class ArcPosition {

    private final int mDataID;

    public ArcPosition(int dataID) {
        mDataID = dataID;
    }

    public int getDataID() {
        return mDataID;
    }
}
