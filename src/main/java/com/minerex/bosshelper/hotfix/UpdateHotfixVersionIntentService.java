package com.minerex.bosshelper.hotfix;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.beans.H5HotfixConfig;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 向服务器查询 H5 热更新配置，比本地的 HotfixVersion 新时交给 DownloadHotfixIntentService 下载
 *
 * Action "queryH5HotfixConfig", params "OSType"="1", "HotfixVersion1", "HotfixVersion2" (the
 * installed H5 versions). Reply: "actionResult" 0 and "hotfixConfig", an H5HotfixConfig object
 * (version1, version2, path, checkcode, isForce, updateContent). A config is newer when its
 * version1 equals the stored HotfixVersion1 and its version2 is greater than HotfixVersion2,
 * the same test TabMainActivity makes before offering it.
 */
public class UpdateHotfixVersionIntentService extends IntentService {

	public UpdateHotfixVersionIntentService() {
		this("");
	}

	public UpdateHotfixVersionIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(this);
			int version1 = settings.getInt("HotfixVersion1", 0);
			int version2 = settings.getInt("HotfixVersion2", 0);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("OSType", "1"));
			params.add(new BasicNameValuePair("HotfixVersion1", String.valueOf(version1)));
			params.add(new BasicNameValuePair("HotfixVersion2", String.valueOf(version2)));
			String result = VagiHttpPost.sendMessage("queryH5HotfixConfig", params);
			if (result.isEmpty()) {
				return;
			}
			ActionResult actionResult = new ActionResult(result, "");
			if (!actionResult.isActionSucess()) {
				LogUtils.log("queryH5HotfixConfig failed:" + actionResult.getActionResult());
				return;
			}
			JSONObject jsonObject = actionResult.getJsonObject();
			if (!jsonObject.has("hotfixConfig") || jsonObject.isNull("hotfixConfig")) {
				return;
			}
			String hotfixConfigStr = jsonObject.getString("hotfixConfig");
			H5HotfixConfig config = new Gson().fromJson(hotfixConfigStr, new TypeToken<H5HotfixConfig>() {
			}.getType());
			if (config != null && config.getVersion1() == version1 && config.getVersion2() > version2) {
				Intent downloadIntent = new Intent();
				downloadIntent.setClass(this, DownloadHotfixIntentService.class);
				downloadIntent.putExtra("HotfixConfigStr", hotfixConfigStr);
				startService(downloadIntent);
			}
		} catch (Exception e) {
			LogUtils.log(LogUtils.getExceptionString(e));
		}
	}
}
