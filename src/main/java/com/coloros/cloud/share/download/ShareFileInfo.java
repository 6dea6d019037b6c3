/*
 * Plain holder for a gallery ImageFile, an integer mode and a path, set and read through getters
 * and setters with no checks; each field stays null or 0 until set.
 */
package com.coloros.cloud.share.download;

import com.coloros.cloud.agent.gallery.db.ImageFile;

public class ShareFileInfo {
    private ImageFile imageFile;
    private int mode;
    private String path;

    public ImageFile getImageFile() {
        return this.imageFile;
    }

    public String getPath() {
        return this.path;
    }

    public int getMode() {
        return this.mode;
    }

    public void setImageFile(ImageFile imageFile) {
        this.imageFile = imageFile;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
