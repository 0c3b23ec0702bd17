/*
 * File helpers for the ad SDK: per-ad-unit directories under the app's data dir, whole-file text
 * reading, free-space checks, handing an apk to the system installer, unpacking a downloaded zip,
 * and signature checking. Signature checking is split in two: sha1 hashes content to lowercase
 * hex, decrypt recovers what the server put in a signature using its RSA public key, and callers
 * compare the two. I/O failures are logged and turned into null, false or an empty string rather
 * than thrown; sha1 instead rethrows as RuntimeException.
 */
package com.belrerel.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;

/**
 * 广告SDK的文件工具：广告位目录、读文件、空间检查、安装apk、解压框架包，以及积分应答的签名校验
 */
public class AdFileUtil {
	private static String tag = "AdFileUtil";

	/**
	 * 广告服务器的RSA公钥（X.509，Base64）。服务器用私钥加密应答内容的SHA-1（十六进制），
	 * 即签名；decrypt用公钥解出，应与sha1(content)相等
	 */
	static final String SERVER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD1H45T8739vDv/aI693+xANxEqGwPk5ONtLehsmM8Tqbns6donoXh2FmlgmT1o3aElzntn+iSnBhpLzUrnva1zUCOTyod8/cw3+Wg8/G7AKzJibxftr4eMVwm4ZdQAHnJwQLikr/XhEegNSVkBjAU2Bzoz8TMEmUckLTxZE6O5GwIDAQAB";

	/**
	 * 广告位目录，在设备上为/data/data/<包名>/immob<广告位ID>/
	 */
	public static String getImmobPath(Context ctx, String adUnitId) {
		// The result ends with a slash so callers append file names directly, as in
		// getImmobPath(ctx, "example") + "index.html".
		return ctx.getApplicationInfo().dataDir + "/immob" + adUnitId + "/";
	}

	/**
	 * 读取文本文件（UTF-8），文件不存在或读取出错时返回null
	 */
	public static String readFileText(String path) {
		File f = new File(path);
		// A missing path or a directory gives null without opening anything.
		if (!f.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(f);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				// The whole file is buffered before decoding, so a multibyte character split
				// across two 4096-byte chunks in copy still decodes correctly.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.logException(e);
			return null;
		}
	}

	/**
	 * @param storageType 1：手机内存，其它：存储卡
	 * @param thresholdMb 至少需要的剩余空间（MB）
	 */
	public static boolean hasEnoughSpace(int storageType, int thresholdMb) {
		File dir = storageType == 1 ? Environment.getDataDirectory() : Environment.getExternalStorageDirectory();
		// The long literals make the product 64-bit; in int arithmetic a threshold of 2048 MB
		// would overflow past Integer.MAX_VALUE.
		return dir.getUsableSpace() >= thresholdMb * 1024L * 1024L;
	}

	public static void installApk(File file, Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is needed because ctx may be a service or application context rather than an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * 把下载的框架包解压到目录destDir
	 * @return 解压成功返回true
	 */
	public static boolean unzip(String zipPath, String destDir) {
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
			try {
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null) {
					// Entry names are taken as paths relative to destDir, so an entry a/b.js lands
					// in destDir/a/b.js.
					File f = new File(destDir, entry.getName());
					if (entry.isDirectory()) {
						f.mkdirs();
						continue;
					}
					// Parent directories are made even when the zip lists no directory entry
					// before its files.
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					try {
						// copy stops when the ZipInputStream returns -1, which marks the end of
						// the current entry, not of the archive; the loop then moves to the next
						// entry.
						copy(in, out);
					} finally {
						out.close();
					}
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			Logger.logException(e);
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * SHA-1摘要（UTF-8），小写十六进制
	 */
	public static String sha1(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < d.length; i++) {
				// Masking with 0xff turns negative bytes into 0 to 255, so each byte gives exactly
				// two hex digits and the result is always 40 characters.
				sb.append(String.format("%02x", d[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 用服务器公钥解出签名（Base64）中的内容，签名无效时返回空串
	 */
	public static String decrypt(String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// trim drops surrounding whitespace or a trailing newline from the signature before
			// Base64 decoding.
			return new String(cipher.doFinal(Base64.decode(signature.trim(), Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			Logger.logWarning(tag, "decrypt() -- invalid signature: " + e);
			// An empty result never equals a sha1 output, which is always 40 characters, so a
			// caller comparing the two sees a mismatch.
			return "";
		}
	}
}
