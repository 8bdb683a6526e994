/*
 * Disk bitmap cache on external storage, split into a first and a second directory under
 * /letvstart/.Picture/. Reads check the first directory, then the second. Each read stamps the
 * file's modification time with the current time, so the oldest timestamps mark the least recently
 * used files. saveDataToSdk, getOutputStream and getSaveFileName share one housekeeping step
 * before choosing a target. When the first directory holds over 20 MB, its oldest files move to
 * the second, which is itself pruned when over 50 MB. New files always go into the first
 * directory, named from the URL by the same rule as BmpCache.initKey.
 */
package com.letv.star.cache.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.letv.star.LetvApplication;
import com.letv.star.cache.interfaces.LocalCache;
import com.letv.star.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Local cache implementation on sd
 * 本地磁盘缓存实现，用以存储近图片等二进制数据
 */
public class BmpLocalCache implements LocalCache {
    private static final String TAG = "LocalCache";
    private long TIMEDIFF = 7 * 24 * 3600 * SECOND_WORTH;// 7天
    /**
     * Saves and new output streams are skipped when free space on the card is below this many
     * bytes (10 MB).
     */
    private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10 * 1024 * 1024;
    /**
     * Size of the first directory, counted recursively, above which its oldest files are shifted
     * to the second directory.
     */
    private static final int FIRST_SD_SPACE_NEEDED_TO_CACHE = 20 * 1024 * 1024;  //磁盘占用上限
    /**
     * Limit for the second directory. When the directory is above it, or free space drops below
     * it, removeCache deletes the oldest files.
     */
    private static final int SECOND_SD_SPACE_NEEDED_TO_CACHE = 50 * 1024 * 1024; //磁盘占用上限
    private static final int MEGABYTES = 1024 * 1024;
    private static final int SECOND_WORTH = 1000;
    private static final int BMP_FILE_SIZE_LIMIT = MEGABYTES;  //文件大小, 1M
    Context context;
    private String firBmpPath = null;
    private String secBmpPath = null;

