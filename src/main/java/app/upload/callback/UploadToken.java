/*
 * Immutable holder for an upload's secret key, access key, bucket and region. The constructor sets
 * them once and the getters read them; no value is checked, so any may be null.
 */
package app.upload.callback;

import java.io.Serializable;

public class UploadToken implements Serializable {

    private String secretKey;
    private String accessKey;
    private String bucket;
    private String region;

    public UploadToken(String secretKey, String accessKey, String bucket, String region) {
        this.secretKey = secretKey;
        this.accessKey = accessKey;
        this.bucket = bucket;
        this.region = region;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getBucket() {
        return bucket;
    }

    public String getRegion() {
        return region;
    }
}
