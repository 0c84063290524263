package com.torrazo.ibolt.commons.util;

import com.torrazo.ibolt.commons.exception.IBRTException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 *
 * This utility class provides useful methods for working with the file system, such as read, write, append, copy, delete, move and rename files.
 *
 */
public final class IBFilesUtils {

	public static final long NO_CHECKSUM_VALUE = -1;

	private static final int MAX_FILE_OPEN_COUNT = 100;
	public static final int BUFFER = 10240;

	/**
	 * The first pattern matches any slash or backslash, raw or percent-encoded (%2F, %5C). The
	 * second pattern matches only "..", where either dot may be %2E, followed by a separator. This
	 * lets plain subfolders through while still catching parent traversal.
	 */
	private static Pattern[] sContainsRelativePathRE = { Pattern.compile("(?i).*((?:%2F)|(?:%5C)|\\\\|/){1}.*"),
			Pattern.compile("(?i).*(\\.|(?:%2E)){2}((?:%2F)|(?:%5C)|\\\\|/){1}.*") };

	private IBFilesUtils() {
	}

	/**
	 * This only escapes '.' and maps the wildcards; other regex metacharacters pass through as
	 * written. '?' becomes ".?", which also matches zero characters. For example, "*.tx?" becomes
	 * ".*\.tx.?".
	 */
	public static String filemaskToPattern(String filemask) {

		// convert '.' -> '\.', * -> '.*', ? -> '.?'
		filemask = IBStringUtils.searchReplace(filemask, ".", "\\.");
		filemask = IBStringUtils.searchReplace(filemask, "*", ".*");
		filemask = IBStringUtils.searchReplace(filemask, "?", ".?");

		return filemask;
	}

	/**
	 * Copies the sourceDir directory to the target directory (only files at the same level).
	 * 
	 * @param sourceDirPath
	 *           is source directory
	 * @param targetDirPath
	 *           is destination directory
	 */
	public static boolean copydir(String sourceDirPath, String targetDirPath) {
		return copydir(sourceDirPath, targetDirPath, false);
	}

	/**
	 * Copies the sourceDir directory to the target directory.
	 * 
	 * @param sourceDirPath
	 *           is source directory
	 * @param targetDirPath
	 *           is destination directory
	 * @param isRecursive
	 *           determines whether to copy the source directory and its contents to the target directory (default is false).
	 */
	public static boolean copydir(String sourceDirPath, String targetDirPath, boolean isRecursive) {
		return copydir(sourceDirPath, targetDirPath, isRecursive, false);
	}

	public static boolean copydir(String sourceDirPath, String targetDirPath, boolean isRecursive, boolean overwrite) {
		File sourceDirFile = new File(sourceDirPath);

		if (!sourceDirFile.exists() || !sourceDirFile.isDirectory()) {
			return false;
		}

		File targetDirFile = new File(targetDirPath);

		// An existing target is refused unless overwrite is true. In that case the files are
		// merged into it, and each file copy uses the same overwrite rule.
		if (targetDirFile.exists() && !overwrite) {
			return false;
		}

		return copydir(sourceDirFile, targetDirFile, isRecursive, overwrite);
	}

	protected static boolean copydir(File sourceDirFile, File targetDirFile, boolean isRecursive, boolean overwrite) {
		boolean retValue = true;

		try {
			targetDirFile.mkdirs();
			File[] fileList = sourceDirFile.listFiles();

			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isFile()) {
					String sourceFilePath = fileList[i].getCanonicalPath();
					String targetFilePath = targetDirFile.getCanonicalPath() + File.separator + fileList[i].getName();

					// Short-circuiting means that after the first failure, the remaining entries
					// are not copied.
					retValue = retValue && IBFilesUtils.copy(sourceFilePath, targetFilePath, overwrite);
				} else if (fileList[i].isDirectory() && isRecursive) {
					File curTargetDirFile = new File(targetDirFile.getCanonicalPath() + File.separator + fileList[i].getName());
					retValue = retValue && IBFilesUtils.copydir(fileList[i].getCanonicalFile(), curTargetDirFile.getCanonicalFile(), true,
							overwrite);
				}
			}

