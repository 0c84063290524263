package com.torrazo.ibolt.commons.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FileFilter based on regular expressions. Optional second regular expression can be specify for filter out directories. 
 */
public class IBFilePatternFilter implements FileFilter {

	private Pattern mPattern = null;
	private Pattern mDirPattern = null;

	/**
	 * Construct file filter based on specified wildcard.
	 * 
	 * @param wildCardStr
	 *            wildcard filemask
	 */
	public IBFilePatternFilter(String wildCardStr) {
		this(wildCardStr, null);
	}

	/**
	 * Construct file filter based on specified wildcards.
	 * 
	 * @param wildCardStr
	 *            wildcard filemask for files
	 * @param dirWildCardStr
	 *            wildcard filemask for directories
	 */
	public IBFilePatternFilter(String wildCardStr, String dirWildCardStr) {
		wildCardStr = IBFilesUtils.filemaskToPattern(wildCardStr);
		dirWildCardStr = IBFilesUtils.filemaskToPattern(dirWildCardStr);

		if (!IBUtils.isEmpty(wildCardStr)) {
			mPattern = Pattern.compile(wildCardStr, Pattern.CASE_INSENSITIVE);
		}
		
		if (!IBUtils.isEmpty(dirWildCardStr)) {
			mDirPattern = Pattern.compile(dirWildCardStr, Pattern.CASE_INSENSITIVE);
		}
	}

	@Override
	public boolean accept(File f) {
		if (f == null) return false;
		
		boolean isDirectory = f.isDirectory();
		// A null pattern means "no restriction": files pass when no file mask was given,
		// directories pass when no directory mask was given.
		if ((mPattern == null) && !isDirectory || (mDirPattern == null) && isDirectory) {
			return true;
		}

		// Files are matched only against the file mask and directories only against the directory
		// mask; the name is matched whole and case-insensitively.
		Pattern p = !isDirectory ? mPattern : mDirPattern;
		Matcher m = p.matcher(f.getName());
		return m.matches();
	}
}
