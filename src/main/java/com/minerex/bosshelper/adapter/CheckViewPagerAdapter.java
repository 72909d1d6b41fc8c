/*
 * Pages a check-in screen where each page is one shift built from two consecutive CheckEnable
 * rules. instantiateItem inflates a page and gives it the dark background when its position equals
 * viewIdx. It fills both halves through bindRule and wires five click targets to the three
 * optional listeners. The listeners are read at click time, so they may be set after pages exist.
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page; that is how
 * a new viewIdx or new records reach the screen.
 */
package com.minerex.bosshelper.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.CheckEnable;
import com.minerex.bosshelper.beans.CheckRecord;
import com.minerex.bosshelper.util.TimerTool;

import java.util.List;

/**
 * 考勤打卡页：每页一个班次，由 checkEnableList 中相邻的两条规则组成（第 2n 条签到、第 2n+1 条签退）。
 * 未打卡时显示规定时间和打卡按钮；已打卡时显示打卡时间和结果，异常的可点“异常说明”。页面的 tag 为页号
 */
public class CheckViewPagerAdapter extends PagerAdapter {

	/**
	 * Receives taps on the sign-in button and on the sign-in exception text; neither callback
	 * passes the page position.
	 */
	public interface OnCheckInClickListener {
		void onCheckInClick();

		void OnCheckInExceptionClick();
	}

	/**
	 * Receives taps on the midway check button, which every page wires to this one listener.
	 */
	public interface OnMidwayCheckClickListener {
		void onMidwayCheckClick();
	}

	/**
	 * Sign-out counterpart of OnCheckInClickListener, again without a page position.
	 */
	public interface OnCheckOutClickListener {
		void onCheckOutClick();

		void OnCheckOutExceptionClick();
	}

	private final Context context;
	/**
	 * Held by reference, so changes the owner makes to the list appear after notifyDataSetChanged.
	 * With an odd number of rules, the last one has no partner and is not shown.
	 */
	private final List<CheckEnable> checkEnableList;
	private OnCheckInClickListener checkInClickListener;
	private OnMidwayCheckClickListener midwayCheckClickListener;
	private OnCheckOutClickListener checkOutClickListener;
	/**
	 * Position of the page drawn with the dark background; defaults to the first page.
	 */
	private int viewIdx = 0;

	public CheckViewPagerAdapter(Context context, List<CheckEnable> checkEnableList) {
		this.context = context;
		this.checkEnableList = checkEnableList;
	}

	public void setCheckInClickListener(OnCheckInClickListener listener) {
		this.checkInClickListener = listener;
	}

	public void setMidwayCheckClickListener(OnMidwayCheckClickListener listener) {
		this.midwayCheckClickListener = listener;
	}

	public void setCheckOutClickListener(OnCheckOutClickListener listener) {
		this.checkOutClickListener = listener;
	}

	//当前选中的页
	public void setViewIdx(int viewIdx) {
		// Only pages built after this call change; existing pages need notifyDataSetChanged to be
		// redrawn.
		this.viewIdx = viewIdx;
	}

	@Override
	public int getCount() {
		// Integer division pairs the rules: 5 rules give 2 pages and the fifth is dropped, and a
		// null list gives 0.
		return checkEnableList == null ? 0 : checkEnableList.size() / 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching, so the page is fully bound before container.addView adds it
		// once. Attaching here as well would give the view a parent, and addView would then fail.
		View view = LayoutInflater.from(context).inflate(R.layout.check_view_pager_item, container, false);
		// The position tag lets a page view be found with findViewWithTag.
		view.setTag(position);
		// With viewIdx 1, page 1 is dark and pages 0 and 2 are light.
		view.findViewById(R.id.check_page_item_container).setBackgroundResource(position == viewIdx
				? R.drawable.corner_check_title_dark_bg : R.drawable.corner_check_title_light_bg);
		// Page 1, for example, uses rule 2 for sign-in and rule 3 for sign-out.
		bindRule(view, checkEnableList.get(position * 2), "签到", R.id.check_in_time_tv, R.id.check_in_btn, R.id.check_in_exception_tv);
		bindRule(view, checkEnableList.get(position * 2 + 1), "签退", R.id.check_out_time_tv, R.id.check_out_btn, R.id.check_out_exception_tv);

		view.findViewById(R.id.check_in_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is checked when tapped, so with no listener set the tap does
				// nothing.
				if (checkInClickListener != null)
					checkInClickListener.onCheckInClick();
			}
		});
		view.findViewById(R.id.check_in_exception_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInClickListener != null)
					checkInClickListener.OnCheckInExceptionClick();
			}
		});
		view.findViewById(R.id.check_out_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkOutClickListener != null)
					checkOutClickListener.onCheckOutClick();
			}
		});
		view.findViewById(R.id.check_out_exception_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkOutClickListener != null)
					checkOutClickListener.OnCheckOutExceptionClick();
			}
		});
		view.findViewById(R.id.check_midway_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (midwayCheckClickListener != null)
					midwayCheckClickListener.onMidwayCheckClick();
			}
		});
		// The view itself is returned as the page key, which matches the identity test in
		// isViewFromObject.
		container.addView(view);
		return view;
	}

	//规定时间；已打卡时加上打卡时间与结果，按钮不再可点，异常的记录显示“异常说明”
	private void bindRule(View page, CheckEnable rule, String name, int timeId, int buttonId, int exceptionId) {
		TextView timeTv = (TextView) page.findViewById(timeId);
		Button button = (Button) page.findViewById(buttonId);
		View exceptionTv = page.findViewById(exceptionId);
		// Any time below 0, not just -1, shows the no-limit label instead of a formatted time.
		String text = name + "时间：" + (rule.getTime() > -1 ? TimerTool.getCheckTimeFormat(rule.getTime()) : "不限");
		CheckRecord record = rule.getCheckRecord();
		if (record == null) {
			button.setEnabled(true);
			exceptionTv.setVisibility(View.GONE);
		} else {
			// Adds a second line with the punch time and result label; for example, isNormal 1
			// appends 迟到.
			text += "\n已" + name + "：" + TimerTool.ConverTimeStamp9(record.getTimeStamp()) + " " + getResultText(record.getIsNormal());
			button.setEnabled(false);
			// Any nonzero result, including codes the switch does not list, shows the exception
			// link.
			exceptionTv.setVisibility(record.getIsNormal() == 0 ? View.GONE : View.VISIBLE);
		}
		timeTv.setText(text);
	}

	/**
	 * Maps CheckRecord.isNormal codes to labels; unknown codes fall back to the generic 异常.
	 */
	private static String getResultText(int isNormal) {
		switch (isNormal) {
			case 0:
				return "正常";
			case 1:
				return "迟到";
			case -1:
				return "早退";
			case 4:
				return "GPS异常";
			case 5:
				return "迟到且GPS异常";
			case 6:
				return "早退且GPS异常";
			case 7:
				return "不在考勤地点";
			case 8:
				return "迟到且不在考勤地点";
			case 9:
				return "早退且不在考勤地点";
			default:
				return "异常";
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view returned by instantiateItem for this position.
		container.removeView((View) object);
	}

	//数据变化时重建各页
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
