/*
 * Supplies a bitmap for an image URL. getBitMap first asks a new BmpLocalCache under the key
 * BmpCache derives from the URL, and only on a miss calls download. It then hands the downloaded
 * bitmap and the raw URL to saveDataToSdk. download can also be called alone, and it bypasses the
 * local cache.
 */
package com.letv.star.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.letv.star.cache.impl.BmpCache;
import com.letv.star.cache.impl.BmpLocalCache;
import com.letv.star.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 缓存数据的来源。先找 SD 卡缓存（BmpLocalCache），
 * 没有时从网络下载并存到 SD 卡。
 */
public class CacheFactory {
    private static final String TAG = "CacheFactory";

    /**
     * @param url 图片地址
     * @return Bitmap，下载失败时为 null
     */
    public static Object getBitMap(String url) {
        BmpLocalCache localCache = new BmpLocalCache();
        // BmpCache 的 key 就是 BmpLocalCache 保存时用的文件名
        Bitmap bitmap = (Bitmap) localCache.get(BmpCache.getInstance().initKey(url));
        if (bitmap != null) {
            return bitmap;
        }
        try {
            bitmap = download(url);
        } catch (IOException e) {
            LogUtil.log(TAG, "download failed:" + url);
            e.printStackTrace();
            // On an I/O failure nothing is saved and the caller gets null, so the next call goes
            // to the network again.
            return null;
        }
        // Reached only when download did not throw.
        localCache.saveDataToSdk(bitmap, url);
        return bitmap;
    }

    /**
     * 从网络读取图片，不经过缓存；流和连接在返回前关闭。
     */
    public static Bitmap download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                // The inner finally closes the stream before the outer one disconnects, also when
                // decoding throws.
                is.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
