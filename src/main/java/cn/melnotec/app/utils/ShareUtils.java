/*
 * Two showShare overloads build and show a ShareSDK OnekeyShare panel for one piece of content:
 * its title, text and link, an image given as a URL or a local path, and the location stored by
 * StatusRecordBiz. Both add a "more" button that passes the text plus the link to the system share
 * chooser. When isClubShare is set, both also add a club button that opens either the login screen
 * or the club list. The overloads differ only in the per-platform content callback.
 */
package cn.melnotec.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.LoginActivity;
import cn.melnotec.app.traindd.activity.MyAndHeClubListActivity;
import cn.melnotec.app.traindd.constant.enums.ShareFlagEnum;

public class ShareUtils {

	public static void showShare(boolean silent, final String platformName, final Context context, final Handler handler, final String title,
			final String text, final String imageUrl, final String shareUrl, final boolean isClubShare) {

		OnekeyShare oks = new OnekeyShare();
		oks.setTitleUrl(shareUrl);
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl("http://www.51ts.cn");
		
		oks.setTitle(title);
		oks.setText(text);
		if(!StringUtils.isEmpty(imageUrl)){
			if(imageUrl.contains("http://") || imageUrl.contains("https://")){
				oks.setImageUrl(imageUrl);
			}else{
				oks.setImagePath(imageUrl);
			}
		}
		// Runs for the chosen platform and changes only Sina Weibo, whose text becomes the title,
		// a space and shareUrl; title "News" and shareUrl "u" give "News u".
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback(){
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 新浪微博：标题后附上链接
				if(SinaWeibo.NAME.equals(platform.getName())){
					paramsToShare.setText(title + " " + shareUrl);
				}
			}
		});
		oks.setUrl(shareUrl);
		
		final StatusRecordBiz biz = new StatusRecordBiz(context);
		
		// The stored latitude and longitude strings are parsed here; a non-numeric string makes
		// parseFloat throw NumberFormatException before the panel is shown.
		oks.setLatitude(Float.parseFloat(biz.getLat()));
		oks.setLongitude(Float.parseFloat(biz.getLng()));
		
		oks.setSilent(silent);
		
		// Only a non-null platformName is passed on; null leaves the platform unset.
		if (platformName != null) {
			oks.setPlatform(platformName);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);

		// The club button is registered only when isClubShare is true, and it is registered before
		// the more button.
		if(isClubShare){
			Bitmap clubLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			String clubLabel = "提升团";
			View.OnClickListener clubListener = new View.OnClickListener() {
				public void onClick(View v) {
					// The user code is read when the button is clicked, so the choice between
					// login and the club list follows the login state at that moment.
					// FLAG_ACTIVITY_NEW_TASK lets either activity start from a non-Activity
					// context.
					if(StringUtils.isEmpty(biz.getUcode())){
						Tools.showInfo(context, R.string.not_login);
						Intent intent = new Intent(context,LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context,MyAndHeClubListActivity.class);
						Bundle bundle = new Bundle();
						// The club list receives state 2, the user code and all four share fields
						// inside one "initValues" bundle.
						bundle.putInt("state", 2);
						bundle.putString("ucode", biz.getUcode());
						bundle.putString("title", title);
						bundle.putString("text", text);
						bundle.putString("imageUrl", imageUrl);
						bundle.putString("shareUrl", shareUrl);
						intent.putExtra("initValues", bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			};
			oks.setCustomerLogo(clubLogo, clubLogo, clubLabel, clubListener);
		}
		
		Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.more_share);
		String label = "更多";
		// The text and the link are joined with no separator, so text "abc" and shareUrl "def"
		// give "abcdef".
		final String shareText = text + shareUrl;
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// A plain-text ACTION_SEND is wrapped in a chooser, and the chooser also gets
				// FLAG_ACTIVITY_NEW_TASK because context may be any Context.
				Intent sharInt=new Intent(Intent.ACTION_SEND);      
				sharInt.setType("text/plain");      
				sharInt.putExtra(Intent.EXTRA_SUBJECT, "分享");      
				sharInt.putExtra(Intent.EXTRA_TEXT, shareText);        
				Intent intent2 = Intent.createChooser(sharInt, "请选择以下方式分享给好友");
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2);  
			}
		};
		oks.setCustomerLogo(logo, logo, label, listener);
		
        oks.show(context);
		
	}
	
	
	/**
	 * Same setup as the overload above, except for the content callback, which is keyed on
	 * shareFlag.
	 */
	public static void showShare(boolean silent, final String platformName, final Context context, final Handler handler, final String title,
			final String text, final String imageUrl, final String shareUrl, final boolean isClubShare,
			final ShareFlagEnum shareFlag) {

		OnekeyShare oks = new OnekeyShare();
		oks.setTitleUrl(shareUrl);
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl("http://www.51ts.cn");
		oks.setTitle(title);
		oks.setText(text);
		if(!StringUtils.isEmpty(imageUrl)){
			if(imageUrl.contains("http://") || imageUrl.contains("https://")){
				oks.setImageUrl(imageUrl);
			}else{
				oks.setImagePath(imageUrl);
			}
		}
		
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback(){
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Text longer than 40 characters is cut to its first 40 plus "...", so a
				// 50-character text becomes 43 characters; null, empty or shorter text is kept
				// whole.
				String texts = text;
				if(StringUtils.isNotEmpty(texts) && texts.length() > 40){
					texts = texts.substring(0, 40);
					texts += "...";
				}
				// Only for RISE_KNOWLEDGE: WeChat Moments gets the trimmed text as its title, and
				// Sina Weibo gets the untrimmed text, a space and shareUrl. Other flags change
				// nothing.
				if(shareFlag.getVal() == ShareFlagEnum.RISE_KNOWLEDGE.getVal()){
					if(WechatMoments.NAME.equals(platform.getName())){
						paramsToShare.setTitle(texts);
					}
					if(SinaWeibo.NAME.equals(platform.getName())){
						paramsToShare.setText(text + " " + shareUrl);
					}
				}
			}
		});
		oks.setUrl(shareUrl);
		
		final StatusRecordBiz biz = new StatusRecordBiz(context);
		
		oks.setLatitude(Float.parseFloat(biz.getLat()));
		oks.setLongitude(Float.parseFloat(biz.getLng()));
		
		oks.setSilent(silent);
		
		if (platformName != null) {
			oks.setPlatform(platformName);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);

		// The club and more buttons behave exactly as in the first overload.
		if(isClubShare){
			Bitmap clubLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			String clubLabel = "提升团";
			View.OnClickListener clubListener = new View.OnClickListener() {
				public void onClick(View v) {
					if(StringUtils.isEmpty(biz.getUcode())){
						Tools.showInfo(context, R.string.not_login);
						Intent intent = new Intent(context,LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context,MyAndHeClubListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("state", 2);
						bundle.putString("ucode", biz.getUcode());
						bundle.putString("title", title);
						bundle.putString("text", text);
						bundle.putString("imageUrl", imageUrl);
						bundle.putString("shareUrl", shareUrl);
						intent.putExtra("initValues", bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			};
			oks.setCustomerLogo(clubLogo, clubLogo, clubLabel, clubListener);
		}
		
		Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.more_share);
		String label = "更多";
		final String shareText = text + shareUrl;
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent sharInt=new Intent(Intent.ACTION_SEND);      
				sharInt.setType("text/plain");      
				sharInt.putExtra(Intent.EXTRA_SUBJECT, "分享");      
				sharInt.putExtra(Intent.EXTRA_TEXT, shareText);        
				Intent intent2 = Intent.createChooser(sharInt, "请选择以下方式分享给好友");
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2);
			}
		};
		oks.setCustomerLogo(logo, logo, label, listener);
		
        oks.show(context);
		
	}
}
