/*
 * Performs a single blocking GET with the shared headers and the app's default timeout, and
 * returns the raw body bytes. It works apart from the request manager and runnable: no ids,
 * callbacks, progress or cancellation, and any failure or non-200 status simply yields null.
 */
package com.calbenor.http;

import com.calbenor.constants.ConstantsApp;
import com.calbenor.model.NetworkInfo;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilRes;

import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequestRaw {	
	 
	private static byte[] doRequest(HttpUriRequest httpRequest, int nTimeOut) {
		HttpClient httpClient = null;
		byte[] result = null;
		try {	
			HttpParams httpParameters = new BasicHttpParams();
			// The same value, in milliseconds, is used for both the connect timeout and the read
			// timeout.
			HttpConnectionParams.setConnectionTimeout(httpParameters, nTimeOut);//设定连接超时(毫秒) 
			HttpConnectionParams.setSoTimeout(httpParameters, nTimeOut);//设定数据传输超时
	        httpClient = new DefaultHttpClient(httpParameters);
	        
	        NetworkInfo networkInfo = UtilComm.getNetworkInfo();
			// Returning here still runs the finally block, which shuts down the client just
			// created.
			if(!networkInfo.isConnectToNetwork())
				return null;
			if (networkInfo.isProxy()) {
				HttpHost proxy = new HttpHost(networkInfo.getProxyHost(), networkInfo.getProxyPort());
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			} 
			
			HttpResponse response = httpClient.execute(httpRequest);
			// A status other than 200 leaves result null.
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream inputstream = response.getEntity().getContent();
				Header header = response.getEntity().getContentEncoding();
		        // Any Content-Encoding containing "gzip" is unwrapped, so "x-gzip" matches too.
		        if (header != null && header.getValue().toLowerCase(Locale.getDefault()).indexOf("gzip") != -1) {
		        	inputstream = new GZIPInputStream(inputstream);
		        }
				result = UtilRes.readBytes(inputstream);
				inputstream.close();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// A new client is made for each call, so its connection manager is shut down every
				// time.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
		
	
	public static byte[] getBytes(String url) {
		HttpGet get = new HttpGet(url);			
		get.setHeaders(HttpRequestBuilder.getHeaders());
		return doRequest(get, ConstantsApp.HTTP_TIMEOUT);
	}
}
