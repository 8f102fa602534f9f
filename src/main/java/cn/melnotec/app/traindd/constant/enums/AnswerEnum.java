/*
 * Enum with a single constant that pairs the integer code 0 with a display label; getVal returns
 * the code and getDesc returns the label.
 */
package cn.melnotec.app.traindd.constant.enums;

/**
 * 功能：开始答题页的方式（page），0答题，1答卷
 */
public enum AnswerEnum {
	/**答题*/
    SUBJECT(0, "答题");
    private int val;
    private String desc;

    AnswerEnum(int val, String desc) {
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
