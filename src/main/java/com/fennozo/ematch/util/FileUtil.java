/*
 * Small file helpers: read or overwrite a whole file as UTF-8 text, find the directory part of a
 * path, and cut a picture name out of an image URL.
 */
package com.fennozo.ematch.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 文件工具类 */
public class FileUtil {

	private static final String CHARSET = "UTF-8";

	/**
	 * 以UTF-8读取文件全部内容
	 */
	public static String readFileAsString(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// All bytes are collected before decoding. A multi-byte UTF-8 character split across
			// two 4096-byte reads is therefore still decoded correctly.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString(CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * 以UTF-8写入文件（覆盖），所在目录不存在时先创建
	 */
	public static void writeFileString(String path, String data) throws IOException {
		File dir = new File(getFilePath(path));
		// Missing parent directories are created first. If that fails, an IOException is thrown
		// before the file is opened.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create folder " + dir.getPath());
		}
		// FileOutputStream truncates an existing file, so the new data replaces the old content.
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(data.getBytes(CHARSET));
		} finally {
			out.close();
		}
	}

	/**
	 * 取文件所在目录的路径，没有目录时为当前目录"."
	 */
	public static String getFilePath(String path) {
		String parent = new File(path).getParent();
		// A bare name such as "a.txt" has no parent. It maps to ".", so writeFileString's
		// directory check sees the current directory, which already exists.
		return parent == null ? "." : parent;
	}

	/**
	 * 取图片地址最后一段作为图片名（去掉?和#之后的部分）
	 */
	public static String getPicNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		String name = url;
		// The query is cut first, then the fragment. For example, "/img/a.png?v=2#top" becomes
		// "/img/a.png" and finally "a.png".
		int cut = name.indexOf('?');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		cut = name.indexOf('#');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		// With no slash, lastIndexOf gives -1 and the whole remaining string is returned.
		return name.substring(name.lastIndexOf('/') + 1);
	}
}
