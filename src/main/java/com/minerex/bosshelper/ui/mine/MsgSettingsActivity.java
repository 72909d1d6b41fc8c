/*
 * Shows three notification switches (do-not-disturb, sound, vibration) bound to the "Global"
 * entries of the IM service's configuration store. onCreate finds the checkboxes and connects to
 * the IM service. The boxes are filled from stored values and given listeners only once the
 * service reports a connection. Checking do-not-disturb clears sound and vibration, and checking
 * either of those clears do-not-disturb, with every state change written back to the store. The
 * connection is released in onDestroy.
 */
package com.minerex.bosshelper.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.meedoon.smarttalk.DB.sp.ConfigurationSp;
import com.meedoon.smarttalk.imservice.service.IMService;
import com.meedoon.smarttalk.imservice.support.IMServiceConnector;
import com.meedoon.smarttalk.ui.helper.CheckboxConfigHelper;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.widget.NavigationBar;

public class MsgSettingsActivity extends BaseActivity {
    private CheckBox notificationNoDisturbCheckBox;
    private CheckBox notificationGotSoundCheckBox;
    private CheckBox notificationGotVibrationCheckBox;
    /**
     * Given the service's configuration store in onIMServiceConnected; initOptions then reads that
     * store back through getConfigMgr.
     */
    CheckboxConfigHelper checkBoxConfiger = new CheckboxConfigHelper();
    /**
     * Stays null until initOptions runs; the listeners that write through it are attached only
     * after it is found non-null.
     */
    private ConfigurationSp configMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msg_settings);

        NavigationBar navigationBar = (NavigationBar)findViewById(R.id.navigation_bar);
        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        notificationNoDisturbCheckBox = findViewById(R.id.NotificationNoDisturbCheckbox);
        notificationGotSoundCheckBox = findViewById(R.id.notifyGotSoundCheckBox);
        notificationGotVibrationCheckBox = findViewById(R.id.notifyGotVibrationCheckBox);

        // The three checkbox fields are assigned above, so initOptions, reached from the
        // connection callback, finds them set.
        imServiceConnector.connect(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        imServiceConnector.disconnect(this);
    }

    /**
     * Although written after onCreate, this field initializer runs when the activity is
     * constructed, so the connector exists before onCreate calls connect.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            LogUtils.log("config#onIMServiceConnected");
            IMService imService = imServiceConnector.getIMService();
            // With no service the boxes keep their layout defaults and get no listeners, so
            // toggling them saves nothing.
            if(imService != null){
                checkBoxConfiger.init(imService.getConfigSp());
                initOptions();
            }
        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    private void initOptions(){
        checkBoxConfiger.initCheckBox(notificationNoDisturbCheckBox, "Global", ConfigurationSp.CfgDimension.NOTIFICATION);
        checkBoxConfiger.initCheckBox(notificationGotSoundCheckBox, "Global", ConfigurationSp.CfgDimension.SOUND);
        checkBoxConfiger.initCheckBox(notificationGotVibrationCheckBox, "Global", ConfigurationSp.CfgDimension.VIBRATION);
        // A null store skips the whole block below, leaving the boxes unbound.
        configMgr = checkBoxConfiger.getConfigMgr();
        if(configMgr != null){
            //通知免打扰
            boolean isCheckedNotificationNoDisturb = configMgr.getCfg("Global", ConfigurationSp.CfgDimension.NOTIFICATION);
            // Stored states are applied before any listener below is attached, so loading them
            // fires no mutual clearing and no write-back.
            notificationNoDisturbCheckBox.setChecked(isCheckedNotificationNoDisturb);

            //声音
            boolean isCheckedSound = configMgr.getCfg("Global", ConfigurationSp.CfgDimension.SOUND);
            notificationGotSoundCheckBox.setChecked(isCheckedSound);

            //振动
            boolean isCheckedVibration = configMgr.getCfg("Global", ConfigurationSp.CfgDimension.VIBRATION);
            notificationGotVibrationCheckBox.setChecked(isCheckedVibration);

            notificationNoDisturbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Clearing happens only on a true value, so the chain stops after one step:
                    // checking do-not-disturb unchecks sound, whose listener sees false, saves
                    // SOUND=false and clears nothing further.
                    if(isChecked){
                        notificationGotSoundCheckBox.setChecked(false);
                        notificationGotVibrationCheckBox.setChecked(false);
                    }
                    // The other two dimensions are saved by their own listeners during the
                    // clearing above, before NOTIFICATION is written here.
                    configMgr.setCfg("Global", ConfigurationSp.CfgDimension.NOTIFICATION, isChecked);
                }
            });
            notificationGotSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // Unchecking do-not-disturb triggers its listener with false, which saves
                        // NOTIFICATION=false and leaves vibration as it is.
                        notificationNoDisturbCheckBox.setChecked(false);
                    }
                    configMgr.setCfg("Global", ConfigurationSp.CfgDimension.SOUND, isChecked);
                }
            });
            notificationGotVibrationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        notificationNoDisturbCheckBox.setChecked(false);
                    }
                    configMgr.setCfg("Global", ConfigurationSp.CfgDimension.VIBRATION, isChecked);
                }
            });
        }
    }
}
