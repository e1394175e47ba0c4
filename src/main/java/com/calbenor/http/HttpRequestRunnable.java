/*
 * Executes one request and delivers its outcome to a ResponseCallBack, and for sync requests also
 * to HttpResponseManager under the request id. run checks connectivity, deduplicates downloads
 * through the shared download list, fetches the body with doRequest, decodes it as UTF-8 and
 * parses it into a ResponseInfo. It then reports success, failure or cancellation, depending on
 * the parsed status and the thread's interrupt flag.
 */
package com.calbenor.http;

import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.ConstantsResultCode;
import com.calbenor.model.NetworkInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilRes;

import java.io.File;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequestRunnable implements Runnable {

	private final int mRequestId;
	private final HttpUriRequest mRequest;
	private final ResponseCallBack mCallBack;
	private final int mTimeout;
	/**
	 * When false, every outcome except a cancellation is also stored in HttpResponseManager for
	 * getSyncResponse.
	 */
	private final boolean bAsync;
	private final boolean bFile;
	
	public HttpRequestRunnable(int nRequestId, HttpUriRequest httpRequest, int nTimeOut, boolean isAsync, ResponseCallBack callBack, boolean isFile) {
		this.mRequest = httpRequest;
		this.mCallBack = callBack;
		this.mTimeout = nTimeOut;
		this.mRequestId = nRequestId;
		this.bAsync = isAsync;
		this.bFile = isFile;
	}
	
	@Override
	public void run() {
		try {
			byte[] data = null;
			NetworkInfo networkInfo = UtilComm.getNetworkInfo();
			// No network gives status NO_NETWORK: the callback gets onFailed, and a sync request
			// also stores the info.
			if(!networkInfo.isConnectToNetwork()) {
				ResponseInfo info = new ResponseInfo();
				info.setStatus(ConstantsResultCode.NO_NETWORK);
				info.setMessage("没有网络");

				if(mCallBack != null)
					mCallBack.onFailed(mRequestId, info, null);
				if (!bAsync)  {
					HttpResponseManager.getInstance().set(mRequestId, info);
				}
				return;
			}
			
			if(bFile) {
				String file = downloadKey();
				// A key already in the list means a download of the same path is in progress, so
				// this one reports onSuccess with "Loading..." and stops; mCallBack must be
				// non-null on this file path.
				if(HttpResponseManager.getDownloadList().containsKey(file)) {
					ResponseInfo info = new ResponseInfo();
					info.setMessage("Loading...");
					mCallBack.onSuccess(mRequestId, info, null);
					return;
				}
				
				File f = new File(ConstantsApp.FILE_PATH + file);
				// The key is registered before the existence check and removed again if the file
				// is already there.
				HttpResponseManager.getDownloadList().put(file, mCallBack);
				// A file already saved at FILE_PATH plus the key counts as success without any
				// network fetch.
				if(f.exists()) {
					ResponseInfo info = new ResponseInfo();
					info.setMessage("File exists");
					HttpResponseManager.getDownloadList().remove(file);
					mCallBack.onSuccess(mRequestId, info, null);
					return;
				}
			}
			
			data = doRequest(mRequest, mTimeout, mCallBack, bFile);
			String result = null;
			if(data != null) {
				// The body is decoded as UTF-8 whatever charset the response declares.
				result = new String(data, "UTF-8");
				UtilComm.log(mRequest.getURI()+"==="+result);
			} else {
				UtilComm.log(mRequest.getURI()+"===没有数据");
			}
			
			// A null body is still passed to the parser, which never returns null, so info is safe
			// to use in the download failure branch below.
			ResponseInfo info = ParseBasicData.parseResponseInfo(result);
			// Set when cancelRequest interrupts this worker; cancellation is reported through
			// onCanceled, and a download's key is removed so a later request for the same path can
			// start.
			if (!Thread.currentThread().isInterrupted()) {
				if(bFile) {
					String file = downloadKey();
					if(mCallBack != null) {
						// Success requires status SUCCESS_OPERATION; the download key is removed
						// in both branches, so the list never keeps a finished download.
						if(info != null && info.getStatus() == ConstantsResultCode.SUCCESS_OPERATION) {
							HttpResponseManager.getDownloadList().remove(file);
							info.setMessage("Finished");
							mCallBack.onSuccess(mRequestId, info, null);
						} else {
							HttpResponseManager.getDownloadList().remove(file);
							info.setMessage("Download failed");
							mCallBack.onFailed(mRequestId, info, null);
						}
					}
				} else {
					if(info != null && info.getStatus() == ConstantsResultCode.SUCCESS_OPERATION) {
						if(mCallBack != null)
							mCallBack.onSuccess(mRequestId, info, null);
						// A sync request stores its info on success and on failure alike, so
						// getSyncResponse can return either.
						if (!bAsync)  {
							HttpResponseManager.getInstance().set(mRequestId, info);
						}
					} else {
						if(mCallBack != null)
							mCallBack.onFailed(mRequestId, info, null);
						if (!bAsync)  {
							HttpResponseManager.getInstance().set(mRequestId, info);
						}
					}
				}
			} else {
				if(bFile) {
					HttpResponseManager.getDownloadList().remove(downloadKey());
				}
				if(mCallBack != null)
					mCallBack.onCanceled(mRequestId);
			}
		} catch (Exception e) {
			// Exceptions are only printed; no callback is made and nothing is stored.
			e.printStackTrace();
		} 
	}

	/**
	 * Downloads are keyed by the MD5 of scheme, host (with port) and path only, so URLs that
	 * differ only in their query share one key and one local file.
	 */
	private String downloadKey() {
		return UtilComm.getMD5Str(mRequest.getURI().getScheme() + "://" +
				mRequest.getURI().getAuthority() + mRequest.getURI().getPath());
	}

	private byte[] doRequest(HttpUriRequest httpRequest, int nTimeOut, ResponseCallBack callback, boolean bFile) {
		byte[] result = null;
		HttpClient httpClient = null;
		Thread mThread  = Thread.currentThread();
		// The interrupt flag is checked before setup, before execute and after execute, and each
		// check returns null, so cancellation is noticed between these steps.
		if (mThread.isInterrupted()) {
			return null;
		}
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, nTimeOut);//设定连接超时
			HttpConnectionParams.setSoTimeout(httpParameters, nTimeOut);//设定数据传输超时
	        httpClient = new DefaultHttpClient(httpParameters);
	        
	        NetworkInfo networkInfo = UtilComm.getNetworkInfo();
			if(!networkInfo.isConnectToNetwork())
				return null;
			
			if (networkInfo.isProxy()) {
				HttpHost proxy = new HttpHost(networkInfo.getProxyHost(), networkInfo.getProxyPort());
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			} 
			if (mThread.isInterrupted()) {
				return null;
			}
			HttpResponse response = httpClient.execute(httpRequest);
			if (mThread.isInterrupted()) {
				return null;
			}
			int nStatus = response.getStatusLine().getStatusCode();
			if (nStatus == 200) {
				// The length is passed on so the readers can report progress; HttpClient gives a
				// negative value when the length is unknown.
				long length = response.getEntity().getContentLength();
				InputStream inputstream = response.getEntity().getContent();
				Header header = response.getEntity().getContentEncoding();
		        if (header != null && header.getValue().toLowerCase(Locale.CHINESE).indexOf("gzip") != -1) {
		        	inputstream = new GZIPInputStream(inputstream);
		        }
		        if(bFile) {
		        	String file = downloadKey();
		        	// Downloads are read with the download key so readBigBytes can tie the data to
		        	// that key.
		        	result = UtilRes.readBigBytes(inputstream, length, callback, file);
		        } else
		        	result = UtilRes.readBytes(inputstream, length, callback);
		        
			} 
		} 
		catch (SocketTimeoutException e) {
			// A socket timeout is turned into a fixed body with code 300000 and a timeout message,
			// so the parser gets a result instead of null.
			result = "{code :300000,message:'请求超时',result:'请求超时'}".getBytes();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// Each request gets its own client, which is shut down even on the early returns
				// above.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
}
