/*
 * Builds every server address the app uses from one base address, read from a system property when
 * the class loads. Web pages sit under two controller prefixes, in-app pages and share pages, with
 * the page name as the final m value. API endpoints are ".do" paths directly under the base. All
 * fields are static finals set in textual order, so baseUrl is set before any other field that
 * builds on it, and later changes to the property have no effect on them.
 */
package cn.melnotec.app.traindd.constant;

/**
 * 服务器请求地址
 * 
 */
public class RequestConstant {

	/** 服务器地址：系统属性 traindd.server，以 "/" 结尾 */
	public static final String baseUrl = createBaseUrl();

	/**
	 * Called once, by the baseUrl initialiser, when the class loads. The result is final, so
	 * setting traindd.server after that point changes no address.
	 */
	private static String createBaseUrl() {
		// Falls back to the built-in default only when the property is not set at all.
		String url = System.getProperty("traindd.server", "http://127.0.0.1:8080/");
		// Adds the separator only when it is missing. A value ending "/api" becomes ".../api/", so
		// baseUrl + "common/checkIsZan.do" gives ".../api/common/checkIsZan.do". A value that
		// already ends with "/" is kept unchanged.
		return url.endsWith("/") ? url : url + "/";
	}

	/** 网页：应用内页面 */
	private static final String pageUrl = baseUrl + "index.php?c=mobile_traindd&m=";
	/** 网页：分享页面 */
	private static final String sharePageUrl = baseUrl + "index.php?c=mobile_share&m=";

	// ###################网页BEGIN##########################
	/** 帮助 */
	public static final String helpUrl = baseUrl + "index.php?c=mobile_traindd&m=mobile_apphelp&fromapp=1";
	/** 用户协议 */
	public static final String agreementUrl = baseUrl + "index.php?c=mobile_share&m=dd_agreement&fromapp=1";
	/** 关于我们 */
	public static final String aboutUrl = pageUrl + "about";
	/** 提升团帮助 */
	public static final String clubHelpUrl = pageUrl + "club_help";
	/** 开通VIP协议 */
	public static final String clubAgreementUrl = sharePageUrl + "club_agreement";
	/** 即将开放 */
	public static final String wattingUrl = pageUrl + "waiting";
	/** 申请成为商家 */
	public static final String applyBusinessUrl = pageUrl + "apply_business";
	/** 完善商家资料 */
	public static final String completeBusinessUrl = pageUrl + "complete_business";
	/** 发布活动 */
	public static final String publishBusinessActivityUrl = pageUrl + "publish_business_activity";
	/** 发布课程 */
	public static final String publishBusinessCourseUrl = pageUrl + "publish_business_course";
	/** 课程教案 */
	public static final String publishBusinessCourseLessonplanUrl = pageUrl + "publish_business_course_lessonplan";
	/** 发布讲堂 */
	public static final String publishBusinessHallUrl = pageUrl + "publish_business_hall";
	/** 发布直播 */
	public static final String publishBusinessLiveUrl = pageUrl + "publish_business_live";
	/** 发布热点 */
	public static final String publishBusinessHotUrl = pageUrl + "publish_business_hot";
	/** 活动报名记录 */
	public static final String checkBusinessActivityRecordUrl = pageUrl + "business_activity_record";
	/** 报名 */
	public static final String signapplyUrl = pageUrl + "sign_apply";
	/** 报名详情 */
	public static final String signedApplyUrl = pageUrl + "signed_apply";
	/** 讲师介绍 */
	public static final String lecturerintroductionUrl = pageUrl + "lecturer_introduction";
	/** 证书 */
	public static final String certificateUrl = pageUrl + "certificate";
	/** 课程安排 */
	public static final String programmeUrl = pageUrl + "programme";
	/** 活动安排 */
	public static final String activityprogrammeUrl = pageUrl + "activity_programme";
	/** 活动直播 */
	public static final String borcaseUrl = pageUrl + "borcase";
	/** 评论 */
	public static final String commentUrl = pageUrl + "comment";
	/** 评分 */
	public static final String scoreUrl = pageUrl + "score";
	/** 购买VIP */
	public static final String vipBuyUrl = pageUrl + "vip_buy";
	/** VIP线下课程 */
	public static final String addVipOfflineUrl = pageUrl + "vip_offline";
	/** VIP客户保障 */
	public static final String vipDetailCustomerSafeguardUrl = pageUrl + "vip_customer_safeguard";
	/** 申请退款 */
	public static final String applyRefundUrl = pageUrl + "apply_refund";
	/** 申请 */
	public static final String applyUrl = pageUrl + "apply";
	/** 扫一扫检录（报名二维码的内容） */
	public static final String scanUrl = pageUrl + "checkin";
	// ###################网页END##########################

