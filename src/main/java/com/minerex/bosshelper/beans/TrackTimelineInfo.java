/*
 * Wraps one day's timeline points; it has no setter, so the list is filled only by deserialization
 * and may be null.
 */
package com.minerex.bosshelper.beans;

import java.util.List;

/**
 * 一天的轨迹（queryUserTimelineGPSInfoRecordList 应答的 "trackTimeLineInfo"）
 */
public class TrackTimelineInfo {
	private List<TrackTimelinePointInfo> trackTimelineList;

	public List<TrackTimelinePointInfo> getTrackTimelineList() { return trackTimelineList; }
}
