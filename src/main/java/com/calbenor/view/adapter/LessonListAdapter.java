/*
 * Reuses the dialog string list adapter unchanged for lesson names.
 */
package com.calbenor.view.adapter;

import android.content.Context;

import java.util.List;

/**
 * 课程的课次名称列表
 */
public class LessonListAdapter extends DialogListAdapter {

	public LessonListAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
