/*
 * Lets the user pick up to five first-level hobby categories in a grid and returns their codes and
 * names to the caller. setData reads any preselected comma-separated codes from "initValues" and
 * loads categories from CommonBiz. If none are stored locally it starts DownloadService, and
 * InnerReceiver reloads them when the "cn.melnotec.traindd.category" broadcast arrives. removeCode
 * marks preselected items and seeds oneSelected, which the click handler keeps in step with each
 * item's select flag. The confirm button joins oneSelected into a code string and a name string
 * and finishes with RESULT_OK.
 */
package cn.melnotec.app.traindd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.HobbyGridViewAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/***
 * 描述：选择爱好活动页面
 *    
 */
public class HobbyActivity extends BaseBackActivity{
   
	private final static String TAG="HobbyActivity";
	
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	
	@ViewInject(R.id.gv_hobby)
	private GridView gvCategory;
	
	private InnerReceiver receiver;
	
	private HobbyGridViewAdapter adapter;
    
	private List<CommonSelect> categoryList;

	private CommonBiz commonBiz;
	
	/**
	 * Preselected codes split from the incoming string; stays null when none or an empty string
	 * was passed.
	 */
	private String[] categorypcode;
	
	/**
	 * Selected codes in selection order; clicks cap it at five, but removeCode adds every
	 * preselected match without a cap.
	 */
	private List<String> oneSelected = new ArrayList<String>();
	
	/**
	 * True only when a non-empty preselection was supplied; then an empty selection is refused
	 * both when deselecting and when confirming.
	 */
	private boolean isSelect = false;
	
