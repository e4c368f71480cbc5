package com.fennozo.ematch;

import static org.junit.Assert.assertEquals;

import com.fennozo.ematch.util.MD5;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KCLZapiTest {

	@Test
	public void loginJsonIsSignedInTheApisFieldOrder() throws Exception {
		JSONObject json = new JSONObject(KCLZapi.getLoginJsonParam("login", "7", "1", "kc1001", "tk1001"));
		assertEquals("kc1001", json.getString("uid"));
		assertEquals("tk1001", json.getString("token"));
		assertEquals(MD5.encode("login7tk1001kc10011" + KCLZapi.appkey), json.getString("sign"));
		assertEquals("5d41402abc4b2a76b9719d911017c592", MD5.encode("hello"));
	}
}
