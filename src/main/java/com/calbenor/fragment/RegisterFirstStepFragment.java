/*
 * Runs the first registration step: the user enters a phone number, requests an SMS verification
 * code and types it in. Code requests are limited to one per ten minutes through a timestamp saved
 * in shared preferences under "getCodeTime". This cooldown holds even after the screen is
 * recreated. After a successful send, MyTimer ticks every second on mHandler and restores the
 * button colour once ten minutes have passed. onCreateView must run before onActivityCreated,
 * because initData and setListener use the views it finds. "Next" calls
 * RegisterActivity.secondStep only when getParams returns both the phone number and the code.
 */
package com.calbenor.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calbenor.R;
import com.calbenor.activity.RegisterActivity;
import com.calbenor.activity.WebActivity;
import com.calbenor.constants.ConstantsParams;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanUser;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilFormatCheck;
import com.calbenor.view.dialog.IndicatorDialog;

import java.util.ArrayList;
import java.util.List;

public class RegisterFirstStepFragment extends Fragment {
    /**
     * 1000 × 60 × 10 = 600,000 ms, used both for the saved-timestamp cooldown and for the timer.
     */
    private static final long TEN_MINUTES = 1000 * 60 * 10;
    /**
     * Bound to the thread that constructs the fragment; MyTimer reposts itself through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Milliseconds counted since the last successful send, advanced 1000 per MyTimer tick and
     * reset to 0 on each send.
     */
    private long countTime = 0;
    /**
     * Set in onDestroy so the next MyTimer tick neither reposts nor touches the view.
     */
    private boolean timerEnd = false;
    private EditText phoneNumberEt;
    private Button nextStepBtn;
    private Button verificationCodeBtn;
    private EditText verificationCodeEt;
    private IndicatorDialog indicator;
    private int taskId = -1;
    private MyTimer mMyTimer;
    private static final String GET_CODE_TIME = "getCodeTime";
    private View rootView;
    private static RegisterFirstStepFragment instance = null;
    /**
     * Each call creates a new fragment and overwrites the static reference with it.
     */
    public static RegisterFirstStepFragment newInstance() {
        instance = new RegisterFirstStepFragment();
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        setListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.register_first_step, null);
        initView();
        return rootView;
    }

    private void initView() {
        nextStepBtn = (Button) rootView.findViewById(R.id.next_step_btn);
        verificationCodeBtn = (Button) rootView.findViewById(R.id.verification_code_bt);
        phoneNumberEt = (EditText) rootView.findViewById(R.id.phone_et);
        verificationCodeEt = (EditText) rootView.findViewById(R.id.verification_code_et);

    }

    private void setListener() {
        // 下一步
        nextStepBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A size of 2 means both the phone and the code passed; otherwise getParams has
                // already shown the reason as a toast. The host activity must be a
                // RegisterActivity.
                if (getParams().size() == 2) {
                    ((RegisterActivity) getActivity()).secondStep();
                }
            }
        });

        // 获取验证码
        verificationCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCheckState();
            }
        });

        rootView.findViewById(R.id.user_statement).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "http://service.example/wap/agreetment/chinese");
                intent.setClass(getActivity(), WebActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        mMyTimer = new MyTimer();
        // A saved value of 0 is treated as "never requested" here and in getCheckState.
        long time = (Long) UtilComm.getSpData(getActivity(), GET_CODE_TIME, ConstantsParams.SP_TYEP_LONG);
        long interval = System.currentTimeMillis() - time;
        // Example: a request saved 3 minutes ago gives an interval of 180,000 < 600,000, so the
        // button starts grey.
        if (time != 0 && interval < TEN_MINUTES) {
            verificationCodeBtn.setBackgroundResource(R.drawable.shape_grey_bg);
        }
    }

    /**
     * 获取验证码
     */
    private void getCheckState() {
        long time = (Long) UtilComm.getSpData(getActivity(), GET_CODE_TIME, ConstantsParams.SP_TYEP_LONG);
        // Example: a last request 9 minutes ago shows the once-per-ten-minutes toast; 11 minutes
        // ago sends a new request.
        if (time == 0) {
            getValidationCode();
        } else {
            if ((System.currentTimeMillis() - time) < TEN_MINUTES) {
                Toast.makeText(getActivity(), R.string.Only_get_once_in_ten_minutes, Toast.LENGTH_SHORT).show();
            } else {
                getValidationCode();
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getValidationCode() {
        String phoneStr = phoneNumberEt.getText().toString();
        // Only emptiness is checked before sending; the number format is checked later in
        // getParams.
        if (!TextUtils.isEmpty(phoneStr)) {
            indicator = new IndicatorDialog(getActivity(), R.string.loading);
            indicator.show();
            // Dismissing the dialog cancels the in-flight request by the id stored in taskId.
            indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    HttpRequestManager.cancelRequest(taskId);
                }
            });
            taskId = RequestBeanUser.doGetValidationCode(phoneStr, ConstantsParams.VALIDATION_CODE_FOR_REGISTER, true, new ResponseCallBack() {

                @Override
                public void progress(String progress) {

                }

                @Override
                public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            indicator.dismiss();
                            // The timestamp is saved only on success, so a failed request does not
                            // start the cooldown.
                            UtilComm.saveSpData(getActivity(), GET_CODE_TIME, System.currentTimeMillis());
                            verificationCodeBtn.setBackgroundResource(R.drawable.shape_grey_bg);
                            verificationCodeBtn.setText(R.string.resend);
                            countTime = 0;
                            // The first tick runs at once; it adds 1000 and schedules the next one
                            // a second later.
                            mHandler.postDelayed(mMyTimer, 0);
                            Toast.makeText(getActivity(), R.string.validation_code_sended, Toast.LENGTH_SHORT).show();

                        }
                    });
                }

                @Override
                public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            UtilComm.showToast(getActivity(), responseInfo.getMessage());
                            indicator.dismiss();
                        }
                    });
                }

                @Override
                public void onCanceled(int nTaskId) {

                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns an empty list, [phone] or [phone, code], showing a toast for the first field that
     * fails. The code must be non-empty and contain no blanks.
     */
    public List<String> getParams() {
        List<String> params = new ArrayList<String>();
        String phoneStr = phoneNumberEt.getText().toString();
        String verificationCode = verificationCodeEt.getText().toString();
        if (UtilFormatCheck.checkPhoneNumber(phoneStr)) {
            params.add(phoneStr);
            if (!TextUtils.isEmpty(verificationCode) && !UtilFormatCheck.inclusionBlank(verificationCode)) {
                params.add(verificationCode);
            } else {
                Toast.makeText(getActivity(), R.string.verifcation_code_format_error, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
        }
        return params;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpRequestManager.cancelRequest(taskId);
        // A tick that is already queued still runs once but returns without reposting.
        timerEnd = true;
    }

    class MyTimer implements Runnable {
        @Override
        public void run() {
            if (!timerEnd) {
                countTime += 1000;
                // Ticks continue while countTime ≤ 600,000; the 601st tick reaches 601,000, stops
                // reposting and switches the button back to the blue selector, about 601 seconds
                // after the send.
                if (countTime <= TEN_MINUTES) {
                    mHandler.postDelayed(mMyTimer, 1000);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                           verificationCodeBtn.setBackgroundResource(R.color.selector_blue);
                            
                        }
                    });
                }
            }
        }
    }
}
