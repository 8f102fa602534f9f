package cn.melnotec.app.traindd.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.traindd.MyApplication;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.AttentionListActivity;
import cn.melnotec.app.traindd.activity.BlackListActivity;
import cn.melnotec.app.traindd.activity.CompleteInfoActivity;
import cn.melnotec.app.traindd.activity.ExpertDetailActivity;
import cn.melnotec.app.traindd.activity.FansListActivity;
import cn.melnotec.app.traindd.activity.IndentActivity;
import cn.melnotec.app.traindd.activity.MainActivity;
import cn.melnotec.app.traindd.activity.MessageListActivity;
import cn.melnotec.app.traindd.activity.MyAndHeClubListActivity;
import cn.melnotec.app.traindd.activity.MyAndHeCollectionListActivity;
import cn.melnotec.app.traindd.activity.MyAndHeCommentListActivity;
import cn.melnotec.app.traindd.activity.MyAndHeCustomListActivity;
import cn.melnotec.app.traindd.activity.MyAndHeHonorListActivity;
import cn.melnotec.app.traindd.activity.MyAndHeQaActivity;
import cn.melnotec.app.traindd.activity.MyAndHeTopicListActivity;
import cn.melnotec.app.traindd.activity.MyAndHeVipListActivity;
import cn.melnotec.app.traindd.activity.MyBusinessCenterActivity;
import cn.melnotec.app.traindd.activity.MyGrowUpActivity;
import cn.melnotec.app.traindd.activity.MyMoneyPackageActivity;
import cn.melnotec.app.traindd.activity.MyTestListActivity;
import cn.melnotec.app.traindd.activity.NewMyAndHeSignUpActivity;
import cn.melnotec.app.traindd.constant.Constant;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.BitmapUtils;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.ParallaxScrollView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的主页
 * 
 */
public class MyFragment extends BaseFragment {
	private static final String TAG = "MyFragment";

	@ViewInject(R.id.scroll_view)
	private ParallaxScrollView mScrollView;

	@ViewInject(R.id.my_btn_go_back)
	private Button my_btn_go_back;

	@ViewInject(R.id.iv_my_bg)
	private ImageView ivMyBg;

	@ViewInject(R.id.iv_my_business_icon)
	private ImageView ivMyBusinessIcon;

	@ViewInject(R.id.iv_my_business_line)
	private ImageView ivMyBusinessLine;

	@ViewInject(R.id.iv_my_usericon)
	private ImageView ivMyIcon;

	@ViewInject(R.id.iv_my_guest)
	private ImageView ivGuestLine;

	@ViewInject(R.id.iv_topic_guest)
	private ImageView ivMyGuest;

	@ViewInject(R.id.iv_topic_icon1)
	private ImageView ivTopicIcon1;

	@ViewInject(R.id.iv_topic_icon2)
	private ImageView ivTopicIcon2;

	@ViewInject(R.id.iv_topic_icon3)
	private ImageView ivTopicIcon3;

	@ViewInject(R.id.iv_honor_icon1)
	private ImageView ivHonorIcon1;

	@ViewInject(R.id.iv_honor_icon2)
	private ImageView ivHonorIcon2;

	@ViewInject(R.id.iv_honor_icon3)
	private ImageView ivHonorIcon3;

	@ViewInject(R.id.iv_honor_icon4)
	private ImageView ivHonorIcon4;

	@ViewInject(R.id.iv_honor_icon5)
	private ImageView ivHonorIcon5;

	@ViewInject(R.id.tv_my_nickname)
	private TextView tvMyName;

	@ViewInject(R.id.tv_my_signature)
	private TextView tvMySignature;

	@ViewInject(R.id.tv_my_hobby)
	private TextView tvMyHobby;

	@ViewInject(R.id.rl_my_money)
	private RelativeLayout rlMyMoney;

	@ViewInject(R.id.tv_my_attention)
	private TextView tvMyAttention;

	@ViewInject(R.id.tv_my_fans)
	private TextView tvMyFans;

	@ViewInject(R.id.rl_my_message)
	private RelativeLayout rlMyMessage;

	@ViewInject(R.id.rl_my_indent)
	private RelativeLayout rlMyIndent;

	@ViewInject(R.id.rl_my_comment)
	private RelativeLayout rlMyComment;

