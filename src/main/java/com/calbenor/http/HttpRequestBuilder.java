/*
 * Builds Apache HttpClient request objects for the rest of the http package: plain GETs, JSON and
 * form POSTs, multipart image and voice uploads, and download GETs. Every builder takes a header
 * array, normally the one produced by getHeaders, which first restores auth data from stored user
 * data when no session key is in memory. Most builders strip all spaces from the URL, but the two
 * upload builders pass it through unchanged. Builders that can throw catch the exception, print it
 * and return null, so callers must check the result before submitting it.
 */
package com.calbenor.http;

import android.text.TextUtils;

import com.calbenor.base.ApplicationData;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.ConstantsParams;
import com.calbenor.parse.ParseUserData;
import com.calbenor.uitl.UtilComm;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpRequestBuilder {

	public static Header[] getHeaders() {
		// When no session key is in memory, the string stored under "userData" is handed to
		// ParseUserData.parseAuthInfo before the array below is built, and that array reads
		// authinfo again afterwards.
		if(TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
			String strUserData = (String) UtilComm.getSpData(ApplicationData.getInstance(), "userData", ConstantsParams.SP_TYEP_STRING);
			ParseUserData.parseAuthInfo(strUserData);
		}
		// The auth header value is derived from both the session key and the key through
		// UtilComm.headerAuth; the other four headers come straight from application fields and
		// constants.
		Header[] arr = {
			new BasicHeader("clienttype", "TELEANDROID"),
			new BasicHeader("clientversions", ApplicationData.versionName),
			new BasicHeader("versions", ConstantsApp.HTTP_VERSION),
			new BasicHeader("citycode", ApplicationData.CityCode),
			new BasicHeader("auth", UtilComm.headerAuth(ApplicationData.authinfo.getSessionKey(), ApplicationData.authinfo.getKey()))
		};
		return arr;
	}
	
	public static HttpUriRequest buildDoGetRequest(String url, String params, Header[] arrHeaders) {		
		url = url.replace(" ", "");
		params = filtrate(params);
		HttpGet get = new HttpGet(url + params);			
		get.setHeaders(arrHeaders);
		return get;
	} 
	
	private static String filtrate(String params) {
		return params.replace(" ", "");
	} 
	
	public static HttpUriRequest buildDoPostToJosnRequest(String url, JSONObject params, Header[] arrHeaders) {
		try {			
			url = url.replace(" ", "");
			HttpPost post =new HttpPost(url);  
			// The JSON text is sent as a UTF-8 string entity; only the headers in arrHeaders are
			// added, so any JSON content type header has to come from there.
			post.setEntity(new StringEntity(params.toString(), HTTP.UTF_8));
			post.setHeaders(arrHeaders);
			return post;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// Reached only when building the entity or request throws.
		return null;		
	}
	
	public static HttpUriRequest buildDoPostRequest(String url, List<NameValuePair> params, Header[] arrHeaders) {
		try {			
			url = url.replace(" ", "");
			HttpPost post =new HttpPost(url);//添加要请求的URL  
			// With null params the POST is sent without a body.
			if(params != null)
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			post.setHeaders(arrHeaders);
			return post;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;		
	}
	
	public static HttpUriRequest buildUploadSubmitRequest(String url, String strFileFullPath, String type, Header[] arrHeaders) {
		try {
			// Unlike the other builders, this URL keeps its spaces.
			HttpPost httpPost = new HttpPost(url);			
			MultipartEntity meEntity = new MultipartEntity();
			ContentBody cb = new StringBody(type, Charset.forName("utf-8"));  
			meEntity.addPart("type", cb);
			// The file is not checked here; FileBody reads it only when the entity is written
			// during execution.
			meEntity.addPart("image", new FileBody(new File(strFileFullPath)));
			httpPost.setEntity(meEntity);
			httpPost.setHeaders(arrHeaders);
			return httpPost;
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}		
	}
	
	public static HttpUriRequest buildUploadVoiceSubmitRequest(String url, String strFileFullPath,
															   String type, String classId, String classType, String id,
															   Header[] arrHeaders, final ResponseCallBack callback) {
		try {
			HttpPost httpPost = new HttpPost(url);			
			// The listener hands its two values to UtilComm.getPercent in swapped order; callback
			// must be non-null, since it is called on each progress report without a check.
			CustomMultipartEntity meEntity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(double len, double num) {
					callback.progress(UtilComm.getPercent(num, len));
				}
			});
			
			ContentBody cbType = new StringBody(type, Charset.forName("utf-8"));
			ContentBody cbClassId = new StringBody(classId, Charset.forName("utf-8"));  
			ContentBody cbClassType = new StringBody(classType, Charset.forName("utf-8"));  
			// ext is always "amr", whatever the file is.
			ContentBody cbExt = new StringBody("amr", Charset.forName("utf-8"));  
			ContentBody cbId = new StringBody(id, Charset.forName("utf-8"));  
			
			// Parts are written in this order, and the id argument is sent under the name "part".
			meEntity.addPart("classId", cbClassId);
			meEntity.addPart("classType", cbClassType);
			meEntity.addPart("ext", cbExt);
			meEntity.addPart("type", cbType);
			meEntity.addPart("image", new FileBody(new File(strFileFullPath)));
			meEntity.addPart("part", cbId);

			httpPost.setEntity(meEntity);
			httpPost.setHeaders(arrHeaders);
			return httpPost;
		} catch (Exception e) {			
			e.printStackTrace();
			return null;
		}		
	}
	
	/**
	 * A download is a plain GET here; progress, saving and duplicate handling happen in
	 * HttpRequestRunnable when the request is submitted with the file flag.
	 */
	public static HttpUriRequest buildDownlosdSubmitRequest(String url, Header[] arrHeaders, ResponseCallBack callBack) {		
		url = url.replace(" ", "");
		HttpGet get = new HttpGet(url);			
		get.setHeaders(arrHeaders);
		return get;
	}
}
