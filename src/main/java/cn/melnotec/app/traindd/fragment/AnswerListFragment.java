/*
 * Lists the answers a user has given, 20 per page, in a pull-to-refresh list; the user comes from
 * the "ucode" argument. loadData sends a GET for the current pageNo; the callback posts the
 * response map to the handler as REQUEST_ACTIVITY_RESULT_HANDLE, and collectionResultHandle turns
 * its rows into QaAnswer items. Pulling down resets to page 1. Pulling up moves to the next page
 * only while isMore is true; a failed page rolls pageNo back. The handler and
 * collectionResultHandle share the result field, and both run on the handler's looper thread, so
 * each response is handled in turn.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.QaAnswer;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.QuestionDetailActivity;
import cn.melnotec.app.traindd.adapter.MyQaAnswerListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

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
 * 功能：回答列表fragment
 */
public class AnswerListFragment extends BaseFragment{
	private static final String TAG = "AnswerListFragment";
	//我的回答
	@ViewInject(R.id.tv_title) private TextView tvTitle;
	//布局
	@ViewInject(R.id.lv_answer_list) private PullToRefreshListView pullList;
	//变量
	protected int pageNo;
	/**
	 * isMore starts false and is set only after a successful response, so a pull-up before the
	 * first page arrives shows "no more".
	 */
	private boolean isMore = false;
	private String ucode;
	private List<QaAnswer> answerLists;
	private MyQaAnswerListViewAdapter answerAdapter;
	private ListView answerlistView;
	/**
	 * 0x000b is 11 in decimal, so it does not collide with the 104 message the handler also
	 * receives.
	 */
	public final static int REQUEST_ACTIVITY_RESULT_HANDLE = 0x000b;
	