	@ViewInject(R.id.rl_my_collect)
	private RelativeLayout rlMyCollect;

	@ViewInject(R.id.rl_my_activity)
	private RelativeLayout rlMySignUp;

	@ViewInject(R.id.rl_my_test)
	private RelativeLayout rlMyTest;

	@ViewInject(R.id.rl_my_custom)
	private RelativeLayout rlMyCustom;

	@ViewInject(R.id.rl_my_club)
	private RelativeLayout rlMyClub;

	@ViewInject(R.id.rl_my_questions)
	private RelativeLayout rlMyQuestions;

	@ViewInject(R.id.rl_my_honor)
	private RelativeLayout rlMyHonor;

	@ViewInject(R.id.rl_my_vip)
	private RelativeLayout rlMyVip;

	@ViewInject(R.id.btn_my_unReadMessageNum)
	private Button btnUnReadMessage;

	@ViewInject(R.id.tv_my_indent_text)
	private TextView tvIndent;

	@ViewInject(R.id.tv_my_activity_text)
	private TextView tvMyActivity;

	@ViewInject(R.id.tv_my_blacklist)
	private TextView tvMyBlacklist;

	@ViewInject(R.id.ll_my_business_publish)
	private LinearLayout llMyBusinessPulish;

	@ViewInject(R.id.tv_my_business_name)
	private TextView tvMyBusinessName;

	@ViewInject(R.id.tv_my_business_course_num)
	private TextView tvMyBusinessCourseNum;

	@ViewInject(R.id.tv_my_business_hall_num)
	private TextView tvMyBusinessHallNum;

	@ViewInject(R.id.tv_my_activity_activity_num)
	private TextView tvMyBusinessActivityNum;

	@ViewInject(R.id.ll_my_business)
	private LinearLayout llMyBusiness;

	@ViewInject(R.id.tv_my_comment_text)
	private TextView tvMyComment;

	@ViewInject(R.id.tv_my_collect_text)
	private TextView tvMyCollect;

	@ViewInject(R.id.tv_my_honor_text)
	private TextView tvMyHonor;

	@ViewInject(R.id.ll_my_rank)
	private LinearLayout llMyRank;

	@ViewInject(R.id.tv_high_rank)
	private TextView tvHighRank;

	@ViewInject(R.id.tv_high_integral)
	private TextView tvHighIntegral;
	@ViewInject(R.id.tv_low_rank)
	private TextView tvLowRank;

	@ViewInject(R.id.tv_low_integral)
	private TextView tvLowIntegral;

	@ViewInject(R.id.tv_rank_integral)
	private TextView tvRankIntegral;

	@ViewInject(R.id.tv_king)
	private TextView tvKing;

	@ViewInject(R.id.tv_my_club_text)
	private TextView tvMyClub;

	@ViewInject(R.id.ll_my_topic)
	private LinearLayout llMyExperience;

	@ViewInject(R.id.ll_my_guest)
	private LinearLayout llGuest;
	@ViewInject(R.id.tv_my_guest_certification)
	private TextView tvGuest;
	@ViewInject(R.id.tv_child_age)
	private TextView tvChildAge;

