/*
 * Exercises Logger, which resolves a module either from an enum registered through
 * setLogModuleClass or from a plain log4j logger name, together with LogContext, which holds
 * per-thread path and fsid values that end up in each event's MDC. The module enum is registered
 * once before all tests, and clearContext resets the context after each test so values don't leak
 * into the next one. Each test attaches RecordingAppenders to the logger names it expects and
 * checks the level, rendered message, throwable and MDC keys of the recorded events.
 */
package com.torrazo.ibolt.commons.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest {

	/**
	 * The caller's module enum, as Logger.setLogModuleClass expects it.
	 */
	public enum TestModules implements ILogModules {
		/**
		 * The description is the log4j logger name, so an ORDERS event lands on the recorder
		 * attached to "test.logger.orders".
		 */
		ORDERS("test.logger.orders");

		private final String mName;

		TestModules(String name) {
			mName = name;
		}

		public String description() {
			return mName;
		}
	}

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@BeforeClass
	public static void setModules() {
		// Registration happens before any test runs, so the module name "ORDERS" can be resolved
		// in every test.
		Logger.setLogModuleClass(TestModules.class.getName());
	}

	@After
	public void clearContext() {
		LogContext.clearPath();
		LogContext.clearFsid();
	}

	@Test
	public void logsByEnumNameAndTextLevelWithContext() throws Exception {
		RecordingAppender orders = RecordingAppender.attach("test.logger.orders");
		RecordingAppender plain = RecordingAppender.attach("test.logger.plain");
		assertTrue(Logger.isInitialized());

		// The name form trims " Billing " and joins the three parts with colons into PathName; the
		// numeric form prefixes each number, giving the PathId "BP1:F2:S3". The two forms set
		// separate values.
		LogContext.setPath(" Billing ", "Flow", "Step");
		LogContext.setPath(1, 2, 3);
		LogContext.setFsid("f1", "root");
		// another thread's context is its own
		Thread other = new Thread(() -> {
			LogContext.setPath("Other", "Flow2", "Step2");
			LogContext.setFsid("f2", "root2");
		});
		other.start();
		// Joining ensures the other thread's setters have run before this thread logs, so the
		// assertions below show they did not overwrite this thread's values.
		other.join();
		Logger.logMessage(LogLevel.LEVEL_INFO, TestModules.ORDERS, "by enum");
		LoggingEvent event = orders.last();
		assertEquals(Level.INFO, event.getLevel());
		assertEquals("Billing:Flow:Step", event.getMDC("PathName"));
		assertEquals("BP1:F2:S3", event.getMDC("PathId"));
		assertEquals("f1:root", event.getMDC("Fsid"));
		// ProcId mirrors the "pid" system property, unlike the PID value in Log, which comes from
		// the process handle.
		assertEquals(System.getProperty("pid"), event.getMDC("ProcId"));
		assertNull(event.getMDC("JavaPath"));

		// Text levels are matched ignoring case and as words or single letters: "warning" gives
		// WARN, "ERROR" gives ERROR and "d" gives DEBUG.
		Logger.logMessage("warning", "ORDERS", "by name", "sub");
		assertEquals(Level.WARN, orders.last().getLevel());
		assertEquals("sub", orders.last().getMDC("SubPath"));
		Exception cause = new Exception("BOOM-CAUSE");
		// The throwable is handed through to the event as the same instance.
		Logger.logMessage("ERROR", "ORDERS", 0, "with throwable", null, cause, 5);
		assertSame(cause, orders.last().getThrowableInformation().getThrowable());

		LogContext.clearPath();
		// "test.logger.plain" matches no enum constant and is used directly as a log4j logger
		// name; clearPath just before leaves PathName unset.
		Logger.logMessage("d", "test.logger.plain", "not an enum");
		assertEquals(Level.DEBUG, plain.last().getLevel());
		assertNull(plain.last().getMDC("PathName"));
		LogContext.setPath("Orders", null, null);
		// Null parts are written as the text "null" in the joined name.
		assertEquals("Orders:null:null", LogContext.getPathByName());
	}

	@Test
	public void addsErrorCodeAndReportsInvalidInput() {
		RecordingAppender orders = RecordingAppender.attach("test.logger.orders");
		RecordingAppender general = RecordingAppender.attach("general");

		// An error code is appended to the message as " [Err=42]".
		Logger.logMessage(LogLevel.LEVEL_ERROR, TestModules.ORDERS, "failed", 42);
		assertEquals("failed [Err=42]", orders.last().getRenderedMessage());
		assertEquals(Thread.currentThread().getName(), orders.last().getMDC("ThreadId"));
		assertNotNull(orders.last().getMDC("JavaPath"));

		// An unknown level letter is still logged, at ERROR on the module's logger, with an
		// INVALID_LOG_LEVEL prefix naming the letter; the code 7 does not appear in the message.
		Logger.logMessage("X", "ORDERS", "oops", 7);
		assertEquals(Level.ERROR, orders.last().getLevel());
		assertEquals("INVALID_LOG_LEVEL : Level(X); oops", orders.last().getRenderedMessage());

		// An empty module name sends the INVALID_LOG_MODULE report to the "general" logger
		// instead.
		Logger.logMessage("I", "", "no module");
		assertEquals("INVALID_LOG_MODULE : Module(); no module", general.last().getRenderedMessage());
	}

	@Test
	public void logsModuleInfo() throws Exception {
		RecordingAppender orders = RecordingAppender.attach("test.logger.orders");
		File module = mTmp.newFile("module.jar");

		// Each line is prefixed "Module Info: "; the empty file gives a size of 0KB, and the
		// system type is the os.arch property.
		Logger.logModuleInfo("ORDERS", "Orders", "module.jar", module.getParent(), "jar", "1.0");
		assertTrue(orders.messages().contains("Module Info: Module Name - Orders"));
		assertTrue(orders.messages().contains("Module Info: File Version - 1.0"));
		assertTrue(orders.messages().contains("Module Info: File Size - 0KB"));
		assertTrue(orders.messages().contains("Module Info: System Type - " + System.getProperty("os.arch")));

		orders.events.clear();
		// For a missing file, the first event is an ERROR naming the file, and only four events
		// are written instead of the full set.
		Logger.logModuleInfo("ORDERS", "Orders", "missing.jar", module.getParent(), "jar", "1.0");
		assertEquals(Level.ERROR, orders.events.get(0).getLevel());
		assertTrue(orders.events.get(0).getRenderedMessage().endsWith("missing.jar] not found"));
		assertEquals(4, orders.events.size());
	}
}