	// ###################分享页面BEGIN##########################
	public static final String answerShareUrl = sharePageUrl + "answer_share";
	/**
	 * Like answerShareUrl above, each share constant ends with its page name as the value of m, in
	 * a query that already has a "?". Further parameters must therefore start with "&".
	 */
	public static final String answerUrl = sharePageUrl + "answer";
	public static final String experienceUrl = sharePageUrl + "experience";
	public static final String prizeShareUrl = sharePageUrl + "prize";
	public static final String daydayplayShareUrl = sharePageUrl + "daydayplay";
	public static final String daydayplaycontentShareUrl = sharePageUrl + "daydayplay_content";
	public static final String warriorClubShareUrl = sharePageUrl + "warrior_club";
	public static final String ikQuestionShareUrl = sharePageUrl + "ik_question";
	public static final String pKShareUrl = sharePageUrl + "pk";
	public static final String pKArenaDetailShareUrl = sharePageUrl + "pk_arena_detail";
	public static final String shareCustomUrl = sharePageUrl + "custom";
	public static final String customDetailUrl = sharePageUrl + "custom_detail";
	public static final String shareVipUrl = sharePageUrl + "vip";
	public static final String shareActivityUrl = sharePageUrl + "activity";
	public static final String shareCertificatesUrl = sharePageUrl + "certificates";
	public static final String mamaShareUrl = sharePageUrl + "mama_required";
	public static final String hanjiajiShareUrl = sharePageUrl + "winter_holiday";
	/**
	 * hotUrl, teacherUrl, guestListUrl and guestDetailUrl have no Share in their names, but they
	 * use the same share prefix as the rest of this group.
	 */
	public static final String hotUrl = sharePageUrl + "hot";
	public static final String teacherUrl = sharePageUrl + "teacher";
	public static final String guestListUrl = sharePageUrl + "guest_list";
	public static final String guestDetailUrl = sharePageUrl + "guest_detail";
	public static final String clubChattinUrl = sharePageUrl + "club_chatting";
	public static final String childLabelUrl = sharePageUrl + "child_label";
	public static final String couponDetailUrl = sharePageUrl + "coupon_detail";
	// ###################分享页面END##########################

	// ###################接口BEGIN##########################
	// 赞、踩、浏览数（objtype 区分对象）
	public static final String REQUEST_ADD_AND_CANCEL_ZAN_URL = baseUrl + "common/addAndCancelZan.do";
	/**
	 * Unlike the page addresses above, endpoints sit directly under baseUrl as ".do" paths with no
	 * query string. Zan and cai each have an add-or-cancel endpoint paired with a check endpoint.
	 */
	public static final String REQUEST_CHECK_IS_ZAN_URL = baseUrl + "common/checkIsZan.do";
	public static final String REQUEST_ADD_AND_CANCEL_CAI_URL = baseUrl + "common/addAndCancelCai.do";
	public static final String REQUEST_CHECK_IS_CAI_URL = baseUrl + "common/checkIsCai.do";
	/**
	 * Targets the browse-count endpoint addBrowseNum.do, even though the constant's name contains
	 * ZAN.
	 */
	public static final String REQUEST_ADD_BROWSENUM_ZAN_URL = baseUrl + "common/addBrowseNum.do";

	// 会员
	public static final String REQUEST_SEARCHE_USER = baseUrl + "members/findSearchMemberList.do";
	/**
	 * Both member endpoints are under members/: one searches members, the other lists a member's
	 * privileges.
	 */
	public static final String REQUEST_MY_VIP_LIST_URL = baseUrl + "members/findMemberPrivilegeList.do";

	// 活动
	public static final String REQUEST_ACTIVITY_RECOMMENED = baseUrl + "acts/findRecommendActList.do";
	public static final String REQUEST_HOLIDAY_DESCRIPTION = baseUrl + "acts/findHolidayActList.do";

