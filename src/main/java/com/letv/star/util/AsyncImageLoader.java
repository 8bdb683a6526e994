/*
 * Loads bitmaps for image views by URL. It checks a shared in-memory map of soft references first,
 * then a disk cache on external storage, then the network. loadDrawable fetches on a new thread,
 * stores the result in the map and posts it back through a Handler. The map is guarded by
 * synchronizing on itself.
 */
package com.letv.star.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.letv.star.LetvApplication;
import com.letv.star.cache.impl.BmpCache;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; entries whose bitmap
	 * was cleared or recycled are removed when looked up.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Stays null while external storage is unmounted, so each load tries again to create it.
	 */
	private static File dir =null;
    public interface ImageCallback {
    	void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
    public static void loadDrawable(final ImageView view) {
    	// The view's tag must already hold the URL as a String; a tag of another type fails this
    	// cast.
    	final String imageUrl=(String)view.getTag();
        synchronized (imageCache) {
        if (imageCache.containsKey(imageUrl)) {
        	SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
        	Bitmap bit = softReference.get();
            if (null != bit&&!bit.isRecycled()) {
            	view.setImageBitmap(bit);
                return ;
            }
            else{
            	imageCache.remove(imageUrl);
            }
        }
        }
        // The Handler binds to the calling thread's looper, so loadDrawable must be called from a
        // thread with a looper, normally the UI thread, where setImageBitmap then runs.
        final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				Bitmap bit = (Bitmap) message.obj;
				if (null != bit) {
					view.setImageBitmap(bit);
				}
			}
		};

        // A failed load is neither cached nor posted, so the view keeps its current image.
        new Thread(){
        	public void run() {
        		Bitmap bit = loadImageFromUrl(imageUrl);
        		if (null != bit) {
        			synchronized (imageCache) {
        				imageCache.put(imageUrl, new SoftReference<Bitmap>(bit));
        			}
        			Message msg = handler.obtainMessage(0, bit);
        			handler.sendMessage(msg);
        		}
        	}
        }.start();
    }

    public static Bitmap loadImageFromUrl(String path){
    	if(dir==null&&Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	String fileStr  ="/letvstart/.Picture/first/";
    		dir =new File(Environment.getExternalStorageDirectory().getPath() + fileStr);
    		if (!dir.exists()) {
    			dir.mkdirs();
    		}
    	}
    	Bitmap img=null;
    	try {
    		if(dir!=null&&dir.exists()){//存在缓存目录
    			// The cache file is named after the last URL segment, so ".../a/x.jpg" and
    			// ".../b/x.jpg" share the file x.jpg.
    			String fileName = path.substring(path.lastIndexOf("/")+1);
    			String filePath = dir + "/" + fileName;
    			File pngFile = new File(filePath);
    			if (!pngFile.exists()) {//判断文件是否存在
    			    HttpURLConnection  conn = (HttpURLConnection) new URL(path).openConnection();
    			    InputStream is = null;
    			    FileOutputStream fos = null;
    			    try {
    					conn.setDoInput(true);
    					conn.connect();
    					is = conn.getInputStream();
    					fos = new FileOutputStream(pngFile);
    					byte[] buffer = new byte[1024];
    					int length = 0;
    					while ((length = is.read(buffer)) != -1) {
    						fos.write(buffer, 0, length);
    				}
    				is.close();
    				fos.close();
    			    } finally {
    			    	closeQuietly(is);
    			    	closeQuietly(fos);
    			    	conn.disconnect();
    			    }
    				img = BitmapFactory.decodeFile(filePath);
    			}else{
    				// A file that exists but will not decode, such as a partial download, is
    				// fetched again and overwritten.
    				img = BitmapFactory.decodeFile(filePath);
    				if(img==null){
	    				HttpURLConnection  conn = (HttpURLConnection) new URL(path).openConnection();
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						conn.setDoInput(true);
						conn.connect();
						is = conn.getInputStream();
						fos = new FileOutputStream(pngFile);
						byte[] buffer = new byte[1024];
						int length = 0;
						while ((length = is.read(buffer)) != -1) {
							fos.write(buffer, 0, length);
					}
					is.close();
					fos.close();
					} finally {
						closeQuietly(is);
						closeQuietly(fos);
						conn.disconnect();
					}
					img = BitmapFactory.decodeFile(filePath);
    				}
    			}
    		}else{//sd卡不可用
    			// Without a usable cache directory the stream is decoded directly and nothing is
    			// saved to disk.
    			HttpURLConnection  conn = (HttpURLConnection) new URL(path).openConnection();
    			conn.setDoInput(true);
    			conn.connect();
    			InputStream is = conn.getInputStream();
    			try {
    				img=BitmapUtil.getSteamBitmap(is);
    			} finally {
    				is.close();
    				conn.disconnect();
    			}
    		}
		} catch (IOException e) {
			e.printStackTrace();
			img = null;
		} catch(OutOfMemoryError e){
			BmpCache.getInstance().clearCache();
			LetvApplication.getContext().clearStanderMemory();
			System.gc();
			img = null;
		}
		return img;
    }
    
    /**
     * Looks only in memory, never on disk or the network; a cleared entry is removed and null is
     * returned.
     */
    public static Bitmap getImageCache(String url){
    	synchronized (imageCache) {
    	if (imageCache.containsKey(url)) {
        	SoftReference<Bitmap> softReference = imageCache.get(url);
        	Bitmap bit = softReference.get();
            if (null != bit&&!bit.isRecycled()) {
                return bit;
            }
            else{
            	imageCache.remove(url);
            }
        }
    	}
    	return null;
    }

    /**
     * Close errors are ignored because the try body may already have closed these streams.
     */
    private static void closeQuietly(Closeable c) {
    	if (c != null) {
    		try {
    			c.close();
    		} catch (IOException e) {
    		}
    	}
    }
}
