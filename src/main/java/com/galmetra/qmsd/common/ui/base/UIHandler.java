package com.galmetra.qmsd.common.ui.base;

import android.app.ProgressDialog;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.galmetra.qmsd.R;

/**
 * The common toolbar, toast, progress and confirm dialogs of one activity.
 */
public class UIHandler {

    private final AppCompatActivity activity;

    private ProgressDialog progressDialog;

    public UIHandler(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Makes the toolbar the action bar. A null title shows none, so the layout's own title view
     * can be used.
     */
    public Toolbar setupCommonToolbarWithoutHomeIcon(int toolbarId, String title) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(title != null);
        if (title != null) {
            activity.getSupportActionBar().setTitle(title);
        }
        return toolbar;
    }

    /**
     * Makes the toolbar the action bar with a back arrow. A null title keeps the activity's label.
     */
    public Toolbar setupCommonToolbarWithHomeIcon(int toolbarId, String title, View.OnClickListener home) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (title != null) {
            activity.getSupportActionBar().setTitle(title);
        }
        toolbar.setNavigationOnClickListener(home);
        return toolbar;
    }

    /**
     * For a fragment's own toolbar, which does not become the action bar.
     */
    public Toolbar setupCommonToolbarWithHomeIcon(View root, int toolbarId, String title, View.OnClickListener home) {
        Toolbar toolbar = root.findViewById(toolbarId);
        if (title != null) {
            toolbar.setTitle(title);
        }
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(home);
        return toolbar;
    }

    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String message, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A bottom sheet with a confirm and a cancel choice; either closes it after running its
     * listener. Null texts fall back to "确定" and no title.
     */
    public void showBottomConfirmDialog(String title, String confirmText, final View.OnClickListener confirm,
                                        final View.OnClickListener cancel) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_confirm, null);
        AppCompatTextView tvTitle = view.findViewById(R.id.dialogBottomConfirm_tv_title);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        AppCompatTextView tvConfirm = view.findViewById(R.id.dialogBottomConfirm_tv_confirm);
        tvConfirm.setText(TextUtils.isEmpty(confirmText) ? "确定" : confirmText);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (confirm != null) {
                    confirm.onClick(v);
                }
            }
        });
        view.findViewById(R.id.dialogBottomConfirm_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancel != null) {
                    cancel.onClick(v);
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
