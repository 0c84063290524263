/*
 * Attaches a recording appender to a log4j logger, sends each numeric level through IBLog, checks
 * the log4j level and message of every event, then checks isLevelEnabled against a log4j
 * threshold.
 */
package com.torrazo.ibolt.commons.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Level;
import org.junit.Test;

public class IBLoggerTest {

	@Test
	public void mapsLevelsOneToSixOntoLog4j() {
		RecordingAppender recorder = RecordingAppender.attach("test.iblogger");
		IBLog log = IBLogger.getLog("test.iblogger");

		Level[] expected = { Level.TRACE, Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL };
		for (int level = 1; level <= 6; level++) {
			log.log(level, "message " + level);
			assertEquals(expected[level - 1], recorder.last().getLevel());
			assertEquals("message " + level, recorder.last().getRenderedMessage());
		}
		// Level 7 lies outside 1 to 6 and produces no event, so the count stays at six.
		log.log(7, "ignored");
		assertEquals(6, recorder.events.size());

		org.apache.log4j.Logger.getLogger("test.iblogger").setLevel(Level.WARN);
		assertFalse(log.isLevelEnabled(3));
		assertTrue(log.isLevelEnabled(4));
		assertTrue(log.isLevelEnabled(6));
		assertFalse(log.isLevelEnabled(0));
	}
}
