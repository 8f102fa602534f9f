/*
 * Holds one prize record as a plain bean. Each private field is read and written only through its
 * own getter and setter pair, with no checks or derived values, on top of whatever BaseEntity
 * adds.
 */
package cn.melnotec.app.entiy;

/**
 * 奖品实体类
 * 
 *
 */
public class PrizeEntity extends BaseEntity {

	private static final long serialVersionUID = -8448647990837896418L;
	/**
	 * Value to compare getIsactivty against. Nothing here limits isactivty to this value, so any
	 * int can be stored.
	 */
	public static final  int IS_ACTIVTY=1;
	private int id;
	private int exampaperid;	//关联试卷
	/**
	 * Kept as a binary float, so amounts like 0.1 are stored approximately; round prices when
	 * showing or summing them.
	 */
	private float price;		//价格
	private String icon;	//封面
	private String desccript; //描述
	private String categorypcode;	//省级编码
	private String categoryccode;	//市级编码
	private String categorynames;	//分类名称
	private int isactivty;	//是否过期
	private String name;	//产品名称

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getExampaperid() {
		return exampaperid;
	}
	public void setExampaperid(int exampaperid) {
		this.exampaperid = exampaperid;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getDesccript() {
		return desccript;
	}
	public void setDesccript(String desccript) {
		this.desccript = desccript;
	}
	public String getCategorypcode() {
		return categorypcode;
	}
	public void setCategorypcode(String categorypcode) {
		this.categorypcode = categorypcode;
	}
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
	public int getIsactivty() {
		return isactivty;
	}
	public void setIsactivty(int isactivty) {
		this.isactivty = isactivty;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
