/*
 * Builds the attendance management menu screen. Each row and the navigation bar's right button
 * open another attendance screen through an explicit Intent, and the left button closes this
 * screen. After all listeners are attached, onCreate asks RoleAuthorityManger about several lists
 * of numeric authority codes and hides the entries the current role is not authorized for. The
 * visible menu therefore depends on the role at the moment the screen is created. A hidden entry
 * keeps its listener but cannot be tapped.
 */
package com.minerex.bosshelper.ui.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.RoleAuthorityManger;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class CheckManagerActivity extends BaseActivity {

    /**
     * Row views are kept as fields because the authority checks at the end of onCreate hide them
     * after their listeners are set.
     */
    LinearLayout review_layout;
    LinearLayout  checkChartlayout;
    LinearLayout  recordLayout;
    LinearLayout  checkForm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_manager);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        Button leftButton = navigationBar.getBtn_left();
        // The caller may pass the back-button text under "LeftText"; when StringUtils reports it
        // empty, the button keeps its layout text.
        String leftText = getIntent().getStringExtra("LeftText");
        if(!StringUtils.isStrEmpty(leftText))
        {
            leftButton.setText(leftText);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button rightButton = navigationBar.getBtn_right();
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(CheckManagerActivity.this,NewCheckOnActivity.class);
                // Passes this screen's title as the next screen's back-button text, following the
                // LeftText convention read above; the chart and record screens get no such extra.
                intent.putExtra("LeftText","考勤管理");
                startActivity(intent);
            }
        });

        review_layout = findViewById(R.id.review_layout);
        review_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("LeftText","考勤管理");
                intent.setClass(CheckManagerActivity.this, AttendanceReviewActivity.class);
                startActivity(intent);
            }
        });

        checkChartlayout= findViewById(R.id.check_chart_layout);
        checkChartlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(CheckManagerActivity.this, CheckCountChartActivity.class);
                startActivity(intent);
            }
        });

        recordLayout = findViewById(R.id.record_layout);
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(CheckManagerActivity.this, CheckRecordPersonListActivity.class);
                startActivity(intent);
            }
        });

        checkForm = findViewById(R.id.check_form);
        checkForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("LeftText","考勤管理");
                intent.setClass(CheckManagerActivity.this, CheckReportTableActivity.class);
                startActivity(intent);
            }
        });

        //考勤管理-立即打卡权限校验
        List<Integer> attendanceCheckAuthority = new ArrayList<>();
        // The codes are checked as one list by RoleAuthorityManger, with this activity as context;
        // which combination of codes counts as authorized is decided there.
        attendanceCheckAuthority.add(30101);
        attendanceCheckAuthority.add(30105);
        attendanceCheckAuthority.add(30107);
        attendanceCheckAuthority.add(30109);
        attendanceCheckAuthority.add(30111);
        attendanceCheckAuthority.add(30112);
        attendanceCheckAuthority.add(30113);
        boolean hasAttendanceCheckAuthority = RoleAuthorityManger.getInstance().isAuthorized(CheckManagerActivity.this,attendanceCheckAuthority);
        if(!hasAttendanceCheckAuthority)
        {
            // INVISIBLE, rather than GONE, keeps the button's space in the navigation bar, so the
            // bar's layout does not shift. The listener set above stays attached, but an invisible
            // view receives no taps.
            rightButton.setVisibility(View.INVISIBLE);
        }

        //考勤管理-审核权限校验
        List<Integer> reviewAuthority = new ArrayList<>();
        reviewAuthority.add(30104);
        reviewAuthority.add(30106);
        reviewAuthority.add(30108);
        reviewAuthority.add(30110);
        boolean hasReviewAuthority = RoleAuthorityManger.getInstance().isAuthorized(CheckManagerActivity.this,reviewAuthority);
        if(!hasReviewAuthority)
        {
            // The row and its divider are hidden together, so no stray divider line is left when
            // the entry disappears.
            review_layout.setVisibility(View.GONE);
            findViewById(R.id.review_divider).setVisibility(View.GONE);
        }
        //考勤管理-打卡记录权限校验
        List<Integer> checkRecordAuthority = new ArrayList<>();
        // The record list and the chart each test a list holding only 30101, a code that also
        // appears in the check-in list above.
        checkRecordAuthority.add(30101);
        boolean hasCheckRecordAuthority = RoleAuthorityManger.getInstance().isAuthorized(CheckManagerActivity.this,checkRecordAuthority);
        if(!hasCheckRecordAuthority)
        {
            recordLayout.setVisibility(View.GONE);
            findViewById(R.id.record_divider).setVisibility(View.GONE);
        }

        //考勤管理-立即打卡统计权限校验
        List<Integer> checkChartAuthority = new ArrayList<>();
        checkChartAuthority.add(30101);
        boolean hasCheckChartAuthority = RoleAuthorityManger.getInstance().isAuthorized(CheckManagerActivity.this,checkChartAuthority);
        if(!hasCheckChartAuthority)
        {
            checkChartlayout.setVisibility(View.GONE);
            findViewById(R.id.check_chart_divider).setVisibility(View.GONE);
            // The report form row is tied to the chart permission and is hidden with it; it has no
            // divider of its own here.
            checkForm.setVisibility(View.GONE);
        }


    }
}
