/*
 * Stand-in for the density helper of the XCL-Charts library (org.xclcharts.common.DensityUtil),
 * which no registry serves.
 */
package org.xclcharts.common;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
