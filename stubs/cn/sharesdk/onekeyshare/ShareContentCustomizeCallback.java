/*
 * Stand-in for ShareSDK OnekeyShare's ShareContentCustomizeCallback: changes the content before it
 * is shared on one platform.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
