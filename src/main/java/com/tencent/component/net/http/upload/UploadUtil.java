/*
 * Produces identifiers for files that are to be uploaded and reads byte ranges out of them.
 * getFileMd5 picks either a whole-file MD5 (under 200 KiB) or a 32-byte sample, and both are
 * encoded by bytesToHex. getFileSha1 streams a SHA-1 digest through bytesToHexLowerCase.
 * retrieveSendData reads one chunk of an UploadTask's file at a given offset into a
 * RetrieveSendDataResult and reports failures as negative codes rather than exceptions. Apart from
 * the constant hex table, no state is shared between calls.
 */
package com.tencent.component.net.http.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UploadUtil {
	private static final String TAG = "UploadUtil";

	/**
	 * Index i holds the lowercase hex character for nibble value i, so a value from 0 to 15 maps
	 * straight to its digit.
	 */
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 计算文件的特征值：小文件为整个文件的MD5，大文件为采样数据的十六进制串
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileMd5(File file) {
		// Stays null for a null file; the helpers return "" on failure, and that is turned into
		// null below so callers only need to test for null.
		String value = null;
		if (file != null) {
			// The cut-off is 204,800 bytes; a file of exactly that size takes the sampled path.
			if (file.length() < 200 * 1024) {
				// file length < 200k，计算整个文件的md5
				value = computeFileMd5(file);
			} else {
				// file length >= 200k，采样32字节
				value = computeSampledFileMd5(file);
			}

			if ("".equals(value)) {
				value = null;
			}
		}
		return value;
	}

	/**
	 * 二进制数据转字符串
	 * 
	 * @param bytes
	 * @return
	 */
	private static String bytesToHex(byte[] bytes) {
		// Each byte becomes exactly two characters, e.g. 0xAB gives "ab" and 0x05 gives "05", so a
		// 16-byte MD5 yields 32 characters.
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			builder.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]); // 取byte中高4位的数字转换;
			// >>>
			// 为逻辑右移，高位补0
			builder.append(HEX_DIGITS[bytes[i] & 0xf]); // 取byte中低位的数字转换
		}
		return builder.toString();
	}

	/**
	 * 计算整个文件的MD5值。
	 * 
	 * @param file
	 * @return
	 */
	private static String computeFileMd5(File file) {
		String value = "";
		FileInputStream in = null;
		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.reset();
			in = new FileInputStream(file);
			// Maps the whole file read-only and hands the buffer to the digest in a single update
			// instead of reading it through a loop.
			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			mDigest.update(byteBuffer);
			value = bytesToHex(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			// Every failure yields "", which getFileMd5 maps to null.
			value = "";
		} catch (FileNotFoundException e) {
			value = "";
		} catch (IOException e) {
			value = "";
		} finally {
			// Closing is attempted whether or not hashing succeeded; a failure to close is ignored
			// and does not change the result.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}

		return value;
	}

	/**
	 * 在文件中等间隔采样4段共32字节，返回其十六进制串；文件不超过100字节时计算整个文件的MD5值。
	 * 
	 * @param file
	 * @return
	 */
	private static String computeSampledFileMd5(File file) {
		String value = "";
		if (file != null && file.exists()) {
			FileInputStream in = null;
			long size = file.length();
			if (size > 100) {
				// Worked example: a 1,000,000-byte file gives a step of 200,000, so 8 bytes are
				// taken at offsets 200,000, 400,000, 600,000 and 800,000; the result is these 32
				// raw bytes in hex (64 characters), not a digest.
				long step = size / 5;
				byte[] bytes = new byte[32];
				try {
					in = new FileInputStream(file);
					in.skip(step);
					for (int i = 0; i < 4; ++i) {
						in.read(bytes, i * 8, 8);
						// Skipping step - 8 after an 8-byte read keeps each sample start exactly
						// one step after the previous one.
						in.skip(step - 8);
					}
					value = bytesToHex(bytes);
				} catch (FileNotFoundException e) {
					value = "";
				} catch (IOException e) {
					value = "";
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
					}
				}
			} else {
				// Files of 100 bytes or less are hashed whole.
				value = computeFileMd5(file);
			}
		}
		return value;
	}
	
	/**
	 * Computes the file SHA-1 as a hex string.
	 * 
	 * @param localfile
	 * @return SHA-1, null on any error.
	 */
	public static String getFileSha1(String localfile) {
		String result = null;
		InputStream fis = null;
		try {
			fis = new FileInputStream(localfile);
			byte[] buffer = new byte[1024];
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			int numRead = 0;
			// Loops until read reports end of stream with -1; a read that returns 0 bytes is
			// simply not fed to the digest.
			while (numRead != -1) {
				numRead = fis.read(buffer);
				if (numRead > 0) {
					sha1.update(buffer, 0, numRead);
				}
			}
			result = bytesToHexLowerCase(sha1.digest());
		} catch (final Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	
	
	private static String bytesToHexLowerCase(byte[] bytes) {
		String strHex = "";
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < bytes.length; n++) {
			// Adding 256 puts the value in 256..511, so toHexString always gives three digits;
			// dropping the first keeps a zero-padded pair, e.g. byte 0x0a gives 266, then "10a",
			// then "0a".
			strHex = Integer.toHexString(256 + (bytes[n] & 0xff)).substring(1);
			sb.append(strHex);
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * 根据起始位置和数据长度从上传的文件中读取数据
	 * @param uploadTask
	 * @param offset	起始点
	 * @param nsDataSize	要读取的大小
	 * @return
	 */
	public static UploadUtil.RetrieveSendDataResult retrieveSendData(UploadTask uploadTask, int offset, int nsDataSize) {

        UploadUtil.RetrieveSendDataResult ret = null;

        // Returns null, not an error result, when the task is null or has no legal file.
        if (uploadTask != null && uploadTask.haslegalFile()) {
            ret = new UploadUtil.RetrieveSendDataResult();
            File file = new File(uploadTask.uploadFilePath);

            if (file.length() == 0) {
                ret.code = -701;
                ret.message = "doRetrieveSendData, file.length() == 0, FileNotFoundException ";
                return ret;
            }

            // A request past the end is cut to the bytes that remain: file 1,000, offset 900, size
            // 200 gives 100. An offset beyond the end makes the size negative, which is rejected
            // next.
            if (file.length() < offset + nsDataSize) {
                nsDataSize = (int) (file.length() - offset);
            }
            if (nsDataSize < 0) {
                ret.code = -703;
                ret.message = "doRetrieveSendData, ActionRequest file send size is illegel, 2 ";
                return ret;
            }

            byte[] sendData = new byte[nsDataSize];
            InputStream in = null;
            int readSize = 0;
            long skipped = 0;

            try {
                in = new FileInputStream(file);
                // skip may move fewer bytes than asked, so it is repeated until the offset is
                // reached or it stops making progress.
                while (offset > 0) {
                    long n = in.skip(offset - skipped);
                    if (n <= 0)
                        break;
                    skipped += n;
                    if (skipped == offset)
                        break;
                }

                // only read when the start position was reached
                while (skipped == offset) {
                    // read may fill only part of the buffer, so reading resumes at readSize until
                    // nsDataSize bytes are in or the stream ends.
                    int n = in.read(sendData, readSize, nsDataSize - readSize);
                    if (n <= 0)
                        break;
                    readSize += n;
                    if (readSize == nsDataSize)
                        break;
                }
            } catch (FileNotFoundException e) {
                UploadLog.d(TAG, e.toString());
                ret.code = -702;
                ret.message = "doRetrieveSendData, FileNotFoundException " + (file != null ? file.toString() : "");
                return ret;
            } catch (IOException e) {
                UploadLog.d(TAG, e.toString());
                ret.code = -702;
                ret.message = "doRetrieveSendData, IOException ";
                return ret;
            } finally {
                // The stream is closed on every path, including the early returns in the catch
                // blocks.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        UploadLog.d(TAG, e.toString());
                    }
                }
            }

            // A short read and an unreached offset both end here with -703; when the offset was
            // not reached, readSize is still 0.
            if (readSize != nsDataSize) {
                ret.code = -703;
                ret.message = "doRetrieveSendData, " + "readSize:" + readSize + " nsDataSize:" + nsDataSize + " skipped: " + skipped
                        + " offset:" + offset;
                return ret;
            }
            ret.size = nsDataSize;

            if (sendData == null) {
                ret.code = -703;
                ret.message = "doRetrieveSendData, sendData is null";
                return ret;
            }
            ret.code = 0;
            ret.sendData = sendData;
        }
        return ret;
    }
	
	/**
	 * A chunk read by retrieveSendData: code 0 with size bytes in sendData, or an error code and
	 * message.
	 */
	public static class RetrieveSendDataResult {
		/**
		 * 0 on success; otherwise -701 for an empty file, -702 for an open or read failure, and
		 * -703 for a bad size or short read.
		 */
		public int code;
		public String message;
		public int size;
		public byte[] sendData;
	}
}
