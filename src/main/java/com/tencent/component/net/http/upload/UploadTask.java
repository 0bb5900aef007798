package com.tencent.component.net.http.upload;

import java.io.File;

/**
 * One file to upload.
 */
public class UploadTask {
	public String uploadFilePath;

	/** True when uploadFilePath names an existing file. */
	public boolean haslegalFile() {
		// False for a null path, a missing path or a directory.
		return uploadFilePath != null && new File(uploadFilePath).isFile();
	}
}
