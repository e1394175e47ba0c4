/*
 * Shows the settings menu and routes each row to its screen, a call dialog or logout. The
 * change-password row and the logout button are hidden when the shared auth info has no session
 * key. Logout posts a request behind a cancelable progress dialog. On success it clears the order
 * id, the IM session, the stored credentials and the user data, replaces the shared auth info,
 * broadcasts com.logout and closes the screen. On failure it only shows the server's message.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calbenor.R;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanUser;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.UserAuthInfo;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilRes;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.CommonDialog;
import com.calbenor.view.dialog.IndicatorDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar mTitleBar;

    private IndicatorDialog indicator;

    private int taskId = -1;

    private CommonDialog mCommonDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
    }

    private void initData() {

        // An empty or null session key is treated as logged out, so the two account-only views are
        // removed from layout. Their click listeners are still set, but a gone view cannot be
        // tapped.
        if (TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
            findViewById(R.id.modify_pw_layout).setVisibility(View.GONE);
            findViewById(R.id.logout_btn).setVisibility(View.GONE);
        }
        mTitleBar.setTitle("设置");

        // The dialog is built once and reused. The number is dialed only when the confirm button
        // is pressed, which reports confirm as true.
        mCommonDialog = new CommonDialog(this, "确定拨打电话?", "电话号码:020-55501234", new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    UtilComm.getSystemPhone(SettingActivity.this, "020-55501234");
                }
            }
        });
    }

    private void setListener() {
        findViewById(R.id.modify_pw_layout).setOnClickListener(this);
        findViewById(R.id.feedback_layout).setOnClickListener(this);
        findViewById(R.id.contact_us_layout).setOnClickListener(this);
        findViewById(R.id.about_us_layout).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);

        mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler serves all five views, chosen by view id; any id not listed is ignored.
        switch (v.getId()) {

            case R.id.modify_pw_layout:
                activityJump(ModifyPasswordActivity.class);
                break;

            case R.id.feedback_layout:
                activityJump(FeedbackActivity.class);
                break;

            case R.id.contact_us_layout:
                mCommonDialog.show();
                break;

            case R.id.about_us_layout:
                activityJump(AboutUsActivity.class);
                break;

            case R.id.logout_btn:
                logout();
                break;

            default:
                break;
        }
    }

    /**
     * A null class is ignored. Otherwise the target starts on top of this screen, which stays
     * open.
     */
    private void activityJump(Class aClass) {
        if (aClass != null) {
            Intent intent = new Intent();
            intent.setClass(this, aClass);
            startActivity(intent);
        }
    }

    private void logout() {

        // Dismissing the dialog, including the dismiss on either outcome, cancels the request
        // stored in taskId at that moment.
        indicator = new IndicatorDialog(this, R.string.loading);
        indicator.show();
        indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                HttpRequestManager.cancelRequest(taskId);
            }
        });
        // taskId is assigned only once doPostLogout returns.
        taskId = RequestBeanUser.doPostLogout(true, new ResponseCallBack() {
            @Override
            public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Local state is cleared only after the server confirms logout, so a
                        // failure leaves the user signed in here.
                        ApplicationData.getInstance().currentOrderId  = 0;

                        NIMClient.getService(AuthService.class).logout();

                        indicator.dismiss();
                        // Stored password, cid and user data are overwritten with empty strings
                        // rather than removed.
                        UtilComm.saveSpData(SettingActivity.this, "password", "");
                        UtilComm.saveSpData(SettingActivity.this, "cid", "");
                        UtilComm.saveSpData(SettingActivity.this, "userData", "");
                        // A new UserAuthInfo instance replaces the shared one, so later readers of
                        // ApplicationData.authinfo no longer get this user's object.
                        ApplicationData.authinfo = new UserAuthInfo();
                        UtilRes.writeFileToSD("", "userData");
                        // Hides the same two views as initData does for the logged-out state,
                        // while the screen finishes.
                        findViewById(R.id.modify_pw_layout).setVisibility(View.GONE);
                        findViewById(R.id.logout_btn).setVisibility(View.GONE);
                        // The broadcast with action com.logout lets registered receivers elsewhere
                        // react before this screen closes.
                        Intent intent = new Intent("com.logout");
                        sendBroadcast(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        indicator.dismiss();
                        // Only the server's message is shown; local login state is left untouched.
                        UtilComm.showToast(SettingActivity.this, responseInfo.getMessage());
                    }
                });
            }

            @Override
            public void onCanceled(int nTaskId) {

            }

            @Override
            public void progress(String progress) {

            }
        });
    }
}
