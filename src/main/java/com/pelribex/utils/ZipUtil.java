/*
 * Packs files and directory trees into one archive, and extracts an archive into a directory.
 * zipFiles walks each source recursively through addToZip, naming entries by path from the
 * source's own name down, and closes the stream even when a write fails. unzip creates the target
 * directory and refuses any entry whose resolved path falls outside it. It creates missing parent
 * directories and copies each file entry through a 1 MiB buffer.
 */
package com.pelribex.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	private static final int BUFFER = 1024 * 1024;

	public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
		// A 1 MiB output buffer sits on top of the 1 MiB read buffer used in addToZip.
		ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER));
		try {
			for (File resFile : resFileList) {
				addToZip(resFile, zipout, "");
			}
		} finally {
			zipout.close();
		}
	}

	@SuppressWarnings("rawtypes")
	public static void unzip(File zipFile, String descDir) throws ZipException, IOException {
		File pathFile = new File(descDir);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		// The trailing separator means a sibling such as "out2" does not match the prefix of
		// "out".
		String basePath = pathFile.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String zipEntryName = entry.getName();
				InputStream in = zip.getInputStream(entry);
				String outPath = (descDir + File.separator + zipEntryName);
				// 判断路径是否存在,不存在则创建文件路径
				File file = new File(outPath);
				// Canonical paths resolve "..", so an entry such as "../x" fails this prefix
				// check. That stops the whole extraction with a ZipException and leaves files
				// already written in place.
				if (!file.getCanonicalPath().startsWith(basePath)) {
					in.close();
					zip.close();
					throw new ZipException("Entry is outside of the target directory: " + zipEntryName);
				}
				// Directory entries only create folders; no data is copied.
				if (entry.isDirectory()) {
					file.mkdirs();
					in.close();
					continue;
				}
				if (!file.exists()) {
					File fileParent = file.getParentFile();
					if (!fileParent.exists()) {
						fileParent.mkdirs();
					}
					file.createNewFile();
				}
				// FileOutputStream truncates an existing file, so extracted files overwrite files
				// of the same name.
				OutputStream out = new FileOutputStream(outPath);
				try {
					byte[] buf1 = new byte[1024 * 1024];
					int len;
					while ((len = in.read(buf1)) > 0) {
						out.write(buf1, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	private static void addToZip(File resFile, ZipOutputStream zipOut, String rootPath) throws FileNotFoundException, IOException {
		// The separator is left off at the top level. A source directory "logs" holding "a.txt"
		// yields the entry "logs" + separator + "a.txt", and directories get no entry of their
		// own, so empty ones are not stored.
		rootPath = rootPath + (rootPath.trim().length() == 0 ? "" : File.separator) + resFile.getName();
		if (resFile.isDirectory()) {
			File[] files = resFile.listFiles();
			for (File file : files) {
				addToZip(file, zipOut, rootPath);
			}
		} else {
			byte buffer[] = new byte[BUFFER];
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(resFile), BUFFER);
			try {
				zipOut.putNextEntry(new ZipEntry(rootPath));
				int realLength;
				while ((realLength = in.read(buffer)) != -1) {
					zipOut.write(buffer, 0, realLength);
				}
			} finally {
				in.close();
			}
			// Each file becomes its own entry, closed after its bytes are written.
			zipOut.flush();
			zipOut.closeEntry();
		}
	}
}
