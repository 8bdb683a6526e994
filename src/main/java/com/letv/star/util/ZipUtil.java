/*
 * Unpacks the entries of a zip archive under a destination directory, streaming each file's bytes
 * through one shared 4 KB buffer and closing the archive stream even when an entry fails.
 */
package com.letv.star.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip 文件。
 */
public class ZipUtil {

	/**
	 * 把 zipFile 解压到 destDir 目录下
	 */
	public static void ectract(String zipFile, String destDir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			// Each entry path is compared with the canonical destination, so a name with .. that
			// resolves elsewhere raises an IOException before any file is written.
			String canonicalDest = new File(destDir).getCanonicalPath();
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				String canonicalFile = file.getCanonicalPath();
				// The separator is added before the prefix test, so for destination /out a sibling
				// such as /out-x fails while /out itself passes.
				if (!canonicalFile.equals(canonicalDest)
						&& !canonicalFile.startsWith(canonicalDest.endsWith(File.separator) ? canonicalDest : canonicalDest + File.separator)) {
					throw new IOException("Zip entry outside target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					File parent = file.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					FileOutputStream out = new FileOutputStream(file);
					try {
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				}
				in.closeEntry();
			}
		} finally {
			in.close();
		}
	}
}
