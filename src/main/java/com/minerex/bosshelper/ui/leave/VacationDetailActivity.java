/*
 * Shows one leave record and lets the viewer approve or reject it with a note, or lets the
 * applicant edit the times, type and reason and resubmit. The record comes either as a serialized
 * VacationBean extra or, when opened from a message, from a background fetch by ID. onGetPageData
 * fills the views from vacationBean and then sets up the buttons by the record's state and the
 * "Type" extra. Each network call runs on its own Thread and posts a result code to handler. On
 * success the handler shows a toast and closes the screen after 1500 ms, and finish() then returns
 * RESULT_OK to the caller.
 */
package com.minerex.bosshelper.ui.leave;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.VacationBean;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.CustomAlterSureUpdate;
import com.minerex.bosshelper.ui.base.SelectTimeDialogActivity;
import com.minerex.bosshelper.ui.mine.TypeManagerActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.InputMethodUtils;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.RoleAuthorityManger;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.PopWindowReview;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 请假记录详情
 *
 */
public class VacationDetailActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the pickers apart by these
     * values, so the three used there must stay distinct from each other.
     */
    final private int REQ_SELECT_START_TIME = 1;
    final private int REQ_SELECT_END_TIME = 2;
    private static int START_TIME = 3;
    private static int END_TIME = 4;
    private final int REQ_SELECT_VACATION_TYPE = 3;
    private static final int SUB_SUCCESS = 2;

    private TextView name_textview;
    private TextView create_time_textview;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView vacationTypeTv;
    private EditText reasonEt;
    private TextView stateTv;
    private EditText noteEt;
    private TextView passTextView;
    private TextView rejectTextView;
    /**
     * Built anew each time the review button is pressed with a non-empty note; its own click
     * listener dismisses it after starting the update.
     */
    private PopWindowReview popWindow;
    private LinearLayout dividingView;
    private LinearLayout examineView;
    /**
     * The navigation bar's right button; its label, visibility and click action are all set in
     * onGetPageData according to type.
     */
    private Button rightButton;
    /**
     * nameString and createTime are what the MSG_UPDATE_SUCCESS handler case writes into the name
     * and creation-time views.
     */
    private String nameString = "";
    //vacation state
    private int state = -1;
    private int createTime = -1;
    private int userID = -1;
    private int cost = -1;
    private String startPlace = "";
    private String destination = "";
    private String reasonString = "";
    private String comment = "";
    /**
     * Handler message codes (0, 1, 2 and 3 across these fields); they are case labels in one
     * switch, so no two may share a value.
     */
    private final int UPDATE_STATE_SUCCESS = 1;
    /**
     * Edit toggle for type 2: false means the right button reads "编辑" and enters edit mode, true
     * means it reads "提交" and validates and submits.
     */
    boolean isSub = false;
    /**
     * Progress dialog shared by all requests; each show call replaces it, and each worker thread
     * dismisses whichever dialog is current when it finishes.
     */
    private UserDefineDialog dialog;
    /**
     * Copied from the "Type" extra: -1 skips all button setup, 1 review, 0 read-only, 2 applicant
     * edit; 1 is lowered to 0 when the user lacks authority 30108.
     */
    private int type = -1;
    /**
     * Set only on a successful review or edit submission; finish() checks it to decide whether to
     * return RESULT_OK.
     */
    private boolean updateFlag = false;
    /**
     * The record being shown, from the intent or from the fetch thread; onGetPageData and all
     * three request threads read their IDs and create time from it.
     */
    private VacationBean vacationBean;
    private boolean isFromMsg = false;
    private static final int MSG_UPDATE_SUCCESS = 0;
    private final int MSG_GET_VACATION = 3;
    /**
     * Filled from the passed bean on the non-message path; the request threads read
     * vacationBean.getVacationID() rather than this field.
     */
    private int vacationID = -1;

	/**
	 * Stays -1 until the type picker returns; the edit submission sends this id when set and
	 * otherwise falls back to the bean's own type.
	 */
	private int vacType = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation_detail);
        NavigationBar bar = (NavigationBar) findViewById(R.id.navigation_bar);
        Button btn_left = bar.getBtn_left();
        btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //返回按钮逻辑
                VacationDetailActivity.this.finish();
            }
        });
        // An optional caller label for the back button; an empty or missing extra keeps the
        // layout's default text.
        String leftButtonTxt = getIntent().getStringExtra("LeftText");
        if(!StringUtils.isStrEmpty(leftButtonTxt)){
            btn_left.setText(leftButtonTxt);
        }
        rightButton=bar.getBtn_right();
        name_textview = (TextView) findViewById(R.id.name_textview);
        create_time_textview = (TextView) findViewById(R.id.create_time_textview);
        startTimeTv=(TextView) findViewById(R.id.starttime_textview);
        endTimeTv=(TextView) findViewById(R.id.endtime_textview);
        vacationTypeTv=(TextView) findViewById(R.id.vacation_type_textview);
        reasonEt = (EditText) findViewById(R.id.reason_textview);
        stateTv=(TextView) findViewById(R.id.state_textview);
        noteEt=(EditText)findViewById(R.id.note_textview);
        passTextView=(TextView)findViewById(R.id.pass_textview);
        rejectTextView=(TextView)findViewById(R.id.reject_textview);
        dividingView=(LinearLayout)findViewById(R.id.dividing_line);
        examineView=(LinearLayout)findViewById(R.id.examine_view);

        // From a message, only an "ID" extra is given (default 0), so the record is fetched in the
        // background and the page is built later, when the handler gets MSG_GET_VACATION.
        isFromMsg=getIntent().getBooleanExtra("isFromMsg", false);
        if(isFromMsg){
            int vacationID= getIntent().getIntExtra("ID", 0);
            dialog= UserDefineDialog.show(this, "", "请求中...");
            new getVacationRecordByID(vacationID).start();
        }else{
            // This path requires the "VacationBean" extra, because getVacationID is called on it
            // right away and the page is filled synchronously.
            vacationBean = (VacationBean) getIntent().getSerializableExtra("VacationBean");
            vacationID=vacationBean.getVacationID();
            onGetPageData();
        }
    }


    /**
     * Needs vacationBean to be set; fills the views, then applies state, then type, so later type
     * branches can override what the state branch showed or locked.
     */
    private void onGetPageData() {
        name_textview.setText(vacationBean.getName());
        create_time_textview.setText(TimerTool.ConverTimeStamp4(vacationBean.getCreateTime()));
        startTimeTv.setText(TimerTool.ConverTimeStamp4(vacationBean.getStartTime()));
        endTimeTv.setText(TimerTool.ConverTimeStamp4(vacationBean.getEndTime()));
        vacationTypeTv.setText(vacationBean.getVacTypeName());
        reasonEt.setText(vacationBean.getReason());
        noteEt.setText(vacationBean.getComment());
        state = vacationBean.getStatement();//状态（0-通过1-驳回2-待审核）
        String stateStr=null;
        // A finished record (passed or rejected) hides the inline review controls and locks the
        // reason field so it reads as plain text.
        if(state==0){
            passTextView.setVisibility(View.GONE);
            rejectTextView.setVisibility(View.GONE);
            examineView.setVisibility(View.GONE);
            dividingView.setVisibility(View.GONE);
            reasonEt.setEnabled(false);
            reasonEt.setBackgroundResource(R.drawable.transparent_bg);
            stateStr="已通过";
        }else if(state==1){
            passTextView.setVisibility(View.GONE);
            rejectTextView.setVisibility(View.GONE);
            examineView.setVisibility(View.GONE);
            dividingView.setVisibility(View.GONE);
            reasonEt.setEnabled(false);
            reasonEt.setBackgroundResource(R.drawable.transparent_bg);
            stateStr="驳回";
        }else if(state==2){
            passTextView.setOnClickListener(listener);
            rejectTextView.setOnClickListener(listener);
            stateStr="待审核";
        }
        stateTv.setText(stateStr);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("Type", -1);
            int stateInt = vacationBean.getStatement();


            // With no "Type" extra the right button is left as the navigation bar created it.
            if (type != -1) {
                // 30108: 审核请假申请的权限
                List<Integer> authoritylist = new ArrayList<Integer>();
                authoritylist.add(30108);
                // The permission check only lowers a review request: a caller passing Type 1
                // without authority 30108 gets the read-only view of type 0.
                if (RoleAuthorityManger.getInstance().isAuthorized(VacationDetailActivity.this, authoritylist) == false && type == 1) {
                    type = 0;
                }
                // Review mode: the reason is locked but the note stays editable, because a
                // non-empty note is required before the pass or reject popup appears.
                if(type==1){   //待审核
                    reasonEt.setBackgroundResource(R.drawable.transparent_bg);
                    reasonEt.setEnabled(false);
                    rightButton.setText("审核");
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text=noteEt.getText().toString();
                            InputMethodUtils.hide(VacationDetailActivity.this);
                            // An empty note opens an alert screen instead of the popup, so no
                            // request can be sent without a comment.
                            if(StringUtils.isStrEmpty(text)){
                                Intent intent=new Intent(VacationDetailActivity.this,CustomAlterSureUpdate.class);
                                intent.putExtra("title","提示");
                                intent.putExtra("message","请填写批注");
                                startActivity(intent);
                            }else{
                                // Pass sends state 0 and reject sends state 1, both with the
                                // current note text; the dialog is made non-cancelable so it stays
                                // up until the worker thread dismisses it.
                                OnClickListener listener = new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(v.getId()==R.id.passbn_pop){//点击通过
                                            dialog=UserDefineDialog.show(VacationDetailActivity.this, "", "提交中...");
                                            dialog.setCancelable(false);
                                            new UpdateState(vacationBean.getVacationID(), 0,noteEt.getText().toString()).start();
                                            popWindow.dismiss();
                                        }else if(v.getId()==R.id.rejectbn_pop){//点击驳回
                                            dialog=UserDefineDialog.show(VacationDetailActivity.this, "", "提交中...");
                                            dialog.setCancelable(false);
                                            new UpdateState(vacationBean.getVacationID(), 1,noteEt.getText().toString()).start();
                                            popWindow.dismiss();
                                        }
                                    }
                                };
                                popWindow = new PopWindowReview(VacationDetailActivity.this, listener);
                                //showAtLocation(View parent, int gravity, int x, int y) parent要显示的位置(基准)  gravity要显示的位置  x,y 相对于基准的偏移量
                                popWindow.showAtLocation(VacationDetailActivity.this.findViewById(R.id.container),
                                        Gravity.BOTTOM, 0, 0);
                                //更新popWindow,否则弹出不来。
                                popWindow.update();
                            }

                        }
                    });
                }else if(type==0){
                    reasonEt.setEnabled(false);
                    noteEt.setEnabled(false);
                    noteEt.setHint(null);
                    reasonEt.setBackgroundResource(R.drawable.transparent_bg);
                    noteEt.setBackgroundResource(R.drawable.transparent_bg);
                    rightButton.setVisibility(View.INVISIBLE);
                }else if(type==2){  //用户进入请假管理页面
                    reasonEt.setEnabled(false);
                    noteEt.setEnabled(false);
                    noteEt.setHint(null);
                    reasonEt.setBackgroundResource(R.drawable.transparent_bg);
                    noteEt.setBackgroundResource(R.drawable.transparent_bg);
                    passTextView.setVisibility(View.GONE);
                    rejectTextView.setVisibility(View.GONE);
                    examineView.setVisibility(View.GONE);
                    dividingView.setVisibility(View.GONE);
                    // An approved record (state 0) hides the edit button; it still gets its label
                    // and listener but cannot be tapped while invisible.
                    if(stateInt==0){
                        rightButton.setVisibility(View.INVISIBLE);
                    }
                    rightButton.setText("编辑");
                    rightButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Submit first parses both time fields back to timestamps; for
                            // example, start 1000 and end 1000 are rejected because the end must
                            // be strictly later.
                            if(isSub){//点击提交
                                int startTime=TimerTool.GetTimeStampFromString2(startTimeTv.getText().toString());
                                int endTime=TimerTool.GetTimeStampFromString2(endTimeTv.getText().toString());
                                if(endTime<=startTime){
                                    CustomToast.makeText(VacationDetailActivity.this, "请假结束时间早于开始时间，请重新选择", 1500).show();
                                    return;
                                }
                                // The reason must be non-empty; validation failures return early
                                // and keep edit mode on, so the user can correct the fields.
                                if(StringUtils.isStrEmpty(reasonEt.getText().toString())){
                                    CustomToast.makeText(VacationDetailActivity.this, "请输入请假原因", 1500).show();
                                    return;
                                }
                                // On valid input the page returns to view mode before the request
                                // starts, removing the picker listeners so the fields cannot
                                // change while it runs.
                                isSub=false;
                                rightButton.setText("编辑");
                                startTimeTv.setOnClickListener(null);
                                endTimeTv.setOnClickListener(null);
                                vacationTypeTv.setOnClickListener(null);
                                startTimeTv.setTextColor(getResources().getColor(R.color.text_color));
                                endTimeTv.setTextColor(getResources().getColor(R.color.text_color));
                                vacationTypeTv.setTextColor(getResources().getColor(R.color.text_color));
                                reasonEt.setEnabled(false);
                                reasonEt.setBackgroundResource(R.drawable.transparent_bg);
                                dialog=UserDefineDialog.show(VacationDetailActivity.this, "", "更新中...");
                                dialog.setCancelable(false);
                                // 若用户重新选择了请假类型则提交新类型
                                int submitVacType = vacType != -1 ? vacType : vacationBean.getVacType();
                                new SubApplyThread(vacationBean.getVacationID(),startTime, endTime, submitVacType, reasonEt.getText().toString()).start();
                            }else{//点击编辑
                                // Edit mode attaches the shared listener to the time and type
                                // views so taps open the pickers; gray text marks them as
                                // editable.
                                isSub=true;
                                rightButton.setText("提交");
                                startTimeTv.setOnClickListener(listener);
                                endTimeTv.setOnClickListener(listener);
                                vacationTypeTv.setOnClickListener(listener);
                                startTimeTv.setTextColor(getResources().getColor(R.color.gray));
                                endTimeTv.setTextColor(getResources().getColor(R.color.gray));
                                vacationTypeTv.setTextColor(getResources().getColor(R.color.gray));
                                reasonEt.setEnabled(true);
                                reasonEt.setBackgroundResource(R.drawable.edit_bg);
                            }
                        }
                    });
                }

            }
        }

    }


    /**
     * Shared by the inline pass and reject views and, in edit mode, by the time and type views; it
     * picks the action by comparing the clicked view's id.
     */
    OnClickListener listener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==passTextView.getId()){
                //通过
                String text=noteEt.getText().toString();
                // Inline approval has the same rule as the popup path: an empty note shows the
                // "请填写批注" alert instead of sending.
                if(StringUtils.isStrEmpty(text)){
                    Intent intent=new Intent(VacationDetailActivity.this,CustomAlterSureUpdate.class);
                    intent.putExtra("title","提示");
                    intent.putExtra("message","请填写批注");
                    startActivity(intent);
                }else{
                    dialog=UserDefineDialog.show(VacationDetailActivity.this, "", "提交中...");
                    dialog.setCancelable(false);
                    int vacationID=vacationBean.getVacationID();
                    new UpdateState(vacationID, 0,text).start();
                }

            }else if(v.getId()==rejectTextView.getId()){
                //驳回
                String text=noteEt.getText().toString();
                if(StringUtils.isStrEmpty(text)){
                    Intent intent=new Intent(VacationDetailActivity.this,CustomAlterSureUpdate.class);
                    intent.putExtra("title","提示");
                    intent.putExtra("message","请填写批注");
                    startActivity(intent);
                }else{
                    dialog=UserDefineDialog.show(VacationDetailActivity.this, "", "提交中...");
                    dialog.setCancelable(false);
                    int vacationID=vacationBean.getVacationID();
                    new UpdateState(vacationID,1,text).start();
                }
            }else if(v.getId()==startTimeTv.getId()){
                // The picker opens at the current time, not at the field's value; its answer
                // arrives in onActivityResult under REQ_SELECT_START_TIME.
                Intent intent=new Intent(VacationDetailActivity.this, SelectTimeDialogActivity.class);
                intent.putExtra("time",TimerTool.GetCurrentTime());
                startActivityForResult(intent, REQ_SELECT_START_TIME);
            }else if(v.getId()==endTimeTv.getId()){
                Intent intent=new Intent(VacationDetailActivity.this, SelectTimeDialogActivity.class);
                intent.putExtra("time",TimerTool.GetCurrentTime());
                startActivityForResult(intent, REQ_SELECT_END_TIME);
            }
            else if(v.getId() == vacationTypeTv.getId()){
                // Opens the type list in selection mode; the chosen name and id come back under
                // REQ_SELECT_VACATION_TYPE.
                Intent intent = new Intent();
                intent.putExtra("LeftText","请假申请");
                intent.putExtra("ChooseType", "addVacation");
                intent.putExtra("OperateType",2);
                intent.setClass(VacationDetailActivity.this, TypeManagerActivity.class);
                startActivityForResult(intent, REQ_SELECT_VACATION_TYPE);
            }
        }
    };

    /**
     * Non-OK results are ignored and the fields keep their text. The returned "time" string is
     * later parsed with GetTimeStampFromString2 on submit, so it must be in a format that parser
     * reads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_SELECT_START_TIME) {
            if (resultCode == RESULT_OK) {
                String ret = data.getExtras().getString("time");
                startTimeTv.setText(ret);
            }
        }else if (requestCode == REQ_SELECT_END_TIME) {
            if (resultCode == RESULT_OK) {
                String ret = data.getExtras().getString("time");
                endTimeTv.setText(ret);
            }
        }
        else if(requestCode == REQ_SELECT_VACATION_TYPE){
            if(resultCode == RESULT_OK){
                String ret = data.getStringExtra("SelectName");
                // A missing "SelectedItem" extra yields -1, which makes the submission fall back
                // to the bean's original type.
                vacType = data.getIntExtra("SelectedItem", -1);
                vacationTypeTv.setText(ret);
            }
        }
    }


    /**
     * This runs on the UI thread, and the worker threads post here instead of touching views.
     * super.handleMessage runs first for every message, including MSG_NETWORK_ERROR and MSG_ACTION_FAILED, which no
     * case below matches.
     */
    BaseHandler handler = new BaseHandler(this) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows nameString and createTime, and normalizes a comment that is the literal
                // text "null" to an empty string.
                case MSG_UPDATE_SUCCESS:

                    name_textview.setText(nameString);
                    create_time_textview.setText(TimerTool.ConverTimeStamp4(createTime));

                    if ("".equals(comment) || "null".equals(comment))
                        comment = "";
                    break;
                // The fetch thread has already stored the parsed bean, so the page is built here
                // on the UI thread.
                case MSG_GET_VACATION:
                    onGetPageData();
                    break;
                // Disables the right button against repeated submissions, sets updateFlag for the
                // caller, and closes after 1500 ms, the same length as the toast.
                case UPDATE_STATE_SUCCESS:
                    CustomToast.makeText(VacationDetailActivity.this, "提交成功", 1500).show();
                    rightButton.setEnabled(false);
                    updateFlag = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                    break;
                // Same success path for the applicant's edit submission: the flag is set, the
                // button is disabled and the screen closes after 1500 ms.
                case SUB_SUCCESS:
                    updateFlag = true;
                    CustomToast.makeText(VacationDetailActivity.this, "提交成功", 1500).show();
                    rightButton.setEnabled(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Sends the edited times, type and reason. CreateTime is copied unchanged from the loaded
     * record. An empty reply is reported as MSG_NETWORK_ERROR and any non-success reply as MSG_ACTION_FAILED.
     */
    private class SubApplyThread extends Thread{
        int vacationID;
        int startTime;
        int endTime;
        int vacType;
        String reason;
        public SubApplyThread(int vacationID,int startTime,int endTime,int vacType,String reason){
            this.vacationID=vacationID;
            this.startTime=startTime;
            this.endTime=endTime;
            this.vacType=vacType;
            this.reason=reason;
        }
        @Override
        public void run() {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("VacationID", ""+vacationID));
            // Read from the activity's current bean when the thread runs, so the original creation
            // time is sent back unchanged.
            params.add(new BasicNameValuePair("CreateTime", ""+vacationBean.getCreateTime()));
            params.add(new BasicNameValuePair("StartTime", ""+startTime));
            params.add(new BasicNameValuePair("EndTime", ""+endTime));
            params.add(new BasicNameValuePair("VacType", ""+vacType));
            params.add(new BasicNameValuePair("Reason", reason));
            // An empty reply string is treated as a network failure; anything else is parsed by
            // ActionResult to decide between success and failure.
            String result = VagiHttpPost.sendMessage("UpdateVacationRecord", params);
            if (result.isEmpty()) {
                handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
                dialog.dismiss();
                return;
            }
            ActionResult ret = new ActionResult(result);
            if (ret.isActionSucess()) {
                Message msg = new Message();
                msg.what = SUB_SUCCESS;
                handler.sendMessage(msg);
                dialog.dismiss();
            } else {
                dialog.dismiss();
                handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
            }
        }
    }

    /**
     * Every close goes through here, including the back button; RESULT_OK with an empty intent is
     * set only after a successful submission, otherwise the caller gets Android's default
     * RESULT_CANCELED.
     */
    @Override
    public void finish() {
        if(updateFlag){
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }

    /**
     * Sends a review decision (0 pass, 1 reject) with its note to "UpdateVacationState" and posts
     * UPDATE_STATE_SUCCESS, MSG_NETWORK_ERROR or MSG_ACTION_FAILED to the handler.
     */
    class UpdateState extends Thread{
        private int vacationID;
        private int state;//（0-通过1-驳回）
        private String comment;

        public UpdateState(int vacationID,int state,String comment){
            this.vacationID=vacationID;
            this.state=state;
            this.comment=comment;
        }
        public void run() {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("VacationID", vacationID+""));
            params.add(new BasicNameValuePair("Statement",state+""));
            // Appending "" turns a null comment into the text "null"; the callers here always pass
            // getText().toString(), which is not null.
            params.add(new BasicNameValuePair("Comment", comment+""));
            String result = VagiHttpPost.sendMessage("UpdateVacationState", params);
            if (result.isEmpty()) {
                dialog.dismiss();
                handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
                return;
            }
            ActionResult ret = new ActionResult(result);
            if (ret.isActionSucess()) {
                Message msg = new Message();
                msg.what = UPDATE_STATE_SUCCESS;
                handler.sendMessage(msg);
                dialog.dismiss();
            } else {
                dialog.dismiss();
                handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
            }
        }
    }


    /**
     * Loads one record by ID for the message path, stores it in vacationBean and asks the handler
     * to build the page.
     */
    private class getVacationRecordByID extends Thread{

        private int id;
        public getVacationRecordByID(int id) {
            this.id=id;
        }

        public void run() {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("VacationID", id+""));
            String result = VagiHttpPost.sendMessage("GetVacationRecordByID", params);
            LogUtils.log("请求参数查看"+result);
            if(result.isEmpty()){
                dialog.dismiss();
                handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
                return;
            }
            // From here on, every branch has already dismissed the progress dialog before the
            // reply is examined.
            dialog.dismiss();
            ActionResult ret = new ActionResult(result,"");
            if(ret.isActionSucess()){
                LogUtils.log("请求参数查看"+ret.getJsonObject());
                Gson gson = new Gson();
                Type type2 = new TypeToken<VacationBean>(){}.getType();
                // The whole reply text is parsed as a VacationBean, then stored on the activity
                // before MSG_GET_VACATION is sent, so the handler sees the new record.
                VacationBean vacationBean = gson.fromJson(result, type2);
                VacationDetailActivity.this.vacationBean=vacationBean;
                LogUtils.log("请求参数查看"+vacationBean);
                handler.sendEmptyMessage(MSG_GET_VACATION);
            }else if(30 == ret.getActionResult()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeText(VacationDetailActivity.this, "记录不存在", 1500).show();
                    }
                });
            }else{
                handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
            }
        }
    }
}
