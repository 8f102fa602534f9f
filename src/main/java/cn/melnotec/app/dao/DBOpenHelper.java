/*
 * Creates and versions the local SQLite file traindd.db at schema version 12 through the framework
 * open-helper callbacks. The framework calls onCreate when the file has no schema yet and
 * onUpgrade when the stored version is lower than 12. onUpgrade drops six of the seven tables and
 * rebuilds them through onCreate. Rows in search_key survive an upgrade because that table is not
 * dropped and its create statement uses if not exists.
 */
package cn.melnotec.app.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.melnotec.app.utils.ExceptionUtil;

//@formatter:off
/**
 * 1.sort 用于排序
 * 2.dd_citys 表结构
 *      sort,name,pcode,code,type,pinyin, ishot
 *      pcode上级城市码，code城市码，type类型，pinyin拼音
 *      
 *3.dd_businesszoo
 *      sort,citycode,areacode,code, name
 *      
 *4.dd_category
 *      sort,name,pcode,code,type,icon
 *      
 *5.search_key, 保存最近搜索的关键字
 *     _id ,key
 */
//@formatter:on
public class DBOpenHelper extends SQLiteOpenHelper {
	private Context context;

	public DBOpenHelper(Context context) {
		// Raising 12 makes installed copies run onUpgrade, which empties the cached tables.
		super(context, "traindd.db", null, 12);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// All seven creates run in one transaction. If any statement throws,
			// setTransactionSuccessful is skipped and endTransaction in finally rolls every create
			// back.
			db.beginTransaction();
			db.execSQL("create table if not exists dd_citys(sort integer ,name text,pcode text,code text,type text,pinyin text , ishot text )");
			db.execSQL("create table if not exists dd_businesszoo(sort integer ,citycode text,areacode text,code text, name text )");
			db.execSQL("create table if not exists dd_category(sort integer ,name text,pcode text,code text,type text,icon text )");
			db.execSQL("create table if not exists search_key(_id integer primary key autoincrement,key text)");
			db.execSQL("create table if not exists dd_ik_record(time timestamp,questionid integer ,name text,ucode text, provider text)");
			db.execSQL("create table if not exists dd_topic( id integer , name text , oneCode text , childCode text)");
			db.execSQL("create table if not exists dd_topic_other( id integer , name text , oneCode text , childCode text,sort integer)");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			ExceptionUtil.handle(e);
			return;
		} finally {
			db.endTransaction();
		}
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("drop table if exists dd_citys");
			db.execSQL("drop table if exists dd_businesszoo");
			db.execSQL("drop table if exists dd_category");
			db.execSQL("drop table if exists dd_ik_record");
			db.execSQL("drop table if exists dd_topic");
			db.execSQL("drop table if exists dd_topic_other");
			// Rebuilds the dropped tables empty, so their old data is lost rather than migrated.
			onCreate(db);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
