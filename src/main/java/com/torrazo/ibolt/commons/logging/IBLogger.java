/*
 * Adapts a commons-logging Log to the IBLog interface. Each call to a static factory builds a new
 * wrapper around the logger for a class or a name, and every named level method delegates directly
 * to that logger. The integer-level methods translate codes 1 to 6 into trace, debug, info, warn,
 * error and fatal.
 */
package com.torrazo.ibolt.commons.logging;

import org.apache.commons.logging.LogFactory;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class IBLogger implements IBLog {
	// Set once in a constructor, and all output and level checks go through it.
	private final org.apache.commons.logging.Log mLog;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static IBLog getLog(Class clazz) {
		return new IBLogger(clazz);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static IBLog getLog(String name) {
		return new IBLogger(name);
	}

	private IBLogger(Class clazz) {
		mLog = org.apache.commons.logging.LogFactory.getLog(clazz);
	}

	private IBLogger(String name) {
		mLog = org.apache.commons.logging.LogFactory.getLog(name);
	}

	// Any level outside 1 to 6 reports false rather than throwing.
	@Override
	public boolean isLevelEnabled(int level) {
		boolean ret = false;
		switch (level) {
		case 1:
			ret = isTraceEnabled();
			break;
		case 2:
			ret = isDebugEnabled();
			break;
		case 3:
			ret = isInfoEnabled();
			break;
		case 4:
			ret = isWarnEnabled();
			break;
		case 5:
			ret = isErrorEnabled();
			break;
		case 6:
			ret = isFatalEnabled();
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public void log(int level, Object msg) {
		// Passes a null throwable, so the message is logged without a stack trace.
		log(level, msg, null);
	}

	// An unknown level drops the message silently, and isLevelEnabled with the same code reports
	// false for it.
	@Override
	public void log(int level, Object msg, Throwable t) {
		switch (level) {
		case 1:
			trace(msg, t);
			break;
		case 2:
			debug(msg, t);
			break;
		case 3:
			info(msg, t);
			break;
		case 4:
			warn(msg, t);
			break;
		case 5:
			error(msg, t);
			break;
		case 6:
			fatal(msg, t);
			break;
		default:
			break;
		}
	}

	public boolean isDebugEnabled() {
		return mLog.isDebugEnabled();
	}

	@Override
	public boolean isErrorEnabled() {
		return mLog.isErrorEnabled();
	}

	@Override
	public boolean isFatalEnabled() {
		return mLog.isFatalEnabled();
	}

	@Override
	public boolean isInfoEnabled() {
		return mLog.isInfoEnabled();
	}

	@Override
	public boolean isTraceEnabled() {
		return mLog.isTraceEnabled();
	}

	@Override
	public boolean isWarnEnabled() {
		return mLog.isWarnEnabled();
	}

	@Override
	public void trace(Object msg) {
		mLog.trace(msg);
	}

	@Override
	public void trace(Object msg, Throwable t) {
		mLog.trace(msg, t);
	}

	@Override
	public void debug(Object msg) {
		mLog.debug(msg);
	}

	@Override
	public void debug(Object msg, Throwable t) {
		mLog.debug(msg, t);
	}

	@Override
	public void info(Object msg) {
		mLog.info(msg);
	}

	@Override
	public void info(Object msg, Throwable t) {
		mLog.info(msg, t);
	}

	@Override
	public void warn(Object msg) {
		mLog.warn(msg);
	}

	@Override
	public void warn(Object msg, Throwable t) {
		mLog.warn(msg, t);
	}

	@Override
	public void error(Object msg) {
		mLog.error(msg);
	}

	@Override
	public void error(Object msg, Throwable t) {
		mLog.error(msg, t);
	}

	@Override
	public void fatal(Object msg) {
		mLog.fatal(msg);
	}

	@Override
	public void fatal(Object msg, Throwable t) {
		mLog.fatal(msg, t);
	}
}
