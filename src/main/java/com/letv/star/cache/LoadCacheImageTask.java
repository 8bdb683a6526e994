/*
 * Loads the bitmap for an ImageView in the background and shows it when the task finishes. The
 * view's tag holds the picture URL. doInBackground picks one source per run. With external storage
 * present, it asks the shared BmpCache, which checks memory first and then loads. Without storage,
 * it downloads directly through CacheFactory. The view is kept in gView so that onPostExecute can
 * set the image. taskEvent, when set, is told the task ended whether or not a bitmap arrived.
 */
package com.letv.star.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.letv.star.LetvApplication;
import com.letv.star.cache.impl.BmpCache;
import com.letv.star.containers.taskmanager.BaseAsynTask;

import java.io.File;

public class LoadCacheImageTask extends BaseAsynTask<View, Void, Bitmap> {
    private static final String TAG = "LoadCacheImageTask";
    /**
     * Shared by all tasks of this class. It is set once, to the external storage root, the first
     * time storage is mounted, and it is not reset afterwards.
     */
    private static File dir;// sdk卡的目录

    protected Bitmap doInBackground(View... params) {
        Bitmap bmp = null;
        if (dir == null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory().getPath());
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }

        }

        View view = params[0];
        gView = (ImageView) view;
        String picPath = (String) view.getTag();
        if (!TextUtils.isEmpty(picPath)) {
            try {
                // The exists() test also covers storage that was removed after dir was set; in
                // that case the task falls back to a direct download.
                if (dir == null || !dir.exists()) {
                    // 没有sd卡目录时直接从网络读取
                    bmp = CacheFactory.download(picPath);
                } else {
                    bmp = (Bitmap) (BmpCache.getInstance().get(picPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
                bmp = null;
            } catch (OutOfMemoryError e) {
                System.gc();// 提示系统gc,回收内存
                //清除缓存
                BmpCache.getInstance().clearCache();
                LetvApplication app = (LetvApplication) (((Activity) view.getContext()).getApplication());
                app.clearStanderMemory();
            }
        }
        return bmp; // 此处回调方法onPostExecute
    }

    protected void onPostExecute(Bitmap bm) {
        // A recycled bitmap cannot be drawn, so it is skipped like a failed load. gView is
        // released only after a successful set.
        if (bm != null && !bm.isRecycled()) {
            gView.setImageBitmap(bm);
            gView = null;
        }
        if (taskEvent != null)
            taskEvent.endTask();
    }

    private ImageView gView;
}
