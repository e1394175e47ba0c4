/*
 * File and stream helpers: an 8 KB copy loop with optional progress and interrupt checks, UTF-8
 * text files, JPEG saving, and downloads to disk. Both download paths write into a .tmp sibling
 * and rename it onto the target only after the whole copy finished. A broken transfer therefore
 * never leaves a partial file under the target name.
 */
package com.calbenor.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.calbenor.base.ApplicationData;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.http.ResponseCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件与流的读写
 */
public class UtilRes {

	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * 文件存放根路径：应用的外部文件目录
	 */
	public static String getRootPath() {
		// Falls back to a calbenor folder in external storage when there is no application
		// instance or it returns no external files directory.
		File dir = ApplicationData.getInstance() == null ? null
				: ApplicationData.getInstance().getExternalFilesDir(null);
		if (dir == null) {
			dir = new File(Environment.getExternalStorageDirectory(), "calbenor");
		}
		dir.mkdirs();
		return dir.getPath();
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		return readBytes(in, -1, null);
	}

	/**
	 * 读取全部数据，长度已知时通过callback报告进度
	 */
	public static byte[] readBytes(InputStream in, long length, ResponseCallBack callback) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out, length, callback);
		return out.toByteArray();
	}

	/**
	 * 下载文件到 FILE_PATH/file，完成后返回成功的应答数据
	 */
	public static byte[] readBigBytes(InputStream in, long length, ResponseCallBack callback, String file)
			throws IOException {
		File target = new File(ConstantsApp.FILE_PATH + file);
		target.getParentFile().mkdirs();
		File temp = new File(target.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(temp);
		try {
			copy(in, out, length, callback);
		} finally {
			out.close();
		}
		// A failed rename deletes the temp file and returns null instead of the success body.
		if (!temp.renameTo(target)) {
			temp.delete();
			return null;
		}
		// Success is reported as a fixed JSON body with code 10000 and empty message and result,
		// not as the file's content.
		return "{\"code\":10000,\"message\":\"\",\"result\":\"\"}".getBytes("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out, long length, ResponseCallBack callback)
			throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long total = 0;
		int read;
		while ((read = in.read(buffer)) != -1) {
			// Checked once per chunk, so interrupting the reading thread aborts the copy with an
			// IOException between chunks.
			if (Thread.currentThread().isInterrupted()) {
				throw new IOException("canceled");
			}
			out.write(buffer, 0, read);
			total += read;
			// Progress needs both a callback and a positive length; readBytes(in) passes -1 and so
			// never reports.
			if (callback != null && length > 0) {
				callback.progress(UtilComm.getPercent(total, length));
			}
		}
	}

	/**
	 * 读取文件内容，文件不存在时返回空串
	 */
	public static String readFileFromSD(String path) {
		File file = new File(path);
		// A missing file and a read error both give an empty string, so callers cannot tell them
		// from an empty file.
		if (!file.exists()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				return new String(readBytes(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 把内容写入 FILE_PATH/fileName
	 */
	public static void writeFileToSD(String content, String fileName) {
		File file = new File(ConstantsApp.FILE_PATH + fileName);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveImage(String path, Bitmap bitmap) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载文件到 ROOT_PATH + dir + fileName；成功返回0，失败返回-1
	 */
	public static int downLoadFileToSdcard(Context context, String url, String dir, String fileName) {
		File target = new File(ConstantsApp.ROOT_PATH + dir + fileName);
		target.getParentFile().mkdirs();
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(ConstantsApp.HTTP_TIMEOUT);
			connection.setReadTimeout(ConstantsApp.HTTP_TIMEOUT);
			// Any status other than 200 returns -1 before the temp file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				copy(in, out, -1, null);
			} finally {
				out.close();
				in.close();
			}
			return temp.renameTo(target) ? 0 : -1;
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the partial temp file on failure; the connection is still disconnected in
			// the finally block below.
			temp.delete();
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
