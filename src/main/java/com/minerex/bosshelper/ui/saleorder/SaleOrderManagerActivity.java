/*
 * Shows a sales-order menu screen whose navigation-bar buttons and five rows each open another
 * screen. The left button closes the screen. The right button and the first two rows open a web
 * page screen: CrossWalkWebActivity when the Tray preference "XWalkInitCompleted" is true,
 * WebViewActivity otherwise. Each of these passes a JSON config string and a relative page path as
 * extras. The last three rows start native chart activities with no extras, and the preference is
 * read again on every click rather than cached.
 */
package com.minerex.bosshelper.ui.saleorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.CrossWalkWebActivity;
import com.minerex.bosshelper.ui.WebViewActivity;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.widget.NavigationBar;

public class SaleOrderManagerActivity extends BaseActivity {
    /**
     * References to the clickable rows, filled in onCreate only so that listeners can be attached
     * to them.
     */
    LinearLayout no_process_order_layout;
    LinearLayout department_order_layout;
    LinearLayout product_order_layout;
    LinearLayout client_order_layout;
    LinearLayout staff_order_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_order_manager);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        // Finishing without setResult leaves the result at its default, so a caller waiting on
        // this screen gets RESULT_CANCELED.
        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navigationBar.getBtn_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Reading the flag at click time means a web engine that finishes initialising
                // after onCreate is picked up on the next tap. The default false sends the user to
                // the plain WebViewActivity when the key was never written.
                boolean isXwalkInitOK = TrayPreferencesUtil.getInstance(SaleOrderManagerActivity.this).getBoolean("XWalkInitCompleted", false);
                if (isXwalkInitOK) {
                    intent.setClass(SaleOrderManagerActivity.this, CrossWalkWebActivity.class);
                } else {
                    intent.setClass(SaleOrderManagerActivity.this, WebViewActivity.class);
                }
                // This config carries the back-button label plus "allState": 1; the two row
                // entries below send only the label. The Url extra is a site-relative path rather
                // than a full address.
                intent.putExtra("ConfigInfoStr", "{\"backStr\": \"订单管理\",\"allState\": 1}");
                intent.putExtra("Url", "/SuperVisit/OrderCheck.html");
                startActivity(intent);
            }
        });

        // Each cast result is dereferenced immediately, so a layout without this id fails with a
        // NullPointerException during onCreate.
        no_process_order_layout = (LinearLayout) findViewById(R.id.no_process_order_layout);
        no_process_order_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Same engine choice as the right button, repeated per listener, so a change to
                // the preference key must be made in all three places.
                boolean isXwalkInitOK = TrayPreferencesUtil.getInstance(SaleOrderManagerActivity.this).getBoolean("XWalkInitCompleted", false);
                if (isXwalkInitOK) {
                    intent.setClass(SaleOrderManagerActivity.this, CrossWalkWebActivity.class);
                } else {
                    intent.setClass(SaleOrderManagerActivity.this, WebViewActivity.class);
                }
                // The same back label without "allState", paired with the unprocessed-order page.
                intent.putExtra("ConfigInfoStr", "{\"backStr\": \"订单管理\"}");
                intent.putExtra("Url", "/SuperVisit/SaleOrder.html");
                startActivity(intent);
            }
        });
        department_order_layout = (LinearLayout) findViewById(R.id.department_order_layout);
        department_order_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                boolean isXwalkInitOK = TrayPreferencesUtil.getInstance(SaleOrderManagerActivity.this).getBoolean("XWalkInitCompleted", false);
                if (isXwalkInitOK) {
                    intent.setClass(SaleOrderManagerActivity.this, CrossWalkWebActivity.class);
                } else {
                    intent.setClass(SaleOrderManagerActivity.this, WebViewActivity.class);
                }
                intent.putExtra("ConfigInfoStr", "{\"backStr\": \"订单管理\"}");
                intent.putExtra("Url", "/SuperVisit/DepartmentOrderManagement.html");
                startActivity(intent);
            }
        });
        product_order_layout = (LinearLayout) findViewById(R.id.product_order_layout);
        product_order_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The chart screens are started without extras, so nothing about the current
                // screen is handed to them.
                intent.setClass(SaleOrderManagerActivity.this, ProductSaleOrderChartActivity.class);
                startActivity(intent);
            }
        });
        client_order_layout = (LinearLayout) findViewById(R.id.client_order_layout);
        client_order_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SaleOrderManagerActivity.this, ClientSaleOrderChartActivity.class);
                startActivity(intent);
            }
        });
        staff_order_layout = (LinearLayout) findViewById(R.id.staff_order_layout);
        staff_order_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SaleOrderManagerActivity.this, UserSaleOrderChartActivity.class);
                startActivity(intent);
            }
        });
    }
}
