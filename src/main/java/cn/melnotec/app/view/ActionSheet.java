/*
 * A bottom option sheet built as a Fragment with no view of its own. Builder packs the titles and
 * flags into arguments, creates the fragment and adds it to the given FragmentManager.
 * onCreateView builds the buttons in code and lays them over the activity's content view. An
 * option click reports its index and then calls dismiss, which removes the fragment; onDestroyView
 * takes the overlay away and reports whether the sheet was cancelled. mDismissed blocks a second
 * show or dismiss and is kept across recreation in the saved state.
 */
package cn.melnotec.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.melnotec.app.traindd.R;

/**
 * 底部弹出的选项框：显示若干选项和一个取消按钮，点击选项回调其下标（从0开始，按
 * setOtherButtonTitles的顺序），关闭时回调是否为取消（取消按钮或点击外部）。
 * 调用方先setTheme(R.style.ActionSheetStyleIOS7)，再通过createBuilder创建并show。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final String TAG = "actionSheet";
	/**
	 * Saved so a recreated sheet keeps its open or closed state.
	 */
	private static final String EXTRA_DISMISSED = "extra_dismissed";
	/** 取消按钮id，选项按钮id依次为CANCEL_BUTTON_ID + 1 + 下标 */
	private static final int CANCEL_BUTTON_ID = 100;
	/** 半透明背景id */
	private static final int BG_VIEW_ID = 10;

	/**
	 * Used by dismiss. It is set by show, or by onCreate after recreation.
	 */
	private FragmentManager mManager;
	/**
	 * Set only through the Builder; it is not saved with the instance state.
	 */
	private ActionSheetListener mListener;
	/**
	 * True while not showing. It starts true so the first show goes ahead.
	 */
	private boolean mDismissed = true;
	/**
	 * Stays true unless an option button is pressed, so the cancel button, a background tap and a
	 * direct dismiss() all report a cancel.
	 */
	private boolean isCancel = true;
	/** 选项框整体视图，加在页面内容之上 */
	private View mView;
	private ViewGroup mGroup;

	/**
	 * 选项框回调
	 */
	public interface ActionSheetListener {
		/**
		 * 选项框关闭
		 *
		 * @param isCancel 是否为取消（点击取消按钮或外部）
		 */
		public void onDismiss(ActionSheet actionSheet, boolean isCancel);

		/**
		 * 点击选项
		 *
		 * @param index 选项下标，从0开始
		 */
		public void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	/**
	 * 创建选项框
	 */
	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	private void show(FragmentManager manager) {
		// Ignored while already showing, so repeated show calls add the fragment only once.
		if (!mDismissed) {
			return;
		}
		mDismissed = false;
		mManager = manager;
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, TAG);
		// The commit is asynchronous: the overlay appears when the fragment reaches onCreateView.
		ft.commit();
	}

	/**
	 * 关闭选项框
	 */
	public void dismiss() {
		// Makes a second dismiss, for example from a fast double tap, do nothing.
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		FragmentTransaction ft = mManager.beginTransaction();
		ft.remove(this);
		ft.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated fragment restores here; on first creation show has already set both
		// fields.
		if (savedInstanceState != null) {
			mDismissed = savedInstanceState.getBoolean(EXTRA_DISMISSED);
			mManager = getFragmentManager();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_DISMISSED, mDismissed);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		mView = createView(activity);
		// 视图直接加在页面内容之上，Fragment本身不返回视图
		mGroup = (ViewGroup) activity.findViewById(android.R.id.content);
		// The overlay is a sibling of the page content, so it must be removed by hand in
		// onDestroyView.
		mGroup.addView(mView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		if (mGroup != null && mView != null) {
			mGroup.removeView(mView);
		}
		// Runs on every view teardown, so the callback also fires when the hosting activity
		// destroys its views, not only when the user closes the sheet.
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	private View createView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// 10 dp in pixels, used for the panel padding and for the gap above the cancel button.
		int padding = (int) (10 * density);

		FrameLayout parent = new FrameLayout(context);
		parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// 半透明背景，点击时按setCancelableOnTouchOutside决定是否关闭
		View bg = new View(context);
		bg.setId(BG_VIEW_ID);
		bg.setBackgroundColor(Color.argb(136, 0, 0, 0));
		bg.setOnClickListener(this);
		parent.addView(bg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(padding, padding, padding, padding);
		// A clickable panel takes touches on its own padding, so they do not reach the
		// background's close handler underneath.
		panel.setClickable(true);
		parent.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		String[] titles = getOtherButtonTitles();
		// With no option titles, only the cancel button is shown.
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				// Option ids are CANCEL_BUTTON_ID + 1 + i, so three titles get ids 101, 102 and
				// 103, and onClick gets 0, 1 and 2 back by subtracting 101.
				Button bt = createButton(context, titles[i], CANCEL_BUTTON_ID + 1 + i);
				bt.setTextColor(Color.parseColor("#333333"));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i > 0) {
					// A 1 dp gap between options, none above the first.
					params.topMargin = (int) density;
				}
				panel.addView(bt, params);
			}
		}

		// Added last, so it sits below all options and is separated from them by the larger
		// padding gap.
		Button cancel = createButton(context, getCancelButtonTitle(), CANCEL_BUTTON_ID);
		cancel.setTextColor(Color.parseColor("#2e8bd8"));
		cancel.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = padding;
		panel.addView(cancel, params);
		return parent;
	}

	private Button createButton(Context context, String title, int id) {
		Button bt = new Button(context);
		bt.setId(id);
		bt.setText(title);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		bt.setBackgroundResource(R.drawable.slt_as_ios7_other_bt_single);
		bt.setOnClickListener(this);
		return bt;
	}

	@Override
	public void onClick(View v) {
		// A background tap does nothing unless setCancelableOnTouchOutside(true) was called; the
		// Builder's flag defaults to false.
		if (v.getId() == BG_VIEW_ID && !getCancelableOnTouchOutside()) {
			return;
		}
		// Any other id is an option, so isCancel is cleared before dismiss and onDismiss then
		// reports a selection.
		if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
			isCancel = false;
			if (mListener != null) {
				mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
			}
		}
		dismiss();
	}

	private String getCancelButtonTitle() {
		// Arguments are read on each call, so the values are still there after recreation.
		return getArguments().getString(ARG_CANCEL_BUTTON_TITLE);
	}

	private String[] getOtherButtonTitles() {
		return getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
	}

	private boolean getCancelableOnTouchOutside() {
		return getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE);
	}

	private void setActionSheetListener(ActionSheetListener listener) {
		mListener = listener;
	}

	/**
	 * 选项框的构造器
	 */
	public static class Builder {

		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		/**
		 * Defaults to false, so the background ignores taps unless this is set.
		 */
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		/**
		 * 取消按钮的文字
		 */
		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		/**
		 * 各选项的文字，点击回调的下标即其顺序
		 */
		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		/**
		 * 点击外部是否关闭
		 */
		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * 显示选项框
		 */
		public ActionSheet show() {
			Bundle bundle = new Bundle();
			bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			// instantiate stores the bundle as the fragment's arguments, which is how createView
			// and onClick read the titles and the flag.
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), bundle);
			// Set before show so the listener is in place before any click or dismiss can happen.
			actionSheet.setActionSheetListener(mListener);
			actionSheet.show(mFragmentManager);
			return actionSheet;
		}
	}
}
