/*
 * Shows a dialog-style screen where the user picks one of six company software types and sends the
 * choice to the server. Each container click records an integer code in selectSoftwareType and
 * rewrites all six check images so exactly one shows as selected. Confirm opens a progress dialog
 * and starts a worker thread that posts the code with the company id. The thread reports back
 * through uiHandler, which on success stores the code in tray preferences and finishes with
 * RESULT_OK.
 */
package com.minerex.bosshelper.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseDialogActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SelectCompanySoftwareTypeDialogActivity extends BaseDialogActivity {

    @BindView(R.id.standard_software_img)
    ImageView standardSoftwareImg;
    @BindView(R.id.gps_software_img)
    ImageView gpsSoftwareImg;
    @BindView(R.id.commerce_software_img)
    ImageView commerceSoftwareImg;
    @BindView(R.id.patrol_software_img)
    ImageView patrolSoftwareImg;
    @BindView(R.id.fmcg_software_img)
    ImageView fmcgSoftwareImg;
    @BindView(R.id.vehicle_software_img)
    ImageView vehicleSoftwareImg;
    @BindView(R.id.confirm_tv)
    TextView confirmTv;
    @BindView(R.id.software_type_telephone_tv)
    TextView telephoneTv;

    /**
     * Progress dialog opened by onConfirmClick; the worker thread dismisses it when its request
     * ends, and onDestroy dismisses it again so it is not left showing over a destroyed activity.
     */
    private UserDefineDialog dialog;
    /**
     * Type codes set by the click handlers: 0 standard, 1 GPS, 2 FMCG, 3 commerce, 4 patrol, 5
     * vehicle. Because the start value is 2, confirming without any tap submits the FMCG code.
     */
    private int selectSoftwareType = 2; // 默认选中快消版

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_company_software_type_dialog);

        // Binding has to come after setContentView because the views it looks up come from that
        // layout; telephoneTv is used on the next line and would still be null before this call.
        ButterKnife.bind(this);

        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call, so
        // no call permission is needed for this.
        telephoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0000000"));
                SelectCompanySoftwareTypeDialogActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * All six container handlers follow the same pattern: set the code, then write all six images.
     * The previous selection is cleared this way without tracking which one it was.
     */
    @OnClick(R.id.standard_software_container)
    public void onStandardContainerClick() {
        selectSoftwareType = 0;
        standardSoftwareImg.setImageResource(R.drawable.software_selected);
        gpsSoftwareImg.setImageResource(R.drawable.software_unselected);
        commerceSoftwareImg.setImageResource(R.drawable.software_unselected);
        patrolSoftwareImg.setImageResource(R.drawable.software_unselected);
        fmcgSoftwareImg.setImageResource(R.drawable.software_unselected);
        vehicleSoftwareImg.setImageResource(R.drawable.software_unselected);
    }

    @OnClick(R.id.gps_software_container)
    public void onGPSContainerClick() {
        selectSoftwareType = 1;
        standardSoftwareImg.setImageResource(R.drawable.software_unselected);
        gpsSoftwareImg.setImageResource(R.drawable.software_selected);
        commerceSoftwareImg.setImageResource(R.drawable.software_unselected);
        patrolSoftwareImg.setImageResource(R.drawable.software_unselected);
        fmcgSoftwareImg.setImageResource(R.drawable.software_unselected);
        vehicleSoftwareImg.setImageResource(R.drawable.software_unselected);
    }

    @OnClick(R.id.commerce_software_container)
    public void onCommerceContainerClick() {
        selectSoftwareType = 3;
        standardSoftwareImg.setImageResource(R.drawable.software_unselected);
        gpsSoftwareImg.setImageResource(R.drawable.software_unselected);
        commerceSoftwareImg.setImageResource(R.drawable.software_selected);
        patrolSoftwareImg.setImageResource(R.drawable.software_unselected);
        fmcgSoftwareImg.setImageResource(R.drawable.software_unselected);
        vehicleSoftwareImg.setImageResource(R.drawable.software_unselected);
    }

    @OnClick(R.id.patrol_software_container)
    public void onPatrolContainerClick() {
        selectSoftwareType = 4;
        standardSoftwareImg.setImageResource(R.drawable.software_unselected);
        gpsSoftwareImg.setImageResource(R.drawable.software_unselected);
        commerceSoftwareImg.setImageResource(R.drawable.software_unselected);
        patrolSoftwareImg.setImageResource(R.drawable.software_selected);
        fmcgSoftwareImg.setImageResource(R.drawable.software_unselected);
        vehicleSoftwareImg.setImageResource(R.drawable.software_unselected);
    }

    @OnClick(R.id.fmcg_software_container)
    public void onFmcgContainerClick() {
        // Same code as the field's default, so tapping this container restores the initial choice.
        selectSoftwareType = 2;
        standardSoftwareImg.setImageResource(R.drawable.software_unselected);
        gpsSoftwareImg.setImageResource(R.drawable.software_unselected);
        commerceSoftwareImg.setImageResource(R.drawable.software_unselected);
        patrolSoftwareImg.setImageResource(R.drawable.software_unselected);
        fmcgSoftwareImg.setImageResource(R.drawable.software_selected);
        vehicleSoftwareImg.setImageResource(R.drawable.software_unselected);
    }

    @OnClick(R.id.vehicle_software_container)
    public void onVehicleContainerClick() {
        selectSoftwareType = 5;
        standardSoftwareImg.setImageResource(R.drawable.software_unselected);
        gpsSoftwareImg.setImageResource(R.drawable.software_unselected);
        commerceSoftwareImg.setImageResource(R.drawable.software_unselected);
        patrolSoftwareImg.setImageResource(R.drawable.software_unselected);
        fmcgSoftwareImg.setImageResource(R.drawable.software_unselected);
        vehicleSoftwareImg.setImageResource(R.drawable.software_selected);
    }

    /**
     * The progress dialog is shown before the thread starts so that it already exists when the
     * thread later dismisses it.
     */
    @OnClick(R.id.confirm_tv)
    public void onConfirmClick() {
        dialog = UserDefineDialog.show(this, "", "设置中...");

        new ConfigCompanySoftwareTypeThread().start();
    }

    /**
     * Results from the worker thread arrive here as messages. BaseHandler.handleMessage is called
     * first for every message, and it is left to handle the network-error and failure codes; this
     * switch acts on 2000005 alone.
     */
    private BaseHandler uiHandler = new BaseHandler(SelectCompanySoftwareTypeDialogActivity.this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // The preference is written here rather than in the thread, so it is stored only
                // after the server reported success. RESULT_OK with the launching intent then
                // tells the caller that the type was set.
                case 2000005: // 设置企业版本类型成功
                    // 把选择的企业版本保存起来
                    TrayPreferencesUtil.getInstance(SelectCompanySoftwareTypeDialogActivity.this)
                            .putInt("CompanySoftwareType", selectSoftwareType);
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;
            }
        }
    };

    /**
     * Sends the chosen type, the company id and the isRegConfig flag "1" through VagiHttpPost. It
     * then turns the reply into one of three outcomes: a network error for an empty reply, message
     * 2000005 for a successful ActionResult, or a toast for a reply that parses as a failure.
     */
    private class ConfigCompanySoftwareTypeThread extends Thread {
        @Override
        public void run() {
            try {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("companyBean.companyid", GlobalConfig.USERBEAN_INFO.getCompanyID()));
                nvps.add(new BasicNameValuePair("companyBean.isRegConfig", "1"));
                // selectSoftwareType is read on this worker thread at send time; for example,
                // after a tap on the vehicle container the parameter is "5".
                nvps.add(new BasicNameValuePair("companyBean.softwareType", String.valueOf(selectSoftwareType)));

                String actionResultStr = VagiHttpPost.sendMessage("modifyCompanyRegConfig",
                        nvps);
                // An empty reply posts MSG_NETWORK_ERROR. A null reply throws here and ends in the catch
                // below instead.
                if (actionResultStr.isEmpty()) {
                    uiHandler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
                } else {
                    ActionResult ar = new ActionResult(actionResultStr, "");
                    if (ar.isActionSucess()) {
                        uiHandler.sendEmptyMessage(2000005); // 设置企业版本类型成功
                    } else {
                        // The failure toast is posted as a Runnable so that it is shown on the
                        // handler's thread and not on this worker thread.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeText(SelectCompanySoftwareTypeDialogActivity.this, "选择企业版本号失败", 1500).show();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                // Any exception, including one raised while building the parameters, posts
                // MSG_ACTION_FAILED.
                uiHandler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
            }

            // Reached after the try whether the request succeeded, failed or raised an Exception,
            // so the progress dialog is closed whatever the outcome.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Swallows the back key, so pressing back does not leave this screen; it closes through
     * finish() after a successful confirm.
     */
    @Override
    public void onBackPressed() {

    }
}
