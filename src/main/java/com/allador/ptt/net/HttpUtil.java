/*
 * GET helpers that use a fresh HttpClient per call with 20 s connect and read timeouts, and read a
 * JSON body with a "state" field. httpGet returns the "data" string when state is 0, and otherwise
 * the state as a string. Its failures map to "10" for bad JSON, "11" for timeouts and "12" for a
 * non-200 status or other network errors. httpGetState returns the state as an int, or 4 or 3 on
 * failure.
 */
package com.allador.ptt.net;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * 连接服务器
	 *
	 * @param strUrl
	 * @return String
	 */
	public static String httpGet(String strUrl) {
		String returnFlag = null;
		HttpClient httpClient = null;

		// ClientProtocolException and InterruptedIOException are subclasses of IOException, so
		// they are caught before it. Socket and connect timeouts arrive as InterruptedIOException
		// and become "11".
		try {
			httpClient = createClient();

			HttpGet request = new HttpGet(strUrl);

			// Asks caches along the way not to serve a stored response.
			request.addHeader("Cache-Control", "no-cache");

			HttpResponse response = httpClient.execute(request);

			if (response.getStatusLine().getStatusCode() == 200) {
				// 获取服务器返回数据
				String temp = EntityUtils.toString(response.getEntity());

				if (null != temp) {
					// EntityUtils.toString decodes with ISO-8859-1 when the response names no
					// charset. Turning the text back into those bytes and decoding them as UTF-8
					// recovers UTF-8 content.
					temp = new String(temp.getBytes("ISO-8859-1"), "UTF-8");
					Log.e("info", "HttpConnect-->" + temp);

					JSONObject jsonObject = new JSONObject(temp);
					// getInt throws JSONException when state is missing or not numeric, which
					// yields "10". For example, {"state":0,"data":"x"} returns "x", and
					// {"state":2} returns "2".
					int state = jsonObject.getInt("state");
					if (state == 0) {// 成功
						returnFlag = jsonObject.getString("data");
					} else {// 失败由state控制
						returnFlag = "" + state;
					}
				}
			} else {
				// 网络连接错误
				returnFlag = "12";
			}
		} catch (JSONException e) {
			// 数据解析错误
			returnFlag = "10";
		} catch (ClientProtocolException e) {
			// 网络连接错误
			returnFlag = "12";
		} catch (InterruptedIOException e) {
			// 连接或读取超时
			returnFlag = "11";
		} catch (IOException e) {
			// 网络连接错误
			returnFlag = "12";
		} finally {
			// Runs on every path, so each call's connection manager is shut down along with the
			// client built for it.
			if (httpClient != null) {// 关闭客户端
				httpClient.getConnectionManager().shutdown();
			}
		}

		return returnFlag;
	}

	/**
	 * 生成默认的HttpClient对象
	 *
	 * @return HttpClient
	 */
	private static HttpClient createClient() {
		BasicHttpParams params = new BasicHttpParams();

		// 设置连接超时和读取数据超时
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		// Applies to connecting and to each read, so an unresponsive server can hold a call for
		// about 20 s at each stage.
		HttpConnectionParams.setSoTimeout(params, 20000);

		return new DefaultHttpClient(params);
	}

	/**
	 * 连接服务器
	 *
	 * @param strUrl
	 * @return int
	 */
	public static int httpGetState(String strUrl) {
		// The 3 survives when JSON parsing or the protocol fails, because those catches leave it
		// unchanged. A non-200 status, a null body or any other I/O error, timeouts included,
		// returns 4. Otherwise the server's state is returned as is.
		int state_init = 3;
		int returnFlag = state_init;
		HttpClient httpClient = null;

		try {
			httpClient = createClient();

			HttpGet request = new HttpGet(strUrl);

			HttpResponse response = httpClient.execute(request);

			if (response.getStatusLine().getStatusCode() == 200) {
				// 获取服务器返回数据
				String temp = EntityUtils.toString(response.getEntity());

				if (null != temp) {
					temp = new String(temp.getBytes("ISO-8859-1"), "UTF-8");
					Log.e("info", "HttpConnect-->" + temp);

					JSONObject jsonObject = new JSONObject(temp);
					int state = jsonObject.getInt("state");
					returnFlag = state;
				} else {
					return 4;
				}
			} else {
				// 网络连接错误
				return 4;
			}
		} catch (JSONException e) {
			// 数据解析错误
		} catch (ClientProtocolException e) {

		} catch (IOException e) {
			return 4;
		} finally {
			if (httpClient != null) {// 关闭客户端
				httpClient.getConnectionManager().shutdown();
			}
		}

		return returnFlag;
	}
}
