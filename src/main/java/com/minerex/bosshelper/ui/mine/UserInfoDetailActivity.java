/*
 * Fills three labels with the name, company name and telephone of the user in
 * GlobalConfig.USERBEAN_INFO, read once in onCreate.
 */
package com.minerex.bosshelper.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.UserBean;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.GlobalConfig;

/**
 * Shows the logged-in user's name, company and phone (GlobalConfig.USERBEAN_INFO).
 */
public class UserInfoDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_detail);

        initNavigationBar();

        UserBean user = GlobalConfig.USERBEAN_INFO;
        // When USERBEAN_INFO is null, the labels keep their layout text and nothing is
        // dereferenced.
        if (user != null) {
            ((TextView) findViewById(R.id.user_info_name_tv)).setText(user.getName());
            ((TextView) findViewById(R.id.user_info_company_tv)).setText(user.getCompanyNameString());
            ((TextView) findViewById(R.id.user_info_phone_tv)).setText(user.getTelephone());
        }
    }
}
