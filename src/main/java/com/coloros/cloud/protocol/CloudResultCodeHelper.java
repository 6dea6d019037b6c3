/*
 * Constants for result codes and one message string: zero marks success and negative values mark
 * local outcomes, apart from the 200 that BaseResponse and CommonGalleryResponse treat as success.
 */
package com.coloros.cloud.protocol;

/**
 * Holds only static constants; nothing here checks that the values stay distinct.
 */
public class CloudResultCodeHelper {
    public static final int CODE_OK = 0;// 请求响应成功，本地数据操作成功
    public static final int CODE_FAIL = -1;// 请求响应成功，但是本地数据操作失败
    public static final int CODE_LOCAL_CANCEL = -2;
    public static final int CODE_LOCAL_INSUFFICIENT_SPACE = -3;// 反馈空间不足
    public static final int CODE_LOCAL_NETWORK_DISSATISFY = -4;// 网络不满足下载了上传要求
    public static final int CODE_IGNORE_SERVER_RESULT = 55550;// 忽略服务器结果
    public static final int CODE_MODEL_UPGRADING = 2000;// 模型正在同步
    public static final int CODE_UNMODIFIED = 3004;// 数据没修改过
    public static final String MSG_AUTHORITY_ERROR = "user authority error";
    public static final int CODE_SERVER_ERROR = 5000;
    public static final int CODE_DROP_SCENE_HISTORY = 55559;
    /*project cloud丢弃的OCR数据error code*/
    public static final int CODE_DROP_OCR_HISTORY = 55555;
    public static final int CODE_NO_ANY_DATA = 2222;// 服务器无任何数据
}
