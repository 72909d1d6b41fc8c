/*
 * Binds check boxes to ConfigurationSp switches. Once init supplies the store, initCheckBox shows
 * the stored value, or ConfigurationSp's default, and writes each later toggle back under the same
 * key and dimension.
 */
package com.meedoon.smarttalk.ui.helper;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.meedoon.smarttalk.DB.sp.ConfigurationSp;

/**
 * 把设置项的勾选框与 ConfigurationSp 中的值对应起来
 */
public class CheckboxConfigHelper {
	private ConfigurationSp configMgr;

	public void init(ConfigurationSp configMgr) {
		this.configMgr = configMgr;
	}

	public ConfigurationSp getConfigMgr() {
		return configMgr;
	}

	/**
	 * 勾选框显示存储的值，改动时存回；尚未 init 时不做任何事
	 */
	public void initCheckBox(CheckBox checkBox, final String key, final ConfigurationSp.CfgDimension dimension) {
		if (configMgr == null || checkBox == null) {
			return;
		}
		// Set before the listener is attached, so showing the stored value does not write it back.
		checkBox.setChecked(configMgr.getCfg(key, dimension));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				configMgr.setCfg(key, dimension, isChecked);
			}
		});
	}
}
