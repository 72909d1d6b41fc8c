/*
 * Pages through the guide_pages string array with one button. Each click moves pageIndex forward
 * and relabels the button; a click on the last page opens LoginActivity and finishes, so Back does
 * not return to the guide.
 */
package com.minerex.bosshelper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;

/**
 * Shown once per new version code (SplashScreenActivity decides): a few short pages, then the
 * login screen.
 */
public class GuidePageActivity extends BaseActivity {

    private String[] pages;
    private int pageIndex = 0;
    private TextView pageTv;
    private Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);

        pages = getResources().getStringArray(R.array.guide_pages);
        pageTv = (TextView) findViewById(R.id.guide_page_tv);
        nextBtn = (Button) findViewById(R.id.guide_next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages, clicks at index 0 and 1 advance; a click at index 2 leaves.
                if (pageIndex < pages.length - 1) {
                    pageIndex++;
                    showPage();
                } else {
                    startActivity(new Intent(GuidePageActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
        showPage();
    }

    private void showPage() {
        pageTv.setText(pages[pageIndex]);
        // Only the last page shows the start label; every earlier page shows next.
        nextBtn.setText(pageIndex < pages.length - 1 ? R.string.guide_next : R.string.guide_start);
    }
}
