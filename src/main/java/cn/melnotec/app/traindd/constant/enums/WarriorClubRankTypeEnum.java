/*
 * Three constants numbered 1 to 3, each with a display label; getVal returns the number sent as
 * the code and getDesc returns the label shown to the user.
 */
package cn.melnotec.app.traindd.constant.enums;

/**
 * 功能：战队排行榜类型（opttype）
 */
public enum WarriorClubRankTypeEnum {
	/**今日榜*/
    DAY(1, "今日榜"),
    /**本周榜*/
    WEEK(2, "本周榜"),
    /**总榜*/
    TOTAL(3, "总榜");
    private int val;
    private String desc;

    WarriorClubRankTypeEnum(int val, String desc) {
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
