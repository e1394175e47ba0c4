/*
 * Lets the user crop an image file named in the launching intent and writes the crop to a second
 * path. getParam reads the source path, destination path and head flag, the decoded image is
 * shrunk to screen width and put in the crop view, and the confirm button saves the cropped bitmap
 * and returns RESULT_OK. The result intent carries no data, so the caller reads the image back
 * from the saveFilePath it supplied.
 */
package com.calbenor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.uitl.UtilImage;
import com.calbenor.uitl.UtilRes;
import com.calbenor.view.custom.TitleBar;
import com.edmodo.cropper.CropImageView;

/**
 * 介绍：图片裁剪
 * 
 */

public class CutPhotoActivity extends BaseActivity {

	private TitleBar mtitleBar;
	private CropImageView cropImageView;
	private Button cutBtn;
	private String fileName = ""; // 剪切的文件名
	private String saveFilePath = "";
	private boolean isHead = false;
	/**
	 * Used for both width and height, so the default crop frame is square.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

	private static final int ROTATE_NINETY_DEGREES = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cut_photo_layout);
		initView();
		// Params are read before initData, and getParam also calls initData when filePath is
		// set, so the image may be decoded and set twice.
		getParam();
		initData();
		setListener();
	}

	private void initView() {
		mtitleBar = (TitleBar) findViewById(R.id.title_bar);
		mtitleBar.setTitle("相片裁剪");
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		cutBtn = (Button) findViewById(R.id.confirm_btn);
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
				DEFAULT_ASPECT_RATIO_VALUES);
		cropImageView.setGuidelines(1);
	}

	private void initData() {
		// Head mode replaces the defaults with a fixed 200:200 frame and guideline mode 0, so the
		// frame cannot be dragged to another ratio.
		if (isHead) {
			cropImageView.setGuidelines(0);
			cropImageView.setAspectRatio(200, 200);
			cropImageView.setFixedAspectRatio(true);
		}

		// The decoded bitmap is reduced to the screen width in pixels before display, e.g. a
		// 3000-pixel-wide photo on a 1080-pixel-wide screen is shown 1080 wide.
		Bitmap bitmap = BitmapFactory.decodeFile(fileName);
		bitmap = UtilImage.lessenBitmapOfWidth(bitmap, getResources()
				.getDisplayMetrics().widthPixels);
		cropImageView.setImageBitmap(bitmap);
	}

	/**
	 * 介绍：获取页面参数
	 */
	private void getParam() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fileName = bundle.getString("filePath");
			saveFilePath = bundle.getString("saveFilePath");
			isHead = bundle.getBoolean("isHead");
			if (!TextUtils.isEmpty(fileName))
				initData();
		}
	}

	private void setListener() {
		mtitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mtitleBar.setRightTvItem("Rotating", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap turns the image a further 90 degrees.
				cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
			}
		});

		cutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap bitmap = cropImageView.getCroppedImage();
				// The crop is written to the path the caller passed as saveFilePath before the
				// result is set.
				UtilRes.saveImage(saveFilePath, bitmap);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

}
