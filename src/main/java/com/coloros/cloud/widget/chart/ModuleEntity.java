/*
 * One chart segment and grid cell: icon resource, label, bar patch and size.
 */
package com.coloros.cloud.widget.chart;

import android.graphics.NinePatch;

public class ModuleEntity {
    public int iconRes;
    public String name;
    public NinePatch patch;
    public long size = 1;
}
