/*
 * Pairs each way of reaching the answer page from a home recommendation with an int code and a
 * label. DEFAULT and VIP_DETAIL both hold 0, so getVal() alone cannot tell them apart. Where that
 * matters, compare the constants themselves.
 */
package cn.melnotec.app.traindd.constant.enums;

/**
 * 功能：首页rcommend中跳转到开始答题页的方式
 */
public enum HomePageRemmendGoEnum {
	//默认值
    DEFAULT(0, "默认"),
    //VIP详情
    VIP_DETAIL(0, "VIP详情"),
    //开始答题
    START_KONWLEDGE(1, "开始答题"),
    //VIP列表
    VIP_LIST(2, "VIP列表"),
    //有奖答题列表
    PRIZE_LIST(3, "有奖答题列表"),
    //话题详情
    SUBJECT_DETAIL(4, "话题详情"),
    //话题列表
    SUBJECT_LIST(5, "话题列表");
    private int val;
    private String desc;

    HomePageRemmendGoEnum(int val, String desc) {
        this.val = val;
        this.desc = desc;
    }

    public int getVal() {
        return val;
    }

    public String getDesc() {
        return desc;
    }
    
}
