/*
 * Shows one PK entry: a title, a description, an end date and up to three images fetched from the
 * server. onCreateView inflates the layout and calls setData, which builds the loading dialog and
 * an empty PkContent, then hands the fragment arguments to updateData. When a pkId is present,
 * loadData sends a GET request, and the reply comes back through the handler as message 10.
 * introduceResultHandle copies the first returned row into the shared pk object and showView
 * renders it. The click listeners read that same pk to open the editor or the picture viewer.
 */
package cn.melnotec.app.traindd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.PkContent;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.BeforePkListActivity;
import cn.melnotec.app.traindd.activity.CreateAndEditerPKActivity;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PK介绍页面
 */
public class PKIntroduceFragment extends BaseFragment{
	/**标题*/
	@ViewInject(R.id.tv_pk_title)
	private TextView tvPkTitle;
	/**简介*/
	@ViewInject(R.id.tv_pk_introduce)
	private TextView tvPkIntroduce;
	/**之前的PK选手*/
	@ViewInject(R.id.tv_pk_before)
	private TextView tvPkBefore;
	/**日期*/
	@ViewInject(R.id.tv_pk_date)
	private TextView tvPkDate;
	/**编辑*/
	@ViewInject(R.id.tv_pk_editer)
	private TextView tvPkEidter;
	/**
	 * Each of the three thumbnails opens the picture viewer at position 0, 1 or 2 of pk's picture
	 * list.
	 */
	@ViewInject(R.id.iv_pk_icon1)
	private ImageView ivIcon1;
	@ViewInject(R.id.iv_pk_icon2)
	private ImageView ivIcon2;
	@ViewInject(R.id.iv_pk_icon3)
	private ImageView ivIcon3;
	/*空视图*/
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout llEmpty;
	/**
	 * These are looked up inside llEmpty in setData rather than injected, so they can only be used
	 * after setData has run.
	 */
	private ImageView ivEmptyImage;
	private TextView tvEmptyText;
	@ViewInject(R.id.sl_root)
	private ScrollView slRoot;
	private static final String TAG= "PKIntroduceFragment";
	/**
	 * When identitys is "1" the edit link is shown; when pkId is empty the empty view is shown
	 * instead of loading.
	 */
	private String pkId,identitys;
	private String clubId;//俱乐部
	/**
	 * Filled by introduceResultHandle and read by showView, getPkTitle and the click listeners; it
	 * stays an empty PkContent until a reply with at least one row arrives.
	 */
	private PkContent pk;
	/**
	 * Message code for the PK introduction reply; loadData also switches on it as its flag.
	 */
	public static final int REQUEST_PK_INTRODUCE_HANDLE  = 10;
	private DialogLoad progressDialog;
	/**服务器返回的信息*/
	private Map<String, Object> introduceResult;

/**
 * Handles the reply and the dialog show and hide steps. Any exception goes to ExceptionUtil
 * instead of escaping handleMessage.
 */
private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_PK_INTRODUCE_HANDLE:
					 // MyHttpRequestCallBack delivers the reply map as msg.obj under this code. It
					 // is kept in a field because introduceResultHandle reads it from there.
					 introduceResult = (Map<String, Object>) msg.obj;
					 if(introduceResult!=null){
						 LogUtil.i(TAG, introduceResult.toString());
					 }
					 introduceResultHandle();
					 break;
				/**加载框显示*/
				case 101:
					// Messages 101 and 102 are sent by loadData and introduceResultHandle; the
					// isShowing checks stop a repeated show or hide from acting twice.
					if (!progressDialog.isShowing ()) { 
						progressDialog.show();
			        }
					break;
				/**加载框隐藏*/
				case 102:
					if (progressDialog.isShowing ()) { 
						progressDialog.dismiss();
			        }
					break;
				
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// The views must exist before setData runs, since setData looks up the empty-view
			// children and updateData sets visibility.
			thisView = inflater.inflate(R.layout.fragment_pk_introduce, container, false);
			init();
			setData();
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
			pk = new PkContent();
			
			ivEmptyImage = (ImageView)llEmpty.findViewById(R.id.iv_empty_view);
			tvEmptyText = (TextView)llEmpty.findViewById(R.id.tv_empty_view);
			
