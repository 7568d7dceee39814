/*
 * Shows seven verification steps as rows on a tab and opens the screen for any step the user may
 * still complete. Each time the fragment resumes, update either resets every row to the
 * not-started look (no cached user) or requests the auth states from the server. The reply is
 * copied onto the user object held by ClientApplication, and updateViewsOnSignedIn then repaints
 * every row from that shared object. onClick reads the same cached states to decide whether a tap
 * leads anywhere, so taps act on whatever the last reply stored. The school step alone goes
 * through the Moxie SDK instead of an app activity.
 */
package com.galmetra.qmsd.function.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.moxie.client.manager.MoxieCallBack;
import com.moxie.client.manager.MoxieCallBackData;
import com.moxie.client.manager.MoxieContext;
import com.moxie.client.manager.MoxieSDK;
import com.moxie.client.model.MxParam;
import com.moxie.client.model.TitleParams;
import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.AppConstants;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.ui.auth.BaseInfoAuthActivity;
import com.galmetra.qmsd.function.ui.auth.CertificateAuthActivity;
import com.galmetra.qmsd.function.ui.auth.NetAuthActivity;
import com.galmetra.qmsd.function.ui.auth.OtherAuthActivity;
import com.galmetra.qmsd.function.ui.auth.VideoAuthActivity;
import com.galmetra.qmsd.function.ui.auth.ZhiMaAuthActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;

/**
 *         主页认证Tab
 */

