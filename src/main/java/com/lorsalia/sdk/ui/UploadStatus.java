/*
 * Upload states that choose how PhotoUploadAdapter draws each photo row.
 */
package com.lorsalia.sdk.ui;

public enum UploadStatus {
    UPLOADING, SUCCESS, FAILD
}
