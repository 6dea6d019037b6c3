package app.upload.callback;

/**
 * 标记接口
 */
public interface CallbackMarker {
}
