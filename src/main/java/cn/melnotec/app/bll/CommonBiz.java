/*
 * Thin layer over CommonDao for the locally stored city, area, business-district and category
 * lists, the per-user search history and the channel lists. Every method forwards its arguments
 * unchanged to the one DAO built in the constructor and returns the DAO's result as is. Empty or
 * null results and any storage errors therefore come straight from CommonDao. Nothing is cached
 * here; each call reads or writes the store again.
 */
package cn.melnotec.app.bll;

import android.content.Context;

import cn.melnotec.app.dao.CommonDao;
import cn.melnotec.app.entiy.Business;
import cn.melnotec.app.entiy.Category;
import cn.melnotec.app.entiy.ChannelItem;
import cn.melnotec.app.entiy.City;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.entiy.IkQuestion;

import java.util.List;

/**
 * 城市/业务类别
 */
public class CommonBiz {

	/**
	 * Built once per instance from the caller's Context; every method uses it.
	 */
	private CommonDao dao;

	public CommonBiz(Context context) {
		dao = new CommonDao(context);
	}
	
	/**
	 * 获取城市
	 * @return
	 */
	public List<CommonSelect> getCitys(){
		return dao.getCitys();
	}
	
	/**
	 * Returns City entities, whereas getCitys returns CommonSelect entries.
	 */
	public List<City> getCitys2(){
		return dao.getCitys2();
	}
	
	
	/**
	 * 获取热门城市
	 * @return
	 */
	public List<City> getHotCitys(){
		return dao.getHotCitys();
	}
	
	
	/**
	 * 获取城市下面的区域
	 * @param pcode
	 * @return
	 */
	public List<CommonSelect> getAreas(String pcode){
		return dao.getAreas(pcode);
	}
	
	/**
	 * 删除全部城市信息
	 */
	public void deleteAllCitys() {
		dao.deleteAllCitys();
	}
	
	/**
	 * 添加城市信息
	 */
	public void addCity(City city) {
		dao.addCity(city);
	}
	
	/**
	 * 添加批量城市信息
	 */
	public void addAllCity(List<City> citys) {
		dao.addAllCity(citys);
	}
	
	/**
	 * 获取商圈
	 * @return
	 */
	public List<CommonSelect> getBusinesss(){
		return dao.getBusinesss();
	}
	
	/**
	 * 获取城市下的商圈
	 * @param citycode
	 * @return
	 */
	public List<CommonSelect> getCityBusiness(String citycode){
		return dao.getCityBusiness(citycode);
	}
	
	/**
	 * Takes an area code where getCityBusiness takes a city code.
	 */
	public List<CommonSelect> getAreaBusiness(String areacode){
		return dao.getAreaBusiness(areacode);
	}
	
	/**
	 * 删除全部商圈信息
	 */
	public void deleteAllBusiness() {
		dao.deleteAllBusiness();
	}
	
	/**
	 * 添加商圈信息
	 */
	public void addBusiness(Business business) {
		dao.addBusiness(business);
	}
	
	/**
	 * 添加批量商圈信息
	 */
	public void addAllBusiness(List<Business> businesss) {
		dao.addAllBusiness(businesss);
	}
	
	
	/**
	 * 获取父级分类信息
	 * @return
	 */
	public List<CommonSelect> getOneCategory(){
		return dao.getOneCategory();
	}
	
	/**
	 * 	获取二级分类
	 * @param pcode
	 * @return
	 */
	public List<CommonSelect> getSecondCategory(String pcode){
		// Calls the DAO's two-argument form with num 0, the same query the overload below makes
		// with a caller-chosen num.
		return dao.getSecondCategory(pcode,0);
	}
	
	public List<CommonSelect> getSecondCategory(String pcode,int num){
		return dao.getSecondCategory(pcode,num);
	}
	
	/**
	 * @param pcode
	 * @return
	 */
	public String getPcode(String pcode){
		return dao.getPcode(pcode);
	}
	
	/**
	 *  根据二级分类获取名称
	 * @param ccode
	 * @return
	 */
	public String getPname(String ccode){
		return dao.getPname(ccode);
	}
	
	/**
	 * Looks up by a name, where getPcode passes a code.
	 */
	public String getIkPcode(String pname){
		return dao.getIkPcode(pname);
	}
	
	/**
	 * 根据父级和子级分类获取子级Code
	 * @param pcode
	 * @param cname
	 * @return
	 */
	public String getCcode(String pcode,String cname){
		return dao.getCcode(pcode, cname);
	}
	
	/**
	 * 删除全部业务分类
	 */
	public void deleteAllCategorys() {
		dao.deleteAllCategorys();
	}
	
	/**
	 * 添加业务分类
	 */
	public void addCategory(Category category) {
		dao.addCategory(category);
	}
	
	/**
	 * 添加批量业务分类
	 */
	public void addAllCategorys(List<Category> categorys) {
		dao.addAllCategorys(categorys);
	}
	
	
	
	/**
	 * 获取搜索记录信息
	 * @param ucode
	 * @return
	 */
	public List<IkQuestion> getRecord(String ucode){
		return dao.getRecord(ucode);
	}
	
	/**
	 * 删除单条搜索记录
	 * @param id
	 */
	public void delRecord(int id) {
		dao.delRecord(id);
	}
	
	/**
	 * 添加搜索记录
	 */
	public void addRecord(IkQuestion question,String ucode) {
		// Records are kept per ucode. getRecord and deleteAllRecord take the same ucode to read or
		// clear them, while delRecord removes one record by id.
		dao.addRecord(question, ucode);
	}
	
	/**
	 * 删除该用户的全部搜索记录
	 */
	public void deleteAllRecord(String ucode) {
		dao.deleteAllRecord(ucode);
	}
	
	
	/**
	 * 添加用户常用频道数据
	 * @param userList
	 */
	public void addUserTopicSortDate(List<ChannelItem> userList){
		// The user's channel list and the other channel list are written by separate calls.
		dao.addUserTopicSortDate(userList);
	}
	
	/**
	 * 添加其他频道表
	 * 
	 * @param userList
	 */
	public void addOtherTopicSortDate(List<ChannelItem> userList){
		dao.addOtherTopicSortDate(userList);
	}
	
	/**
	 * 获取我的频道
	 * @return
	 */
	public List<ChannelItem> getTopicSortList(){
		return dao.getTopicSortList();
	}
	
	/**
	 * 获取其他频道
	 * @return
	 */
	public List<ChannelItem> getTopicOtherSortList(List<ChannelItem> userList){
		// Takes the caller's current channel list, which the DAO receives unchanged.
		return dao.getTopicOtherSortList(userList);
	}
	
	/**
	 * 删除用户自己的频道
	 */
	public void deleteUserTopicSortDate(){
		// Clears the user's channel data; the other channel list has its own delete call, so
		// replacing both needs both calls.
		dao.deleteUserTopicSortDate();
	}
	
	/**
	 * 删除其他频道
	 */
	public void deleteOtherTopicSortDate(){
		dao.deleteOtherTopicSortDate();
	}
	
}
