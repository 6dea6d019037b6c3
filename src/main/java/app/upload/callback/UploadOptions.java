/*
 * Carries an upload's progress handler, replacing null with a no-op one so progressHandler is
 * never null.
 */
package app.upload.callback;

import java.io.Serializable;

public class UploadOptions implements Serializable {

    public final ProgressHandler progressHandler;

    public UploadOptions(boolean checkCrc, ProgressHandler progressHandler) {

        this.progressHandler = progressHandler != null ? progressHandler :  new NoOpProgressHandler(this);

    }

}
