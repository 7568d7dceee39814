/*
 * Shows the profile tab: a header that switches between sign-in buttons and the signed-in user's
 * avatar, name, balance and mTVZmf text, plus rows that open other screens. The shared user object
 * held by ClientApplication drives the header: onResume redraws from it and then refreshes it from
 * the server, logout clears it, and a sign-in result redraws it. Changing the avatar starts from a
 * bottom-sheet choice, passes through the camera or gallery result in onActivityResult, and
 * reaches onPicGot, which encodes the picture off the main thread and hands it to modifyAvatar for
 * upload. The picFilePath field carries the chosen picture between these steps, so it must be set
 * before onPicGot runs. Withdrawal first asks the server for bank cards, then opens either the
 * withdraw screen or the card list.
 */
package com.galmetra.qmsd.function.ui.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.common.utils.BitmapUtil;
import com.galmetra.qmsd.common.utils.DateUtil;
import com.galmetra.qmsd.common.utils.FileUtil;
import com.galmetra.qmsd.common.utils.NumberUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.BankCardList;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.ui.loan.LoanProgressActivity;
import com.galmetra.qmsd.function.ui.profile.AboutActivity;
import com.galmetra.qmsd.function.ui.profile.BankCardListActivity;
import com.galmetra.qmsd.function.ui.profile.InvitationActivity;
import com.galmetra.qmsd.function.ui.profile.MessageListActivity;
import com.galmetra.qmsd.function.ui.profile.QRCodeActivity;
import com.galmetra.qmsd.function.ui.profile.SuggestionActivity;
import com.galmetra.qmsd.function.ui.profile.WithdrawActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * describe:个人中心
 */
public class TabProfileFragment extends BaseFragment implements View.OnClickListener {

    //Toolbar
    private Toolbar mToolbar;

    //UserInfo
    private AppCompatImageView mIVAvatar;//头像
    /**
     * Holds the sign-in and sign-up buttons; updateUserInfoView makes it visible only while no
     * user is signed in, and hides mLLUserInfo at the same time.
     */
    private LinearLayout mLLSign;
    /**
     * Shown only while a user is signed in; updateUserInfoView fills its text views from the
     * shared user object.
     */
    private LinearLayout mLLUserInfo;
    private AppCompatButton mBtnSignIn;
    private AppCompatButton mBtnSignUp;
    private AppCompatTextView mTVUserName;//用户昵称
    private AppCompatTextView mTVBalance;//用户余额
    private AppCompatTextView mTVZmf;//芝麻分
    private AppCompatButton mBtnWithdraw;


    //Navi
    private AppCompatTextView mTVLoanProgress;//借款历程
    private AppCompatTextView mTVInvite;//邀请好友
    private AppCompatTextView mTVQRCode;//二维码
    private AppCompatTextView mTVMessage;//消息
    private AppCompatTextView mTVCard;//银行卡
    private AppCompatTextView mTVSuggestion;//意见反馈
    private AppCompatTextView mTVAbout;//关于
    private AppCompatTextView mTVLogout;//注销登录

    //RequestCode
    private static final int REQUEST_CODE_SIGN = 21;
    /**
     * The request codes must differ from one another so that onActivityResult can tell which
     * returning screen a result belongs to.
     */
    private static final int REQUEST_CODE_MODIFY_USER_INFO = 22;
    private static final int REQUEST_CODE_LOGOUT = 23;
    private static final int REQUEST_CODE_WITHDRAW = 24;

    //选择照片
    public static final int REQUEST_CODE_GET_PICS_FROM_CAMERA = 49;
    /**
     * The camera and gallery codes both lead to onPicGot in onActivityResult. The camera case
     * relies on picFilePath set before launch, while the gallery case derives picFilePath from the
     * returned Uri.
     */
    public static final int REQUEST_CODE_GET_PICS_FROME_GALLERY = 50;

    //当前选择上传的照片绝对路径
    private String picFilePath;

