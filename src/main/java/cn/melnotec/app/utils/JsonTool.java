/*
 * Gson-based converters from a JSON string into generic lists and maps. Each method returns null
 * for a null or empty string. Parse errors go to ExceptionUtil.handle and also end in a null
 * return. In the Object-typed variants, Gson turns JSON numbers into Double, and nested objects
 * and arrays into maps and lists.
 */
package cn.melnotec.app.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * json处理工具
 *
 */
public class JsonTool {
	
	/**
	 * 将json转成List<Map<String,String>> 格式的数据
	 */
	public static List<Map<String,String>> getList(String json){
		List<Map<String,String>> list=null;
		Gson gson=new Gson();
		// The anonymous TypeToken subclass keeps the generic type at runtime, which Gson needs to
		// build typed maps inside the list.
		Type type = new TypeToken<List<Map<String,String>>>(){}.getType();
		try{
			if(json!=null){
				if(!"".equals(json)){
					list =gson.fromJson(json, type);
				}
			}		
		}catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return list;
	}
	
	/**
	 * Elements may be String, Double, Boolean, nested List or Map, or null, depending on the JSON
	 * value.
	 */
	public static List<Object> getListObject(String json){
		List<Object> list=null;
		Gson gson=new Gson();
		Type type = new TypeToken<List<Object>>(){}.getType();
		try{
			if(json!=null){
				if(!"".equals(json)){
					list =gson.fromJson(json, type);
				}
			}		
		}catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return list;
	}
	
	/**
	 * 将json转成Map<String,String>格式的数据, 
	 */
	public static Map<String,String> getMap(String json){
		Map<String,String> map=null;
		Gson gson=new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try{
			if(json!=null){
				if(!"".equals(json)){
					// A JSON object whose values are not all strings or plain values can fail
					// here, and then null is returned.
					map=gson.fromJson(json, type);
				}
			}
		}catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return map;
	}
	
	/**
	 * 将json转成Map<String,Object>格式的数据
	 */
	public static Map<String,Object> getMapObject(String json){
		Map<String,Object> map=null;
		Gson gson=new Gson();
		Type type = new TypeToken<Map<String,Object>>(){}.getType();
		try{
			if(json!=null){
				if(!"".equals(json)){
					map=gson.fromJson(json, type);
					// Gson yields null for input like "null", so containsKey then throws and is
					// handled below.
					if(map.containsKey("data")){
						map.get("data").equals("sessionTimeout");
					}
				}
			}
		}catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return map;
	}
	
	/**
	 * 将json转成List<Map<String,Object>> 格式的数据
	 */
	public static List<Map<String,Object>> getlistmapList(String json){
		List<Map<String,Object>> list=null;
		Gson gson=new Gson();
		Type type = new TypeToken<List<Map<String,Object>>>(){}.getType();
		try{
			if(json!=null){
				if(!"".equals(json)){
					list =gson.fromJson(json, type);
				}
			}		
		}catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return list;
	}	

}
