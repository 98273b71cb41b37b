package com.nordatia.hbj.util;

import java.io.File;

/**
 * Clears the app's cached files.
 */
public class DataCleanManager {

	/** Deletes everything under filePath; the folder itself stays. */
	public static void cleanCustomCache(String filePath) {
		deleteContents(new File(filePath));
	}

	private static void deleteContents(File dir) {
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}
}
