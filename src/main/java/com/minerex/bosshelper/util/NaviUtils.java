/*
 * Launches turn-by-turn navigation from one GpsPointBean to another in one of two external map
 * apps, putting the latitude and longitude of both points into the app's URI. Each method returns
 * true as soon as startActivity returns and false if anything throws. The first one only prints
 * the error, while the second also shows a Toast.
 */
package com.minerex.bosshelper.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.minerex.bosshelper.beans.GpsPointBean;

import java.net.URISyntaxException;

/**
 * 导航函数
 * 集合百度地图、高德地图导航
 *
 */
public class NaviUtils {
    /**
	 * 百度地图导航
     */
    public static boolean NaviByBaidu(Context mContext, GpsPointBean beginPoint, GpsPointBean endPoint) {
        try {
            // The "#Intent;scheme=...;package=...;end" suffix lets Intent.getIntent fix the scheme
            // and target package. Coordinates go in through plain string conversion and are
            // declared as WGS84. A null point throws here, and the general catch turns that into
            // false.
            Intent intent = Intent.getIntent("intent://map/direction?" +
                        "origin=latlng:"+beginPoint.m_lat+","+beginPoint.m_lon+"|name:起点&"+ //起点
                        "destination=latlng:"+endPoint.m_lat+","+endPoint.m_lon+"|name:终点&"+ //终点
                        "mode=driving&"+ //导航路线方式
                        "origin_region=&" + //起点城市
                        "destination_region=&" +  //终点城市
                        "src=示例应用&" +
                        "coord_type=wgs84#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"); //坐标类型
            // If the target app is not installed, this throws ActivityNotFoundException, which the
            // second catch turns into false.
            mContext.startActivity(intent);
            return true; //调起百度地图app
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * 高德地图导航
	 */
	public static boolean NaviByGaode(Context mContext, GpsPointBean beginPoint, GpsPointBean endPoint) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("androidamap://route?" +
							"sourceApplication=示例应用&slat="+beginPoint.m_lat+"&slon="+beginPoint.m_lon+
							"&sname=起点&dlat="+endPoint.m_lat+"&dlon="+endPoint.m_lon+"&dname=终点&dev=1&m=2&t=2"));
			// Limiting the intent to one package keeps any other app from handling the URI, so a
			// device without that app throws here, and the user gets the Toast.
			intent.setPackage("com.autonavi.minimap");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			mContext.startActivity(intent);
			return true; //调起高德地图app
		} catch (Exception e) {
			//跳转失败代码
			Toast.makeText(mContext, "导航出现问题，无法进行导航", Toast.LENGTH_LONG).show();
		}
		return false;
	}
}
