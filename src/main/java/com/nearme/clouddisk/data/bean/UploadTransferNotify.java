/*
 * Empty class with no fields; an instance carries nothing beyond its type.
 */
package com.nearme.clouddisk.data.bean;

public class UploadTransferNotify {
}
