/*
 * Formats and parses "yyyy-MM-dd HH:mm:ss" timestamps in the default time zone, and builds request
 * URLs on port 8010 under /ptt/ on the service's host. Every built URL starts with the auth_name
 * and auth_password query parameters taken from AppConfig.
 */
package com.allador.ptt.net;

import android.net.Uri;

import com.allador.ptt.PttApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestUtil {

	/**
	 * 时间转换为指定格式字符串
	 * 
	 * @param time
	 *            要转换的时间
	 * @return time 转换后的时间字符串
	 */
	public static String formatTime(long time) {
		// A new formatter is created on each call because SimpleDateFormat holds mutable parsing
		// state.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		String format = formatter.format(date);
		return format;
	}

	/**
	 * 构造url
	 * 
	 * @param path
	 *            路径地址
	 * @param params
	 *            参数
	 * @return
	 */
	public static String buildUrl(String path, String... params) {

		String serverHost = PttApplication.getInstance().getPttService().getServerHost();
		
		Uri.Builder uriBuilder = Uri.parse("http://"
				+ serverHost+ ":8010/ptt/" + path
				+ "?").buildUpon();

		uriBuilder.appendQueryParameter("auth_name", AppConfig.userId);
		uriBuilder.appendQueryParameter("auth_password", AppConfig.password);

		if (params != null) {
			// params are read as name/value pairs, and the loop bound drops an unpaired last
			// entry; for example, ("a", "1", "b") adds only a=1. Uri.Builder percent-encodes each
			// name and value.
			for (int i = 0; i < params.length - 1; i += 2) {
				uriBuilder.appendQueryParameter(params[i], params[i + 1]);
			}
		}

		return uriBuilder.build().toString();

	}

	// 解析时间字符串
	public static Date parseTime(final String time) {
		Date date = null;
		// Null, empty or unparseable input yields null; parse errors are printed, not thrown.
		if (time != null && time.length() != 0) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				date = dateFormat.parse(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return date;
	}
}
