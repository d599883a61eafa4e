/*
 * Base of the upload strategies. It holds the merged file, the logs it was built from and the
 * controller, and gives subclasses an argument check and a bulk delete.
 */
package com.autonavi.common.tool.upload.uploadfile;

import com.autonavi.common.tool.IDumpDataSourceControler;

import java.io.File;

/**
 * One upload of crash logs: mUploadFile holds the logs of mOriginFileLists, which are deleted
 * once the server has taken them.
 */
public abstract class BaseUploadFile {
    protected File mUploadFile;
    protected File[] mOriginFileLists;
    protected IDumpDataSourceControler mController;
    /**
     * False until a subclass sets it after a successful upload.
     */
    protected boolean mUploadSucess;

    protected BaseUploadFile(File uploadFile, File[] originFileLists, IDumpDataSourceControler controler) {
        mUploadFile = uploadFile;
        mOriginFileLists = originFileLists;
        mController = controler;
    }

    public abstract void uploadFile();

    /**
     * The merged file must exist as a regular file, and at least one log must be listed.
     */
    protected boolean ensureParamRight() {
        return mController != null && mUploadFile != null && mUploadFile.isFile()
                && mOriginFileLists != null && mOriginFileLists.length > 0;
    }

    /**
     * Delete results are not checked; a log that can't be deleted keeps its .log name and is
     * uploaded again at the next start.
     */
    protected static void deleteFileList(File[] files) {
        for (File file : files) {
            file.delete();
        }
    }
}
