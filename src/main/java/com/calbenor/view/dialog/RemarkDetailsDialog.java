/*
 * Collects a text remark for a task, posts it to the server and shows a loading indicator while
 * the request runs. A tap on the function view checks the text, shows the indicator, then starts
 * the request and keeps the id it returns in taskId. On success the indicator and this dialog
 * close and a broadcast goes out. On failure only the indicator closes, so the user can edit the
 * text and send it again.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.uitl.UtilComm;

public class RemarkDetailsDialog extends BaseDialog implements View.OnClickListener{

    private View rootView;
    private Context mContext;
    private TextView functionTv;
    private ImageView closeIv;
    private EditText rematkEt;

    private IndicatorDialog indicator;
    /**
     * The task identifier sent with the remark; it differs from taskId, which is the request
     * handle returned by the HTTP layer.
     */
    private String mTaskId = "";

    /**
     * The request handle used for cancelling; it stays -1 until the first submit assigns it.
     */
    private int taskId = -1;
    /**
     * context must be a BaseActivity, since both request callbacks cast it to one to reach
     * runOnUiThread.
     */
    public RemarkDetailsDialog(Context context, String taskId) {
        super(context);
        mContext = context;
        mTaskId = taskId;
        rootView = LayoutInflater.from(mContext).inflate(R.layout.remark_dialog_layout, null);
        setView(rootView);
        // Only the close icon or a successful submit dismisses this dialog.
        setCanceledOnTouchOutside(false);
        initView();
        setListener();
    }

    private void initView(){
        functionTv = (TextView)rootView.findViewById(R.id.function_tv);
        closeIv = (ImageView)rootView.findViewById(R.id.close_iv);
        rematkEt = (EditText)rootView.findViewById(R.id.remark_et);
    }

    private void setListener(){
        closeIv.setOnClickListener(this);
        functionTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.function_tv:
                String remarkStr = rematkEt.getText().toString();
                // Empty text stops here with a toast and sends no request; text of only spaces is
                // not empty under TextUtils.isEmpty, so it is sent.
                if(TextUtils.isEmpty(remarkStr)){
                    UtilComm.showToast(mContext, "备注不能为空");
                    return;
                }

                // Each submit makes a new indicator and replaces the reference that the callbacks
                // will dismiss.
                indicator = new IndicatorDialog(mContext, R.string.loading);
                // Dismissing the loading indicator cancels the pending request
                indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        HttpRequestManager.cancelRequest(taskId);
                    }
                });
                indicator.show();

                taskId = RequestBeanCourse.doPostTaskReamtk(mTaskId, remarkStr, 2, true, new ResponseCallBack() {

                    @Override
                    public void progress(String arg0) {
                    }

                    @Override
                    public void onSuccess(int transictionID, ResponseInfo response, Object tempParams) {
                        ((BaseActivity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                indicator.dismiss();
                                dismiss();
                                UtilComm.showToast(mContext, "提成成功");
                                // Tell the schedule screens to refresh their status
                                Intent intent = new Intent();
                                intent.setAction("com.reset.classScheduleStatus");
                                mContext.sendBroadcast(intent);
                            }
                        });
                    }


                    @Override
                    public void onFailed(int transictionID, ResponseInfo response, Object tempParams) {
                        ((BaseActivity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                indicator.dismiss();
                                UtilComm.showToast(mContext, "提交失败");
                            }
                        });
                    }


                    @Override
                    public void onCanceled(int transictionID) {
                    }
                });

                break;
            case R.id.close_iv:
                dismiss();
                break;
        }
    }
}
