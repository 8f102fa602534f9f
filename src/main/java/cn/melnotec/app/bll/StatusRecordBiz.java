/*
 * Keeps app flags, login profile, growth-test settings, location and data versions as key-value
 * pairs in the app's default SharedPreferences. Each setter commits its single value at once. Each
 * getter supplies a default when the key is absent: true for the first-time flags, an empty string
 * for most text, fixed coordinates for location, and 0 or 1 for numbers. The Grow methods pick the
 * birthday, sex and age to use from the stored growFlag, falling back to fixed values when it is
 * neither "1" nor "2".
 */
package cn.melnotec.app.bll;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.melnotec.app.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 客户端参数，信息存储
 */
public class StatusRecordBiz {

	/**
	 * Default preferences are one file per app, so all instances, whatever Context built them,
	 * read and write the same keys.
	 */
	private SharedPreferences pref;

	/**
	 * Values meant for setLoginWay; nothing here checks that a stored login way is one of them.
	 */
	public static final String LOGINWAY_EMAILE = "1";// 邮箱登录
	public static final String LOGINWAY_PHONE = "2";// 手机号登录
	public static final String LOGINWAY_THIRD_PARTY = "3";// 第三方登录

	public StatusRecordBiz(Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 设置是否是第一次加载
	 *
	 * @param data
	 */
	public void setFirstLoadTag(boolean data) {
		// commit writes to disk on the calling thread; its boolean result is ignored.
		pref.edit().putBoolean("FirstLoadTag", data).commit();
	}

	/**
	 * 第一次进入登录页面提示
	 */
	public boolean getFirstLoadMain() {
		// An absent key reads as true, so the first-time prompt counts as not yet shown until a
		// caller stores false.
		return pref.getBoolean("FirstLoadMain", true);
	}

	/**
	 * 是否是第一次进入App
	 *
	 * @param data
	 */
	public void setFirstApp(boolean data) {
		pref.edit().putBoolean("FirstApp", data).commit();
	}

	/**
	 * 第一次进入App
	 */
	public boolean getFirstApp() {
		return pref.getBoolean("FirstApp", true);
	}
	/**
	 * 点击全品类列表进入引导
	 *
	 * @param data
	 */
	public void setFirstTopic(boolean data) {
		pref.edit().putBoolean("FirstTopic", data).commit();
	}

	public boolean getFirstTopic() {
		return pref.getBoolean("FirstTopic", true);
	}

	/**
	 * 第一次进入登录页面提示
	 *
	 * @param data
	 */
	public void setFirstLoadMain(boolean data) {
		pref.edit().putBoolean("FirstLoadMain", data).commit();
	}

	public boolean getFirstIK(){
		return pref.getBoolean("FirstIK", true);
	}

	public void setFirstIK(boolean data){
		pref.edit().putBoolean("FirstIK", data).commit();
	}

	public boolean getFirstClub(){
		return pref.getBoolean("FirstClub", true);
	}

	public void setFirstClub(boolean data){
		pref.edit().putBoolean("FirstClub", data).commit();
	}

	public boolean getFirstClubList(){
		// Key strings are case-sensitive and differ in style here ("firstList", "firstVip"); a
		// getter and its setter must use exactly the same key.
		return pref.getBoolean("firstList", true);
	}

	public void setFirstClubList(boolean data){
		pref.edit().putBoolean("firstList", data).commit();
	}

	public boolean getFirstVipDetail(){
		return pref.getBoolean("firstVip", true);
	}

	public void setFirstVipDetail(boolean data){
		pref.edit().putBoolean("firstVip", data).commit();
	}

	public boolean getFirstCustom(){
		return pref.getBoolean("FirstCustom", true);
	}

	public void setFirstCustom(boolean data){
		pref.edit().putBoolean("FirstCustom", data).commit();
	}

	public boolean getFirstLoadTag() {
		return pref.getBoolean("FirstLoadTag", true);
	}

	/**
	 * 第一次进入推荐提示
	 *
	 * @param data
	 */
	public void setFirstRecommendTag(boolean data) {
		pref.edit().putBoolean("FirstRecommendTag", data).commit();
	}

	public boolean getFirstRecommendTag() {
		return pref.getBoolean("FirstRecommendTag", true);
	}

	/**
	 * 第一次进入活动提示
	 */
	public void setFirstActivityTag(boolean data) {
		pref.edit().putBoolean("FirstActivityTag", data).commit();
	}

	public boolean getFirstActivityTag() {
		return pref.getBoolean("FirstActivityTag", true);
	}

	/**
	 * 第一次进入课程
	 */
	public void setFirstCourseTag(boolean data) {
		pref.edit().putBoolean("FirstCourseTag", data).commit();
	}

	public boolean getFirstCourseTag() {
		return pref.getBoolean("FirstCourseTag", true);
	}

	public void setFirstHallTag(boolean data) {
		pref.edit().putBoolean("FirstHallTag", data).commit();
	}

	public boolean getFirstHallTag() {
		return pref.getBoolean("FirstHallTag", true);
	}

	/**
	 * 保存版本号
	 */
	public void setVersionCode(int versionCode) {
		pref.edit().putInt("versionCode", versionCode).commit();
	}

	public int getVersionCode() {
		// Reads 1 when no version has been saved.
		return pref.getInt("versionCode", 1);
	}
	public void setIsmerchant(String ismerchant) {
		pref.edit().putString("ismerchant", ismerchant).commit();
	}

	public String getIsmerchant() {
		return pref.getString("ismerchant", "");
	}

	public void setUserid(String userid) {
		pref.edit().putString("userid", userid).commit();
	}

	public String getUserid() {
		// Profile strings read "" when absent.
		return pref.getString("userid", "");
	}

	public void setMobile(String mobile) {
		pref.edit().putString("mobile", mobile).commit();
	}

	public String getMobile() {
		return pref.getString("mobile", "");
	}
	public void setUserName(String userName) {
		pref.edit().putString("userName", userName).commit();
	}

	public String getUserName() {
		return pref.getString("userName", "");
	}

	public void setTopicGuest(String topicGuest) {
		pref.edit().putString("topicGuest", topicGuest).commit();
	}

	public String getTopicGuest() {
		return pref.getString("topicGuest", "");
	}

	public void setTopicGuestContent(String content) {
		pref.edit().putString("topicGuestContent", content).commit();
	}

	public String getTopicGuestContent() {
		return pref.getString("topicGuestContent", "");
	}

	public void setTopicText(String text) {
		// Stored under the plain keys "text" and "title", which any other writer to the default
		// preferences file would share.
		pref.edit().putString("text", text).commit();
	}

	public String getTopicText() {
		return pref.getString("text", "");
	}

	public String getTopicTitle() {
		return pref.getString("title", "");
	}

	public void setTopicTitle(String text) {
		pref.edit().putString("title", text).commit();
	}
	public void setNickName(String nickname) {
		pref.edit().putString("nickname", nickname).commit();
	}

	public String getNickName() {
		return pref.getString("nickname", "");
	}
	public void setPassword(String password) {
		pref.edit().putString("password", password).commit();
	}

	public String getPassword() {
		return pref.getString("password", "");
	}
	public void setUcode(String ucode) {
		pref.edit().putString("ucode", ucode).commit();
	}

	public String getUcode() {
		return pref.getString("ucode", "");
	}
	public void setChildSex(String childsex) {
		pref.edit().putString("childsex", childsex).commit();
	}

	public String getChildSex() {
		return pref.getString("childsex", "");
	}

	public String getChildBirthday() {
		return pref.getString("childBirthday", "");
	}

	/**
	 * 设置用户孩子的生日，设置生日时自动计算出出生日期距离今天的年龄
	 *
	 * @param childBirthday
	 */
	public void setChildBirthday(String childBirthday) {
		// Two commits: first the birthday, then an age computed from the re-read birthday and
		// stored as "childage". getChildAge does not read that key but recomputes the age from the
		// birthday.
		pref.edit().putString("childBirthday", childBirthday).commit();
		pref.edit()
				.putString("childage", StringUtils.getAge(getChildBirthday()))
				.commit();
	}

	public String getChildAge() {
		return StringUtils.getAge(getChildBirthday());
	}
	/**
	 * 保存测评查看标记
	 * <p>
	 *
	 * @param growFlag  0  默认值   1 查看孩子   2  查看自己
	 */
	public void setGrowFlag(String growFlag) {
		pref.edit().putString("growFlag", growFlag).commit();
	}

	public String getGrowFlag() {
		String str = pref.getString("growFlag", "");
		// Missing and empty both read as "0", the default mode.
		if(StringUtils.isEmpty(str)){
			str="0";
		}
		return str;
	}

	/**
	 * 根据本地的配置信息返回实际要使用的生日值。
	 * <p>
	 * 1.查看孩子 --- 孩子的生日  2.查看自己 --- 自己的生日  其他 --- 十二年前的今天
	 * <p>
	 *
	 * @return 生日
	 */
	public String getGrowBirthday() {
		String birthday="";
		// Flag "1" uses the child's birthday and "2" the user's own; both may be "" if never set.
		// The flag is read again from preferences for each test.
		if("1".equals(getGrowFlag())){
			birthday=getChildBirthday();
		}else if("2".equals(getGrowFlag())){
			birthday=getMyBirthday();
		}else{
			// Any other flag, including "0", yields the date twelve years before today as
			// yyyy-MM-dd. Calendar.add moves 29 February to 28 February when the target year is
			// not a leap year.
			Calendar cale = Calendar.getInstance();
			cale.add(Calendar.YEAR, -12);
			SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
			birthday= sim.format(cale.getTime());
		}
		return birthday;
	}

	/**
	 * 根据本地的配置信息返回实际要使用的性别值。
	 * <p>
	 * 1.查看孩子 --- 孩子的性别  2.查看自己 --- 自己的性别  其他 --- "1"
	 * <p>
	 *
	 * @return 性别
	 */
	public String getGrowSex() {
		String sex="";
		if("1".equals(getGrowFlag())){
			sex=getChildSex();
		}else if("2".equals(getGrowFlag())){
			sex=getMySex();
		}else{
			// Fallback sex "1" when the flag is neither "1" nor "2".
			sex="1";
		}
		return sex;
	}

	public void setMySex(String mysex) {
		pref.edit().putString("mysex", mysex).commit();
	}

	public String getMySex() {
		return pref.getString("mysex", "");
	}

	public String getMyBirthday() {
		return pref.getString("myBirthday", "");
	}


	public int getFromPage(){
		// Reads 0 when no source page has been saved.
		return pref.getInt("FromPage", 0);
	}

	/**
	 * 设置从哪个页面跳转到了评测
	 * @param from
	 */
	public void setFromPage(int from){
		pref.edit().putInt("FromPage", from).commit();
	}


	/**
	 * 设置用户自己的生日，设置生日时自动计算出出生日期距离今天的年龄
	 *
	 * @param birthday
	 */
	public void setMyBirthday(String birthday) {
		pref.edit().putString("myBirthday", birthday).commit();
		// Unlike setChildBirthday, the age here is computed from the argument rather than re-read,
		// and is stored under "myage".
		pref.edit()
				.putString("myage", StringUtils.getAge(birthday))
				.commit();
	}

	public String getGrowAge() {
		// Follows getGrowBirthday, so with flag "0" it gives the age StringUtils.getAge returns
		// for a birthday twelve years back.
		return StringUtils.getAge(getGrowBirthday());
	}

	public void setUserIcon(String usericon) {
		pref.edit().putString("usericon", usericon).commit();
	}

	public void setUserHttpIcon(String usericon) {
		// A second icon key, separate from "usericon"; each setter writes only its own key.
		pref.edit().putString("userhttpicon", usericon).commit();
	}

	public String getUsericon() {
		return pref.getString("usericon", "");
	}

	public String getUserhttpicon() {
		return pref.getString("userhttpicon", "");
	}

	/**
	 * 设置登录方式
	 * @param loginWay
	 */
	public void setLoginWay(String loginWay) {
		pref.edit().putString("loginWay", loginWay).commit();
	}

	public String getLoginWay() {
		return pref.getString("loginWay", "");
	}

	/**
	 * 设置纬度
	 */
	public void setLat(String lat) {
		pref.edit().putString("lat", lat).commit();
	}

	public String getLat() {
		// Coordinates are kept as strings. These fixed defaults are returned until a location is
		// saved, and callers must parse them.
		return pref.getString("lat", "39.945");
	}
	/**
	 * 设置经度
	 */
	public void setLng(String lng) {
		pref.edit().putString("lng", lng).commit();
	}

	public String getLng() {
		return pref.getString("lng", "116.404");
	}

	/**
	 * 设置当前城市名称
	 */
	public void setCityname(String cityname) {
		pref.edit().putString("cityname", cityname).commit();
	}

	public String getCityname() {
		// cityname and citycode are saved by separate calls, so one can change without the other.
		return pref.getString("cityname", "");
	}
	/**
	 * 设置当前城市code
	 */
	public void setCityCode(String citycode) {
		pref.edit().putString("citycode", citycode).commit();
	}

	public String getCitycode() {
		return pref.getString("citycode", "");
	}

	public void setIsNearBy(boolean isNearBy) {
		pref.edit().putBoolean("isNearBy", isNearBy).commit();
	}

	public boolean getIsNearBy() {
		// Defaults to false, unlike the first-time flags.
		return pref.getBoolean("isNearBy", false);
	}

	/**
	 * 保存城市数据的版本
	 */
	public void setCityVersion(int time) {
		pref.edit().putInt("cityVersion", time).commit();
	}

	public int getCityVersion() {
		// Data versions read 0 until one is saved.
		return pref.getInt("cityVersion", 0);
	}

	/**
	 * 保存商圈数据的版本
	 */
	public void setBusinessVersion(int time) {
		pref.edit().putInt("businessVersion", time).commit();
	}

	public int getBusinessVersion() {
		return pref.getInt("businessVersion", 0);
	}

	/**
	 * 保存业务分类数据的版本
	 */
	public void setCategoryVersion(int time) {
		pref.edit().putInt("categoryVersion", time).commit();
	}

	public int getCategoryVersion() {
		return pref.getInt("categoryVersion", 0);
	}
}
