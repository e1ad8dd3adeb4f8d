/*
 * Saves a Bitmap as a JPEG file, named after the given name, in the app's pictures folder and
 * returns its path.
 */
package com.vellalia.patient.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.vellalia.patient.root.BaseApplication;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 把图片以 JPEG 保存到应用的图片目录
	 *
	 * @param bm
	 * @param fileName
	 *            文件名（不含扩展名）
	 * @return 文件绝对路径，保存失败时为 null
	 */
	public static String saveBitmap(Bitmap bm, String fileName) {
		Context context = BaseApplication.getApplication();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The external folder can be null when shared storage is not available, so an internal
		// photo folder is used instead.
		if (dir == null) {
			dir = new File(context.getFilesDir(), "photo");
		}
		dir.mkdirs();
		// A file with the same name is replaced.
		File file = new File(dir, fileName + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
