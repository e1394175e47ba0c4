/*
 * Pages over a caller-supplied fragment list, adding nothing to FragmentAdapater.
 */
package com.calbenor.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 课后评论：老师评论与学生评论两页
 */
public class CommentAdapter extends FragmentAdapater {

	public CommentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm, list);
	}
}