			// If the arguments are null, updateData does nothing and the layout stays as it was
			// inflated.
			updateData(getArguments());
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * Only keys present in the bundle overwrite the stored values, so a later call keeps the
	 * earlier pkId, identitys or clubId when a key is missing.
	 */
	public void updateData(Bundle bundle){
		if(bundle != null){
			if(bundle.containsKey("pkId")){
				pkId = bundle.getString("pkId") ;
			}
			if(bundle.containsKey("identitys")){
				identitys = bundle.getString("identitys") ;
			}
			
			if(bundle.containsKey("clubId")){
				clubId = bundle.getString("clubId") ;
			}
			
			// This check runs on every call, after the fields are updated; for example, identitys
			// "2" hides the edit link.
			if("1".equals(identitys)){
				tvPkEidter.setVisibility(View.VISIBLE);
			}else{
				tvPkEidter.setVisibility(View.GONE);
			}
			
			// The scroll view is not shown here; introduceResultHandle makes it visible once rows
			// come back.
			if(!StringUtils.isEmpty(pkId)){
				loadData(REQUEST_PK_INTRODUCE_HANDLE);
				llEmpty.setVisibility(View.GONE);
			}else{
				slRoot.setVisibility(View.GONE);
				llEmpty.setVisibility(View.VISIBLE);
				ivEmptyImage.setVisibility(View.VISIBLE);
				ivEmptyImage.setBackgroundResource(R.drawable.no_data);
				tvEmptyText.setText("没有数据");
			}
			
		}
		
	}

