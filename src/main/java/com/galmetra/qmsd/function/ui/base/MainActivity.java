/*
 * Hosts four tab fragments in a ViewPager bound to a bottom TabLayout, and keeps the selected tab
 * in currentIndex across recreation and new intents. initGlobalAttributes picks the starting index
 * from saved state or launch extras. initData builds the fragments, the adapter and the custom tab
 * views, then moves the pager to that index. onTabSelected keeps the index, the toolbar title and
 * visibility, and the options menu in step with the selected tab. The settings item appears only
 * on the profile tab, where any menu selection opens the user info screen.
 */
package com.galmetra.qmsd.function.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.function.ui.profile.UserInfoActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    /**
     * The tab constants double as indexes into fragmentList and as the values stored under the
     * index key in saved state and intent extras.
     */
    public static final int TAB_INDEX_LOAN = 0;

    public static final int TAB_INDEX_AUTH = 1;

    public static final int TAB_INDEX_DISCOVERY = 2;

    public static final int TAB_INDEX_PROFILE = 3;

    private MainTabPagerAdapter mAdapter;

    private TabLayout mBottomBars;

    private ViewPager mViewPager;

    private Toolbar mToolbar;

    private AppCompatTextView mTVTitle;

    private List<Fragment> fragmentList;

    /**
     * Read by initData when it positions the pager, and updated on every tab selection.
     */
    private int currentIndex = TAB_INDEX_LOAN;

    //region -------------- Implemented methods --------------
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initUI() {
        mToolbar = uiHandler.setupCommonToolbarWithoutHomeIcon(R.id.mainActivity_toolBar, null);
        mTVTitle = findViewById(R.id.mainActivity_title);
        mViewPager = findViewById(R.id.mainActivity_viewPager);
        mBottomBars = findViewById(R.id.mainActivity_tabs);
        // Fixed mode with fill gravity gives the four tabs equal widths across the bar.
        mBottomBars.setTabGravity(TabLayout.GRAVITY_FILL);
        mBottomBars.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void initData() {
        // Each add inserts at its tab constant. This works only because the constants are added in
        // ascending order from 0 to 3, and the list order is the page order the adapter serves.
        fragmentList = new ArrayList<>();
        fragmentList.add(TAB_INDEX_LOAN, new TabLoanFragment());
        fragmentList.add(TAB_INDEX_AUTH, new TabAuthFragment());
        fragmentList.add(TAB_INDEX_DISCOVERY, new TabDiscoveryFragment());
        fragmentList.add(TAB_INDEX_PROFILE, new TabProfileFragment());
        mAdapter = new MainTabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // A limit of 4 exceeds the three neighbours any page can have, so all four fragments stay
        // alive and keep their state while tabs switch.
        mViewPager.setOffscreenPageLimit(4);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be set
        // after it. The listener is added before setCurrentItem so that a non-zero starting index
        // reaches onTabSelected.
        mBottomBars.setupWithViewPager(mViewPager);
        mBottomBars.addOnTabSelectedListener(this);
        for (int i = 0; i < mBottomBars.getTabCount(); i++) {
            TabLayout.Tab tab = mBottomBars.getTabAt(i);
            tab.setCustomView(mAdapter.getTabView(i));
        }
        // Hidden to match the loan tab. With index 0 the pager does not change page and no
        // callback fires, so this line alone sets up the loan state. Any other index selects a new
        // tab, and onTabSelected shows the toolbar again.
        mToolbar.setVisibility(View.GONE);
        mViewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        // Saved under the same key that initGlobalAttributes and onNewIntent read.
        outState.putInt("index", currentIndex);
    }


    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        // Saved state wins over launch extras. Example: opened with index 3, then moved to tab 1
        // and rotated, the screen comes back on tab 1.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("index", TAB_INDEX_LOAN);
        } else if (getIntent().getExtras() != null) {
            currentIndex = getIntent().getExtras().getInt("index", TAB_INDEX_LOAN);
        } else {
            currentIndex = TAB_INDEX_LOAN;
        }
    }
    //endregion

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without extras resets to the loan tab instead of keeping the current one.
        if (intent.getExtras() != null) {
            currentIndex = intent.getExtras().getInt("index", TAB_INDEX_LOAN);
        } else {
            currentIndex = TAB_INDEX_LOAN;
        }
        mViewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Log.d("====", "tab selected " + tab.getPosition());
        // The position is recorded so that saveInstanceState stores the tab the user is actually
        // on.
        currentIndex = tab.getPosition();
        switch (tab.getPosition()) {
            case TAB_INDEX_LOAN:
                mToolbar.setVisibility(View.GONE);
                break;
            case TAB_INDEX_AUTH:
                mToolbar.setVisibility(View.VISIBLE);
                mTVTitle.setText("认证");
                // The tab is refreshed every time it is selected. The adapter hands back the
                // fragment it shows, which after a recreation is the restored one.
                TabAuthFragment fragment = (TabAuthFragment) mAdapter.instantiateItem(mViewPager, TAB_INDEX_AUTH);
                fragment.update();
                break;
            case TAB_INDEX_DISCOVERY:
                mToolbar.setVisibility(View.VISIBLE);
                mTVTitle.setText("发现");
                break;
            case TAB_INDEX_PROFILE:
                mToolbar.setVisibility(View.VISIBLE);
                mTVTitle.setText("我的");
                break;
        }
        // Makes the menu get prepared again, so the settings item follows the new tab.
        invalidateOptionsMenu();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The settings item is shown only while the profile tab is selected.
        if (mBottomBars.getSelectedTabPosition() == TAB_INDEX_PROFILE) {
            menu.findItem(R.id.menuItem_setting).setVisible(true);
        } else {
            menu.findItem(R.id.menuItem_setting).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item selected while the profile tab is selected opens the user info screen, not only
        // the settings item. Every selection still passes on to the base handler.
        if (mBottomBars.getSelectedTabPosition() == TAB_INDEX_PROFILE) {
            ActivitySwitcher.startActivity(this, UserInfoActivity.class, null, true);
        }
        return super.onOptionsItemSelected(item);
    }

    private class MainTabPagerAdapter extends FragmentStatePagerAdapter {

        public MainTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances from fragmentList rather than creating new ones.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public View getTabView(int position) {
            // Inflated with no parent, so the root's layout params in tab_main are not applied.
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_main, null);
            AppCompatImageView tabImageView = view.findViewById(R.id.tabMain_iv);
            AppCompatTextView tabTextView = view.findViewById(R.id.tabMain_text);
            // Any other position returns the layout unchanged.
            switch (position) {
                case TAB_INDEX_LOAN:
                    tabImageView.setImageResource(R.drawable.ic_tab_loan_selector);
                    tabTextView.setText(getString(R.string.tab_loan));
                    break;
                case TAB_INDEX_AUTH:
                    tabImageView.setImageResource(R.drawable.ic_tab_auth_selector);
                    tabTextView.setText(getString(R.string.tab_auth));
                    break;
                case TAB_INDEX_DISCOVERY:
                    tabImageView.setImageResource(R.drawable.ic_tab_discovery_selector);
                    tabTextView.setText(getString(R.string.tab_discovery));
                    break;
                case TAB_INDEX_PROFILE:
                    tabImageView.setImageResource(R.drawable.ic_tab_profile_selector);
                    tabTextView.setText(getString(R.string.tab_profile));
                    break;
            }
            return view;
        }
    }
}
