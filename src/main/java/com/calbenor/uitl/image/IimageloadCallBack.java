/*
 * Reports image-load progress as current of count, then success with a BitmapDrawable, or failure.
 */
package com.calbenor.uitl.image;

import android.graphics.drawable.BitmapDrawable;

public  interface IimageloadCallBack {
	public void process(int current, int count);
	public void loadSuccess(BitmapDrawable bd);
	public void loadFail();

}
