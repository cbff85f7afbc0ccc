/*
 * Reads and writes the tables DbHelper creates. getRecords turns each t_record row into a
 * ContactInfo. saveGroupMessage and saveUserMessage insert a message unless a stored row matches
 * it in every field and lies within two seconds of its time. deleteRecord and clearRecords remove
 * t_record rows.
 */
package com.allador.ptt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allador.ptt.domain.ContactInfo;
import com.allador.ptt.domain.GroupMessage;
import com.allador.ptt.domain.UserMessage;
import com.allador.ptt.net.RequestUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageStore {

	public DbHelper helper;

	public MessageStore(Context context) {
		helper = new DbHelper(context);
	}

	public List<ContactInfo> getRecords() {
		// Stays null only if the query yields no cursor; an empty table gives an empty list.
		List<ContactInfo> records = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("t_record", null, null, null, null, null, null);
		if (c != null) {
			records = new ArrayList<ContactInfo>();
			while (c.moveToNext()) {
				ContactInfo contact = new ContactInfo();
				contact.id = c.getInt(c.getColumnIndex("id"));
				contact.createTime = c.getString(c.getColumnIndex("createtime"));
				contact.content = c.getString(c.getColumnIndex("content"));
				contact.type = c.getInt(c.getColumnIndex("type"));
				// The unknown1 and unknown2 columns carry the nickname and the remark.
				contact.nickname = c.getString(c.getColumnIndex("unknown1"));
				contact.remark = c.getString(c.getColumnIndex("unknown2"));
				records.add(contact);
			}
			c.close();
		}
		return records;
	}

	public void saveGroupMessage(GroupMessage msg) {
		if (msg != null) {
			addGroupMessage(helper.getWritableDatabase(), msg);
		}
	}

	private void addGroupMessage(SQLiteDatabase db, GroupMessage msg) {
		Log.d("PTT_DBOperation", "addGroupMessage:" + msg.content);
		ContentValues cv = new ContentValues();

		cv.put("gmsg_slid", msg.senderId);
		cv.put("gmsg_rgid", msg.groupId);
		cv.put("gmsg_ptime", msg.sendTime);
		cv.put("gmsg_content", msg.content);
		cv.put("gmsg_linkurl", msg.linkUrl);
		// readState is written to gmsg_type, and the duplicate query below tests that same column
		// with the same value.
		cv.put("gmsg_type", msg.readState);

		// Time is kept out of the SQL match because it is stored as text; it is parsed and
		// compared below within a window.
		Cursor cursor = db.query("t_group_message", null,
			"gmsg_slid=? and gmsg_rgid=? and gmsg_content=? and gmsg_linkurl=? and gmsg_type=?",
			new String[] { msg.senderId, "" + msg.groupId, msg.content, msg.linkUrl, "" + msg.readState },
			null, null, null);
		if (cursor != null) {
			boolean flag = false;
			// If the new time cannot be parsed, the check is skipped and the message is always
			// inserted.
			Date d = RequestUtil.parseTime(msg.sendTime);
			if (d != null) {
				long t = d.getTime();
				while (cursor.moveToNext()) {
					d = RequestUtil.parseTime(cursor.getString(cursor
							.getColumnIndex("gmsg_ptime")));
					// Times under 2000 ms apart count as a duplicate: rows 1500 ms apart match,
					// rows 2000 ms apart do not.
					if (d != null && Math.abs(t - d.getTime()) < 2000) {
						flag = true;
						break;
					}
				}
			}
			cursor.close();
			if (flag) {
				Log.d("PTT_DBOperation",
						"Ignoring duplicated sms:" + msg.content
								+ ", post at:" + msg.sendTime);
				return;
			}
		}
		db.insert("t_group_message", null, cv);
	}

	public void saveUserMessage(UserMessage msg) {
		if (msg != null) {
			addUserMessage(helper.getWritableDatabase(), msg);
		}
	}

	private void addUserMessage(SQLiteDatabase db, UserMessage msg) {
		ContentValues cv = new ContentValues();

		cv.put("msg_slid", msg.fromId);
		cv.put("msg_rlid", msg.toId);
		cv.put("msg_ptime", msg.sendTime);
		cv.put("msg_content", msg.content);
		cv.put("msg_linkurl", msg.linkUrl);
		cv.put("msg_type", msg.msgType);
		cv.put("msg_isread", msg.readState);

		// Same rule as addGroupMessage, but here msg_type and msg_isread are separate columns and
		// both must match.
		Cursor cursor = db.query("t_user_message", null,
			"msg_slid=? and msg_rlid=? and msg_content=? and msg_linkurl=? and msg_type=? and msg_isread=?",
			new String[] { msg.fromId, msg.toId, msg.content, msg.linkUrl, "" + msg.msgType, "" + msg.readState },
			null, null, null);
		if (cursor != null) {
			boolean flag = false;
			Date d = RequestUtil.parseTime(msg.sendTime);
			if (d != null) {
				long t = d.getTime();
				while (cursor.moveToNext()) {
					d = RequestUtil.parseTime(cursor.getString(cursor.getColumnIndex("msg_ptime")));
					if (d != null && Math.abs(t - d.getTime()) < 2000) {
						flag = true;
						break;
					}
				}
			}
			cursor.close();
			if (flag) {
				Log.d("PTT_DBOperation",
						"Ignoring duplicated sms:" + msg.content
								+ ", post at:" + msg.sendTime);
				return;
			}
		}
		db.insert("t_user_message", null, cv);
	}

	public boolean deleteRecord(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The id goes in as a quoted literal; the integer column's affinity turns '5' into 5, so
		// id 5 still matches. True means at least one row was deleted.
		if (db.delete("t_record", "id='" + id + "'", null) <= 0) {
			// Both paths close the database; the next helper call opens it again.
			db.close();
			return false;
		} else {
			db.close();
			return true;
		}
	}

	/**
	 * Deletes every t_record row in one transaction; only an exception gives false, and an empty
	 * table still counts as success.
	 */
	public boolean clearRecords() {
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean success = false;
		db.beginTransaction();
		try {
			db.delete("t_record", null, null);
			db.setTransactionSuccessful();
			success = true;
		} catch (Exception e) {
			Log.e("PTT_DBOperation", "exp: " + e);
			e.printStackTrace();
			success = false;
		} finally {
			db.endTransaction();
		}
		return success;
	}
}
