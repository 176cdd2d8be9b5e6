/*
 * Extracts every entry of a zip archive into destDir, creating directories as needed, and reports
 * the outcome as a boolean instead of throwing. Any IOException stops the loop, is logged, and
 * yields false.
 */
package com.brarorio.utils.file;

import com.brarorio.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHelper {
	private static final String TAG = FileHelper.class.getSimpleName();

	/**
	 * 解压 zip 文件到目标目录，成功时返回 true
	 */
	public static boolean unZip(String zipFile, String destDir) {
		File dest = new File(destDir);
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			byte[] buffer = new byte[4096];
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(dest, entry.getName());
				String destPath = dest.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				// An entry whose canonical path is neither destDir nor below it aborts the whole
				// extraction. For example, dest /data/out with entry "../x" resolves to /data/x
				// and fails, and the appended separator keeps /data/outside from passing as a
				// prefix. Files written before the failure stay on disk.
				if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
					throw new IOException("Entry outside target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					while ((len = zis.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			MLog.e(TAG, "unZip failed: " + zipFile);
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
