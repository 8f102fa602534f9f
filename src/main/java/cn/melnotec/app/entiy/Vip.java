/*
 * Serializable holder for one VIP camp item with plain getters and setters and no logic. It nests
 * a Course, a list of Picture and a list of User, so one Vip carries its course, its pictures and
 * its member users together. Times and price are kept as strings exactly as set, and the two lists
 * stay null until a setter fills them.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * VIP体验营实体类
 */
public class Vip implements Serializable {

	/**
	 * Kept fixed so a serialized Vip still reads back into this class after fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String categoryccode;
	private String categorynames;
	private String clubid;
	private String content;
	private String contentDesc;
	/**
	 * Java serialization of a Vip also writes this Course and every element of lists and users; if
	 * any of them is not Serializable, writing fails with NotSerializableException.
	 */
	private Course course;
	/**
	 * createtime and endtime are stored as text with no parsing or format check, so comparing them
	 * is up to the caller.
	 */
	private String createtime;
	private String describe;
	private String endtime;
	private String explainsicon;
	private String icon;
	private String id;
	private String ids;
	private String isShowCoupons;
	/**
	 * No default list is created, so this is null until setLists is called and callers must check
	 * before iterating.
	 */
	private List<Picture> lists;
	private String name;
	private String o2odescribe;
	private int opttype;
	/**
	 * Price is text, not a number; any arithmetic needs the caller to parse it first.
	 */
	private String price;
	private String sicon;
	/**
	 * Defaults to 0 and is not tied to the size of users; the two are set separately.
	 */
	private int total;
	private List<User> users;

	public String getCategoryccode() {
		return categoryccode;
	}

	public void setCategoryccode(String categoryccode) {
		this.categoryccode = categoryccode;
	}

	public String getCategorynames() {
		return categorynames;
	}

	public void setCategorynames(String categorynames) {
		this.categorynames = categorynames;
	}

	public String getClubid() {
		return clubid;
	}

	public void setClubid(String clubid) {
		this.clubid = clubid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentDesc() {
		return contentDesc;
	}

	public void setContentDesc(String contentDesc) {
		this.contentDesc = contentDesc;
	}

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getExplainsicon() {
		return explainsicon;
	}

	public void setExplainsicon(String explainsicon) {
		this.explainsicon = explainsicon;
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

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getIsShowCoupons() {
		return isShowCoupons;
	}

	public void setIsShowCoupons(String isShowCoupons) {
		this.isShowCoupons = isShowCoupons;
	}

	/**
	 * Returns the stored list itself, so a caller that adds or removes items changes this Vip's
	 * contents too.
	 */
	public List<Picture> getLists() {
		return lists;
	}

	/**
	 * Stores the caller's list reference without copying, so later changes to that list show up
	 * here.
	 */
	public void setLists(List<Picture> lists) {
		this.lists = lists;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getO2odescribe() {
		return o2odescribe;
	}

	public void setO2odescribe(String o2odescribe) {
		this.o2odescribe = o2odescribe;
	}

	public int getOpttype() {
		return opttype;
	}

	public void setOpttype(int opttype) {
		this.opttype = opttype;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSicon() {
		return sicon;
	}

	public void setSicon(String sicon) {
		this.sicon = sicon;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<User> getUsers() {
		return users;
	}

	/**
	 * Same as setLists: the list is kept by reference, not copied.
	 */
	public void setUsers(List<User> users) {
		this.users = users;
	}
}
