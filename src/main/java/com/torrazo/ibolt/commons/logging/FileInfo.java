/*
 * Static helpers that describe a file as text for log output: its size in whole kilobytes, and its
 * creation, last-access and last-modified dates in the default locale's date-only format. Size and
 * modified date return an empty string for a null, empty or missing path, while creation and
 * access dates return null.
 */
package com.torrazo.ibolt.commons.logging;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DateFormat;
import java.util.Date;

public class FileInfo {

	public static String getFileSize(String filePath) {
		String fileSize = "";

		if (filePath != null
				&& !filePath.equalsIgnoreCase("")) {
			File file = new File(filePath);
			if (file.exists()) {
				// Integer division truncates, so 1500 bytes gives 1KB and anything under 1024
				// bytes gives 0KB.
				fileSize = file.length() / 1024 + "KB";
			}
		}
		return fileSize;
	}

	public static String getFileCreationDate(String filePath) {
		String data = "";
		// Any exception, including failures while reading attributes, ends in the catch below and
		// yields null instead of propagating.
		try {
			if (filePath.equalsIgnoreCase(null)
					&& filePath.equalsIgnoreCase("")) {
				return null;
			}
			File file = new File(filePath);
			if (file.exists()) {
				BasicFileAttributes attrs = Files.readAttributes(
						file.toPath(), BasicFileAttributes.class);
				data = DateFormat.getDateInstance().format(
						new Date(attrs.creationTime().toMillis()));
				return data;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the last access date in the default locale's date format, or null when the file is
	 * missing or attributes cannot be read.
	 */
	public static String getLastFileAccessDate(String filePath) {
		try {
			BasicFileAttributes attrs = Files.readAttributes(
					new File(filePath).toPath(), BasicFileAttributes.class);
			return DateFormat.getDateInstance().format(
					new Date(attrs.lastAccessTime().toMillis()));
		} catch (Exception e) {
			return null;
		}
	}

	public static String getLastFileModifiedDate(String filePath) {
		String lastModifyDate = "";

		if (filePath != null && !filePath.equalsIgnoreCase("")) {
			File file = new File(filePath);
			if (file.exists()) {
				lastModifyDate = DateFormat.getDateInstance().format(
						new Date(file.lastModified()));
			}
		}
		return lastModifyDate;
	}
}