    /**
     * Rebuilds and records the path on every call and creates the directory when missing. Returns
     * null when storage is not mounted or a check throws. The path ends with a slash, so file
     * names are appended directly.
     */
    public String getFirBmpPath() {
        String folder = "/letvstart/.Picture/first/";
        File sdcardPath = Environment.getExternalStorageDirectory();
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                firBmpPath = sdcardPath.getPath() + folder;
            } else {
                return null;
            }
            File downFilePath = new File(firBmpPath);
            if (!downFilePath.exists()) {
                downFilePath.mkdirs();
            }

        } catch (Exception e) {
            return null;
        }
        return firBmpPath;
    }

    /**
     * Builds the second directory's path the same way and creates it when missing. Returns null
     * when storage is not mounted or a check throws.
     */
    public String getSecBmpPath() {

        if (secBmpPath != null) {
            return secBmpPath;
        }
        String folder = "/letvstart/.Picture/second/";
        File sdcardPath = Environment.getExternalStorageDirectory();
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }
            String path = sdcardPath.getPath() + folder;
            File downFilePath = new File(path);
            if (!downFilePath.exists()) {
                downFilePath.mkdirs();
            }
            return path;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 计算文件夹大小
     */
    private long getFileSize(File f) throws Exception {
        // Recursive total of file lengths in bytes. listFiles returns null for a missing or
        // unreadable directory, which makes the loop throw. Callers catch that and keep -1, which
        // skips moving files.
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    @Override
    public Object get(String fileName) {
        Bitmap bitmap = null;
        File firFile = new File(getFirBmpPath() + fileName);
        // One timestamp for whichever file is read. It is stamped after decoding so that recently
        // read files sort as newest and are moved or deleted last.
        long currentTime = System.currentTimeMillis();
        if (firFile.exists()) {
            try {
                // On out-of-memory, the bitmap stays null and the memory caches are cleared, but
                // the file is still stamped as used.
                bitmap = BitmapFactory.decodeFile(getFirBmpPath() + fileName);
            } catch (OutOfMemoryError e) {
                //清除
                BmpCache.getInstance().clearCache();
                LetvApplication app = LetvApplication.getContext();
                app.clearStanderMemory();
                System.gc();// 提示系统gc,回收内存
            }
            firFile.setLastModified(currentTime);
        } else {
            // Checked only when the first directory lacks the name, so a name present in both
            // directories is served from the first.
            File secFile = new File(getSecBmpPath() + fileName);
            if (secFile.exists()) {
                try {
                    bitmap = BitmapFactory.decodeFile(getSecBmpPath() + fileName);
                } catch (OutOfMemoryError e) {
                    //清除
                    BmpCache.getInstance().clearCache();
                    LetvApplication app = LetvApplication.getContext();
                    app.clearStanderMemory();
                    System.gc();// 提示系统gc,回收内存
                }
                secFile.setLastModified(currentTime);
            }
        }
        // Null when neither directory has the file or when decoding failed.
        return bitmap;
    }

    public void saveDataToSdk(Object data, String key_external) {
        Bitmap bm = (Bitmap) data;

        if (bm == null) {
            return;
        }

        // Check free space on sd
        if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
            // Free space is measured in bytes, so anything under 10 MB drops the save.
            return;
        }

        String filename = convertUrlToFileName(key_external);
        String dir;
        // -1 stands for an unknown size and never exceeds the limit, so a failed size check skips
        // the move.
        long firTotalSize = -1;
        try {
            File firFilePath = new File(getFirBmpPath());
            firTotalSize = getFileSize(firFilePath);
        } catch (Exception e) {

            e.printStackTrace();
        }
        if (firTotalSize > FIRST_SD_SPACE_NEEDED_TO_CACHE) {
            moveFils(getFirBmpPath(), getSecBmpPath());
        }

        dir = getFirBmpPath();

        File file = new File(dir + "/" + filename);
        try {

            file.createNewFile();

            OutputStream outStream = new FileOutputStream(file);
            try {
                // PNG ignores the quality argument. The finally block closes the stream even when
                // compression or flush throws.
                bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            } finally {
                outStream.close();
            }

            LogUtil.log(TAG, "Image saved tosd");
        } catch (FileNotFoundException e) {
            LogUtil.log(TAG, "FileNotFoundException");
        } catch (IOException e) {
            LogUtil.log(TAG, "IOException");
        }
    }

    /**
     * 返回当前SD卡的可用空间，当前存储中
     */
    private int freeSpaceOnSd() {
        // Available blocks times block size gives the free space in bytes, matching the byte
        // constants it is compared against.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
                .getBlockSize());
        return (int) sdFreeMB;
    }

    /**
     * Convert URL to file name
     * 取得url中的文件名
     */
    private String convertUrlToFileName(String url) {
        // Same rule as BmpCache.initKey: ".../a.png" yields "a.png". A last segment without a dot
        // is replaced by the text after the last dot, with slashes as underscores.
        String key = url.substring(url.lastIndexOf("/") + 1, url.length());//去掉http://
        if (key.indexOf(".") == -1) {//取.png等后缀
            key = url.substring(url.lastIndexOf(".") + 1, url.length()).replace("/", "_");
        }
        return key;
    }

    /**
     * Orders files by modification time, oldest first, so the first entries after sorting are the
     * least recently read or written.
     */
    class FileLastModifSort implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            if (lhs.lastModified() > rhs.lastModified()) {
                return 1;
            } else if (lhs.lastModified() == rhs.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    private void moveFils(String fromDir, String toDir) {
        File fromDirectory = new File(fromDir);
        File[] fromFiles = fromDirectory.listFiles();
        // Moves 40% of the files plus one, rounded down: 7 files give (int)(2.8 + 1) = 3.
        int len = (int) (0.4 * fromFiles.length + 1);


        File toDirectory = new File(toDir);
        long toTotalSize = -1;
        try {
            toTotalSize = getFileSize(toDirectory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The second directory is pruned first, before the moved files are added to it.
        if (toTotalSize > SECOND_SD_SPACE_NEEDED_TO_CACHE) {
            removeCache(toDir);
        }
        // Oldest first, so the least recently used files are the ones that leave the first
        // directory.
        Arrays.sort(fromFiles, new FileLastModifSort());
        for (int i = 0; i < len; i++) {
            File to = new File(toDir + fromFiles[i].getName());
            fromFiles[i].renameTo(to);
        }

    }

    private void removeCache(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        // Counts only the files directly in the directory, unlike the recursive getFileSize.
        int dirSize = 0;
        for (int i = 0; i < files.length; i++) {
            dirSize += files[i].length();
        }

        // Pruning happens when the directory exceeds 50 MB or when free space on the card is under
        // 50 MB.
        if (dirSize > SECOND_SD_SPACE_NEEDED_TO_CACHE
                || SECOND_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
            // Deletes the oldest 40% plus one, rounded down: 20 files give (int)(8 + 1) = 9.
            int removeFactor = (int) (0.4 * files.length + 1);

            Arrays.sort(files, new FileLastModifSort());

            LogUtil.log(TAG, "Clear some expiredcache files ");

            for (int i = 0; i < removeFactor; i++) {
                files[i].delete();
            }
        }

    }

    /**
     * Remove the expired cache files
     */
    private void removeExpiredCache(String dirPath, String filename) {
        File file = new File(dirPath, filename);
        if (System.currentTimeMillis() - file.lastModified() > TIMEDIFF) {
            LogUtil.log(TAG, "Clear some expiredcache files ");
            file.delete();
        }
    }

    @Override
    public Object getOutputStream(String url) {
        // The caller owns the returned stream and must close it. Null means free space is low or
        // the file could not be opened.
        OutputStream outStream = null;
        // Check free space on sd
        if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
            LogUtil.log(TAG, "Low free space onsd, do not cache");
            return outStream;
        }

        String filename = convertUrlToFileName(url);
        String dir;
        long firTotalSize = -1;
        try {
            File firFilePath = new File(getFirBmpPath());
            firTotalSize = getFileSize(firFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (firTotalSize > FIRST_SD_SPACE_NEEDED_TO_CACHE) {
            moveFils(getFirBmpPath(), getSecBmpPath());
        }

        dir = getFirBmpPath();

        File file = new File(dir + "/" + filename);
        try {
            file.createNewFile();
            outStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            LogUtil.log(TAG, "FileNotFoundException");
        } catch (IOException e) {
            LogUtil.log(TAG, "IOException");
        }
        return outStream;
    }

    @Override
    public String getSaveFileName(String url) {
        // Runs the same housekeeping as saveDataToSdk but skips the free-space check and creates
        // no file. It returns only the target path in the first directory.
        String filename = convertUrlToFileName(url);
        String dir;
        long firTotalSize = -1;
        try {
            File firFilePath = new File(getFirBmpPath());
            firTotalSize = getFileSize(firFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (firTotalSize > FIRST_SD_SPACE_NEEDED_TO_CACHE) {
            moveFils(getFirBmpPath(), getSecBmpPath());
        }

        dir = getFirBmpPath();

        StringBuffer sb = new StringBuffer();
        sb.append(dir);
        sb.append("/");
        sb.append(filename);
        return sb.toString();
    }

}
