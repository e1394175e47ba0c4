/*
 * Runs built requests either on a fixed pool of worker threads or directly on the caller's thread,
 * giving each one an id from a shared counter. Async futures are kept by weak reference under
 * their id so cancelRequest can cancel and interrupt them later. Sync requests finish before
 * submitRequest returns, and the runnable stores their result in HttpResponseManager, where
 * getSyncResponse reads it by that id.
 */
package com.calbenor.http;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpUriRequest;

public class HttpRequestManager {

	/**
	 * At most 20 requests run at once; further submissions wait in the executor's queue.
	 */
	private static final int MAX_THREAD_NUM = 20;
	/**
	 * incrementAndGet makes the first id 1, so every id this class hands out passes the
	 * non-negative check in cancelRequest(int).
	 */
	private final AtomicInteger atomicId = new AtomicInteger(0);
	private final ThreadPoolExecutor threadPool;
	/**
	 * Weak references keep the futures from being held here; an entry is removed only when its
	 * request is cancelled.
	 */
	private final Map<Integer, WeakReference<Future<?>>> requestMap;
	private static HttpRequestManager instance = null;

	/** 单例模式-获取实例 */
	protected synchronized static HttpRequestManager getInstance() {
		if (instance == null) {
			instance = new HttpRequestManager();
		}
		return instance;
	}

	private HttpRequestManager() {
		threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(MAX_THREAD_NUM);
		requestMap = new HashMap<Integer, WeakReference<Future<?>>>(); 
	}

	
	/** 取消某个请求 */
	protected void cancelRequest(int nCancelId, boolean bInterrupted) {
		WeakReference<Future<?>> requestRef = requestMap.get(nCancelId);
		if (requestRef != null) {
			// If the future has already been collected, only the stale map entry is removed.
			Future<?> request = requestRef.get();
			if (request != null) {
				// With bInterrupted true, a running worker thread is interrupted;
				// HttpRequestRunnable checks that flag and reports onCanceled instead of a result.
				request.cancel(bInterrupted);
			}
			requestMap.remove(nCancelId);
		}
	}

	/** 提交请求（同步/异步） */
	protected static int submitRequest(final HttpUriRequest httpRequest, int nTimeOut, boolean isAsync, final ResponseCallBack callBack) {
		// The sync branch blocks the caller until the request and its callbacks have finished.
		int nRequestId = isAsync
				? getInstance().submitAsyncRequest(httpRequest, nTimeOut, callBack, false)
				: getInstance().submitSyncRequest(httpRequest, nTimeOut, callBack);
		return nRequestId;
	}
	
	/** 提交下载请求（异步） */
	protected static int submitDownLoadRequest(final HttpUriRequest httpRequest, int nTimeOut, final ResponseCallBack callBack) {
		int nRequestId = getInstance().submitAsyncRequest(httpRequest, nTimeOut, callBack, true);
		return nRequestId;
	}

	/** 提交异步请求 */
	protected int submitAsyncRequest(final HttpUriRequest httpRequest, int nTimeOut, final ResponseCallBack callBack, boolean bFile) {
		int nRequestId = atomicId.incrementAndGet();
		// isAsync is passed as true, so the runnable does not store its result in
		// HttpResponseManager; bFile switches it to download handling.
		Runnable mRunnable = new HttpRequestRunnable(nRequestId, httpRequest, nTimeOut, true, callBack, bFile);
		Future<?> submittedRequest = threadPool.submit(mRunnable);
		WeakReference<Future<?>> requestRef = new WeakReference<Future<?>>(submittedRequest);
		requestMap.put(nRequestId, requestRef);
		return nRequestId;
	}

	/** 提交同步请求 */
	protected int submitSyncRequest(final HttpUriRequest httpRequest, int nTimeOut, final ResponseCallBack callBack) {
		int nRequestId = atomicId.incrementAndGet();
		Runnable mRunnable = new HttpRequestRunnable(
				nRequestId, httpRequest, nTimeOut, false, callBack, false);
		// Runs on the calling thread; the result is stored under nRequestId before this returns.
		mRunnable.run();
		return nRequestId;
	}

	/**
	 * 取消某个请求
	 * 
	 * @param nRequestId
	 */
	public static void cancelRequest(int nRequestId) {
		if (nRequestId >= 0) {
			getInstance().cancelRequest(nRequestId, true);
		}
	}

	/**
	 * 获取同步请求结果
	 * 
	 * @param nRequestId
	 */
	public static ResponseInfo getSyncResponse(int nRequestId) {
		// Returns null if no result was stored for this id, or if at least 20 later sync results
		// have overwritten it.
		return HttpResponseManager.getInstance().get(nRequestId);
	}
}
