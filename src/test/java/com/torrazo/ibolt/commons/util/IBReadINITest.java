/*
 * Exercises IBReadINI on an ISO-8859-1 INI file: comment and section lines are skipped, keys are
 * looked up by name alone, and %name% references are replaced with other entries' values,
 * following chains such as current to logs to root.
 */
package com.torrazo.ibolt.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IBReadINITest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@Test
	public void expandsPercentReferences() throws Exception {
		File ini = mTmp.newFile("app.ini");
		Files.write(ini.toPath(), String.join("\n",
				"; comment", "# comment", "[section]", "root = /opt/app", "logs=%root%/logs", "current=%logs%/today.log",
				"broken=%nowhere%/x", "root2=ignored", "plain=a=b",
				"rate=%logs% at 50%", "loop=%loop%/x", "ping=%pong%", "pong=%ping%").getBytes("ISO-8859-1"));

		IBReadINI reader = new IBReadINI(ini.getPath());
		// Spaces around "=" are trimmed, and only the first "=" separates key from value, as
		// "plain=a=b" shows.
		assertEquals("/opt/app", reader.getINIEntry("root"));
		assertEquals("/opt/app/logs", reader.getINIEntry("logs"));
		assertEquals("/opt/app/logs/today.log", reader.getINIEntry("current"));
		// A reference to an unknown key stays in the value as literal text.
		assertEquals("%nowhere%/x", reader.getINIEntry("broken"));
		assertEquals("a=b", reader.getINIEntry("plain"));
		// a percent sign with no closing one is text; references that go round stop
		assertEquals("/opt/app/logs at 50%", reader.getINIEntry("rate"));
		// Self and mutual references end instead of looping, so only the start or shape of these
		// values is checked.
		assertTrue(reader.getINIEntry("loop").startsWith("%loop%/x"));
		assertTrue(reader.getINIEntry("ping").matches("%p[io]ng%"));
		// A missing key and a section header line both give an empty string.
		assertEquals("", reader.getINIEntry("missing"));
		assertEquals("", reader.getINIEntry("[section]"));
	}
}
