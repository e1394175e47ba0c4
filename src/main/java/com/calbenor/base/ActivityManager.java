/*
 * Process-wide stack of live activities. BaseActivity pushes each activity in onCreate and pops it
 * in onDestroy, so the last element is the most recently created activity that is still alive.
 */
package com.calbenor.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 存活Activity的栈
 */
public class ActivityManager {

	private static ActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 当前（最上层）的Activity */
	public Activity currentActivity() {
		// Returns null when the stack is empty.
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 关闭除当前Activity外的所有Activity */
	public void popAllActivityExceptOne() {
		Activity current = currentActivity();
		// Loops over a copy because entries are removed inside the loop; on an empty stack nothing
		// happens.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != current) {
				activity.finish();
				activityStack.remove(activity);
			}
		}
	}
}
