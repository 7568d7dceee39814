/*
 * Builds the loan tab: a banner carousel, a rotating line of recent loan messages, a column of
 * product cards and four shortcut entries. onActivityCreated starts three independent GET
 * requests. If the fragment still has an activity when a reply arrives, the reply is parsed with
 * Gson and drawn. Banners become image views handed to the indicator pager, loan messages start a
 * Handler ticker that shows one entry every five seconds and wraps around, and products are
 * inflated into cards appended to a LinearLayout. Tapping a card checks the product name, the
 * login state and three permission flags before opening the detail screen, sign-in, or a dialog
 * leading to the app's system settings.
 */
package com.galmetra.qmsd.function.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.common.widget.ViewPagerWithIndicator;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.base.PermissionHolder;
import com.galmetra.qmsd.function.entity.BannerInfo;
import com.galmetra.qmsd.function.entity.BannerList;
import com.galmetra.qmsd.function.entity.LoanMsg;
import com.galmetra.qmsd.function.entity.LoanMsgList;
import com.galmetra.qmsd.function.entity.ProductInfo;
import com.galmetra.qmsd.function.entity.ProductList;
import com.galmetra.qmsd.function.ui.loan.LoanProductDetailActivity;
import com.galmetra.qmsd.function.ui.loan.LoanProgressActivity;
import com.galmetra.qmsd.function.ui.loan.PayBackInfoActivity;
import com.galmetra.qmsd.function.ui.profile.InvitationActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;
import com.galmetra.qmsd.function.utils.BaseConfigPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 借款Fragment
 *
 */
