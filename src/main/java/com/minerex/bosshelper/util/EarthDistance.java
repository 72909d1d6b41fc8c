package com.minerex.bosshelper.util;

/**
 * 两点间的地面距离（米），按球面大圆（半径 6378137 米）计算；参数先经度后纬度
 */
public class EarthDistance {
	private static final double EARTH_RADIUS = 6378137.0;

	public static double GetDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
