/*
 * Removes drift from a run of track points by checking the speed between each point and the last
 * point kept, in meters per second against MAX_SPEED.
 */
package com.minerex.bosshelper.ui.location;

import com.minerex.bosshelper.beans.TrackTimelinePointInfo;
import com.minerex.bosshelper.util.EarthDistance;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹点处理
 */
public class LocationUtils {
	//两点间的速度超过它（米/秒，约 216 千米/小时）的点视为漂移点
	private static final double MAX_SPEED = 60;

	/**
	 * 去掉轨迹段中的漂移点：与上一个保留点之间的速度超过 MAX_SPEED 的点不要。
	 *
	 * @return 保留下的点（按原顺序），不足两个点时为 null
	 */
	public static List<TrackTimelinePointInfo> getContrailPoint(List<TrackTimelinePointInfo> points) {
		List<TrackTimelinePointInfo> kept = new ArrayList<>();
		for (TrackTimelinePointInfo point : points) {
			if (kept.isEmpty()) {
				kept.add(point);
				continue;
			}
			TrackTimelinePointInfo last = kept.get(kept.size() - 1);
			// Distance is measured from the last kept point, not the last point seen, so after one
			// jump is dropped the next point is compared with the point before the jump.
			double distance = EarthDistance.GetDistance(last.getLon(), last.getLat(), point.getLon(), point.getLat());
			// The gap is at least 1 second, so equal or reversed times cannot divide by zero. For
			// example, 700 m in 10 s is 70 m/s, which is over 60, so the point is dropped.
			int seconds = Math.max(1, time(point) - time(last));
			if (distance / seconds <= MAX_SPEED) {
				kept.add(point);
			}
		}
		return kept.size() < 2 ? null : kept;
	}

	//停留点与移动段的时间取开始时间
	private static int time(TrackTimelinePointInfo point) {
		return point.getTimestamp() != 0 ? point.getTimestamp() : point.getStarttime();
	}
}
