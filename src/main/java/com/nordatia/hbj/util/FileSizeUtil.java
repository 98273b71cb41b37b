package com.nordatia.hbj.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of a file or of everything under a folder.
 */
public class FileSizeUtil {

	/** The size in the unit sizeType names (1 B, 2 KB, 3 MB, 4 GB). */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		long size = getSize(new File(filePath));
		return size / Math.pow(1024, sizeType - 1);
	}

	/** The size in the largest fitting unit, e.g. "0B", "12.5KB", "3.07MB". */
	public static String getAutoFileOrFilesSize(String filePath) {
		return formatFileSize(getSize(new File(filePath)));
	}

	private static long getSize(File f) {
		if (!f.isDirectory()) {
			return f.length();
		}
		long size = 0;
		File[] list = f.listFiles();
		if (list != null) {
			for (File child : list) {
				size += getSize(child);
			}
		}
		return size;
	}

	private static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}
}
