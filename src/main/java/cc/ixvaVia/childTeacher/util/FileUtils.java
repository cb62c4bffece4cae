/*
 * Static helpers that write bytes or UTF-8 text to a file, creating missing parent directories
 * first, read a whole file as text, and delete a file or a directory's contents. Write failures
 * are only printed, not thrown; readTxt alone passes IOException on to its caller. Every stream is
 * closed through close, which prints and swallows a failing close.
 */
package cc.ixvaVia.childTeacher.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写与删除
 */
public class FileUtils {

	/** 把字节写入文件（如相机照片） */
	public static void SaveFile(byte[] data, File file) {
		FileOutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** 删除目录下的全部内容（目录本身保留）；是文件时删除该文件 */
	public static void delAllFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (file.isFile()) {
			file.delete();
			return;
		}
		File[] children = file.listFiles();
		// listFiles returns null when the directory cannot be listed, so there is nothing to
		// delete.
		if (children == null) {
			return;
		}
		// A subdirectory is emptied first because File.delete removes only empty directories; each
		// child is then deleted, while the top directory itself stays.
		for (File child : children) {
			if (child.isDirectory()) {
				delAllFile(child.getAbsolutePath());
			}
			child.delete();
		}
	}

	/** 删除一个文件 */
	public static void delFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		// Only regular files are deleted; a directory path is left alone.
		if (file.isFile()) {
			file.delete();
		}
	}

	/** 按编码读出整个文本文件 */
	public static String readTxt(String path, String charset) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Bytes are gathered first and decoded once, so a multi-byte character split across
			// two 4096-byte reads is still decoded correctly.
			return new String(out.toByteArray(), charset);
		} finally {
			close(in);
		}
	}

	/** 把文本（UTF-8）写入文件，必要时创建上级目录 */
	public static void saveToSDCard(File file, String content) {
		FileOutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	public static void saveToSDCard(String path, String content) {
		saveToSDCard(new File(path), content);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
