/*
 * Covers the loan tab that MainActivity shows first: the banner pager with its dot indicator, a
 * ticker that cycles loan messages, product rows and entry links. Every view is filled from
 * backend replies, so the helpers build the activity and wait for product rows before any checks.
 * Product taps are gated in two steps: first sign-in, then the contacts, SMS and call-log
 * permissions, which are granted through a settings dialog. Other tests queue canned replies to
 * check how rows show condition tips and what the tab does when every list is empty.
 */
package com.galmetra.qmsd;

import static com.galmetra.qmsd.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmetra.qmsd.backend.BackendServer;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.ui.loan.LoanProductDetailActivity;
import com.galmetra.qmsd.function.ui.loan.LoanProgressActivity;
import com.galmetra.qmsd.function.ui.loan.PayBackInfoActivity;
import com.galmetra.qmsd.function.ui.profile.InvitationActivity;
import com.galmetra.qmsd.function.ui.sign.SignActivity;
import com.galmetra.qmsd.function.utils.BaseConfigPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoanTabTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /**
     * Builds MainActivity, which opens on the loan tab, and blocks until at least one product row
     * has been added, so the tab's loads have been handled.
     */
    private static MainActivity loanTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout products = main.findViewById(R.id.tabLoanFragment_ll_products);
        TestSupport.waitFor(() -> products.getChildCount() > 0);
        return main;
    }

    /**
     * Pops the next started intent, so each call checks a different click.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bannersPageWithIndicatorAndOpenTheirPages() {
        MainActivity main = loanTab();
        ViewGroup banner = main.findViewById(R.id.tabLoanFragment_view_banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        // The pager's adapter is set only once the banner reply arrives; the default reply holds
        // two banners.
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Moving to page 1 selects dot 1 and clears dot 0, so exactly one dot follows the page.
        assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());

        android.widget.ImageView first = (android.widget.ImageView) pager.getChildAt(0);
        TestSupport.waitFor(() -> first.getDrawable() != null);
        // The first banner's drawable comes from the ic_img_failed_h_large resource once its image
        // load completes.
        assertEquals(R.mipmap.ic_img_failed_h_large, shadowOf(first.getDrawable()).getCreatedFromResId());
        first.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("新用户专享", intent.getStringExtra("title"));
        // The second banner has no title of its own in the reply and opens with the title 详情 and
        // the invite url.
        pager.getChildAt(1).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals("详情", intent.getStringExtra("title"));
        assertEquals("https://api.lending-service.example/activity/invite", intent.getStringExtra("url"));
    }

    @Test
    public void tickerShowsEachLoanEveryFiveSeconds() {
        MainActivity main = loanTab();
        TestSupport.waitFor(() -> !text(main, R.id.tabLoanFragment_tv_tipText).isEmpty());
        assertEquals("张** 成功借款2000元", text(main, R.id.tabLoanFragment_tv_tipText));
        assertEquals("12-17 09:30", text(main, R.id.tabLoanFragment_tv_tipTime));
        // Each five-second step shows the next message. With two messages, the second step wraps
        // back to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("李** 成功借款1500元", text(main, R.id.tabLoanFragment_tv_tipText));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("张** 成功借款2000元", text(main, R.id.tabLoanFragment_tv_tipText));
    }

    @Test
    public void productTapNeedsSignInAndPermissions() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        LinearLayout products = main.findViewById(R.id.tabLoanFragment_ll_products);
        TestSupport.waitFor(() -> products.getChildCount() == 2);
        // While signed out, the second product only toasts a no-permission message, while the
        // first starts an activity for a result.
        products.getChildAt(1).performClick();
        assertEquals("暂无权限", ShadowToast.getTextOfLatestToast());
        products.getChildAt(0).performClick();
        // The request code is masked to its low 16 bits because a fragment's index is packed into
        // the upper bits.
        assertEquals(33, shadowOf(main).getNextStartedActivityForResult().requestCode & 0xffff);

        TestSupport.signIn();
        products.getChildAt(0).performClick();
        // Once signed in, the tap records in preferences that a product was clicked and, without
        // the permissions, shows a dialog.
        assertTrue(BaseConfigPreferences.getInstance().isProductClicked());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // The dialog's positive button opens this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.galmetra.qmsd", settings.getDataString());

        // Granted in the settings page: back in the app the detail page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG);
        // Pausing and resuming stands for coming back from settings, so the permissions are
        // checked again on the next tap.
        controller.pause().resume();
        products.getChildAt(0).performClick();
        // With the permissions granted, the tap opens the detail page, and the product's id, sum
        // range, period, rate, url and title go in as extras.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(LoanProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("productId"));
        assertEquals(500, detail.getIntExtra("minSum", 0));
        assertEquals(3000, detail.getIntExtra("maxSum", 0));
        assertEquals(3, detail.getIntExtra("period", 0));
        assertEquals(0.01, detail.getDoubleExtra("interestRate", 0), 1e-9);
        assertEquals("https://api.lending-service.example/product/1/android", detail.getStringExtra("url"));
        assertEquals("学生贷", detail.getStringExtra("title"));
    }

    @Test
    public void entriesNeedSignIn() {
        MainActivity main = loanTab();
        // Signed out, the payback entry sends the user to SignActivity.
        main.findViewById(R.id.tabLoanFragment_tv_payback).performClick();
        assertEquals(SignActivity.class.getName(), started(main));
        TestSupport.signIn();
        main.findViewById(R.id.tabLoanFragment_tv_payback).performClick();
        Intent payback = shadowOf(main).getNextStartedActivity();
        assertEquals(PayBackInfoActivity.class.getName(), payback.getComponent().getClassName());
        // Payback and renew both open PayBackInfoActivity and differ only in operationType: 1 for
        // payback, 2 for renew.
        assertEquals(1, payback.getIntExtra("operationType", 0));
        main.findViewById(R.id.tabLoanFragment_tv_renew).performClick();
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("operationType", 0));
        main.findViewById(R.id.tabLoanFragment_tv_loanProgress).performClick();
        assertEquals(LoanProgressActivity.class.getName(), started(main));
        main.findViewById(R.id.tabLoanFragment_tv_invite).performClick();
        assertEquals(InvitationActivity.class.getName(), started(main));
    }

    @Test
    public void productRowTips() {
        // Five products test the tips: none, a single empty condition, one condition, a first
        // condition that is empty, and two conditions (the last also with periods 12).
        backend.reply(NetworkInterfaceMethod.GET_METHOD_PRODUCT_LIST, "{\"list\":["
                + "{\"name\":\"A\",\"limit\":\"1-2\"},{\"name\":\"B\",\"limit\":\"1-2\",\"condition\":[\"\"]},"
                + "{\"name\":\"C\",\"limit\":\"1-2\",\"condition\":[\"c1\"]},{\"name\":\"D\",\"limit\":\"1-2\",\"condition\":[\"\",\"d2\",\"d3\"]},"
                + "{\"name\":\"E\",\"limit\":\"1-2\",\"periods\":12,\"condition\":[\"e1\",\"e2\"]}]}");
        MainActivity main = loanTab();
        LinearLayout products = main.findViewById(R.id.tabLoanFragment_ll_products);
        TestSupport.waitFor(() -> products.getChildCount() == 5);
        // Per row, the visibility of tip1 and tip2. A tip shows only when its condition exists and
        // is non-empty: D's empty first entry hides tip1 but d2 still shows as tip2, and D's third
        // entry has no slot.
        int[][] visible = {{View.GONE, View.GONE}, {View.GONE, View.GONE}, {View.VISIBLE, View.GONE},
                {View.GONE, View.VISIBLE}, {View.VISIBLE, View.VISIBLE}};
        for (int i = 0; i < 5; i++) {
            View row = products.getChildAt(i);
            assertEquals(visible[i][0], row.findViewById(R.id.itemProduct_tv_tip1).getVisibility());
            assertEquals(visible[i][1], row.findViewById(R.id.itemProduct_tv_tip2).getVisibility());
        }
        assertEquals("c1", text(products.getChildAt(2), R.id.itemProduct_tv_tip1));
        assertEquals("d2", text(products.getChildAt(3), R.id.itemProduct_tv_tip2));
        assertEquals("12", text(products.getChildAt(4), R.id.itemProduct_tv_period));
        // Only the first row has a zero top margin; the rows after it are spaced with a positive
        // margin.
        assertEquals(0, ((LinearLayout.LayoutParams) products.getChildAt(0).getLayoutParams()).topMargin);
        assertTrue(((LinearLayout.LayoutParams) products.getChildAt(1).getLayoutParams()).topMargin > 0);
    }

    @Test
    public void emptyReplies() {
        // With all three lists empty, the product load reports failure by toast, and the ticker,
        // banner and product list all stay empty.
        backend.reply(NetworkInterfaceMethod.GET_METHOD_PRODUCT_LIST, "{\"list\":[]}");
        backend.reply(NetworkInterfaceMethod.GET_METHOD_LOAN_MESSAGE, "{\"list\":[]}");
        backend.reply(NetworkInterfaceMethod.GET_METHOD_BANNER, "{\"list\":[]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> "获取贷款产品信息失败".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.settle();
        // Six seconds covers a full five-second ticker step, so the ticker has had its chance to
        // run and is still blank.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("", text(main, R.id.tabLoanFragment_tv_tipText));
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.tabLoanFragment_view_banner)).getChildAt(0);
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.tabLoanFragment_ll_products)).getChildCount());
        // No permission or download dialog is shown when there are no products.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
