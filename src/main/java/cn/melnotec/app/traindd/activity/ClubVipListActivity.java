/*
 * Shows a club's VIP experience camps in a cover-flow carousel, built from the Club passed in the
 * "initValues" bundle. setData reads that Club, shows the add button only for identity "1", binds
 * an empty list to the adapter, tunes the carousel and calls loadData. loadData fetches every camp
 * in one GET request, and the reply reaches the handler as message REQUEST_VIP_RESULT_HANDLE.
 * vipResultHandle then turns each returned row into a Vip with its pictures and first course,
 * appends it to vipLists and refreshes the adapter. Tapping a camp opens VipDetailActivity, and
 * the right button opens AddVipActivity.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ClubVipListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 体验营列表界面
 */
public class ClubVipListActivity extends BaseBackActivity {

	// 日志标记
	private static final String TAG = "ClubVipListActivity";

	// 请求获取VIP列表
	public static final int REQUEST_VIP_RESULT_HANDLE = 11;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	/**
	 * Shown as a text-only "add" button only when the club identity is "1"; otherwise it stays
	 * invisible but keeps its layout space.
	 */
	@ViewInject(R.id.btn_right)
	private Button btnRight;

	// 加载
	@ViewInject(R.id.fl_loading)
	private View flLoading;

	// vip体验营公共信息
	private Club info;

	@ViewInject(R.id.vip_list_fancycoverflow)
	private FancyCoverFlow vipListFancyCoverFlow;

	// vip列表数据
	private Map<String, Object> result;

	/**
	 * The list the adapter was built with; vipResultHandle only appends to it, so each result adds
	 * to the rows already there.
	 */
	private List<Vip> vipLists;

