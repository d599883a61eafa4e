/*
 * Chooses the upload implementation from the controller's useNewUploadInterface flag,
 * OpenUploadFile when true and AmapUploadFile otherwise; a null controller yields null.
 */
package com.autonavi.common.tool.upload.uploadfile;

import com.autonavi.common.tool.IDumpDataSourceControler;

import java.io.File;

public final class UploadFileFactory {
	public BaseUploadFile createUploadFile(File uploadFile,
			File[] originFileLists, IDumpDataSourceControler controler) {
		if (controler == null) {
			return null;
		}

		if (controler.useNewUploadInterface()) {
			return new OpenUploadFile(uploadFile, originFileLists, controler);
		}

		return new AmapUploadFile(uploadFile, originFileLists, controler);
	}
}
