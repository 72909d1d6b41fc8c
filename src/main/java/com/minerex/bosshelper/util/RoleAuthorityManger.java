package com.minerex.bosshelper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.minerex.bosshelper.ui.base.CustomAlertActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 角色权限：登录时服务器下发 "RoleAuthorityList"（功能 ID 的 JSON 数组，如 [20700,30201]），
 * 存于偏好设置 "RoleAuthorityList"
 */
public class RoleAuthorityManger {
	private static RoleAuthorityManger instance;
	private Set<Integer> authorityIds;

	private RoleAuthorityManger() {
	}

	public static synchronized RoleAuthorityManger getInstance() {
		if (instance == null)
			instance = new RoleAuthorityManger();
		return instance;
	}

	//登录后重新读取权限
	public static void reloadRoleAuthority(Context context) {
		RoleAuthorityManger manger = getInstance();
		synchronized (manger) {
			manger.authorityIds = load(context);
		}
	}

	//拥有列表中任一功能的权限即为有权限
	public synchronized boolean isAuthorized(Context context, List<Integer> funcIds) {
		if (authorityIds == null)
			authorityIds = load(context);
		if (funcIds == null)
			return false;
		for (Integer id : funcIds) {
			if (id != null && authorityIds.contains(id))
				return true;
		}
		return false;
	}

	//提示没有该功能的权限
	public void showNoAuthorityDialog(Activity activity) {
		Intent intent = new Intent(activity, CustomAlertActivity.class);
		intent.putExtra("title", "提示");
		intent.putExtra("message", "您没有该功能的权限，请联系管理员");
		intent.putExtra("just_positive", true);
		activity.startActivity(intent);
	}

	private static Set<Integer> load(Context context) {
		Set<Integer> ids = new HashSet<Integer>();
		String str = TrayPreferencesUtil.getInstance(context).getString("RoleAuthorityList", "");
		if (StringUtils.isStrEmpty(str))
			return ids;
		try {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				ids.add(array.getInt(i));
			}
		} catch (JSONException e) {
			LogUtils.log(LogUtils.getExceptionString(e));
		}
		return ids;
	}
}
