/*
 * Runs a two-step sign-up screen in which two fragments share one container, and the back arrow
 * and secondStep switch between them with show and hide transactions instead of replacing them, so
 * typed input is kept. register gathers both steps' parameters and RSA-encrypts the password with
 * a public key kept in shared preferences. It then posts the sign-up while a progress dialog
 * offers cancellation. On success the returned auth info is parsed, an IM login starts with its
 * user id and token, the activity stack is trimmed and the main container opens. initData must run
 * before anything touches the fragment fields.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.calbenor.R;
import com.calbenor.base.ActivityManager;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.ConstantsParams;
import com.calbenor.fragment.RegisterFirstStepFragment;
import com.calbenor.fragment.RegisterSecondStepFragment;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanUser;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.im.DemoCache;
import com.calbenor.im.config.preference.Preferences;
import com.calbenor.im.config.preference.UserPreferences;
import com.calbenor.parse.ParseUserData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilRas;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.IndicatorDialog;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.List;

public class RegisterActivity extends BaseActivity{

    private TitleBar mTitleBar;

    private static final String FIRST_TAG = "firstTag";
    private static final String SECOND_TAG = "secondTag";

    private RegisterFirstStepFragment firstFragment;
    private RegisterSecondStepFragment secondFragment;

    private IndicatorDialog indicator;
    /**
     * Id of the in-flight sign-up request, read by the dialog's dismiss listener to cancel it; it
     * stays -1 until register assigns it.
     */
    private int taskId = -1;

    /**
     * IM 登录请求
     */
    private AbortableFuture<LoginInfo> loginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
    }

    private void setListener() {
        mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first step the arrow leaves the screen. On the second it returns to the
                // first without removing or recreating either fragment, so what was typed on the
                // second step survives the round trip.
                if(firstFragment.isVisible()){
                    finish();
                }else{
                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                    mFragmentTransaction.show(firstFragment)
                            .hide(secondFragment);
                    mFragmentTransaction.commit();
                }
            }
        });
    }

    /**
     * Both fragments must already exist and be added, which initData ensures; one transaction
     * shows the second step and hides the first.
     */
    public void secondStep(){
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.show(secondFragment)
                .hide(firstFragment);
        mFragmentTransaction.commit();
    }

    public void register(){
        // Params are read by position, so each list needs at least two entries; otherwise get
        // throws IndexOutOfBoundsException before any dialog or request.
        final List<String> firstList = firstFragment.getParams();
        List<String> secondList = secondFragment.getParams();

        // 进行密码加密
        String password = secondList.get(0);

        // On first use there is no stored version, so the constant ConstantsApp.RSA_VERSION is
        // saved for later calls and sent with this one, naming the bundled key stored below.
        String publicKeyVersionStr = (String) UtilComm.getSpData(getApplicationContext(), "publicKeyVersion", ConstantsParams.SP_TYEP_STRING);
        if (TextUtils.isEmpty(publicKeyVersionStr)) {
            UtilComm.saveSpData(getApplicationContext(), "publicKeyVersion", ConstantsApp.RSA_VERSION);
            publicKeyVersionStr = ConstantsApp.RSA_VERSION;
        }

        try {
            String publicKeyStr = (String) UtilComm.getSpData(getApplicationContext(), "publicKey", ConstantsParams.SP_TYEP_STRING);

            // When no key is stored yet, the bundled one is saved first so the read below returns
            // it; a key stored by an earlier call is used as is.
            if (TextUtils.isEmpty(publicKeyStr)) {
                // 第一次保存
                UtilComm.saveSpData(getApplicationContext(), "publicKey", ConstantsApp.PUBLIC_KEY);
            }

            String publicKey = (String) UtilComm.getSpData(getApplicationContext(), "publicKey", ConstantsParams.SP_TYEP_STRING);

            // The plain password's bytes, in the platform default charset, are encrypted, and the
            // result replaces the plain text in password.
            password = UtilRas.encryptByPublicKey(password.getBytes(), publicKey);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is shown before the request starts. Dismissing it, whether by the user or by
        // either callback below, runs the listener that cancels taskId.
        indicator = new IndicatorDialog(this, R.string.uploading);
        indicator.show();
        indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Uses whatever taskId holds when the dialog closes, which is -1 or an earlier id
                // if it closes before doPostRegister returns.
                HttpRequestManager.cancelRequest(taskId);
            }
        });
        // Field order is fixed by position: first-step params 0 and 1, second-step param 1, and
        // the password that may be encrypted, with the version of the key it was encrypted with.
        taskId = RequestBeanUser.doPostRegister(firstList.get(0),
                                                password, firstList.get(1),
                                                secondList.get(1), true, publicKeyVersionStr,new ResponseCallBack() {
                    @Override
                    public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {

                        // The callback's thread is not relied on; dismissing, parsing and
                        // navigation are all moved onto the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                indicator.dismiss();
                                // parseAuthInfo runs before the next line reads
                                // ApplicationData.authinfo for the IM user id and token, so this
                                // order must stay.
                                ParseUserData.parseAuthInfo(responseInfo.getResult());
                                // imLogin only starts the login and returns at once; its callbacks
                                // arrive later, possibly after this activity has finished, and do
                                // not affect the navigation below.
                                imLogin(ApplicationData.authinfo.getUserId(), ApplicationData.authinfo.getImToken());
                                ActivityManager.getInstance().popAllActivityExceptOne();
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), MainContainerActivity.class);
                                startActivity(intent);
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
                                // Only the server's message is shown, and the screen stays as it
                                // is so the user can try again.
                                Toast.makeText(getApplication(), responseInfo.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCanceled(int nTaskId) {

                    }

                    @Override
                    public void progress(String progress) {

                    }
                }
        );
    }

    /**
     * Must run before setListener and before any secondStep or register call, because those
     * dereference both fragment fields. A recreated screen gets both steps back, with what was
     * typed in them, from the fragment manager; they are kept rather than covered by new ones.
     * The screen opens on the first step, the second hidden until secondStep; a recreated screen
     * shows the step it was on.
     */
    private void initData() {
        mTitleBar.setTitle(getString(R.string.register));

        firstFragment   = (RegisterFirstStepFragment) getSupportFragmentManager().findFragmentByTag(FIRST_TAG);
        secondFragment  = (RegisterSecondStepFragment) getSupportFragmentManager().findFragmentByTag(SECOND_TAG);

        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (firstFragment == null) {
            firstFragment   = RegisterFirstStepFragment.newInstance();
            secondFragment  = RegisterSecondStepFragment.newInstance();
            mFragmentTransaction.add(R.id.container_layout, firstFragment, FIRST_TAG);
            mFragmentTransaction.add(R.id.container_layout, secondFragment, SECOND_TAG);
            mFragmentTransaction.hide(secondFragment);
        }
        mFragmentTransaction.commit();
    }

    private void imLogin(final String account, final String token){

        // The future is held in loginRequest while the login is in flight; each of the three
        // callbacks below clears it.
        loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));

        loginRequest.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                loginRequest = null;

                // On success the account is cached, the account and token are saved to
                // preferences, and the notification settings are applied.
                DemoCache.setAccount(account);
                saveLoginInfo(account, token);
                NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
                // When no status-bar config has been stored yet, the default from DemoCache is
                // stored first, and the update below then reads the stored config.
                if (UserPreferences.getStatusConfig() == null) {
                    UserPreferences.setStatusConfig(DemoCache.getNotificationConfig());
                }
                NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
                DataCacheManager.buildDataCacheAsync();
            }

            @Override
            public void onFailed(int code) {
                loginRequest = null;
            }

            @Override
            public void onException(Throwable exception) {
                loginRequest = null;
            }
        });
    }

    /**
     * 保存登录信息
     */
    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }
}
