/*
 * Lets the user build an exam paper from a locally cached list of questions, pick its category,
 * name and visibility, and submit it to the server. onResume re-reads the cache through CommonBiz,
 * keyed by the user's ucode. If the cache is empty, it fetches the server record list, stores each
 * row in the cache and reads the cache again. The click listeners check the inputs and start
 * requests through loadData. Replies come back through MyHttpRequestCallBack into the handler: it
 * stores each reply map in a field, then calls the result method for that request code. A
 * successful generation clears the cache and shows a dialog; both its confirm button and back open
 * the preview page with the new paper id and name.
 */
package cn.melnotec.app.traindd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.KnowledgeRecordListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 出卷
 * 
 */
public class QuestionPaperActivity extends BaseBackActivity {

	/**
	 * Tag used only when logging the reply maps in the handler.
	 */
	private static final String TAG = "QuestionPaperActivity";
	/**
	 * 自定义组件
	 */
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;// 标题
	@ViewInject(R.id.btn_left)
	private Button btnLeft;// 返回
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_record)
	private TextView tvRecord;// 收录
	@ViewInject(R.id.tv_question)
	private TextView tvQuestion;// 出题
	@ViewInject(R.id.et_publish_testpaper_name)
	private EditText etTestpaperName;// 试卷名称
	@ViewInject(R.id.cb_paper_checkbox)
	private CheckBox cbPublic;// 是否公开

	@ViewInject(R.id.ll_publish_pcode)
	private LinearLayout llPcode;
	@ViewInject(R.id.tv_publish_pcode)
	private TextView tvPcode;// 父分类
	@ViewInject(R.id.ll_publish_ccode)
	private LinearLayout llCcode;
	@ViewInject(R.id.tv_publish_ccode)
	private TextView tvCcode;// 子分类

	@ViewInject(R.id.lv_record_list)
	private PullToRefreshListView pullList;// 收录列表
	private ListViewEmptyUtils listViewEmptyUtils;// 空列表提示
	private ListView lvRecordList;// 收录列表
	private KnowledgeRecordListAdapter recordAdpter;// 适配器
	private List<IkQuestion> records;

	/**
	 * Stays null until a paper has been generated; onBackPressed checks it to decide whether back
	 * acts like the dialog's confirm button.
	 */
	private AlertDialog dlg;// 生成试卷提示
	/**
	 * Read from the name field when the generate button is tapped; loadData later sends it as the
	 * "name" body parameter.
	 */
	private String paperTitle;
	private CommonBiz commonBiz;
	/**
	 * Comma-joined question ids, rebuilt just before each generation request; ids 7, 9 and 12 give
	 * "7,9,12".
	 */
	private StringBuilder pids;
	/**
	 * Set either by the category picker result or by looking up the default category name when the
	 * user has not picked one.
	 */
	private String pcode;// 父分类编号
	private String pname;// 父分类名称
	private String ccode;// 子分类编号
	private String cname;// 子分类名称
	/**
	 * Parent and child names joined by a space and sent as "canames"; with both defaults it
	 * becomes "综合 综合".
	 */
	private String codeName;// 分类名称
	/**
	 * Category name used to look up default parent and child codes whenever the user has not
	 * chosen a category.
	 */
	private String noCategoryName = "综合";

	private int total;// 服务器知识列表总数
	/**
	 * The handler stores each reply map here, and the matching result method reads it.
	 */
	private Map<String, Object> delRecord;// 删除知识列表
	private Map<String, Object> paperListResult;// 接口返回数据
	private Map<String, Object> paperResult;// 接口返回数据
	/**
	 * Taken from the first row of the generation reply and passed to the preview page as testId
	 * and testName.
	 */
	private String pid;// 试卷PID
	private String name;// 试卷名称

	/**
	 * Each value serves both as the loadData flag and as the Message.what the handler switches on.
	 */
	public final static int REQUEST_QUESTION_PAPER_RESULT_HANDLE = 11;
	public final static int REQUEST_QUESTION_PAPER_LIST_HANDLE = 12;
	public final static int REQUEST_DEL_RECORD = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_question_paper);
			init();
			// addListeners must run after setData, because it registers a listener on
			// recordAdpter, which setData creates.
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			tvTitle.setText("我要出卷");
			btnRight.setVisibility(View.VISIBLE);
			// Resource 0 removes the button's background, so only its text shows.
			btnRight.setBackgroundResource(0);
			btnRight.setText("生成试卷");
			// Limits the paper name through StringUtils.inputFilter with a length of 30 and the
			// name hint text.
			etTestpaperName.setFilters(StringUtils
					.inputFilter(30, context, getResources().getString(
							R.string.select_testpaper_name_hint)));

			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			lvRecordList = pullList.getRefreshableView();
			// Pull-to-refresh is turned off; the list is filled only from the cache or the server
			// fetch.
			pullList.setMode(PullToRefreshBase.Mode.DISABLED);
			commonBiz = new CommonBiz(context);
			records = new ArrayList<IkQuestion>();
			recordAdpter = new KnowledgeRecordListAdapter(context, records);
			lvRecordList.setAdapter(recordAdpter);

			tvPcode.setText(R.string.select_ik_pcode_hint);
			tvPcode.setTextColor(getResources().getColor(R.color.color_red));
			tvCcode.setText(R.string.select_ik_ccode_hint);
			tvCcode.setTextColor(getResources().getColor(R.color.color_red));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again after returning from the library or publish pages, so questions added there
		// appear; an empty cache starts the server fetch, and that reply fills the cache.
		records = commonBiz.getRecord(biz.getUcode());
		if (records.size() <= 0) {
			loadData(REQUEST_QUESTION_PAPER_LIST_HANDLE);
		} else {
			recordAdpter.updateData(records);
		}
	}

	/**
	 * 按钮监听
	 */
	@Override
	protected void addListeners() {
		try {
			// 返回
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// 生成试卷
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in this order: name, then default categories, then question
					// count.
					paperTitle = etTestpaperName.getText().toString();
					if (StringUtils.isEmpty(paperTitle)) {
						Tools.showInfo(context, "请输入试卷名称");
					} else {
						// The child lookup below uses pcode, which this step may have just filled
						// from the default name.
						if (StringUtils.isEmpty(pcode)) {
							pcode = commonBiz.getIkPcode(noCategoryName);
							if (!StringUtils.isEmpty(pcode)) {
								pname = noCategoryName;
							}
						}
						if (StringUtils.isEmpty(ccode)) {
							ccode = commonBiz.getCcode(pcode, noCategoryName);
							if (!StringUtils.isEmpty(ccode)) {
								cname = noCategoryName;
							}
						}

						codeName = pname + " " + cname;
						// Fewer than 5 is rejected, 5 to 20 is submitted and more than 20 is
						// rejected; for example 3 prompts, 12 sends and 21 shows the limit.
						if (records.size() < 5) {
							Tools.showInfo(context, "五题以上才可生成试卷，请继续出题或收录");
						} else if (records.size() <= 20) {
							pids = new StringBuilder();
							// Adds a comma after every id except the last, so the string has no
							// trailing separator.
							for (int i = 0; i < records.size(); i++) {
								if (i == (records.size() - 1)) {
									pids.append(records.get(i).getId());
								} else {
									pids.append(records.get(i).getId()).append(
											",");
								}
							}
							loadData(REQUEST_QUESTION_PAPER_RESULT_HANDLE);
						} else {
							Tools.showInfo(context, "最多20个题目");
						}
					}
				}
			});

			// 删除记录
			recordAdpter
					.setOnDelRecordListener(new KnowledgeRecordListAdapter.OnDelRecordListener() {
						@Override
						public void delClick(int questionId) {
							// Sends the server delete, then removes the question from the cache at
							// once without waiting for the reply, and re-reads the list.
							loadData(String.valueOf(questionId));
							commonBiz.delRecord(questionId);
							records = commonBiz.getRecord(biz.getUcode());
							recordAdpter.updateData(records);
							if (records.size() <= 0) {
								listViewEmptyUtils
										.setEmptyText(R.string.knowledge_no_record);
							}
						}
					});

			// 收录
			tvRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// At 20 cached questions, adding another would pass the generation limit, so
					// the library page is not opened.
					if (records.size() >= 20) {
						Tools.showInfo(context, "最多20个题目");
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("frompage", 5);
						enterPage(IKQuestionLibraryActivity.class, bundle);
					}
				}
			});

			// 出题
			tvQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (records.size() >= 20) {
						Tools.showInfo(context, "最多20个题目");
					} else {
						// Resolves defaults the same way as generation, so the publish page always
						// receives the current category codes and names.
						if (StringUtils.isEmpty(pcode)) {
							pcode = commonBiz.getIkPcode(noCategoryName);
							if (!StringUtils.isEmpty(pcode)) {
								pname = noCategoryName;
							}
						}
						if (StringUtils.isEmpty(ccode)) {
							ccode = commonBiz.getCcode(pcode, noCategoryName);
							if (!StringUtils.isEmpty(ccode)) {
								cname = noCategoryName;
							}
						}

						codeName = pname + " " + cname;
						Bundle bundle = new Bundle();
						bundle.putInt("frompage", 1);
						bundle.putString("pcode", pcode);
						bundle.putString("ccode", ccode);
						bundle.putString("codeName", codeName);
						enterPage(PublishQuestionActivity.class, bundle);
					}
				}
			});

			// 父分类
			llPcode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hiddenKeyBoard();
					// A new parent may not contain the old child, so the child code is cleared and
					// its label goes back to the red hint.
					ccode = "";
					tvCcode.setText(R.string.select_ik_ccode_hint);
					tvCcode.setTextColor(getResources().getColor(
							R.color.color_red));
					Bundle bundle = new Bundle();
					bundle.putInt("frompage", 2);
					enterPageForResult(SelectIKCategoryActivity.class, bundle,
							4097);
				}
			});

			// 子分类
			llCcode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hiddenKeyBoard();
					// The child picker gets pcode so it can list that parent's children; without a
					// parent it is not opened.
					if (StringUtils.isEmpty(pcode)) {
						Tools.showInfo(context, "请选择分类");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("pcode", pcode);
						bundle.putInt("frompage", 2);
						// Both pickers use request code 4097; onActivityResult tells their results
						// apart only by which keys the returned bundle holds.
						enterPageForResult(SelectIKCategoryActivity.class,
								bundle, 4097);
					}
				}
			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param flag
	 *            加载不同数据标识
	 */
	private void loadData(int flag) {
		// Each call creates its own HttpUtils; the cache expiry is set to 1000 ms for these
		// requests.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		switch (flag) {
		// 生成试卷
		case REQUEST_QUESTION_PAPER_RESULT_HANDLE:
			params.addBodyParameter("ucode", biz.getUcode());
			// pids is built by the generate click just before this flag is used, so it holds the
			// current selection.
			params.addBodyParameter("pids", pids.toString());
			params.addBodyParameter("name", paperTitle);
			// Optional category fields are left out of the body when they are empty.
			if (!StringUtils.isEmpty(pcode)) {
				params.addBodyParameter("capcode", pcode);
			}
			if (!StringUtils.isEmpty(ccode)) {
				params.addBodyParameter("caccode", ccode);
			}
			if (!StringUtils.isEmpty(codeName)) {
				params.addBodyParameter("canames", codeName);
			}
			if (cbPublic.isChecked()) {
				params.addBodyParameter("ispublic", "1");
			} else {
				params.addBodyParameter("ispublic", "0");
			}
			http.send(HttpRequest.HttpMethod.POST,
					RequestConstant.REQUEST_PUBLISH_PAPER, params,
					new MyHttpRequestCallBack(handler,
							REQUEST_QUESTION_PAPER_RESULT_HANDLE));
			break;
		// 服务器记录列表
		case REQUEST_QUESTION_PAPER_LIST_HANDLE:
			// The list request sends only the user's ucode as a query parameter.
			params.addQueryStringParameter("ucode", biz.getUcode());
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_RECORD_LIST,
					params, new MyHttpRequestCallBack(handler,
							REQUEST_QUESTION_PAPER_LIST_HANDLE));
			break;
		default:
			break;
		}
	}

	/**
	 * Overload taking a question id; it sends the delete request for that id with objtype "0" and
	 * a 100 ms cache expiry.
	 */
	private void loadData(String questionId) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(100);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", biz.getUcode());
		params.addQueryStringParameter("objtype", "0");
		params.addQueryStringParameter("objid", questionId);
		http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_DEL_RECORD, params,
				new MyHttpRequestCallBack(handler, REQUEST_DEL_RECORD));
	}

	/**
	 * 数据处理
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		// The handler is created with the activity, so these callbacks run on the main thread;
		// msg.obj may be null, and each result method checks for that.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_QUESTION_PAPER_RESULT_HANDLE:
					paperResult = (Map<String, Object>) msg.obj;
					if (paperResult != null) {
						LogUtil.i(TAG, paperResult.toString());
					}
					questionPaperResultHandle();
					break;
				case REQUEST_QUESTION_PAPER_LIST_HANDLE:
					paperListResult = (Map<String, Object>) msg.obj;
					if (paperListResult != null) {
						LogUtil.i(TAG, paperListResult.toString());
					}
					questionPaperListResultHandle();
					break;
				case REQUEST_DEL_RECORD:
					delRecord = (Map<String, Object>) msg.obj;
					if (delRecord != null) {
						LogUtil.i(TAG, delRecord.toString());
					}
					delRecordResultHandle();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}

	};

	/*
	 * 生成试卷
	 */
	@SuppressWarnings("unchecked")
	private void questionPaperResultHandle() {
		try {
			handler.sendEmptyMessage(104);
			if (paperResult != null && !"".equals(paperResult)) {
				// A code of "1" means success; the cache is cleared before the rows are read, so
				// the cached questions are dropped even if no row comes back.
				if ("1".equals(paperResult.get("code"))) {
					CommonBiz commonBiz = new CommonBiz(context);
					// 删除缓存中的数据
					commonBiz.deleteAllRecord(biz.getUcode());
					Map<String, Object> data = (Map<String, Object>) paperResult
							.get("data");
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");
					if (rows.size() > 0) {
						// Only the first returned row is used for the paper id and name.
						Map<String, Object> row = rows.get(0);
						pid = StringUtils.toString(row.get("paperid"));
						name = StringUtils.toString(row.get("name"));
						// 展示出卷结果
						createAlertDialog();
					} else {
						Tools.showInfo(context, "试卷提交失败，请稍后重试！");
					}
				} else {
					Tools.showInfo(context, "试卷提交失败，请稍后重试！");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/*
	 * 删除知识记录
	 */
	private void delRecordResultHandle() {
		try {
			if (delRecord != null && !"".equals(delRecord)) {
				// Only a successful delete shows a message; other replies are ignored.
				if ("1".equals(delRecord.get("code"))) {
					Tools.showInfo(context, "删除成功");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/*
	 * 服务器记录列表
	 */
	@SuppressWarnings("unchecked") 
	private void questionPaperListResultHandle() {
		try {
			if (paperListResult != null && !"".equals(paperListResult)) {
				if ("1".equals(paperListResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) paperListResult
							.get("data");
					// Stores the server's total count.
					total = StringUtils.toInt(data.get("Total"));
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");
					// 缓存中的数据
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> row = rows.get(i);
						IkQuestion question = new IkQuestion();
						question.setId(StringUtils.toString(row.get("id")));
						question.setTitle(StringUtils.toString(row
								.get("title")));
						question.setUserNickname(StringUtils.toString(row
								.get("nickname")));
						commonBiz.addRecord(question,
								biz.getUcode());
					}
					records.clear();
					records = commonBiz.getRecord(biz.getUcode());
					// An empty result shows the no-record text instead of updating the adapter.
					if (records.size() <= 0) {
						listViewEmptyUtils
								.setEmptyText(R.string.knowledge_no_record);
					} else {
						recordAdpter.updateData(records);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 创建Alert
	 */
	private void createAlertDialog() {
		// The custom layout is applied to the window after show(), replacing the dialog's default
		// content.
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.questionpaperdialog);
		// Touching outside does not close it; only confirm or back leaves the dialog.
		dlg.setCanceledOnTouchOutside(false);
		Button btnConfirm = (Button) window.findViewById(R.id.btn_confirml);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the dialog, opens the preview for the new paper, then finishes this
				// page so it is not returned to.
				dlg.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("testId", pid);
				bundle.putString("testName", name);
				enterPage(TestPaperPreviewActivity.class, bundle);
				finish();
			}
		});

		// 自定义返回键
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes every key by returning true; only a first back press, with repeat count
				// 0, goes on to onBackPressed, so held-key repeats are ignored.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {
					onBackPressed();
				}
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// While the result dialog is showing, back does the same as confirm; otherwise it is a
		// plain back.
		if (dlg != null) {
			if (dlg.isShowing()) {
				dlg.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("testId", pid);
				bundle.putString("testName", name);
				enterPage(TestPaperPreviewActivity.class, bundle);
				finish();
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches only the picker request code; values come in the "initValues" bundle, and each
		// key is applied only if present, so a child-only result keeps the current pcode.
		if (requestCode == 4097 && data != null) {
			Bundle bundle = data.getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("pcode")) {
					pcode = bundle.getString("pcode");
				}
				if (bundle.containsKey("pname")) {
					// Shows the chosen name in the normal grey colour, replacing the red hint.
					pname = bundle.getString("pname");
					tvPcode.setText(pname);
					tvPcode.setTextColor(getResources().getColor(
							R.color.color_666666));
				}
				if (bundle.containsKey("ccode")) {
					ccode = bundle.getString("ccode");
				}

				if (bundle.containsKey("cname")) {
					cname = bundle.getString("cname");
					tvCcode.setText(cname);
					tvCcode.setTextColor(getResources().getColor(
							R.color.color_666666));
				}
			}
		}
	}
}
