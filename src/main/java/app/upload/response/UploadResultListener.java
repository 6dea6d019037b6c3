package app.upload.response;

/**
 * callback listener.
 * when operations are finsished, the result will be passed to the listener from different operations;
 * and get the content of reponse
 */
public interface UploadResultListener {

    /**
     * interface for the result of operations of uploading and downloading
     *
     * @param responseInfo information of response;
     * @param responseData content of response;
     */
    public void onResult(ResponseInfo responseInfo, byte[] responseData);
}
