/*
 * Stand-in for ShareSDK OnekeyShare's OnekeyShareTheme: the look of the share panel.
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