	// 提升团
	public static final String REQUEST_DETAIL_CLUB_URL = baseUrl + "clubs/findCategoryClubsList.do";
	/**
	 * Club endpoints are all under clubs/. Reads use find names and writes use add or update
	 * names, which tells the two kinds apart in this group.
	 */
	public static final String REQUEST_CLUB_COMMEND_LIST_URL = baseUrl + "clubs/findRecommendClubsList.do";
	public static final String REQUEST_DYNAMIC_LIST_URL = baseUrl + "clubs/findClubsDynamicList.do";
	public static final String REQUEST_ADD_BROADCAST_URL = baseUrl + "clubs/addClubsBroadcast.do";
	public static final String REQUEST_CLUB_BROADCAST_LIST_URL = baseUrl + "clubs/findClubsBroadcastList.do";
	public static final String REQUEST_CLUB_ADD_SHARE_URL = baseUrl + "clubs/addClubsShare.do";
	public static final String REQUEST_CLUB_ADD_IMAGE_URL = baseUrl + "clubs/addClubschatroomIcon.do";
	public static final String REQUEST_CLUB_IMAGE_LIST_URL = baseUrl + "clubs/findClubsIconList.do";
	public static final String REQUEST_ADD_CLUB_IMAGE_LIST_URL = baseUrl + "clubs/addClubsIcons.do";
	public static final String REQUEST_CLUB_GUEST_LIST_URL = baseUrl + "clubs/findClubsGuestList.do";
	public static final String REQUEST_GUEST_DETAIL_URL = baseUrl + "clubs/findClubsGuestDetail.do";
	public static final String REQUEST_ADD_GUEST_URL = baseUrl + "clubs/addClubsGuest.do";
	public static final String REQUEST_EDITER_AND_DEL_GUEST_URL = baseUrl + "clubs/updateClubsGuest.do";
	// 提升团VIP（特权）
	public static final String REQUEST_VIP_LIST_URL = baseUrl + "clubs/findPrivilegeList.do";
	/**
	 * The constants ending in 2 point at the Pub variants, findPubPrivilegeList and
	 * findPubPrivilegeDetail. Their partners without the suffix point at findPrivilegeList and
	 * findPrivilegeDetail.
	 */
	public static final String REQUEST_VIP_LIST_URL2 = baseUrl + "clubs/findPubPrivilegeList.do";
	public static final String REQUEST_VIP_DETAIL_URL = baseUrl + "clubs/findPrivilegeDetail.do";
	public static final String REQUEST_VIP_DETAIL_URL2 = baseUrl + "clubs/findPubPrivilegeDetail.do";
	public static final String REQUEST_ADD_VIP_URL = baseUrl + "clubs/addPrivilege.do";
	public static final String REQUEST_UPDATE_VIP_URL = baseUrl + "clubs/updatePrivilege.do";
	public static final String REQUEST_OPEN_VIP_URL = baseUrl + "clubs/openClubsPrivilege.do";
	/**
	 * Although its name says detail, this constant points at the privilege course list endpoint.
	 */
	public static final String REQUEST_VIP_COURSE_DETAIL_URL = baseUrl + "clubs/findPrivilegeCourseList.do";
	public static final String REQUEST_ADD_VIP_COURSE_URL = baseUrl + "clubs/addPrivilegeCourse.do";
	public static final String REQUEST_CLUB_VIP_MEMBER_LIST = baseUrl + "clubs/findPrivilegeMemberList.do";
	public static final String REQUEST_CLUB_VIP_MEMBER_detail_LIST = baseUrl + "clubs/findPrivilegeMemberDetailList.do";
	public static final String REQUEST_COURSE_VIP_CLUB_LIST = baseUrl + "clubs/findCoursePrivilegeClubsList.do";

	// PK
	public static final String REQUEST_PK_DES_LIST = baseUrl + "clubsmemberpk/findPKactivitieList.do";
	/**
	 * PK endpoints are under clubsmemberpk/. Votes and viewpoints are written through add
	 * endpoints, and everything else is read through find endpoints.
	 */
	public static final String REQUEST_PK_INTRODUCE = baseUrl + "clubsmemberpk/findPKactivitieDetail.do";
	public static final String REQUEST_BEFORE_PK_LIST = baseUrl + "clubsmemberpk/findBeforePKactivitieList.do";
	public static final String REQUEST_PK_ARENA_LIST = baseUrl + "clubsmemberpk/findPKactivitiememberList.do";
	public static final String REQUEST_PK_VOTE = baseUrl + "clubsmemberpk/addPKvote.do";
	public static final String REQUEST_PK_VIEWPOINT_LIST = baseUrl + "clubsmemberpk/findViewpointList.do";
	public static final String REQUEST_PK_ADD_VIEWPOINT = baseUrl + "clubsmemberpk/addViewpoint.do";

	// 话题（攻略）
	public static final String REQUEST_ADD_RAIDERS_URL = baseUrl + "raiders/addRaiders.do";
	public static final String REQUEST_EXPERIENCE_DETAIL_URL = baseUrl + "raiders/findRaidersDetail.do";
	public static final String REQUEST_MY_EXPERIENCE_LIST_URL = baseUrl + "raiders/findMemberRaidersList.do";
	public static final String REQUEST_OTHER_EXPERIENCE_LIST_URL = baseUrl + "raiders/findOtherRaidersList.do";
	public static final String REQUEST_TEACHERNOTION_TOPICLIST = baseUrl + "raiders/findNotationRaidersList.do";
	public static final String REQUEST_TEACHENOTATION = baseUrl + "raiders/findTeacherNotation.do";
	/**
	 * Support votes on raiders go through this update endpoint, not through the generic zan
	 * endpoints under common/.
	 */
	public static final String REQUEST_ZAN_RED_BLUE_URL = baseUrl + "raiders/updateRaidersZhichi.do";
	public static final String REQUEST_SEARCH_ANWSERLIST = baseUrl + "raiders/findSearchAnswerList.do";

