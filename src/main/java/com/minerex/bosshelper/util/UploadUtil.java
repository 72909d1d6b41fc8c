/*
 * Sends a file and a PicFolder form field as a multipart POST with the session cookie, through one
 * OkHttp client shared by every call. uploadFile returns the response body as text, or null on a
 * non-2xx status or on any exception. uploadFileForFull parses that text as JSON and picks out its
 * url and thumbnailUrl fields.
 */
package com.minerex.bosshelper.util;

import com.minerex.bosshelper.network.VagiHttpPost;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传：multipart/form-data POST 到给定地址
 */
public class UploadUtil {
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

	//上传文件，返回服务器的应答，失败返回 null
	public static String uploadFile(File file, String url, int picFolder) {
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("PicFolder", String.valueOf(picFolder))
				.addFormDataPart("file", file.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), file))
				.build();
		Request request = new Request.Builder().url(url)
				.header("Cookie", "JSESSIONID=" + VagiHttpPost.g_sessionId).post(body).build();
		try (Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful())
				return null;
			return response.body().string();
		} catch (Exception e) {
			LogUtils.log(LogUtils.getExceptionString(e));
			return null;
		}
	}

	//上传原图，返回原图与缩略图的地址，失败返回 null
	public static String[] uploadFileForFull(File file, String url, int picFolder) {
		String result = uploadFile(file, url, picFolder);
		if (result == null)
			return null;
		try {
			JSONObject json = new JSONObject(result);
			// A missing field or a body that is not JSON throws here and ends in null, just like a
			// failed upload.
			return new String[]{json.getString("url"), json.getString("thumbnailUrl")};
		} catch (Exception e) {
			LogUtils.log(LogUtils.getExceptionString(e));
			return null;
		}
	}
}
