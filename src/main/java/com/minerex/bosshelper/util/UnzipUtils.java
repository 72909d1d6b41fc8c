/*
 * Extracts a zip archive, taken from the app's assets or from a file path, into a directory. Both
 * public methods open a stream, pass it to unZip, and close it whether unZip returns or throws.
 * unZip creates the target directory and writes each entry under it. It keeps or replaces existing
 * files according to isReWrite, and it stops with an IOException on any entry whose path would
 * fall outside the target.
 */
package com.minerex.bosshelper.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip 包
 */
public class UnzipUtils {
	//解压 assets 中的 zip 到 outputDirectory；isReWrite 为 false 时已有的文件不覆盖
	public static void unZipAssets(Context context, String assetName, String outputDirectory,
			boolean isReWrite) throws IOException {
		try (InputStream in = context.getAssets().open(assetName)) {
			unZip(in, outputDirectory, isReWrite);
		}
	}

	//解压 zip 文件到 outputDirectory
	public static void unZipFile(Context context, String zipPath, String outputDirectory,
			boolean isReWrite) throws Exception {
		try (InputStream in = new FileInputStream(zipPath)) {
			unZip(in, outputDirectory, isReWrite);
		}
	}

	//一个条目也读不到（不是 zip 包）时抛出 IOException
	private static void unZip(InputStream in, String outputDirectory, boolean isReWrite)
			throws IOException {
		File outDir = new File(outputDirectory);
		if (!outDir.exists())
			outDir.mkdirs();
		// The trailing separator makes the prefix test exact: with target /a/out, an entry that
		// resolves to /a/out2/x does not match /a/out/ and is rejected.
		String outPath = outDir.getCanonicalPath() + File.separator;
		byte[] buffer = new byte[8192];
		try (ZipInputStream zip = new ZipInputStream(in)) {
			ZipEntry entry;
			int entries = 0;
			while ((entry = zip.getNextEntry()) != null) {
				entries++;
				File file = new File(outDir, entry.getName());
				if (!file.getCanonicalPath().startsWith(outPath))
					throw new IOException("zip entry outside target: " + entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Skipping this entry is enough, because the next getNextEntry call moves past its
				// unread data.
				if (file.exists() && !isReWrite)
					continue;
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					int len;
					while ((len = zip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				}
			}
			if (entries == 0)
				throw new IOException("no zip entries read");
		}
	}
}
