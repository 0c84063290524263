package com.torrazo.ibolt.commons.logging;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Test helper: a log4j appender that keeps the events it receives, with a copy of their MDC.
 */
class RecordingAppender extends AppenderSkeleton {

	/**
	 * Events in the order received; last() is the newest.
	 */
	final List<LoggingEvent> events = new ArrayList<LoggingEvent>();

	/**
	 * Attaches a new recorder to the named log4j logger and lets every level through.
	 */
	static RecordingAppender attach(String loggerName) {
		RecordingAppender appender = new RecordingAppender();
		org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(loggerName);
		// ALL so that a level set by some config cannot hide events; the level stays on that
		// logger for the rest of the run.
		logger.setLevel(Level.ALL);
		logger.addAppender(appender);
		return appender;
	}

	LoggingEvent last() {
		// Throws when no event has arrived yet.
		return events.get(events.size() - 1);
	}

	List<String> messages() {
		List<String> ret = new ArrayList<String>();
		for (LoggingEvent event : events) {
			ret.add(event.getRenderedMessage());
		}
		return ret;
	}

	@Override
	protected void append(LoggingEvent event) {
		// The MDC is per thread and changes after the call; the copy keeps on the event the values
		// it had when it was logged.
		event.getMDCCopy();
		events.add(event);
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		// Events are stored, not formatted, so no layout is needed.
		return false;
	}
}
