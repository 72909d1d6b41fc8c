/*
 * Collects a note and, for a check-in, a photo, then sends either a new check record or an
 * explanation for an existing one. submit checks the required fields, shows a progress dialog and
 * starts a thread. The thread uploads the photo if there is one and no earlier upload, then posts
 * the chosen request. The handler receives the outcome: on success it finishes with RESULT_OK; for
 * check-ins it reports a check that was already made, or asks the user to confirm a check made
 * outside the check place. A confirmation sets IsConfirm to 1 and calls submit again.
 */
package com.minerex.bosshelper.ui.attendance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.AddCheckRecordBean;
import com.minerex.bosshelper.beans.CheckRecord;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.util.ApkToolHelper;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.util.UploadUtil;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 打卡的补充信息：说明与照片。
 * 打卡时传入 "AddCheckRecordBean"，"PhotoType"（非 0 时须拍照）、"MustReason"/"IsRequired"（须填说明），
 * 提交时带上说明与照片地址调用 AddCheckRecord；
 * 解释异常时传入 "IsExplain"、"CheckRecord"（及 "CheckRecordId"，没有时取记录的 id），说明提交到 UpdateCheckRecordReason。
 * 成功后返回 RESULT_OK
 */
public class CheckExtraInfoActivity extends BaseActivity {
	private static final int REQ_TAKE_PHOTO = 1;
	private static final int REQ_CONFIRM_PLACE = 2;
	/**
	 * Outcomes the submit thread can post; failures use BaseHandler's own codes.
	 */
	private static final int MSG_SUBMIT_SUCCESS = 1;
	private static final int MSG_ALREADY_CHECKED = 2;
	private static final int MSG_NOT_IN_PLACE = 3;
	private static final int CHECK_PIC_FOLDER = 1;

	private EditText reasonEt;
	private ImageView photoIv;
	private File photoFile;
	private UserDefineDialog dialog;
	private boolean isExplain;
	private boolean mustReason;
	private boolean photoNeeded;
	private AddCheckRecordBean addCheckRecordBean;
	/**
	 * Stays -1 when neither CheckRecordId nor a CheckRecord is passed; sendExplain then sends -1.
	 */
	private int checkRecordId = -1;
	//已上传的照片地址，确认后再次提交时沿用
	private String uploadedPicUrl;

