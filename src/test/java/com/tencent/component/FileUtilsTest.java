/*
 * Checks upload and storage helpers on real temporary files. File fingerprints are a full MD5 for
 * a small file and sampled bytes for a large one, along with SHA-1; retrieveSendData reads chunks
 * by offset and reports errors as codes or null; StorageInfo sizes come from ShadowStatFs stats.
 */
package com.tencent.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.net.http.upload.UploadUtil;
import com.tencent.component.os.info.StorageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call makes a new file in the temporary folder, which the rule deletes after the test.
	 */
	private File file(byte[] content) throws IOException {
		File f = folder.newFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content);
		out.close();
		return f;
	}

	private UploadTask task(File f) {
		UploadTask task = new UploadTask();
		task.uploadFilePath = f.getPath();
		return task;
	}

	@Test
	public void fingerprintsAreMd5OrSampledHexAndSha1() throws IOException {
		File small = file("abc".getBytes("utf-8"));
		// The expected values are the MD5 and SHA-1 digests of the three bytes "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", UploadUtil.getFileMd5(small));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", UploadUtil.getFileSha1(small.getPath()));

		// 200 KiB is 204800 bytes, filled with a byte pattern that repeats every 251 bytes.
		byte[] large = new byte[200 * 1024];
		for (int i = 0; i < large.length; i++) {
			large[i] = (byte) (i % 251);
		}
		StringBuilder expected = new StringBuilder();
		// For a file this large the expected fingerprint is 8 bytes hex-encoded from each of the
		// offsets at 1/5 to 4/5 of the length (40960, 81920, 122880 and 163840). That gives 32
		// bytes, or 64 hex characters, and not an MD5.
		for (int sample = 1; sample <= 4; sample++) {
			for (int i = 0; i < 8; i++) {
				expected.append(String.format("%02x", large[sample * large.length / 5 + i]));
			}
		}
		assertEquals(expected.toString(), UploadUtil.getFileMd5(file(large)));

		// A missing file gives null from both digests, not an exception.
		assertNull(UploadUtil.getFileMd5(new File(folder.getRoot(), "missing")));
		assertNull(UploadUtil.getFileSha1(new File(folder.getRoot(), "missing").getPath()));
	}

	@Test
	public void retrieveSendDataReadsChunksAndReportsErrors() throws IOException {
		UploadTask digits = task(file("0123456789".getBytes("utf-8")));

		// Offset 2 and length 4 in "0123456789" give "2345" with code 0.
		UploadUtil.RetrieveSendDataResult chunk = UploadUtil.retrieveSendData(digits, 2, 4);
		assertEquals(0, chunk.code);
		assertEquals("2345", new String(chunk.sendData, "utf-8"));

		// Offset 8 leaves only 2 bytes, so the chunk is cut short to "89" and size 2.
		UploadUtil.RetrieveSendDataResult last = UploadUtil.retrieveSendData(digits, 8, 4);
		assertEquals(2, last.size);
		assertEquals("89", new String(last.sendData, "utf-8"));

		// An offset past the end gives -703, and an empty file gives -701; a missing file gives
		// null instead of a coded result.
		assertEquals(-703, UploadUtil.retrieveSendData(digits, 12, 4).code);
		assertEquals(-701, UploadUtil.retrieveSendData(task(file(new byte[0])), 0, 4).code);
		assertNull(UploadUtil.retrieveSendData(task(new File(folder.getRoot(), "missing")), 0, 4));
	}

	@Test
	public void storageInfoGivesSizesOrZeros() {
		File dir = folder.getRoot();
		// Registers 100 blocks in total, 50 free and 40 available; the available size must use the
		// 40, not the free 50.
		ShadowStatFs.registerStats(dir, 100, 50, 40);
		StorageInfo info = StorageInfo.getStorageInfo(dir);
		assertEquals(100L * ShadowStatFs.BLOCK_SIZE, info.getTotalSize());
		assertEquals(40L * ShadowStatFs.BLOCK_SIZE, info.getAvailableSize());

		// A null directory gives zero for both sizes rather than failing.
		StorageInfo none = StorageInfo.getStorageInfo(null);
		assertEquals(0, none.getTotalSize());
		assertEquals(0, none.getAvailableSize());
	}
}
