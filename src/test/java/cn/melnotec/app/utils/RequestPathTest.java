/*
 * Runs the request path shared by the screens from end to end. RequestUtils builds the signed
 * parameters, HttpUtils sends a GET to RequestConstant.baseUrl plus a path, and
 * MyHttpRequestCallBack hands the result to a main-looper Handler under the given what. The helper
 * send blocks until that handler has run and returns a copy of its Message. The tests expect a
 * parsed map on success and a null obj when the path fails.
 */
package cn.melnotec.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.constant.RequestConstant;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/** 各界面共用的请求路径：RequestUtils 签名参数 + HttpUtils + MyHttpRequestCallBack，结果以 what 交给 handler。 */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {
	/**
	 * Any fixed value works here; the tests only check that it comes back unchanged as msg.what.
	 */
	private static final int WHAT = 7;
	/**
	 * Written by the handler and read by send after waiting, so every test overwrites the previous
	 * result.
	 */
	private Message received;
	private boolean done;

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"3\",\"ucode\":\"u3\",\"nickname\":\"小明妈妈\",\"status\":\"1\"}]}");
	}

	private Message send(String path, RequestParams params) throws Exception {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The Looper recycles a Message after handleMessage returns, so a copy is kept
				// instead of the original.
				received = Message.obtain(msg);
				done = true;
			}
		};
		new HttpUtils().send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + path, params,
				new MyHttpRequestCallBack(handler, WHAT));
		// If the callback never reaches the handler within 5000, the assertion fails instead of
		// returning a stale or null Message.
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done;
			}
		}, 5000));
		return received;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void signedRequestReachesServerAndHandlerGetsParsedMap() throws Exception {
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", "u3");
		Message msg = send("members/findMemberDetail.do", params);
		assertEquals(WHAT, msg.what);
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		// On success the map holds code "1" and data.Rows, a list whose first row is the seeded
		// member found by ucode "u3".
		assertEquals("1", map.get("code"));
		List<Map<String, Object>> rows = (List<Map<String, Object>>) ((Map<String, Object>) map.get("data")).get("Rows");
		assertEquals("小明妈妈", rows.get(0).get("nickname"));
	}

	@Test
	public void failedRequestGivesHandlerNoMap() throws Exception {
		// An unknown path must still reach the handler with the same what, but with no parsed map.
		Message msg = send("members/noSuchPath.do", RequestUtils.getRequestParams());
		assertEquals(WHAT, msg.what);
		assertNull(msg.obj);
	}
}