	private ClubVipListViewAdapter vipAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setData and addListeners touch the injected views.
		setContentView(R.layout.activity_club_vip_list);
		init();
		setData();
		addListeners();
	}

	/**
	 * 获取数据
	 */
	@Override
	protected void setData() {
		tvTitle.setText("体验营列表");
		Bundle bundle = getIntent().getBundleExtra("initValues");
		if (bundle != null) {
			if (bundle.containsKey("clubInfo")) {
				info = (Club) bundle.getSerializable("clubInfo");
				// Identity "1" decides two things: whether the add button appears here, and which
				// list URL loadData requests.
				if ("1".equals(info.getIdentitys())) {
					btnRight.setVisibility(View.VISIBLE);
					// Clears the button background so only its text shows.
					btnRight.setBackgroundResource(0);
					btnRight.setText("新增体验营");
				} else {
					btnRight.setVisibility(View.INVISIBLE);
				}
			}

			// The adapter is bound to an empty list first, and rows arrive later through
			// vipResultHandle.
			vipLists = new ArrayList<Vip>();
			vipAdapter = new ClubVipListViewAdapter(context, vipLists);
			vipListFancyCoverFlow.setAdapter(vipAdapter);

			// 设置轮播参数
			vipListFancyCoverFlow.setUnselectedAlpha(1f);
			// Unselected items keep full alpha and zero saturation and are drawn at half scale;
			// the spacing of -60 makes neighbours overlap the centre item.
			vipListFancyCoverFlow.setUnselectedSaturation(0.0f);
			vipListFancyCoverFlow.setUnselectedScale(0.5f);
			vipListFancyCoverFlow.setSpacing(-60);
			vipListFancyCoverFlow.setMaxRotation(0);
			vipListFancyCoverFlow.setScaleDownGravity(0.2f);
			vipListFancyCoverFlow.setActionDistance(Integer.MAX_VALUE);

			// 加载数据
			loadData();
			// The request is asynchronous and its reply comes back through the handler on the main
			// thread, so the loading view shows until vipResultHandle hides it.
			flLoading.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 添加监听器
	 */
	@Override
	protected void addListeners() {
		try {
			// 向左按钮监听事件
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			// 向右按钮监听事件
			btnRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("clubInfo", info);
					enterPage(AddVipActivity.class, bundle);
				}
			});
			// 轮播按钮监听事件
			vipListFancyCoverFlow
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("clubInfo", info);
							// The clicked camp comes from the adapter, and its id and club id are
							// passed to the detail page along with the Club.
							Vip vip = vipAdapter.getItem(position);
							bundle.putString("vipId", vip.getId());
							bundle.putString("clubId", vip.getClubid());
							enterPage(VipDetailActivity.class, bundle);
						}
					});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		try {
			HttpUtils http = new HttpUtils();
			// xUtils takes this expiry in milliseconds, so a cached GET reply is reused for at
			// most one second.
			http.configCurrentHttpCacheExpiry(1000);
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("pageNo", String.valueOf(1));
			// Page 1 with up to 10000 rows fetches the whole list at once, so this screen has no
			// paging.
			params.addQueryStringParameter("pageRows", String.valueOf(10000));
			// ucode is sent only when the base class's biz holds a non-empty one.
			if (!StringUtils.isEmpty(biz.getUcode())) {
				params.addQueryStringParameter("ucode", biz.getUcode());
			}
			params.addQueryStringParameter("clubsid", info.getClubId());
			if ("1".equals(info.getIdentitys())) {
				http.send(HttpRequest.HttpMethod.GET,
						RequestConstant.REQUEST_VIP_LIST_URL, params,
						new MyHttpRequestCallBack(this.handler,
								REQUEST_VIP_RESULT_HANDLE));
			} else {
				http.send(HttpRequest.HttpMethod.GET,
						RequestConstant.REQUEST_VIP_LIST_URL2, params,
						new MyHttpRequestCallBack(this.handler,
								REQUEST_VIP_RESULT_HANDLE));

			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Handler处理
	 */
	private Handler handler = new Handler() {
		// The Handler is created with the activity on the main thread, so parsing and adapter
		// updates run on the UI thread.
		public void handleMessage(Message msg) {
			try {
				int requestTag = msg.what;
				switch (requestTag) {
				case REQUEST_VIP_RESULT_HANDLE:
					// msg.obj is expected to be the parsed reply map; a null is stored as well,
					// and vipResultHandle then does nothing beyond hiding the loader.
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, result.toString());
					}
					vipResultHandle();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	/**
	 * 处理返回
	 */
	@SuppressWarnings("unchecked")
	private void vipResultHandle() {
		try {// 清除正在加载的状态
			handler.sendEmptyMessage(104);
			// The loader is hidden before any parsing, so it disappears on every outcome,
			// including an exception.
			flLoading.setVisibility(View.GONE);
			if (result != null && !"".equals(result)) {
				// Success is only the string "1" in "code"; any other value shows the no-data
				// notice.
				if ("1".equals(result.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) result
							.get("data");
					int total = StringUtils.toInt(data.get("Total"));
					// A zero Total shows the notice but still walks Rows, which is then expected
					// to be empty.
					if (total == 0) {
						Tools.showInfo(context, "没有数据");
					}
					List<Object> list = (List<Object>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> tmp = (Map<String, Object>) list
								.get(i);
						Vip temp = new Vip();
						temp.setTotal(total);
						temp.setId(StringUtils.toString(tmp.get("id")));
						temp.setName(StringUtils.toString(tmp.get("name")));
						temp.setPrice(StringUtils.toString(tmp.get("price")));
						temp.setO2odescribe(StringUtils.toString(tmp
								.get("explaindesc")));
						temp.setEndtime(StringUtils.toString(tmp.get("endtime")));
						temp.setCreatetime(StringUtils.toString(tmp
								.get("createtime")));
						temp.setDescribe(StringUtils.toString(tmp.get("descript")));
						temp.setIcon(StringUtils.toString(tmp.get("icon")));
						temp.setSicon(StringUtils.toString(tmp.get("sicon")));
						temp.setClubid(StringUtils.toString(tmp.get("clubsid")));
						temp.setIsShowCoupons(StringUtils.toString(tmp
								.get("counum")));
						// The two comma-separated lists are paired by index. With explainicon
						// "a,b,c" and explainsicon "x,y", three Pictures are built, and the third
						// has no sicon.
						List<String> explainicons = StringUtils
								.splitByComma(StringUtils.toString(tmp
										.get("explainicon")));
						List<String> explainsicons = StringUtils
								.splitByComma(StringUtils.toString(tmp
										.get("explainsicon")));
						if (explainicons != null) {
							List<Picture> pictures = new ArrayList<Picture>();
							for (int i1 = 0; i1 < explainicons.size(); i1++) {
								Picture p = new Picture();
								p.setIcon(explainicons.get(i1));
								if (explainsicons != null && explainsicons.size() > i1) {
									p.setSicon(explainsicons.get(i1));
								}
								pictures.add(p);
							}
							temp.setLists(pictures);
							if (pictures.size() > 0) {
								// The camp's thumbnail is the first picture's sicon, which can be
								// null if explainsicon was shorter.
								temp.setExplainsicon(pictures.get(0).getSicon());
							}
						}
						List<Object> explainlist = (List<Object>) tmp
								.get("goodslst");

						// Only the first goodslst entry is used, and it becomes the camp's single
						// Course.
						if (explainlist != null && explainlist.size() > 0) {
							Map<String, Object> goodsslst = (Map<String, Object>) explainlist
									.get(0);
							Map<String, Object> properties = (Map<String, Object>) goodsslst
									.get("properties");
							Course course = new Course();
							course.setId(StringUtils.toString(properties
									.get("id")));
							course.setIcon(StringUtils.toString(properties
									.get("icon")));
							course.setSicon(StringUtils.toString(properties
									.get("sicon")));
							course.setTitle(StringUtils.toString(properties
									.get("name")));
							String startdate = StringUtils.toString(properties
									.get("startdate"));
							// Missing start and activity dates are replaced by a fixed placeholder
							// text, so the course never shows an empty date.
							if (StringUtils.isEmpty(startdate)) {
								startdate = "提前告知";
							}
							course.setStartTime(startdate);
							String actdate = StringUtils.toString(properties
									.get("actdate"));
							if (StringUtils.isEmpty(actdate)) {
								actdate = "提前告知";
							}
							course.setActdate(actdate);
							String address = StringUtils.toString(properties
									.get("address"));
							if (StringUtils.isEmpty(address)) {
								// When no address is given, the city names stand in for it.
								address = StringUtils.toString(properties
										.get("citynames"));
							}
							course.setAddress(address);
							course.setPrice(StringUtils.toString(properties
									.get("price")));
							course.setDistance(StringUtils.toString(properties
									.get("scope")));
							course.setIssignup(StringUtils.toString(properties
									.get("issignup")));
							course.setStatus(StringUtils.toString(properties
									.get("status")));
							course.setType(StringUtils.toString(properties
									.get("type")));
							course.setIsTop(StringUtils.toString(properties
									.get("istop")));
							// ispay is read from the camp row itself, not from the goods
							// properties like the other course fields.
							course.setIspay(StringUtils.toString(tmp
									.get("ispay")));
							course.setIsVip(StringUtils.toString(properties
									.get("isprivilege")));
							course.setClassifyName(StringUtils
									.toString(properties.get("classname")));
							course.setClassifyprice(StringUtils
									.toString(properties.get("classprice")));
							course.setClassifyIsVip(StringUtils
									.toString(properties.get("classisvip")));
							course.setClassifyVipPrice(StringUtils
									.toString(properties.get("classvipprice")));
							temp.setCourse(course);
						}
						vipLists.add(temp);
					}
					LogUtil.i(TAG, "当前页数据条数：" + vipLists.size());

					// The adapter receives the same list object it already holds, so this call
					// mainly triggers a redraw.
					vipAdapter.updateData(vipLists);
				} else {
					Tools.showInfo(context, "没有数据");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
