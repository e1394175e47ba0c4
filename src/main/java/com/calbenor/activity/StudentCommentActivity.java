/*
 * Lets a student score a class on four rating bars and leave written feedback, or view a comment
 * already given for that class. onCreate reads the class, course and time-slot extras and then
 * fetches the stored comment. setData fills the header and, when that comment carries feedback,
 * turns the form read-only. Submitting copies the bar values into the shared mStudentComment and
 * posts it; on success it broadcasts a schedule-status change and closes the screen. Both requests
 * share the indicator and taskId fields, and dismissing the progress dialog cancels whichever
 * request taskId currently holds.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.StudentComment;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilImage;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.IndicatorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class StudentCommentActivity extends BaseActivity{
	
	private TitleBar mTitleBar;
	private TextView courseTitleTv;
	private TextView teacherNameTv;
	private TextView timeTv;
	private ImageView headPortraitIv; 
	private Button submitBtn;
	private EditText backfeedTv;
	private RatingBar timeRb;
	private RatingBar majorRb;
	private RatingBar patienceRb;
	private RatingBar communicationRb;
	private TextView punctualityTv;
	private TextView professionalTv;
	private TextView patienceTv;
	private TextView communicationTv;
	
	private IndicatorDialog indicator;
	
	/**
	 * Read from the launching intent by getParam. classId is the key for both the fetch and the
	 * post; courseId and timeSet are only echoed back in the success broadcast.
	 */
	private int mClassId = 0;
	private int mCourseId = 0;
	private String mTimeSet = "";
	
	/**
	 * Replaced by the parsed server object once the fetch succeeds, so its teacher fields survive
	 * into the object that the submit button fills and posts.
	 */
	private StudentComment mStudentComment = new StudentComment();
	
	/**
	 * Holds the id of the request in flight, fetch or post, so the dialog's dismiss listener can
	 * cancel it; -1 until the first request starts.
	 */
	private int taskId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_comment_layout);
		initView();
		getParam();
		initData();
		setListener();
		getData();
	}
	
	private void initView(){
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		courseTitleTv =(TextView) findViewById(R.id.course_title_tv);
		teacherNameTv =(TextView) findViewById(R.id.name_tv);
		timeTv =(TextView) findViewById(R.id.time_tv);
		headPortraitIv =(ImageView) findViewById(R.id.head_portrait_iv);
		submitBtn =(Button) findViewById(R.id.submit_btn);
		backfeedTv =(EditText) findViewById(R.id.backfeed_tv);
		timeRb =(RatingBar) findViewById(R.id.time_rb);
		majorRb =(RatingBar) findViewById(R.id.major_rb);
		patienceRb =(RatingBar) findViewById(R.id.patience_rb);
		communicationRb =(RatingBar) findViewById(R.id.communication_rb);
		punctualityTv =(TextView) findViewById(R.id.punctuality_tv);
		professionalTv =(TextView) findViewById(R.id.professional_tv);
		patienceTv =(TextView) findViewById(R.id.patience_tv);
		communicationTv =(TextView) findViewById(R.id.communication_tv);
	}
	
	private void setListener() {
		// Each listener mirrors its bar's value into the label beside it, e.g. a rating of 3.5
		// shows as "3.5" followed by the suffix. setRating calls inside setData also fire these
		// listeners.
		timeRb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				punctualityTv.setText(rating+"分");
			}
		});
		majorRb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				professionalTv.setText(rating+"分");
			}
		});
		patienceRb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				patienceTv.setText(rating+"分");
			}
		});
		communicationRb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				communicationTv.setText(rating+"分");
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses mStudentComment, so teacher fields parsed by getData are kept and only
				// the class id, scores and feedback are overwritten.
				mStudentComment.classId = mClassId;
				mStudentComment.communicate = communicationRb.getRating();
				mStudentComment.patient = patienceRb.getRating();
				mStudentComment.profession = majorRb.getRating();
				mStudentComment.punctual = timeRb.getRating();
				// A bar left at 0 means that item was not scored; a toast is shown and nothing is
				// sent until all four are above zero.
				if (mStudentComment.communicate==0||mStudentComment.patient==0||
						mStudentComment.profession==0||mStudentComment.punctual==0) {
					UtilComm.showToast(StudentCommentActivity.this, "您有末点评的项");
					return;
				}
				mStudentComment.feedback = backfeedTv.getText().toString();
				// Whitespace-only input counts as empty and is replaced by a fixed placeholder.
				// Feedback therefore always ends up non-empty, which setData later reads as an
				// already-submitted comment.
				if (backfeedTv.getText().toString().trim().length()==0) {
					mStudentComment.feedback = "暂无更多评论";
				}
				submitComment(mStudentComment);
			}
		});
		mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData(){
		mTitleBar.setTitle("点评老师");
	}
	
	/**
	 * Always fills the teacher name, avatar and lesson info. The rating section is filled only
	 * when feedback is non-empty; then the submit button is hidden, the text box loses focus and
	 * the bars become display-only.
	 */
	private void setData(StudentComment studentComment) {
		courseTitleTv.setText(studentComment.teaName);
		ImageLoader.getInstance().displayImage(studentComment.teaAvatar, headPortraitIv,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// The loaded bitmap replaces the default display with a copy rounded with a radius
				// of 70; failure and cancel leave the view unchanged.
				headPortraitIv.setImageBitmap(UtilImage.toRoundCorner(bitmap, 70));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		teacherNameTv.setText(studentComment.teaName);
		timeTv.setText(studentComment.teachNum+"  "+studentComment.teachTime);
		if (!TextUtils.isEmpty(studentComment.feedback)) {
			submitBtn.setVisibility(View.GONE);
			backfeedTv.setFocusable(false);
			backfeedTv.setFocusableInTouchMode(false);
			
			timeRb.setIsIndicator(true);
			majorRb.setIsIndicator(true);
			patienceRb.setIsIndicator(true);
			communicationRb.setIsIndicator(true);
			
			backfeedTv.setText(studentComment.feedback);
			timeRb.setRating(studentComment.punctual);
			majorRb.setRating(studentComment.profession);
			patienceRb.setRating(studentComment.patient);
			communicationRb.setRating(studentComment.communicate);
			punctualityTv.setText(studentComment.punctual+"分");
			professionalTv.setText(studentComment.profession+"分");
			patienceTv.setText(studentComment.patient+"分");
			communicationTv.setText(studentComment.communicate+"分");
		}
	}

	private void getParam() {
		// Missing keys fall back to 0 or an empty string.
		mClassId = getIntent().getExtras().getInt("classId", 0);
		mCourseId = getIntent().getExtras().getInt("courseId", 0);
		mTimeSet = getIntent().getExtras().getString("timeSet", "");
	}
	
	private void getData() {
		indicator = new IndicatorDialog(this, R.string.loading);
		indicator.show();
		// Any dismissal, whether by the user or by the callbacks below, cancels the request named
		// by taskId.
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		// Callbacks may arrive off the main thread, so each one hops to the UI thread before
		// touching views or the dialog.
		taskId = RequestBeanCourse.doGetCourseCommentInfo(mClassId, true, new ResponseCallBack() {
			public void progress(String curProgress) {
			}
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				StudentCommentActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						indicator.dismiss();
						// The parsed comment becomes the shared object, and classId is set again
						// from the intent rather than taken from the response.
						mStudentComment = ParseCourseData.parseCourseCommentInfo(responseInfo.getResult());
						mStudentComment.classId = mClassId;
						setData(mStudentComment);
					}
				});
			}
			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				StudentCommentActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						indicator.dismiss();
						UtilComm.showToast(StudentCommentActivity.this, responseInfo.getMessage());
					}
				});
			}
			public void onCanceled(int nTaskId) {
			}
		});
	}
	
	/**
	 * Shows an uploading dialog that replaces the indicator field and posts the given comment.
	 * taskId is overwritten, so a later dismissal cancels this post rather than the earlier fetch.
	 */
	public void submitComment(final StudentComment studentComment){
		indicator = new IndicatorDialog(this, R.string.uploading);
		indicator.show();
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		taskId = RequestBeanCourse.doPostStudentComment(studentComment, true, new ResponseCallBack() {
			public void progress(String curProgress) {
			}
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				StudentCommentActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						indicator.dismiss();
						// Because feedback is never empty here, setData switches the screen to
						// read-only before the activity finishes.
						setData(studentComment);
						String message = ParseBasicData.parseCommonInfo(responseInfo.getResult());
						UtilComm.showToast(StudentCommentActivity.this, message);
						// Tells listeners for this action that the class identified by courseId,
						// classId and timeSet now has status 1.
						Intent intent=new Intent("com.update.classScheduleStatus");
						intent.putExtra("courseId", mCourseId);
						intent.putExtra("classId", mClassId);
						intent.putExtra("status", 1);
						intent.putExtra("timeSet", mTimeSet);
						sendBroadcast(intent);
						finish();
					}
				});
			}
			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				StudentCommentActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						indicator.dismiss();
						UtilComm.showToast(StudentCommentActivity.this, responseInfo.getMessage());
					}
				});
			}
			public void onCanceled(int nTaskId) {
			}
		});
	}
}
