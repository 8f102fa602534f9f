/*
 * A single constant that pairs code 1 with a label; the pair is fixed at construction and read
 * through getVal and getDesc.
 */
package cn.melnotec.app.traindd.constant.enums;

/**
 * 功能：分享来源标识，决定各分享平台的内容
 */
public enum ShareFlagEnum {
	/**涨知识*/
    RISE_KNOWLEDGE(1, "涨知识");
    private int val;
    private String desc;

    ShareFlagEnum(int val, String desc) {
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
