/*
 * Shows one daily report loaded by ID and, depending on the "Type" extra, lets the user review it
 * (approve or reject with a note) or edit its content. onCreate reads the intent extras, sets up
 * the views and the right navigation button, then starts GetWorkInfo; the fields that thread fills
 * are read later by the handler on MSG_UPDATE_SUCCESS to populate the views. Review actions start
 * UpdateState and edits start SubThread; each posts a request off the main thread and reports
 * through the shared handler, which on success sets changeState and finishes the screen after 1500
 * ms. finish() turns changeState into a RESULT_OK result, and the shared dialog field holds the
 * latest progress dialog, which the worker threads dismiss.
 */
package com.minerex.bosshelper.ui.daily;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.CustomAlterSureUpdate;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.InputMethodUtils;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.PopWindowReview;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkDailyDetailActivity extends BaseActivity {
	/**
	 * Report fields written by GetWorkInfo; they keep these defaults (-1 or empty) until a load
	 * succeeds, and the handler shows "无" for empty text.
	 */
	private int userID = -1;
	private int timeStamp = -1;
	private String contentString = "";
	private String nameString = "";
	private String commentString = "";

	/**
	 * Handler "what" codes. These three must stay distinct because handleMessage branches on them.
	 * The codes MSG_ACTION_FAILED and MSG_DATA_ERROR have no branch here and only reach super.handleMessage.
	 */
	private final static int MSG_UPDATE_SUCCESS = 0;
	private final static int SUB_SUCCESS = 2;

	/**
	 * Report ID from the "ID" extra; -1 means no load is started in onCreate.
	 */
	private int id;

	private TextView name_textview;
	private TextView time_textview;
	private EditText content_textview;
	private TextView state_textview;
	private TextView passTextView;
	private TextView rejectTextView;
	private EditText notEditText;
	/**
	 * Review state, first from the "State" extra and then replaced by the loaded value; per the
	 * labels, 0 is approved, 1 rejected and 2 pending review.
	 */
	private int state;
	private UserDefineDialog dialog;

	/**
	 * Handler code 1, kept apart from MSG_UPDATE_SUCCESS (0) and SUB_SUCCESS (2).
	 */
	private int UPDATE_STATE_SUCCESS = 1;

	/**
	 * Edit-mode toggle for type 2: false means the right button reads "编辑", true means it reads
	 * "提交" and the next click submits.
	 */
	boolean isSub = false;

	private PopWindowReview popWindow;

	private Button rightButton;

	/**
	 * Screen mode from the "Type" extra: 0 enables the review button and note field, 1 hides the
	 * right button, 2 allows editing the content; -1 if absent.
	 */
	private int type = -1;

	/**
	 * Set only after a successful submit; finish() checks it to decide whether to set RESULT_OK.
	 */
	private boolean changeState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_daily_detail);

		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		
		final Button btn_left = navigationBar.getBtn_left();
		// This path sets RESULT_OK before finishing, so the caller gets OK even if nothing was
		// changed.
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		rightButton = navigationBar.getBtn_right();

		name_textview = (TextView) findViewById(R.id.name_textview);
		time_textview = (TextView) findViewById(R.id.time_textview);
		state_textview = (TextView) findViewById(R.id.state_textview);
		content_textview = (EditText) findViewById(R.id.content_textview);
		passTextView = (TextView) findViewById(R.id.pass_textview);
		rejectTextView = (TextView) findViewById(R.id.reject_textview);
		notEditText = (EditText) findViewById(R.id.note_textview);

		Intent intent = getIntent();

		// Without an intent no extras exist, so mode setup and loading are both skipped.
		if (intent == null) {
			return;
		}

		type = intent.getIntExtra("Type", -1);
		state = intent.getIntExtra("State", -1);

		if (type == 2) {
			btn_left.setText("日报");
		} else {
			btn_left.setText("日报管理");
		}
		
		// A non-empty "LeftText" extra overrides the label chosen from type above.
		String leftText = getIntent().getStringExtra("LeftText");
		if(!StringUtils.isStrEmpty(leftText))
			btn_left.setText(leftText);

		id = intent.getIntExtra("ID", -1);

		// With type -1 none of the branches run and the right button keeps its layout defaults.
		if (type != -1) {
			if (type == 1) {
				rightButton.setVisibility(View.INVISIBLE);
			} else if (type == 0) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText("审核");
				notEditText.setBackgroundResource(R.drawable.edit_bg);
				notEditText.setEnabled(true);
				rightButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodUtils.hide(WorkDailyDetailActivity.this);
						// A review needs a note: with an empty note an alert activity opens and no
						// popup is shown.
						if (StringUtils.isStrEmpty(notEditText.getText()
								.toString())) {
							Intent intent = new Intent(
									WorkDailyDetailActivity.this,
									CustomAlterSureUpdate.class);
							intent.putExtra("title", "提示");
							intent.putExtra("message", "请填写批注");
							startActivity(intent);
							return;
						}

						View.OnClickListener itemsOnClick = new OnClickListener() {

							public void onClick(View v) {

								// The pass choice sends state 0 and the reject choice sends state
								// 1, each with the note text as typed.
								if (v.getId() == R.id.passbn_pop) {
									dialog = UserDefineDialog.show(
											WorkDailyDetailActivity.this, "",
											"提交中...");
									dialog.setCancelable(false);
									String note = notEditText.getText()
											.toString();
									new UpdateState(id, 0, note).start();
									popWindow.dismiss();

								} else if (v.getId() == R.id.rejectbn_pop) {

									dialog = UserDefineDialog.show(
											WorkDailyDetailActivity.this, "",
											"提交中...");
									dialog.setCancelable(false);
									String note = notEditText.getText()
											.toString();
									new UpdateState(id, 1, note).start();
									popWindow.dismiss();

								}

							}

						};

						// A new popup is built on every click of the review button, wired to the
						// listener above.
						popWindow = new PopWindowReview(
								WorkDailyDetailActivity.this, itemsOnClick);
						// 设置layout在PopupWindow中显示的位置
						popWindow.showAtLocation(
								findViewById(R.id.container),
								Gravity.BOTTOM, 0, 0);
						popWindow.update();
					}
				});
			} else if (type == 2) {
				notEditText.setEnabled(false);
				notEditText.setFocusable(false);
				notEditText.setBackgroundColor(getResources().getColor(
						R.color.list_bn));
				passTextView.setVisibility(View.GONE);
				rejectTextView.setVisibility(View.GONE);

				LinearLayout last_div = (LinearLayout) this
						.findViewById(R.id.last_div);
				last_div.setVisibility(View.GONE);

				// This uses the state from the extra, so an already approved report hides the edit
				// button before any loading.
				if (state == 0) {
					rightButton.setVisibility(View.INVISIBLE);
				}
				rightButton.setText("编辑");

				rightButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Two-click flow: the first click unlocks the content field, the second
						// validates and submits it.
						if (!isSub) {
							isSub = true;
							rightButton.setText("提交");
							content_textview.setEnabled(true);
							content_textview
									.setBackgroundResource(R.drawable.edit_bg);

						} else {
							String nameStr = name_textview.getText().toString();
							String contentStr = content_textview.getText()
									.toString();

							// On empty content the method returns with isSub still true, so the
							// field stays editable for another try.
							if (StringUtils.isStrEmpty(contentStr)) {
								CustomToast.makeText(
										WorkDailyDetailActivity.this, "日报内容不能为空",
										1500).show();
								return;
							}
							isSub = false;
							rightButton.setText("编辑");
							content_textview.setEnabled(false);
							content_textview.setBackgroundColor(Color.TRANSPARENT);
							content_textview.setText(contentStr);
							content_textview.setTextColor(Color.BLACK);

							dialog = UserDefineDialog.show(
									WorkDailyDetailActivity.this, "", "更新中...");
							dialog.setCancelable(false);
							// The field is locked again before the request starts, so the text
							// shown is what was submitted.
							new SubThread(id, userID, timeStamp, contentStr,
									nameStr).start();
						}
					}
				});
			}
		}

		String tagStr = "";
		// Initial status from the extra; the handler repeats this logic once the server state
		// arrives.
		if (state == 0) {
			passTextView.setVisibility(View.GONE);
			rejectTextView.setVisibility(View.GONE);
			notEditText.setBackgroundResource(R.drawable.edit_bg);
			tagStr = "已通过";
		} else if (state == 1) {
			passTextView.setVisibility(View.GONE);
			rejectTextView.setVisibility(View.GONE);
			notEditText.setBackgroundResource(R.drawable.edit_bg);
			tagStr = "驳回";
		} else if (state == 2) {
			passTextView.setOnClickListener(listener);
			rejectTextView.setOnClickListener(listener);
			tagStr = "待审核";
		}
		state_textview.setText(tagStr);

		// The dialog cannot be cancelled, so it stays until GetWorkInfo dismisses it on any of its
		// exits.
		if (id != -1) {
			dialog = UserDefineDialog.show(this, "", "更新中...");
			dialog.setCancelable(false);

			new GetWorkInfo(id).start();
		}
	}

	@Override
	public void finish() {
		// Without a change the result is left as set elsewhere (the back button sets OK itself).
		if (changeState) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}

		super.finish();
	}

	/**
	 * Attached to the pass and reject views only when state is 2, so they do nothing for finished
	 * reviews.
	 */
	View.OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == passTextView.getId()) {

				dialog = UserDefineDialog.show(WorkDailyDetailActivity.this,
						"", "提交中...");
				dialog.setCancelable(false);
				String note = notEditText.getText().toString();
				new UpdateState(id, 0, note).start();

			} else if (v.getId() == rejectTextView.getId()) {

				dialog = UserDefineDialog.show(WorkDailyDetailActivity.this,
						"", "提交中...");
				dialog.setCancelable(false);
				String note = notEditText.getText().toString();
				new UpdateState(id, 1, note).start();

			} else if (v.getId() == content_textview.getId()) {
			}
		}
	};

	/**
	 * Posts UpdateDailyReportState with ID, State and Comment; e.g. approving report 42 with note
	 * "ok" sends ID=42, State=0, Comment=ok.
	 */
	class UpdateState extends Thread {
		private int id;
		private int state;
		private String comment;

		public UpdateState(int id, int state, String comment) {
			this.id = id;
			this.state = state;
			this.comment = comment;
		}

		@Override
		public void run() {
			List<NameValuePair> valuePairs = new ArrayList<>();
			valuePairs.add(new BasicNameValuePair("ID", "" + id));
			valuePairs.add(new BasicNameValuePair("State", "" + state));
			valuePairs.add(new BasicNameValuePair("Comment", "" + comment));
			String response = VagiHttpPost.sendMessage(
					"UpdateDailyReportState", valuePairs);

			// An empty response closes the dialog but sends no message, so no toast appears and
			// the screen stays open.
			if (response.isEmpty()) {
				dialog.dismiss();
				return;
			}

			ActionResult actionResult = new ActionResult(response);
			if (actionResult.isActionSucess()) {
				Message message = new Message();
				message.what = UPDATE_STATE_SUCCESS;
				handler.sendMessage(message);

				dialog.dismiss();
			} else {
				dialog.dismiss();
				// A failed action reaches only the base handling, since handleMessage has no
				// branch for this code.
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}

	/**
	 * Posts UpdateDailyReportRecord with the report ID and new content, then reports SUB_SUCCESS
	 * or failure to the handler.
	 */
	class SubThread extends Thread {
		private int id;
		private int userId;
		private int timeStamp;
		private String contentString;
		private String nameString;

		public SubThread(int id, int userId, int timeStamp,
				String contentString, String nameString) {
			super();
			this.id = id;
			this.userId = userId;
			this.timeStamp = timeStamp;
			this.contentString = contentString;
			this.nameString = nameString;
		}

		@Override
		public void run() {
			List<NameValuePair> valuePairs = new ArrayList<>();
			valuePairs.add(new BasicNameValuePair("ID", "" + id));
			// Type is sent as the fixed string "0" whatever the activity's own type is.
			valuePairs.add(new BasicNameValuePair("Type", "0"));
			valuePairs.add(new BasicNameValuePair("Content", ""
					+ contentString));
			String response = VagiHttpPost.sendMessage(
					"UpdateDailyReportRecord", valuePairs);

			if (response.isEmpty()) {
				dialog.dismiss();
				return;
			}

			ActionResult actionResult = new ActionResult(response);
			if (actionResult.isActionSucess()) {
				Message message = new Message();
				message.what = SUB_SUCCESS;
				handler.sendMessage(message);

				dialog.dismiss();
			} else {
				dialog.dismiss();
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}

	/**
	 * Receives the codes from all three worker threads; super.handleMessage runs first for every
	 * code, including the failure codes handled only there.
	 */
	BaseHandler handler = new BaseHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == MSG_UPDATE_SUCCESS) {
				if (timeStamp != -1) {
					time_textview.setText(TimerTool.ConverTimeStamp2(timeStamp));
				}

				// Null or empty text is shown as "无"; the same rule applies to content below.
				if (nameString == null || nameString.length() == 0) {
					name_textview.setText("无");
				} else {
					name_textview.setText(nameString);
				}

				if (contentString == null || contentString.length() == 0) {
					content_textview.setText("无");
				} else {
					content_textview.setText(contentString);
				}

				// An empty comment shows an input hint in review mode (type 0) and the text "无" in
				// other modes.
				if (commentString == null || commentString.length() == 0) {
					if (type == 0) {
						notEditText.setHint("请输入批注");
					} else {
						notEditText.setText("无");
					}
				} else {
					notEditText.setText(commentString);
				}

				// Same status logic as in onCreate, now driven by the state loaded from the
				// server.
				String tagStr = "";
				if (state == 0) {
					passTextView.setVisibility(View.GONE);
					rejectTextView.setVisibility(View.GONE);
					notEditText.setBackgroundResource(R.drawable.edit_bg);
					tagStr = "已通过";
				} else if (state == 1) {
					passTextView.setVisibility(View.GONE);
					rejectTextView.setVisibility(View.GONE);
					notEditText.setBackgroundResource(R.drawable.edit_bg);
					tagStr = "驳回";
				} else if (state == 2) {
					passTextView.setOnClickListener(listener);
					rejectTextView.setOnClickListener(listener);
					tagStr = "待审核";
				}
				
				state_textview.setText(tagStr);
			} else if (msg.what == UPDATE_STATE_SUCCESS) {
				changeState = true;
				CustomToast.makeText(WorkDailyDetailActivity.this, "提交成功", 1500)
						.show();

				// The button is disabled so no second submit can start during the delay before the
				// screen closes.
				rightButton.setEnabled(false);

				// Finishing after 1500 ms lets the 1500 ms toast show first; finish() then returns
				// RESULT_OK since changeState is true.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1500);
			}else if(msg.what == SUB_SUCCESS){
				changeState = true;
				rightButton.setEnabled(false);
				CustomToast.makeText(WorkDailyDetailActivity.this, "提交成功", 1500)
				.show();
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1500);
			}
		};
	};

	/**
	 * Loads one report with GetDailyReportByID and stores its fields in the activity for the
	 * handler to display.
	 */
	class GetWorkInfo extends Thread {
		private int id;

		public GetWorkInfo(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			List<NameValuePair> valuePairs = new ArrayList<>();
			valuePairs.add(new BasicNameValuePair("ID", "" + id));
			String response = VagiHttpPost.sendMessage(
					"GetDailyReportByID", valuePairs);

			if (response.isEmpty()) {
				dialog.dismiss();
				return;
			}

			ActionResult actionResult = new ActionResult(response);

			if (actionResult.isActionSucess()) {
				JSONObject dataJsonObject = actionResult.getJsonObject();
				try {
					// If any key is missing, a JSONException is thrown. Fields assigned before
					// that key keep their new values, and code MSG_DATA_ERROR is sent.
					userID = dataJsonObject.getInt("UserID");
					timeStamp = dataJsonObject.getInt("TimeStamp");
					contentString = dataJsonObject.getString("Content");
					nameString = dataJsonObject.getString("Name");
					commentString = dataJsonObject.getString("Comment");
					state = dataJsonObject.getInt("State");
					
					// The message is sent only after all six keys were read, so the handler never
					// sees a success code for a partial parse.
					Message message = new Message();
					message.what = MSG_UPDATE_SUCCESS;
					handler.sendMessage(message);

					dialog.dismiss();

				} catch (JSONException e) {
					dialog.dismiss();
					handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				}
			} else {
				dialog.dismiss();
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}
}