public class TabLoanFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Request code passed when sign-in is started from a product card, so the sign-in result can
     * be matched to that request.
     */
    private final static int REQUEST_CODE_LOGIN = 33;

    /**
     * 轮播图
     */
    private ViewPagerWithIndicator mBanners;

    /**
     * 最新借款消息
     */
    private AppCompatTextView mTVTipsText;
    /**
     * Shows the date of the loan message currently on display.
     */
    private AppCompatTextView mTVTipsTime;

    /**
     * Delay in milliseconds between two loan messages.
     */
    private static final int LOAN_MSG_UPDATE_TIME_INTERVEL = 5000;

    /**
     * Index of the next message to show. It is reset to 0 on each load and wraps to 0 after the
     * last entry, so it stays inside the list.
     */
    private int curLoanMsgIndex = 0;

    /**
     * Runs the loan message ticker; updateLoanMsgView starts it and onDestroy stops it.
     */
    private Handler mHandler = new Handler();

    /**
     * Last parsed product reply, read by updateProduceInfoView and by the card click listeners.
     */
    private ProductList mProductList;
    /**
     * Last parsed loan message reply, read by loanMsgRunnable on every tick.
     */
    private LoanMsgList mLoanMsgList;
    /**
     * Reused between banner loads and cleared each time, so a reload replaces the banners instead
     * of adding to them.
     */
    private List<View> mCompanyNewsViews;

    /**
     * Column that product cards are appended to.
     */
    private LinearLayout mLLProducts;

    public TabLoanFragment()
    {
    }

    /**
     * Shows one message per run and schedules itself again. With 3 messages it shows indices 0, 1,
     * 2, then 0 again, until the callbacks are removed.
     */
    private Runnable loanMsgRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            String name = mLoanMsgList.getList().get(curLoanMsgIndex).getName();
            // Only the first character of the name is kept and followed by "**", so a name "Abc"
            // is shown as "A**".
            mTVTipsText.setText(name.substring(0, 1) + "** 成功借款" + mLoanMsgList.getList().get(curLoanMsgIndex).getMoney() + "元");
            mTVTipsTime.setText(mLoanMsgList.getList().get(curLoanMsgIndex).getDate());
            curLoanMsgIndex++;
            if (curLoanMsgIndex == mLoanMsgList.getList().size()) {
                curLoanMsgIndex = 0;
            }
            // Reposting itself is what keeps the rotation going; the chain stops only when
            // removeCallbacks removes the pending run.
            mHandler.postDelayed(this, LOAN_MSG_UPDATE_TIME_INTERVEL);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // The views are looked up here, but the data loads wait for onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_tab_loan, container, false);

        mBanners = view.findViewById(R.id.tabLoanFragment_view_banner);

        mTVTipsText = view.findViewById(R.id.tabLoanFragment_tv_tipText);
        mTVTipsTime = view.findViewById(R.id.tabLoanFragment_tv_tipTime);
        mLLProducts = view.findViewById(R.id.tabLoanFragment_ll_products);

        // Four shortcut entries handled by onClick below.
        view.findViewById(R.id.tabLoanFragment_tv_payback).setOnClickListener(this);
        view.findViewById(R.id.tabLoanFragment_tv_renew).setOnClickListener(this);
        view.findViewById(R.id.tabLoanFragment_tv_loanProgress).setOnClickListener(this);
        view.findViewById(R.id.tabLoanFragment_tv_invite).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The three requests run independently and can finish in any order, because each reply
        // draws only its own part of the screen.
        loadBannerList();
        loadLoanMessages();
        loadProductInfo();
    }

    /**
     * 加载公司最新动态信息
     */
    private void loadBannerList()
    {
        NetworkUtil.getInstance().get(NetworkInterfaceMethod.GET_METHOD_BANNER, new NetworkCallBack()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onSuccess(String result)
            {
                Gson gson = new GsonBuilder().create();
                BannerList bannerList = gson.fromJson(result, BannerList.class);
                // A reply that parses to null, or one that arrives after the fragment has left its
                // activity, draws nothing.
                if (bannerList != null && getActivity() != null)
                {
                    showCompanyNews(bannerList);
                }
            }

            @Override
            public void onFail(NetworkStatus status)
            {
                processNetWorkFailed(status, false);
            }
        });
    }

    /**
     * 设置轮播图显示
     *
     * @param bannerList
     */
    private void showCompanyNews(BannerList bannerList)
    {
        // The list is created lazily on the first banner load.
        if (mCompanyNewsViews == null)
        {
            mCompanyNewsViews = new ArrayList<>();
        }

        mCompanyNewsViews.clear();

        for (final BannerInfo banner : bannerList.getList())
        {
            // Logs the activity and removal state before each banner view is built.
            Log.e(TAG, "getActivity() = " + getActivity() + " and isRemoving() = " + isRemoving());
            // One image view per banner; MATCH_PARENT makes each image fill a pager page.
            AppCompatImageView ivBanner = new AppCompatImageView(getActivity());

            LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ivBanner.setLayoutParams(pms);

            // The gray background shows while Glide is still loading the picture.
            ivBanner.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
            ivBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide loads the banner picture into the view and falls back to a fixed error image
            // if the load fails.
            Glide.with(getActivity())
                    .load(banner.getPicUrl())
                    .error(R.mipmap.ic_img_failed_h_large)
                    .into(ivBanner);

            ivBanner.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bundle bundle = new Bundle();
                    // A banner with an empty title opens with the fallback title "详情"; the
                    // banner's content is passed as the page address.
                    bundle.putString("title", TextUtils.isEmpty(banner.getTitle()) ? "详情" : banner.getTitle());
                    bundle.putString("url", banner.getContent());
                    ActivitySwitcher.startActivity(getActivity(), WebViewContentActivity.class, bundle, false);
                }
            });

            mCompanyNewsViews.add(ivBanner);
        }

        // The pager receives the complete list after every banner has been built.
        mBanners.setChildViews(mCompanyNewsViews);
    }

    /**
     * 加载最新借款信息
     */
    private void loadLoanMessages()
    {
        NetworkUtil.getInstance().get(NetworkInterfaceMethod.GET_METHOD_LOAN_MESSAGE, new NetworkCallBack()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onSuccess(String result)
            {
                Gson gson = new GsonBuilder().create();
                // Stored in the field that loanMsgRunnable reads on every tick.
                mLoanMsgList = gson.fromJson(result, LoanMsgList.class);

                // An empty message list does not start the ticker, so the runnable never indexes
                // an empty list.
                if (mLoanMsgList != null && mLoanMsgList.getList().size() > 0 && getActivity() != null)
                {
                    updateLoanMsgView();
                }
            }

            @Override
            public void onFail(NetworkStatus status)
            {
                processNetWorkFailed(status, false);
            }
        });
    }

    private void updateLoanMsgView()
    {
        // Each load restarts the rotation at the first message of the new list.
        curLoanMsgIndex = 0;
        // A ticker from an earlier load is stopped first, so only one chain runs.
        mHandler.removeCallbacks(loanMsgRunnable);
        mHandler.post(loanMsgRunnable);
    }

    /**
     * 加载产品信息
     */
    private void loadProductInfo()
    {
        NetworkUtil.getInstance().get(NetworkInterfaceMethod.GET_METHOD_PRODUCT_LIST, new NetworkCallBack()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onSuccess(String result)
            {
                // A reply that arrives after the fragment has left its activity draws nothing.
                if (getActivity() == null)
                {
                    return;
                }
                Gson gson = new GsonBuilder().create();
                mProductList = gson.fromJson(result, ProductList.class);
                // A parsed reply with an empty product list shows a toast instead of cards.
                if (mProductList != null && mProductList.getList().size() != 0)
                {
                    updateProduceInfoView();
                } else
                {
                    uiHandler.showToast("获取贷款产品信息失败");
                }
            }

            @Override
            public void onFail(NetworkStatus status)
            {
                processNetWorkFailed(status, false);
            }
        });
    }

    /**
     * 显示贷款产品信息
     */
    private void updateProduceInfoView()
    {
        // Each product in the reply becomes one card appended to mLLProducts.
        if (mProductList != null)
        {
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            for (final ProductInfo info : mProductList.getList())
            {
                // Inflated without a parent; the card gets its layout parameters when addView is
                // called below.
                View view = inflater.inflate(R.layout.item_product_info, null);
                AppCompatTextView tvName = view.findViewById(R.id.itemProduct_tv_name);
                AppCompatTextView tvTip1 = view.findViewById(R.id.itemProduct_tv_tip1);
                AppCompatTextView tvTip2 = view.findViewById(R.id.itemProduct_tv_tip2);
                AppCompatTextView tvLimit = view.findViewById(R.id.itemProduct_tv_limit);
                AppCompatTextView tvPeriod = view.findViewById(R.id.itemProduct_tv_period);
                AppCompatTextView tvLoan = view.findViewById(R.id.itemProduct_tv_loan);

                tvName.setText(info.getName());
                // With no conditions, both tips are hidden. With 1 condition, only the first tip
                // can show, and it is hidden if that condition is empty. With 2 or more
                // conditions, only the first two are used.
                if (info.getCondition() == null || info.getCondition().size() <= 0)
                {
                    tvTip1.setVisibility(View.GONE);
                    tvTip2.setVisibility(View.GONE);
                } else if (info.getCondition().size() == 1)
                {

                    if (TextUtils.isEmpty(info.getCondition().get(0)))
                    {
                        tvTip1.setVisibility(View.GONE);
                    } else
                    {
                        tvTip1.setText(info.getCondition().get(0));
                    }

                    tvTip2.setVisibility(View.GONE);
                } else if (info.getCondition().size() >= 2)
                {
                    if (TextUtils.isEmpty(info.getCondition().get(0)))
                    {
                        tvTip1.setVisibility(View.GONE);
                    } else
                    {
                        tvTip1.setText(info.getCondition().get(0));
                    }

                    if (TextUtils.isEmpty(info.getCondition().get(1)))
                    {
                        tvTip2.setVisibility(View.GONE);
                    } else
                    {
                        tvTip2.setText(info.getCondition().get(1));
                    }

                    tvTip1.setText(info.getCondition().get(0));
                    tvTip2.setText(info.getCondition().get(1));
                }

                tvLimit.setText(info.getLimit());
                // The period count is an int, so it is converted to text before display.
                tvPeriod.setText(String.valueOf(info.getPeriods()));

                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A product with this fixed name only shows a no-permission toast and
                        // opens nothing.
                        if (info.getName().equals("消费借")) {
                            uiHandler.showToast("暂无权限");
                        } else if (ClientApplication.getInstance().getUserInfo() == null)
                        {
                            // A user who is not signed in is sent to sign-in for a result instead
                            // of the detail screen.
                            ActivitySwitcher.startActivityForSignInResult(TabLoanFragment.this, REQUEST_CODE_LOGIN);
                        } else
                        {
                            // Records that a product card has been clicked; the flag is only set
                            // to true here, never cleared.
                            if (!BaseConfigPreferences.getInstance().isProductClicked())
                            {
                                // 标记已点击过产品
                                BaseConfigPreferences.getInstance().setProductClicked(true);
                            }

                            // The detail screen opens only if the contacts, SMS and call-log flags
                            // are all set; any one flag missing leads to the settings dialog
                            // instead.
                            boolean permissionGranted = true;
                            if (!PermissionHolder.hasContactPermission) {
                                permissionGranted = false;
                            }

                            if (!PermissionHolder.hasSMSPermission) {
                                permissionGranted = false;
                            }

                            if (!PermissionHolder.hasCallLogPermission) {
                                permissionGranted = false;
                            }

                            if (permissionGranted) {
                                Bundle bundle = new Bundle();
                                bundle.putString("productId", info.getId());
                                // The limit is read as "min-max": a limit of "1000-5000" gives
                                // minSum 1000 and maxSum 5000.
                                bundle.putInt("maxSum", Integer.parseInt(info.getLimit().split("-")[1]));
                                bundle.putInt("minSum", Integer.parseInt(info.getLimit().split("-")[0]));
                                bundle.putInt("period", info.getPeriods());
                                bundle.putDouble("serviceRate", info.getServeRate());
                                bundle.putDouble("interestRate", info.getInterest_scale());
                                // The detail page address wraps the product's contentUrl between a
                                // fixed prefix and an "/android" suffix.
                                bundle.putString("url", "https://api.lending-service.example/" + info.getContentUrl() + "/android");
                                bundle.putString("title", info.getName());
                                ActivitySwitcher.startActivity(getActivity(), LoanProductDetailActivity.class, bundle, true);
                            } else {
                                //跳转到权限设置
                                new AlertDialog.Builder(getActivity(), R.style.DialogStyle)
                                        .setView(R.layout.dialog_permission)
                                        .setTitle("提示")
                                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Opens the system details page for this app's
                                                // package, where the user can grant the missing
                                                // permissions.
                                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        }).setNegativeButton("取消", null).create().show();
                            }
                        }
                    }
                });

                // Cards span the full width and are as tall as their content.
                LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT);
                // Every card except the first gets a top margin; indexOf finds the first equal
                // element, so the first card stays flush with the top.
                if (mProductList.getList().indexOf(info) > 0)
                {
                    pms.topMargin = getResources().getDimensionPixelOffset(R.dimen.margin_normal);
                }
                mLLProducts.addView(view, pms);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Repayment and renewal open the same screen and are told apart only by operationType, 1
        // for repayment and 2 for renewal.
        Bundle bundle = new Bundle();
        switch (v.getId())
        {
            // 还款信息
            case R.id.tabLoanFragment_tv_payback:
                bundle.putInt("operationType", 1);
                ActivitySwitcher.startActivity(getActivity(), PayBackInfoActivity.class, bundle, true);
                break;
            // 续期信息
            case R.id.tabLoanFragment_tv_renew:
                bundle.putInt("operationType", 2);
                ActivitySwitcher.startActivity(getActivity(), PayBackInfoActivity.class, bundle, true);
                break;
            // 借款进度
            case R.id.tabLoanFragment_tv_loanProgress:
                // No extras are needed here, so a null bundle is passed.
                ActivitySwitcher.startActivity(getActivity(), LoanProgressActivity.class, null, true);
                break;
            // 邀请有礼
            case R.id.tabLoanFragment_tv_invite:
                ActivitySwitcher.startActivity(getActivity(), InvitationActivity.class, null, true);
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        // Removing the pending callback ends the self-reposting chain, so the ticker does not keep
        // writing to views after the fragment is destroyed.
        mHandler.removeCallbacks(loanMsgRunnable);
        super.onDestroy();
    }
}