			return retValue;
		} catch (IOException e) {
			retValue = false;
		}

		return retValue;
	}

	/**
	 * Deletes all files (not sub directories) within the directory indicated by the directoryPath argument.
	 * 
	 * @param DirectoryPath
	 *           is path of directory to delete
	 * @see #rmdir(String, boolean)
	 */
	public static void rmdir(String DirectoryPath) {
		File directory = new File(DirectoryPath);
		rmdir(directory);
	}

	/**
	 * Depend on the condition deletes all files within the directory including sub directories.
	 * 
	 * @param DirectoryPath
	 *           is path of directory to delete
	 * @param isRecursive
	 *           Determines whether to delete all files within the directory or to delete the directory with its contents (default is false).
	 * @see #rmdir(String)
	 */
	public static void rmdir(String DirectoryPath, boolean isRecursive) {
		if (isRecursive) {
			rmdirRecursive(DirectoryPath);
		} else {
			rmdir(DirectoryPath);
		}
	}

	public static void rmdir(File directory, boolean isRecursive) {
		if (isRecursive) {
			rmdirRecursive(directory);
		} else {
			rmdir(directory);
		}
	}

	public static void rmdir(File directory) {
		if (directory != null && directory.isDirectory()) {
			// This is a shallow delete. The directory itself is removed only if it had no
			// subdirectories; failures are ignored.
			File[] fileList = directory.listFiles();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					fileList[i].delete();
				}
			}
			directory.delete();
		}
	}

	private static void rmdirRecursive(File directory) {
		if (directory != null) {
			File[] fileList = directory.listFiles();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory()) {
						rmdirRecursive(fileList[i]);
					} else if (fileList[i].isFile()) {
						fileList[i].delete();
					}
				}
			}
			// Children are deleted depth-first so that this final delete sees an empty directory.
			// Failures are silent.
			directory.delete();
		}
	}

	private static void rmdirRecursive(String DirectoryPath) {
		File directory = new File(DirectoryPath);
		rmdirRecursive(directory);
	}

	/**
	 * Returns a String that contains all the contents of the text file specified by filePath.
	 * 
	 * @param filePath
	 *           Path to the file to read.
	 * @return StringBuffer containing the contents of the file
	 */
	public static StringBuffer read(String filePath) {
		return read(filePath, null);
	}

	public static StringBuffer read(String filePath, String encoding) {
		StringBuffer result = new StringBuffer("");
		BufferedReader in;

		try {
			if (encoding == null) {
				// A null encoding falls back to the application's file encoding.
				encoding = IBI18nUtils.getFileEncoding();
			}
			in = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), encoding));

			// Each line is followed by "\n" whatever the original line ending was, including after
			// an unterminated last line.
			String tmpStr = new String();

			while ((tmpStr = in.readLine()) != null) {
				result.append(tmpStr).append("\n");
			}
			in.close();
		} catch (IOException e) {
			throw new IBRTException(e);
		}
		return result;
	}

	/**
	 * Writes the string defined in the s argument to the text file referenced in the filePath argument. If filePath does not exist, and it contains a
	 * valid path, the Write function attempts to create a new file named filePath.
	 * 
	 * @param filePath
	 *           Path to the file to write
	 * @param s
	 *           Text to write in the file
	 */
	public static void write(String filePath, String s) {
		write(filePath, s, false);
	}

	private static void write(String filePath, String s, boolean append) {
		try {
			BufferedReader strIN = new BufferedReader(new StringReader(s));
			PrintWriter fileOUT = new PrintWriter(new BufferedWriter(new FileWriter(filePath, append)));
			String curStr = "";
			// The text is rewritten line by line with the platform line separator, so a trailing
			// newline in s is not duplicated.
			while ((curStr = strIN.readLine()) != null) {
				fileOUT.println(curStr);
			}
			fileOUT.close();
			// PrintWriter keeps its write errors to itself until asked.
			if (fileOUT.checkError()) {
				throw new IOException("Failed writing " + filePath);
			}
		} catch (IOException e) {
			throw new IBRTException(e);
		}
	}

	/**
	 * Appends the string defined in the s argument to the data in the text file referenced in the filePath argument above existed data.
	 * 
	 * @param filePath
	 *           File path
	 * @param s
	 *           Text to write in the file
	 */
	public static void append(String filePath, String s) {
		write(filePath, s, true);
	}

	/**
	 * Copies the SourceFile file to the target defined in TargetFile. The target file is overwritten only if overwrite is true.
	 * 
	 * @param SourceFilePath
	 *           is source file
	 * @param TargetFilePath
	 *           is destination file
	 */
	public static boolean copy(String SourceFilePath, String TargetFilePath, boolean overwrite) {
		File tmpFile = new File(TargetFilePath);

		// The existing target is removed only when there is a valid source to replace it with, and
		// never when it is the source itself.
		if (tmpFile.exists() && overwrite) {
			File SourceFile = new File(SourceFilePath);
			if (SourceFile.exists() && SourceFile.isFile() && !isSameFile(SourceFile, tmpFile)) {
				tmpFile.delete();
			}
		} else if (tmpFile.exists() && !overwrite) {
			return false;
		}
		return copy(SourceFilePath, TargetFilePath);
	}

	public static boolean copy(String SourceFilePath, String TargetFilePath) {
		return copy(new File(SourceFilePath), new File(TargetFilePath));
	}

	public static boolean copy(File source, File target) {
		if (source == null || target == null || !source.exists() || !source.isFile()) {
			return false;
		}

		FileChannel fcin = null;
		FileChannel fcout = null;
		try {
			File parentDir = target.getParentFile();
			if (parentDir != null) {
				parentDir.mkdirs();
			}
			// Opening the FileOutputStream truncates any existing target, so a file copied onto
			// itself is left as it is. transferTo may move fewer bytes than asked, so it is called
			// until the whole source is copied or the source ends.
			if (isSameFile(source, target)) {
				return true;
			}
			target.createNewFile();
			fcin = new FileInputStream(source).getChannel();
			fcout = new FileOutputStream(target).getChannel();
			for (long pos = 0, size = fcin.size(), count = 1; pos < size && count > 0; pos += count) {
				count = fcin.transferTo(pos, size - pos, fcout);
			}
		} catch (IOException e) {
			throw new IBRTException(e);
		} finally {
			// Each channel is closed separately so that a failure in one does not skip the other.
			try {
				fcin.close();
			} catch (Exception e) {
			}
			try {
				fcout.close();
			} catch (Exception e) {
			}
		}

		return true;
	}

	/**
	 * Returns true if the file specified in filePath exists; returns false if no such file exists.
	 * 
	 * @param filePath
	 *           file path
	 * @return true or false
	 */
	public static boolean fileExists(String filePath) {
		return new File(filePath).exists();
	}

	public static boolean containsRelativePath(String token) {
		return containsRelativePath(token, false);
	}

	/**
	 * With allowSubs the token may contain subfolders such as "a/b", but "../" style steps are
	 * still reported.
	 */
	public static boolean containsRelativePath(String token, boolean allowSubs) {
		return sContainsRelativePathRE[allowSubs ? 1 : 0].matcher(token).matches();
	}

	/**
	 * Move/rename the file specified in filePathFrom to filePathTo.
	 * 
	 * @param SourceFilePath
	 *           Source file
	 * @param TargetFilePath
	 *           Destination file
	 */
	public static boolean move(String SourceFilePath, String TargetFilePath) {
		return move(SourceFilePath, TargetFilePath, false);
	}

	/**
	 * Move/rename the file specified in filePathFrom to filePathTo.
	 * 
	 * @param SourceFilePath
	 *           Source file path
	 * @param TargetFilePath
	 *           Destination file path
	 * @param makeDirs
	 *           indicates whether to create an destination directories that does not exist
	 */
	public static boolean move(String SourceFilePath, String TargetFilePath, boolean makeDirs) {
		return move(SourceFilePath, TargetFilePath, makeDirs, true);
	}

	public static boolean move(String SourceFilePath, String TargetFilePath, boolean makeDirs, boolean overwrite) {
		// The target is deleted only when the source is a real file, so a failed move never loses
		// the existing target. When the source and target name the same file, nothing is deleted.
		if (overwrite && !isSameFile(new File(SourceFilePath), new File(TargetFilePath))) {
			File tmpFile = new File(TargetFilePath);

			if (tmpFile.exists() && tmpFile.isFile()) {
				File SourceFile = new File(SourceFilePath);

				if (SourceFile.exists() && SourceFile.isFile()) {
					tmpFile.delete();
				}
			}
		}
		return rename(SourceFilePath, TargetFilePath, makeDirs);
	}

	public static boolean rename(String SourceFilePath, String TargetFilePath) {
		return rename(SourceFilePath, TargetFilePath, false);
	}

	public static boolean rename(String SourceFilePath, String TargetFilePath, boolean makeDirs) {

		boolean status = false;
		File SourceFile = new File(SourceFilePath);

		if (SourceFile.exists() && SourceFile.isFile()) {
			File TargetFile = new File(TargetFilePath);
			// A file renamed to itself is already in place.
			if (isSameFile(SourceFile, TargetFile)) {
				return true;
			}
			if (makeDirs) {
				File newDirs = null;
				// An existing directory target is created as-is; otherwise the target's parent is
				// created, which for a bare file name is the working directory.
				if (TargetFile.exists() && !TargetFile.isFile()) {
					newDirs = TargetFile;
				} else {
					newDirs = TargetFile.getAbsoluteFile().getParentFile();
				}
				if (!newDirs.isDirectory()) {
					newDirs.mkdirs();
				}
			}
			// The move is done as copy plus delete, not as an OS rename, so it also works across
			// file systems. When the source cannot be deleted, the copy is removed so that the
			// file does not end up in two places.
			status = copy(SourceFile, TargetFile);
			if (status) {
				// The source timestamp is carried over so that the moved file keeps its
				// modification time.
				TargetFile.setLastModified(SourceFile.lastModified());
				status = SourceFile.delete();
				if (!status) {
					TargetFile.delete();
				}
			}
		}
		return status;
	}

	/**
	 * Deletes the file specified in the filePath argument.
	 * 
	 * @param FilePath
	 *           is source File
	 */
	public static boolean delete(String FilePath) {
		return delete(FilePath, false);
	}

	public static boolean delete(String FilePath, boolean deleteOnExitWhenFails) {
		File file = new File(FilePath);
		boolean RetValue = false;

		try {
			if (file.exists() && file.isFile()) {
				RetValue = file.delete();
				if (!RetValue && deleteOnExitWhenFails) {
					file.deleteOnExit();
				}
			}
		} catch (Exception e) {
		}
		return RetValue;
	}

	/**
	 * Get original name of file that had modified name according to getUniqueFileName() method. If original file name cant be found the name of the
	 * incoming file is returned.
	 * 
	 * @param fileName
	 *           file name
	 * @return original file name
	 */
	public static String getOriginalFileName(String fileName) {
		String origFileName = fileName;

		// retrieve file name without extension
		int lastDotIndex = fileName.lastIndexOf('.');

		if (lastDotIndex != -1) {
			String fileExt = fileName.substring(lastDotIndex + 1, fileName.length());
			String pureFileName = fileName.substring(0, lastDotIndex);

			int lastUnderscoreIndex = pureFileName.lastIndexOf('_');

			if (lastUnderscoreIndex != -1) {
				String origPureFileName = pureFileName.substring(0, lastUnderscoreIndex);

				// generating original file name
				origFileName = origPureFileName + '.' + fileExt;
			}
		}

		return origFileName;
	}

	public static String getUniqueFileName(String directoryPath, String fileName) throws IOException {
		return getUniqueFileName(new File(directoryPath), fileName);
	}

	/**
	 * Generate a file name that is unique within the given directory. If the given file name exists within the directory, the generated file name is
	 * different from the incoming one in a numeric suffix. For example if there is a file named "example.html" within the directory, the generated name
	 * will be "example_0.html".
	 * 
	 * @param directory
	 *           directory file
	 * @param fileName
	 *           incoming file name
	 * @return unique file name
	 */
	private static String getUniqueFileName(File directory, String fileName) throws IOException {
		// Inputs that cannot be checked or created are returned unchanged, with no file reserved.
		if (IBUtils.isEmpty(fileName) || directory == null || !directory.isDirectory() || !directory.exists() || !directory.canWrite()) {
			return fileName;
		}

		String body = null;
		String ext = null;

		int countStart = 0;

		// extract body + extension
		int dot = fileName.lastIndexOf('.');

		if (dot != -1) { // dot found
			// eg: filename.ext ->
			// (filename, .ext)
			body = fileName.substring(0, dot);
			ext = fileName.substring(dot);

		} else { // no dot found
			// eg: filename ->
			// (filename, "")
			body = fileName;
			ext = "";
		}

		// extract count
		int uns = body.lastIndexOf('_');

		if (uns != -1) { // underscore found
			// eg: filename_123 ->
			// 123 (possible)
			String n = body.substring(uns + 1);
			// A numeric suffix continues the numbering. For example, "report_4.txt" gives body
			// "report" and starts at 5, so it tries "report_4.txt" and then "report_5.txt". A
			// non-numeric suffix like "my_file" stays part of the body.
			if (IBUtils.isInt(n)) {
				countStart = (int) IBUtils.toLong(n) + 1;
				body = body.substring(0, uns); // body now does
				// *not*include
				// _count
			}
		}

		// generate new names, test if they exist

		String newName = fileName;
		File f = new File(directory, newName);

		// createNewFile atomically reserves the name, so two callers cannot get the same result.
		// The first try uses fileName unchanged, then numbers start at countStart. Note that the
		// returned name already exists on disk as an empty file. If all attempts up to 99999 fail,
		// the last tried name is returned without having been created.
		for (int count = countStart; count < 100000; count++, f = new File(directory, newName)) {
			if (f.createNewFile()) {
				break;
			}
			newName = body + "_" + count + ext;

		}

		return newName;
	}

	/**
	 * appends the message to the file with the given fileName, creating the file if needed
	 * 
	 * @param message
	 *           message to write
	 * @param fileName
	 *           name of file
	 */
	public static void writeToLogFile(String message, String fileName) {
		writeToLogFile(message, fileName, true);
	}

	public static void writeToLogFile(String message, String fileName, boolean addLineFeed) {
		try {
			createFileDirPath(fileName);
			FileWriter logFileWriter = new FileWriter(fileName, true);
			logFileWriter.write(message);
			if (addLineFeed) {
				// An explicit CRLF is written regardless of platform. Write errors are silently
				// swallowed.
				logFileWriter.write("\r\n");
			}
			logFileWriter.close();
		} catch (Exception e) {
		}
	}

	public static void writeToLogFile(Exception e, String fileName) {
		try {
			FileWriter logFileWriter = new FileWriter(fileName, true);
			PrintWriter prnWriter = new PrintWriter(logFileWriter, true);
			e.printStackTrace(prnWriter);
			prnWriter.close();
			logFileWriter.close();
		} catch (Exception e1) {
		}
	}

	// Open a file for append

	public static void writeToLogFile(Error e, String fileName) {
		try {
			FileWriter logFileWriter = new FileWriter(fileName, true);
			PrintWriter prnWriter = new PrintWriter(logFileWriter, true);
			e.printStackTrace(prnWriter);
			prnWriter.close();
			logFileWriter.close();
		} catch (Exception e1) {
		}
	}

	/**
	 * Compresses files and directories through a .zip compression program.
	 * 
	 * @param zipFileName
	 *           is target zip file
	 * @param sourceFileName
	 *           is source file
	 * @param fullPath
	 *           is boolean flag deciding the the full path within zip (if false, the path relative to the source directory is saved, if true full path is
	 *           saved)
	 * @param isRecursive
	 *           is true to include subfiles
	 * @see #unZip(String, String)
	 */
	public static void zip(String sourceFileName, String zipFileName, boolean fullPath, boolean isRecursive) throws IOException {
		zip(sourceFileName, null, zipFileName, fullPath, isRecursive);
	}

	/**
	 * Compresses files and directories through a .zip compression program.
	 * 
	 * @param directory
	 *           is a directory of files for zipping
	 * @param pattern
	 *           is a pattern for filtering files for zipping
	 * @param zipFileName
	 *           is a target zip file
	 * @param isRecursive
	 *           is true to include subfiles
	 * @param fullPath
	 *           is boolean flag deciding the the full path within zip (if false, the path relative to the source directory is saved, if true full path is
	 *           saved)
	 * @see #unZip(String, String)
	 */
	public static void zip(String directory, String pattern, String zipFileName, boolean fullPath, boolean isRecursive) throws IOException {
		ZipOutputStream out = null;
		try {
			if (!IBFilesUtils.fileExists(directory)) {
				throw new IBRTException(-6, directory);
			}
			IBFilesUtils.createFileDirPath(zipFileName);
			FileOutputStream dest = new FileOutputStream(zipFileName);
			CheckedOutputStream checksum = new CheckedOutputStream(dest, new Adler32());
			out = new ZipOutputStream(new BufferedOutputStream(checksum));
			out.setMethod(ZipOutputStream.DEFLATED);

			zip(directory, out, zipFileName, new File(directory).getCanonicalPath(), pattern, fullPath, isRecursive);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	protected static void zip(String directory, ZipOutputStream zipOut, String zipFileName, String startDirPath, String pattern, boolean isFullPath,
			boolean isRecursive) throws IOException {
		BufferedInputStream origin = null;

		try {

			File sourceDirectory = new File(directory);

			if (!sourceDirectory.exists()) {
				throw new IBRTException(-6, directory);
			}

			File[] files = new File[1];
			boolean isDirectory = sourceDirectory.isDirectory();

			if (startDirPath.endsWith(File.separator)) {
				startDirPath = startDirPath.substring(0, startDirPath.length() - 1);
			}

			if (isDirectory) {
				if (pattern == null) {
					files = sourceDirectory.listFiles();
				} else {
					files = sourceDirectory.listFiles(new IBFilePatternFilter(pattern));
				}
			} else if (sourceDirectory.isFile()) {
				files[0] = sourceDirectory.getCanonicalFile();
			}

			for (int i = 0; i < files.length; i++) {

				String fullPath = files[i].getCanonicalPath();

				File tmpFile = new File(fullPath);

				// The archive being written is skipped when it lies inside the source tree.
				if (!(new File(zipFileName).getCanonicalPath().equals(fullPath))) {

					if (tmpFile.isDirectory()) {
						if (isRecursive) {
							zip(fullPath, zipOut, zipFileName, startDirPath, pattern, isFullPath, isRecursive);
						}
					} else {

						// When the source is a single file, startDirPath is cut back to its parent
						// so that the relative entry name is just the file name.
						if ((new File(startDirPath).getCanonicalPath()).equals(fullPath)) {
							String fileName = tmpFile.getName();
							if (!IBUtils.isEmpty(fileName)) {
								startDirPath = startDirPath.substring(0, (startDirPath.length() - fileName.length() - 1));
							}
						}

						FileInputStream fi = new FileInputStream(fullPath);
						origin = new BufferedInputStream(fi, BUFFER);

						ZipEntry entry = null;

						if (isFullPath) {
							entry = new ZipEntry(fullPath);
							entry.setTime(files[i].lastModified());
						} else {
							// The relative name drops startDirPath and its separator. For example,
							// with start "/a" and file "/a/b/c.txt", the entry name is "b/c.txt".
							String relativePath = fullPath.substring(startDirPath.length() + 1);
							entry = new ZipEntry(relativePath);
							entry.setTime(files[i].lastModified());
						}

						zipOut.putNextEntry(entry);

						writeInputStreamToOutputStream(origin, zipOut);

						origin.close();
					}

				}
			}
		} finally {
			if (origin != null) {
				try {
					origin.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Decompresses .zip files.
	 * 
	 * @param zipFileName
	 *           is the name of source zip file
	 * @param targetDir
	 *           is the target directory (if targetDir = null, entries are extracted relative to the current working directory)
	 * @see #zip(String, String, boolean, boolean)
	 */
	public static void unZip(String zipFileName, String targetDir) throws IOException {
		unZip(zipFileName, targetDir, null);
	}

	public static void unZip(String zipFileName, String targetDir, boolean override) throws IOException {
		unZip(zipFileName, targetDir, Boolean.valueOf(override));
	}

	static void unZip(String zipFileName, String targetDir, Boolean override) throws IOException {
		ZipInputStream zis = null;

		// A null override, the default used by the two-argument overload, means existing files are
		// replaced.
		if (override == null) {
			override = Boolean.TRUE;
		}

		try {
			BufferedOutputStream dest = null;
			FileInputStream fis = new FileInputStream(zipFileName);
			CheckedInputStream checksum = new CheckedInputStream(fis, new Adler32());
			zis = new ZipInputStream(new BufferedInputStream(checksum));

			// With a null targetDir the base is the canonical form of "", which resolves to the
			// current working directory. Entry paths are then checked against that directory.
			File baseDir = new File(targetDir == null ? "" : targetDir + File.separator).getCanonicalFile();

			ZipEntry entry;

			while ((entry = zis.getNextEntry()) != null) {

				byte data[] = new byte[BUFFER];

				String fullEntryPath;

				if (targetDir == null) {
					fullEntryPath = entry.getName();
				} else {
					fullEntryPath = targetDir + File.separator + entry.getName();
				}

				File tmpFile = new File(fullEntryPath).getAbsoluteFile();

				// Each entry is resolved against the target and rejected if its canonical path
				// leaves baseDir, for example an entry named "../../x". This check runs before any
				// delete or write for that entry, so a rejected entry touches nothing on disk.
				if (!isWithinDirectory(baseDir, tmpFile)) {
					throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
				}

				if (!entry.isDirectory()) {

					// When override is false, an existing file is left untouched and the entry is
					// skipped without reading its data. An existing directory entry is also never
					// modified.
					if (tmpFile.exists()) {
						if (override) {
							IBFilesUtils.delete(fullEntryPath);
						} else {
							continue;
						}
					}
					// Entries may arrive before their directory entries, so parent folders are
					// created on demand.
					if (!tmpFile.getParentFile().exists()) {
						tmpFile.getParentFile().mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(fullEntryPath);
					dest = new BufferedOutputStream(fos, BUFFER);
					int count;

					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}

					dest.flush();
					dest.close();

					try {
						tmpFile.setLastModified(entry.getTime());
					} catch (Exception e) {
					}

				} else {

					if (!tmpFile.exists()) {
						tmpFile.mkdirs();

						try {
							tmpFile.setLastModified(entry.getTime());
						} catch (Exception e) {
						}
					}
				}
			}
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Canonicalizes only the file, so callers must pass a base directory that is already
	 * canonical. The separator is appended before the prefix test so "/out" does not accept
	 * "/outside/x". The base path itself also counts as inside.
	 */
	private static boolean isWithinDirectory(File canonicalBaseDir, File file) throws IOException {
		String basePath = canonicalBaseDir.getPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * True when both name the same file once resolved, e.g. a relative and an absolute path.
	 */
	private static boolean isSameFile(File first, File second) {
		try {
			return first.getCanonicalFile().equals(second.getCanonicalFile());
		} catch (IOException e) {
			throw new IBRTException(e);
		}
	}

	/**
	 * Create an InputStream from a given file name
	 * 
	 * @param filePath
	 *           file path to create from
	 * @return the given file as InputStream
	 */
	public static FileInputStream getFileInputStream(String filePath) {
		FileInputStream fileInputStream = null;

		if (filePath != null && !filePath.equals("")) {
			try {
				fileInputStream = new FileInputStream(filePath);
			} catch (FileNotFoundException e) {
			}

		}

		return fileInputStream;

	}

	/**
	 * Counts the number of lines in a given file.
	 * 
	 * @param file
	 *           file to count lines for
	 * @return - number of lines in the file
	 * @throws IOException
	 */
	public static long countFileLines(File file) throws IOException {
		long count = 0;

		BufferedReader reader = new BufferedReader(new FileReader(file));

		while (reader.readLine() != null) {
			count++;
		}
		reader.close();

		return count;
	}

	public static boolean createFileDirPath(String filePath) {
		if (filePath == null) {
			return false;
		}

		File f = new File(filePath);
		if (f == null) {
			return false;
		}

		f = f.getParentFile();
		if (f == null) {
			return false;
		}

		boolean created = f.mkdirs();
		f = null;
		return created;
	}

	/**
	 * 
	 * @param path
	 * @return { Path, FileName, filename base, extension }
	 */
	public static String[] splitFSPath(String path) {
		String[] ret = new String[] { "", "", "", "" };
		if (!IBUtils.isEmpty(path)) {
			// The last slash of either kind separates the directory from the name. The directory
			// part keeps its trailing separator.
			int pos = path.lastIndexOf("/");
			int pos1 = path.lastIndexOf("\\");
			pos = Math.max(pos, pos1);
			if (pos != -1) {
				ret[0] = path.substring(0, pos + 1);
				ret[1] = path.substring(pos + 1);
			} else {
				ret[1] = path;
			}

			if ((pos = ret[1].lastIndexOf(".")) != -1) {
				ret[2] = ret[1].substring(0, pos);
				ret[3] = ret[1].substring(pos + 1);
			} else {
				ret[2] = ret[1];
				ret[3] = "";
			}
		}
		return ret;
	}

	public static String concatPath(String prePart, String suffPart) {
		return concatPath(prePart, suffPart, null);
	}

	public static String concatPath(String prePart, String suffPart, String sep) {
		return concatPath(prePart, suffPart, sep, true);
	}

	public static String concatPath(String prePart, String suffPart, String sep, boolean forceSep) {

		// Only "/" or "\\" are accepted as separators. A null or empty sep defaults to "/".
		if (sep != null && !sep.equals("/") && !sep.equals("\\")) {
			throw new IllegalArgumentException("sep [/ , \\]");
		}

		if (IBUtils.isEmpty(sep)) {
			sep = "/";
		}

		prePart = IBUtils.ntz(prePart).trim();
		suffPart = IBUtils.ntz(suffPart).trim();

		String concat = "";
		if (IBUtils.isEmpty(prePart)) {
			concat = suffPart;
		} else if (IBUtils.isEmpty(suffPart)) {
			concat = prePart;
		} else {
			// No separator is inserted when one side already supplies it, or when forceSep is
			// false.
			concat = prePart + ((!forceSep || (prePart.endsWith(sep) || suffPart.startsWith(sep))) ? "" : sep) + suffPart;
		}

		String concatLower = concat.toLowerCase();

		boolean fProtocol = false;
		boolean fStartsWithDblSlash = false;
		String protocol = "";
		String dblSlash = "";

		// A leading protocol prefix from IBUtils.PROTOCOLS is split off so that its double slash
		// is kept as-is. The match is case-insensitive, but the original casing of the prefix is
		// preserved.
		for (int i = 0, n = IBUtils.PROTOCOLS.length; i < n; i++) {
			if (!concatLower.startsWith(IBUtils.PROTOCOLS[i])) {
				continue;
			}

			int len = IBUtils.PROTOCOLS[i].length();
			protocol = concat.substring(0, len);
			concat = concat.length() > len ? concat.substring(len) : "";
			fProtocol = true;
			break;
		}

		if (!fProtocol) {
			// A leading "//" or "\\" is a UNC-style root. It is kept as exactly two separators,
			// normalized to sep when forceSep is set, while the rest has its leading slashes
			// stripped.
			if (concat.startsWith("//") || concat.startsWith("\\\\")) {
				dblSlash = forceSep ? (sep + sep) : (concat.startsWith("//") ? "//" : "\\\\");
				fStartsWithDblSlash = true;
			}
		}

		if (fProtocol || fStartsWithDblSlash) {
			while (concat.startsWith("/")) {
				concat = IBStringUtils.trimStartExpr(concat, "/");
			}

			while (concat.startsWith("\\")) {
				concat = IBStringUtils.trimStartExpr(concat, "\\");
			}
		}

		// With forceSep every separator is rewritten to sep and repeated separators are collapsed.
		// For example, "a\\b//c" becomes "a/b/c".
		if (forceSep) {
			// toggle '/' <-> '\'
			concat = IBStringUtils.searchReplace(concat, sep.equals("/") ? "\\" : "/", sep.equals("/") ? "/" : "\\");
			for (; concat.indexOf("//") != -1; concat = IBStringUtils.searchReplace(concat, "//", sep));
			for (; concat.indexOf("\\\\") != -1; concat = IBStringUtils.searchReplace(concat, "\\\\", sep));
		}

		return fProtocol ? (protocol + concat) : (fStartsWithDblSlash ? dblSlash + concat : concat);
	}

	public static String concatPath(String[] parts) {
		return concatPath(parts, null);
	}

	public static String concatPath(String[] parts, String sep) {
		return concatPath(parts, sep, true);
	}

	public static String concatPath(String[] parts, String sep, boolean forceSep) {
		if (IBUtils.isEmpty(parts)) {
			return "";
		}

		String ret = parts[0];
		// The parts are folded pairwise from left to right, so each intermediate result is
		// normalized again.
		for (int i = 1; parts.length > 1 && i < parts.length; i++) {
			ret = concatPath(ret, parts[i], sep, forceSep);
		}
		return ret;
	}

	public static Properties loadProperties(String sourceName) throws IOException {
		return loadProperties(sourceName, false);
	}

	public static Properties loadProperties(String sourceName, boolean useClassLoader) throws IOException {
		Properties props = new Properties();

		if (!IBUtils.isEmpty(sourceName)) {
			InputStream is = null;
			try {
				if (useClassLoader) {
					is = Thread.currentThread().getContextClassLoader().getResourceAsStream(sourceName);
					if (is == null) {
						is = ClassLoader.getSystemResourceAsStream(sourceName);
					}
					if (is == null) {
						throw new FileNotFoundException(sourceName);
					}
				} else {
					is = new FileInputStream(sourceName);
				}

				props.load(is);
			} catch (IOException e) {
				throw e;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return props;
	}

	public static void storeProperties(Properties props, String fileName) throws IOException {
		storeProperties(props, fileName, null);
	}

	public static void storeProperties(Properties props, String fileName, String header) throws IOException {
		OutputStream os = null;
		try {
			os = new FileOutputStream(fileName);
			props.store(os, header);
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				os.close();
			} catch (Exception e) {
			}
		}
	}

	public static void createDirIfNotExist(String dirPath) throws IOException {
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Failed creating " + dir.getPath() + " directory");
		}
	}

	public static void concatenate(File[] files, String targetFilePath) throws IOException {
		String[] filesPaths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			filesPaths[i] = files[i].getPath();
		}
		IBFilesUtils.concatenate(filesPaths, targetFilePath);
	}

	/**
	 * Concatenates the content of the files located at: filesPaths into one file located at: targetFilePath. The files are opened in batches of at most
	 * MAX_FILE_OPEN_COUNT files, and each batch is appended to the target file.
	 * 
	 * @param filesPaths
	 * @param targetFilePath
	 * @throws IOException
	 */
	public static void concatenate(String[] filesPaths, String targetFilePath) throws IOException {
		File file = new File(targetFilePath);
		IBFilesUtils.createDirIfNotExist(file.getAbsoluteFile().getParent());
		// The target is recreated empty because each batch is appended to it.
		file.delete();
		file.createNewFile();
		// The files are processed in batches so that at most MAX_FILE_OPEN_COUNT streams are open
		// at once. For example, 250 paths give div 2 and mod 50, so the batches hold 100, 100 and
		// 50 files. When the path count is an exact multiple, the final batch is empty.
		int mod = filesPaths.length % MAX_FILE_OPEN_COUNT;
		int div = filesPaths.length / MAX_FILE_OPEN_COUNT;
		FileInputStream[] inArr = null;
		FileInputStream in = null;
		int fileCurIndex = 0;
		for (int i = 0; i <= div; i++) {
			int fileCount = 0;
			if (i < div) {
				fileCount = MAX_FILE_OPEN_COUNT;
			} else {
				fileCount = mod;
			}
			inArr = new FileInputStream[fileCount];
			for (int j = 0; j < fileCount; j++, fileCurIndex++) {
				try {
					in = new FileInputStream(filesPaths[fileCurIndex]);
					inArr[j] = in;
				} catch (FileNotFoundException e) {
					in = null;
				}
			}
			fileInputStreamsToOneFile(targetFilePath, inArr);
		}
	}

	private static void fileInputStreamsToOneFile(String targetFilePath, FileInputStream[] inArr) throws IOException, FileNotFoundException {
		Collection filesCollection = new ArrayList();
		filesCollection.addAll(Arrays.asList(inArr));
		// Paths that could not be opened left a null entry and are skipped.
		filesCollection.removeAll(Collections.singleton(null));
		// The streams are read in array order, so the file content follows the order of the paths.
		SequenceInputStream sequenceInputStream = new SequenceInputStream(Collections.enumeration(filesCollection));
		FileOutputStream fileOutputStream = new FileOutputStream(targetFilePath, true);
		writeInputStreamToOutputStream(sequenceInputStream, fileOutputStream);
		sequenceInputStream.close();
		fileOutputStream.close();
	}

	public static boolean isDirectory(String filePath) {
		File file = new File(filePath);
		return file.isDirectory();
	}

	public static boolean isFileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	public static boolean isFileLocked(File f) {
		boolean locked = false;

		if (f != null && f.exists() && f.isFile()) {
			try {
				FileOutputStream fileOut = new FileOutputStream(f, true);
				fileOut.close();
				fileOut = null;

				// Renaming a file onto itself fails on platforms that refuse to rename a file held
				// open by another process. That failure is treated as a lock.
				if (!f.renameTo(f)) {
					locked = true;
				}

			} catch (FileNotFoundException e) {
				locked = true;
			} catch (Exception e) {
			}
		}

		return locked;
	}

	/**
	 * @param filePath
	 *           to check and get CRC32 on if valid.
	 * @return a CRC32 checksum for that file or <b>-1</b> if on checksum calculation could be performed, e.g. filePath does not point to a file or could
	 *         not be found.
	 * <br/>
	 */
	public static long getCRC32CheckSum(String filePath) {
		FileInputStream file = null;
		CheckedInputStream check = null;
		BufferedInputStream in = null;

		File aFile = new File(filePath);
		// A missing path or a directory yields NO_CHECKSUM_VALUE.
		if (!aFile.exists() || aFile.isDirectory()) {
			return NO_CHECKSUM_VALUE;
		}
		try {
			file = new FileInputStream(filePath);
			check = new CheckedInputStream(file, new CRC32());
			in = new BufferedInputStream(check, BUFFER);
			while (in.read() != -1);

			return check.getChecksum().getValue();
		} catch (IOException ioException) {
			return NO_CHECKSUM_VALUE;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				check.close();
			} catch (Exception e) {
			}
			try {
				file.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * copies the file from the InputStream to the given OutputStream without touching the streams.
	 * 
	 * @param in
	 *           InputStream to copy the file from
	 * @param out
	 *           OutputStream to save the file to
	 * @throws IOException
	 *            if non of the streams is not opened or during stream handling an error occurred.
	 */
	public static void writeInputStreamToOutputStream(InputStream in, OutputStream out) throws IOException {
		writeInputStreamToOutputStream(in, out, -1);
	}

	public static void writeInputStreamToOutputStream(InputStream in, OutputStream out, int size) throws IOException {
		int read = 0;
		int amountToRead = BUFFER;
		byte[] buf = new byte[amountToRead];
		int offset = 0;

		// A negative size copies until end of stream. A positive size copies at most that many
		// bytes. A size of 0 is treated like no limit, because the loop condition only tests size
		// < 0, not size <= 0. The streams are not closed here.
		while (read != -1 && (offset < size || size < 0)) {

			// The last chunk is shrunk so the total read never exceeds size. For example, with
			// size 25000 and BUFFER 10240, the reads are 10240, 10240 and then 4520.
			if (offset + amountToRead > size && size > 0) {
				amountToRead = size - offset;
				buf = new byte[amountToRead];
			}

			read = in.read(buf, 0, amountToRead);

			if (read != -1) {
				out.write(buf, 0, read);
			}

			// When read is -1 this step also decrements offset, but the loop exits on read == -1
			// anyway.
			offset += read;
		}
	}

	public static byte[] inputStreamToBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeInputStreamToOutputStream(is, baos);
		return baos.toByteArray();
	}

	public static boolean delete(File[] files) {
		boolean status = true;
		for (int i = 0; i < files.length; i++) {
			if (!files[i].delete()) {
				status = false;
			}
		}
		return status;
	}

	/**
	 * Cleans a directory without deleting it.
	 * 
	 * @param directoryPath
	 * @throws IOException
	 */
	public static void cleanDirectory(String directoryPath) throws IOException {
		cleanDirectory(new File(directoryPath));
	}

	/**
	 * Cleans a directory without deleting it.
	 * 
	 * @param directory
	 *           directory to clean
	 * @throws IOException
	 *            in case cleaning is unsuccessful
	 */
	public static void cleanDirectory(File directory) throws IOException {
		if (!directory.exists()) {
			String message = directory + " does not exist";
			throw new IllegalArgumentException(message);
		}

		if (!directory.isDirectory()) {
			String message = directory + " is not a directory";
			throw new IllegalArgumentException(message);
		}

		IOException exception = null;

		File[] files = directory.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			try {
				forceDelete(file);
			} catch (IOException ioe) {
				exception = ioe;
			}
		}

		if (null != exception) {
			throw exception;
		}
	}

	/**
	 * Delete a file/directory.
	 * 
	 * @param file
	 *           the file/directory to be deleted
	 * @throws IOException
	 *            in case deletion is unsuccessful
	 */
	private static void forceDelete(File file) throws IOException {
		if (file.isDirectory()) {
			deleteDirectory(file);
		} else {
			if (!file.exists()) {
				throw new FileNotFoundException("File does not exist: " + file);
			}

			if (!file.delete()) {
				String message = "Unable to delete file: " + file;
				throw new IOException(message);
			}
		}
	}

	/**
	 * Recursively delete a dir (even if the dir is not empty)
	 * 
	 * @param directory
	 *           the directory to be deleted
	 * @throws IOException
	 *            in case deletion is unsuccessful
	 */
	public static void deleteDirectory(File directory) throws IOException {
		if (!directory.exists()) {
			return;
		}

		if (directory.isDirectory()) {
			// cleanDirectory and deleteDirectory recurse into each other through forceDelete.
			// Cleaning keeps going after an error and rethrows only the last IOException.
			cleanDirectory(directory);
		}

		if (!directory.delete()) {
			String message = "Unable to delete directory " + directory + ".";
			throw new IOException(message);
		}
	}

	/**
	 * @param filePath
	 *           name (with or without directory path)
	 * @return path without its name or "" (if filePath is empty or has no directory part)
	 * 
	 * @see java.io.File#getParent()
	 */
	public static String getFileParent(String filePath) {
		if (IBUtils.isEmpty(filePath)) {
			return "";
		}

		File file = new File(filePath);
		// The path is normalized to forward slashes; a bare file name has no parent.
		return file.getParent() == null ? "" : file.getParent().replace('\\', '/');
	}

	/**
	 * @param filePath
	 *           (with or without directory path)
	 * @return the name (without the directory) if the file exists, or "" if the filePath contains only folder/directory name (even if this name contains a
	 *         '.'), e.g.: "/sub/folder/base.ext" -> "base.ext", "/sub/folder" -> "" (as this is not a file), "file.txt" -> "file.txt" (if the file exists in
	 *         the current working directory).
	 * @see java.io.File#getName()
	 */
	public static String getFileName(String filePath) {
		if (IBUtils.isEmpty(filePath)) {
			return "";
		}

		File file = new File(filePath);
		return file.exists() && file.isDirectory() ? "" : file.getName();
	}

	/**
	 * @param filePath
	 *           (with or without directory path)
	 * @return the directory part of the path, including the trailing separator, or "" (if filePath is empty or has no directory part), e.g.:
	 *         "/sub/folder/base.ext" -> "/sub/folder/".
	 * @see #splitFSPath(String)
	 */
	public static String getFileDirPath(String filePath) {
		if (IBUtils.isEmpty(filePath)) {
			return "";
		}

		String[] parts = IBFilesUtils.splitFSPath(filePath);

		return parts[0];
	}

	/**
	 * @param filePath
	 *           (with or without directory path)
	 * @return the file name without its extension (if filePath is empty, "" is returned)
	 * @see com.torrazo.ibolt.commons.util.IBFilesUtils#getFileName(String)
	 * @see com.torrazo.ibolt.commons.util.IBStringUtils#substringBeforeLast(String, String)
	 */
	public static String getFileNameNoExtension(String filePath) {
		return IBStringUtils.substringBeforeLast(IBFilesUtils.getFileName(filePath), ".");
	}

	/**
	 * @param filePath
	 *           name (with or without directory path)
	 * @return the extension (not including the dot), without the directory or "" (if filePath is empty) or "" (no extension (filePath.indexOf('.') == -1))
	 * 
	 * @see java.io.File#getName()
	 */
	public static String getFileExtension(String filePath) {
		if (IBUtils.isEmpty(filePath)) {
			return "";
		}

		String ext = "";
		File file = new File(filePath);
		String name = IBUtils.ntz(file.getName());

		int indexDot = name.lastIndexOf('.');
		if (indexDot != -1) {
			ext = name.substring(indexDot + 1);
		}

		return ext;
	}

	/**
	 * @param index
	 *           of current part
	 * @param maxIndex
	 *           of parts
	 * @return file postfix having the form -000X (index number is padded to be of length of maxIndex)
	 */
	public static String getPostfix(final int index, final int maxIndex) {
		// The index is padded to the digit count of maxIndex. For example, index 7 with maxIndex
		// 120 gives "-007".
		return '-' + IBStringUtils.getPaddedNumber(index, String.valueOf(maxIndex).length(), '0');
	}

	/**
	 * @param jarPath
	 *           to read from
	 * @param delimeter
	 *           between different entries, '*' is used by default
	 * @return a one string with all the entry names, each followed by the delimeter
	 * @throws IOException
	 */
	public static String getJarEntries(String jarPath, String delimeter) throws IOException {

		if (IBUtils.isEmpty(jarPath)) {
			throw new IBRTException(-2, "String jarPath");
		}

		if (!IBFilesUtils.fileExists(jarPath)) {
			throw new IBRTException(-6, jarPath);
		}

		delimeter = IBUtils.ntz(delimeter, "*");

		JarFile j = new JarFile(new File(jarPath));

		StringBuffer stringBuffer = new StringBuffer();
		Enumeration e = j.entries();
		JarEntry element = null;
		while (e.hasMoreElements()) {
			element = (JarEntry) e.nextElement();
			stringBuffer.append(element.getName()).append(delimeter);
		}
		j.close();

		return stringBuffer.toString();
	}

	/**
	 * System temp dir for a java process.
	 * 
	 * @return
	 */
	public static String getTempDir() {
		return getTempDir(null);
	}

	/**
	 * System temp dir for a java process.
	 * 
	 * @return
	 */
	public static String getTempDir(String def) {
		String dir = System.getProperty("java.io.tmpdir");
		if (IBUtils.isEmpty(dir)) {
			if (!IBUtils.isEmpty(def)) {
				dir = def;
			} else {
				try {
					// When no temp dir property is set, the location of a throwaway temp file is
					// used. That file is then replaced by a directory of the same name, if
					// possible.
					File tmp = File.createTempFile("tmp", "dir");
					dir = tmp.getParent();
					String filePath = tmp.getAbsolutePath();
					if (IBFilesUtils.delete(filePath) && new File(filePath).mkdirs()) {
						dir = filePath;
					}
				} catch (IOException e) {
				}
			}
		}
		return dir;
	}

	public static List<File> listFiles(String root, String pattern, boolean recursive) {
		List<File> list = new ArrayList<File>();
		listFilesImpl(list, root, pattern, recursive);
		return list;
	}

	private static void listFilesImpl(List<File> list, String root, String pattern, boolean recursive) {
		if (list == null) {
			return;
		}

		File file = new File(root);
		if (file.exists()) {
			File[] files = file.listFiles(new IBFilePatternFilter(pattern));
			if (files != null && files.length > 0) {
				for (int i = 0, n = files.length; i < n; i++) {
					if (files[i].isDirectory()) {
						if (recursive) {
							listFilesImpl(list, files[i].getAbsolutePath(), pattern, recursive);
						}
					} else {
						list.add(files[i]);
					}
				}
			}
		}
	}

	public static String getTranslatedPath(String sUnTranslatedPath) {
		File dir = new File(sUnTranslatedPath);
		String TranslatedPath = null;

		try {
			TranslatedPath = new String(dir.getCanonicalPath());
		} catch (IOException e) {
			TranslatedPath = null;
		}
		return TranslatedPath;
	}

	public static boolean isFolderReadable(String foldername) {
		File folder = new File(foldername);
		String[] filelist = folder.list();
		if (filelist == null)
			return false;
		else
			return true;
	}

	public static boolean deletefolder(String DirectoryPath, boolean isRecursive) {

		boolean deleteFailure = false;
		if (isRecursive) {
			deleteFailure = deleteFolderrecursive(new File(DirectoryPath), false);
		} else {
			deleteFailure = deletefolder(new File(DirectoryPath), false);
		}
		return !deleteFailure;
	}

	private static boolean deletefolder(File directory, boolean deleteFolderFailure) {
		if (directory != null && directory.isDirectory()) {
			File[] fileList = directory.listFiles();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					fileList[i].delete();
				}
			}

			if (directory.delete() == false) {
				deleteFolderFailure = true;
			}

		}
		return deleteFolderFailure;
	}

	private static boolean deleteFolderrecursive(File directory, boolean deleteFolderFailure) {
		if (directory != null) {
			File[] fileList = directory.listFiles();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory()) {
						// The recursive result is discarded, so only the failure of the top
						// directory is reported.
						deleteFolderrecursive(fileList[i], deleteFolderFailure);
					} else if (fileList[i].isFile()) {
						fileList[i].delete();
					}
				}
			}

			if (directory.delete() == false) {
				deleteFolderFailure = true;
			}
		}
		return deleteFolderFailure;
	}

	public static ArrayList<String> getFolderList(String rootFolder) {
		File file = new File(rootFolder.trim());
		String[] directories = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File current, String name) {
				return new File(current, name).isDirectory();
			}
		});

		return new ArrayList<String>(Arrays.asList(directories));
	}
	
	public static String obj2String(Object o){
		return o.toString();
	}

}
