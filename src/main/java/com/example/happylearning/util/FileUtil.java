/*
 * Writes a Bitmap to a file as JPEG at quality 80 and returns that file, or null if any step
 * throws. Without a directory it uses a JiaXT folder under external storage, with a subfolder
 * named for the current day in yyyyMMdd form, creating the folders when missing.
 */
package com.example.happylearning.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {
	public static File saveFile(Context c, String fileName, Bitmap bitmap) {
		return saveFile(c, "", fileName, bitmap);
	}

	/**
	 * 保存图片到SD卡
	 */
	public static File saveFile(Context c, String filePath, String fileName, Bitmap bitmap) {
		File result = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		String date = formatter.format(new Date());
		try {
			// A null or blank path, including the empty one passed by the shorter overload,
			// selects the dated default folder.
			if (filePath == null || filePath.trim().length() == 0) {
				filePath = Environment.getExternalStorageDirectory() + "/JiaXT/" + date
						+ "/";
			}
			// 创建路径
			File dir = new File(filePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 创建文件
			File file = new File(dir, fileName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			Log.i("stream", bos + "");
			result = file;
		}catch (Exception e ) {
			// Returning here still runs finally, so the streams are closed on failure as well.
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
					bos.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
