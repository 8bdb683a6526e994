package com.letv.star.activities.cameras.upload;

/**
 * 进度更新
 */
public interface UploadProgressListener
{
    /**
     * 上传进度回调
     * @param currentSize
     */
    public void onUploadSize(int currentSize);
}
