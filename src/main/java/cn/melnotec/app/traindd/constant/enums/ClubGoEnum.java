/*
 * Gives each place a club or activity item can lead to an int code through getVal() and a readable
 * label through getDesc(). DEFAULT uses -1, which lies outside the 0 to 3 range the other targets
 * use.
 */
package cn.melnotec.app.traindd.constant.enums;

/**
 * 功能：俱乐部、活动去向列表
 */
public enum ClubGoEnum {
	/**默认*/
    DEFAULT(-1, "默认"),
    /**列表、或显示聊天按钮*/
    LIST(0, "列表、或显示聊天按钮"),
    /**俱乐部详情页*/
    CLUB_DETAIL(1, "提升团详情页"),
    /**聊天*/
    CHAT(2, "聊天"),
    /**涨知识战队*/
    KNOWLEDGE(3, "涨知识战队");
    private int val;
    private String desc;

    ClubGoEnum(int val, String desc) {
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
