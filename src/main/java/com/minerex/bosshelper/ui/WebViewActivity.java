package com.minerex.bosshelper.ui;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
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
import com.minerex.bosshelper.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page of the H5 bundle that SplashScreenActivity unzips into the files directory, in an
 * android.webkit.WebView (used when Crosswalk is not available). Extras: "Url", the page path in
 * the bundle (e.g. "/SuperVisit/OperationGuide.html"), and "ConfigInfoStr", the page's settings
 * (JSON, e.g. {"backStr": "我的"}). Over the page sits a user picker (hidden until opened): the
 * user list, and a search box whose input filters it.
 */
public class WebViewActivity extends BaseActivity {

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

    String url;
    String configInfoStr;
    private WebView webView;
    private Unbinder unbinder;
    private final List<String> users = new ArrayList<>();
    private final List<String> searchResults = new ArrayList<>();
    private ArrayAdapter<String> searchResultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        unbinder = ButterKnife.bind(this);

        userListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, users));
        searchResultAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, searchResults);
        searchResultListView.setAdapter(searchResultAdapter);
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
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(fileUrl);
    }

    /** Goes one page back in the page view; false when there is none. */
    protected boolean goBack() {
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
        if (key.isEmpty()) {
            clearInputImg.setVisibility(View.GONE);
            searchResultContainer.setVisibility(View.GONE);
            depUserContainer.setVisibility(View.VISIBLE);
            cancelOrSearchTv.setText(R.string.ui3_negative);
        } else {
            clearInputImg.setVisibility(View.VISIBLE);
            cancelOrSearchTv.setText(R.string.ui3_search);
            filterUsers(key);
        }
    }

    void onClearInputClick() {
        searchEt.setText("");
    }

    void onUserListItemClick(int position) {
        hideSelect();
    }

    void onSearchResultListItemClick(int position) {
        hideSelect();
    }

    void onPreStateContainerClick() {
        if (searchResultContainer.getVisibility() == View.VISIBLE) {
            searchEt.setText("");
        } else {
            hideSelect();
        }
    }

    private void filterUsers(String key) {
        searchResults.clear();
        for (String user : users) {
            if (user.contains(key)) {
                searchResults.add(user);
            }
        }
        searchResultAdapter.notifyDataSetChanged();
        depUserContainer.setVisibility(View.GONE);
        searchResultContainer.setVisibility(View.VISIBLE);
    }

    private void hideSelect() {
        searchEt.setText("");
        maskContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (maskContainer.getVisibility() == View.VISIBLE) {
            hideSelect();
        } else if (!goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        destroyPage();
    }
}
