/*
 * Holds the addresses of in-app web pages. Each is the page controller prefix on the server base
 * from RequestConstant, with the page name as the final m value, so any further parameter is
 * appended starting with "&". Reading any constant here loads RequestConstant first, which fixes
 * the base address.
 */
package cn.melnotec.app.traindd.config;

import cn.melnotec.app.traindd.constant.RequestConstant;

/**
 * 应用内网页地址（HelpActivity 打开，后面再拼接 "&参数"）
 */
public class ApiUrls {

	/**
	 * Same prefix form that RequestConstant builds for its own page addresses.
	 */
	private static final String pageUrl = RequestConstant.baseUrl + "index.php?c=mobile_traindd&m=";

	/** 交易记录 */
	public static final String TradeRecord = pageUrl + "trade_record";
	/** 好课推荐 */
	public static final String CourseRecommend = pageUrl + "course_recommend";
	/** 我的课程 */
	public static final String MyCourse = pageUrl + "my_course";
	/** 我的评论 */
	public static final String MyComment = pageUrl + "my_comment";
	/** 扫一扫检录：即报名二维码的地址 */
	public static final String CheckIn = RequestConstant.scanUrl;
	/** 老师问答 */
	public static final String TeacherQuestion = pageUrl + "teacher_question";
	/** 课程审核状态 */
	public static final String CourseAudit = pageUrl + "course_audit";
	/** 学习笔记 */
	public static final String StudyNote = pageUrl + "study_note";
	/** 我的订单 */
	public static final String MyOrder = pageUrl + "my_order";
	/** 特产商城 */
	public static final String Mall = pageUrl + "mall";
}
