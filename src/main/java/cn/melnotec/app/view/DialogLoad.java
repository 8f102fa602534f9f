/*
 * Builds a dialog with no title that a touch outside can't cancel. Its only content is a vertical
 * column holding a spinner above a white label, on a translucent dark panel. All setup happens in
 * the constructor, so callers only show and dismiss it.
 */
package cn.melnotec.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈和“加载中...”文字，请求期间显示
 */
public class DialogLoad extends Dialog {

	public DialogLoad(Context context) {
		super(context);
		// This must run before setContentView, because a window feature can't be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		// 20 dp converted to pixels, e.g. 60 at density 3; the label gets half of it as its top
		// gap.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.parseColor("#CC000000"));

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		TextView textView = new TextView(context);
		textView.setText("加载中...");
		textView.setTextColor(Color.WHITE);
		textView.setPadding(0, padding / 2, 0, 0);
		layout.addView(textView);

		setContentView(layout);
		// Clears the default window frame so only the dark panel shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
