package com.torrazo.ibolt.commons.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FilenameFilter based on regular expressions.
 */
public class IBFilenamePatternFilter implements FilenameFilter {

	private Pattern mPattern = null;
	private Pattern mDirPattern = null;

	/**
	 * Construct filter based on specified wildcard.
	 * 
	 * @param wildCardStr
	 *            wildcard filemask
	 */
	public IBFilenamePatternFilter(String wildCardStr) {
		this(wildCardStr, null);
	}

	/**
	 * Construct filter based on specified wildcards.
	 * 
	 * @param filesWildCardStr
	 *            wildcard filemask for files and (optionally) directories
	 * @param dirWildCardStr
	 *            wildcard filemask for directories
	 */
	public IBFilenamePatternFilter(String filesWildCardStr, String dirWildCardStr) {
		filesWildCardStr = IBFilesUtils.filemaskToPattern(filesWildCardStr);
		dirWildCardStr = IBFilesUtils.filemaskToPattern(dirWildCardStr);

		if (!IBUtils.isEmpty(filesWildCardStr)) {
			mPattern = Pattern.compile(filesWildCardStr, Pattern.CASE_INSENSITIVE);
		}
		
		if (!IBUtils.isEmpty(dirWildCardStr)) {
			mDirPattern = Pattern.compile(dirWildCardStr, Pattern.CASE_INSENSITIVE);
		}
	}

	@Override
	public boolean accept(File dir, String name) {
		boolean accept = true;
		
		// The directory mask is applied to the containing directory's own name, not to the entry;
		// with a null dir or no dir mask this check is skipped.
		if ((dir != null) && (mDirPattern != null)) {
			Matcher m = mDirPattern.matcher(dir.getName());
			accept = m.matches();
		}
		
		// The file mask runs only if the directory check passed, so both masks must match for the
		// entry to be accepted.
		if (accept && (mPattern != null)) {
			Matcher m = mPattern.matcher(name);
			accept = m.matches();
		}
		
		return accept;
	}
}