	/***
	 * 描述:Activity创建时的入口方法
	 */
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_hobby);
			init();
			setData();
			addListeners();
			receiver = new InnerReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.category");
			// Registered here and unregistered in onDestroy, so the receiver lives exactly as long
			// as the activity.
			registerReceiver(receiver, filter);

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void setData() {
		
		try {
			
			tvTitle.setText(R.string.complete_info_hobby);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.btn_confirm);
			
			//获取传递过来的数据object对象
			Bundle initValues = getIntent().getBundleExtra("initValues");
			if (initValues!=null&&initValues.containsKey("categorypcodes")) {
				String categorypcodes = initValues.getString("categorypcodes");
				if (!StringUtils.isEmpty(categorypcodes)) {
					categorypcode = categorypcodes.split(",");
					isSelect = true;
				}
			}
			
			categoryList = new ArrayList<CommonSelect>();
			// The adapter starts with an empty list; categoryList is then replaced, so the grid
			// only gets data through updateData in removeCode.
			adapter = new HobbyGridViewAdapter(context,categoryList);
			gvCategory.setAdapter(adapter);
			//加载爱好数据
			commonBiz = new CommonBiz(context);
			categoryList = commonBiz.getOneCategory();
			if (categoryList!=null&&categoryList.size()>0) {
				removeCode();
			}else {
				Intent intentcity = new Intent(context,DownloadService.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("category", true);
				// Sends the stored category version along with the download request; biz comes
				// from the base class.
				bundle.putInt("categoryVersion", biz.getCategoryVersion());
				intentcity.putExtra("initValues", bundle);
				startService(intentcity); 
			}
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	private void removeCode(){
		
		// Compares every preselected code with every category key; for example, 2 codes against 10
		// categories take 20 comparisons, and each match is marked selected and added to
		// oneSelected.
		if (categorypcode!=null) {
			for (int i = 0; i < categorypcode.length; i++) {
				for (int j = 0; j < categoryList.size(); j++) {
					if(categorypcode[i].equals(categoryList.get(j).getKey())) {
						categoryList.get(j).setSelect(true);
						oneSelected.add(categorypcode[i]);
						
					}
				}
			}
		}
		// Called even without a preselection, so freshly loaded categories are always pushed to
		// the grid.
		adapter.updateData(categoryList);
	}
	/**一级分类是否在已选中的集合中**/
	public boolean containSelected(String categorypcode){
		
		// Linear search over oneSelected; a null or empty code returns false.
		boolean result = false;
		if (!StringUtils.isEmpty(categorypcode)) {
			for (int i = 0; i < oneSelected.size(); i++) {
				//判断代码相符时
				if(categorypcode.equals(oneSelected.get(i))) {
					return true;
				}
			}
		}
		return result;
		
	}
	
	/**一级分类取消选中时从集合中移除**/
	private void removeSeletected(String categorypcode){
		
		//判断在一级集合里面、从一级集合里面移除
		if (!StringUtils.isEmpty(categorypcode)) {
			for (int i = 0; i < oneSelected.size(); i++) {
				//判断代码相符时
				if(categorypcode.equals(oneSelected.get(i))) {
					// Removes only the first matching entry.
					oneSelected.remove(i);
					break;
				}
			}
		}
		
	}
	
	/**一级分类选中时添加进集合**/
	private void addSeletected(String categorypcode){

		// Empty codes are ignored, and a new code is dropped silently once five are held; existing
		// codes are not added twice.
		if (!StringUtils.isEmpty(categorypcode)&&oneSelected.size()<5) {
			if (!containSelected(categorypcode)) {
				oneSelected.add(categorypcode);
			}
			
		}
	}
	
	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//注销当前界面
					finish();
				}
			});
			
			//爱好单击事件
			gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					
					// Indexes the current categoryList, which the receiver may have replaced since
					// the grid was built.
					CommonSelect category = categoryList.get(position);
					//判断选中状态
					if (category.isSelect()) {
						//判断之前是否有选中
						if (isSelect&&oneSelected.size()<=0) {
							// Reached when a preselection was given and oneSelected is empty while
							// this item still shows selected; the deselection is refused.
							Tools.showInfo(context, "请最少选择一个爱好");
							return;
						}
						//判断在一级集合里面、移除
						removeSeletected(category.getKey());
						// The code is removed before the flag is cleared, so oneSelected and the
						// grid flags stay in agreement.
						category.setSelect(false);
					}else {
						// The cap is checked here before the item is marked, so the flag is never
						// set for a code addSeletected would drop.
						if (oneSelected.size()>= 5){
							Tools.showInfo(context, "最多选择5个");
							return;
						}
						//判断在一级集合里面、添加
						addSeletected(category.getKey());
						category.setSelect(true);
					}
					adapter.updateData(categoryList);
				}
			});
			
			btnRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// This local buffer hides the field of the same name inside the listener.
					StringBuffer categorypcode = new StringBuffer();
					StringBuffer categorynames = new StringBuffer();
					
					//判断之前是否有选中
					if (isSelect&&oneSelected.size()<=0) {
						Tools.showInfo(context, "请选择一个爱好");
						return;
					}
					
					for (int i = 0; i < oneSelected.size(); i++) {
						
						// Separators go only before the second and later entries; for example,
						// codes a and b give "a,b", and their names are joined with a space.
						if (categorypcode.length()>0) {
							categorypcode.append(",");
							categorynames.append(" ");
						}
						categorypcode.append(oneSelected.get(i));
						
						// A name is looked up by key, so a code missing from categoryList adds its
						// code but no name.
						for (int j = 0; j < categoryList.size(); j++) {
							if(oneSelected.get(i).equals(categoryList.get(j).getKey())) {
								categorynames.append(categoryList.get(j).getValue());
							}
						}
					}
					
					Bundle initValues = new Bundle();
					//爱好码
					initValues.putString("categorypcodes", categorypcode.toString());
					//爱好名称
					initValues.putString("categorynames", categorynames.toString());
					Intent intent = new Intent();
					intent.putExtra("initValues", initValues);
					// The caller reads "categorypcodes" and "categorynames" from the "initValues"
					// bundle of this result.
					HobbyActivity.this.setResult(RESULT_OK,intent);
					//注销当前界面
					finish();
				}
			});
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * Runs on the main thread and reloads categories once DownloadService signals completion, then
	 * reapplies the preselection.
	 */
	private class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("cn.melnotec.traindd.category".equals(action)) {
				// Replaces the list that item clicks index into; an empty reload leaves the grid
				// unchanged.
				categoryList = commonBiz.getOneCategory();
				if (categoryList!=null&&categoryList.size()>0) {
					removeCode();
				}
			}
		}
	}
}
