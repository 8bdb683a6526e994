/*
 * Reads and writes files on external storage. Folder arguments are appended to the storage root
 * path, while getFileFromBytes and getFileSize take full paths. setMapData and GetMapData form a
 * pair, storing and restoring one HashMap per folder and file name through Java serialization.
 */
package com.letv.star.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * SD 卡上的文件读写。
 * 目录参数都是相对 SD 卡根目录的路径，例如 "/letvstart/listinfo/"。
 */
public class FileUtil {

	/**
	 * SD 卡根目录加上相对路径
	 */
	public static String getSdkFolder(String folder) {
		// Plain string concatenation, so folder must begin with "/" to become a separate path
		// segment.
		return Environment.getExternalStorageDirectory().getPath() + folder;
	}

	/**
	 * 删除目录及其下所有文件，有文件删不掉时抛出 IOException
	 */
	public static void delDirectory(String path) throws IOException {
		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		// listFiles returns null when path is not a directory or cannot be read; a plain file then
		// skips the loop and is deleted by the call below.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Subdirectories are emptied depth-first, because File.delete only removes
					// empty directories.
					delDirectory(file.getPath());
				} else if (!file.delete()) {
					throw new IOException("can not delete " + file.getPath());
				}
			}
		}
		if (!dir.delete()) {
			throw new IOException("can not delete " + dir.getPath());
		}
	}

	/**
	 * 读完输入流并关闭
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		// Reads 1 KB at a time into memory, so the whole stream ends up in one array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
		} finally {
			// The stream is closed even when a read fails.
			in.close();
		}
		return baos.toByteArray();
	}

	/**
	 * 把字节写入文件（绝对路径），需要时创建上级目录
	 */
	public static File getFileFromBytes(byte[] bytes, String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// mkdirs failure is not checked; the FileOutputStream constructor below then throws.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// An existing file at path is overwritten, not appended to.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * 读取 setMapData 保存的 HashMap，没有文件或读取失败时返回 null
	 */
	public static Object GetMapData(String dir, String fileName) {
		File file = new File(getSdkFolder(dir), fileName);
		if (!file.exists()) {
			return null;
		}
		Object map = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				ObjectInputStream in = new ObjectInputStream(fis);
				// Returns whatever object was stored; the caller must cast it back to the map
				// type.
				map = in.readObject();
				in.close();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			// Any failure, including a class mismatch or a corrupt file, ends here and the method
			// returns null.
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 把 HashMap 序列化保存到 SD 卡
	 */
	public static void setMapData(HashMap<String, Object> map, String dir, String fileName) {
		File folder = new File(getSdkFolder(dir));
		if (!folder.exists()) {
			// Creates the folder, including missing parent folders, before the first save.
			folder.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(new File(folder,
					fileName));
			try {
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(map);
				// Write errors are printed and dropped, so the caller cannot tell whether the map
				// was saved.
				out.flush();
				out.close();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件大小（字节），文件不存在时为 0
	 */
	public static long getFileSize(String path) {
		// File.length returns 0 for a path that does not exist.
		return new File(path).length();
	}
}
