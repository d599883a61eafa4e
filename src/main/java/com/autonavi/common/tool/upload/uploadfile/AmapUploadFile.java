/*
 * Uploads merged crash logs with only the product parameter: channel and key are sent empty, type
 * as "0" and version as "1". A 200 answer deletes the original logs and sets mUploadSucess. Any
 * other status, or a failure, appends a note to each log, and the log stays for the next start.
 */
package com.autonavi.common.tool.upload.uploadfile;

import com.autonavi.common.tool.CrashLogUtil;
import com.autonavi.common.tool.IDumpDataSourceControler;
import com.autonavi.common.tool.http.HttpCallback;
import com.autonavi.common.tool.upload.OpenUploadUtil;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * The plain upload: the product alone names the logs, and any 200 answer takes them.
 */
public class AmapUploadFile extends BaseUploadFile {
    protected AmapUploadFile(File uploadFile, File[] originFileLists, IDumpDataSourceControler controler) {
        super(uploadFile, originFileLists, controler);
    }

    @Override
    public void uploadFile() {
        // When the check fails, the method returns before the final delete, so upload.tmp stays in
        // the folder.
        if (!ensureParamRight()) {
            return;
        }
        OpenUploadUtil.upload(mController.getUploadParamProduct(), "", "", "0", "1", mUploadFile,
                new HttpCallback() {
                    @Override
                    public void onError(Throwable t) {
                        CrashLogUtil.appendUploadFlag(mOriginFileLists, " uploadFailed. exception:" + t);
                    }

                    @Override
                    public void onFinish(HttpURLConnection connection) throws Throwable {
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            deleteFileList(mOriginFileLists);
                            mUploadSucess = true;
                        } else {
                            CrashLogUtil.appendUploadFlag(mOriginFileLists,
                                    " uploadFailed. ResCode: " + connection.getResponseCode());
                        }
                    }
                });
        // Runs after the callback, because upload blocks until the answer or the failure, so the
        // temporary file is removed whatever the outcome.
        mUploadFile.delete();
    }
}
