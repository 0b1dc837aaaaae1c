package com.lorsalia.sdk.ui;

/**
 * One seal-usage photo in the upload list: the local file, its upload state and the percentage
 * sent so far.
 */
public class PhotoUploadBean {

    private String filePath;
    private UploadStatus status;
    private int uploadProgress;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public UploadStatus getStatus() {
        return status;
    }

    public void setStatus(UploadStatus status) {
        this.status = status;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }
}
