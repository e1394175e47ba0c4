/*
 * Builds the "my" tab screen: it shows the signed-in user's name, number and round-cornered avatar
 * from ApplicationData.authinfo, and turns each row into navigation that usually goes to the login
 * screen when there is no session key. The inflated view is cached in mView, so inflation,
 * broadcast registration, first data fill and listener wiring run once per fragment instance, and
 * onResume refreshes the profile fields on each return. The UpdateBr receiver, registered in
 * onCreateView and unregistered in onDestroy, resets the screen on a logout broadcast and reruns
 * intiData on a refresh broadcast. The update row asks the server for the latest version code,
 * then downloads the package. It opens the system installer only after the downloaded archive's
 * package name and signatures match the installed app.
 */
package com.calbenor.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.ExperienceClassActivcity;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.MessageActivity;
import com.calbenor.activity.MyOrderActivity;
import com.calbenor.activity.PersonalDataActicity;
import com.calbenor.activity.RecommenActivity;
import com.calbenor.activity.SettingActivity;
import com.calbenor.activity.WebActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.HttpUrlManager;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanConventional;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDevice;
import com.calbenor.uitl.UtilImage;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.IndicatorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

public class MySelfFragment extends Fragment implements View.OnClickListener {
    private TextView progressTv;
    private View mView;
    private IndicatorDialog indicator;
    /**
     * Stays -1 until checkForUpdate stores the id of its request; both the dialog's dismiss
     * listener and onDestroy cancel whatever id is held here.
     */
    private int taskId = -1;
    private TextView loginStateTv;
    private TextView teacherNameTv;
    private TextView teacherIdTv;
    private ImageView headPortraitIv;
    private TitleBar mTilteBar;
    private TextView messageCountTv;
    private TextView promptTv;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending update check, if one was started, so its callbacks are not left
        // running after the fragment goes away.
        HttpRequestManager.cancelRequest(taskId);
        // Pairs with the single registration made the first time onCreateView inflates the view;
        // the field is then cleared.
        getActivity().unregisterReceiver(mUpdateBr);
        mUpdateBr = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mView outlives view re-creation, so inflation, receiver registration, data fill and
        // listeners are done only the first time; later calls return the same view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.tab_myself_layout, null);
            initView();
            mUpdateBr = new UpdateBr();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.update_first_ui");
            filter.addAction("com.logout");
            getActivity().registerReceiver(mUpdateBr, filter);
            intiData();
            setListener();
        }
        // A reused view may still be attached to its previous container, and Android throws if a
        // view that already has a parent is added again, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }

    private void initView() {
        progressTv = (TextView) mView.findViewById(R.id.progress_tv);
        loginStateTv = (TextView) mView.findViewById(R.id.login_state_tv);
        teacherNameTv = (TextView) mView.findViewById(R.id.teacher_name_tv);
        teacherIdTv = (TextView) mView.findViewById(R.id.teacher_id_tv);
        headPortraitIv = (ImageView) mView.findViewById(R.id.head_portrait_iv);
        mTilteBar = (TitleBar) mView.findViewById(R.id.title_bar);
        messageCountTv = (TextView) mView.findViewById(R.id.message_total_tv);
        promptTv = (TextView)mView.findViewById(R.id.prompt_tv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empty fields leave whatever text is already shown rather than clearing it; only intiData
        // and the logout broadcast clear these labels.
        if (!TextUtils.isEmpty(ApplicationData.authinfo.getUserName())) {
            teacherNameTv.setText(ApplicationData.authinfo.getUserName());
        }
        if (!TextUtils.isEmpty(ApplicationData.authinfo.getUserId())) {
            teacherIdTv.setText("学号:" + ApplicationData.authinfo.getUserId());
        }
        if (!TextUtils.isEmpty(ApplicationData.authinfo.getAvatar())) {
            ImageLoader.getInstance().displayImage(ApplicationData.authinfo.getAvatar(), headPortraitIv,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                            // The loader hands back the decoded bitmap, which is then replaced
                            // with a rounded-corner copy using radius 70.
                            headPortraitIv.setImageBitmap(UtilImage.toRoundCorner(bitmap, 70));
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }
                    });
        }
    }

    /**
     * Runs on first creation and on each "com.update_first_ui" broadcast. Login state is judged
     * only by whether the session key is empty: without one, the manual row is hidden, the login
     * hint is shown, the labels are blanked and the default avatar is set; with one, the reverse.
     */
    private void intiData() {
        mTilteBar.setTitle(getString(R.string.tab_myself));
        if (!TextUtils.isEmpty(ApplicationData.authinfo.getUserName())) {
            teacherNameTv.setText(ApplicationData.authinfo.getUserName());
        }
        if (!TextUtils.isEmpty(ApplicationData.authinfo.getUserId())) {
            teacherIdTv.setText("学号:" + ApplicationData.authinfo.getUserId());
        }
        if (!TextUtils.isEmpty(ApplicationData.authinfo.getAvatar())) {
            ImageLoader.getInstance().displayImage(ApplicationData.authinfo.getAvatar(), headPortraitIv,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                            headPortraitIv.setImageBitmap(UtilImage.toRoundCorner(bitmap, 70));
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }
                    });
        }
        if (TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
            mView.findViewById(R.id.manual_layout).setVisibility(View.GONE);
            loginStateTv.setVisibility(View.VISIBLE);
            teacherIdTv.setText("");
            teacherNameTv.setText("");
            headPortraitIv.setImageResource(R.drawable.icon_default_user);
        } else {
            loginStateTv.setVisibility(View.GONE);
            mView.findViewById(R.id.manual_layout).setVisibility(View.VISIBLE);
        }
        // The prompt is only ever made visible here; it is hidden again when the user opens the
        // experience class row.
        if(ApplicationData.experienceclass){
            promptTv.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        mView.findViewById(R.id.information_layout).setOnClickListener(this);
        mView.findViewById(R.id.message_layout).setOnClickListener(this);
        mView.findViewById(R.id.experience_class_layout).setOnClickListener(this);
        mView.findViewById(R.id.order_layout).setOnClickListener(this);
        mView.findViewById(R.id.recommen_layout).setOnClickListener(this);
        mView.findViewById(R.id.setting_layout).setOnClickListener(this);
        mView.findViewById(R.id.manual_layout).setOnClickListener(this);
        mView.findViewById(R.id.check_for_update_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Personal data, experience class, orders and recommend all require a session key and
        // otherwise open LoginActivity with "isFrist" false; settings, messages and update check
        // have no such gate.
        switch (v.getId()) {
            // 个人资料
            case R.id.information_layout:
                if (TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
                    Intent intent = new Intent();
                    intent.putExtra("isFrist", false);
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);

                } else {
                    activityJump(PersonalDataActicity.class);
                }
                break;
            // 我的体验课
            case R.id.experience_class_layout:
                // The prompt and its global flag are cleared before the login check, so a tap
                // while logged out still dismisses it.
                promptTv.setVisibility(View.GONE);
                ApplicationData.experienceclass=false;
                if (TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
                    Intent intent = new Intent();
                    intent.putExtra("isFrist", false);
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);

                } else {

                    activityJump(ExperienceClassActivcity.class);
                }
                break;
            // 我的订单
            case R.id.order_layout:
                if (TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
                    Intent intent = new Intent();
                    intent.putExtra("isFrist", false);
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);

                } else {
                    activityJump(MyOrderActivity.class);
                }
                break;
            // 推荐
            case R.id.recommen_layout:
                if (TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
                    Intent intent = new Intent();
                    intent.putExtra("isFrist", false);
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);

                } else {
                    activityJump(RecommenActivity.class);
                }
                break;
            // 学生手册
            case R.id.manual_layout:
                // URL is STUDENT_MANUAL + "/auth/" + the token UtilComm.headerAuth builds from the
                // session key and key; this row is only visible when a session key exists.
                StringBuffer sb = new StringBuffer();
                sb.append(HttpUrlManager.STUDENT_MANUAL);
                sb.append("/auth/"
                        + UtilComm.headerAuth(ApplicationData.authinfo.getSessionKey(), ApplicationData.authinfo.getKey()));
                Intent intent = new Intent();
                intent.putExtra("title", "学生手册");
                intent.putExtra("url", sb.toString());
                intent.setClass(getActivity(), WebActivity.class);
                getActivity().startActivity(intent);
                break;
            // 设置
            case R.id.setting_layout:
                activityJump(SettingActivity.class);
                break;
            case R.id.message_layout:
                activityJump(MessageActivity.class);
                break;
            case R.id.check_for_update_layout:// 检查更新
                checkForUpdate();
                break;
            default:
                break;
        }

    }

    // activity跳转
    private void activityJump(Class aClass) {
        // A null class is ignored; unlike the login jumps, this starts the activity through the
        // fragment itself.
        if (aClass != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), aClass);
            startActivity(intent);
        }
    }

    // 检查更新
    private void checkForUpdate() {
        // Dismissing the indicator, for example with the back key, cancels the request through the
        // listener set below.
        indicator = new IndicatorDialog(getActivity(), R.string.uploading);
        indicator.show();
        indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                HttpRequestManager.cancelRequest(taskId);
            }
        });
        // The id is kept so the dismiss listener and onDestroy can cancel this request.
        taskId = RequestBeanConventional.doGetCheckForUpdate(true, new ResponseCallBack() {

            @Override
            public void progress(String progress) {
            }

            @Override
            public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                // All UI work from the callback is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        indicator.dismiss();
                        final Map map = ParseBasicData.parseCheckForUpdate(responseInfo.getResult());
                        // The reply is used only when the parsed map has exactly four entries; the
                        // keys read are "appUrl", "version" and "info". Any other size ends
                        // silently with just the indicator dismissed.
                        if (map.size() == 4) {
                            String url = (String) map.get("appUrl");
                            // The local file name is the MD5 of the download URL, so a given URL
                            // always maps to one file; an old copy is deleted so a new download
                            // starts from nothing.
                            String path = ConstantsApp.FILE_PATH + UtilComm.getMD5Str(url);
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                            int versionCode = UtilDevice.getVersionCode(getActivity());
                            // Example: installed version code 12 and server "13" gives the upgrade
                            // dialog; server "12" gives the up-to-date toast.
                            int newVersion = Integer.valueOf(map.get("version").toString());
                            if (versionCode < newVersion) {
                                new AlertDialog.Builder(getActivity()).setTitle("升级提示").setMessage((String) map.get("info"))
                                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                String url = (String) map.get("appUrl");
                                                downloadApp(url);
                                            }
                                        }).setNegativeButton("取消", null).show();
                            } else {
                                UtilComm.showToast(getActivity(), "已是最新版本");
                            }
                        }

                    }
                });
            }

            @Override
            public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        indicator.dismiss();
                        UtilComm.showToast(getActivity(), responseInfo.getMessage());
                    }
                });
            }

            @Override
            public void onCanceled(int nTaskId) {
            }

        });
    }

    // 下载更新
    private void downloadApp(final String url) {
        // The returned task id is not stored, so neither taskId nor onDestroy refers to this
        // download. Progress text goes to progressTv; on failure or cancel the partial file is
        // deleted.
        RequestBeanConventional.doDownload(url, new ResponseCallBack() {

            @Override
            public void progress(final String progress) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressTv.setText(progress);
                    }
                });

            }

            @Override
            public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressTv.setText("");

                    }
                });
                // Same path formula as checkForUpdate, so this names the file the download just
                // wrote.
                String path = ConstantsApp.FILE_PATH + UtilComm.getMD5Str(url);
                // A package whose name or signatures differ from the running app is deleted and
                // never offered for install.
                if (!hasSameSignature(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
                // 打开下载的安装包
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A file URI with the Android package MIME type is what makes the system package
                // installer handle this intent.
                intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
                startActivity(intent);
            }

            @Override
            public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                String path = ConstantsApp.FILE_PATH + UtilComm.getMD5Str(url);
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }

            }

            @Override
            public void onCanceled(int nTaskId) {
                String path = ConstantsApp.FILE_PATH + UtilComm.getMD5Str(url);
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        });

    }

    // 校验安装包与当前应用的包名和签名是否一致
    private boolean hasSameSignature(String path) {
        // Null when the fragment is no longer attached; treated as a mismatch.
        Context context = getActivity();
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // Reads the archive's manifest and signing certificates without installing it; null if the
        // file cannot be parsed.
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same number of signatures in the same order, each equal to
            // its counterpart in the installed app's list.
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Registered for "com.logout" and "com.update_first_ui"; the logout branch repeats the
     * logged-out layout that intiData applies when the session key is empty.
     */
    class UpdateBr extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.logout".equals(intent.getAction())) {
                loginStateTv.setVisibility(View.VISIBLE);
                teacherIdTv.setText("");
                teacherNameTv.setText("");
                headPortraitIv.setImageResource(R.drawable.icon_default_user);
                mView.findViewById(R.id.manual_layout).setVisibility(View.GONE);
            }
            if ("com.update_first_ui".equals(intent.getAction())) {

                intiData();
            }

        }

    }

    /**
     * Created and registered in onCreateView, unregistered and set to null in onDestroy.
     */
    private UpdateBr mUpdateBr;

}