	private final BaseHandler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SUBMIT_SUCCESS) {
				CustomToast.makeText(CheckExtraInfoActivity.this, isExplain ? "提交解释成功" : "打卡成功", 1500).show();
				setResult(RESULT_OK, new Intent());
				finish();
			} else if (msg.what == MSG_ALREADY_CHECKED) {
				CustomToast.makeText(CheckExtraInfoActivity.this, "已经打过卡了", 1500).show();
			} else if (msg.what == MSG_NOT_IN_PLACE) {
				// 同打卡页：询问是否继续，确定后以 IsConfirm 1 再次提交
				Intent intent = new Intent(CheckExtraInfoActivity.this, CustomAlertActivity.class);
				intent.putExtra("title", "提醒");
				intent.putExtra("message", "不在考勤地点内，是否继续？");
				startActivityForResult(intent, REQ_CONFIRM_PLACE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_extra_info);
		Intent intent = getIntent();
		isExplain = intent.getBooleanExtra("IsExplain", false);
		// Either extra makes the note required.
		mustReason = intent.getBooleanExtra("MustReason", false) || intent.getBooleanExtra("IsRequired", false);
		addCheckRecordBean = (AddCheckRecordBean) intent.getSerializableExtra("AddCheckRecordBean");
		// Explanations never need a photo, whatever PhotoType says.
		photoNeeded = !isExplain && intent.getIntExtra("PhotoType", 0) != 0;
		CheckRecord checkRecord = (CheckRecord) intent.getSerializableExtra("CheckRecord");
		checkRecordId = intent.getIntExtra("CheckRecordId", checkRecord != null ? checkRecord.getId() : -1);

		NavigationBar navigationBar = initNavigationBar();
		navigationBar.getTv_title().setText(isExplain ? "异常说明" : "补充信息");
		navigationBar.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		reasonEt = (EditText) findViewById(R.id.extra_reason_et);
		reasonEt.setHint(mustReason ? "请填写说明（必填）" : "请填写说明");
		photoIv = (ImageView) findViewById(R.id.extra_photo_iv);
		TextView photoTv = (TextView) findViewById(R.id.extra_photo_tv);
		// Explanations have no photo section, so no photo can be taken and photoFile stays null.
		if (isExplain) {
			photoTv.setVisibility(View.GONE);
			photoIv.setVisibility(View.GONE);
		} else {
			photoTv.setText(photoNeeded ? "拍照（必须）" : "拍照");
			photoIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Starting a capture intent that no app can handle would throw, so the user
					// sees a message instead.
					if (camera.resolveActivity(getPackageManager()) == null) {
						CustomToast.makeText(CheckExtraInfoActivity.this, "无法打开相机", 1500).show();
						return;
					}
					startActivityForResult(camera, REQ_TAKE_PHOTO);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CONFIRM_PLACE && resultCode == RESULT_OK) {
			// Only check-ins reach this branch, because MSG_NOT_IN_PLACE is posted only when
			// isExplain is false.
			addCheckRecordBean.setIsConfirm(1);
			submit();
			return;
		}
		// With no output URI, the camera returns only a small thumbnail in the data extra, and
		// that thumbnail is what gets saved and uploaded.
		if (requestCode == REQ_TAKE_PHOTO && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			if (bitmap == null)
				return;
			// Each photo overwrites the same cache file. photoFile and the preview are set only
			// after compress returns without an exception.
			File file = new File(getCacheDir(), "check_photo.jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				photoFile = file;
				photoIv.setImageBitmap(bitmap);
			} catch (Exception e) {
				CustomToast.makeText(this, "保存照片失败", 1500).show();
			}
		}
	}

	private void submit() {
		// The note is trimmed, so a note of only spaces counts as empty when a note is required.
		final String reason = reasonEt.getText().toString().trim();
		if (mustReason && StringUtils.isStrEmpty(reason)) {
			CustomToast.makeText(this, "请填写说明", 1500).show();
			return;
		}
		if (photoNeeded && photoFile == null) {
			CustomToast.makeText(this, "请拍照", 1500).show();
			return;
		}
		// Not cancelable, so the back key cannot dismiss it while the thread runs.
		dialog = UserDefineDialog.show(this, "", "提交中...");
		dialog.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				// Starts from the address of an earlier upload, so a resubmission after the place
				// confirmation sends the same photo without uploading it again. With no photo, the
				// address is an empty string.
				String picUrl = uploadedPicUrl != null ? uploadedPicUrl : "";
				if (photoFile != null && uploadedPicUrl == null) {
					String[] urls = UploadUtil.uploadFileForFull(photoFile, VagiHttpPost.HttpUrlBase + "UploadCheckPic", CHECK_PIC_FOLDER);
					// A failed upload stops the submit before any record request is sent;
					// uploadedPicUrl stays null, so the next submit uploads again.
					if (urls == null) {
						dialog.dismiss();
						handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
						return;
					}
					// Only the first returned address is used.
					picUrl = uploadedPicUrl = urls[0];
				}
				String result = isExplain ? sendExplain(reason, picUrl) : sendCheckRecord(reason, picUrl);
				// The dialog is dismissed before the outcome is posted, whatever the outcome is.
				dialog.dismiss();
				// An empty answer is reported as a network error, not as a failed action.
				if (result.isEmpty()) {
					handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
					return;
				}
				ActionResult actionResult = new ActionResult(result);
				// Result code 20 leads to the 已经打过卡了 message and 40 to the place confirmation, but
				// only for check-ins; for an explanation, either code is a plain failure.
				if (actionResult.isActionSucess())
					handler.sendEmptyMessage(MSG_SUBMIT_SUCCESS);
				else if (!isExplain && actionResult.getActionResult() == 20)
					handler.sendEmptyMessage(MSG_ALREADY_CHECKED);
				else if (!isExplain && actionResult.getActionResult() == 40)
					handler.sendEmptyMessage(MSG_NOT_IN_PLACE);
				else
					handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}.start();
	}

	private String sendExplain(String reason, String picUrl) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("CheckRecordID", "" + checkRecordId));
		params.add(new BasicNameValuePair("Reason", reason));
		params.add(new BasicNameValuePair("PicUrl", picUrl));
		return VagiHttpPost.sendMessage("UpdateCheckRecordReason", params);
	}

	//参数与 NewCheckOnActivity 的打卡相同，另带说明与照片地址
	private String sendCheckRecord(String reason, String picUrl) {
		// The note and photo address are written into the passed bean itself, so they carry over
		// to a resubmission after the place confirmation.
		AddCheckRecordBean bean = addCheckRecordBean;
		bean.setReason(reason);
		bean.setPicUrls(picUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserID", bean.getUserID() + ""));
		params.add(new BasicNameValuePair("TimeStamp", bean.getTimeStamp() + ""));
		params.add(new BasicNameValuePair("Lat", String.valueOf(bean.getLat())));
		params.add(new BasicNameValuePair("Lon", String.valueOf(bean.getLng())));
		params.add(new BasicNameValuePair("RecordType", bean.getRecordType() + ""));
		params.add(new BasicNameValuePair("GPS", bean.getGpsException() + ""));
		params.add(new BasicNameValuePair("Address", bean.getAddress() + ""));
		params.add(new BasicNameValuePair("IsConfirm", bean.getIsConfirm() + ""));
		params.add(new BasicNameValuePair("PicUrl", bean.getPicUrls()));
		params.add(new BasicNameValuePair("Reason", bean.getReason()));
		params.add(new BasicNameValuePair("isReview", bean.getIsReview() + ""));
		params.add(new BasicNameValuePair("GPSState", ApkToolHelper.isGPSOpen(this) ? "1" : "0"));
		TrayPreferencesUtil tray = TrayPreferencesUtil.getInstance(this);
		// Battery is sent as the stored level as a percentage of scale; for example, level 45 and
		// scale 50 give 45 * 100 / 50 = 90. A missing or zero scale sends 0 instead of dividing by
		// zero.
		int scale = tray.getInt("scale", 0);
		params.add(new BasicNameValuePair("Battery", (scale != 0 ? tray.getInt("level", 0) * 100 / scale : 0) + ""));
		// AddressReverse is added only when the bean has an address.
		if (!StringUtils.isStrEmpty(bean.getAddress()))
			params.add(new BasicNameValuePair("AddressReverse", "1"));
		return VagiHttpPost.sendMessage("AddCheckRecord", params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing if the screen is destroyed mid-submit.
		if (dialog != null)
			dialog.dismiss();
	}
}
