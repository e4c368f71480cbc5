package com.fennozo.ematch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import com.fennozo.ematch.decode.ConfigReader;
import com.fennozo.ematch.model.Coupon;
import com.fennozo.ematch.model.CouponList;
import com.fennozo.ematch.model.InqueryCouponInfo;
import com.fennozo.ematch.model.MasterData;
import com.fennozo.ematch.model.MyUniCoupon;
import com.fennozo.ematch.model.PutInCard;
import com.fennozo.ematch.model.Result;
import com.fennozo.ematch.model.ResultProduct;
import com.fennozo.ematch.model.UserInfo;
import com.fennozo.ematch.service.BizService;
import com.fennozo.ematch.service.MasterService;
import com.fennozo.ematch.service.PhotoService;
import com.fennozo.ematch.service.SearchEngineService;
import com.fennozo.ematch.service.TTGService;
import com.fennozo.ematch.service.UserService;
import com.fennozo.ematch.util.ConfigCache;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** 宿主可直接调用的服务与工具，经真实的类对替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private static final String BBP = PhotoService.PHOTO_KIND_BIZ_BIG_PIC;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	/** 1 用户资料存入后读回；为null的字段不覆盖原值 */
	@Test
	public void userInfoIsSavedAndReadBack() {
		UserInfo info = new UserInfo();
		info.setUid(2);
		info.setNickName("娜娜&<李>");
		assertEquals("success", UserService.saveUserInfo(UserService.genSaveUserInfoXml(info)));
		UserInfo back = UserService.getUserById("2");
		assertEquals("娜娜&<李>", back.getNickName());
		assertEquals("李娜", back.getName());
		assertEquals("success", UserService.saveUserAttr("<attrs><uid>2</uid><likes>火锅</likes></attrs>"));
		assertNull(UserService.getUserById("99"));
	}

	/** 1 改密码(旧密码错为fail)，外部id(未知为null) */
	@Test
	public void passwordEidAndCounts() {
		assertEquals("fail", UserService.modiUserPass("1", "wrong", "abc123"));
		assertEquals("success", UserService.modiUserPass("1", "123456", "abc123"));
		assertNull(UserService.getUserIdByEid("kc1001", "123456", "kclz"));
		assertEquals("1", UserService.getUserIdByEid("kc1001", "abc123", "kclz"));
		assertEquals("小张", UserService.getUserByEid("kc1001", "abc123", "kclz").getNickName());
		assertNull(UserService.getUserByEid("kc9999", "abc123", "kclz"));
		assertEquals("1", UserService.getKCLZUserId("kc1001", "13800001001", 21));
		assertEquals("4", UserService.getKCLZUserId("kc2001", "13800002001", 21));
		Map<String, Integer> nums = UserService.getUserUsedNum("1", "上海", 31.23, 121.47);
		assertEquals((Integer) 1, nums.get("attention"));
		assertEquals((Integer) 2, nums.get("coupon"));
	}

	/** 1 头像落在给定目录，再取用缓存，删后取不到 */
	@Test
	public void userHeadIsCachedInTheGivenFolder() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "heads");
		byte[] pic = {1, 2, 3, 4, 5};
		assertEquals("success", UserService.saveUserHead("1", Base64.encodeToString(pic, Base64.NO_WRAP)));
		Uri uri = UserService.getUserHeadById("1", dir);
		File file = new File(dir, "head1.png");
		assertEquals(file.getPath(), uri.getPath());
		assertArrayEquals(pic, Files.readAllBytes(file.toPath()));
		StandIn.stop();
		assertEquals(uri, UserService.getUserHeadById("1", dir));
		UserService.deleteCacheImage("1", dir);
		assertFalse(file.exists());
		assertNull(UserService.getUserHeadById("1", dir));
	}

	/** 2 省市区(未知为null)，分类平行数组，子分类第二次读缓存 */
	@Test
	public void mastersAndPlaces() {
		assertArrayEquals(new String[] {"上海", "北京", "江苏"}, MasterService.getAllProvinces());
		assertArrayEquals(new String[] {"苏州"}, MasterService.getCityesByProvince("江苏"));
		assertArrayEquals(new String[] {"黄浦区", "徐汇区", "静安区", "浦东新区"}, MasterService.getDistrictsByCity("上海"));
		assertNull(MasterService.getCityesByProvince("火星"));
		MasterData cats = MasterService.getArrayByKeyCat("ematch", "BIZ_CAT");
		assertArrayEquals(new String[] {"美食", "休闲娱乐", "购物", "生活服务"}, cats.getData());
		assertArrayEquals(new String[] {"10", "20", "30", "40"}, cats.getCode());
		File cache = new File(ConstantUtil.contentCache, "couponCat10");
		cache.delete();
		assertEquals("火锅", MasterService.getSonMastersByKeyCode("10").get(0).getKeyDescription());
		assertTrue(cache.isFile());
		StandIn.stop();
		assertEquals("1001", MasterService.getSonMastersByKeyCode("10").get(0).getKeyCode());
		assertNull(MasterService.getSonMastersByKeyCode("20"));
		assertNull(MasterService.getArrayByKeyCat("ematch", "BIZ_CAT"));
	}

	/** 3 优惠、商品、TTG优惠券搜索 */
	@Test
	public void couponAndProductSearch() {
		InqueryCouponInfo q = new InqueryCouponInfo();
		q.setUserid("1");
		q.setCurrLocation("31.19`121.44");
		q.setScope("SEARCH");
		q.setArea("上海`徐汇区");
		q.setSort("default");
		q.setCouponType("折扣");
		assertTrue(cond(q).contains("<couponType>折扣</couponType>"));
		Result coupons = SearchEngineService.searchCouponService(cond(q), 1, 2);
		assertEquals(3, coupons.getResultSum().getTotalCount());
		assertEquals(2, coupons.getResultCoupons().size());
		assertEquals("周二锅底半价", coupons.getResultCoupons().get(1).getCouponName());
		assertArrayEquals(new String[] {"休闲娱乐", "美食"}, coupons.getResultSum().getResultCategoryArray(true));
		assertArrayEquals(new String[] {"美食", "休闲娱乐"}, coupons.getResultSum().getResultCategoryArray(false));

		q.setArea("上海");
		q.setKeyword("咖啡");
		Result products = SearchEngineService.searchProductService(cond(q), 1, 10);
		assertEquals(2, products.getResultProducts().size());
		ResultProduct latte = products.getResultProducts().get(0);
		assertEquals("拿铁咖啡", latte.getProductName());
		assertEquals("32.00", latte.getProductPrice());

		q.setKeyword(null);
		CouponList ttg = TTGService.searchCoupon(cond(q), 0, 5);
		assertEquals(11, ttg.getPage().getTotalnum());
		assertEquals(5, ttg.getCoupons().size());
		Coupon first = ttg.getCoupons().get(0);
		assertEquals("9折优惠", first.getCouponName());
		assertTrue(first.getBpicUrl().endsWith("/pic/ttg_2_1.png"));
	}

	/** 4 我的优惠券(各带自己的卡)；当前卡删不掉 */
	@Test
	public void myCouponsAndCards() {
		PutInCard put = new PutInCard();
		put.setCid("507");
		put.setCard("6222021001349005");
		put.setMobile("13800001001");
		assertEquals("success", TTGService.addCoupon("1", "TTG", Collections.singletonList(put)));
		assertEquals("3", TTGService.getUniCouponNumByUid("1"));
		List<MyUniCoupon> mine = TTGService.getUniCouponsByUid("1");
		assertEquals(1, mine.get(0).getCards().size());
		assertEquals("513", mine.get(1).getCid());
		assertEquals("建设银行", mine.get(1).getCards().get(1).getBankname());
		List<MyUniCoupon> page2 = TTGService.getUniCouponsByUidLimit("1", 2, 2);
		assertEquals(1, page2.size());
		assertEquals("507", page2.get(0).getCid());
		assertEquals("2", TTGService.getUniCouNewTradeNum("1", "7"));
		assertEquals("2", TTGService.getCouponCardNumByCid("513", "1"));
		assertEquals("success", TTGService.deleteMyUniCouopon("513", "1"));
		assertEquals("fail", TTGService.deleteMyUniCouopon("513", "1"));
		put.setCid("999");
		assertEquals("fail", TTGService.addCoupon("1", "TTG", Collections.singletonList(put)));
		assertEquals("2", TTGService.getUniCouponNumByUid("1"));
		assertEquals("fail", TTGService.delUserCards("1,2"));
		assertEquals(2, TTGService.getUserCards("1").size());
		assertEquals("success", TTGService.delUserCards("2"));
		assertEquals(1, TTGService.getUserCards("1").size());
	}

	/** 5 照片按种类的文件名缓存，再取用缓存 */
	@Test
	public void photosAreCachedUnderTheKindsName() throws Exception {
		Uri logo = PhotoService.getPhotoById(BBP, "1", "20140101");
		assertPng(biz("bizimage1_20140101.png"), logo);
		Uri photo = PhotoService.getPhotoByPtr(BBP, "1", "12", "ematch_1_2", "20140101");
		assertPng(biz("1/biz12_20140101.png"), photo);
		assertPng(new File(ConstantUtil.couponCache, "coupon501_s.png"), PhotoService.loadImageFromUrl("501", "501", "EMATCH", false, ""));
		assertNull(PhotoService.getPhotoById(BBP, "4", ""));
		StandIn.stop();
		assertEquals(logo, PhotoService.getPhotoById(BBP, "1", "20140101"));
		assertEquals(photo, PhotoService.getPhotoByPtr(BBP, "1", "12", "ematch_1_2", "20140101"));
	}

	/** 5 TTG图片下载并缓存；404或下载中断为null且不留文件，之后重新下载 */
	@Test
	public void ttgPicturesAreDownloaded() throws Exception {
		String url = BizService.getBizImages("2", RuntimeEnvironment.getApplication()).get(0).getPhotoPtr();
		String dropped = droppingServer();
		assertNull(PhotoService.getTTGPhotoById(BBP, dropped, "2", "20991231"));
		assertFalse(biz("2/bizttg_2_1.png_20991231.png").exists());
		assertNull(PhotoService.getTTGPhotoByUrl("BSP", dropped, "2", "20991231"));
		assertFalse(biz("bizimage2_20991231_s.png").exists());
		assertPng(biz("2/bizttg_2_1.png_20991231.png"), PhotoService.getTTGPhotoById(BBP, url, "2", "20991231"));
		assertPng(biz("bizimage2_20991231_s.png"), PhotoService.getTTGPhotoByUrl("BSP", url, "2", "20991231"));
		Uri big = PhotoService.loadImageFromUrl(url, "2", "TTG", true, "20140102");
		assertPng(biz("2/bizttg_2_1.png_20140102.png"), big);
		assertPng(biz("bizimage2_s.png"), PhotoService.getTTGPhotoByUrl("BSP", url, "2", ""));
		assertNull(PhotoService.getTTGPhotoById(BBP, url.replace("ttg_2_", "ttg_4_"), "4", ""));
		assertFalse(biz("4/bizttg_4_1.png.png").exists());
		StandIn.stop();
		assertEquals(big, PhotoService.getTTGPhotoById(BBP, url, "2", "20140102"));
	}

	/** 图片只发出一部分就断开连接的服务器，返回它的图片地址 */
	private static String droppingServer() throws Exception {
		final ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = socket.accept();
						BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
						while (!request.readLine().isEmpty()) {
						}
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n\u0089PNG".getBytes("ISO-8859-1"));
						s.shutdownOutput();
						s.close();
					}
				} catch (Exception e) {
				}
			}
		}.start();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/pic/ttg_2_1.png";
	}

	private static File biz(String name) {
		return new File(ConstantUtil.bizHeadCache, name);
	}

	private static void assertPng(File expected, Uri uri) throws Exception {
		assertEquals(expected.getPath(), uri.getPath());
		assertEquals("PNG", new String(Files.readAllBytes(expected.toPath()), 1, 3, "ISO-8859-1"));
	}

	/** 6 合作方接口：验签，金币增减；流水号递增 */
	@Test
	public void partnerApiChecksSignAndKeepsGold() throws Exception {
		assertEquals("0", new JSONObject(KCLZapi.login("1", "1", "kc1001", "tk1001")).getString("result"));
		assertEquals("1002", new JSONObject(KCLZapi.login("2", "1", "kc1001", "bad")).getString("result"));
		assertEquals("100", new JSONObject(KCLZapi.goldcnt("W", "kc1001", "1")).getString("gold"));
		KCLZapi.trans = 0;
		String trans = KCLZapi.getRadonTrans(8);
		String next = KCLZapi.getRadonTrans(8);
		assertEquals(Long.parseLong(trans) + 1, Long.parseLong(next));
		assertEquals("125", new JSONObject(KCLZapi.addGoldcnt("W", trans, "kc1001", "1", 25)).getString("gold"));
		assertEquals("125", new JSONObject(KCLZapi.goldcnt("W", "kc1001", "1")).getString("gold"));
		assertEquals("1004", new JSONObject(KCLZapi.addGoldcnt("W", next, "kc1001", "1", -200)).getString("result"));
		String key = KCLZapi.appkey;
		KCLZapi.appkey = "OTHER_KEY";
		try {
			assertEquals("1001", new JSONObject(KCLZapi.login("3", "1", "kc1001", "tk1001")).getString("result"));
		} finally {
			KCLZapi.appkey = key;
		}
	}

	/** 7 时间文字，配置文件读写 */
	@Test
	public void timeTextsAndConfigReader() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		assertEquals("2天前", TimeUtil.converTime(now - 2 * 86400 - 100));
		assertEquals("3小时前", TimeUtil.converTime(now - 3 * 3600 - 100));
		assertEquals("刚刚", TimeUtil.converTime(now - 30));
		assertEquals("2小时前", TimeUtil.converTime2(-(2 * 3600 + 5)));
		Calendar cal = Calendar.getInstance();
		cal.set(2014, Calendar.AUGUST, 18, 11, 32, 0);
		assertEquals("08月18日 11:32", TimeUtil.getStandardTime(cal.getTimeInMillis() / 1000));

		File file = File.createTempFile("ematch", ".properties");
		Files.write(file.toPath(), "host=127.0.0.1\n".getBytes("ISO-8859-1"));
		ConfigReader reader = new ConfigReader(file.getPath());
		assertEquals("127.0.0.1", reader.getProperty("host"));
		reader.setProperty("city", "上海");
		reader.save(file.getPath());
		ConfigReader again = new ConfigReader(file.getPath());
		assertEquals("上海", again.getProperty("city"));
		assertEquals("127.0.0.1", again.getProperty("host"));
		assertEquals("", new ConfigReader(file.getPath() + ".missing").getProperty("host"));
	}

	/** 7 缓存按网络类型过期，无网络照用 */
	@Test
	public void configCacheExpiresByNetworkType() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(ConstantUtil.contentCache, "cfg/test");
		String data = "<masters/>";
		ConfigCache.setUrlCache(data, file);
		assertEquals(data, ConfigCache.getUrlCache(file));
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		net.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		assertEquals(data, ConfigCache.getUrlCache(file, context));
		long now = System.currentTimeMillis();
		file.setLastModified(now - 2 * 3600 * 1000L);
		assertNull(ConfigCache.getUrlCache(file, context));
		net.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		assertEquals(data, ConfigCache.getUrlCache(file, context));
		file.setLastModified(now - 4 * 3600 * 1000L);
		assertNull(ConfigCache.getUrlCache(file, context));
		file.setLastModified(now + 3600 * 1000L);
		assertNull(ConfigCache.getUrlCache(file, context));
		net.setActiveNetworkInfo(null);
		assertEquals(data, ConfigCache.getUrlCache(file, context));
		assertNull(ConfigCache.getUrlCache(new File(file.getPath() + ".none"), context));
	}

	private static String cond(InqueryCouponInfo q) {
		return SearchEngineService.genSearchCouponConditionXml(q);
	}

	private static NetworkInfo network(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}
}
