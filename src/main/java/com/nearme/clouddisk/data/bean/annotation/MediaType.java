/*
 * Source-level IntDef tagging media as audio, video or file, with -1 for an unknown type; lint
 * checks annotated ints against these values.
 */
package com.nearme.clouddisk.data.bean.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({MediaType.AUDIO, MediaType.VIDEO, MediaType.FILE, MediaType.UNKNOW})
@Retention(RetentionPolicy.SOURCE)
public @interface MediaType {

    int AUDIO = 0;
    int VIDEO = 1;
    int FILE = 2;
    int UNKNOW = -1;
}
