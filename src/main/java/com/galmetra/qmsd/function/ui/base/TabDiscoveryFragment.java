/*
 * Builds the discovery tab: five fixed entries each open a detail screen with a title and a page
 * address, and a product list fetched from the network fills a non-scrolling list below them.
 * onCreateView wires the entries and starts the fetch. If the fragment still has an activity when
 * the reply arrives, the reply is parsed with Gson into productInfoList and handed to
 * updateProduceInfoView. That method either shows the label and list with a new adapter or hides
 * both. Tapping a row opens a web screen with that product's title and content address, and
 * network failures are passed to processNetWorkFailed.
 */
package com.galmetra.qmsd.function.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.common.widget.ListViewNoScroll;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.entity.ProductInfo;
import com.galmetra.qmsd.function.entity.ProductList;
import com.galmetra.qmsd.function.ui.discovery.DiscoveryDetailActivity;
import com.galmetra.qmsd.function.ui.discovery.RecruitActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现Fragment
 *
 */
public class TabDiscoveryFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Shown only while there is at least one product, so it never heads an empty list.
     */
    private AppCompatTextView mTvOtherLoanProductLabel;
    private ListViewNoScroll mListViewNoScroll;
    /**
     * Replaced with a new instance on each successful load rather than refilled.
     */
    private LoanProductsAdapter mAdapter;
    private Toolbar mToolbar;

    /**
     * Last list parsed from the network, null until the first reply. Both the adapter and the row
     * click listener index this same list, so a row position always maps to the product drawn in
     * that row.
     */
    List<ProductInfo> productInfoList;

    public TabDiscoveryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment receive the options-menu callbacks of its host activity.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment manager attaches the returned view itself, so it is not attached to the
        // container here.
        View view = inflater.inflate(R.layout.fragment_tab_discovery, container, false);
        view.findViewById(R.id.tabDiscoveryFragment_tv_problem).setOnClickListener(this);
        view.findViewById(R.id.tabDiscoveryFragment_tv_skill).setOnClickListener(this);
        view.findViewById(R.id.tabDiscoveryFragment_tv_recruit).setOnClickListener(this);
        view.findViewById(R.id.tabDiscoveryFragment_tv_affect).setOnClickListener(this);
        view.findViewById(R.id.tabDiscoveryFragment_tv_exposure).setOnClickListener(this);
        mTvOtherLoanProductLabel = view.findViewById(R.id.tabDiscoveryFragment_tv_other_loan_product_label);
        mListViewNoScroll = view.findViewById(R.id.listview_noscroll);
        // The fetch runs every time the view is created, so a recreated view loads the list again.
        loadProductInfo();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Each case fills the same "url" and "title" keys; only the recruit entry targets a
        // different screen, and an id not listed here starts nothing.
        Bundle bundle = new Bundle();
        switch (v.getId()){
            // 常见问题
            case R.id.tabDiscoveryFragment_tv_problem:
                // Three entries show pages bundled in the app's assets, while the recruit and
                // exposure entries load remote pages.
                bundle.putString("url", "file:///android_asset/html/question.html");
                bundle.putString("title", "常见问题");
                ActivitySwitcher.startActivity(getActivity(), DiscoveryDetailActivity.class, bundle, false);
                break;
            // 提额小技巧
            case R.id.tabDiscoveryFragment_tv_skill:
                bundle.putString("url", "file:///android_asset/html/skill.html");
                bundle.putString("title", "提额小技巧");
                ActivitySwitcher.startActivity(getActivity(), DiscoveryDetailActivity.class, bundle, false);
                break;
            // 招募城市经理
            case R.id.tabDiscoveryFragment_tv_recruit:
                bundle.putString("title", "招募城市经理");
                bundle.putString("url", "https://api.lending-service.example/discover/recruit");
                ActivitySwitcher.startActivity(getActivity(), RecruitActivity.class, bundle, false);
                break;
            // 信用影响
            case R.id.tabDiscoveryFragment_tv_affect:
                bundle.putString("url", "file:///android_asset/html/affect.html");
                bundle.putString("title", "信用影响");
                ActivitySwitcher.startActivity(getActivity(), DiscoveryDetailActivity.class, bundle, false);
                break;
            // 信用曝光
            case R.id.tabDiscoveryFragment_tv_exposure:
                bundle.putString("title", "信用曝光");
                bundle.putString("url", "https://api.lending-service.example/discover/exposure");
                ActivitySwitcher.startActivity(getActivity(), DiscoveryDetailActivity.class, bundle, false);
                break;
        }
    }

    /**
     * 加载贷款产品信息
     */
    private void loadProductInfo(){
        // GET request for the product list; only onSuccess and onFail do work, and onStart is left
        // empty.
        NetworkUtil.getInstance().get(NetworkInterfaceMethod.GET_METHOD_OTHER_PRODUCT_LIST,
                new NetworkCallBack() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        // A reply that arrives after the fragment has left its activity draws nothing.
                        if(getActivity() == null){
                            return;
                        }
                        Gson gson = new GsonBuilder().create();
                        // The parsed list replaces any earlier one; if the reply carries no list,
                        // productInfoList becomes null and the section is hidden.
                        ProductList mProductList = gson.fromJson(result, ProductList.class);
                        productInfoList = mProductList.getList();
                        updateProduceInfoView();
                    }

                    @Override
                    public void onFail(NetworkStatus status) {
                        processNetWorkFailed(status, false);
                    }
                });
    }

    /**
     * 显示贷款产品信息
     */
    private void updateProduceInfoView(){
        // Null and empty are treated alike: a reply with 0 products hides the label and list, and
        // one with 3 products shows both with 3 rows.
        if(productInfoList != null && productInfoList.size()>0){
            mTvOtherLoanProductLabel.setVisibility(View.VISIBLE);
            mListViewNoScroll.setVisibility(View.VISIBLE);
            // The adapter keeps a reference to productInfoList instead of a copy, so the rows it
            // draws match the positions the click listener reads.
            mAdapter = new LoanProductsAdapter(getActivity(),productInfoList);
            mListViewNoScroll.setAdapter(mAdapter);
            // The list has no header rows, so the position passed in is used directly as an index
            // into productInfoList.
            mListViewNoScroll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", productInfoList.get(position).getTitle());
                    bundle.putString("url", productInfoList.get(position).getContentUrl());
                    ActivitySwitcher.startActivity(getActivity(), WebViewContentActivity.class, bundle, false);
                }
            });

        }else{
            mTvOtherLoanProductLabel.setVisibility(View.GONE);
            mListViewNoScroll.setVisibility(View.GONE);
        }
    }

    /**
     * 其他贷款产品列表适配器
     */
    class LoanProductsAdapter extends BaseAdapter{


        /**
         * Stored but not read by any method shown here; the inflater below is derived from it.
         */
        Context context;
        /**
         * May be null, which getCount reports as zero rows.
         */
        private List<ProductInfo> mDatas;
        private LayoutInflater mInflater;

        public LoanProductsAdapter(Context context, List<ProductInfo> datas){
            this.context = context;
            mDatas = datas;
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // A null list counts as 0 rows, so the list view never calls getView for it.
            return mDatas == null ? 0:mDatas.size();
        }

        @Override
        public ProductInfo getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable if the list changes.
            return position;
        }

        public void setData(List<ProductInfo> data){
            // A null list is swapped for an empty one so that getCount and getView keep working,
            // and notifyDataSetChanged makes the list redraw its rows.
            mDatas = data == null ? new ArrayList<ProductInfo>():data;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder in its tag, so the two findViewById
            // lookups run only when a row is first inflated.
            if(convertView == null) {
                // Inflated with a null parent, so the list view supplies the row's layout
                // parameters.
                convertView = mInflater.inflate(R.layout.item_other_loan_produce, null);
                viewHolder = new ViewHolder();
                viewHolder.mAtvTitle = convertView.findViewById(R.id.tv_title);
                viewHolder.mAtvDescription = convertView.findViewById(R.id.tv_description);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each row shows the product's title and description, and a recycled row has both
            // texts overwritten.
            ProductInfo item = mDatas.get(position);

            viewHolder.mAtvTitle.setText(item.getTitle());
            viewHolder.mAtvDescription.setText(item.getDescription());
            return convertView;
        }

        private class ViewHolder{
            AppCompatTextView mAtvTitle;
            AppCompatTextView mAtvDescription;
        }
    }
}
