/*
 * Plain holder for one storage module's display data: name, size in bytes (starting at 1 until
 * set), a nine-patch for its colour block, a circle image resource and an index.
 */
package com.nearme.clouddisk.data;

import android.graphics.NinePatch;

public class ModuleSpaceEntity {

    //模块名称
    public String mModuleName;

    //模块容量大小,单位为B
    public long mSpaceSize = 1;

    //模块色块绘制NinePatch背景
    public NinePatch mNinePatch;

    //模块圆形图片资源
    public int mCircleImage;

    /**
     * 模块索引值
     */
    public int mItemIndex;
}
