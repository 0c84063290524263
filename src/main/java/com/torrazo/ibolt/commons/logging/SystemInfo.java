package com.torrazo.ibolt.commons.logging;

import com.torrazo.ibolt.commons.util.IBUtils;

/**
 * Facts about the running process and machine, as Logger and Log print them.
 */
public class SystemInfo {

	/**
	 * Never null: Logger puts it into the "pid" system property.
	 */
	public static String getProcessId() {
		// pid is a primitive long, so the result is never null.
		return String.valueOf(ProcessHandle.current().pid());
	}

	/**
	 * The host name, or null when it cannot be resolved.
	 */
	public static String getComputername() {
		return IBUtils.getHostName();
	}

	/**
	 * The operating system name and version, e.g. "Linux 6.1.0".
	 */
	public static String getOperatingSystem() {
		// Read on each call; a missing property is concatenated as "null".
		return System.getProperty("os.name") + " " + System.getProperty("os.version");
	}

	/**
	 * The processor architecture, e.g. "amd64".
	 */
	public static String getSystemType() {
		return System.getProperty("os.arch");
	}
}
