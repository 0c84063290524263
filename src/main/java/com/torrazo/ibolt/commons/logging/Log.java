/*
 * Static logging front end over log4j. initLogger loads an XML configuration and re-reads it
 * periodically, and logPathInfo records a path for the calling thread. All logMessage overloads
 * converge on the synchronized five-argument form, which looks up the module's logger, checks the
 * level, fills the MDC with process id, path and caller position, and then logs. Levels are
 * integers 1 to 6 from trace to fatal, and getLevel maps letter codes onto them.
 */
package com.torrazo.ibolt.commons.logging;

import java.util.Hashtable;

import org.apache.log4j.MDC;
import org.apache.log4j.xml.DOMConfigurator;

public class Log{

	private static org.apache.log4j.Logger log4Logger = null;
	/**
	 * Maps thread name to the path given to logPathInfo, so threads that share a name also share a
	 * path; Hashtable synchronizes each access.
	 */
	private static Hashtable<String, String> ThreadHashTable = new Hashtable<String, String>();

	// Initialize Logger
	public static void initLogger(String configFilePath, int timeInSecs) {
		// Seconds become milliseconds for the watch interval, so 10 checks the file every 10000
		// ms.
		DOMConfigurator.configureAndWatch(configFilePath, timeInSecs * 1000);
	}

	/**
	 * Sets Path in the calling thread's MDC now and remembers it so updateMDCData can put it back
	 * on later messages; a null path changes nothing.
	 */
	public static void logPathInfo(String path) {
		if (path != null) {
			MDC.put("Path", path);
			// store path to hashtable
			ThreadHashTable.put(Thread.currentThread().getName(), path);
		}
	}

	public static void logModuleInfo(String moduleName, String fileName,
			String filePath, String fileType, String fileVersion) {
		String message;
		// Joins with '/' on any platform, and the combined path feeds the three FileInfo lookups
		// below.
		String fileNameWithFullPath = filePath + '/' + fileName;
		message = "Module Name - " + moduleName;
		// Every line here is logged at level 3 (info) with an empty subPath, so updateMDCData
		// leaves Path and SubPath as they were.
		logMessage(3, moduleName, message, "", null);

		message = "File Name - " + fileName;
		logMessage(3, moduleName, message, "", null);

		message = "File type - " + fileType;
		logMessage(3, moduleName, message, "", null);

		message = "File Version - " + fileVersion;
		logMessage(3, moduleName, message, "", null);

		message = "File Size - " + FileInfo.getFileSize(fileNameWithFullPath);
		logMessage(3, moduleName, message, "", null);

		message = "File Creation Date - "
				+ FileInfo.getFileCreationDate(fileNameWithFullPath);
		logMessage(3, moduleName, message, "", null);

		message = "Last Accessed - "
				+ FileInfo.getLastFileAccessDate(fileNameWithFullPath);
		logMessage(3, moduleName, message, "", null);

		// Reads this thread's MDC, so it shows the last path set by logPathInfo or updateMDCData,
		// or null if none was set.
		message = "Path - " + MDC.get("Path");
		logMessage(3, moduleName, message, "", null);

		message = "Full computer name - " + SystemInfo.getComputername();
		logMessage(3, moduleName, message, "", null);

		message = "Full Operating System - " + SystemInfo.getOperatingSystem();
		logMessage(3, moduleName, message, "", null);

		message = "System Type - " + SystemInfo.getSystemType();
		logMessage(3, moduleName, message, "", null);
	}

	public static void logMessage(int level, String module, String message) {
		// Captures the caller's file and line as the SubPath, for example Foo.java.42.
		String subPath = getLineNumber(); // get running application line number
		logMessage(level, module, message, subPath, null);
	}
	
	public static void logMessage(int level, String module, String message, Throwable t) {
		String subPath = getLineNumber(); // get running application line number
		logMessage(level, module, message, subPath, t);
	}

	public static String getLineNumber() {
		// frame 3 is the caller of the logMessage overload that called this method
		StackTraceElement[] frames = Thread.currentThread().getStackTrace();
		String fileName = frames[3].getFileName();
		
		int lineNumber = frames[3].getLineNumber();
		return fileName + "." + String.valueOf(lineNumber);
	}

	public static void logMessage(char level, String module, String message, String subPath)
	{ 
		// Unknown letters, including lower-case ones, fall back to debug through getLevel.
		int intLevel = getLevel(level);
		logMessage(intLevel, module, message ,subPath, null);
	}
	
	public static synchronized void logMessage(int level, String module, String message, String subPath, Throwable t) {
		// Stored in a shared static field that isLevelEnabled reads, so that check depends on this
		// assignment happening first; the lock keeps another thread's module out in between.
		log4Logger = org.apache.log4j.Logger.getLogger(module);

		if (isLevelEnabled(level)) {
			updateMDCData(subPath);
			// Call the respective log-method of log4j according to the level.
			switch (level) {
			case 1:
				log4Logger.trace(message, t);
				break;
			case 2:
				log4Logger.debug(message, t);
				break;
			case 3:
				log4Logger.info(message, t);
				break;
			case 4:
				log4Logger.warn(message, t);
				break;
			case 5:
				log4Logger.error(message, t);
				break;
			case 6:
				log4Logger.fatal(message, t);
				break;
			}
		}
	}

	/**
	 * Reads the logger stored by the most recent logMessage; levels outside 1 to 6 give false, so
	 * logMessage drops them.
	 */
	public static boolean isLevelEnabled(int level) {
		boolean ret = false;
		switch (level) {
		case 1:
			ret = log4Logger.isEnabledFor(org.apache.log4j.Level.TRACE);
			break;
		case 2:
			ret = log4Logger.isEnabledFor(org.apache.log4j.Level.DEBUG);
			break;
		case 3:
			ret = log4Logger.isEnabledFor(org.apache.log4j.Level.INFO);
			break;
		case 4:
			ret = log4Logger.isEnabledFor(org.apache.log4j.Level.WARN);
			break;
		case 5:
			ret = log4Logger.isEnabledFor(org.apache.log4j.Level.ERROR);
			break;
		case 6:
			ret = log4Logger.isEnabledFor(org.apache.log4j.Level.FATAL);
			break;
		}
		return ret;
	}

	/**
	 * The PID is written again on every message that passes the level check.
	 */
	public static void updateMDCData(String subPath) {
		MDC.put("PID", SystemInfo.getProcessId());
		// get thread name and path
		String threadName = Thread.currentThread().getName();
		String path = ThreadHashTable.get(threadName);
		// Path is put back only if this thread registered one and subPath is non-empty; when
		// subPath is null or empty, SubPath also keeps its previous value.
		if (path != null && subPath != null)
			if (!subPath.equalsIgnoreCase("")) {
				MDC.put("Path", path);
			}
		if (subPath != null) {
			if (!subPath.equalsIgnoreCase(""))
				MDC.put("SubPath", subPath);
		}
	}

	public static void main(String[] args) {
		initLogger("e:\\iBOLT\\3.3\\logs\\config\\log4j.xml", 10);
	}

	/**
	 * Maps T, D, I, W, E and F to 1 through 6; any other character, including lower case, gives 2.
	 */
	public static int getLevel(char level) {
		int intLevel;
		switch (level) {
		case 'T':
			intLevel = 1;
			break;
		case 'D':
			intLevel = 2;
			break;
		case 'I':
			intLevel = 3;
			break;
		case 'W':
			intLevel = 4;
			break;
		case 'E':
			intLevel = 5;
			break;
		case 'F':
			intLevel = 6;
			break;
		default:
			intLevel = 2;
			break;
		}

		return intLevel;
	}
}
