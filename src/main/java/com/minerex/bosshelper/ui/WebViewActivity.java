/*
 * Calls from the page arrive on the page's own thread and only post codes to uiHandler, which acts
 * on the UI thread. selectUser posts MSG_SELECT_USER, which starts GetContactListThread; that
 * thread posts MSG_CONTACTS with the department array, and the handler then fills and shows the
 * picker. bindWeiXin sends a WeChat auth request, and the answer comes back through
 * weiXinCodeReceiver. Subclasses swap the page engine by overriding layout, load, callPage, goBack
 * and destroyPage.
 */
package com.minerex.bosshelper.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.util.WeiXinUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page of the H5 bundle that SplashScreenActivity unzips into the files directory, in an
 * android.webkit.WebView (used when Crosswalk is not available). Extras: "Url", the page path in
 * the bundle (e.g. "/SuperVisit/OperationGuide.html"), and "ConfigInfoStr", the page's settings
 * (JSON, e.g. {"backStr": "我的"}). The page calls the app through the JavaScript interface "App"
 * (PageInterface) and gets answers through its functions onWeiXinCode(result) and
 * onUserSelected(user). Over the page sits a staff picker (hidden until the page opens it): the
 * company's departments, then a department's staff, and a search box that finds staff by name.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Picker views that the code expects ButterKnife.bind to fill; maskContainer being VISIBLE is
     * how onBackPressed and hideSelect tell whether the picker is open.
     */
    LinearLayout maskContainer;
    LinearLayout selectContainer;
    EditText searchEt;
    LinearLayout cancelOrSearchContainer;
    TextView cancelOrSearchTv;
    ImageView clearInputImg;
    LinearLayout depUserContainer;
    ListView userListView;
    ListView searchResultListView;
    LinearLayout searchResultContainer;
    LinearLayout backPreStepContainer;

    /**
     * Added directly after the files directory path, so it must begin with "/".
     */
    String url;
    /**
     * Handed back to the page unchanged by getConfigInfoStr; null when the extra is missing.
     */
    String configInfoStr;
    private WebView webView;
    private Unbinder unbinder;
    /**
     * Backs userAdapter and holds either department names or one department's staff names; every
     * change is followed by notifyDataSetChanged.
     */
    private final List<String> users = new ArrayList<>();
    /**
     * Kept parallel to found: row i of the search list is person found.get(i).
     */
    private final List<String> searchResults = new ArrayList<>();
    private ArrayAdapter<String> userAdapter;
    private ArrayAdapter<String> searchResultAdapter;
    // the picker's data: GetContactRecordList's "DepartmentRecord", the shown department's
    // "DepartmentList" (null while the departments show) and the staff the search found
    private JSONArray departments;
    private JSONArray staff;
    private final List<JSONObject> found = new ArrayList<>();

    private static final int MSG_CLOSE = 1;
    private static final int MSG_BIND_WEIXIN = 2;
    private static final int MSG_SELECT_USER = 3;
    private static final int MSG_CONTACTS = 4;

    private BaseHandler uiHandler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // super runs first, so BaseHandler sees every message, including the error codes that
            // GetContactListThread sends and this switch does not handle.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLOSE:
                    finish();
                    break;
                case MSG_BIND_WEIXIN:
                    // Set before the request and cleared to null in weiXinCodeReceiver when the
                    // answer arrives.
                    WeiXinUtil.weiXinCodeType = 0;
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "bind";
                    // Uses LoginActivity's static API object, so this needs that object to have
                    // been set up earlier in the process.
                    LoginActivity.weiXinApi.sendReq(req);
                    break;
                case MSG_SELECT_USER:
                    // The contact request runs off the UI thread; its result comes back as
                    // MSG_CONTACTS.
                    new GetContactListThread().start();
                    break;
                case MSG_CONTACTS:
                    // A fresh answer replaces the whole tree, and showDepartments resets the
                    // picker to its top level before it is shown.
                    departments = (JSONArray) msg.obj;
                    showDepartments();
                    maskContainer.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    // WXEntryActivity's broadcast after a bind's auth answer: the code and its state go to the page
    private BroadcastReceiver weiXinCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WeiXinUtil.weiXinCodeType = null;
            TrayPreferencesUtil shared = TrayPreferencesUtil.getInstance(WebViewActivity.this);
            JSONObject result = new JSONObject();
            try {
                // Values are read from Tray preferences, not from the intent; with org.json,
                // putting null removes the key, so a missing value leaves its key out.
                result.put("code", shared.getString("WEI_XIN_CODE", null));
                result.put("state", shared.getString("WEI_XIN_CODE_STATE", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSONObject prints as a JSON literal, so the page runs something like
            // onWeiXinCode({"code":"x","state":"bind"}).
            callPage("onWeiXinCode(" + result + ")");
        }
    };

    /** What the page may call (on the page's thread): each asks the screen through uiHandler. */
    public class PageInterface {
        /**
         * Both annotations are present so that one PageInterface object works in this WebView and
         * in the XWalkView subclass.
         */
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String getConfigInfoStr() {
            return configInfoStr;
        }

        /** The page's back button. */
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public void close() {
            uiHandler.sendEmptyMessage(MSG_CLOSE);
        }

        /** Asks WeChat for an auth code; the answer comes to the page's onWeiXinCode({code, state}). */
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public void bindWeiXin() {
            uiHandler.sendEmptyMessage(MSG_BIND_WEIXIN);
        }

        /** Opens the staff picker; the chosen staff (a GetContactRecordList person) comes to the page's onUserSelected(user). */
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public void selectUser() {
            uiHandler.sendEmptyMessage(MSG_SELECT_USER);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout() is called before binding, so a subclass's layout must contain the same picker
        // views.
        setContentView(layout());
        // Binding must follow setContentView, because the views have to exist first.
        unbinder = ButterKnife.bind(this);

        userAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, users);
        userListView.setAdapter(userAdapter);
        searchResultAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, searchResults);
        searchResultListView.setAdapter(searchResultAdapter);
        // The same button cancels or searches: with empty text it closes the picker, otherwise it
        // runs the search at once.
        cancelOrSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEt.getText().toString().trim().isEmpty()) {
                    hideSelect();
                } else {
                    filterUsers(searchEt.getText().toString().trim());
                }
            }
        });

        url = getIntent().getStringExtra("Url");
        configInfoStr = getIntent().getStringExtra("ConfigInfoStr");
        // Registered before the page loads, so an answer that arrives early is not lost; onDestroy
        // unregisters it.
        registerReceiver(weiXinCodeReceiver, new IntentFilter("com.smartwork.weixincode.h5"));
        load("file://" + getFilesDir().getAbsolutePath() + url);
    }

    /** The layout: the binder's views and the page view. */
    protected int layout() {
        return R.layout.activity_web_view;
    }

    protected void load(String fileUrl) {
        webView = (WebView) findViewById(R.id.h5_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // A plain WebViewClient keeps link navigation inside this view instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new PageInterface(), "App");
        webView.loadUrl(fileUrl);
    }

    /** Runs a script in the page. */
    protected void callPage(String script) {
        webView.evaluateJavascript(script, null);
    }

    /** Goes one page back in the page view; false when there is none. */
    protected boolean goBack() {
        // Returning false lets onBackPressed fall through to the default back behaviour.
        if (!webView.canGoBack()) {
            return false;
        }
        webView.goBack();
        return true;
    }

    protected void destroyPage() {
        webView.destroy();
    }

    void onMaskContainerClick() {
        hideSelect();
    }

    void onTransparentContainerClick() {
        hideSelect();
    }

    void onSearchTextChange(Editable text) {
        String key = text.toString().trim();
        // Empty text returns to the department or staff list and turns the button back into
        // cancel; otherwise every change re-runs the search.
        if (key.isEmpty()) {
            clearInputImg.setVisibility(View.GONE);
            searchResultContainer.setVisibility(View.GONE);
            depUserContainer.setVisibility(View.VISIBLE);
            cancelOrSearchTv.setText(R.string.negative);
        } else {
            clearInputImg.setVisibility(View.VISIBLE);
            cancelOrSearchTv.setText(R.string.search);
            filterUsers(key);
        }
    }

    void onClearInputClick() {
        searchEt.setText("");
    }

    void onUserListItemClick(int position) {
        // staff being null means departments are showing, so the position picks a department and
        // the list goes down into its staff; otherwise the position picks a person.
        if (staff == null) {
            staff = departments.optJSONObject(position).optJSONArray("DepartmentList");
            showNames(staff);
        } else {
            selectUser(staff.optJSONObject(position));
        }
    }

    void onSearchResultListItemClick(int position) {
        // Valid because found and searchResults are filled in the same order.
        selectUser(found.get(position));
    }

    void onPreStateContainerClick() {
        // Back-step order: an open search is cleared first, then a staff list goes back to
        // departments, and only at the top level does the picker close.
        if (searchResultContainer.getVisibility() == View.VISIBLE) {
            searchEt.setText("");
        } else if (staff != null) {
            showDepartments();
        } else {
            hideSelect();
        }
    }

    private void showDepartments() {
        // Setting staff to null is what puts the picker back at its top level for
        // onUserListItemClick and onPreStateContainerClick.
        staff = null;
        users.clear();
        for (int i = 0; i < departments.length(); i++) {
            users.add(departments.optJSONObject(i).optString("DepartmentName"));
        }
        userAdapter.notifyDataSetChanged();
    }

    private void showNames(JSONArray people) {
        users.clear();
        for (int i = 0; i < people.length(); i++) {
            users.add(people.optJSONObject(i).optString("Name"));
        }
        userAdapter.notifyDataSetChanged();
    }

    private void selectUser(JSONObject user) {
        hideSelect();
        // The page gets the person's whole JSON object from GetContactRecordList, not just the
        // shown name.
        callPage("onUserSelected(" + user + ")");
    }

    private void filterUsers(String key) {
        searchResults.clear();
        found.clear();
        // Searches staff in every department with a case-sensitive substring match on Name, so a
        // key of "an" matches "Dan" but not "Andy".
        for (int i = 0; i < departments.length(); i++) {
            JSONArray people = departments.optJSONObject(i).optJSONArray("DepartmentList");
            for (int j = 0; j < people.length(); j++) {
                JSONObject user = people.optJSONObject(j);
                if (user.optString("Name").contains(key)) {
                    searchResults.add(user.optString("Name"));
                    found.add(user);
                }
            }
        }
        searchResultAdapter.notifyDataSetChanged();
        depUserContainer.setVisibility(View.GONE);
        searchResultContainer.setVisibility(View.VISIBLE);
    }

    private void hideSelect() {
        // Clearing the text means the next opening of the picker starts without an old search.
        searchEt.setText("");
        maskContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // An open picker takes priority over the page's history; the activity closes only when
        // both have nothing to undo.
        if (maskContainer.getVisibility() == View.VISIBLE) {
            hideSelect();
        } else if (!goBack()) {
            super.onBackPressed();
        }
    }

    /** Loads the company's departments and their staff off the UI thread, then shows the picker. */
    private class GetContactListThread extends Thread {
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The company id comes from the global logged-in user, so this runs only after login.
            params.add(new BasicNameValuePair("CompanyID", GlobalConfig.USERBEAN_INFO.getCompanyID()));
            String resultStr = VagiHttpPost.sendMessage("GetContactRecordList", params);
            // Each failure (an empty reply, a refused action, or no DepartmentRecord array) sends
            // one error code and ends without showing the picker.
            if (StringUtils.isStrEmpty(resultStr)) {
                uiHandler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
                return;
            }
            ActionResult actionResult = new ActionResult(resultStr);
            if (!actionResult.isActionSucess()) {
                uiHandler.sendEmptyMessage(BaseHandler.MSG_GET_DATA_FAILED);
                return;
            }
            try {
                // The array travels as msg.obj, and departments is assigned on the UI thread when
                // MSG_CONTACTS is handled.
                uiHandler.obtainMessage(MSG_CONTACTS, actionResult.getJsonObject().getJSONArray("DepartmentRecord")).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
                uiHandler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is released first, so no late WeChat answer reaches a page that is being
        // destroyed.
        unregisterReceiver(weiXinCodeReceiver);
        unbinder.unbind();
        destroyPage();
    }
}
