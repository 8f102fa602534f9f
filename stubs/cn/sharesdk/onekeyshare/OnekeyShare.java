/*
 * Stand-in for ShareSDK's OnekeyShare: keeps the share content it is given; show() opens a plain
 * panel with the app's own buttons (setCustomerLogo), each running its listener. Sharing to the
 * third-party platforms is a service that is not rebuilt, so the panel lists none of them and a
 * silent share to a platform does nothing.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {

	/** 分享内容与设置 */
	private final HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
	private final List<CustomerLogo> customers = new ArrayList<CustomerLogo>();
	private ShareContentCustomizeCallback customizeCallback;
	private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
	private boolean silent;
	private String platform;

	public void setTitle(String title) {
		// These setters only fill shareParamsMap, which nothing in this stub reads.
		shareParamsMap.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParamsMap.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		shareParamsMap.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		shareParamsMap.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		shareParamsMap.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		shareParamsMap.put("url", url);
	}

	public void setSite(String site) {
		shareParamsMap.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		shareParamsMap.put("siteUrl", siteUrl);
	}

	public void setLatitude(float latitude) {
		shareParamsMap.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		shareParamsMap.put("longitude", longitude);
	}

	/** 是否直接分享（不显示面板） */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** 指定分享平台 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTheme(OnekeyShareTheme theme) {
		// The theme is kept, but show() never reads it.
		this.theme = theme;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		// The callback is stored but never called, since no platform share ever runs in this stub.
		this.customizeCallback = callback;
	}

	/** 在面板中添加自定义按钮 */
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener ocListener) {
		// disableLogo is ignored; each button shows enableLogo, or no icon when that is null.
		customers.add(new CustomerLogo(enableLogo, label, ocListener));
	}

	/**
	 * 显示分享面板
	 */
	public void show(Context context) {
		// 直接分享到指定平台：平台分享服务未重建
		if (silent && platform != null) {
			return;
		}
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("分享").setView(panel)
				.setNegativeButton("取消", null).create();
		for (final CustomerLogo logo : customers) {
			TextView item = new TextView(context);
			item.setText(logo.label);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(padding, padding, padding, padding);
			item.setCompoundDrawablePadding(padding);
			if (logo.logo != null) {
				item.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), logo.logo),
						null, null, null);
			}
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					logo.listener.onClick(v);
				}
			});
			panel.addView(item);
		}
		dialog.show();
	}

	/** 自定义按钮 */
	private static class CustomerLogo {
		final Bitmap logo;
		final String label;
		final View.OnClickListener listener;

		CustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
			this.logo = logo;
			this.label = label;
			this.listener = listener;
		}
	}
}
