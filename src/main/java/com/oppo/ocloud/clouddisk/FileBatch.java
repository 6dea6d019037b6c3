/*
 * Pairs a list of file parameters with a separate count; the count is stored as passed and is not
 * derived from the list's size.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import java.util.ArrayList;

public class FileBatch {
    private ArrayList<StreamSyncFileParams> files;
    private int count;
    public FileBatch(ArrayList<StreamSyncFileParams> files, int count){
        this.files = files;
        this.count = count;
    }

    public ArrayList<StreamSyncFileParams> getFiles(){
        return files;
    }

    public int getCount(){
        return count;
    }
}