	/**
	 * The handler writes this field and collectionResultHandle reads it straight after, so it
	 * always holds the latest response.
	 */
	private Map<String, Object> result;
	private ListViewEmptyUtils listViewEmptyUtils;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_answer_list,container,false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}
	
	/**
	 * 功能：显示数据
	 */
	protected void setData() {
		try {
			answerlistView = pullList.getRefreshableView();		
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			Bundle bundle = getArguments();
			// Without a "ucode" argument, ucode stays null and is sent to the server as it is.
			if (bundle != null && bundle.containsKey("ucode")) {
				ucode = bundle.getString("ucode");
			}
			answerLists = new ArrayList<QaAnswer>();
			answerAdapter = new MyQaAnswerListViewAdapter(context, answerLists);
			answerlistView.setAdapter(answerAdapter);
			// The refresh state shown here is ended by message 104, which collectionResultHandle
			// sends on every response.
			pullList.setRefreshing(false);
			pageNo = 1;//起始页1
			loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 功能：添加监听事件
	 */
	protected void addListeners() {
		try {
			answerlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Bundle bundle = new Bundle();
					bundle.putString("questionid", answerAdapter.getItem(position).getId());
					enterPage(QuestionDetailActivity.class, bundle);
				}
			});
			//上拉下拉更新
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// pageNo is raised before the request. If that page fails,
						// collectionResultHandle lowers it again, so the next pull-up asks for the
						// same page.
						if(isMore){
							pageNo++;
							loadData();
						}else{
							Tools.showInfo(context, R.string.no_more);
							// The refresh indicator must still be closed when no request is sent;
							// otherwise it would stay visible.
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	//加载回答列表
	private void loadData(){
		HttpUtils http = new HttpUtils();
		// Cached GET responses expire after 1000 ms, so a repeat pull soon after still reaches the
		// server.
		http.configCurrentHttpCacheExpiry(1000 * 1);
		RequestParams params = RequestUtils.getRequestParams();
	    params.addQueryStringParameter("ucode", ucode);
	    params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
	    // pageRows is fixed at 20. isMore compares the running item count with Total, so changing
	    // this alone keeps paging correct.
	    params.addQueryStringParameter("pageRows", String.valueOf(20));
	    String url = RequestConstant.baseUrl + "questionanswer/findAnswerQuestionList.do";
	    // MyHttpRequestCallBack reports back through the handler with the given what code, so the
	    // result is handled in handleMessage.
	    http.send(HttpRequest.HttpMethod.GET, url, params, new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
	}
	
	
	//Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_ACTIVITY_RESULT_HANDLE:
					// msg.obj is expected to be the parsed response map, and may be null, which
					// collectionResultHandle treats as a network failure.
					result = (Map<String, Object>) msg.obj;
					if(result!=null)
					{
						LogUtil.i(TAG, result.toString());
					}
					collectionResultHandle();
					break;
				case 104:
					//停止刷新
					pullList.onRefreshComplete();
					break;

				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}

	};
	private void collectionResultHandle() {
		   try {
			   // The refresh indicator is stopped first, so it closes on every path, including the
			   // early returns and exceptions below.
			   handler.sendEmptyMessage(104);//停止刷新
			   if(result==null||"".equals(result)){
				   listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				   // Rolling back only above page 1 keeps pageNo at least 1. For example, a failed
				   // page 3 leaves pageNo at 2, so the next pull-up asks for page 3 again.
				   if(pageNo > 1){
					   pageNo--;
				   }
				   return;
			   }
			   if("1".equals(result.get("code"))){
				   // Only page 1 clears the list. Later pages are appended, so answerLists holds
				   // every loaded page in order.
				   if( pageNo == 1 && answerLists != null){
					   answerLists.clear();
				   }
				   Map<String, Object> dataMaps = (Map<String, Object>) result.get("data");
				   int total = StringUtils.toInt(dataMaps.get("Total"));
				   if(total==0){
					   // A total of 0 picks the empty text by viewer. If the logged-in ucode
					   // matches the listed user, the "my answers" text is shown; otherwise the
					   // "their answers" text is shown.
					   if(biz.getUcode().equals(ucode)){
						   listViewEmptyUtils.setEmptyTextAndImage(R.string.my_answer_no, R.drawable.no_data);
					   }else{
						   listViewEmptyUtils.setEmptyTextAndImage(R.string.his_answer_no, R.drawable.no_data);
					   }
					  
				   }
				   // Each row is copied field by field into a new QaAnswer. zans goes through
				   // StringUtils.toInt and every other field goes through StringUtils.toString.
				   List<Object> rows = (List<Object>) dataMaps.get("Rows");
				   Map<String, Object> answerMaps = null;
				   QaAnswer answerList = null;
				   for (int i = 0; i < rows.size(); i++)
				   {
					   answerMaps = (Map<String, Object>) rows.get(i);
					   answerList = new QaAnswer();
					   answerList.setId(StringUtils.toString(answerMaps.get("id")));
					   answerList.setTitle(StringUtils.toString(answerMaps.get("title")));
					   answerList.setContent(StringUtils.toString(answerMaps.get("content")));
					   answerList.setStartTime(StringUtils.toString(answerMaps.get("createtime")));
					   answerList.setIsCaina(StringUtils.toString(answerMaps.get("iscaina")));
					   answerList.setZanNum(StringUtils.toInt(answerMaps.get("zans")));
					   answerList.setCreateId(StringUtils.toString(answerMaps.get("createid")));
					   answerLists.add(answerList);
				   }
				   LogUtil.i(TAG, "当前页数据条数：" + answerLists.size());
				   // isMore compares the count loaded so far with the server's Total. With Total
				   // 45, page 1 gives 20 and page 2 gives 40, so isMore stays true; page 3 brings
				   // it to 45 and isMore turns false.
				   if( answerLists.size() <  total )
				   {
					   isMore = true;
				   }
				   else
				   {
					   isMore = false;
				   }
				   answerAdapter.updateData(answerLists);
			   }else if(pageNo > 1){
				   pageNo--;
			   }
		   } catch (Exception e) {
			   ExceptionUtil.handle(e);
		   }
	   }
}
