/*
 * Reads and writes string caches kept as files. The Context-taking getUrlCache judges the file's
 * age against a limit for the current network type, the one-argument getUrlCache ignores age, and
 * setUrlCache writes through FileUtil. getCacheDecodeString turns a URL into a string usable as a
 * file name. Every read returns null when no usable cache exists.
 */
package com.fennozo.ematch.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/** 
 * Config缓存工具类
 * 
 */
public class ConfigCache {

	private static final String TAG = ConfigCache.class.getName();

	/**
	 * 从本地获取数据，并可能会判断网络状态并根据config配置时间，判断是否过期
	 * 
	 * @param cacheFile
	 * @param context
	 */
	public static String getUrlCache(File cacheFile, Context context) {
		String data = null;
		if (cacheFile.exists() && cacheFile.isFile()) {

			// 计算缓存时间
			long expiredTime = System.currentTimeMillis()
					- cacheFile.lastModified();
			// expiredTime is the file's age in milliseconds since its last write. It is negative
			// when the file's timestamp is ahead of the clock.
			Log.d(TAG, cacheFile.getAbsolutePath() + " expiredTime:"
					+ (expiredTime / 1000 / 60) +"min");

			// 网络连接且缓存修改时间晚于当前时间
			if (NetworkUtil.isNetworkConnected(context)
					&& expiredTime < 0) {
				data = null;
				return data;

			}
			// wifi
			if (NetworkUtil.isWifiConnected(context)
					&& expiredTime > ConstantUtil.CONFIG_CACHE_WIFI_TIMEOUT) {
				data = null;
				return data;
			}
			// umts
			if (NetworkUtil.isMobileConnected(context)
					&& expiredTime > ConstantUtil.CONFIG_CACHE_MOBILE_TIMEOUT) {
				data = null;
				return data;
			}

			try {
				data = FileUtil.readFileAsString(cacheFile.getPath());
				System.out.println("读取缓存文件,获取内容");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("缓存文件不存在");
		}

		return data;
	}

	/**
	 * 从本地取缓存数据,不会判断缓存期限
	 * 
	 * @param cacheFile
	 */
	public static String getUrlCache(File cacheFile) {
		String data = null;

		if (cacheFile.exists() && cacheFile.isFile()) {
			try {
				data = FileUtil.readFileAsString(cacheFile.getPath());
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			}

		} else {
			data = null;
		}
		return data;
	}

	/**
	 * 设置缓存
	 * 
	 * @param data
	 * @param cacheFile
	 */
	public static void setUrlCache(String data, File cacheFile) {
		try {
			FileUtil.writeFileString(cacheFile.getPath(), data);
			System.out.println("将内容写入缓存文件path="+ cacheFile.getPath());

		} catch (IOException e) {
			System.out.println("write "+ cacheFile.getAbsolutePath() + " data failed!");
			System.out.println(e);
		}

	}


	/**
	 * 对用作缓存文件名的字符串进行替换处理，变成合格的文件名
	 * 
	 * @param url
	 */
	public static String getCacheDecodeString(String url) {
		String urlTemp = null;
		if (url != null) {
			urlTemp = url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");

		}
		return urlTemp;
	}
}