	// 导师
	public static final String REQUEST_TEACHERLIST = baseUrl + "teachers/findTeacherList.do";

	// 问答
	public static final String REQUEST_QUESTION_LIST_URL = baseUrl + "questionanswer/findQuestionList.do";
	public static final String REQUEST_QUESTION_DETAIL_URL = baseUrl + "questionanswer/findQuestionDetail.do";
	public static final String REQUEST_ANSWER_LIST_URL = baseUrl + "questionanswer/findAnswerList.do";
	/**
	 * The CAINA constants map to adopt endpoints: this one lists adopted answers, and
	 * REQUEST_CAINA_ANSWER_URL adopts an answer.
	 */
	public static final String REQUEST_CAINA_ANSWER_LIST_URL = baseUrl + "questionanswer/findAdoptAnswerList.do";
	public static final String REQUEST_ADD_ANSWER_URL = baseUrl + "questionanswer/addAnswer.do";
	public static final String REQUEST_CAINA_ANSWER_URL = baseUrl + "questionanswer/adoptAnswer.do";

	// 涨知识
	public static final String REQUEST_IK_HOT = baseUrl + "risezs/findHotCategoryList.do";
	/**
	 * Several names in this group end in LIST while their paths are single add actions. This one
	 * targets addCategoryApply.do, and the report, share-number and record constants likewise
	 * point at add endpoints.
	 */
	public static final String REQUEST_ADD_IK_CATEGORY_LIST = baseUrl + "risezs/addCategoryApply.do";
	public static final String REQUEST_IK_CATEGORY_QUESTION = baseUrl + "risezs/findCategoryQuestionList.do";
	public static final String REQUEST_MY_QUESTION_LIST = baseUrl + "risezs/findMemberQuestionList.do";
	public static final String REQUEST_PUBLISH_QUESTION = baseUrl + "risezs/addQuestion.do";
	public static final String REQUEST_REPORT_QUESTION_LIST = baseUrl + "risezs/addQuestionReport.do";
	public static final String REQUEST_ADD_SHARENUM_QUESTION_LIST = baseUrl + "risezs/addShareNum.do";
	public static final String REQUEST_RECORD_QUESTION_LIST = baseUrl + "risezs/addRecord.do";
	public static final String REQUEST_RECORD_LIST = baseUrl + "risezs/findRecordList.do";
	/**
	 * Pairs with REQUEST_RECORD_LIST: one lists records, this one deletes a record.
	 */
	public static final String REQUEST_DEL_RECORD = baseUrl + "risezs/delRecord.do";
	public static final String REQUEST_PUBLISH_PAPER = baseUrl + "risezs/addPaper.do";
	public static final String REQUEST_IK_TEST_PAPER = baseUrl + "risezs/findPaperList.do";
	public static final String REQUEST_TESTPAPER_LIST = baseUrl + "risezs/findMemberPaperList.do";
	public static final String REQUEST_ANSWER_LIST = baseUrl + "risezs/findAnswerQuestionList.do";
	public static final String REQUEST_ANSWER_RESULT = baseUrl + "risezs/addAnswerResult.do";
	public static final String REQUEST_DAYDAY_PLAY_LIST = baseUrl + "risezs/findDaydayPlayList.do";
	// 涨知识排行
	public static final String REQUEST_TODAY_RANK = baseUrl + "risezs/findTodayRankList.do";
	/**
	 * The rank endpoints differ by scope: today, total, club today, category, paper and club.
	 * REQUEST_MYRANK and REQUEST_CLUB_MYRANK return the member's own rank and club rank.
	 */
	public static final String REQUEST_TOTAL_RANK = baseUrl + "risezs/findTotalRankList.do";
	public static final String REQUEST_CLUB_TODAY_RANK = baseUrl + "risezs/findClubsTodayRankList.do";
	public static final String REQUEST_CATEGORY_RANK = baseUrl + "risezs/findCategoryRankList.do";
	public static final String REQUEST_PAPER_RANK = baseUrl + "risezs/findPaperRankList.do";
	public static final String REQUEST_CLUBS_RANK = baseUrl + "risezs/findClubsRankList.do";
	public static final String REQUEST_MYRANK = baseUrl + "risezs/findMemberRank.do";
	public static final String REQUEST_CLUB_MYRANK = baseUrl + "risezs/findMemberClubsRank.do";
	// ###################接口END##########################
}
