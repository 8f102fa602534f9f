/*
 * The two category getters only build a WHERE clause and hand it to queryCategories, while
 * queryBusinesses reads the whole business table. Columns are reached by position in the two name
 * arrays, so reordering an array changes which column each index reads.
 */
package cn.melnotec.app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取DownloadService保存在本地的课程类别（dd_category）和商圈（dd_businesszoo），
 * 以CourseLabel返回：id为code，name为名称。每个方法自己打开并关闭数据库，
 * 出错时交给ExceptionUtil处理，返回已读到的部分（从不返回null）。
 */
public class CategoryDao {
	private DBOpenHelper helper;

	/**
	 * Indexes used below: 0 sort, 1 name, 2 pcode, 3 code, 4 type, 5 icon.
	 */
	private static final String[] CATEGORY_COLUMNS = { "sort", "name", "pcode", "code", "type", "icon" };
	private static final String[] BUSINESS_COLUMNS = { "sort", "citycode", "areacode", "code", "name" };

	public CategoryDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	/**
	 * 获取一级分类（type为1），按sort升序
	 */
	public List<CourseLabel> getCategories() {
		return queryCategories(CATEGORY_COLUMNS[4] + "=?", new String[] { "1" });
	}

	/**
	 * 获取某个一级分类下的二级分类（type为2，pcode为父code），按sort升序
	 */
	public List<CourseLabel> getSubCategories(String pcode) {
		// String.valueOf turns a null pcode into the text "null", so that call matches only rows
		// storing that text rather than throwing.
		return queryCategories(CATEGORY_COLUMNS[4] + "=? and " + CATEGORY_COLUMNS[2] + "=?",
				new String[] { "2", String.valueOf(pcode) });
	}

	/**
	 * 获取全部商圈，按sort升序
	 */
	public List<CourseLabel> queryBusinesses() {
		List<CourseLabel> businesses = new ArrayList<CourseLabel>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			// Null columns select every column of the table.
			cursor = db.query("dd_businesszoo", null, null, null, null, null,
					BUSINESS_COLUMNS[0] + " ASC");
			while (cursor.moveToNext()) {
				CourseLabel label = new CourseLabel();
				// getColumnIndex gives -1 for a missing column, so getString throws, the catch
				// runs, and the rows read so far are returned.
				label.setId(cursor.getString(cursor.getColumnIndex(BUSINESS_COLUMNS[3])));
				label.setName(cursor.getString(cursor.getColumnIndex(BUSINESS_COLUMNS[4])));
				businesses.add(label);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			// Closing in finally releases the cursor and the database whether or not the read
			// failed.
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return businesses;
	}

	/*
	 * 按条件读取分类：categoryPcode为一级分类code（一级分类为自身code），categoryName为名称
	 */
	private List<CourseLabel> queryCategories(String selection, String[] selectionArgs) {
		List<CourseLabel> categories = new ArrayList<CourseLabel>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.query("dd_category", null, selection, selectionArgs, null, null,
					CATEGORY_COLUMNS[0] + " ASC");
			while (cursor.moveToNext()) {
				String code = cursor.getString(cursor.getColumnIndex(CATEGORY_COLUMNS[3]));
				String name = cursor.getString(cursor.getColumnIndex(CATEGORY_COLUMNS[1]));
				String pcode = cursor.getString(cursor.getColumnIndex(CATEGORY_COLUMNS[2]));
				String type = cursor.getString(cursor.getColumnIndex(CATEGORY_COLUMNS[4]));
				CourseLabel label = new CourseLabel();
				label.setId(code);
				label.setName(name);
				label.setIcon(cursor.getString(cursor.getColumnIndex(CATEGORY_COLUMNS[5])));
				// Traced: a type "1" row with code "A01" gets categoryPcode "A01", and a type "2"
				// row with pcode "A01" also gets "A01", so both levels carry the top-level code.
				label.setCategoryPcode("1".equals(type) ? code : pcode);
				label.setCategoryName(name);
				categories.add(label);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return categories;
	}
}
