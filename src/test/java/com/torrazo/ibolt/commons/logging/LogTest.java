/*
 * Exercises the static Log facade against log4j. One test writes a log4j XML config into a
 * temporary folder, passes it to initLogger and reads the configured level back from log4j. The
 * other tests attach a RecordingAppender to a logger name and check the last recorded event's
 * level, rendered message and MDC values. All tests share log4j's global logger repository and the
 * thread's MDC, so a value such as the Path MDC entry carries over from one call to the next
 * within a test.
 */
package com.torrazo.ibolt.commons.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.MDC;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@Test
	public void initLoggerReadsTheConfigFile() throws Exception {
		File config = mTmp.newFile("log4j-test.xml");
		Files.write(config.toPath(), ("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
				+ "<logger name=\"test.log.configured\"><level value=\"error\"/></logger>"
				+ "</log4j:configuration>").getBytes("UTF-8"));

		Log.initLogger(config.getPath(), 60);
		// The level is read straight from log4j's own logger, so the assertion shows that the XML
		// was parsed into the repository and not merely accepted.
		assertEquals(Level.ERROR, org.apache.log4j.Logger.getLogger("test.log.configured").getLevel());
	}

	@Test
	public void logsWithPathAndSubPath() {
		RecordingAppender recorder = RecordingAppender.attach("test.log");

		Log.logPathInfo("BP/Flow");
		// The numeric level 3 comes out as INFO, the letter 'W' at 47 as WARN, and an unknown
		// letter such as 'x' falls back to DEBUG instead of failing.
		Log.logMessage(3, "test.log", "hello");
		assertEquals(Level.INFO, recorder.last().getLevel());
		assertEquals("BP/Flow", recorder.last().getMDC("Path"));
		// With no sub-path given, SubPath is filled from the caller's location, here a value
		// starting with the test's own file name and a dot.
		assertTrue(((String) recorder.last().getMDC("SubPath")).startsWith("LogTest.java."));
		// PID is the current process id taken from ProcessHandle, as text.
		assertEquals(String.valueOf(ProcessHandle.current().pid()), recorder.last().getMDC("PID"));

		Log.logMessage('W', "test.log", "warned", "custom");
		assertEquals(Level.WARN, recorder.last().getLevel());
		assertEquals("custom", recorder.last().getMDC("SubPath"));
		Log.logMessage('x', "test.log", "unknown letter", "custom");
		assertEquals(Level.DEBUG, recorder.last().getLevel());

		// a null sub-path leaves the MDC as it was
		MDC.remove("Path");
		// Path was removed just before this call, so any Path on the event would have had to come
		// from the call itself.
		Log.logMessage(3, "test.log", "no sub-path", null, null);
		assertNull(recorder.last().getMDC("Path"));
	}

	@Test
	public void logsModuleInfoWithLastAccessDate() throws Exception {
		RecordingAppender recorder = RecordingAppender.attach("test.log.module");
		File module = mTmp.newFile("module.dll");
		// The expected date is built from the file's own last-access attribute and formatted with
		// the default locale's date format, so it matches whatever the file system records.
		Date accessed = new Date(Files.readAttributes(module.toPath(), BasicFileAttributes.class).lastAccessTime().toMillis());
		String date = DateFormat.getDateInstance().format(accessed);
		assertEquals(date, FileInfo.getLastFileAccessDate(module.getPath()));
		// A file that doesn't exist gives null rather than an exception.
		assertNull(FileInfo.getLastFileAccessDate(module.getPath() + ".missing"));

		Log.logModuleInfo("test.log.module", "module.dll", module.getParent(), "dll", "2.1");
		assertTrue(recorder.messages().contains("File Version - 2.1"));
		assertTrue(recorder.messages().contains("Last Accessed - " + date));
		// One logModuleInfo call writes eleven events for a module file that exists.
		assertEquals(11, recorder.events.size());
	}
}
