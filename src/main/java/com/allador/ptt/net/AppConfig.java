/*
 * Mutable static settings shared by the whole process; nothing here saves them, so a new process
 * starts from these initial values.
 */
package com.allador.ptt.net;

/**
 * 全局设置
 */
public class AppConfig {
	/** 登录帐号（用户名 + "@ekey"） */
	public static String userId = "";
	/** 登录密码 */
	public static String password = "";
	/** 本地数据库名，好友消息的第一个字段 */
	public static String appName = "ekey";

	/** t_record 记录类型：1 显示为“我发出”，其他为“发给我” */
	public static int logType = 1;
	/**
	 * Outgoing takes the value 1 that logType treats as sent by me; incoming takes 0.
	 */
	public static int eventTypeOutgoing = 1;
	public static int eventTypeIncoming = 0;
	public static int networkLogType = 0;
	public static int callLogType = 0;
	public static int notifyType = 0;

	public static boolean netUnavailable = false;
	public static int headsetMode = 0;
	public static boolean pttWindowShown = false;
}
