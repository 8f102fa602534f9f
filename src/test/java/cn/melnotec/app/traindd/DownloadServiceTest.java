/*
 * Seeds the backend with a city version and three cities, then opens the welcome screen through
 * Host. It waits on the app's clock until the stored city version becomes the seeded 7, which
 * shows the download service has written the cities locally. It then reads them back through
 * CommonBiz to check their order, the area lookup by parent code and the hot-city filter.
 */
package cn.melnotec.app.traindd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.CommonSelect;

/** 下载服务：欢迎页发现城市的版本变了就启动它，它把后台的城市存进本地库，应用从那里读城市和区域。 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	@Test
	public void storesTheCitiesTheServerServedWhenTheirVersionChanged() throws Exception {
		// The seed has two top-level cities (pcode "0") and one area under 110100. Only Beijing
		// has ishot "1", and the sort values 2, 1 and 3 decide the order checked below.
		TestHelper.seed("{\"versions\":[{\"type\":\"1\",\"versioncode\":\"7\"}],\"cities\":["
				+ "{\"code\":\"110100\",\"name\":\"北京市\",\"pcode\":\"0\",\"type\":\"1\",\"pinyin\":\"beijing\",\"ishot\":\"1\",\"sort\":\"2\"},"
				+ "{\"code\":\"310100\",\"name\":\"上海市\",\"pcode\":\"0\",\"type\":\"1\",\"pinyin\":\"shanghai\",\"ishot\":\"0\",\"sort\":\"1\"},"
				+ "{\"code\":\"110105\",\"name\":\"朝阳区\",\"pcode\":\"110100\",\"type\":\"2\",\"pinyin\":\"chaoyang\",\"ishot\":\"0\",\"sort\":\"3\"}]}");
		final StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
		Host host = new Host();
		host.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		// Polls through Host.runUntil so that services and activities the app starts get launched
		// between checks. 5000 ms is app clock, so this is at most 50 steps.
		assertTrue("city version not stored", host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return biz.getCityVersion() == 7;
			}
		}, 5000));

		CommonBiz commonBiz = new CommonBiz(RuntimeEnvironment.getApplication());
		// Shanghai comes first because its sort is 1 against Beijing's 2, so the list follows
		// sort, not code or seed order.
		assertEquals("310100 上海市, 110100 北京市", join(commonBiz.getCitys()));
		assertEquals("110105 朝阳区", join(commonBiz.getAreas("110100")));
		assertEquals("北京市", commonBiz.getHotCitys().get(0).getName());
		assertEquals(1, commonBiz.getHotCitys().size());
	}

	private static String join(List<CommonSelect> items) {
		List<String> parts = new ArrayList<String>();
		for (CommonSelect item : items) {
			parts.add(item.getKey() + " " + item.getValue());
		}
		// List.toString gives "[a, b]", and the regex strips only the leading and trailing
		// bracket, leaving "a, b". An empty list yields "".
		return parts.toString().replaceAll("^\\[|\\]$", "");
	}
}
