/*
 * Tags the kinds of recommendation picture with an int code and a label. APP_HEAD, RISE_KNOWLEDGE
 * and DAY_DAY all return 2 from getVal(), so a code of 2 maps back to any of the three. DEFAULT is
 * the only negative code.
 */
package cn.melnotec.app.traindd.constant.enums;

/**
 * 功能：recommend主题图片类型枚举
 */
public enum ReqRecommendPicTypeEnum {
	/**默认*/
    DEFAULT(-1, "默认"),
    /**app端主题*/
    APP(0, "app端主题"),
    /**web端主题*/
    WEB(1, "web端主题"),
    /**app端首页轮播图*/
    APP_HEAD(2, "app端首页轮播图"),
    /**涨知识*/
    RISE_KNOWLEDGE(2, "涨知识轮播图"),
    /**天天打榜*/
    DAY_DAY(2, "天天打榜轮播图");
    private int val;
    private String desc;

    ReqRecommendPicTypeEnum(int val, String desc) {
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
