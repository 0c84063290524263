package com.torrazo.ibolt.commons.util;

import static org.junit.Assert.assertEquals;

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
				"broken=%nowhere%/x", "root2=ignored", "plain=a=b").getBytes("ISO-8859-1"));

		IBReadINI reader = new IBReadINI(ini.getPath());
		assertEquals("/opt/app", reader.getINIEntry("root"));
		assertEquals("/opt/app/logs", reader.getINIEntry("logs"));
		assertEquals("/opt/app/logs/today.log", reader.getINIEntry("current"));
		assertEquals("%nowhere%/x", reader.getINIEntry("broken"));
		assertEquals("a=b", reader.getINIEntry("plain"));
		assertEquals("", reader.getINIEntry("missing"));
		assertEquals("", reader.getINIEntry("[section]"));
	}
}
