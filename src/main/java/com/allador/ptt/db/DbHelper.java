/*
 * Opens the app's SQLite database, whose file name comes from AppConfig.appName, at schema version
 * 1. onCreate runs only when no database file exists yet. It creates the group, user, message,
 * recent-contact and record tables that MessageStore reads and writes, then seeds one group row
 * and several group-message rows.
 */
package com.allador.ptt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allador.ptt.net.AppConfig;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Matches the name the constructor passes to SQLiteOpenHelper, though the constructor builds
	 * the name again instead of reading this field.
	 */
	public static String dbName = AppConfig.appName + ".db";

	public DbHelper(Context context) {
		// A null factory means the default cursor; version number 1 decides whether the helper
		// calls onCreate or onUpgrade.
		super(context, AppConfig.appName + ".db", null, 1);
		System.out.println(">>>>DB_NAME>>>>>>" + dbName + ">>" + AppConfig.appName);
	}

	/**
	 * The helper runs this inside its own transaction, so if any statement throws, no table from
	 * it is kept.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 群组表
		db.execSQL("create table t_group(" +
			"g_id integer primary key," +
			"g_name text," +
			"g_state integer" +
			")");

		// 用户资料表
		db.execSQL("create table t_user(" +
			"u_id text," +
			"u_lid text," +
			"u_name text," +
			"u_phone text," +
			"u_rtime text," +
			"department text," +
			"rank integer," +
			"us_trank integer," +
			"state integer," +
			"us_ltime text"+
			")");

		// 用户消息表
		db.execSQL("create table t_user_message(" +
			"msg_slid text," +
			"msg_rlid text," +
			"msg_ptime text," +
			"msg_content text," +
			"msg_linkurl text," +
			"msg_type integer," +
			"msg_isread integer"
			+ ")");

		// 群消息表
		db.execSQL("create table t_group_message(" +
			"gmsg_slid text," +
			"gmsg_rgid integer," +
			"gmsg_ptime text," +
			"gmsg_content text," +
			"gmsg_linkurl text," +
			"gmsg_type integer" +
			")");

		// 最近联系人列表
		db.execSQL("create table t_recent_contact(" +
			"_id integer primary key autoincrement," +
			"type integer," +
			"contact_id text," +
			"un_read_count integer," +
			"last_session_time text" +
			")");

		// 记录表
		db.execSQL("create table t_record (" +
			"id integer primary key autoincrement, " +
			"createtime text," +
			"content text," +
			"type integer," +
			"unknown1 text," +
			"unknown2 text" +
			")");

		// The inserts below give values in column order: sender id, group id, time, content, link
		// url, type.
		db.execSQL("insert into t_group values(1,'默认群',1)");
		db.execSQL("insert into t_group_message values('TA2@EX',1,'2014-05-20 16:35:26','hello','',1)");
		db.execSQL("insert into t_group_message values('TA@EX',1,'2014-05-23 10:20:26','today','',1)");
		db.execSQL("insert into t_group_message values('TB@EX',1,'2014-05-22 12:20:26','moon','',1)");

		// No foreign keys are declared, so these rows may name group 4 even though t_group only
		// holds group 1.
		db.execSQL("insert into t_group_message values('TC@EX',4,'2014-05-20 16:35:26','hello','',1)");
		db.execSQL("insert into t_group_message values('TD@EX',4,'2014-05-22 18:31:26','book','',1)");
		db.execSQL("insert into t_group_message values('TD@EX',4,'2014-05-22 18:28:26','foot','',1)");
		db.execSQL("insert into t_group_message values('TA@EX',4,'2014-05-22 10:20:26','today','',1)");
		db.execSQL("insert into t_group_message values('TB@EX',4,'2014-05-22 12:20:26','moon','',1)");
		db.execSQL("insert into t_group_message values('TE@EX',4,'2014-05-23 19:30:26','tomcat','',1)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

}
