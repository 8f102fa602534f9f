/*
 * Shares the page currently shown in the in-app web page, picking its title and address from the
 * page's theme when one is set and falling back to the page's own title and current URL.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;

/**
 * 内部网页：右上角按钮，分享当前网页
 */
public class ActionClickListener implements View.OnClickListener {

	private HelpActivity activity;

	public ActionClickListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			String title = activity.theme != null ? activity.theme.getTitle() : activity.title;
			// The theme's URL is used only when currentUrl is empty and a theme exists; for
			// example currentUrl empty with a theme gives the theme URL, while a non-empty
			// currentUrl always wins.
			String url = StringUtils.isEmpty(activity.currentUrl) && activity.theme != null ? activity.theme.getUrl() : activity.currentUrl;
			ShareUtils.showShare(false, null, activity, activity.handler, title, title, activity.icon, url, false);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
