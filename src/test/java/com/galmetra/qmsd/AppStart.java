/*
 * Starts the local backend, then builds and sets up MainActivity under Robolectric. It waits for
 * the loan tab's product rows and prints the toolbar state, the tab labels and each product's
 * name, limit, periods and first tip.
 */
package com.galmetra.qmsd;

import static com.galmetra.qmsd.TestSupport.text;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.galmetra.qmsd.backend.BackendServer;
import com.galmetra.qmsd.function.ui.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the stand-in backend on 127.0.0.1, then the launcher activity in
 * Robolectric, printing what its screen shows. Not one of the tests; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = TestSupport.startBackend();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout products = activity.findViewById(R.id.tabLoanFragment_ll_products);
        // The product rows may be added after setup returns, so the run waits until at least one
        // exists before reading them.
        TestSupport.waitFor(() -> products.getChildCount() > 0);
        Toolbar toolbar = activity.findViewById(R.id.mainActivity_toolBar);
        System.out.println("toolbar: " + (toolbar.getVisibility() == View.VISIBLE ? "shown" : "hidden on the loan tab"));
        TabLayout tabs = activity.findViewById(R.id.mainActivity_tabs);
        StringBuilder labels = new StringBuilder("tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Labels are read from the text view inside each tab's custom view, not from the tab's
            // own text.
            labels.append(' ').append(text(tabs.getTabAt(i).getCustomView(), R.id.tabMain_text));
        }
        System.out.println(labels);
        for (int i = 0; i < products.getChildCount(); i++) {
            View row = products.getChildAt(i);
            System.out.println("product: " + text(row, R.id.itemProduct_tv_name) + "  " + text(row, R.id.itemProduct_tv_limit)
                    + "元  " + text(row, R.id.itemProduct_tv_period) + "期  " + text(row, R.id.itemProduct_tv_tip1));
        }
        // The backend is stopped last, after every row has been printed.
        backend.stop();
    }
}
