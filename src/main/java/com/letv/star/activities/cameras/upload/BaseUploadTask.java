/*
 * Contract for one upload job: start or resume, pause, delete, expose its data map, and toggle
 * submission after upload.
 */
package com.letv.star.activities.cameras.upload;

import java.util.HashMap;

public interface BaseUploadTask {
	public void deleteUploadTask();
	public void stopUploadTask();
	public HashMap<String, Object> getUploadContent();
    public void setUploadState(boolean back);
	public void startUploadTask(boolean isInit);

}
