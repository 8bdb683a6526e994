/*
 * Two-level file cache on external storage. saveDataToSdk writes HashMap data into the first
 * folder, and before writing it checks that folder's size: past 10 MB, about 40% of its oldest
 * files move into the second folder. Before that move, the second folder loses its oldest 40% when
 * it holds over 20 MB or free space is short. get reads the first folder, then the second. Both
 * folder paths are created on demand and come back null when storage is not mounted.
 */
package com.letv.star.cache.impl;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.letv.star.cache.interfaces.LocalCache;
import com.letv.star.util.FileUtil;
import com.letv.star.util.LogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class ListInfoLocalCache implements LocalCache {
	private static final int SECOND_WORTH = 1000;
	private static final int MEGABYTES = 1024 * 1024;
	/**
	 * Saving is skipped when free space is below this many bytes; 10 MB is 10,485,760 bytes.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10 * MEGABYTES;
	/**
	 * If the first folder's recursive size exceeds this, saveDataToSdk moves its oldest files into
	 * the second folder before writing.
	 */
	private static final int FIRST_SD_SPACE_NEEDED_TO_CACHE = 10 * MEGABYTES;
	/**
	 * If the second folder holds more than this, its oldest files are deleted; removeCache also
	 * deletes when free space drops below it.
	 */
	private static final int SECOND_SD_SPACE_NEEDED_TO_CACHE = 20 * MEGABYTES;
	private static final String TAG = "LocalCache";
	/**
	 * Age limit for removeExpiredCache: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits
	 * in int before widening to long.
	 */
	private long TIMEDIFF = 7 * 24 * 60 * 60 * SECOND_WORTH;
	Context context;

	/**
	 * Returns the storage root plus the first folder, ending in a slash so a file name can be
	 * appended directly. The folder is created when missing. The result is null when storage is
	 * not mounted or anything in the block throws.
	 */
	public String getFirPath() {
		String folder = "/letvstart/listinfo/first/";
		String rootPath = null;
		File sdDir = null;
		// 得到当前外部存储设备的目录
		// ( SDCARD )
		sdDir = Environment.getExternalStorageDirectory();
		// 得到一个路径，内容是sdcard的文件夹路径和名字
		try {
			if (!Environment.getExternalStorageState().equals("mounted"))
				return rootPath;
			String path = sdDir.getPath() + folder;
			File amf = new File(path);
			if (!amf.exists())
				amf.mkdirs();
			rootPath = path;
		} catch (Exception e) {
		}
		return rootPath;
	}

	/**
	 * Same as getFirPath, but for the second folder.
	 */
	public String getSecPath() {
		String folder = "/letvstart/listinfo/second/";
		String rootPath = null;
		File sdDir = null;
		// 得到当前外部存储设备的目录
		// ( SDCARD )
		sdDir = Environment.getExternalStorageDirectory();
		// 得到一个路径，内容是sdcard的文件夹路径和名字
		try {
			if (!Environment.getExternalStorageState().equals("mounted"))
				return rootPath;
			String path = sdDir.getPath() + folder;
			File amf = new File(path);
			if (!amf.exists())
				amf.mkdirs();
			rootPath = path;
		} catch (Exception e) {
		}
		return rootPath;
	}

	/**
	 * Adds up file lengths, descending into subfolders. listFiles gives null for a path that is
	 * not a listable directory, which makes this throw; the callers catch it and leave their size
	 * at -1, so no move or trim follows.
	 */
	protected long getFileSize(File file) throws Exception {
		long size = 0;
		File flist[] = file.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * Sorts oldest first by modification time. Because get stamps files on each read, the first
	 * entries after sorting are the least recently written or read.
	 */
	class FileLastModifSort implements Comparator<File> {

		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}

	}

	@Override
	public Object getOutputStream(String url) {
		return null;
	}

	/**
	 * Checks the first folder, then the second only when the first gave no data.
	 * Each hit stamps the file with the current time, so a read counts as use when sorting oldest
	 * first.
	 */
	@Override
	public Object get(String fileName) {
		String fileFullName = "";
		Object map = null;
		fileFullName = getFirPath() + fileName;
		File file = new File(fileFullName);
		Long b = System.currentTimeMillis();
		if (file.exists()) {
			map = FileUtil.GetMapData(getFirPath(), fileName);
			file.setLastModified(b);
		}
		// 找缓存目录，没有文件为null
		fileFullName = getSecPath() + fileName;
		file = new File(fileFullName);
		if (map == null && file.exists()) {
			map = FileUtil.GetMapData(getSecPath(), fileName);
			file.setLastModified(b);
		}
		return map;
	}

	@Override
	public void saveDataToSdk(Object data, String url) {
		if (data != null) {
			if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
				LogUtil.log(TAG, "Low free space onsd, do not cache");
			} else {
				// Keeps only the text after the last slash, e.g. "a/b/list.json" gives
				// "list.json". A URL with no slash is used whole, since lastIndexOf returns -1.
				String filename = convertUrlToFileName(url);
				String dir = getFirPath();
				File firdir = new File(dir);
				long firdirsize = -1;
				try {
					firdirsize = getFileSize(firdir);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Rotation runs before the write, so the new file is never among the files moved
				// by this save.
				if (firdirsize > FIRST_SD_SPACE_NEEDED_TO_CACHE) {
					moveFils(dir, getSecPath());
				}
				// 保存数据
				FileUtil.setMapData((HashMap) data, getFirPath(), filename);
			}
		}
	}

	/**
	 * Free bytes = available blocks × block size, computed in double and cast to int; e.g. 2,560
	 * blocks of 4,096 bytes gives 10,485,760. Larger values clamp to Integer.MAX_VALUE, which
	 * still exceeds every threshold here.
	 */
	protected int freeSpaceOnSd() {

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize());
		return (int) sdFreeMB;
	}

	protected String convertUrlToFileName(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	protected void moveFils(String dir, String destpath) {
		File firdir = new File(dir);
		File firfiles[] = firdir.listFiles();
		int nfircount = firfiles.length;
		// Moves (int)(0.4 × n + 1) files; e.g. 7 files give (int)3.8 = 3, and 1 file gives 1.
		int firdelt = (int) (0.4 * nfircount + 1);
		File destdir = new File(destpath);
		long secdirsize = -1;
		try {
			secdirsize = getFileSize(destdir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Room is made in the second folder before anything moves into it.
		if (secdirsize > SECOND_SD_SPACE_NEEDED_TO_CACHE) {
			removeCache(destpath);
		}
		Arrays.sort(firfiles, new FileLastModifSort());
		for (int i = 0; i < firdelt; i++) {
			File destepath = new File(destpath + firfiles[i].getName());
			firfiles[i].renameTo(destepath);
		}
	}

	/**
	 * Returns unchanged when the path cannot be listed. Otherwise it sums the lengths of the
	 * direct entries only. If that sum exceeds 20 MB, or free space is under 20 MB, it deletes the
	 * oldest (int)(0.4 × n + 1) entries.
	 */
	protected void removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}

		if (dirSize > SECOND_SD_SPACE_NEEDED_TO_CACHE
				|| SECOND_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			int nfircount = files.length;
			int firdelt = (int) (0.4 * nfircount + 1);
			Arrays.sort(files, new FileLastModifSort());
			LogUtil.log(TAG, "Clear some expiredcache files ");
			for (int i = 0; i < firdelt; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * Deletes one file once its modification time, which get refreshes on every read, is more than
	 * TIMEDIFF in the past. A missing file has lastModified 0, so it counts as expired and delete
	 * simply returns false.
	 */
	protected void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		if (System.currentTimeMillis() - file.lastModified() > TIMEDIFF) {
			LogUtil.log(TAG, "Clear some expiredcache files ");
			file.delete();
		}
	}

	@Override
	public String getSaveFileName(String url) {
		return null;
	}

}
