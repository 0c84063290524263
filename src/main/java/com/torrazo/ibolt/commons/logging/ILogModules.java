package com.torrazo.ibolt.commons.logging;

/**
 * Implemented by the caller's enum of log modules, named through Logger.setLogModuleClass; the
 * description is the log4j logger name.
 */
public interface ILogModules {

	/**
	 * The text is the log4j logger name, so modules returning equal text share one logger.
	 */
	public String description();
}
