/*
 * Sends form-encoded POST requests to a server address plus an action name and returns the reply
 * body, or "" on any failure, so callers test isEmpty instead of catching exceptions. The target
 * is the company server, restored from preferences when the static field is empty, or the central
 * server when no company address exists. Every request goes through one shared OkHttpClient and
 * carries the JSESSIONID cookie held in g_sessionId, which each response may replace. Calls run
 * synchronously on the caller's thread.
 */
package com.minerex.bosshelper.network;

import android.content.Context;

import com.minerex.bosshelper.util.FileUtils;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 与服务器的 HTTP 通讯：表单 POST 到 地址 + action，应答为 JSON 文本，失败时返回 ""
 */
public class VagiHttpPost {
	//企业服务器地址，如 http://127.0.0.1:8080/SmartWork/，登录时查询得到并存入偏好设置 "CompanyIp"
	public static String HttpUrlBase = "";
	//调试时使用的端口
	public static int serverPort = 8080;
	public static int httpsServerPort = 8443;
	public static int tcpPort = 8000;
	//消息服务器的主机，与 tcpPort 组成 socket 地址；由系统属性 bosshelper.serverDomain 设置
	public static String serverDomain = System.getProperty("bosshelper.serverDomain", "");
	//会话 ID，随请求以 JSESSIONID 的 Cookie 发送
	public static String g_sessionId = "";
	//按企业账号查询企业服务器地址的中心服务器，以 "/" 结尾；由系统属性 bosshelper.centralUrl 设置
	public static String centralUrlBase = System.getProperty("bosshelper.centralUrl", "");

	/**
	 * One client for all calls, with a 10 s limit to connect and 30 s per read; execute() blocks
	 * for that long, so callers must be off the main thread.
	 */
	public static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

	private static final int RETRY_TIMES = 3;

	//发送到企业服务器（未存企业服务器地址时发送到中心服务器）
	public static String sendMessage(String action, List<? extends NameValuePair> params) {
		return post(getHttpUrlBase(), action, params);
	}

	//发送到企业服务器，失败时重试
	public static String sendMessageWithRetry(String action, List<NameValuePair> params) {
		String result = "";
		// Up to three tries, stopping at the first non-empty reply. A body that carries an error
		// code counts as success, because only "" triggers another try.
		for (int i = 0; i < RETRY_TIMES && result.isEmpty(); i++) {
			result = sendMessage(action, params);
		}
		return result;
	}

	//发送到中心服务器
	public static String sendMessageToCentral(String action, List<NameValuePair> params) {
		return post(centralUrlBase, action, params);
	}

	//下载文件到 saveDir，文件名取自地址
	public static boolean downloadFile(String url, String saveDir) {
		File dir = new File(saveDir);
		// Fails before any request when the directory cannot be created.
		if (!dir.exists() && !dir.mkdirs())
			return false;
		File file = new File(dir, FileUtils.getFileNameWithSuffix(url));
		Request.Builder builder = new Request.Builder().url(url);
		addSessionCookie(builder);
		// Try-with-resources closes the response and its body on every return path.
		try (Response response = okHttpClient.newCall(builder.build()).execute()) {
			if (!response.isSuccessful())
				return false;
			try (InputStream in = response.body().byteStream();
				 OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			}
			return true;
		} catch (Exception e) {
			LogUtils.log("downloadFile " + url + " " + e);
			// Deletes a partly written file, so a failed download leaves nothing under that name.
			file.delete();
			return false;
		}
	}

	//HttpUrlBase 为空时（如进程重启后）从偏好设置 "CompanyIp" 恢复；尚未查询过企业服务器时发送到中心服务器
	private static String getHttpUrlBase() {
		if (StringUtils.isStrEmpty(HttpUrlBase)) {
			Context context = GlobalConfig.MAIN_Context;
			if (context != null) {
				String companyIp = TrayPreferencesUtil.getInstance(context).getString("CompanyIp", "");
				// Copies whatever is stored, including "", so an empty preference still leads to
				// the central server below.
				if (companyIp != null)
					HttpUrlBase = companyIp;
			}
		}
		if (StringUtils.isStrEmpty(HttpUrlBase))
			return centralUrlBase;
		return HttpUrlBase;
	}

	private static String post(String base, String action, List<? extends NameValuePair> params) {
		// When both the company and central addresses are empty, returns "" without sending a
		// request.
		if (StringUtils.isStrEmpty(base)) {
			LogUtils.log("VagiHttpPost", "no server address for " + action);
			return "";
		}
		try {
			FormBody.Builder form = new FormBody.Builder();
			if (params != null) {
				for (NameValuePair pair : params) {
					// Null values are sent as empty strings.
					form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
				}
			}
			Request.Builder builder = new Request.Builder().url(base + action).post(form.build());
			addSessionCookie(builder);
			try (Response response = okHttpClient.newCall(builder.build()).execute()) {
				// Read before the status check, so a new session ID from an error reply is kept
				// too.
				saveSessionCookie(response);
				if (!response.isSuccessful()) {
					LogUtils.log("VagiHttpPost", action + " HTTP " + response.code());
					return "";
				}
				String body = response.body().string();
				return body == null ? "" : body;
			}
		} catch (Exception e) {
			LogUtils.log("VagiHttpPost", action + " " + e);
			return "";
		}
	}

	private static void addSessionCookie(Request.Builder builder) {
		if (!StringUtils.isStrEmpty(g_sessionId))
			builder.header("Cookie", "JSESSIONID=" + g_sessionId);
	}

	private static void saveSessionCookie(Response response) {
		for (String cookie : response.headers("Set-Cookie")) {
			// Keeps the part before the first ';'; for "JSESSIONID=ABC; Path=/; HttpOnly" it
			// stores "ABC". When several headers match, the last one wins.
			String first = cookie.split(";", 2)[0].trim();
			if (first.startsWith("JSESSIONID=")) {
				g_sessionId = first.substring("JSESSIONID=".length());
			}
		}
	}
}
