package com.calbenor.uitl;

import android.content.Context;

import com.calbenor.base.ApplicationData;
import com.calbenor.constants.ConstantsApp;

import java.io.File;

/**
 * Fetches a voice file by URL into the voice folder, named by the MD5 of the URL, and reports the
 * result through a callback.
 */
public class DownLoadVoice {

	private Context mContext;

	private boolean isExist;

	public DownLoadVoice(Context context) {
		super();
		this.mContext = context;
	}

	public void downLoadIng(final String FileUrl,
			final DownLoadCallBack callBack) {

		// voicePathList holds URLs with a download in flight; a URL already listed gets no second
		// thread and its callback is never called. The URL is listed here, with the check, so a
		// second call made before the first download begins is skipped too.
		if (ApplicationData.voicePathList.contains(FileUrl)) {

			isExist = true;
		} else {
			isExist = false;
			ApplicationData.voicePathList.add(FileUrl);
		}

		if (!isExist) {
			new Thread() {
				public void run() {
					int down_result = 0;
					String fileName = UtilComm.getMD5Str(FileUrl);
					File file = new File(ConstantsApp.VOICE_PATH + fileName);

					// A cached file is reported with result 0 without downloading.
					if (file.exists()) {

						if (null != callBack) {
							callBack.downLoadSuccess(down_result);
						}

						ApplicationData.voicePathList.remove(FileUrl);
					} else {
						// Listed before the thread started and removed after the download, so repeat
						// calls for the same URL are skipped in the meantime.
						down_result = UtilRes.downLoadFileToSdcard(mContext,
								FileUrl, "/voice/", fileName);
						ApplicationData.voicePathList.remove(FileUrl);

						if (null != callBack) {
							// The callback runs on the worker thread, not the caller's thread.
							callBack.downLoadSuccess(down_result);
						}
					}
				};
			}.start();

		}
	}

	public interface DownLoadCallBack {
		public void downLoadSuccess(int down_result);
	}

}
