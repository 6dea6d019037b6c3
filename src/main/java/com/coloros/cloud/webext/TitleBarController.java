package com.coloros.cloud.webext;

/**
 * 标题栏接口
 */
public interface TitleBarController {


    /**
     * 根据传值设置标题栏
     * @param mode 标题栏式样
     */
    void setTitleBarStyle(int mode);

    /**
     * 根据传值设置标题栏颜色
     * @param titleBgColor 标题栏背景颜色
     * @param titleColor 标题栏文字颜色
     * @param isWhiteStatusBar 状态栏是否为白色
     */
    void setTitleBarColors(String titleBgColor, String titleColor,boolean isWhiteStatusBar);

    /**
     * 根据传值设置遮罩
     * @param color 遮罩的颜色
     * @param isShowCover 是否显示
     */
    void showCover(String color, boolean isShowCover);
}