	private String attentionNum;
	private String fansNum;
	private String blacklistNum;
	private int ismerchant;
	private String tid;
	private int isDisable;
	private String icon;
	private String ucode;
	private String guestContent;
	private String childSex;
	private String age;
	private String integral = "5000";
	private Map<String, Object> unReadMessageResult;
	private Map<String, Object> topicIconResult;
	private Map<String, Object> myMessageResult;
	private Map<String, Object> honorIconResult;
	private Map<String, Object> item;
	private DialogLoad progressDialog;
	private int frompage;
	public final static int REQUEST_MY_RESULT_HANDLE = 10;
	private final static int REQUEST_UNREADSYSTEMCOUNT_HANDLE = 11;
	private static final int REQUEST_RAIDERSICON_URL_HANDLE = 12;
	private static final int REQUEST_HONORICON_URL_HANDLE = 15;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_my, container, false);
			init();
			setData();
			Bundle bundle = getActivity().getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("frompage")) {
					frompage = bundle.getInt("frompage", 0);
					if (frompage == 1) {
						my_btn_go_back.setVisibility(View.VISIBLE);
					}
				}
			}
			biz.setFromPage(frompage);
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try {
			progressDialog = new DialogLoad(context);
			mScrollView.setImageViewToParallax(ivMyBg);

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			llMyRank.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					enterBrowserPage(RequestConstant.helpUrl);
				}
			});
			// 编辑个人信息
			ivMyIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("frompage", frompage);
						bundle.putSerializable("info", (Serializable) item);
						enterPage(CompleteInfoActivity.class, bundle);
					}
				}

			});

			tvMyFans.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", biz.getUcode());
						enterPage(FansListActivity.class, bundle);
					}
				}
			});
			tvMyAttention.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", biz.getUcode());
						enterPage(AttentionListActivity.class, bundle);
					}
				}
			});
			tvMyBlacklist.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						enterPage(BlackListActivity.class);
					}
				}
			});
			llGuest.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("frompage", "1");
						bundle.putString("content", guestContent);
						enterPage(ExpertDetailActivity.class, bundle);
					}
				}
			});
			rlMyMoney.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						enterPage(MyMoneyPackageActivity.class, bundle);
					}
				}
			});
			rlMyMessage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("type", "myinformation");
						enterPage(MessageListActivity.class, bundle);
					}
				}
			});
			llMyBusiness.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						if (1 == ismerchant) {
							if (isDisable == 1) {
								Bundle bundle = new Bundle();
								bundle.putString("tid", tid);
								enterPage(MyBusinessCenterActivity.class, bundle);
							} else {
								Tools.showInfo(context, getResources().getString(R.string.business_disable));
							}
						} else {
							enterBrowserPage(RequestConstant.applyBusinessUrl);
						}
					}
				}
			});
			rlMyIndent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						enterPage(IndentActivity.class);
					}
				}
			});
			rlMyComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", biz.getUcode());
						enterPage(MyAndHeCommentListActivity.class, bundle);
					}
				}
			});
			rlMyCollect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", biz.getUcode());
						enterPage(MyAndHeCollectionListActivity.class, bundle);
					}
				}
			});
			rlMySignUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", biz.getUcode());
						enterPage(NewMyAndHeSignUpActivity.class, bundle);
					}
				}
			});
			rlMyTest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", biz.getUcode());
						enterPage(MyTestListActivity.class, bundle);
					}
				}
			});
			rlMyCustom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", biz.getUcode());
						enterPage(MyAndHeCustomListActivity.class, bundle);
					}
				}
			});

			rlMyClub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", biz.getUcode());
						enterPage(MyAndHeClubListActivity.class, bundle);
					}
				}
			});

			llMyExperience.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", ucode);
						enterPage(MyAndHeTopicListActivity.class, bundle);
					}
				}
			});

			rlMyQuestions.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", ucode);
						enterPage(MyAndHeQaActivity.class, bundle);
					}
				}
			});

			rlMyHonor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", biz.getUcode());
						enterPage(MyAndHeHonorListActivity.class, bundle);
					}
				}
			});

			rlMyVip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", biz.getUcode());
						enterPage(MyAndHeVipListActivity.class, bundle);
					}
				}
			});

			my_btn_go_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
					enterPage(MyGrowUpActivity.class);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ucode = biz.getUcode();
		((MainActivity) context).update();
		if (StringUtils.isEmpty(ucode)) {
			ivMyIcon.setImageResource(R.drawable.usericon_default2);
			tvMyName.setText("名字");
			tvMySignature.setText("个性签名");
			tvMyFans.setText("粉丝:0");
			tvMyAttention.setText("关注:0");
			tvMyBlacklist.setText("黑名单:0");
			tvMyHobby.setText("未填写...");
			ismerchant = 0;
			// 隐藏未读消息
			btnUnReadMessage.setVisibility(View.INVISIBLE);
			tvMyBusinessName.setTypeface(Typeface.DEFAULT);
			tvMyBusinessName.setText(R.string.my_business_no);
			llMyBusinessPulish.setVisibility(View.GONE);
			ivMyBusinessIcon.setVisibility(View.INVISIBLE);
			ivMyBusinessLine.setVisibility(View.INVISIBLE);
			ivTopicIcon1.setImageDrawable(null);
			ivTopicIcon2.setImageDrawable(null);
			ivTopicIcon3.setImageDrawable(null);
			ivHonorIcon1.setImageDrawable(null);
			ivHonorIcon2.setImageDrawable(null);
			ivHonorIcon3.setImageDrawable(null);
			ivHonorIcon4.setImageDrawable(null);
			ivHonorIcon5.setImageDrawable(null);
			llMyRank.setVisibility(View.GONE);
			ivGuestLine.setVisibility(View.GONE);
			llGuest.setVisibility(View.GONE);
			ivMyGuest.setVisibility(View.GONE);
			tvChildAge.setVisibility(View.GONE);
		} else {
			loadData(REQUEST_MY_RESULT_HANDLE);
			loadData(REQUEST_UNREADSYSTEMCOUNT_HANDLE);
			loadData(REQUEST_RAIDERSICON_URL_HANDLE);
		}
	}

	private void loadData(int flag) {
		HttpUtils http = new HttpUtils();
		switch (flag) {
		// 我的信息后台数据获取（粉丝，关注，余额...）
		case REQUEST_MY_RESULT_HANDLE:
			if (!progressDialog.isShowing())
				progressDialog.show();
			http.configCurrentHttpCacheExpiry(2000);
			RequestParams requestParams = RequestUtils.getRequestParams();
			requestParams.addQueryStringParameter("ucode", ucode);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberDetail.do", requestParams,
					new MyHttpRequestCallBack(handler, REQUEST_MY_RESULT_HANDLE));
			break;

		// 获取未读系统消息数量
		case REQUEST_UNREADSYSTEMCOUNT_HANDLE:
			http.configCurrentHttpCacheExpiry(1000);
			requestParams = RequestUtils.getRequestParams();
			requestParams.addQueryStringParameter("ucode", biz.getUcode());
			requestParams.addQueryStringParameter("opttype", "0");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findUnReadSysmsgCount.do", requestParams,
					new MyHttpRequestCallBack(handler, REQUEST_UNREADSYSTEMCOUNT_HANDLE));
			break;

		// 获取主题icon
		case REQUEST_RAIDERSICON_URL_HANDLE:
			http.configCurrentHttpCacheExpiry(2000);
			requestParams = RequestUtils.getRequestParams();
			requestParams.addQueryStringParameter("ucode", ucode);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "raiders/findRaidersIconList.do", requestParams,
					new MyHttpRequestCallBack(handler, REQUEST_RAIDERSICON_URL_HANDLE));
			break;

		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// 跟据ucode获取我的信息
				case REQUEST_MY_RESULT_HANDLE:
					myMessageResult = (Map<String, Object>) msg.obj;
					if (null != myMessageResult) {
						LogUtil.i(TAG, "myResult" + myMessageResult.toString());
					}
					myMessageResultHandle();
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					break;
				case REQUEST_UNREADSYSTEMCOUNT_HANDLE:
					unReadMessageResult = (Map<String, Object>) msg.obj;
					if (null != unReadMessageResult) {
						LogUtil.i(TAG, "result" + unReadMessageResult.toString());
					}
					unReadMessageResultHandler();
					break;
				case REQUEST_RAIDERSICON_URL_HANDLE:
					topicIconResult = (Map<String, Object>) msg.obj;
					if (null != topicIconResult) {
						LogUtil.i(TAG, "topicIconResult" + topicIconResult.toString());
					}
					topicIconResultHandler();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	protected void myMessageResultHandle() {
		try {
			if (null != myMessageResult && !"".equals(myMessageResult)) {
				if ("1".equals(myMessageResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) myMessageResult.get("data");
					List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("Rows");
					if (lists != null && lists.size() > 0) {
						item = lists.get(0);
						showView(item);
					}
				} else {
					String data = String.valueOf(myMessageResult.get("data"));
					if ("200".equals(data)) {
						Tools.showInfo(context, R.string.user_stop);
						biz.setUcode("");
						biz.setUserid("");
					} else {
						Tools.showInfo(context, R.string.my_load_failed);
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void unReadMessageResultHandler() {
		try {
			if (null != unReadMessageResult && !"".equals(unReadMessageResult)) {
				if ("1".equals(unReadMessageResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) unReadMessageResult.get("data");
					List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("Rows");
					if (lists != null && lists.size() > 0) {
						String scount = (String) lists.get(0).get("count");
						String mcount = (String) lists.get(0).get("mcount");
						int count = StringUtils.toInt(mcount) + StringUtils.toInt(scount);
						MyApplication.getInstance().setUnreadMessage(count);
						((MainActivity) context).update();
						int unreadMessageNum = MyApplication.getInstance().getUnreadMessage();
						if (unreadMessageNum > 0) {
							btnUnReadMessage.setVisibility(View.VISIBLE);
							if (unreadMessageNum >= 100) {
								btnUnReadMessage.setText("99+");
							} else {
								btnUnReadMessage.setText(String.valueOf(unreadMessageNum));
							}
						} else {
							btnUnReadMessage.setVisibility(View.INVISIBLE);
						}
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings("unused")
	private void honorIconResultHandler() {
		try {
			if (null != honorIconResult && !"".equals(honorIconResult)) {
				if ("1".equals(honorIconResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) honorIconResult.get("data");
					List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("Rows");
					if (lists != null && lists.size() > 0) {
						Map<String, Object> item = lists.get(0);
						String ticon = StringUtils.toString(item.get("icons"));
						String sicon = StringUtils.toString(item.get("sicons"));
						List<String> tlist = StringUtils.splitByComma(ticon);
						List<String> slist = StringUtils.splitByComma(sicon);
						if (tlist != null) {
							List<Picture> citylist = new ArrayList<Picture>();
							for (int i = 0; i < tlist.size(); i++) {
								Picture p = new Picture();
								p.setIcon(tlist.get(i));
								if (slist.size() > i) {
									p.setSicon(slist.get(i));
								}
								citylist.add(p);
							}
							showHonorIcon(citylist);
						}
					} else {
						ivHonorIcon1.setVisibility(View.INVISIBLE);
						ivHonorIcon2.setVisibility(View.INVISIBLE);
						ivHonorIcon3.setVisibility(View.INVISIBLE);
						ivHonorIcon4.setVisibility(View.INVISIBLE);
						ivHonorIcon5.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void showHonorIcon(List<Picture> lists) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		if (lists != null) {
			if (lists.size() >= 5) {
				ivHonorIcon1.setVisibility(View.VISIBLE);
				ivHonorIcon2.setVisibility(View.VISIBLE);
				ivHonorIcon3.setVisibility(View.VISIBLE);
				ivHonorIcon4.setVisibility(View.VISIBLE);
				ivHonorIcon5.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivHonorIcon1, options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivHonorIcon2, options);
				imageLoader.displayImage(lists.get(2).getSicon(), ivHonorIcon3, options);
				imageLoader.displayImage(lists.get(3).getSicon(), ivHonorIcon4, options);
				imageLoader.displayImage(lists.get(4).getSicon(), ivHonorIcon5, options);
			} else if (lists.size() == 4) {
				ivHonorIcon1.setVisibility(View.VISIBLE);
				ivHonorIcon2.setVisibility(View.VISIBLE);
				ivHonorIcon3.setVisibility(View.VISIBLE);
				ivHonorIcon4.setVisibility(View.VISIBLE);
				ivHonorIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivHonorIcon1, options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivHonorIcon2, options);
				imageLoader.displayImage(lists.get(2).getSicon(), ivHonorIcon3, options);
				imageLoader.displayImage(lists.get(3).getSicon(), ivHonorIcon4, options);
			} else if (lists.size() == 3) {
				ivHonorIcon1.setVisibility(View.VISIBLE);
				ivHonorIcon2.setVisibility(View.VISIBLE);
				ivHonorIcon3.setVisibility(View.VISIBLE);
				ivHonorIcon4.setVisibility(View.GONE);
				ivHonorIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivHonorIcon1, options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivHonorIcon2, options);
				imageLoader.displayImage(lists.get(2).getSicon(), ivHonorIcon3, options);
			} else if (lists.size() == 2) {
				ivHonorIcon1.setVisibility(View.VISIBLE);
				ivHonorIcon2.setVisibility(View.VISIBLE);
				ivHonorIcon3.setVisibility(View.GONE);
				ivHonorIcon4.setVisibility(View.GONE);
				ivHonorIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivHonorIcon1, options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivHonorIcon2, options);
			} else if (lists.size() == 1) {
				ivHonorIcon1.setVisibility(View.VISIBLE);
				ivHonorIcon2.setVisibility(View.GONE);
				ivHonorIcon3.setVisibility(View.GONE);
				ivHonorIcon4.setVisibility(View.GONE);
				ivHonorIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivHonorIcon1, options);
			} else {
				ivHonorIcon1.setVisibility(View.INVISIBLE);
				ivHonorIcon2.setVisibility(View.INVISIBLE);
				ivHonorIcon3.setVisibility(View.INVISIBLE);
				ivHonorIcon4.setVisibility(View.INVISIBLE);
				ivHonorIcon5.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void topicIconResultHandler() {
		try {
			if (null != topicIconResult && !"".equals(topicIconResult)) {
				if ("1".equals(topicIconResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) topicIconResult.get("data");
					List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("Rows");
					if (lists != null && lists.size() > 0) {
						Map<String, Object> item = lists.get(0);
						String ticon = StringUtils.toString(item.get("icons"));
						String sicon = StringUtils.toString(item.get("sicons"));
						List<String> tlist = StringUtils.splitByComma(ticon);
						List<String> slist = StringUtils.splitByComma(sicon);
						if (tlist != null) {
							List<Picture> citylist = new ArrayList<Picture>();
							for (int i = 0; i < tlist.size(); i++) {
								Picture p = new Picture();
								p.setIcon(tlist.get(i));
								if (slist.size() > i) {
									p.setSicon(slist.get(i));
								}
								citylist.add(p);
							}
							showTopicIcon(citylist);
						}
					} else {
						ivTopicIcon1.setVisibility(View.INVISIBLE);
						ivTopicIcon2.setVisibility(View.INVISIBLE);
						ivTopicIcon3.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void showTopicIcon(List<Picture> lists) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		if (lists != null) {
			if (lists.size() >= 3) {
				ivTopicIcon1.setVisibility(View.VISIBLE);
				ivTopicIcon2.setVisibility(View.VISIBLE);
				ivTopicIcon3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivTopicIcon1, options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivTopicIcon2, options);
				imageLoader.displayImage(lists.get(2).getSicon(), ivTopicIcon3, options);
			} else if (lists.size() == 2) {
				ivTopicIcon1.setVisibility(View.VISIBLE);
				ivTopicIcon2.setVisibility(View.VISIBLE);
				ivTopicIcon3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivTopicIcon1, options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivTopicIcon2, options);
			} else if (lists.size() == 1) {
				ivTopicIcon1.setVisibility(View.VISIBLE);
				ivTopicIcon2.setVisibility(View.INVISIBLE);
				ivTopicIcon3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivTopicIcon1, options);
			} else {
				ivTopicIcon1.setVisibility(View.INVISIBLE);
				ivTopicIcon2.setVisibility(View.INVISIBLE);
				ivTopicIcon3.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void showView(Map<String, Object> item) {
		tid = StringUtils.toString(item.get("tid"));
		icon = StringUtils.toString(item.get("icon"));
		String userid = StringUtils.toString(item.get("userid"));
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.usericon_default2).showImageOnFail(R.drawable.usericon_default2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 75)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		imageLoader.displayImage(icon, ivMyIcon, options);
		imageLoader.loadImage(icon, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					if (null != loadedImage) {
						biz.setUserIcon(BitmapUtils.save(loadedImage, getUserIconPath(context)));
						biz.setUserHttpIcon(imageUri);
					}
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		});
		String sex = StringUtils.toString(item.get("childsex"));
		age = StringUtils.toString(item.get("childage"));
		if ("1".equals(sex)) {
			childSex = "男孩";
			tvChildAge.setBackgroundResource(R.drawable.rank_low_bg_shape);
		} else if ("2".equals(sex)) {
			childSex = "女孩";
			tvChildAge.setBackgroundResource(R.drawable.girl_backgrond);
		} else {
			childSex = "";
		}
		if (StringUtils.isEmpty(childSex) || StringUtils.isEmpty(age)) {
			tvChildAge.setVisibility(View.GONE);
		} else {
			tvChildAge.setVisibility(View.VISIBLE);
			tvChildAge.setText(childSex + age + "岁");
			LogUtil.i(TAG, "childSex---" + childSex);
		}

		tvMyName.setText(StringUtils.toString(item.get("nickname")));
		biz.setTopicGuest(StringUtils.toString(item.get("isjb")));
		if ("1".equals(StringUtils.toString(item.get("isjb")))) {
			ivMyGuest.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(StringUtils.toString(item.get("jbrz")))) {
				llGuest.setVisibility(View.VISIBLE);
				ivGuestLine.setVisibility(View.VISIBLE);
				tvGuest.setText(StringUtils.toString(item.get("jbrz")));
				guestContent = StringUtils.toString(item.get("jbrz"));
				biz.setTopicGuestContent(StringUtils.toString(item.get("jbrz")));
			} else {
				llGuest.setVisibility(View.GONE);
				ivGuestLine.setVisibility(View.GONE);
			}
		} else {
			llGuest.setVisibility(View.GONE);
			ivMyGuest.setVisibility(View.GONE);
			ivGuestLine.setVisibility(View.GONE);
		}
		biz.setNickName(StringUtils.toString(item.get("nickname")));
		if (!StringUtils.isEmpty(StringUtils.toString(item.get("userkey")))
				&& !"0".equals(StringUtils.toString(item.get("userkey")))) {
			biz.setLoginWay("3");
		} else {
			if (StringUtils.isEmpty(StringUtils.toString(item.get("regemail")))) {
				biz.setLoginWay("2");// 电话
			} else if (!StringUtils.isEmpty(StringUtils.toString(item.get("regemail")))) {
				biz.setLoginWay("1");// 邮箱
			}
		}

		String signature = StringUtils.toString(item.get("signature"));
		if (StringUtils.isEmpty(signature)) {

			tvMySignature.setText("个性签名正在酝酿中...");
		} else {
			tvMySignature.setText(signature);
		}

		String hobby = StringUtils.toString(item.get("categorynames"));
		if (StringUtils.isEmpty(hobby)) {
			tvMyHobby.setText("未填写...");
		} else {
			tvMyHobby.setText(hobby);
		}
		fansNum = StringUtils.toString(item.get("fans"));
		tvMyFans.setText("粉丝:" + fansNum);
		attentionNum = StringUtils.toString(item.get("pattentions"));
		tvMyAttention.setText("关注:" + attentionNum);
		blacklistNum = StringUtils.toString(item.get("blacks"));
		tvMyBlacklist.setText("黑名单:" + blacklistNum);
		ismerchant = StringUtils.toInt(item.get("ismerchant"));
		biz.setIsmerchant(String.valueOf(ismerchant));
		if (1 == ismerchant) {
			tvMyBusinessName.setText(R.string.my_business);
			tvMyBusinessName.setTypeface(Typeface.DEFAULT_BOLD);
			llMyBusinessPulish.setVisibility(View.VISIBLE);
			ivMyBusinessIcon.setVisibility(View.VISIBLE);
			ivMyBusinessLine.setVisibility(View.VISIBLE);
			tvMyBusinessName.setText(StringUtils.toString(item.get("merchantname")));
			tvMyBusinessCourseNum.setText(StringUtils.toString(item.get("pubactnum")));
		} else {
			tvMyBusinessName.setTypeface(Typeface.DEFAULT);
			tvMyBusinessName.setText(R.string.my_business_no);
			llMyBusinessPulish.setVisibility(View.GONE);
			ivMyBusinessIcon.setVisibility(View.INVISIBLE);
			ivMyBusinessLine.setVisibility(View.INVISIBLE);
		}
		isDisable = StringUtils.toInt(item.get("iscan"));

	}

	/**
	 * 创建用户头像路径，无SD卡时使用缓存目录
	 * 
	 * @return 用户头像文件路径
	 */
	public static String getUserIconPath(Context context) {
		String imagePath = "";
		try {
			String imageName = "userIcon";
			if (FileManager.isSdcard()) {
				File dir = new File(Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				imagePath = Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY + imageName + ".jpg";
			} else {
				File dir = new File(context.getCacheDir().getAbsolutePath() + "/.melnotec" + "/traindd/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				imagePath = context.getCacheDir().getAbsolutePath() + "/.melnotec" + "/traindd/" + imageName + ".jpg";
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return imagePath;
	}
}
