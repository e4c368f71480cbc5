/*
 * Resolves coupon, product, business, ad and user-head photos to local file URIs, and the files
 * under per-kind cache directories act as the cache. Each lookup first builds a cache path from
 * the kind, an id and an optional modification time, and returns that file's URI at once when the
 * file exists. Otherwise the photo is either requested from PhotoWebService through BaseService,
 * which gets the cache file together with the reply, or fetched by a plain HTTP GET and written
 * into the cache file. loadImageFromUrl chooses between these paths from its source flag and
 * picture size.
 */
package com.fennozo.ematch.service;

import android.net.Uri;

import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.FileUtil;
import com.fennozo.ematch.util.ValidateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PhotoService {

	/**
	 * The kind codes below are also matched as string literals in the two getLocalFileByPhotoKind
	 * methods, so a kind gets a cache file only if it has a branch there.
	 */
	private static final String WEB_SERVICE_NAME = "PhotoWebService";

	/** 获取优惠券大图枚举类型 */
	public static final String PHOTO_KIND_COUPON_BIG_PIC = "CBP";
	/** 获取优惠券小图枚举类型 */
	public static final String PHOTO_KIND_COUPON_SMALL_PIC = "CSP";
	/** 获取优惠券多图枚举类型 */
	public static final String PHOTO_KIND_COUPON_PHOTOS = "CPS";

	/** 获取商品大图枚举类型 */
	public static final String PHOTO_KIND_PRODUCT_BIG_PIC = "PBP";
	/** 获取商品小图枚举类型 */
	public static final String PHOTO_KIND_PRODUCT_SMALL_PIC = "PSP";
	/** 获取商品多图枚举类型 */
	public static final String PHOTO_KIND_PRODUCT_PHOTOS = "PPS";

	/** 获取商家大图枚举类型 */
	public static final String PHOTO_KIND_BIZ_BIG_PIC = "BBP";
	/** 获取商家小图枚举类型 */
	public static final String PHOTO_KIND_BIZ_SMALL_PIC = "BSP";
	/** 获取商家多图枚举类型 */
	public static final String PHOTO_KIND_BIZ_PHOTOS = "BPS";

	/** 获取所有有效广告 小图 枚举类型 */
	public static final String PHOTO_KIND_NOT_EXPIRED_ADVS = "NEAS";
	/** 获取某一个广告 （大图） 枚举类型 */
	public static final String PHOTO_KIND_SINGLE_ADV = "SA";

	/** 获取用户头像小图 枚举类型 */
	public static final String PHOTO_KIND_USER_HEAD = "UH";

	/** 客户端的手机类型定义为 安卓 */
	public static final String PHOTO_TYPE_ANDROID = "ANDROID";
	/** 客户端的手机类型定义为 iOS */
	public static final String PHOTO_TYPE_IOS = "IOS";

	/** 响应的照片对象对应的主照片标志 表示该对象有主照片 */
	public static final String PHOTO_FLAG_HAS_MAIN_PIC = "1";
	/** 响应的照片对象对应的主照片标志 表示该对象没有主照片 */
	public static final String PHOTO_FLAG_NO_MAIN_PIC = "2";

	/**
	 * 通过照片的ID获取照片的本地Uri
	 * 
	 * @param kind
	 * @param id
	 * @return
	 */
	public static Uri getPhotoById(String kind, String id, String picModTime) {
		// The id appears in the cache file name as given, while the request carries it through
		// AuthManager.getEncrypt. The reply and the cache file both go to BaseService.toGetUri to
		// produce the URI.
		File cacheFile = getLocalFileByPhotoKind(kind,id,picModTime);
		if((cacheFile != null) && cacheFile.exists()){
			return Uri.fromFile(cacheFile);
		}
		String methodName = "getPhotoById";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("kind", kind);
		map.put("type", PhotoService.PHOTO_TYPE_ANDROID);
		map.put("id", AuthManager.getEncrypt(id));
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName,map);
		return BaseService.toGetUri(cacheFile,res);
	}
	
	// 下载网络图片并缓存到本地
	public static Uri getTTGPhotoById(String kind, String url, String id, String picModTime) {
		// The cache path uses id as the folder and the picture name taken from the URL as the file
		// id. With kind BBP, one business can keep several pictures under bizHeadCache/id, one per
		// distinct name in the URL.
		File cacheFile = getLocalFileByPhotoKind(kind,id,FileUtil.getPicNameFromUrl(url),picModTime);
		if((cacheFile != null) && cacheFile.exists()){
			return Uri.fromFile(cacheFile);
		}else{
			// The parent directory is created first because FileOutputStream does not create
			// missing directories.
			String dirPath = FileUtil.getFilePath(cacheFile.getPath());
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
			try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Only status 200 is written. Any other status skips the write and returns null
			// without creating the cache file.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(cacheFile);
				try {
				 // Copies in 1024-byte chunks until read returns -1. The finally block closes both
				 // streams and disconnects even when a write fails, and this runs before the catch
				 // below.
				 byte[] buffer = new byte[1024];
                 int len=0;
                 while((len = is.read(buffer))!=-1)
                 {
                	   fos.write(buffer, 0, len);
                 }
				} finally {
                 is.close();
                 fos.close();
                 conn.disconnect();
				}
                 return Uri.fromFile(cacheFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// 没下载完的文件不留在缓存里，下次重新下载
			cacheFile.delete();
		}
		return null;
	}
	
	public static Uri getTTGPhotoByUrl(String kind, String urlStr, String id,String picModTime){
		// Unlike getTTGPhotoById, the cache path comes only from kind and id, so the URL does not
		// affect the file name. With kind BSP, id 12 and no modification time, the file is
		// bizHeadCache/bizimage12_s.png whatever URL is passed.
		File cacheFile = getLocalFileByPhotoKind(kind,id,picModTime);
		if((cacheFile != null) && cacheFile.exists()){
			return Uri.fromFile(cacheFile);
		}else{
			String dirPath = FileUtil.getFilePath(cacheFile.getPath());
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
			try {
			URL imageUrl = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Same download steps as getTTGPhotoById: only status 200 is saved, in 1024-byte
			// chunks, and a failed download removes the file.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(cacheFile);
				try {
				 byte[] buffer = new byte[1024];
                 int len=0;
                 while((len = is.read(buffer))!=-1)
                 {
                	   fos.write(buffer, 0, len);
                 }
				} finally {
                 is.close();
                 fos.close();
                 conn.disconnect();
				}
                 return Uri.fromFile(cacheFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// 没下载完的文件不留在缓存里，下次重新下载
			cacheFile.delete();
		}
		return null;
	}

	/**
	 * 通过照片的PTR获取照片的本地Uri
	 * 
	 * @param kind
	 * @param photoPtr
	 * @return
	 */
	public static Uri getPhotoByPtr(String kind, String folderId, String fileId, String photoPtr, String picModTime) {
		// folderId and fileId only shape the cache path; the server request uses the encrypted
		// photoPtr alone.
		File cacheFile = getLocalFileByPhotoKind(kind,folderId, fileId,picModTime);
		if((cacheFile != null) && cacheFile.exists()){
			return Uri.fromFile(cacheFile);
		}
		String methodName = "getPhotoByPtr";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("kind", kind);
		map.put("type", PhotoService.PHOTO_TYPE_ANDROID);
		map.put("photoPtr", AuthManager.getEncrypt(photoPtr));
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName,map);
		return BaseService.toGetUri(cacheFile, res);
	}
	
	/**
	 * 获取本地文件
	 * @param kind
	 * @param id
	 * @return
	 */
	private static File getLocalFileByPhotoKind(String kind, String id, String picModTime){
		// Maps the seven kinds BBP, BSP, CBP, CSP, PBP, PSP and UH to a file, and any other kind
		// returns null. A non-empty picModTime becomes part of the name, so a changed modification
		// time points to a new file and the older copy is not reused. For example, kind CSP, id 42
		// and picModTime 7 give couponCache/coupon42_7_s.png. UH ignores picModTime.
		File cacheFile = null;
		if(("BBP").equals(kind)){ //商家大图（头像）
			if(ValidateUtil.isNotEmpty(picModTime)){
				cacheFile = new File(ConstantUtil.bizHeadCache,"bizimage"+ id +"_"+picModTime+".png");
			}else{
				cacheFile = new File(ConstantUtil.bizHeadCache,"bizimage"+ id +".png");
			}
		}else if(("BSP").equals(kind)){ //商家小图（头像）
			if(ValidateUtil.isNotEmpty(picModTime)){
				cacheFile = new File(ConstantUtil.bizHeadCache,"bizimage"+ id +"_"+picModTime+"_s.png");
			}else{
				cacheFile = new File(ConstantUtil.bizHeadCache,"bizimage"+ id +"_s.png");
			}
			
		}else if(("CBP").equals(kind)){ //优惠券大图
			if(ValidateUtil.isNotEmpty(picModTime)){
				cacheFile = new File(ConstantUtil.couponCache,"coupon"+ id +"_"+picModTime+".png");
			}else{
				cacheFile = new File(ConstantUtil.couponCache,"coupon"+ id +".png");
			}
			
		}else if(("CSP").equals(kind)){ //优惠券小图
			if(ValidateUtil.isNotEmpty(picModTime)){
				cacheFile = new File(ConstantUtil.couponCache,"coupon"+ id +"_"+picModTime+"_s.png");
			}else{
				cacheFile = new File(ConstantUtil.couponCache,"coupon"+ id +"_s.png");
			}
			
		}else if(("PBP").equals(kind)){ //产品大图
			if(ValidateUtil.isNotEmpty(picModTime)){
				cacheFile = new File(ConstantUtil.productCache,"product"+ id +"_"+picModTime+".png");
			}else{
				cacheFile = new File(ConstantUtil.productCache,"product"+ id +".png");
			}
			
		}else if(("PSP").equals(kind)){ //产品小图
			if(ValidateUtil.isNotEmpty(picModTime)){
				cacheFile = new File(ConstantUtil.productCache,"product"+ id +"_"+picModTime+"_s.png");
			}else{
				cacheFile = new File(ConstantUtil.productCache,"product"+ id +"_s.png");
			}
			
		}else if(("UH").equals(kind)){ //用户头像
			cacheFile = new File(ConstantUtil.userHeadCache,"head"+ id +".png");
		}
		return cacheFile;
	}
	
	/**
	 * 获取本地文件
	 * @param kind
	 * @param folderId
	 * @param fileId
	 * @return
	 */
	private static File getLocalFileByPhotoKind(String kind, String folderId, String fileId, String picModTime){
		// Covers only BBP, CBP, PBP and NEAS, and every other kind returns null. Each of these
		// uses a subfolder named by folderId except NEAS, which ignores folderId and uses .jpg.
		// Kind PBP, folder 9 and file 3 with no modification time give
		// productCache/9/productphoto3.png.
		File cacheFile = null;
		if(("BBP").equals(kind)){ //商家图片
			if(ValidateUtil.isNotEmpty(picModTime)){
				cacheFile = new File(ConstantUtil.bizHeadCache+"/"+folderId,"biz"+ fileId +"_"+picModTime+".png");
			}else{
				cacheFile = new File(ConstantUtil.bizHeadCache+"/"+folderId,"biz"+ fileId +".png");
			}
			
		}else if(("CBP").equals(kind)){ //优惠券图片
			if(ValidateUtil.isNotEmpty(picModTime)){
				cacheFile = new File(ConstantUtil.couponCache+"/"+folderId,"couponphoto"+ fileId +"_"+picModTime+".png");
			}else{
				cacheFile = new File(ConstantUtil.couponCache+"/"+folderId,"couponphoto"+ fileId +".png");
			}
			
		}else if(("PBP").equals(kind)){ //商品图片
			if(ValidateUtil.isNotEmpty(picModTime)){
				cacheFile = new File(ConstantUtil.productCache+"/"+folderId,"productphoto"+ fileId +"_"+picModTime+".png");
			}else{
				cacheFile = new File(ConstantUtil.productCache+"/"+folderId,"productphoto"+ fileId +".png");
			}
			
		}else if(("NEAS").equals(kind)){ //广告图片
			if(ValidateUtil.isNotEmpty(picModTime)){
				cacheFile = new File(ConstantUtil.advPhotoCache,"adv"+ fileId+"_"+picModTime+".jpg");
			}else{
				cacheFile = new File(ConstantUtil.advPhotoCache,"adv"+ fileId+".jpg");
			}
			
		}
		return cacheFile;
	}

	public static Uri loadImageFromUrl(String imageUrl, String id, String productOrBiz, boolean isBigPic, String picModTime) throws IOException {
		// The TTG source downloads directly by URL: big pictures go through getTTGPhotoById with
		// kind BBP, and small ones through getTTGPhotoByUrl with kind BSP.
		if("TTG".equals(productOrBiz)){
        	if(isBigPic){
        	return PhotoService.getTTGPhotoById(PhotoService.PHOTO_KIND_BIZ_BIG_PIC, imageUrl, id, picModTime);
        	}
        	return PhotoService.getTTGPhotoByUrl(PhotoService.PHOTO_KIND_BIZ_SMALL_PIC, imageUrl, id, picModTime);
        }
		// For any other source, imageUrl itself is the id sent to the service and used in the
		// coupon cache file name, with kind CBP or CSP chosen by size.
		if(isBigPic){
        	return PhotoService.getPhotoById(PhotoService.PHOTO_KIND_COUPON_BIG_PIC, imageUrl, picModTime);
        }else{
        	return PhotoService.getPhotoById(PhotoService.PHOTO_KIND_COUPON_SMALL_PIC, imageUrl, picModTime);
        }
	}
}