public class TabAuthFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each of the seven rows uses three views: a clickable container, a title whose selected flag
     * is set for the Approving and Success states, and a status label whose text and colour show
     * the state. All three are null until onCreateView runs, which is what update tests before
     * touching them.
     */
    private LinearLayout mLLBaseInfo;

    private AppCompatTextView mTVBaseInfo;

    private AppCompatTextView mTVBaseInfoStatus;

    private LinearLayout mLLSchool;

    private AppCompatTextView mTVSchool;

    private AppCompatTextView mTVSchoolStatus;

    private LinearLayout mLLIdentity;

    private AppCompatTextView mTVIdentity;

    private AppCompatTextView mTVIdentityStatus;

    private LinearLayout mLLVideo;

    private AppCompatTextView mTVVideo;

    private AppCompatTextView mTVVideoStatus;

    private LinearLayout mLLNet;

    private AppCompatTextView mTVNet;

    private AppCompatTextView mTVNetStatus;

    private LinearLayout mLLCertificate;

    private AppCompatTextView mTVCertificate;

    private AppCompatTextView mTVCertificateStatus;

    private LinearLayout mLLOther;

    private AppCompatTextView mTVOther;

    private AppCompatTextView mTVOtherStatus;

    /**
     * Used only to delay the toast and SDK close after a successful school import. A Handler built
     * with no arguments binds to the looper of the thread that constructs the fragment, and its
     * runnables run on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_auth, container, false);
        // Each row container sends clicks to onClick on this fragment, which tells them apart by
        // view id. The title and status views are kept for the repaint methods.
        mLLBaseInfo = view.findViewById(R.id.tabAuthFragment_ll_baseInfo);
        mTVBaseInfo = view.findViewById(R.id.tabAuthFragment_tv_baseInfo);
        mTVBaseInfoStatus = view.findViewById(R.id.tabAuthFragment_tv_baseInfoStatus);
        mLLBaseInfo.setOnClickListener(this);

        mLLSchool = view.findViewById(R.id.tabAuthFragment_ll_school);
        mTVSchool = view.findViewById(R.id.tabAuthFragment_tv_school);
        mTVSchoolStatus = view.findViewById(R.id.tabAuthFragment_tv_schoolStatus);
        mLLSchool.setOnClickListener(this);

        mLLIdentity = view.findViewById(R.id.tabAuthFragment_ll_identity);
        mTVIdentity = view.findViewById(R.id.tabAuthFragment_tv_identity);
        mTVIdentityStatus = view.findViewById(R.id.tabAuthFragment_tv_identityStatus);
        mLLIdentity.setOnClickListener(this);

        mLLVideo = view.findViewById(R.id.tabAuthFragment_ll_video);
        mTVVideo = view.findViewById(R.id.tabAuthFragment_tv_video);
        mTVVideoStatus = view.findViewById(R.id.tabAuthFragment_tv_videoStatus);
        mLLVideo.setOnClickListener(this);

        mLLNet = view.findViewById(R.id.tabAuthFragment_ll_net);
        mTVNet = view.findViewById(R.id.tabAuthFragment_tv_net);
        mTVNetStatus = view.findViewById(R.id.tabAuthFragment_tv_netStatus);
        mLLNet.setOnClickListener(this);


        mLLCertificate = view.findViewById(R.id.tabAuthFragment_ll_certificate);
        mTVCertificate = view.findViewById(R.id.tabAuthFragment_tv_certificate);
        mTVCertificateStatus = view.findViewById(R.id.tabAuthFragment_tv_certificateStatus);
        mLLCertificate.setOnClickListener(this);

        mLLOther = view.findViewById(R.id.tabAuthFragment_ll_other);
        mTVOther = view.findViewById(R.id.tabAuthFragment_tv_other);
        mTVOtherStatus = view.findViewById(R.id.tabAuthFragment_tv_otherStatus);
        mLLOther.setOnClickListener(this);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so returning from an auth screen or from
        // sign-in triggers a fresh state request and repaint.
        update();
    }

    /**
     * Safe to call from outside the lifecycle as well, because of the null check below. With a
     * cached user it only starts a request, and the rows change later in the reply callback.
     * Without one it repaints at once to the signed-off look.
     */
    public void update() {
        // A launch straight onto this tab selects it before the rows exist; onResume updates them.
        if (mTVBaseInfo == null) {
            return;
        }
        // A null user means signed out. In that case no request is made and every row shows None.
        if (ClientApplication.getInstance().getUserInfo() != null) {
            getAuthState();
        } else {
            updateViewsOnSignedOff();
        }
    }


    /**
     * 获取认证状态
     */
    public void getAuthState() {
        // The request carries an empty data map. Nothing in it names the user, so it adds no
        // parameters of its own.
        HashMap<String, String> map = new HashMap<String, String>();
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // The whole reply body is parsed as a UserInfo. Only the auth, card, balance,
                // limit, phone and student fields below are taken from it.
                Gson gson = new GsonBuilder().create();
                UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                //更新客户端缓存
                UserInfo globalUser = ClientApplication.getInstance().getUserInfo();
                // A reply that arrives after sign-out is dropped.
                if (globalUser == null) {
                    return;
                }
                // Fields are copied onto the cached object instead of replacing it. Anything not
                // listed here, such as the user id that startSchoolAuth reads, keeps its cached
                // value.
                globalUser.setBaseAuthState(userInfo.getBaseAuthState());
                globalUser.setSchoolAuthState(userInfo.getSchoolAuthState());
                globalUser.setVideoAuthState(userInfo.getVideoAuthState());
                globalUser.setJdAuth(userInfo.getJdAuth());
                globalUser.setMtAuth(userInfo.getMtAuth());
                globalUser.setTaoBaoAuth(userInfo.getTaoBaoAuth());
                globalUser.setQqAuth(userInfo.getQqAuth());
                globalUser.setCallLogAuth(userInfo.getCallLogAuth());
                globalUser.setZmAuth(userInfo.getZmAuth());
                globalUser.setSfzAuth(userInfo.getSfzAuth());
                globalUser.setZmfAuth(userInfo.getZmfAuth());
                globalUser.setCertificateAuthState(userInfo.getCertificateAuthState());
                globalUser.setOtherAuthState(userInfo.getOtherAuthState());
                globalUser.setIsAddBankCardPaied(userInfo.getIsAddBankCardPaied());
                globalUser.setPhone(userInfo.getPhone());
                globalUser.setLimit(userInfo.getLimit());
                globalUser.setBalance(userInfo.getBalance());
                globalUser.setIsBankCardAdded(userInfo.getIsBankCardAdded());
                globalUser.setIsStudent(userInfo.getIsStudent());
                globalUser.setEducationFlag(userInfo.getEducationFlag());
                // 如果已经从当前页面已经切换到其他页面则不刷新
                if(!isRemoving() && getContext() != null){
                    // Only reached with a non-null cached user, which updateViewsOnSignedIn
                    // depends on because it dereferences getUserInfo without checking.
                    updateViewsOnSignedIn();
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                // On failure the cache and the rows are left as they were, so the tab keeps
                // showing the states from the last successful reply.
                processNetWorkFailed(status, false);
            }
        });
    }

    /**
     * Puts all seven rows into the None look: title not selected, None text, heavy grey colour.
     * This does not depend on the cached user, so it works while signed out.
     */
    private void updateViewsOnSignedOff() {
        //基本信息
        mTVBaseInfo.setSelected(false);
        mTVBaseInfoStatus.setText(AppConstants.AuthStatus.None.text);
        mTVBaseInfoStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        //学校信息
        mTVSchool.setSelected(false);
        mTVSchoolStatus.setText(AppConstants.AuthStatus.None.text);
        mTVSchoolStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        //身份信息
        mTVIdentity.setSelected(false);
        mTVIdentityStatus.setText(AppConstants.AuthStatus.None.text);
        mTVIdentityStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        //视频认证
        mTVVideo.setSelected(false);
        mTVVideoStatus.setText(AppConstants.AuthStatus.None.text);
        mTVVideoStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        //网络认证
        mTVNet.setSelected(false);
        mTVNetStatus.setText(AppConstants.AuthStatus.None.text);
        mTVNetStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        //资信证明
        mTVCertificate.setSelected(false);
        mTVCertificateStatus.setText(AppConstants.AuthStatus.None.text);
        mTVCertificateStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        //其他认证
        mTVOther.setSelected(false);
        mTVOtherStatus.setText(AppConstants.AuthStatus.None.text);
        mTVOtherStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
    }

    /**
     * Must run with a non-null cached user. Rows backed by one state map None to unselected grey,
     * Approving to selected green, Fail to unselected red and Success to selected dark. A value
     * matching none of the four leaves that row as it was. The identity and net rows each combine
     * three sub-states, with None winning over Fail, Fail over Approving, and Approving over
     * Success.
     */
    private void updateViewsOnSignedIn() {
        //设置基本信息Tab的认证状态
        if (ClientApplication.getInstance().getUserInfo().getBaseAuthState() == AppConstants.AuthStatus.None.intValue) {
            // Each single-state row compares its value against the four AuthStatus codes in turn.
            // Only the matching branch changes the views.
            mTVBaseInfo.setSelected(false);
            mTVBaseInfoStatus.setText(AppConstants.AuthStatus.None.text);
            mTVBaseInfoStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        } else if (ClientApplication.getInstance().getUserInfo().getBaseAuthState() == AppConstants.AuthStatus.Approving.intValue) {
            mTVBaseInfo.setSelected(true);
            mTVBaseInfoStatus.setText(AppConstants.AuthStatus.Approving.text);
            mTVBaseInfoStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        } else if (ClientApplication.getInstance().getUserInfo().getBaseAuthState() == AppConstants.AuthStatus.Fail.intValue) {
            mTVBaseInfo.setSelected(false);
            mTVBaseInfoStatus.setText(AppConstants.AuthStatus.Fail.text);
            mTVBaseInfoStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else if (ClientApplication.getInstance().getUserInfo().getBaseAuthState() == AppConstants.AuthStatus.Success.intValue) {
            mTVBaseInfo.setSelected(true);
            mTVBaseInfoStatus.setText(AppConstants.AuthStatus.Success.text);
            mTVBaseInfoStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_heavy));
        }

        //设置学校信息Tab的认证状态
        if (ClientApplication.getInstance().getUserInfo().getSchoolAuthState() == AppConstants.AuthStatus.None.intValue) {
            mTVSchool.setSelected(false);
            mTVSchoolStatus.setText(AppConstants.AuthStatus.None.text);
            mTVSchoolStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        } else if (ClientApplication.getInstance().getUserInfo().getSchoolAuthState() == AppConstants.AuthStatus.Approving.intValue) {
            mTVSchool.setSelected(true);
            mTVSchoolStatus.setText(AppConstants.AuthStatus.Approving.text);
            mTVSchoolStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        } else if (ClientApplication.getInstance().getUserInfo().getSchoolAuthState() == AppConstants.AuthStatus.Fail.intValue) {
            mTVSchool.setSelected(false);
            mTVSchoolStatus.setText(AppConstants.AuthStatus.Fail.text);
            mTVSchoolStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else if (ClientApplication.getInstance().getUserInfo().getSchoolAuthState() == AppConstants.AuthStatus.Success.intValue) {
            mTVSchool.setSelected(true);
            mTVSchoolStatus.setText(AppConstants.AuthStatus.Success.text);
            mTVSchoolStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_heavy));
        }

        //设置身份认证Tab的认证状态
        if (ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.None.intValue
                || ClientApplication.getInstance().getUserInfo().getSfzAuth() == AppConstants.AuthStatus.None.intValue
                || ClientApplication.getInstance().getUserInfo().getZmfAuth() == AppConstants.AuthStatus.None.intValue) {
            // Any one of the three identity sub-states still at None makes the whole row None,
            // even if the others have failed or succeeded.
            mTVIdentity.setSelected(false);
            mTVIdentityStatus.setText(AppConstants.AuthStatus.None.text);
            mTVIdentityStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        } else {
            // None is ruled out here, so any failed sub-state shows Fail. For example, Zm at
            // Success, Sfz at Approving and Zmf at Fail gives a red Fail row.
            if (ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.Fail.intValue
                    || ClientApplication.getInstance().getUserInfo().getSfzAuth() == AppConstants.AuthStatus.Fail.intValue
                    || ClientApplication.getInstance().getUserInfo().getZmfAuth() == AppConstants.AuthStatus.Fail.intValue) {
                mTVIdentity.setSelected(false);
                mTVIdentityStatus.setText(AppConstants.AuthStatus.Fail.text);
                mTVIdentityStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                // With no None and no Fail, a single sub-state still under review keeps the row at
                // Approving.
                if (ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.Approving.intValue
                        || ClientApplication.getInstance().getUserInfo().getSfzAuth() == AppConstants.AuthStatus.Approving.intValue
                        || ClientApplication.getInstance().getUserInfo().getZmfAuth() == AppConstants.AuthStatus.Approving.intValue) {
                    mTVIdentity.setSelected(true);
                    mTVIdentityStatus.setText(AppConstants.AuthStatus.Approving.text);
                    mTVIdentityStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                } else {
                    // Reached when no sub-state is None, Fail or Approving. A code outside the
                    // four known ones therefore also counts toward Success here, unlike in the
                    // single-state rows.
                    mTVIdentity.setSelected(true);
                    mTVIdentityStatus.setText(AppConstants.AuthStatus.Success.text);
                    mTVIdentityStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_heavy));
                }
            }
        }

        //设置视频认证认证Tab的认证状态
        if (ClientApplication.getInstance().getUserInfo().getVideoAuthState() == AppConstants.AuthStatus.None.intValue) {
            mTVVideo.setSelected(false);
            mTVVideoStatus.setText(AppConstants.AuthStatus.None.text);
            mTVVideoStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        } else if (ClientApplication.getInstance().getUserInfo().getVideoAuthState() == AppConstants.AuthStatus.Approving.intValue) {
            mTVVideo.setSelected(true);
            mTVVideoStatus.setText(AppConstants.AuthStatus.Approving.text);
            mTVVideoStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        } else if (ClientApplication.getInstance().getUserInfo().getVideoAuthState() == AppConstants.AuthStatus.Fail.intValue) {
            mTVVideo.setSelected(false);
            mTVVideoStatus.setText(AppConstants.AuthStatus.Fail.text);
            mTVVideoStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else if (ClientApplication.getInstance().getUserInfo().getVideoAuthState() == AppConstants.AuthStatus.Success.intValue) {
            mTVVideo.setSelected(true);
            mTVVideoStatus.setText(AppConstants.AuthStatus.Success.text);
            mTVVideoStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_heavy));
        }
        //设置网络认证Tab的认证状态
        if (ClientApplication.getInstance().getUserInfo().getTaoBaoAuth() == AppConstants.AuthStatus.None.intValue
                || ClientApplication.getInstance().getUserInfo().getQqAuth() == AppConstants.AuthStatus.None.intValue
                || ClientApplication.getInstance().getUserInfo().getCallLogAuth() == AppConstants.AuthStatus.None.intValue) {
            // The net row uses the same precedence over TaoBao, Qq and CallLog. JdAuth and MtAuth
            // are cached but play no part in this row.
            mTVNet.setSelected(false);
            mTVNetStatus.setText(AppConstants.AuthStatus.None.text);
            mTVNetStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        } else {
            // Example: TaoBao at Success, Qq at Fail and CallLog at Approving give a red Fail row,
            // because Fail is checked before Approving.
            if (ClientApplication.getInstance().getUserInfo().getTaoBaoAuth() == AppConstants.AuthStatus.Fail.intValue
                    || ClientApplication.getInstance().getUserInfo().getQqAuth() == AppConstants.AuthStatus.Fail.intValue
                    || ClientApplication.getInstance().getUserInfo().getCallLogAuth() == AppConstants.AuthStatus.Fail.intValue) {
                mTVNet.setSelected(false);
                mTVNetStatus.setText(AppConstants.AuthStatus.Fail.text);
                mTVNetStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                // Reached only when none of the three is None or Fail.
                if (ClientApplication.getInstance().getUserInfo().getTaoBaoAuth() == AppConstants.AuthStatus.Approving.intValue
                        || ClientApplication.getInstance().getUserInfo().getQqAuth() == AppConstants.AuthStatus.Approving.intValue
                        || ClientApplication.getInstance().getUserInfo().getCallLogAuth() == AppConstants.AuthStatus.Approving.intValue) {
                    mTVNet.setSelected(true);
                    mTVNetStatus.setText(AppConstants.AuthStatus.Approving.text);
                    mTVNetStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                } else {
                    // As with identity, unknown codes fall through to Success here.
                    mTVNet.setSelected(true);
                    mTVNetStatus.setText(AppConstants.AuthStatus.Success.text);
                    mTVNetStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_heavy));
                }
            }
        }
        // 设置证明材料Tab的认证状态
        if (ClientApplication.getInstance().getUserInfo().getCertificateAuthState() == AppConstants.AuthStatus.None.intValue) {
            // The certificate and other rows follow the same four-way mapping as base info.
            mTVCertificate.setSelected(false);
            mTVCertificateStatus.setText(AppConstants.AuthStatus.None.text);
            mTVCertificateStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        } else if (ClientApplication.getInstance().getUserInfo().getCertificateAuthState() == AppConstants.AuthStatus.Approving.intValue) {
            mTVCertificate.setSelected(true);
            mTVCertificateStatus.setText(AppConstants.AuthStatus.Approving.text);
            mTVCertificateStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        } else if (ClientApplication.getInstance().getUserInfo().getCertificateAuthState() == AppConstants.AuthStatus.Fail.intValue) {
            mTVCertificate.setSelected(false);
            mTVCertificateStatus.setText(AppConstants.AuthStatus.Fail.text);
            mTVCertificateStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else if (ClientApplication.getInstance().getUserInfo().getCertificateAuthState() == AppConstants.AuthStatus.Success.intValue) {
            mTVCertificate.setSelected(true);
            mTVCertificateStatus.setText(AppConstants.AuthStatus.Success.text);
            mTVCertificateStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_heavy));
        }
        //设置其他认证Tab的认证状态
        if (ClientApplication.getInstance().getUserInfo().getOtherAuthState() == AppConstants.AuthStatus.None.intValue) {
            mTVOther.setSelected(false);
            mTVOtherStatus.setText(AppConstants.AuthStatus.None.text);
            mTVOtherStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
        } else if (ClientApplication.getInstance().getUserInfo().getOtherAuthState() == AppConstants.AuthStatus.Approving.intValue) {
            mTVOther.setSelected(true);
            mTVOtherStatus.setText(AppConstants.AuthStatus.Approving.text);
            mTVOtherStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        } else if (ClientApplication.getInstance().getUserInfo().getOtherAuthState() == AppConstants.AuthStatus.Fail.intValue) {
            mTVOther.setSelected(false);
            mTVOtherStatus.setText(AppConstants.AuthStatus.Fail.text);
            mTVOtherStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else if (ClientApplication.getInstance().getUserInfo().getOtherAuthState() == AppConstants.AuthStatus.Success.intValue) {
            mTVOther.setSelected(true);
            mTVOtherStatus.setText(AppConstants.AuthStatus.Success.text);
            mTVOtherStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_heavy));
        }
    }

    @Override
    public void onClick(View v) {
        // TAG is used as it stands, and the log line carries no row detail.
        Log.i(TAG, "onCLick()");
        // While signed out, every row tap leads to sign-in instead of any auth screen. The
        // resulting onResume then runs update and fetches states if sign-in succeeded.
        if (ClientApplication.getInstance().getUserInfo() == null) {
            // Request code 20 is passed to the sign-in launch. Its result is not handled anywhere
            // in this class.
            ActivitySwitcher.startActivityForSignInResult(this, 20);
            return;
        }
        // A row opens its screen only while its step is None or Fail. Taps on Approving or Success
        // rows do nothing, so a user cannot resubmit a step that is under review or done.
        switch (v.getId()) {
            case R.id.tabAuthFragment_ll_baseInfo:
                if (ClientApplication.getInstance().getUserInfo().getBaseAuthState() == AppConstants.AuthStatus.None.intValue
                        || ClientApplication.getInstance().getUserInfo().getBaseAuthState() == AppConstants.AuthStatus.Fail.intValue) {
                    // Decisions use the cached states from the last successful getAuthState. If
                    // the server has changed since then, a tap can open or skip a screen based on
                    // stale data until the next resume.
                    ActivitySwitcher.startActivity(getContext(), BaseInfoAuthActivity.class, null, true);
                }
                break;
            case R.id.tabAuthFragment_ll_school:
                if (ClientApplication.getInstance().getUserInfo().getSchoolAuthState() == AppConstants.AuthStatus.None.intValue
                        || ClientApplication.getInstance().getUserInfo().getSchoolAuthState() == AppConstants.AuthStatus.Fail.intValue) {
                    // The school step launches the SDK flow in place instead of an activity.
                    startSchoolAuth();
                }
                break;
            case R.id.tabAuthFragment_ll_identity:
                if (ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.None.intValue
                        || ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.Fail.intValue
                        || ClientApplication.getInstance().getUserInfo().getSfzAuth() == AppConstants.AuthStatus.None.intValue
                        || ClientApplication.getInstance().getUserInfo().getSfzAuth() == AppConstants.AuthStatus.Fail.intValue
                        || ClientApplication.getInstance().getUserInfo().getZmfAuth() == AppConstants.AuthStatus.None.intValue
                        || ClientApplication.getInstance().getUserInfo().getZmfAuth() == AppConstants.AuthStatus.Fail.intValue) {
                    // Any sub-state at None or Fail opens the screen. For example, Zm at Approving
                    // and Sfz at None opens ZhiMaAuthActivity while the row shows None.
                    ActivitySwitcher.startActivity(getContext(), ZhiMaAuthActivity.class, null, true);
                }
                break;
            case R.id.tabAuthFragment_ll_video:
                if (ClientApplication.getInstance().getUserInfo().getVideoAuthState() == AppConstants.AuthStatus.None.intValue
                        || ClientApplication.getInstance().getUserInfo().getVideoAuthState() == AppConstants.AuthStatus.Fail.intValue) {
                    ActivitySwitcher.startActivity(getContext(), VideoAuthActivity.class, null, true);
                }
                break;
            case R.id.tabAuthFragment_ll_net:
                if (ClientApplication.getInstance().getUserInfo().getTaoBaoAuth() == AppConstants.AuthStatus.None.intValue
                        || ClientApplication.getInstance().getUserInfo().getTaoBaoAuth() == AppConstants.AuthStatus.Fail.intValue
                        || ClientApplication.getInstance().getUserInfo().getQqAuth() == AppConstants.AuthStatus.None.intValue
                        || ClientApplication.getInstance().getUserInfo().getQqAuth() == AppConstants.AuthStatus.Fail.intValue
                        || ClientApplication.getInstance().getUserInfo().getCallLogAuth() == AppConstants.AuthStatus.None.intValue
                        || ClientApplication.getInstance().getUserInfo().getCallLogAuth() == AppConstants.AuthStatus.Fail.intValue) {
                    // Same rule for the net row. For example, TaoBao at Success, Qq at Fail and
                    // CallLog at Approving opens NetAuthActivity, matching the red Fail shown on
                    // the row.
                    ActivitySwitcher.startActivity(getContext(), NetAuthActivity.class, null, true);
                }
                break;
            case R.id.tabAuthFragment_ll_certificate:
                if (ClientApplication.getInstance().getUserInfo().getCertificateAuthState() == AppConstants.AuthStatus.None.intValue
                        || ClientApplication.getInstance().getUserInfo().getCertificateAuthState() == AppConstants.AuthStatus.Fail.intValue) {
                    ActivitySwitcher.startActivity(getContext(), CertificateAuthActivity.class, null, true);
                }
                break;
            case R.id.tabAuthFragment_ll_other:
                if (ClientApplication.getInstance().getUserInfo().getOtherAuthState() == AppConstants.AuthStatus.None.intValue
                        || ClientApplication.getInstance().getUserInfo().getOtherAuthState() == AppConstants.AuthStatus.Fail.intValue) {
                    ActivitySwitcher.startActivity(getContext(), OtherAuthActivity.class, null, true);
                }
                break;
            // Only the seven row containers register this listener, so this branch is reached only
            // if another view is attached to it.
            default:
                break;
        }
    }

    /**
     * Starts the school-data import in the Moxie SDK for the cached user. This method never
     * touches the school row. Its new state shows only after a later getAuthState, for example on
     * the next resume.
     */
    private void startSchoolAuth() {
        MxParam mxParam = new MxParam();
        // Assumes a signed-in user; onClick has already returned for a null user before reaching
        // here.
        mxParam.setUserId(ClientApplication.getInstance().getUserInfo().getUserId());
        // 商户 APIKEY
        mxParam.setApiKey("YOUR_MOXIE_API_KEY");
        // The SDK's title bar uses white text on the app's primary colour.
        TitleParams titleParams = new TitleParams.Builder()
                .titleColor(ContextCompat.getColor(getActivity(), android.R.color.white))
                .backgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                .build();
        mxParam.setTitleParams(titleParams);
        // 爬去中国高等教育学生信息网学校数据
        mxParam.setFunction("chsi");
        // 启动 SDK
        MoxieSDK.getInstance().start(getActivity(), mxParam, new MoxieCallBack() {
            @Override
            public boolean callback(MoxieContext moxieContext, MoxieCallBackData moxieCallBackData) {
                // A null result is only skipped and still returns false below.
                if (moxieCallBackData != null) {
                    Log.d("BigdataFragment", "MoxieSDK Callback Data : " + moxieCallBackData.toString());
                    // Failure codes -4, -3, -2 and 0 each show an import-failed toast, and only -4
                    // adds the SDK's own message. Codes -1 and 2 are only logged, and any other
                    // code is ignored.
                    switch (moxieCallBackData.getCode()) {
                        case -4: // 采集失败
                            // The SDK message is appended in parentheses, so a null message would
                            // appear as the text null.
                            uiHandler.showToast("导入失败" + "(" + moxieCallBackData.getMessage() + ")");
                            break;
                        case -3: // 魔蝎数据服务异常
                            uiHandler.showToast("导入失败" + "(魔蝎数据服务异常)");
                            break;
                        case -2: // 平台方服务问题
                            uiHandler.showToast("导入失败" + "(平台方服务问题)");
                            break;
                        case -1: // 任务未开始
                            Log.d(TAG, "任务未开始");
                            break;
                        case 0:   // 采集失败
                            uiHandler.showToast("导入失败");
                            break;
                        case 1:   //采集成功
                            Log.d(TAG, "任务采集成功，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                            // 5秒后提示成功并关闭SDK
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uiHandler.showToast("导入成功");
                                    // Closes the SDK screen through the context given to this
                                    // callback, the same object that was captured when the
                                    // runnable was posted.
                                    moxieContext.finish();
                                }
                            }, 5000);
                            // The only path that returns true; every other code and a null result
                            // return false.
                            return true;
                        case 2:  // 登录完成
                            // Both login outcomes only log. Nothing in this class polls for the
                            // final task state.
                            if (moxieCallBackData.isLoginDone()) {
                                Log.d(TAG, "任务已经登录成功，正在采集中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                            } else {  // 任务正在登陆状态
                                Log.d(TAG, "任务正在登录中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Reached by every code except 1.
                return false;
            }
        });
    }
}
