/*
 * Passes a null title to the toolbar setup, so the action bar keeps the activity's label. The
 * other hooks are empty because it reads no extras, keeps no state and loads nothing.
 */
package com.galmetra.qmsd.common.ui.base;

import android.os.Bundle;
import android.view.View;

import com.galmetra.qmsd.R;

/**
 * A screen that shows its manifest label in a toolbar whose back arrow closes it.
 */
public class TitleActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_title);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.titleActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
    }
}