	@Override
	protected void addListeners() {
		try {
			
			/**之前的PK选手*/
			tvPkBefore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("pkId", pkId);
					bundle.putString("identitys", identitys);
					bundle.putString("clubId",clubId);
					PKIntroduceFragment.this.enterPage(BeforePkListActivity.class, bundle);
				}
			});

			/**编辑*/
			tvPkEidter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pkContent", pk);
					bundle.putString("pkId", pkId);
					bundle.putInt("state",2);
					
					// Request code 4098 comes back to onActivityResult, which here only calls the
					// superclass.
					PKIntroduceFragment.this.enterPageForResult(CreateAndEditerPKActivity.class,bundle,4098);
				}
			});	
			
			
			ivIcon1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle initValues = new Bundle();
					// The viewer gets the whole list plus a start index; pk.getList() is whatever
					// introduceResultHandle last set.
					initValues.putSerializable("pictureLists", (Serializable)pk.getList());//已有图片的list
					initValues.putInt("position", 0);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});
			ivIcon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists", (Serializable)pk.getList());//已有图片的list
					initValues.putInt("position", 1);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});
			ivIcon3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists", (Serializable)pk.getList());//已有图片的list
					initValues.putInt("position", 2);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});
			
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 获取数据
	 */
	private void loadData(int flag){
		// Message 101 shows the loading dialog through the handler, and introduceResultHandle
		// later sends 102 to hide it.
		handler.sendEmptyMessage(101);
		HttpUtils http = new HttpUtils();
		// A cache expiry of 1000 ms lets xUtils answer a repeated identical GET within one second
		// from its cache.
		http.configCurrentHttpCacheExpiry(1000L);
		RequestParams params = RequestUtils.getRequestParams();
		// Only REQUEST_PK_INTRODUCE_HANDLE sends a request; any other flag shows the dialog and
		// sends nothing.
		switch (flag) {
		/**PK介绍*/
		case REQUEST_PK_INTRODUCE_HANDLE:
			params.addQueryStringParameter("pkactid", pkId);
			params.addQueryStringParameter("ucode", biz.getUcode());
			http.send(HttpRequest.HttpMethod.GET,RequestConstant.REQUEST_PK_INTRODUCE,params,new MyHttpRequestCallBack(handler,REQUEST_PK_INTRODUCE_HANDLE));
			break;
		}
	}


	/**PK介绍信息*/
	@SuppressWarnings("unchecked")
	private void introduceResultHandle() {
		try {
			// The dialog is hidden first, so it is hidden whether the reply below succeeds, fails
			// or throws.
			handler.sendEmptyMessage(102);
			if(introduceResult != null && !"".equals(introduceResult)){
				// Only code "1" counts as success. Any other code shows a failure toast and leaves
				// the views as they were.
				if("1".equals(introduceResult.get("code"))){
					//data
					Map<String, Object> data = (Map<String, Object>) introduceResult.get("data");
					List<Map<String, Object>> pkList = (List<Map<String, Object>>) data.get("Rows");
					// An empty Rows list shows the empty view with a prompt to start a PK, and the
					// loop below then does nothing.
					if(pkList.size()>0){
						llEmpty.setVisibility(View.GONE);
						slRoot.setVisibility(View.VISIBLE);
					}else{
						slRoot.setVisibility(View.GONE);
						llEmpty.setVisibility(View.VISIBLE);
						ivEmptyImage.setVisibility(View.VISIBLE);
						ivEmptyImage.setBackgroundResource(R.drawable.no_data);
						tvEmptyText.setText("还未发起PK，点击“我要发起”按钮发起提升团内PK");
					}
					
					// The break at the end of the body means only the first row is used; for
					// example, with three rows, pk is filled from row 0 alone.
					for (int i = 0; i < pkList.size(); i++) {
						Map<String, Object> pkMap = pkList.get(i);
						pk.setPkId(StringUtils.toString(pkMap.get("id")));
						pk.setPkTitle(StringUtils.toString(pkMap.get("name")));
						pk.setPkInstroduce(StringUtils.toString(pkMap.get("descript")));
						pk.setPkEndDate(StringUtils.toString(pkMap.get("endtime")));
						
						// icons and sicons are read as parallel lists, and a picture gets a small
						// icon only if sicons has an entry at the same index. For example, icons
						// [a,b,c] with sicons [x,y] leaves the third picture without one.
						List<String> icons= StringUtils.splitByComma(StringUtils.toString(pkMap.get("icons")));
						List<String> sicons= StringUtils.splitByComma(StringUtils.toString(pkMap.get("sicons")));
						
						if(icons!=null){
							List<Picture> pictures = new ArrayList<Picture>();
							for (int j = 0; j < icons.size(); j++) {
								Picture picture = new Picture();
								picture.setIcon(icons.get(j));
								if(sicons!=null && sicons.size()>j)
									picture.setSicon(sicons.get(j));
								pictures.add(picture);
							}
							// When icons is null, setList is not called and pk keeps any list from
							// an earlier reply.
							pk.setList(pictures);
						}
						showView(pk);
						break;
					}
					
				}else{
					Tools.showInfo(context, "加载 失败");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}


	/**
	 * Before a reply arrives, this returns whatever the empty PkContent holds.
	 */
	public String getPkTitle() {
		return pk.getPkTitle();
	}

private void showView(PkContent pk){
		
		// Any loading, empty or failed image shows course_default, and images are cached both in
		// memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_default)
		.showImageForEmptyUri(R.drawable.course_default)
		.showImageOnFail(R.drawable.course_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		tvPkTitle.setText(pk.getPkTitle());
		tvPkIntroduce.setText(pk.getPkInstroduce());
		tvPkDate.setText("截止时间: "+pk.getPkEndDate());
		
		List<Picture> lists = pk.getList();
		// Shows as many image views as there are pictures, up to three; for example, two pictures
		// show icons 1 and 2 and hide 3. With a null or empty list, the image views keep their
		// current visibility.
		if(lists != null && lists.size() > 0){
			if(lists.size() >= 3){
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(),ivIcon1,options);
				imageLoader.displayImage(lists.get(1).getIcon(),ivIcon2,options);
				imageLoader.displayImage(lists.get(2).getIcon(),ivIcon3,options);
			}else if(lists.size() == 2){
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getIcon(),ivIcon1,options);
				imageLoader.displayImage(lists.get(1).getIcon(),ivIcon2,options);
			}else if(lists.size() == 1){
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.GONE);
				ivIcon3.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getIcon(),ivIcon1,options);
			}else{
				ivIcon1.setVisibility(View.GONE);
				ivIcon2.setVisibility(View.GONE);
				ivIcon3.setVisibility(View.GONE);
			}
			
		}
		
	}
	/**
	 * Request code 4098 from the edit link arrives here, and nothing beyond the superclass call is
	 * done.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
