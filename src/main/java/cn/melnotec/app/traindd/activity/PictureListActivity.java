/*
 * Shows a grid of pictures for a course, a person-identity list or a certificate list, chosen by
 * the "flag" string passed in the launching intent's "initValues" bundle. setData reads the ids
 * from that bundle, binds an empty list to the grid adapter and starts one GET request through
 * loadData. The response is posted to the handler, which stores it in one of three result maps and
 * calls the matching parser; the parser hides the loading view, turns each row into a Picture and
 * refreshes the adapter. Tapping a cell opens PictureManagerActivity with the whole list and the
 * tapped index.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.PictureGridViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * function:课程图片、灵魂人物及证书的图片列表页面
 */
public class PictureListActivity extends BaseBackActivity
{
	/**
	 * The three request codes serve both as the loadData selector and as the Message.what values
	 * the handler switches on, so each must stay distinct from each other and from the 101/102
	 * loading codes.
	 */
	public static final int REQUEST_COURSE_IMAGE_HANDLE = 10;
	public static final int REQUEST_HONOUR_IMAGE_HANDLE = 11;
	public static final int REQUEST_CERTIFICATE_IMAGE_HANDLE = 12;

	/**
	 * These views are not assigned in this class; they are filled by xUtils view injection, so
	 * they must exist before setData reads tvTitle and pullGridView.
	 */
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.gv_picture_list)
	private PullToRefreshGridView pullGridView;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.rl_Loading)
	private View rlLoading;
	// 数据源
	private List<Picture> pictureLists;
	// GridView
	private GridView gridView;
	// 适配器
	private PictureGridViewAdapter gvAdapter;

	/**
	 * Ids from the intent bundle; any that the bundle lacks stay null and are still sent as query
	 * parameters by loadData.
	 */
	public String courseid;
	public String organizersId;
	public String teacherid;
	public String ucode;
	/**
	 * Selects the request in setData and is copied onto every parsed Picture; it is distinct from
	 * loadData's int parameter of the same name.
	 */
	private String flag;
	/**
	 * Server-side list type: 0 by default, 1 for "starhonour", 3 for "certificate"; loadData sends
	 * it and uses it to choose between courseid and teacherid.
	 */
	private int opttype = 0;

	private static final String TAG = "PictureListActivity";

	/**
	 * The steps run in order because setData needs the layout in place and addListeners uses the
	 * gridView that setData obtains.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_picture_list);
			init();
			setData();
			addListeners();
		}
		catch (Exception e)
		{
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData()
	{
		try
		{
			tvTitle.setText(R.string.picture_list_title);
			gridView = pullGridView.getRefreshableView();
			// Reads optional extras; a missing bundle leaves flag null, which falls through to the
			// default branch below.
			Bundle args = getIntent().getBundleExtra("initValues");

			if (null != args)
			{
				if (args.containsKey("courseid"))
				{
					courseid = (String) args.get("courseid");
				}

				if (args.containsKey("teacherid"))
				{
					teacherid = (String) args.get("teacherid");
				}
				if (args.containsKey("ucode"))
				{
					ucode = (String) args.get("ucode");
				}

				if (args.containsKey("flag"))
				{
					flag = (String) args.get("flag");
				}
			}
			// The same list object is shared by the adapter, the three parsers that append to it
			// and the item-click handler that passes it on.
			pictureLists = new ArrayList<Picture>();

			gvAdapter = new PictureGridViewAdapter(context, pictureLists);
			gridView.setAdapter(gvAdapter);

			// Mapping example: flag "certificate" sets opttype 3, changes the title and requests
			// by ucode; flag "starhonour" sets opttype 1 and requests the identity list by
			// courseid.
			if ("course".equals(flag))
			{
				loadData(REQUEST_COURSE_IMAGE_HANDLE);
			}
			else if ("starhonour".equals(flag))
			{
				opttype = 1;
				loadData(REQUEST_HONOUR_IMAGE_HANDLE);
			}
			else if ("certificate".equals(flag))
			{
				opttype = 3;
				tvTitle.setText(getResources().getString(R.string.activity_certificate));
				loadData(REQUEST_CERTIFICATE_IMAGE_HANDLE);
			}
			else
			{
				// An absent or unknown flag still requests the identity list, with opttype 0 and
				// the teacherid.
				opttype = 0;
				loadData(REQUEST_HONOUR_IMAGE_HANDLE);
			}
		}
		catch (Exception e)
		{
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners()
	{
		try
		{
			btnLeft.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					finish();
				}
			});

			// The click position is used as an index into pictureLists, so the grid order must
			// match the list order.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Bundle bundle = new Bundle();
					// The cast works because pictureLists is the ArrayList created in setData.
					bundle.putSerializable("pictureLists", (Serializable) pictureLists);
					bundle.putInt("position", position);
					enterPage(PictureManagerActivity.class, bundle);
				}
			});
		}
		catch (Exception e)
		{
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Builds the query for the given request code and sends it asynchronously; the callback is
	 * given the handler and the same code, and the handler cases expect the reply under that code.
	 * An unknown code sends nothing and leaves the loading view shown.
	 */
	private void loadData(final int flag)
	{
		HttpUtils http = new HttpUtils();
		// Sets a 5000 ms response-cache expiry on this HttpUtils instance, which is created anew
		// for each call.
		http.configCurrentHttpCacheExpiry(5000);
		// 101: 显示加载中
		handler.sendEmptyMessage(101);

		switch (flag)
		{
		// 请求课程图片
			case REQUEST_COURSE_IMAGE_HANDLE:
				RequestParams params = RequestUtils.getRequestParams();
				params.addQueryStringParameter("courseid", courseid);
				params.addQueryStringParameter("pageNo", "1");
				// Every request asks for page 1 with a page size of 1000000 rows and no further
				// pages are requested.
				params.addQueryStringParameter("pageRows", "1000000");
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "courses/findCourseIconList.do", params, new MyHttpRequestCallBack(
						handler, flag));
				break;

			case REQUEST_HONOUR_IMAGE_HANDLE:
				RequestParams rp = RequestUtils.getRequestParams();
				rp.addQueryStringParameter("opttype", opttype + "");

				// With opttype 1 the list is keyed by courseid; with opttype 0 (the only other
				// value that reaches this case) it is keyed by teacherid.
				if (opttype == 1)
				{
					rp.addQueryStringParameter("courseid", courseid);
				}
				else
				{
					rp.addQueryStringParameter("teacherid", teacherid);
				}

				rp.addQueryStringParameter("pageNo", "1");
				rp.addQueryStringParameter("pageRows", "1000000");
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "teachers/findIdentityList.do", rp, new MyHttpRequestCallBack(handler, flag));
				break;

			case REQUEST_CERTIFICATE_IMAGE_HANDLE:
				RequestParams rasp = RequestUtils.getRequestParams();
				rasp.addQueryStringParameter("opttype", opttype + "");
				rasp.addQueryStringParameter("ucode", ucode);
				rasp.addQueryStringParameter("pageNo", "1");
				rasp.addQueryStringParameter("pageRows", "1000000");
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "teachers/findIdentityList.do", rasp, new MyHttpRequestCallBack(handler,
						flag));
				break;
			default:
				break;
		}
	}

	/**
	 * Each map holds the latest response for one request code and is read by the matching parser
	 * right after the handler stores it.
	 */
	private Map<String, Object> pictureResult;// 图片返回结果
	private Map<String, Object> honourResult;// 灵魂人物返回结果
	private Map<String, Object> certificateResult;// 证书返回结果

	// 数据返回的页面操作
	private Handler handler = new Handler()
	{
		// Runs on the thread whose Looper the Handler was created with, so the views can be
		// changed here; exceptions are caught so that one bad response does not stop the activity.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				// 课程图片
					case REQUEST_COURSE_IMAGE_HANDLE:
						// msg.obj is cast unchecked; a non-map object would throw
						// ClassCastException, which the catch below handles.
						pictureResult = (Map<String, Object>) msg.obj;

						if (null != pictureResult)
						{
							LogUtil.i(TAG, pictureResult.toString());
						}

						resultHandle();
						break;

					case REQUEST_HONOUR_IMAGE_HANDLE:
						honourResult = (Map<String, Object>) msg.obj;

						if (null != honourResult)
						{
							LogUtil.i(TAG, honourResult.toString());
						}
						honourResultHandle();
						break;

					case REQUEST_CERTIFICATE_IMAGE_HANDLE:
						certificateResult = (Map<String, Object>) msg.obj;

						if (null != certificateResult)
						{
							LogUtil.i(TAG, certificateResult.toString());
						}
						certificateResultHandle();
						break;
					// 101 and 102 show and hide the loading overlay; loadData sends 101 and each
					// parser sends 102 as its first step.
					case 101:
						rlLoading.setVisibility(View.VISIBLE);
						break;
					case 102:
						rlLoading.setVisibility(View.GONE);
						break;
					default:
						break;
				}
			}
			catch (Exception e)
			{
				ExceptionUtil.handle(e);
			}
		}
	};

	/**
	 * Parses the course-image response; the parsers for the other two lists follow the same steps.
	 */
	@SuppressWarnings("unchecked")
	private void resultHandle()
	{
		try
		{
			// 102: 隐藏加载中
			handler.sendEmptyMessage(102);
			if (null == pictureResult || "".equals(pictureResult))
			{
				Tools.showInfo(PictureListActivity.this, R.string.network_not_work);
				return;
			}

			// A response counts as success only when "code" equals the String "1"; a numeric 1 or
			// a missing code takes the failure branch.
			Object code = pictureResult.get("code");

			if ("1".equals(code))
			{
				Map<String, Object> dataMap = (Map<String, Object>) pictureResult
						.get("data");
				// Expects data.Rows to be a list of maps; a missing data or Rows raises
				// NullPointerException, which the catch handles without showing the failure
				// message.
				List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get("Rows");

				for (int i = 0; i < list.size(); i++)
				{
					Map<String, Object> temp = list.get(i);
					Picture p = new Picture();
					p.setId(StringUtils.toString(temp.get("id")));
					p.setCreatetime(StringUtils.toString(temp.get("createtime")));
					p.setIcon(StringUtils.toString(temp.get("icon")));
					p.setSicon(StringUtils.toString(temp.get("sicon")));
					// Course rows carry the display name under "mname", while the identity and
					// certificate rows use "name".
					p.setNickname(StringUtils.toString(temp.get("mname")));
					p.setFlag(flag);
					p.setTeacherid(teacherid);
					p.setCourseid(courseid);
					pictureLists.add(p);
				}
				// Rows are appended to the existing list, so calling loadData a second time would
				// add duplicates.
				gvAdapter.updateData(pictureLists);
			}
			else
			{
				Tools.showInfo(PictureListActivity.this, R.string.load_picture_failed);
			}
		}
		catch (Exception e)
		{
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void honourResultHandle()
	{
		try
		{
			// The loading view is hidden before any result check, so it disappears on both success
			// and failure.
			handler.sendEmptyMessage(102);
			if (null == honourResult || "".equals(honourResult))
			{
				Tools.showInfo(PictureListActivity.this, R.string.network_not_work);
				return;
			}

			Object code = honourResult.get("code");

			if ("1".equals(code))
			{
				Map<String, Object> dataMap = (Map<String, Object>) honourResult
						.get("data");
				List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get("Rows");

				for (int i = 0; i < list.size(); i++)
				{
					Map<String, Object> temp = list.get(i);
					Picture p = new Picture();
					p.setId(StringUtils.toString(temp.get("id")));
					p.setCreatetime(StringUtils.toString(temp.get("createtime")));
					p.setIcon(StringUtils.toString(temp.get("icon")));
					p.setSicon(StringUtils.toString(temp.get("sicon")));
					p.setNickname(StringUtils.toString(temp.get("name")));
					p.setFlag(flag);
					p.setTeacherid(teacherid);
					p.setCourseid(courseid);
					pictureLists.add(p);
				}
				gvAdapter.updateData(pictureLists);
			}
			else
			{
				Tools.showInfo(PictureListActivity.this, R.string.load_picture_failed);
			}
		}
		catch (Exception e)
		{
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void certificateResultHandle()
	{
		try
		{
			handler.sendEmptyMessage(102);

			if (null == certificateResult || "".equals(certificateResult))
			{
				Tools.showInfo(PictureListActivity.this, R.string.network_not_work);
				return;
			}

			Object code = certificateResult.get("code");

			if ("1".equals(code))
			{
				Map<String, Object> dataMap = (Map<String, Object>) certificateResult
						.get("data");
				List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get("Rows");

				for (int i = 0; i < list.size(); i++)
				{
					Map<String, Object> temp = list.get(i);
					Picture p = new Picture();
					p.setId(StringUtils.toString(temp.get("id")));
					p.setCreatetime(StringUtils.toString(temp.get("createtime")));
					p.setIcon(StringUtils.toString(temp.get("icon")));
					p.setSicon(StringUtils.toString(temp.get("sicon")));
					p.setNickname(StringUtils.toString(temp.get("name")));

					// Unlike the other two parsers, certificate pictures carry only the flag and
					// do not get teacherid or courseid set.
					p.setFlag(flag);
					pictureLists.add(p);
				}
				gvAdapter.updateData(pictureLists);
			}
			else
			{
				Tools.showInfo(PictureListActivity.this, R.string.load_picture_failed);
			}
		}
		catch (Exception e)
		{
			ExceptionUtil.handle(e);
		}
	}

}
