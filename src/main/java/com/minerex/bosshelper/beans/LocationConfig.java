/*
 * Pairs the main location setting with its time periods; the TYPE_* constants are values of
 * LocationConfigLogPO.type, and TYPE_CUSTOM goes with configTimeList.
 */
package com.minerex.bosshelper.beans;

import java.util.List;

/**
 * 定位设置（登录应答 "LocationConfig"）：config 为主设置，configTimeList 为自定义的定位时间段
 */
public class LocationConfig {
	public static final int TYPE_NOT_LOCATION = 0;//不定位
	public static final int TYPE_CUSTOM = 1;//自定义定位时间

	private LocationConfigLogPO config;
	private List<LocationConfigTimePO> configTimeList;

	public LocationConfigLogPO getConfig() { return config; }
	public List<LocationConfigTimePO> getConfigTimeList() { return configTimeList; }
}
