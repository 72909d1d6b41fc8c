/*
 * Fetches one trip record by ID, shows it, and lets a reviewer pass or reject it. onCreate shows a
 * waiting dialog and starts GetTripRecordByID on a worker thread. That thread stores the record in
 * trip and sends MSG_GET_TRIP to handler, whose onGetPageData fills the text and may reveal the
 * review area. A click starts UpdateState; its success message sets updateFlag and closes the
 * screen, and finish then returns RESULT_OK. Failures are sent to handler as BaseHandler's codes.
 */
package com.minerex.bosshelper.ui.trip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.TripInfo;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.CustomAlterSureUpdate;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.RoleAuthorityManger;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 出差详情：按 "ID"（出差单号）向服务器取出差单并显示。"Type" 为 1 且有审核出差的权限时，待审核（2）的出差单
 * 可填批注后通过（0）或驳回（1），成功后以 RESULT_OK 返回。"LeftText" 为返回按钮文字
 */
public class TripDetailActivity extends BaseActivity {
	private static final int MSG_GET_TRIP = 1;
	private static final int MSG_UPDATE_STATE_SUCCESS = 2;
	private TextView tripTv;
	private EditText noteEt;
	private UserDefineDialog dialog;
	private TripInfo trip;
	private boolean updateFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_detail);
		initNavigationBar();
		tripTv = (TextView) findViewById(R.id.trip_detail_tv);
		noteEt = (EditText) findViewById(R.id.note_textview);
		findViewById(R.id.pass_textview).setOnClickListener(listener);
		findViewById(R.id.reject_textview).setOnClickListener(listener);
		// The review area is hidden and the note read-only until onGetPageData finds the record
		// reviewable. Because of this, the buttons cannot be clicked before trip is set.
		findViewById(R.id.examine_view).setVisibility(View.GONE);
		noteEt.setEnabled(false);
		dialog = UserDefineDialog.show(this, "", "请求中...");
		new GetTripRecordByID(getIntent().getIntExtra("ID", 0)).start();
	}

	private void onGetPageData() {
		int state = trip.getStatement();//状态（0-通过1-驳回2-待审核）
		// Maps the status to text. For example, 1 gives 驳回; any value outside 0 to 2 gives an
		// empty string.
		String stateStr = state == 0 ? "已通过" : state == 1 ? "驳回" : state == 2 ? "待审核" : "";
		tripTv.setText("申请人：" + trip.getName()
				+ "\n申请时间：" + TimerTool.ConverTimeStamp4(trip.getCreate_time())
				+ "\n开始时间：" + TimerTool.ConverTimeStamp4(trip.getStart_time())
				+ "\n结束时间：" + TimerTool.ConverTimeStamp4(trip.getEnd_time())
				+ "\n出发地：" + trip.getStartplace()
				+ "\n目的地：" + trip.getDestination()
				+ "\n费用：" + String.format("%.2f", trip.getCost()) + "元"
				+ "\n出差事由：" + trip.getReason()
				+ "\n审核状态：" + stateStr);
		noteEt.setText(trip.getComment());
		// 30106: 审核出差申请的权限
		List<Integer> authoritylist = new ArrayList<Integer>();
		authoritylist.add(30106);
		// All three conditions must hold. For example, with "Type" 1, state 2 and right 30106 the
		// review area opens. A record that is already passed (0) stays read-only even for a
		// reviewer.
		if (getIntent().getIntExtra("Type", -1) == 1 && state == 2
				&& RoleAuthorityManger.getInstance().isAuthorized(this, authoritylist)) {
			findViewById(R.id.examine_view).setVisibility(View.VISIBLE);
			noteEt.setEnabled(true);
			noteEt.setHint("请输入批注");
			noteEt.setBackgroundResource(R.drawable.edit_bg);
		}
	}

	/** Pass and reject both need a note; then UpdateTripState sends 0 (pass) or 1 (reject) with it. */
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String text = noteEt.getText().toString();
			if (StringUtils.isStrEmpty(text)) {
				Intent intent = new Intent(TripDetailActivity.this, CustomAlterSureUpdate.class);
				intent.putExtra("title", "提示");
				intent.putExtra("message", "请填写批注");
				startActivity(intent);
			} else {
				dialog = UserDefineDialog.show(TripDetailActivity.this, "", "提交中...");
				dialog.setCancelable(false);
				// Both buttons share this listener, so the view id picks the decision:
				// pass_textview sends 0 and any other view sends 1. The dialog is not cancelable,
				// so the request cannot be left behind by a touch.
				new UpdateState(trip.getTripid(), v.getId() == R.id.pass_textview ? 0 : 1, text).start();
			}
		}
	};

	BaseHandler handler = new BaseHandler(this) {
		public void handleMessage(Message msg) {
			// The base handler runs first for every message. Only this screen's two codes are
			// handled below.
			super.handleMessage(msg);
			if (msg.what == MSG_GET_TRIP) {
				onGetPageData();
			} else if (msg.what == MSG_UPDATE_STATE_SUCCESS) {
				CustomToast.makeText(TripDetailActivity.this, "提交成功", 1500).show();
				findViewById(R.id.examine_view).setVisibility(View.GONE);
				updateFlag = true;
				// The 1500 ms delay matches the toast's duration, so the message stays visible
				// before the screen closes.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1500);
			}
		}
	};

	@Override
	public void finish() {
		// updateFlag is set only after a successful update. A back press after success therefore
		// still returns RESULT_OK. Otherwise no result is set and the caller gets the default
		// RESULT_CANCELED.
		if (updateFlag) {
			setResult(RESULT_OK, new Intent());
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null)
			dialog.dismiss();
	}

	/** Fetches one trip by ID; the record comes as "tripRecord". */
	private class GetTripRecordByID extends Thread {
		private int id;

		public GetTripRecordByID(int id) {
			this.id = id;
		}

		public void run() {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("TripID", id + ""));
			String result = VagiHttpPost.sendMessage("GetTripRecordByID", params);
			dialog.dismiss();
			if (result.isEmpty()) {
				handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				return;
			}
			ActionResult ret = new ActionResult(result, "");
			if (ret.isActionSucess()) {
				try {
					// trip is assigned before the message is sent, so onGetPageData on the main
					// thread reads the new record. If "tripRecord" is missing, MSG_DATA_ERROR is
					// sent instead.
					trip = new Gson().fromJson(ret.getJsonObject().getString("tripRecord"), TripInfo.class);
					handler.sendEmptyMessage(MSG_GET_TRIP);
				} catch (JSONException e) {
					handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				}
			} else if (30 == ret.getActionResult()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(TripDetailActivity.this, "记录不存在", 1500).show();
					}
				});
			} else {
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}

	/** Sends the review decision and note for one trip. */
	private class UpdateState extends Thread {
		private int tripID;
		private int state;//（0-通过1-驳回）
		private String comment;

		public UpdateState(int tripID, int state, String comment) {
			this.tripID = tripID;
			this.state = state;
			this.comment = comment;
		}

		public void run() {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("TripID", tripID + ""));
			// Statement carries the decision chosen by the click listener: 0 to pass, 1 to reject.
			params.add(new BasicNameValuePair("Statement", state + ""));
			params.add(new BasicNameValuePair("Comment", comment));
			String result = VagiHttpPost.sendMessage("UpdateTripState", params);
			dialog.dismiss();
			if (result.isEmpty()) {
				handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				return;
			}
			if (new ActionResult(result).isActionSucess()) {
				handler.sendEmptyMessage(MSG_UPDATE_STATE_SUCCESS);
			} else {
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}
}
