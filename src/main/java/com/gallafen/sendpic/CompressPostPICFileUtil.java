/*
 * Scales each chosen image so that neither side is over 1024 px, and writes it as a quality-80
 * JPEG into a pgtemp folder on external storage, reporting progress through CallBack.
 */
package com.gallafen.sendpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 把选中的图片压缩成 pgtemp 目录下的 jpg 文件，边压缩边报进度（在工作线程中调用）
 */
public class CompressPostPICFileUtil {

	public interface CallBack {
		void total(int count);

		void getPro(int progress);

		void comFinish();
	}

	private static final int MAX_SIDE = 1024;

	/**
	 * Calls total once, then getPro after each path whether or not it succeeded, then comFinish.
	 * Failed images are left out of the result, so three paths with one unreadable report 1, 2 and
	 * 3 but return two files.
	 */
	public static List<File> getMulCompressFile(List<String> paths, CallBack callBack) {
		// 调用者可能在界面线程清空同一个列表，所以先拷一份
		List<String> list = new ArrayList<String>(paths);
		File dir = new File(Environment.getExternalStorageDirectory(), "pgtemp");
		dir.mkdirs();
		List<File> files = new ArrayList<File>();
		callBack.total(list.size());
		for (int i = 0; i < list.size(); i++) {
			// The index keeps file names distinct when two files are written in the same
			// millisecond.
			File file = compress(list.get(i), new File(dir, System.currentTimeMillis() + "_" + i + ".jpg"));
			if (file != null) {
				files.add(file);
			}
			callBack.getPro(i + 1);
		}
		callBack.comFinish();
		return files;
	}

	private static File compress(String path, File out) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample size until both sides fit. A 4000 x 3000 image fails at 1 and at 2,
		// then stops at 4, giving 1000 x 750. A file that is not an image keeps a sample of 1, and
		// its full decode returns null.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		try {
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return out;
		} catch (IOException e) {
			return null;
		} finally {
			bitmap.recycle();
		}
	}
}