    //处理器
    private Handler mHandler = new Handler();
    /**
     * Inflates the profile layout, keeps references to the header and row views, and registers
     * this fragment as the click listener of each clickable one, so onClick dispatches on the view
     * id. setHasOptionsMenu(true) lets the fragment take part in the host's options menu.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        View view  = inflater.inflate(R.layout.fragment_tab_profile,container,false);

        //UserInfo
        mIVAvatar = view.findViewById(R.id.tabProfileFragment_iv_userAvatar);
        mIVAvatar.setOnClickListener(this);
        mLLSign = view.findViewById(R.id.tabProfileFragment_ll_sign);
        mLLUserInfo = view.findViewById(R.id.tabProfileFragment_ll_userInfo);
        mBtnSignIn = view.findViewById(R.id.tabProfileFragment_btn_signIn);
        mBtnSignIn.setOnClickListener(this);
        mBtnSignUp = view.findViewById(R.id.tabProfileFragment_btn_signUp);
        mBtnSignUp.setOnClickListener(this);
        mTVUserName = view.findViewById(R.id.tabProfileFragment_tv_userName);
        mTVBalance = view.findViewById(R.id.tabProfileFragment_tv_balance);
        mTVZmf = view.findViewById(R.id.tabProfileFragment_tv_zmf);
        mBtnWithdraw = view.findViewById(R.id.tabProfileFragment_btn_withdraw);
        mBtnWithdraw.setOnClickListener(this);

        //Navi
        mTVLoanProgress = view.findViewById(R.id.tabProfileFragment_tv_loanProgress);
        mTVLoanProgress.setOnClickListener(this);
        mTVInvite = view.findViewById(R.id.tabProfileFragment_tv_invite);
        mTVInvite.setOnClickListener(this);
        mTVQRCode = view.findViewById(R.id.tabProfileFragment_tv_QRCode);
        mTVQRCode.setOnClickListener(this);
        mTVMessage = view.findViewById(R.id.tabProfileFragment_tv_message);
        mTVMessage.setOnClickListener(this);
        mTVCard = view.findViewById(R.id.tabProfileFragment_tv_card);
        mTVCard.setOnClickListener(this);
        mTVSuggestion = view.findViewById(R.id.tabProfileFragment_tv_suggestion);
        mTVSuggestion.setOnClickListener(this);
        mTVAbout = view.findViewById(R.id.tabProfileFragment_tv_about);
        mTVAbout.setOnClickListener(this);
        mTVLogout = view.findViewById(R.id.tabProfileFragment_tv_logout);
        mTVLogout.setOnClickListener(this);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Routes each click by view id. Rows open their screens through ActivitySwitcher; sign-in and
     * sign-up are started for a result with REQUEST_CODE_SIGN, so onActivityResult can redraw the
     * header when they finish. Ids not listed fall to the empty default.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tabProfileFragment_iv_userAvatar:
                // A tap on the avatar starts sign-up when no user is signed in. When someone is
                // signed in, it offers a new avatar from the camera or the gallery.
                if(ClientApplication.getInstance().getUserInfo() == null)
                {
                    //用户尚未登陆或注册，启动注册
                    ActivitySwitcher.startActivityForSignUpResult(this,REQUEST_CODE_SIGN);
                }else
                {
                    showGetPicResourceDialog();
                }

                break;
            case R.id.tabProfileFragment_btn_signIn:
                ActivitySwitcher.startActivityForSignInResult(this,REQUEST_CODE_SIGN);
                break;
            case R.id.tabProfileFragment_btn_signUp:
                //用户尚未登陆或注册，启动注册
                ActivitySwitcher.startActivityForSignUpResult(this,REQUEST_CODE_SIGN);
                break;
            // Withdrawal is checked locally first: a balance of 0 or less only shows a toast, and
            // only a positive balance leads to the bank card request in getBankCard.
            case R.id.tabProfileFragment_btn_withdraw:
                if(ClientApplication.getInstance().getUserInfo().getBalance() > 0)
                {
                    getBankCard();
                }else
                {
                    uiHandler.showToast("当前余额为0，无法提现");
                }
                break;
            case R.id.tabProfileFragment_tv_loanProgress:

                ActivitySwitcher.startActivity(getContext(), LoanProgressActivity.class,null,true);
                break;
            case R.id.tabProfileFragment_tv_invite:
                ActivitySwitcher.startActivity(getContext(), InvitationActivity.class,null,true);
                break;
            case R.id.tabProfileFragment_tv_QRCode:
                ActivitySwitcher.startActivity(getContext(), QRCodeActivity.class,null,true);
                break;
            case R.id.tabProfileFragment_tv_message:
                ActivitySwitcher.startActivity(getContext(), MessageListActivity.class,null,true);
                break;
            case R.id.tabProfileFragment_tv_card:
                ActivitySwitcher.startActivity(getContext(), BankCardListActivity.class,null,true);
                break;
            case R.id.tabProfileFragment_tv_suggestion:
                ActivitySwitcher.startActivity(getContext(), SuggestionActivity.class,null,true);
                break;
            case R.id.tabProfileFragment_tv_about:
                ActivitySwitcher.startActivity(getContext(), AboutActivity.class,null,false);
                break;
            // Logout takes effect only through the confirm button of the bottom dialog. It clears
            // the shared user, turns off auto login in AccountsPreference, and redraws the header
            // in its signed-out form.
            case R.id.tabProfileFragment_tv_logout:
                uiHandler.showBottomConfirmDialog(null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        //确定注销
                        ClientApplication.getInstance().setUserInfo(null);
                        AccountsPreference.setAutoLogin(getActivity().getApplicationContext(),false);
                        updateUserInfoView();
                    }
                },null);
                break;
            default:
                break;
        }
    }
    /**
     * Each request code is checked on its own, and only RESULT_OK leads to any action, so a
     * cancelled camera or gallery screen leaves the avatar as it was. The three account codes all
     * just redraw the header.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(REQUEST_CODE_SIGN == requestCode && resultCode == Activity.RESULT_OK)
        {
            //用户登陆成功回调
            updateUserInfoView();
        }
        if(REQUEST_CODE_MODIFY_USER_INFO == requestCode && resultCode == Activity.RESULT_OK)
        {
            updateUserInfoView();
        }
        if(REQUEST_CODE_LOGOUT == requestCode && resultCode == Activity.RESULT_OK)
        {
            updateUserInfoView();
        }

        //拍照返回
        if(requestCode == REQUEST_CODE_GET_PICS_FROM_CAMERA && resultCode == Activity.RESULT_OK)
        {
            // For the camera, picFilePath was set in getPicFromCamera before launch and the
            // picture was written to that file, so the returned intent is not read.
            Log.i(TAG,"拍照返回调用");
            onPicGot();
        }
        //图库返回
        if(requestCode == REQUEST_CODE_GET_PICS_FROME_GALLERY && resultCode == Activity.RESULT_OK)
        {
            // The gallery result names the picture by Uri, and its scheme decides how picFilePath
            // is found. A file Uri carries the path directly, while a content Uri is queried for
            // the MediaStore DATA column. For any other scheme, picFilePath keeps its earlier
            // value when onPicGot runs.
            Uri picUri = data.getData();

            if(picUri.getScheme().equals("file"))
            {
                //file 方式直接获取图片路径
                picFilePath = picUri.getPath();
            }else if(picUri.getScheme().equals("content"))
            {
                //content 方式通过查询获取图片路径
                String[] proj = { MediaStore.Images.Media.DATA };
                ContentResolver resolver = getActivity().getContentResolver();
                Cursor cursor = resolver.query(picUri, proj, null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // The cursor is moved to its first row before the path column is read, and it is
                // closed once the path is taken.
                cursor.moveToFirst();
                picFilePath = cursor.getString(column_index);
                cursor.close();
            }
            onPicGot();
        }
    }
    /**
     * Redraws the header from the cached user first, so the tab shows at once. Then, only when
     * someone is signed in, it asks the server for fresh data, and a successful reply redraws the
     * header again.
     */
    @Override
    public void onResume() {
        super.onResume();
        //在页面显示时决定是否显示登陆状态
        updateUserInfoView();
        if(ClientApplication.getInstance().getUserInfo() != null)
        {
            updateUserInfo();
        }
    }
    //调用获取认证状态
    public void updateUserInfo()
    {
        // Posts an empty data map to NetworkInterfaceMethod.GET_METHOD_AUTH_STATE and parses the
        // reply as a UserInfo.
        HashMap<String,String> map = new HashMap<>();
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE, parameter, new NetworkCallBack() {
            @Override
            public void onStart()
            {

            }
            @Override
            public void onSuccess(String result)
            {
                Gson gson = new GsonBuilder().create();
                UserInfo info = gson.fromJson(result, UserInfo.class);
                UserInfo globalUser = ClientApplication.getInstance().getUserInfo();
                // A reply that arrives after logout is dropped.
                if(globalUser == null)
                {
                    return;
                }
                // Fields are copied one by one onto the existing shared object instead of
                // replacing it. Values this list does not touch, such as the avatar and display
                // name, keep what was stored before.
                globalUser.setBaseAuthState(info.getBaseAuthState());
                globalUser.setSchoolAuthState(info.getSchoolAuthState());
                globalUser.setVideoAuthState(info.getVideoAuthState());
                globalUser.setJdAuth(info.getJdAuth());
                globalUser.setMtAuth(info.getMtAuth());
                globalUser.setTaoBaoAuth(info.getTaoBaoAuth());
                globalUser.setQqAuth(info.getQqAuth());
                globalUser.setCallLogAuth(info.getCallLogAuth());
                globalUser.setZmAuth(info.getZmAuth());
                globalUser.setSfzAuth(info.getSfzAuth());
                globalUser.setZmfAuth(info.getZmfAuth());
                globalUser.setCertificateAuthState(info.getCertificateAuthState());
                globalUser.setOtherAuthState(info.getOtherAuthState());
                globalUser.setIsAddBankCardPaied(info.getIsAddBankCardPaied());
                globalUser.setPhone(info.getPhone());
                globalUser.setLimit(info.getLimit());
                globalUser.setBalance(info.getBalance());
                globalUser.setQq(info.getQq());
                globalUser.setWeChat(info.getWeChat());
                globalUser.setIsBankCardAdded(info.getIsBankCardAdded());
                globalUser.setIsStudent(info.getIsStudent());
                globalUser.setEducationFlag(info.getEducationFlag());

                // The view is redrawn only while the fragment is not being removed and still has a
                // context, because updateUserInfoView passes getContext() to Glide.
                if(!TabProfileFragment.this.isRemoving() && getContext() != null)
                {
                    updateUserInfoView();
                }
            }
            @Override
            public void onFail(NetworkStatus status)
            {
                // Failures here go to processNetWorkFailed with false, while the avatar upload and
                // the bank card request pass true.
                processNetWorkFailed(status,false);
            }
        });
    }
    /**
     * Sets the header to one of two states from the shared user object. Signed out shows the sign
     * buttons and the default avatar image. Signed in loads the avatar URL with Glide,
     * centre-cropped and drawn as a circle through RoundedBitmapDrawable, with the default image
     * on error. It then fills the name, balance and mTVZmf text.
     */
    private void updateUserInfoView()
    {
        if(ClientApplication.getInstance().getUserInfo() == null)
        {
            //用户尚未登陆或注册
            mLLSign.setVisibility(View.VISIBLE);
            mLLUserInfo.setVisibility(View.GONE);
            Glide.with(getContext()).load(R.mipmap.ic_avatar_default).into(mIVAvatar);
        }else
        {
            //用户处于登陆或注册状态
            mLLSign.setVisibility(View.GONE);
            mLLUserInfo.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(ClientApplication.getInstance().getUserInfo().getAvatar())
                    .asBitmap()
                    .centerCrop()
                    .error(R.mipmap.ic_avatar_default)
                    .into(new BitmapImageViewTarget(mIVAvatar) {
                        @Override
                        protected void setResource(Bitmap resource)
                        {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            view.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            mTVUserName.setText(ClientApplication.getInstance().getUserInfo().getDisplayName());
            // The balance goes through NumberUtil.roundHalfUp with 2 and is wrapped in a fixed
            // prefix and suffix.
            mTVBalance.setText("账户余额："+NumberUtil.roundHalfUp(ClientApplication.getInstance().getUserInfo().getBalance(),2)+"元");
            // TextUtils.isEmpty treats both null and empty as missing, so either case shows the
            // fixed 未认证 text.
            if(TextUtils.isEmpty(ClientApplication.getInstance().getUserInfo().getZmf())){
                mTVZmf.setText("芝麻分：未认证");
            }else{
                mTVZmf.setText("芝麻分："+ClientApplication.getInstance().getUserInfo().getZmf());
            }
        }
    }
    /**
     * 显示获取图片资源对话框
     */
    private void showGetPicResourceDialog()
    {
        // Offers camera or gallery, and each choice starts its picker and then dismisses the
        // sheet. The behavior is set to expanded so the sheet opens at full height instead of its
        // peek height. Touching outside the sheet closes it.
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_get_pic_resource, null);
        dialog.setContentView(view);
        BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
        mDialogBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);


        //从照相机获取图片
        AppCompatTextView getIamgeFromCamera = view.findViewById(R.id.dialogGetPicSource_tv_fromCamera);
        getIamgeFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getPicFromCamera();
                dialog.dismiss();
            }
        });

        //从相册获取图片
        AppCompatTextView getIamgeFromGallery = view.findViewById(R.id.dialogGetPicSource_tv_fromGallery);
        getIamgeFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getPicFromGallery();
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    private void getPicFromCamera()
    {
        // When FileUtil.isExternalStorageExit reports false, a toast is shown and no file or
        // intent is made.
        if(!FileUtil.isExternalStorageExit())
        {
            uiHandler.showToast("sd卡不存在,无法使用相机拍照");
            return;
        }

        //启动拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null from resolveActivity means no installed app handles image capture, so a toast is
        // shown instead of starting the intent.
        if(intent.resolveActivity(getActivity().getPackageManager()) == null)
        {
            uiHandler.showToast("未发现可用拍照应用");
        }else
        {
            // The file name is DateUtil.getNowTimeStr(true, 0, 5) plus a three-digit number.
            // Math.random() times 900, truncated, gives 0 to 899, and adding 100 gives 100 to 999;
            // for example, 0.5 gives 450, plus 100 is 550, which is appended. The full path is
            // kept in picFilePath for onPicGot.
            int round = (int)(Math.random()*900) + 100;//100—999之间随机数
            String fileName = DateUtil.getNowTimeStr(true, 0, 5)+round;
            picFilePath = FileUtil.getTempPicsDir().getAbsolutePath()+File.separator+fileName+".jpg";
            File cameraImgFile = new File(picFilePath);
            // Any file already at that path is deleted and a new empty one is made. An IOException
            // is only printed, and the capture is still started.
            if(cameraImgFile.exists())
            {
                cameraImgFile.delete();
            }
            try
            {
                cameraImgFile.createNewFile();
            }catch (IOException e)
            {
                e.printStackTrace();
            }

            // The file Uri is passed as EXTRA_OUTPUT, so the camera app writes the picture into
            // that file rather than returning it in the result intent.
            Uri u = Uri.fromFile(cameraImgFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
            startActivityForResult(intent, REQUEST_CODE_GET_PICS_FROM_CAMERA);
        }
    }

    /**
     * 从图库获取照片
     */
    private void getPicFromGallery()
    {
        // The pick intent targets external images and is started only when some app can resolve
        // it; its result comes back under REQUEST_CODE_GET_PICS_FROME_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if(intent.resolveActivity(getActivity().getPackageManager()) == null)
        {
            uiHandler.showToast("未发现可选择照片的应用");
        } else
        {
            startActivityForResult(intent, REQUEST_CODE_GET_PICS_FROME_GALLERY);
        }
    }
    /**
     * Shows a progress dialog, then decodes and encodes the picture on a new thread so the main
     * thread is not blocked. The result is posted through mHandler, which was created with the
     * fragment, so modifyAvatar and its network call start on the thread that constructed the
     * fragment.
     */
    private void onPicGot()
    {
        uiHandler.showProgressDialog("正在准备照片...", false);
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // The image at picFilePath is passed through compressImageXY with 200 and 200,
                // then turned into a Base64 string, in the format its suffix names, for the upload.
                final String base64Str = BitmapUtil.encodeBitmapToBase64Str(BitmapUtil.compressImageXY(picFilePath, 200, 200), FileUtil.getSuffix(picFilePath));
                mHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        //提交头像
                        modifyAvatar(base64Str,FileUtil.getSuffix(picFilePath));
                    }
                });
            }
        }).start();
    }

    /**
     * 修改头像
     * @param base64Str 图片Base64编码
     * @param suffix 图片后缀名
     */
    public void modifyAvatar(String base64Str,String suffix)
    {
        // Null or empty arguments are sent as empty strings, so both keys are present in every
        // request.
        Map<String,String> map = new HashMap<String,String>();
        map.put("thumbnail_url",TextUtils.isEmpty(base64Str)?"":base64Str);
        map.put("imgtype",TextUtils.isEmpty(suffix)?"":suffix);
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_UPDATE_USER_INFO, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                // onStart shows the upload progress dialog, and both onSuccess and onFail dismiss
                // it before doing anything else.
                uiHandler.showProgressDialog("正在提交...",false);
            }
            @Override
            public void onSuccess(String result)
            {
                uiHandler.dismissProgressDialog();

                //处理结果
                Gson gson = new GsonBuilder().create();
                UserInfo info = gson.fromJson(result, UserInfo.class);
                // The new avatar URL from the reply is stored on the shared user before the
                // context check, so the next updateUserInfoView shows it even if this fragment has
                // left its activity.
                ClientApplication.getInstance().getUserInfo().setAvatar(info.getAvatar());
                // Once the fragment has left its activity there is no header to draw into.
                if(getContext() == null)
                {
                    return;
                }

                // Loads the stored avatar the same way updateUserInfoView does: centre-cropped,
                // drawn as a circle, with the default image on error.
                Glide.with(TabProfileFragment.this.getContext())
                        .load(ClientApplication.getInstance().getUserInfo().getAvatar())
                        .asBitmap()
                        .centerCrop()
                        .error(R.mipmap.ic_avatar_default)
                        .into(new BitmapImageViewTarget(mIVAvatar) {
                            @Override
                            protected void setResource(Bitmap resource)
                            {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                view.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
            @Override
            public void onFail(NetworkStatus status)
            {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status,true);
            }
        });
    }

    /**
     * Asks the server for the user's bank cards before withdrawal. A reply with at least one card
     * opens WithdrawActivity. A null reply or an empty list shows a toast and opens
     * BankCardListActivity.
     */
    private void getBankCard(){

        Parameter parameter = new Parameter();
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_GET_BANK_CARD, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在加载...", false);
            }

            @Override
            public void onSuccess(String result)
            {
                uiHandler.dismissProgressDialog();
                Gson gson = new GsonBuilder().create();
                BankCardList list = gson.fromJson(result, BankCardList.class);
                if(list != null && list.getList().size()>0){

                    ActivitySwitcher.startActivity(getActivity(), WithdrawActivity.class, null, true);

                }else{
                    uiHandler.showToast("请绑定银行卡");
                    ActivitySwitcher.startActivity(getActivity(), BankCardListActivity.class, null, true);
                }

            }
            @Override
            public void onFail(NetworkStatus status)
            {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status,true);
            }
        });

    }


}
