/*
 * Loads a full image into an ImageZoomView in the background, then hides the supplied progress
 * bar. The view's tag holds the picture URL. With external storage mounted, the shared BmpCache is
 * tried first. A missing or recycled result then triggers a direct download through CacheFactory.
 * Without storage nothing is loaded and the result is null. onPostExecute hides the bar in every
 * case, sets the image only for a live bitmap, and signals taskEvent when it is present.
 */
package com.letv.star.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.letv.star.LetvApplication;
import com.letv.star.activities.timeline.views.ImageZoomView;
import com.letv.star.cache.impl.BmpCache;
import com.letv.star.containers.taskmanager.BaseAsynTask;

import java.io.File;

public class LoadCacheImageZoomViewTask extends BaseAsynTask<View, Void, Bitmap> {
    private static final String TAG = "LoadCacheImageTask";
    private ProgressBar progressBar;
    private static File dir;// sdk卡的目录

    /**
     * The bar must not be null, because onPostExecute always hides it, even when loading failed.
     */
    public LoadCacheImageZoomViewTask(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    protected Bitmap doInBackground(View... params) {
        Bitmap bmp = null;
        if (dir == null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory().getPath());
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }

        }

        View view = params[0];
        gView = (ImageZoomView) view;
        // A null tag skips loading. A non-String tag throws ClassCastException inside the try,
        // which is caught below and treated as no image.
        if (view.getTag() != null) {
            try {
                String picPath = (String) view.getTag();
                if (dir != null && dir.exists()) {
                	bmp = (Bitmap) (BmpCache.getInstance().get(picPath));
                	if(bmp == null || bmp.isRecycled()){
                		bmp = CacheFactory.download(picPath);
                	}
                } 
                
            } catch (Exception e) {
                e.printStackTrace();
                bmp = null;
            } catch (OutOfMemoryError e) {
                 //清除缓存
                BmpCache.getInstance().clearCache();
                // Out-of-memory leaves bmp null. The application memory is cleared twice, once
                // through the view's Activity and once through the static application accessor, so
                // the view's context must be an Activity.
                LetvApplication app = (LetvApplication) (((Activity) view.getContext()).getApplication());
                app.clearStanderMemory();
                LetvApplication.getContext().clearStanderMemory();
                System.gc();// 提示系统gc,回收内存
            }
        }
        return bmp; // 此处回调方法onPostExecute
    }

    protected void onPostExecute(Bitmap bm) {
        progressBar.setVisibility(View.GONE);
        if (bm != null && !bm.isRecycled()) {
              gView.setImage(bm);
            gView = null;
        }
        if (taskEvent != null)
            taskEvent.endTask();
    }

    private ImageZoomView gView;
}
