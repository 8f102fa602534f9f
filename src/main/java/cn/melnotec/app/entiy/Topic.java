/*
 * Holds one topic post with its text, author, category and picture data, plus counters and markers
 * about how it is shown and reacted to. Fields are read and written directly, and none is derived
 * from another. A caller that changes two related values, such as a count and its matching marker,
 * must set both itself.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * 话题实体类
 */
public class Topic implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * agreeNum, browseNum, caiNum and commentNum are strings, while blueNum and redNum are ints.
	 * The string counts read null when unset and need parsing; the int ones read 0.
	 */
	private String agreeNum;
	private int blueNum;
	private String browseNum;
	private String caiNum;
	/**
	 * categoryccode and catergoryNameList are separate lists, and nothing keeps their sizes or
	 * order matched. Pairing a code with a name by index only works if the caller built both lists
	 * together. Both setters keep the given list itself, not a copy.
	 */
	private List<String> categoryccode;
	private String categoryName;
	private String categorypcode;
	/**
	 * The spelling catergoryNameList carries into the accessor names, so renaming the field means
	 * renaming those methods and every call to them.
	 */
	private List<String> catergoryNameList;
	private String childAge;
	private String childSex;
	private String commentNum;
	private String content;
	private String date;
	private String icon;
	private String id;
	/**
	 * isAgree, isAnonymous, isCai, isComment, isGuest, isHot and isTop are strings, not booleans.
	 * The class fixes no values for them, so callers compare the raw text and must treat null as
	 * unset.
	 */
	private String isAgree;
	private String isAnonymous;
	private String isCai;
	private String isComment;
	private String isGuest;
	private String isHot;
	private String isTop;
	/**
	 * iszhichi and pubtype are primitive ints and read 0 when unset, unlike the string markers
	 * above, which read null.
	 */
	private int iszhichi;
	/**
	 * lists stores the caller's List of Picture itself, so later changes to that list show through
	 * getLists.
	 */
	private List<Picture> lists;
	private String nickName;
	private int pubtype;
	private int redNum;
	/**
	 * showCategoty is a primitive boolean and is false until set. Its accessors keep the same
	 * spelling, isShowCategoty and setShowCategoty.
	 */
	private boolean showCategoty;
	private String teacherdes;
	private String title;
	private String ucode;

	public String getAgreeNum() {
		return agreeNum;
	}

	public void setAgreeNum(String agreeNum) {
		this.agreeNum = agreeNum;
	}

	public int getBlueNum() {
		return blueNum;
	}

	public void setBlueNum(int blueNum) {
		this.blueNum = blueNum;
	}

	public String getBrowseNum() {
		return browseNum;
	}

	public void setBrowseNum(String browseNum) {
		this.browseNum = browseNum;
	}

	public String getCaiNum() {
		return caiNum;
	}

	public void setCaiNum(String caiNum) {
		this.caiNum = caiNum;
	}

	public List<String> getCategoryccode() {
		return categoryccode;
	}

	public void setCategoryccode(List<String> categoryccode) {
		this.categoryccode = categoryccode;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategorypcode() {
		return categorypcode;
	}

	public void setCategorypcode(String categorypcode) {
		this.categorypcode = categorypcode;
	}

	public List<String> getCatergoryNameList() {
		return catergoryNameList;
	}

	public void setCatergoryNameList(List<String> catergoryNameList) {
		this.catergoryNameList = catergoryNameList;
	}

	public String getChildAge() {
		return childAge;
	}

	public void setChildAge(String childAge) {
		this.childAge = childAge;
	}

	public String getChildSex() {
		return childSex;
	}

	public void setChildSex(String childSex) {
		this.childSex = childSex;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsAgree() {
		return isAgree;
	}

	public void setIsAgree(String isAgree) {
		this.isAgree = isAgree;
	}

	public String getIsAnonymous() {
		return isAnonymous;
	}

	public void setIsAnonymous(String isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public String getIsCai() {
		return isCai;
	}

	public void setIsCai(String isCai) {
		this.isCai = isCai;
	}

	public String getIsComment() {
		return isComment;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public String getIsGuest() {
		return isGuest;
	}

	public void setIsGuest(String isGuest) {
		this.isGuest = isGuest;
	}

	public String getIsHot() {
		return isHot;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}

	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public int getIszhichi() {
		return iszhichi;
	}

	public void setIszhichi(int iszhichi) {
		this.iszhichi = iszhichi;
	}

	public List<Picture> getLists() {
		return lists;
	}

	public void setLists(List<Picture> lists) {
		this.lists = lists;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getPubtype() {
		return pubtype;
	}

	public void setPubtype(int pubtype) {
		this.pubtype = pubtype;
	}

	public int getRedNum() {
		return redNum;
	}

	public void setRedNum(int redNum) {
		this.redNum = redNum;
	}

	public boolean isShowCategoty() {
		return showCategoty;
	}

	public void setShowCategoty(boolean showCategoty) {
		this.showCategoty = showCategoty;
	}

	public String getTeacherdes() {
		return teacherdes;
	}

	public void setTeacherdes(String teacherdes) {
		this.teacherdes = teacherdes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}
}
