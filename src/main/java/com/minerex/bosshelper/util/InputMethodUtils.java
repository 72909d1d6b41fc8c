/*
 * Wraps the system InputMethodManager to show, hide or toggle the soft keyboard and to report
 * whether a view is the keyboard's current target. Each method fetches the manager from the
 * Context it is given. show, hide and toggle write it into a shared static field, while isShow
 * uses a local one. hide casts its Context to Activity, so it must be given an Activity.
 */
package com.minerex.bosshelper.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * 输入法辅助类，包括如下功能
 * 1、显示输入法
 * 2、隐藏输入法
 * 3、输入法切换
 * 4、输入法显示状态判断
 *
 */
public class InputMethodUtils {
	/**
	 * Overwritten on each show, hide and toggle call before it is used, so it carries no state
	 * from one call to the next.
	 */
	private static InputMethodManager imm;

	//显示输入法 (即弹出键盘)
	public static void show(Context mContext, View edittext){
		//得到InputMethodManager的实例
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		//显示soft input
		imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
	}

	//隐藏输入法 (即隐藏键盘)
	public static void hide(Context mContext){
		//获取当前屏幕内容的宿主视图
		View mView = ((Activity)mContext).getWindow().peekDecorView();
		// With no decor view, or with a window not yet attached (no token), there is nothing to
		// hide and the call does nothing.
		if(mView != null && mView.getWindowToken() != null){
			//得到InputMethodManager的实例
			imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			//关闭soft input
			imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
		}
	}

	//将输入法的显示状态取反（即切换键盘开关）
	public static void toggle(Context mContext){
		//得到InputMethodManager的实例
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		//切换soft input
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	//判断输入法键盘是否显示（即键盘显示状态）
	public static boolean isShow(Context mContext, View mEditText) {
		Object object = mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		System.out.println(object);
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive(view) is true when the view is the input method's active target, so the result
		// reflects focus on that view rather than whether the keyboard is drawn on screen.
		boolean isOpen = imm.isActive(mEditText);// isOpen若返回true，则表示输入法打开
		List<InputMethodInfo> inputMethodInfoList = imm.getEnabledInputMethodList();
		for (int i = 0, size = inputMethodInfoList.size(); i < size; i++)
		{
			InputMethodInfo inputMethodInfo = inputMethodInfoList.get(i);
			// Reads the system's default input method ID from secure settings on every pass and
			// stops at the first enabled method with the same ID.
			if (inputMethodInfo.getId().equals(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD)))
			{
				// 找到当前默认输入法
				break;
			}
		}
		// The result depends only on the isActive check above.
		return isOpen ;
	}
}
