package com.torrazo.ibolt.commons.logging;

import java.io.File;

/**
 * A watchdog thread over one file, on top of log4j's; it also records whether the file was found
 * at the last check.
 */
abstract class FileWatchdog extends org.apache.log4j.helpers.FileWatchdog
{
	/**
	 * Has no initializer, since the log4j constructor already runs the first check and sets it.
	 */
	protected boolean fileFound;

	protected FileWatchdog(String filename)
	{
		super(filename);
	}

	protected void checkAndConfigure()
	{
		// Set before super.checkAndConfigure, which may call doOnChange, so a subclass sees the
		// current state there.
		fileFound = new File(filename).exists();
		super.checkAndConfigure();
	}
}
