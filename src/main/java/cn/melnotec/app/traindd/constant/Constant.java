/*
 * Shared constants for the app: the app ID and default text encoding, the database file name, two
 * coordinates kept as strings, the storage directory paths, request codes and the extra key for
 * starting activities, broadcast action names, the in-app page scheme and table names. Everything
 * is static final, so the compiler inlines the primitive and string values into the code that uses
 * them, except STRATEGY_EXTERNAL_STORAGE_DIRECTORY, which is computed when the class loads.
 */
package cn.melnotec.app.traindd.constant;

import android.os.Environment;

/**
 * App常量配置
 * 
 */
public class Constant 
{
	/** 应用ID */                                  
	public static final String APP_ID = "YOUR_APP_ID";
	/**网页默认编码*/
	public static final String APP_ENCODED = "UTF-8";
	/**数据库name*/
	public static final String DB_NAME = "traindd.db";
	/**
	 * Both coordinates are strings, so callers must parse them before doing arithmetic.
	 */
	public static final String LAT = "39.945";
	public static final String LONG = "116.404";
	
	/**
	 * The leading and trailing slashes let this be appended straight after a storage root path,
	 * with file names appended after it.
	 */
	public static final String STRATEGY_INNER_STORAGE_DIRECTORY = "/.melnotec/traindd/";
	/**
	 * This is resolved once, when the class loads. For example, the root "/storage/emulated/0"
	 * gives "/storage/emulated/0/.melnotec/traindd/".
	 */
	public static final String STRATEGY_EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + STRATEGY_INNER_STORAGE_DIRECTORY;
	
	/**启动Activity使用requestCode*/
	public static final int START_ACTIVITY_REQUESTCODE1 = 0x1001;
	/**
	 * These three codes are 4097 to 4099 in decimal. AddFragment passes the literal 0x1001, which
	 * equals START_ACTIVITY_REQUESTCODE1, so a result handler cannot tell those two requests apart
	 * by code alone.
	 */
	public static final int START_ACTIVITY_REQUESTCODE2 = 0x1002;
	public static final int START_ACTIVITY_REQUESTCODE3 = 0x1003;
	
	/**启动Activity时传值使用的key*/
	public static final String START_ACTIVITY_PUTEXTRA = "initValues";
	
	/**
	 * These are broadcast action names. A receiver only fires for actions added to its
	 * IntentFilter, so the sender and the receiver must use the same constant. AddFragment, for
	 * example, registers ACTION_PUBLISH.
	 */
	public static final String ACTION_LOGIN_SUCCESS = "cn.melnotec.traindd.login";
	public static final String ACTION_LOGOUT_SUCCESS = "cn.melnotec.traindd.logout";
	public static final String ACTION_PK_CREATE_SUCCESS = "cn.melnotec.traindd.pk.create";
	public static final String ACTION_PK_EDITER_SUCCESS = "cn.melnotec.traindd.pk.editer";
	public static final String ACTION_CLUB_CREATE_SUCCESS = "cn.melnotec.traindd.club.create";
	public static final String ACTION_CLUB_PHOTO_SUCCESS = "cn.melnotec.traindd.club.photo.sucess";
	public static final String ACTION_CLUB_PK_SUCCESS = "cn.melnotec.traindd.club.pk.sucess";
	public static final String ACTION_UPDATE_CATEGORY = "cn.melnotec.traindd.category";
	public static final String ACTION_UPDATE_BUSINESS = "cn.melnotec.traindd.business";
	public static final String ACTION_UPDATE_CITY = "cn.melnotec.traindd.city";
	public static final String ACTION_SELECT_CITY_SUCCESS = "cn.melnotec.traindd.select.city";
	public static final String ACTION_SELECT_COUNTY_SUCCESS = "cn.melnotec.traindd.select.county";
	public static final String ACTION_EXPERIENCE_EIDTER = "cn.melnotec.traindd.experience.eidter";
	public static final String ACTION_EDITER_SUCCESS = "cn.melnotec.traindd.editer";
	public static final String ACTION_PUBLISH = "cn.melnotec.traindd.publish";
	public static final String ACTION_ADD_VIP = "cn.melnotec.traindd.add.vip";
	public static final String ACTION_ADD_AND_EXIT_CLUB_SUCCESS = "cn.melnotec.traindd.add_and_exit.club";
	public static final String ACTION_SHARE_CLUB_SUCCESS = "cn.melnotec.traindd.share.club";
	public static final String ACTION_WEIXIN_PAY = "cn.melnotec.traindd.weixin.pay";
	public static final String ACTION_EXPERIENCE_LOOK_BACK = "cn.melnotec.traindd.experience.back";
	public static final String ACTION_ANSWER_AGAIN = "cn.melnotec.traindd.ik.again";
	
	/**应用内web页面标示*/
	public static final String BROWSER_URI_SCHEME = "traindd://";
	
	/**
	 * These are bare table name strings with no prefix; TABLE_TOPIC_SORT_USER and
	 * TABLE_TOPIC_SORT_OTHER differ only by their "_other" suffix.
	 */
	public static final String TABLE_TOPIC_SORT_USER = "dd_topic";
	public static final String TABLE_TOPIC_SORT_OTHER = "dd_topic_other";
	public static final String TABLE_CATEGORY = "dd_category";
	public static final String TABLE_BUSINESS = "dd_businesszoo";
	public static final String TABLE_CITY = "dd_citys";
	public static final String TABLE_SEARCH_KEY = "search_key";
	public static final String TABLE_IK_RECORD = "dd_ik_record";
}
