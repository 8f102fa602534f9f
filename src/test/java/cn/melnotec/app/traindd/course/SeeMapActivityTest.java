/*
 * Opens course 1's detail from SEED and clicks the address icon with no external map app
 * available. The click must launch SeeMapActivity. The map screen is then checked for its title,
 * its initial zoom of 14, a geocoding failure toast with no overlays left, and the back button
 * finishing it.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.SeeMapActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

/** 查看地图：详情页的地址在没有百度地图应用时用本应用的地图打开，按城市和地址找位置。 */
@RunWith(RobolectricTestRunner.class)
public class SeeMapActivityTest {

	@Before
	public void setUp() {
		TestHelper.seed(ActivityDetailActivityTest.SEED);
	}

	@Test
	public void detailAddressOpensTheMapWhichGeocodesIt() throws Exception {
		ActivityDetailActivity detail = TestHelper.start(ActivityDetailActivity.class, Screens.bundle("courseid", "1"));
		// The click uses the loaded address, so wait until it is shown.
		Screens.awaitText((TextView) detail.findViewById(R.id.tv_detail_address), "人民公园");
		// 这台机器上没有百度地图应用：打开它的 intent 找不到界面
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		detail.findViewById(R.id.iv_deatil_address).performClick();
		// peekNextStartedActivity leaves the Intent queued, so startNext can still consume it
		// below.
		Intent next = shadowOf(detail).peekNextStartedActivity();
		assertEquals(SeeMapActivity.class.getName(), next.getComponent().getClassName());

		final Activity map = Screens.startNext(detail);
		assertEquals("人民公园", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.see_bmapView)).getMap();
		// The zoom is read by reflection from the BaiduMap instance and must be exactly 14.
		assertEquals(14f, ((Float) ReflectionHelpers.getField(baiduMap, "zoom")).floatValue(), 0f);
		// 地理编码服务不在：找不到这个地址，地图上没有标记
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Geocoding failed, so no marker overlay was added.
		assertTrue(((List<?>) ReflectionHelpers.getField(baiduMap, "overlays")).isEmpty());

		map.findViewById(R.id.btn_left).performClick();
		assertTrue(map.isFinishing());
	}
}
