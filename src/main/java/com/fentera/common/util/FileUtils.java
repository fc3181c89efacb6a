/*
 * Builds a directory path under external storage as root/fentera/dir, creating the directory and
 * any missing parents before returning the path string.
 */
package com.fentera.common.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {
	//得到外部存储下的目录路径，不存在则创建
	public static String getExternalFilePath(String dir) {
		String baseDirPath = Environment.getExternalStorageDirectory().toString();
		String downloadDirPath = baseDirPath + "/fentera/" + dir;
		File downloadDir = new File(downloadDirPath);
		if (!downloadDir.exists()) { 
			// mkdirs also creates parent directories, so dir may name a nested path.
			downloadDir.mkdirs();
		}
		return downloadDirPath;
	}
}
