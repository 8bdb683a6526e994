/*
 * Timeline variant of the cached-image task that fades the loaded bitmap in with the
 * image_alpha_action animation. It overrides both task steps and keeps its own static storage
 * directory and its own MyImageView reference. Loading follows the parent's rule: a direct
 * download when storage is missing, BmpCache otherwise. Exceptions yield null, and out-of-memory
 * errors are not caught here.
 */
package com.letv.star.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.letv.star.R;
import com.letv.star.cache.impl.BmpCache;
import com.letv.star.custom.view.MyImageView;

import java.io.File;

public class LoadTimeLineCacheImageTask extends LoadCacheImageTask {
    private static final String TAG = "LoadTimeLineCacheImageTask";
    private Context ctx;// 上下文

    /**
     * The context is used only to load the fade animation in onPostExecute.
     */
    public LoadTimeLineCacheImageTask(Context ctx) {
        super();
        this.ctx = ctx;
    }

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
        gView = (MyImageView) view;
        if (view.getTag() != null) {
            try {
                String picPath = (String) view.getTag();
                if (dir == null || !dir.exists()) {
                    bmp = CacheFactory.download(picPath);
                } else {
                    bmp = (Bitmap) (BmpCache.getInstance().get(picPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
                bmp = null;
            }
        }
        return bmp; // 此处回调方法onPostExecute
    }

    protected void onPostExecute(Bitmap bm) {
        // Unlike the parent, this step does not filter out recycled bitmaps and keeps gView after
        // use.
        if (bm != null) {
            // 设置渐变动画
            gView.setImageBitmap(bm);
            gView.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.image_alpha_action));
        }

        if (taskEvent != null)
            taskEvent.endTask();
    }

    private MyImageView gView;
}
