/*
 * Lets the user move channels between two grids, my channels and other channels, backed by two
 * lists shown through one adapter each. Each move edits the lists in place, refreshes both grids,
 * replaces the stored order of my channels and sets the changed result, so closing the page hands
 * that result back. onCreate runs init, then setData to build lists and adapters, then
 * addListeners, which relies on those adapters.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.ChannelItem;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：频道管理<br>
 * 话题页(TopicActivity)以请求码4099打开，传入"mySort"(我的频道)和"otherSort"(其他频道)。
 * 点击我的频道将其移到其他频道(推荐、关注固定不可移除)，点击其他频道将其加到我的频道末尾；
 * 每次改动都保存我的频道顺序，并以结果码4099通知话题页重建标签。
 */
public class ChannelActivity extends BaseBackActivity {

	/** 排在最前、不能移除的频道数(推荐、关注) */
	private static final int FIXED_COUNT = 2;
	/** 频道有改动时的结果码，话题页据此重建标签 */
	private static final int RESULT_CHANNEL_CHANGED = 4099;

	@ViewInject(R.id.btn_left) private Button btnLeft;
	@ViewInject(R.id.tv_title) private MarqueeView tvTitle;
	@ViewInject(R.id.userGridView) private GridView userGridView;
	@ViewInject(R.id.otherGridView) private GridView otherGridView;

	/**
	 * Start as empty lists, so missing extras give empty grids instead of null lists.
	 */
	private List<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	private List<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();
	private ChannelAdapter userAdapter;
	private ChannelAdapter otherAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_channel);
			init();
			// Must run before any click, since saveChannels notifies the adapters built here.
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.channel_title);
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.getSerializable("mySort") != null) {
					// The list from the extras replaces the default one; the adapters built below
					// wrap whichever list is current.
					userChannelList = (List<ChannelItem>) bundle.getSerializable("mySort");
				}
				if (bundle.getSerializable("otherSort") != null) {
					otherChannelList = (List<ChannelItem>) bundle.getSerializable("otherSort");
				}
			}
			// ArrayAdapter keeps the list it is given, so the listeners' add and remove calls
			// change its data directly and notifyDataSetChanged is enough to redraw.
			userAdapter = new ChannelAdapter(context, userChannelList);
			userGridView.setAdapter(userAdapter);
			otherAdapter = new ChannelAdapter(context, otherChannelList);
			otherGridView.setAdapter(otherAdapter);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing returns whatever result saveChannels last set.
					finish();
				}
			});
			// 移除我的频道
			userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions below FIXED_COUNT are skipped; with my channels [recommend,
					// follow, A, B], a click on position 2 moves A to the front of other channels.
					if (position >= FIXED_COUNT && position < userChannelList.size()) {
						// Removed items go to the front of other channels, so the latest removal
						// shows first.
						otherChannelList.add(0, userChannelList.remove(position));
						saveChannels();
					}
				}
			});
			// 添加到我的频道
			otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The size check ignores positions beyond the list, for example clicks that
					// arrive after the list shrank.
					if (position < otherChannelList.size()) {
						// Added items go to the end of my channels.
						userChannelList.add(otherChannelList.remove(position));
						saveChannels();
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 刷新两个列表，保存我的频道顺序，并告诉话题页频道已改动
	 */
	private void saveChannels() {
		try {
			userAdapter.notifyDataSetChanged();
			otherAdapter.notifyDataSetChanged();
			CommonBiz commonBiz = new CommonBiz(context);
			// Stored order is deleted and written again in full, so it always matches the current
			// list.
			commonBiz.deleteUserTopicSortDate();
			commonBiz.addUserTopicSortDate(userChannelList);
			// Set on every change; if nothing moves, the default result from the platform stays in
			// place.
			setResult(RESULT_CHANNEL_CHANGED);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 频道格子：显示频道名称
	 */
	private static class ChannelAdapter extends ArrayAdapter<ChannelItem> {

		ChannelAdapter(Context context, List<ChannelItem> channels) {
			super(context, R.layout.item_channel, channels);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The parent fills the row from toString and needs the item_channel root to be a
			// TextView; the text is then replaced with the channel name.
			TextView view = (TextView) super.getView(position, convertView, parent);
			view.setText(getItem(position).getName());
			return view;
		}
	}
}
