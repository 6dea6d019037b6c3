/*
 * Mutable holder grouping an upload's file, byte data, key, token and options.
 */
package app.upload.response;

import java.io.File;

import app.upload.crypto.ParamMap;

public final class UploadData {
    public File file;
    public byte[] data;
    public String key;
    public String token;
    public ParamMap options;
}
