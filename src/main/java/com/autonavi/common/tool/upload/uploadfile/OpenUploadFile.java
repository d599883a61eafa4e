/*
 * Uploads a packed crash-dump file through OpenUploadUtil, using the product, channel and key
 * supplied by the controller. When the server answers HTTP 200, the first chunk of the response is
 * parsed as JSON; a "code" of 1 deletes the original files and sets mUploadSucess. Any other
 * outcome appends a failure flag to the original files through CrashLogUtil. After the upload call
 * returns, the packed upload file itself is deleted.
 */
package com.autonavi.common.tool.upload.uploadfile;

import android.text.TextUtils;

import com.autonavi.common.tool.CrashLogUtil;
import com.autonavi.common.tool.IDumpDataSourceControler;
import com.autonavi.common.tool.http.HttpCallback;
import com.autonavi.common.tool.upload.OpenUploadUtil;
import com.autonavi.common.tool.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class OpenUploadFile extends BaseUploadFile {
	protected OpenUploadFile(File uploadFile, File[] originFileLists,
			IDumpDataSourceControler controler) {
		super(uploadFile, originFileLists, controler);
		LogUtil.logE("Using OpenUploadFile");
	}

	@Override
	public void uploadFile() {
		if (!ensureParamRight()) {
			LogUtil.logE("upload param error");
			return;
		}

		final int product = mController.getUploadParamProduct();
		final String channel = mController.getUploadParamChannel();
		final String key = mController.getUploadParamKey();
		// A missing channel or key ends the upload silently, with no failure flag written to the
		// originals.
		if(TextUtils.isEmpty(channel) || TextUtils.isEmpty(key)) {
			return;
		}
		OpenUploadUtil.upload(product, channel, key, "1", "1", mUploadFile,
				new HttpCallback() {

					@Override
					public void onError(Throwable t) {
						// A null Throwable comes from the response handling below, which calls
						// onError(null) for an empty body or a non-1 code.
						if (t == null) {
							CrashLogUtil
									.appendUploadFlag(mOriginFileLists,
											"uploadFailed");
						} else {
							CrashLogUtil.appendUploadFlag(mOriginFileLists,
									" uploadFailed. exception:" + t.toString());
						}
					}

					@Override
					public void onFinish(HttpURLConnection connection)
							throws Throwable {
						LogUtil.logE("post onFinish");
						int responseCode = connection.getResponseCode();
						if (responseCode == HttpURLConnection.HTTP_OK) {
							LogUtil.logE("post OK");

							InputStream is = null;
							// A single read fills at most 500 bytes, so only that prefix of the
							// response is parsed as JSON.
							byte[] buf = new byte[500];
							try {
								is = connection.getInputStream();
								int numRead = is.read(buf);
								if (numRead > 0) {
									String httpResult = new String(buf, 0,
											numRead, "utf-8");
									LogUtil.logE("http return: " + httpResult);
									JSONObject jsonResult = new JSONObject(
											httpResult);
									// optInt gives 0 when "code" is absent, which counts as a
									// failure.
									int code = jsonResult.optInt("code");
									if (code == 1) {
										deleteFileList(mOriginFileLists);
										mUploadSucess = true;
									} else {
										onError(null);
									}
								} else {
									onError(null);
								}
							} catch (Exception e) {
								e.printStackTrace();
								CrashLogUtil.appendUploadFlag(mOriginFileLists,
										" uploadFailed.");
							} finally {
								try {
									if (is != null) {
										is.close();
									}
								} catch (Exception e) {
								}
							}
						} else {
							CrashLogUtil.appendUploadFlag(mOriginFileLists,
									" uploadFailed. ResCode: " + responseCode);
						}
					}
				});

		// Only the packed file is removed here; the originals stay unless the response reported
		// success.
		if (mUploadFile != null) {
			try {
				mUploadFile.delete();
			} catch (Throwable e) {
			}
		}
	}
}
