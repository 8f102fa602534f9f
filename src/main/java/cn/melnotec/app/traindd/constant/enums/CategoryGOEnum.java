/*
 * Three constants, each pairing an integer code from 0 to 2 with a display label, for the
 * destination chosen on the category page; getVal and getDesc return the pair fixed at
 * construction.
 */
package cn.melnotec.app.traindd.constant.enums;

/**
 * 功能：涨知识分类页选中分类后的去向
 */
public enum CategoryGOEnum {
	/**开始答题*/
    ANSWER_QUESTION(0, "开始答题"),
    /**答卷（群PK）*/
    ANSWER_PAPER(1, "答卷"),
    /**战队*/
    WATTIOR_CLUB(2, "战队");
    private int val;
    private String desc;

    CategoryGOEnum(int val, String desc) {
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
