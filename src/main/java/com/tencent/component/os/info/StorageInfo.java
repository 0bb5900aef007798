/*
 * Holds a file together with the total and available bytes of the file system it lives on.
 * getStorageInfo fills these from StatFs by multiplying block counts by the block size; on any
 * exception both sizes are left at 0.
 */
package com.tencent.component.os.info;

import android.os.StatFs;

import java.io.File;

public class StorageInfo {
	private File file;
	private long totalSize;
	private long availableSize;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getAvailableSize() {
		return availableSize;
	}

	public void setAvailableSize(long freeSize) {
		this.availableSize = freeSize;
	}

	public static StorageInfo getStorageInfo(File fileSystem) {
		StorageInfo storage = new StorageInfo();
		storage.setFile(fileSystem);
		try {
			// A null fileSystem throws here and is caught below, giving a result with a null file
			// and zero sizes.
			StatFs fs = new StatFs(fileSystem.getAbsolutePath());
			long blockSize = fs.getBlockSize();
			long blockCount = fs.getBlockCount();
			long availableBlock = fs.getAvailableBlocks();
			// Both operands are long, so large volumes do not overflow: 1,000,000 blocks of 4,096
			// bytes give 4,096,000,000.
			long totalSize = blockCount * blockSize;
			long availableSize = availableBlock * blockSize;

			storage.setTotalSize(totalSize);
			storage.setAvailableSize(availableSize);

		} catch (Exception e) {
			storage.setAvailableSize(0);
			storage.setTotalSize(0);
		}

		return storage;
	}
	
	@Override
	public String toString() {
		// Available comes before total, e.g. "[/sdcard : 1024 / 4096]".
		return String.format("[%s : %d / %d]", file == null ? "NULL" : file.getAbsolutePath(), this.getAvailableSize(), this.getTotalSize());
	}
}
