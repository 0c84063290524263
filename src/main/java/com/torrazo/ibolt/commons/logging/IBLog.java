/*
 * A logging interface with two ways in: a numeric level passed to log and isLevelEnabled, or one
 * named method per level; the numbered forms let a caller choose the level at run time.
 */
package com.torrazo.ibolt.commons.logging;

/**
 * The library's logging facade; levels 1 to 6 stand for trace, debug, info, warn, error and fatal.
 */
public interface IBLog {

	/**
	 * IBLoggerTest expects false for level 0 and an answer that follows the log4j logger's
	 * threshold.
	 */
	public boolean isLevelEnabled(int level);

	public void log(int level, Object msg);

	public void log(int level, Object msg, Throwable t);

	public boolean isTraceEnabled();

	public boolean isDebugEnabled();

	public boolean isInfoEnabled();

	public boolean isWarnEnabled();

	public boolean isErrorEnabled();

	public boolean isFatalEnabled();

	public void trace(Object msg);

	public void trace(Object msg, Throwable t);

	public void debug(Object msg);

	public void debug(Object msg, Throwable t);

	public void info(Object msg);

	public void info(Object msg, Throwable t);

	public void warn(Object msg);

	public void warn(Object msg, Throwable t);

	public void error(Object msg);

	public void error(Object msg, Throwable t);

	public void fatal(Object msg);

	public void fatal(Object msg, Throwable t);
}
