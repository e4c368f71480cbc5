/*
 * Holds app-wide settings of three kinds: web service URLs, cache locations with their timeouts,
 * and integer codes for handler messages, dialogs and activity results. WS_URL_ADDRESS and
 * WS_BASE_URL are non-final and can be reassigned at run time. WS_BASE_URL, WECHAT_SHARE_URL and
 * USER_USE_DEAL_URL are concatenated once when the class loads, so later changes to WS_URL_ADDRESS
 * do not reach them. The cache File objects also capture the external storage directory at class
 * load, all under one EmatchCache folder. Timeouts are in milliseconds: the mobile cache limit, 3
 * × 3600 × 1000 = 10,800,000, fits in an int. Code values repeat across groups (1 is
 * FIRST_PAGE_HANDLER, SELECT_SHARE_DIALOG and RESULT_CODE), so a code is unique only within its
 * own group.
 */
package com.fennozo.ematch.util;

import android.os.Environment;

import java.io.File;

/**
 * 各常量的设置
 *
 */
public class ConstantUtil {
		/**
		 * WebService系统路径
		 */
		public static String WS_URL_ADDRESS = "http://203.0.113.1:8080";
        /**
         * WebService路径
         */
        public static String WS_BASE_URL = WS_URL_ADDRESS+"/EmatchService/services/";
        /**
         * WebService名称空间
         */
		public static final String WS_NAMESPACE = "http://service.ematchws.fennozo.com";
		/**
		 * 登陆后的信息保存名称
		 */
        public static final String SHARED_FILE_NAME = "ematch_shared";
        /**
         * 登陆后的用户ID
         */
        public static final String LOGINED_USER_ID = "loginUserId";
        /**
         * 登陆后的用户登陆名
         */
        public static final String LOGINED_USER_NAME = "loginUsername";       
        
        /**
         * A fixed key string with no doc comment, defined beside the login keys; any code that
         * reads or writes under it must use this same constant.
         */
        public static final String SEARCH_HISTORY= "history";
        /**
         * 服务器请求超时时间
         */
        public static final int REQUET_TIME_OUT = 30000;     
        /**
         * 手机中缓存的时间
         */
        public static final int CONFIG_CACHE_MOBILE_TIMEOUT = 3 * 3600 * 1000;// 3小时
        /**
         * WIFI中缓存的时间
         */
        public static final int CONFIG_CACHE_WIFI_TIMEOUT = 3600 * 1000;// 1小时
        /**
         * 优惠券缓存文件对象 
         */
        public final static File couponCache = new File(
        		Environment.getExternalStorageDirectory()+"/EmatchCache", "coupon");
        /**
         * 产品缓存文件对象
         */
        public final static File productCache = new File(
        		Environment.getExternalStorageDirectory()+"/EmatchCache", "product");
        /**
         * 资讯缓存文件对象
         */
        public final static File contentCache = new File(
        		Environment.getExternalStorageDirectory()+"/EmatchCache", "content");
        /**
         * 用户头像缓存文件对象 
         */
        public final static File userHeadCache = new File(
        		Environment.getExternalStorageDirectory()+"/EmatchCache", "head");
        /**
         * 商户头像缓存文件对象 
         */
        public final static File bizHeadCache = new File(
        		Environment.getExternalStorageDirectory()+"/EmatchCache", "bizhead");
        /**
         * 广告缓存文件对象 
         */
        public final static File advPhotoCache = new File(
        		Environment.getExternalStorageDirectory()+"/EmatchCache", "advphoto");
        
        /**
         * 密码加密秘钥：与服务器共用，宿主在open之前设为自己服务器的密钥(默认值只是占位)
         */
        public static String PASSWORD_KEY = "CHANGEME";
        /**
         * 分页数
         */
        public static final int PAGE_SIZE = 10;        
        /**
         * 图像默认宽度
         */
        public static final int IMAGE_SIZE_WIDTH = 390;
        /**
         * 图像默认高度
         */
        public static final int IMAGE_SIZE_HEIGHT = 260;


        /**
         * 返回值类型success
         */
        public static final String OPERATE_RESULT_SUCCESS="success";
        /**
         * 返回值类型fail
         */
        public static final String OPERATE_RESULT_FAIL="fail";
        /**
         * 返回值类型verify fail
         */
        public static final String VARIFY_RESULT_FAIL="varifyFail";
        /**
         * 支持时间轴最小版本号
         */
        public static final int TIMELINE_SUPPORTED_VERSION=553779201;
        
