/*
 * Holds recent sync results and the set of downloads in progress. Sync results sit in a ring of 20
 * slots, each holding a one-entry SparseArray; set writes the next slot and wraps around,
 * overwriting the oldest, and get scans every slot for the id. The download list is a static map
 * from download key to callback, shared by all HttpRequestRunnable threads.
 */
package com.calbenor.http;

import android.util.SparseArray;

import java.util.HashMap;

public class HttpResponseManager {
	/**
	 * Index of the slot the next set call writes, always within 0 to 19.
	 */
	private int nCurNum;
	private final Object[] arrObjects;
	private static HttpResponseManager instance = null;
	/**
	 * Static, so the same map is seen by every runnable whatever thread it runs on.
	 */
	private static HashMap<String, ResponseCallBack> downloadList = new HashMap<String, ResponseCallBack>();
	private static final int MAX_QUEUQ_NUM = 20;

	/** 单例模式-获取实例 */
	protected synchronized static HttpResponseManager getInstance() {
		if (instance == null) {
			instance = new HttpResponseManager();
		}
		return instance;
	}

	private HttpResponseManager() {
		nCurNum = 0;
		arrObjects = new Object[MAX_QUEUQ_NUM];
	}

	protected ResponseInfo get(int nRequestId) {
		try {
			// Linear scan of all slots; returns null when no slot holds the id.
			for (int i = 0; i < MAX_QUEUQ_NUM; i++) {
				if (arrObjects[i] != null) {
					SparseArray<ResponseInfo> map = (SparseArray<ResponseInfo>)arrObjects[i];
					ResponseInfo info =  map.get(nRequestId);
					if (info != null) {
						return info;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected synchronized void set(int nRequestId, ResponseInfo responseInfo) {
		// A null info is ignored and does not use up a slot.
		if (responseInfo != null) {
			SparseArray<ResponseInfo> map = new SparseArray<ResponseInfo>();
			map.put(nRequestId, responseInfo);
			arrObjects[nCurNum] = map;
			nCurNum++;
			// After 20 stored results nCurNum wraps to 0, so the 21st result replaces the first.
			if (nCurNum >= MAX_QUEUQ_NUM) {
				nCurNum = 0;
			}
		}
	}

	public static HashMap<String, ResponseCallBack> getDownloadList() {
		return downloadList;
	}

	public static void setDownloadList(
			HashMap<String, ResponseCallBack> downloadList) {
		HttpResponseManager.downloadList = downloadList;
	}
}
