/*
 * Reads and writes the app's local SQLite tables for cities and areas (dd_citys), business zones
 * (dd_businesszoo), categories (dd_category), recently viewed questions (dd_ik_record) and topic
 * ordering (dd_topic, dd_topic_other). Each method gets its database from the shared helper and
 * starts a transaction. It then runs one query, or a batch of inserts or deletes, and marks the
 * transaction successful only when no exception was thrown. In finally it closes the cursor, ends
 * the transaction and closes the database. Query rows are mapped into CommonSelect, City,
 * IkQuestion or ChannelItem objects by looking up columns by the names held in the column arrays.
 * Exceptions go to ExceptionUtil.handle instead of propagating, so a failed write is rolled back
 * and a reader returns whatever list it had built, or null if it failed before creating one.
 */
package cn.melnotec.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melnotec.app.entiy.Business;
import cn.melnotec.app.entiy.Category;
import cn.melnotec.app.entiy.ChannelItem;
import cn.melnotec.app.entiy.City;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommonDao {
	/**
	 * One helper shared by every method; each method obtains its database from it and closes that
	 * database in its finally block.
	 */
	private DBOpenHelper helper;
	/**
	 * Positions used throughout: 0 sort, 1 name, 2 pcode (parent code), 3 code, 4 type, 5 pinyin,
	 * 6 ishot. Reordering this array changes every query and insert that indexes into it.
	 */
	private static final String[] CITY_COLUMNS = { "sort", "name", "pcode", "code","type","pinyin","ishot" };
	/**
	 * Positions used throughout: 0 sort, 1 citycode, 2 areacode, 3 code, 4 name.
	 */
	private static final String[] BUSINESS_COLUMNS = { "sort", "citycode",
			"areacode", "code", "name" };
	/**
	 * Positions used throughout: 0 sort, 1 name, 2 pcode, 3 code, 4 type, 5 icon; the queries
	 * treat type 1 as top-level and type 2 as second-level categories.
	 */
	private static final String[] CATEGORY_COLUMNS = { "sort", "name", "pcode","code","type", "icon" };
	/**
	 * Positions used throughout: 0 time (epoch milliseconds at insert), 1 questionid, 2 name
	 * (question title), 3 ucode, 4 provider (user nickname).
	 */
	private static final String[] IK_RECORD_COLUMNS = { "time","questionid", "name","ucode","provider"};
	
	/**
	 * The topic methods here write and read positions 0 to 3, and the other-topic insert also
	 * writes position 6.
	 */
	private static final String[] TOPIC_SORT_COLUMNS={
		"id","name","oneCode","childCode","orderId","selected","sort"
	};
	/**
	 * Stores a helper built from the given context for use by every later call.
	 */
	public CommonDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	/*
	 * 获取全部城市信息
	 */
	public List<CommonSelect> getCitys() {
		// Returns every type 1 row of dd_citys (cities, as distinct from the type 2 areas) ordered
		// by sort, as code/name pairs.
		List<CommonSelect> citys = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			// Even this read runs inside a transaction: setTransactionSuccessful is reached only
			// after the loop completes, and endTransaction in finally then commits, or rolls back
			// if an exception cut the loop short.
			db.beginTransaction();
			cursor = db.query("dd_citys", null, new StringBuilder(
					CITY_COLUMNS[4]).append("=?").toString(), new String[] { "1" },
					null, null, new StringBuilder(CITY_COLUMNS[0]).append(" ASC")
							.toString());
			
			if (cursor != null) {
				citys = new ArrayList<CommonSelect>();
				while (cursor.moveToNext()) {
					CommonSelect c = new CommonSelect();
					// getColumnIndex returns -1 for a name the table lacks, and getString then
					// throws, so the names in CITY_COLUMNS must match the real column names.
					String name = cursor.getString(cursor
							.getColumnIndex(CITY_COLUMNS[1]));
					String code = cursor.getString(cursor
							.getColumnIndex(CITY_COLUMNS[3]));
					// The code becomes the key and the name the display value, the same pairing
					// used by the other CommonSelect readers below.
					c.setKey(code);
					c.setValue(name);
					citys.add(c);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			// Resources are released in reverse order of opening: cursor first, then the
			// transaction, then the database.
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return citys;
	}
	
	/*
	 * 获取全部城市信息
	 */
	public List<City> getCitys2() {
		// Same rows and order as getCitys, but mapped into City objects that also carry the pinyin
		// and an initial letter derived from it.
		List<City> citys = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query("dd_citys", null, new StringBuilder(
					CITY_COLUMNS[4]).append("=?").toString(), new String[] { "1" },
					null, null, new StringBuilder(CITY_COLUMNS[0]).append(" ASC")
							.toString());
			
			if (cursor != null) {
				citys = new ArrayList<City>();
				while (cursor.moveToNext()) {
					City city= new City();
					city.setCode(cursor.getString(cursor
							.getColumnIndex(CITY_COLUMNS[3])));
					city.setName(cursor.getString(cursor
							.getColumnIndex(CITY_COLUMNS[1])));
					String pinyin = cursor.getString(cursor
							.getColumnIndex(CITY_COLUMNS[5]));

					// Takes the first character of the pinyin in upper case; a null or empty
					// pinyin throws here, which ends the loop and, when the handler returns,
					// leaves only the rows read so far in the list.
					String sort = pinyin.substring(0, 1).toUpperCase(Locale.CHINA);

					city.setSpell(pinyin);
					// Example: pinyin "beijing" gives "B" and the city gets initial "B"; a first
					// character that is a digit or a Chinese character fails [A-Z] and the city is
					// filed under "#".
					if (sort.matches("[A-Z]")) {
						city.setSpellInitial(sort.toUpperCase(Locale.CHINA));
					} else {
						city.setSpellInitial("#");
					}
					
					citys.add(city);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return citys;
	}
	
	/*
	 * 获取全部热门城市信息
	 */
	public List<City> getHotCitys() {
		// Like getCitys2 but limited to hot cities; the two placeholders are both bound to "1",
		// the first for type and the second for ishot.
		List<City> citys = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query("dd_citys", null, new StringBuilder(
					CITY_COLUMNS[4]).append("=? and ").append(CITY_COLUMNS[6]).append("=? ").toString(), new String[] { "1","1" },
					null, null, new StringBuilder(CITY_COLUMNS[0]).append(" ASC")
							.toString());
			
			if (cursor != null) {
				citys = new ArrayList<City>();
				while (cursor.moveToNext()) {
					City city= new City();
					city.setCode(cursor.getString(cursor
							.getColumnIndex(CITY_COLUMNS[3])));
					city.setName(cursor.getString(cursor
							.getColumnIndex(CITY_COLUMNS[1])));
					String pinyin = cursor.getString(cursor
							.getColumnIndex(CITY_COLUMNS[5]));

					String sort = pinyin.substring(0, 1).toUpperCase(Locale.CHINA);

					city.setSpell(pinyin);
					if (sort.matches("[A-Z]")) {
						city.setSpellInitial(sort.toUpperCase(Locale.CHINA));
					} else {
						city.setSpellInitial("#");
					}
					
					citys.add(city);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return citys;
	}
	
	/*
	 * 获取区域信息
	 */
	public List<CommonSelect> getAreas(String pcode) {
		// Returns type 2 rows (areas) as code/name pairs ordered by sort.
		List<CommonSelect> areas = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			// When StringUtils.isEmpty(pcode) is true, every area is returned; otherwise only
			// areas whose pcode equals the given city code, so passing a city's code yields just
			// that city's areas.
			if (StringUtils.isEmpty(pcode)) {
				cursor = db.query("dd_citys", null, new StringBuilder(CITY_COLUMNS[4])
						.append("=? ").toString(), new String[] { "2" }, null,
						null,
						new StringBuilder(CITY_COLUMNS[0]).append(" ASC")
								.toString());
			} else {
				cursor = db
						.query("dd_citys",
								null,
								new StringBuilder(CITY_COLUMNS[4]).append(
										"=? and ").append(CITY_COLUMNS[2])
										.append("=?").toString(), new String[] {
										"2", pcode }, null, null,
								new StringBuilder(CITY_COLUMNS[0])
										.append(" ASC").toString());
			}
			if (cursor != null) {
				areas = new ArrayList<CommonSelect>();
				while (cursor.moveToNext()) {
					CommonSelect a = new CommonSelect();
					String name = cursor.getString(cursor
							.getColumnIndex(CITY_COLUMNS[1]));
					String code = cursor.getString(cursor
							.getColumnIndex(CITY_COLUMNS[3]));
					a.setKey(code);
					a.setValue(name);
					areas.add(a);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return areas;
	}

	/*
	 * 删除全部城市信息
	 */
	public void deleteAllCitys() {
		// Removes every row of dd_citys, cities and areas alike; calling addAllCity afterwards
		// replaces the table contents.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from dd_citys");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/*
	 * 添加城市
	 */
	public void addCity(City city) {
		// Inserts one row with all seven city columns; the pinyin column is filled from getSpell,
		// the same value getCitys2 and getHotCitys read back into setSpell.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			ContentValues v = new ContentValues();
			v.put(CITY_COLUMNS[0], city.getSort());
			v.put(CITY_COLUMNS[1], city.getName());
			v.put(CITY_COLUMNS[2], city.getPcode());
			v.put(CITY_COLUMNS[3], city.getCode());
			v.put(CITY_COLUMNS[4], city.getType());
			v.put(CITY_COLUMNS[5], city.getSpell());
			v.put(CITY_COLUMNS[6], city.getIshot());
			db.insert("dd_citys", null, v);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/*
	 * 添加全部城市
	 */
	public void addAllCity(List<City> citys) {
		// Inserts the whole list inside one transaction, so the rows commit together only if the
		// loop ends without an exception; a null list throws at the loop and nothing is written.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			ContentValues v = new ContentValues();
			for (City city : citys) {
				// One ContentValues object is reused for every row, and clearing it starts each
				// city from an empty set of columns.
				v.clear();
				v.put(CITY_COLUMNS[0], city.getSort());
				v.put(CITY_COLUMNS[1], city.getName());
				v.put(CITY_COLUMNS[2], city.getPcode());
				v.put(CITY_COLUMNS[3], city.getCode());
				v.put(CITY_COLUMNS[4], city.getType());
				v.put(CITY_COLUMNS[5], city.getSpell());
				v.put(CITY_COLUMNS[6], city.getIshot());
				db.insert("dd_citys", null, v);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/*
	 * 获取全部商圈信息
	 */
	public List<CommonSelect> getBusinesss() {
		// Returns every business zone with no filter, ordered by sort, as code/name pairs.
		List<CommonSelect> businesss = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query(
					"dd_businesszoo",
					null,
					null,
					null,
					null,
					null,
					new StringBuilder(BUSINESS_COLUMNS[0]).append(" ASC")
							.toString());
			if (cursor != null) {
				businesss = new ArrayList<CommonSelect>();
				while (cursor.moveToNext()) {
					CommonSelect b = new CommonSelect();
					// The key comes from position 3 (code) and the value from position 4 (name) of
					// BUSINESS_COLUMNS.
					String code = cursor.getString(cursor
							.getColumnIndex(BUSINESS_COLUMNS[3]));
					String name = cursor.getString(cursor
							.getColumnIndex(BUSINESS_COLUMNS[4]));
					b.setKey(code);
					b.setValue(name);
					businesss.add(b);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return businesss;
	}

	/*
	 * 获取城市下的商圈
	 */
	public List<CommonSelect> getCityBusiness(String citycode) {
		// Matches zones on citycode (position 1), so every zone of the city is returned regardless
		// of its area.
		List<CommonSelect> businesss = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query("dd_businesszoo", null, new StringBuilder(
					BUSINESS_COLUMNS[1]).append("=?").toString(),
					new String[] { citycode }, null, null, new StringBuilder(
							BUSINESS_COLUMNS[0]).append(" ASC").toString());
			if (cursor != null) {
				businesss = new ArrayList<CommonSelect>();
				while (cursor.moveToNext()) {
					CommonSelect b = new CommonSelect();
					String code = cursor.getString(cursor
							.getColumnIndex(BUSINESS_COLUMNS[3]));
					String name = cursor.getString(cursor
							.getColumnIndex(BUSINESS_COLUMNS[4]));
					b.setKey(code);
					b.setValue(name);
					businesss.add(b);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return businesss;
	}

	/*
	 * 获取区域下的商圈
	 */
	public List<CommonSelect> getAreaBusiness(String areacode) {
		// Matches zones on areacode (position 2); otherwise it works the same way as
		// getCityBusiness.
		List<CommonSelect> businesss = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query("dd_businesszoo", null, new StringBuilder(
					BUSINESS_COLUMNS[2]).append("=?").toString(),
					new String[] { areacode }, null, null, new StringBuilder(
							BUSINESS_COLUMNS[0]).append(" ASC").toString());
			if (cursor != null) {
				businesss = new ArrayList<CommonSelect>();
				while (cursor.moveToNext()) {
					CommonSelect b = new CommonSelect();
					String code = cursor.getString(cursor
							.getColumnIndex(BUSINESS_COLUMNS[3]));
					String name = cursor.getString(cursor
							.getColumnIndex(BUSINESS_COLUMNS[4]));
					b.setKey(code);
					b.setValue(name);
					businesss.add(b);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return businesss;
	}

	/*
	 * 删除全部商圈信息
	 */
	public void deleteAllBusiness() {
		// Empties dd_businesszoo with a single statement inside a transaction.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from dd_businesszoo");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/*
	 * 添加商圈
	 */
	public void addBusiness(Business business) {
		// Inserts one zone with its sort, its city and area codes, its own code and its name.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			ContentValues v = new ContentValues();
			v.put(BUSINESS_COLUMNS[0], business.getSort());
			v.put(BUSINESS_COLUMNS[1], business.getCitycode());
			v.put(BUSINESS_COLUMNS[2], business.getAreacode());
			v.put(BUSINESS_COLUMNS[3], business.getCode());
			v.put(BUSINESS_COLUMNS[4], business.getName());
			db.insert("dd_businesszoo", null, v);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/*
	 * 添加全部商圈
	 */
	public void addAllBusiness(List<Business> businesss) {
		// Batch counterpart of addBusiness; one transaction covers the whole list, so the inserts
		// commit together when the loop finishes without an exception.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			ContentValues v = new ContentValues();
			for (Business business : businesss) {
				v.clear();
				v.put(BUSINESS_COLUMNS[0], business.getSort());
				v.put(BUSINESS_COLUMNS[1], business.getCitycode());
				v.put(BUSINESS_COLUMNS[2], business.getAreacode());
				v.put(BUSINESS_COLUMNS[3], business.getCode());
				v.put(BUSINESS_COLUMNS[4], business.getName());
				db.insert("dd_businesszoo", null, v);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/*
	 * 获取一级分类信息
	 */
	public List<CommonSelect> getOneCategory() {
		// Returns top-level categories (type 1) ordered by sort; unlike the other selector lists,
		// each item also carries the icon column as its image.
		List<CommonSelect> categorys = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query("dd_category", null, new StringBuilder(
					CATEGORY_COLUMNS[4]).append("=?").toString(),
					new String[] { "1" }, null, null, new StringBuilder(
							CATEGORY_COLUMNS[0]).append(" ASC").toString());
			if (cursor != null) {
				categorys = new ArrayList<CommonSelect>();
				while (cursor.moveToNext()) {
					CommonSelect c = new CommonSelect();
					String name = cursor.getString(cursor
							.getColumnIndex(CATEGORY_COLUMNS[1]));
					String code = cursor.getString(cursor
							.getColumnIndex(CATEGORY_COLUMNS[3]));
					String image = cursor.getString(cursor
							.getColumnIndex(CATEGORY_COLUMNS[5]));
					c.setKey(code);
					c.setValue(name);
					c.setImage(image);
					categorys.add(c);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return categorys;
	}

	/*
	 * 根据分类code获取父code
	 */
	public String getPcode(String ccode) {
		// Finds the parent code of the category whose code equals ccode; returns null when no row
		// matches.
		String pcode = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query("dd_category", null, new StringBuilder(
					CATEGORY_COLUMNS[3]).append("=?").toString(),
					new String[] { ccode }, null, null, new StringBuilder(
							CATEGORY_COLUMNS[0]).append(" ASC").toString());
			if (cursor != null) {
				// The loop overwrites pcode on every row, so with several matching rows the last
				// one in ascending sort order wins: matches with sort 1 and 3 yield the pcode of
				// the sort 3 row.
				while (cursor.moveToNext()) {
					pcode = cursor.getString(cursor
							.getColumnIndex(CATEGORY_COLUMNS[2]));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return pcode;
	}
	
	/*
	 * 根据父code获取父分类名称
	 */
	public String getPname(String pcode) {
		// Matches on the code column, so it returns the name of the category whose own code equals
		// the argument; passing a value from getPcode gives the parent's name. Returns null if
		// nothing matches, and the last row in sort order wins on duplicates.
		String pname = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query("dd_category", null, new StringBuilder(
					CATEGORY_COLUMNS[3]).append("=?").toString(),
					new String[] { pcode }, null, null, new StringBuilder(
							CATEGORY_COLUMNS[0]).append(" ASC").toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					pname = cursor.getString(cursor
							.getColumnIndex(CATEGORY_COLUMNS[1]));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return pname;
	}

	/*
	 * 获取二级分类信息
	 */
	public List<CommonSelect> getSecondCategory(String pcode, int limit) {
		// Returns type 2 categories as code/name pairs that also carry their sort value,
		// optionally narrowed to one parent and capped in count.
		List<CommonSelect> categorys = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			// Four queries cover the combinations of StringUtils.isEmpty(pcode) and limit > 0. A
			// limit of 0 or below means no cap; a limit of 8 is passed to query as the string "8"
			// and becomes the LIMIT clause.
			if (StringUtils.isEmpty(pcode)) {
				if (limit > 0) {
					cursor = db.query("dd_category", null, new StringBuilder(
							CATEGORY_COLUMNS[4]).append("=?").toString(),
							new String[] { "2" }, null, null,
							new StringBuilder(CATEGORY_COLUMNS[0]).append(
									" ASC").toString(), limit + "");
				} else {
					cursor = db.query("dd_category", null, new StringBuilder(
							CATEGORY_COLUMNS[4]).append("=?").toString(),
							new String[] { "2" }, null, null,
							new StringBuilder(CATEGORY_COLUMNS[0]).append(
									" ASC").toString());
				}

			} else {
				if (limit > 0) {
					cursor = db
							.query("dd_category",
									null,
									new StringBuilder(CATEGORY_COLUMNS[4])
											.append("=? and ")
											.append(CATEGORY_COLUMNS[2])
											.append("=?").toString(),
									new String[] { "2", pcode }, null, null,
									new StringBuilder(CATEGORY_COLUMNS[0])
											.append(" ASC").toString(), limit
											+ "");
				} else {
					cursor = db
							.query("dd_category",
									null,
									new StringBuilder(CATEGORY_COLUMNS[4])
											.append("=? and ")
											.append(CATEGORY_COLUMNS[2])
											.append("=?").toString(),
									new String[] { "2", pcode }, null, null,
									new StringBuilder(CATEGORY_COLUMNS[0])
											.append(" ASC").toString());
				}
			}
			if (cursor != null) {
				categorys = new ArrayList<CommonSelect>();
				while (cursor.moveToNext()) {
					CommonSelect c = new CommonSelect();
					// Sort is read with getInt here, so each returned item carries its numeric
					// position from the table.
					int sort = cursor.getInt(cursor
							.getColumnIndex(CATEGORY_COLUMNS[0]));
					String name = cursor.getString(cursor
							.getColumnIndex(CATEGORY_COLUMNS[1]));
					String code = cursor.getString(cursor
							.getColumnIndex(CATEGORY_COLUMNS[3]));
					c.setSort(sort);
					c.setKey(code);
					c.setValue(name);
					categorys.add(c);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return categorys;
	}

	/*
	 * 删除全部分类信息
	 */
	public void deleteAllCategorys() {
		// Empties dd_category, removing top-level and second-level rows alike.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from dd_category");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/*
	 * 添加分类
	 */
	public void addCategory(Category category) {
		// Inserts one category; its type decides whether getOneCategory (1) or getSecondCategory
		// (2) returns it, and its pcode links a second-level row to its parent.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			ContentValues v = new ContentValues();
			v.put(CATEGORY_COLUMNS[0], category.getSort());
			v.put(CATEGORY_COLUMNS[1], category.getName());
			v.put(CATEGORY_COLUMNS[2], category.getPcode());
			v.put(CATEGORY_COLUMNS[3], category.getCode());
			v.put(CATEGORY_COLUMNS[4], category.getType());
			v.put(CATEGORY_COLUMNS[5], category.getIcon());
			db.insert("dd_category", null, v);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/*
	 * 添加全部分类
	 */
	public void addAllCategorys(List<Category> categorys) {
		// Batch counterpart of addCategory, with all inserts in one transaction that commits only
		// when the loop finishes without an exception.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			ContentValues v = new ContentValues();
			for (Category category : categorys) {
				v.clear();
				v.put(CATEGORY_COLUMNS[0], category.getSort());
				v.put(CATEGORY_COLUMNS[1], category.getName());
				v.put(CATEGORY_COLUMNS[2], category.getPcode());
				v.put(CATEGORY_COLUMNS[3], category.getCode());
				v.put(CATEGORY_COLUMNS[4], category.getType());
				v.put(CATEGORY_COLUMNS[5], category.getIcon());
				db.insert("dd_category", null, v);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/*
	 * 根据名称获取问答一级分类code
	 */
	public String getIkPcode(String pname) {
		// Looks up a top-level (type 1) category by exact name and returns its code, or null if
		// none matches; with duplicate names the last row in ascending sort order wins.
		String pcode = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query("dd_category", null, new StringBuilder(
					CATEGORY_COLUMNS[1]).append("=? and ")
					.append(CATEGORY_COLUMNS[4]).append("=?").toString(),
					new String[] { pname, "1" }, null, null,
					new StringBuilder(CATEGORY_COLUMNS[0]).append(" ASC")
							.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					pcode = cursor.getString(cursor
							.getColumnIndex(CATEGORY_COLUMNS[3]));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return pcode;
	}

	/*
	 * 根据父code和名称获取二级分类code
	 */
	public String getCcode(String pcode, String cname) {
		// Returns the code of the row whose parent code and name both match, or null. No type
		// filter is applied, so any row with that pcode and name qualifies.
		String ccode = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();

			cursor = db.query("dd_category", null, new StringBuilder(
					CATEGORY_COLUMNS[2]).append("=? and ")
					.append(CATEGORY_COLUMNS[1]).append("=?").toString(),
					new String[] { pcode, cname }, null, null,
					new StringBuilder(CATEGORY_COLUMNS[0]).append(" ASC")
							.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ccode = cursor.getString(cursor
							.getColumnIndex(CATEGORY_COLUMNS[3]));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return ccode;
	}

	/*
	 * 添加最近浏览问题
	 */
	public void addRecord(IkQuestion question,String ucode) {
		// Records a question as viewed by ucode unless a row for the same question id and ucode
		// already exists, so a repeat view keeps the original time.
		SQLiteDatabase db = null;
		SQLiteDatabase rdb = null;
		Cursor cursor = null;
		Cursor rcursor = null;
		try {
			// The existence check uses its own readable handle and no transaction; only when it
			// finds no rows is a writable handle opened and the insert made inside a transaction.
			rdb = helper.getReadableDatabase();
			rcursor = rdb.query(
					"dd_ik_record",
					null,
					new StringBuilder(IK_RECORD_COLUMNS[1]).append("=? and ").append(IK_RECORD_COLUMNS[3]).append("=?").toString(),
					new String[] { question.getId(),ucode},
					null,
					null,null);
			if(rcursor.getCount()<=0){
				db = helper.getWritableDatabase();
				db.beginTransaction();
				ContentValues v = new ContentValues();
				// Stored as epoch milliseconds; getRecord sorts on this column in descending
				// order.
				v.put(IK_RECORD_COLUMNS[0], System.currentTimeMillis());
				// The id is stored as an integer, so a non-numeric id throws NumberFormatException
				// here; the transaction then ends without success and nothing is inserted.
				v.put(IK_RECORD_COLUMNS[1], Integer.valueOf(question.getId()));
				v.put(IK_RECORD_COLUMNS[2], question.getTitle());
				v.put(IK_RECORD_COLUMNS[3], ucode);
				v.put(IK_RECORD_COLUMNS[4], question.getUserNickname());
				db.insert("dd_ik_record", null, v);
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			// The write side is ended and closed before the read cursor and readable handle are
			// closed; db stays null when the record already existed, so only the read side is
			// closed.
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			if (rcursor != null)
				rcursor.close();
			if (rdb != null)
				rdb.close();
		}
	}

	/*
	 * 获取最近浏览问题
	 */
	public List<IkQuestion> getRecord(String ucode) {
		// Returns one user's viewed questions newest first, rebuilding each IkQuestion from the
		// stored id, title, user code and provider nickname.
		List<IkQuestion> questionList = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query(
					"dd_ik_record",
					null,
					new StringBuilder(IK_RECORD_COLUMNS[3]).append("=?")
							.toString(), new String[] { ucode }, null, null,
					new StringBuilder(IK_RECORD_COLUMNS[0]).append(" DESC")
							.toString());
			if (cursor != null) {
				questionList = new ArrayList<IkQuestion>();
				while (cursor.moveToNext()) {
					IkQuestion question = new IkQuestion();
					String id = cursor.getString(cursor
							.getColumnIndex(IK_RECORD_COLUMNS[1]));
					String name = cursor.getString(cursor
							.getColumnIndex(IK_RECORD_COLUMNS[2]));
					String ucode1 = cursor.getString(cursor
							.getColumnIndex(IK_RECORD_COLUMNS[3]));
					String provider = cursor.getString(cursor
							.getColumnIndex(IK_RECORD_COLUMNS[4]));
					question.setId(String.valueOf(id));
					question.setTitle(name);
					question.setUcode(ucode1);
					question.setUserNickname(provider);
					questionList.add(question);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return questionList;
	}

	/*
	 * 删除单个最近浏览问题
	 */
	public void delRecord(int id) {
		// Deletes by question id alone, so the record is removed for every ucode that viewed that
		// question.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			String whereClause = new StringBuilder(IK_RECORD_COLUMNS[1])
					.append("=?").toString();
			String[] whereArgs = { String.valueOf(id) };
			db.delete("dd_ik_record", whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/*
	 * 删除全部最近浏览问题
	 */
	public void deleteAllRecord(String ucode) {
		// Clears the whole view history of one user code.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			String whereClause = new StringBuilder(IK_RECORD_COLUMNS[3])
					.append("=?").toString();
			// String.valueOf turns a null ucode into the text "null", so the delete then matches
			// only rows stored with that text.
			String[] whereArgs = { String.valueOf(ucode) };
			db.delete("dd_ik_record", whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	
	/**
	 * 保存用户话题排序
	 */
	public void addUserTopicSortDate(List<ChannelItem> userList) {
		// Appends the user's chosen topics to dd_topic and writes each item's list position into
		// id, so the third item gets id 2. Existing rows stay; only deleteUserTopicSortDate
		// empties the table.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			ContentValues v = new ContentValues();
			// Only id, name, oneCode and childCode are written for each topic.
			for (int i = 0; i < userList.size(); i++) {
				v.clear();
				v.put(TOPIC_SORT_COLUMNS[0], i);
				v.put(TOPIC_SORT_COLUMNS[1], userList.get(i).getName());
				v.put(TOPIC_SORT_COLUMNS[2], userList.get(i).getOneCode());
				v.put(TOPIC_SORT_COLUMNS[3], userList.get(i).getChildCode());
				db.insert("dd_topic",null, v);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}	
	}
	
	/**
	 * Same as addUserTopicSortDate, but it writes to dd_topic_other and also stores each item's
	 * own sort value, which getTopicOtherSortList orders by.
	 */
	public void addOtherTopicSortDate(List<ChannelItem> userList) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			ContentValues v = new ContentValues();
			for (int i = 0; i < userList.size(); i++) {
				v.clear();
				v.put(TOPIC_SORT_COLUMNS[0], i);
				v.put(TOPIC_SORT_COLUMNS[1], userList.get(i).getName());
				v.put(TOPIC_SORT_COLUMNS[2], userList.get(i).getOneCode());
				v.put(TOPIC_SORT_COLUMNS[3], userList.get(i).getChildCode());
				v.put(TOPIC_SORT_COLUMNS[6], userList.get(i).getSort());
				db.insert("dd_topic_other",null, v);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}	
	}
	
	
	/**
	 * 删除用户话题排序
	 */
	public void deleteUserTopicSortDate()
	{
		// Empties dd_topic in one statement inside a transaction.
		SQLiteDatabase db = null;
		try {
			db=helper.getWritableDatabase();
			 db.beginTransaction();
			 db.execSQL("delete from dd_topic");
			 db.setTransactionSuccessful();
		} catch (Exception e) {
			 ExceptionUtil.handle(e);
		}finally{
			 if(db!=null){
				 db.endTransaction();
				 db.close();
			 }	
		}
	}
	
	
	/**
	 * 删除其他话题排序
	 */
	public void deleteOtherTopicSortDate()
	{
		// Empties dd_topic_other in one statement inside a transaction.
		SQLiteDatabase db = null;
		try {
			db=helper.getWritableDatabase();
			 db.beginTransaction();
			 db.execSQL("delete from dd_topic_other");
			 db.setTransactionSuccessful();
		} catch (Exception e) {
			 ExceptionUtil.handle(e);
		}finally{
			 if(db!=null){
				 db.endTransaction();
				 db.close();
			 }	
		}
	}
	
	public List<ChannelItem> getTopicSortList()
	{
		// Reads every dd_topic row into ChannelItems with name, oneCode and childCode. The query
		// has no ORDER BY, so the stored id does not fix the row order.
		List<ChannelItem> channels = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query("dd_topic", null, null,null,null,null,null);
			if(cursor!=null)
			{
				channels = new ArrayList<ChannelItem>();
				while (cursor.moveToNext()) {
					ChannelItem item = new ChannelItem();
					String name = cursor.getString(cursor
							.getColumnIndex(TOPIC_SORT_COLUMNS[1]));
					String oneCode = cursor.getString(cursor
							.getColumnIndex(TOPIC_SORT_COLUMNS[2]));
					String childCode = cursor.getString(cursor
							.getColumnIndex(TOPIC_SORT_COLUMNS[3]));
					item.setName(name);
					item.setOneCode(oneCode);
					item.setChildCode(childCode);
					channels.add(item);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return channels;
	}
	
	/**
	 * 获取用户未选择的其他话题
	 */
	public List<ChannelItem> getTopicOtherSortList(List<ChannelItem> userList)
	{
		// Returns topics from dd_topic_other whose childCode is not among the given user topics,
		// leaving out the topic named '综合', ordered by sort.
		String sql = "select * from dd_topic_other where childCode not in(";
		StringBuffer sb = new StringBuffer();
		// One placeholder and one bound argument per user topic keep the childCodes out of the SQL
		// text.
		String[] selectionArgs = new String[userList.size()];
		for (int i = 0; i < userList.size(); i++) {
			selectionArgs[i] = String.valueOf(userList.get(i).getChildCode());
			// The last placeholder gets no trailing comma: for three topics sb becomes "?,?,?" and
			// the SQL ends in "not in(?,?,?) and name != '综合' order by sort asc".
			if(i == userList.size() - 1){
				sb.append("?");
			}else{
				sb.append("?").append(",");
			}
		}
		sb.append(") and name != '综合' order by sort asc");
		sql = sql + sb.toString();
		List<ChannelItem> channels = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			// rawQuery binds selectionArgs to the ? marks in order, so their count must equal the
			// number of placeholders built above.
			cursor = db.rawQuery(sql,selectionArgs);
			if(cursor!=null)
			{
				channels = new ArrayList<ChannelItem>();
				while (cursor.moveToNext()) {
					ChannelItem item = new ChannelItem();
					String name = cursor.getString(cursor
							.getColumnIndex(TOPIC_SORT_COLUMNS[1]));
					String oneCode = cursor.getString(cursor
							.getColumnIndex(TOPIC_SORT_COLUMNS[2]));
					String childCode = cursor.getString(cursor
							.getColumnIndex(TOPIC_SORT_COLUMNS[3]));
					item.setName(name);
					item.setOneCode(oneCode);
					item.setChildCode(childCode);
					channels.add(item);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return channels;
	}
}