        //-------------------------------
        /**
         * 状态变量 Y
         */
        public static final String STATUS_Y="Y";
        /**
         * 状态变量 N
         */
        public static final String STATUS_N="N";
        //----------------------HANDLER------------
        /*
         * 处理程序
         */
        //----------------------HANDLER------------
        
        /**
         * HANDLER 首次处理程序
         */
        public static final int FIRST_PAGE_HANDLER = 1;
        /**
         * HANDLER 下一页处理程序
         */
        public static final int NEXT_PAGE_HANDLER = 2;
        /**
         * HANDLER 超时处理程序
         */
        public static final int TIME_OUT_HANDLER = 3;
        /**
         * 优惠券列表
         */
        public static final int GET_COUPON_HANDLER = 4;
        /**
         * 添加卡片
         */
        public static final int ADD_CARD_HANDLER = 5;
        /**
         * 删除卡
         */
        public static final int DELETE_CARD_HANDLER = 6;
        /**
         * 用户信息获取
         */
        public static final int GET_USER_DATA_HANDLER= 7;
        /**
         * 图片获取
         */
        public static final int GET_PHOTOS_HANDLER = 8;
        /**
         * 取一张图片
         */
        public static final int GET_PHOTO_HANDLER = 9;

        /**
         * Handler codes continue the run from 1 without gaps up to 20, so no two handler codes
         * compare equal.
         */
        public static final int CLEAR_DRAWABLE_HANDLER = 10;
        
        public static final int GET_HANDLER = 11;
        
        public static final int SELECT_CITY_HANDLER = 12;
        
        /**
         * GET_PIG1_HANDLER and GET_PIG2_HANDLER take the adjacent codes 13 and 14.
         */
        public static final int GET_PIG1_HANDLER = 13;
        
        public static final int GET_PIG2_HANDLER = 14;
        
        public static final int GET_DATE_ERROR_HANDLER = 15;
       
        public static final int SELECT_SEARCH_HANDLER = 16;
        
        public static final int RELATED_BUSINESS_HANDLER=17;
        
        /**
         * OTHER_HANDLER1 and OTHER_HANDLER2 take codes 18 and 19 in the same sequence.
         */
        public static final int OTHER_HANDLER1 = 18;
        
        public static final int OTHER_HANDLER2 = 19;
        
        /**
         * This is the highest handler code so far; a new handler code should take an unused value
         * such as 21 to keep the group free of duplicates.
         */
        public static final int CHANGE_POINT_HANDLER = 20;
        //----------------------HANDLER END------------

        //----------------------DIALOG------------
        /*
         * DIALOG ID
         */
        //---------------------DIALOG------------
        /**
         * 选择分享dialog
         */
        public static final int SELECT_SHARE_DIALOG = 1;
       
        //----------------------DIALOG END------------
        
        //----------------------requestCode------------
        /*
         * requestCode
         */
        //---------------------requestCode------------
        /**
         * 返回到首页填写手机号码
         */
        public static final int RESULT_CODE=1;
        
        /**
         * 返回到首页筛选地理位置
         */
        public static final int RESULT_CODE_CITY=2;
        /**
         * 返回到首页进行查询
         */
        public static final int RESULT_CODE_SEARCH=3;
        /**
         * 优惠券使用时转换立即支持
         */
        public static final int RESULT_CODE_CHANGE = 4;
        /**
         * 添加卡片
         */
        public static final int RESULT_CODE_ADDCARD = 5;
      //----------------------requestCode END------------
        
        /**
         * 分享内容大小
         */
        public static final int THUMB_SIZE = 60;

        //-----------------------优惠券来源-----------------
        public static final String COUPON_BELONG_TTG = "TTG";
        /**
         * Second coupon source value. It differs from COUPON_BELONG_TTG, so a coupon's source can
         * be told apart by comparing against either constant.
         */
        public static final String COUPON_BELONG_EMATCH = "EMATCH";
        //----------------------网页地址-----------------------
        /**
         * 微信分享的网址
         */
        public static final String WECHAT_SHARE_URL=WS_URL_ADDRESS+"/eMatchWeweb/public/business_ttg_detail.html?bid=";
        /**
         * 用户使用协议
         */
        public static final String USER_USE_DEAL_URL=WS_URL_ADDRESS+"/EmatchService/user_agreenment.html";
}
