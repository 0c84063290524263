/*
 * Exercises the static IBFilesUtils helpers on real files under a JUnit TemporaryFolder. The tests
 * cover copy, move, rename and delete with their flags; copying and removing directories; reading,
 * writing and log appends; unique file names; zip and unzip; path strings; file masks; checksums,
 * concatenation, properties and jar listings. The file and text helpers write and read UTF-8, so
 * assertions compare plain strings. A few cases need bare or relative names and write into the
 * working directory; they use distinctive names and delete those files in finally blocks.
 */
package com.torrazo.ibolt.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IBFilesUtilsTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * Parent directories are created first, so a nested path such as "tree/sub/b.txt" can be
	 * written in one call.
	 */
	private File file(String path, String content) throws IOException {
		File f = new File(mTmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String text(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void copiesMovesRenamesAndDeletes() throws Exception {
		File src = file("src.txt", "data");
		File old = file("old.txt", "old");
		// Without the overwrite flag, copy refuses an existing target and returns false; with true
		// it replaces the target's content.
		assertFalse(IBFilesUtils.copy(src.getPath(), old.getPath(), false));
		assertTrue(IBFilesUtils.copy(src.getPath(), old.getPath(), true));
		assertEquals("data", text(old));

		// A fixed timestamp lets the test check that move keeps the last-modified time; the move
		// also has to create the missing "deep/dir" parents.
		src.setLastModified(1000000000000L);
		File moved = new File(mTmp.getRoot(), "deep/dir/moved.txt");
		assertTrue(IBFilesUtils.move(src.getPath(), moved.getPath(), true));
		assertFalse(src.exists());
		assertEquals("data", text(moved));
		assertEquals(1000000000000L, moved.lastModified());

		// src no longer exists after the move, so renaming it returns false.
		assertFalse(IBFilesUtils.rename(src.getPath(), old.getPath()));
		assertTrue(IBFilesUtils.delete(moved.getPath()));
		// A second delete of the same file returns false because nothing is left to delete.
		assertFalse(IBFilesUtils.delete(moved.getPath()));

		// a file copied or moved onto itself, by the same or a relative name, stays as it is
		String relative = new File("").getAbsoluteFile().toPath().relativize(old.toPath()).toString();
		assertTrue(IBFilesUtils.rename(old.getPath(), old.getPath()));
		assertTrue(IBFilesUtils.move(relative, old.getAbsolutePath()));
		assertTrue(IBFilesUtils.copy(old.getPath(), relative, true));
		assertEquals("data", text(old));
		// a bare target name is taken in the working directory
		File bare = new File("renamed-by-IBFilesUtilsTest.txt");
		try {
			assertTrue(IBFilesUtils.rename(old.getPath(), bare.getName(), true));
			assertEquals("data", text(bare));
		} finally {
			bare.delete();
		}
	}

	@Test
	public void copiesAndRemovesDirectories() throws Exception {
		file("tree/a.txt", "a");
		file("tree/sub/b.txt", "b");
		String tree = new File(mTmp.getRoot(), "tree").getPath();
		String copy = new File(mTmp.getRoot(), "copy").getPath();

		assertTrue(IBFilesUtils.copydir(tree, copy, true));
		assertEquals("b", text(new File(copy, "sub/b.txt")));
		// Copying onto a directory that now exists returns false.
		assertFalse(IBFilesUtils.copydir(tree, copy, true));
		String flat = new File(mTmp.getRoot(), "flat").getPath();
		// The two-argument form leaves subdirectories out, so flat gets no "sub" folder.
		assertTrue(IBFilesUtils.copydir(tree, flat));
		assertFalse(new File(flat, "sub").exists());

		// Without the flag, rmdir removes only the top-level files and keeps sub/b.txt; with true
		// it removes the whole tree.
		IBFilesUtils.rmdir(copy);
		assertTrue(new File(copy, "sub/b.txt").exists());
		assertFalse(new File(copy, "a.txt").exists());
		IBFilesUtils.rmdir(copy, true);
		assertFalse(new File(copy).exists());
		IBFilesUtils.deleteDirectory(new File(tree));
		assertFalse(new File(tree).exists());
	}

	@Test
	public void readsWritesAppendsAndLogs() throws Exception {
		String path = new File(mTmp.getRoot(), "w.txt").getPath();
		IBFilesUtils.write(path, "one\ntwo");
		IBFilesUtils.append(path, "three");
		// Reading returns every line followed by "\n", so "one\ntwo" plus an appended "three"
		// reads back as three terminated lines.
		assertEquals("one\ntwo\nthree\n", IBFilesUtils.read(path, "UTF-8").toString());
		try {
			// A missing file surfaces as an IBRTException wrapping the IOException.
			IBFilesUtils.read(path + ".missing");
			fail();
		} catch (IBRTException e) {
			assertTrue(e.getCause() instanceof IOException);
		}

		File log = new File(mTmp.getRoot(), "logs/app.log");
		IBFilesUtils.writeToLogFile("first", log.getPath());
		// The log's "logs" directory is created on demand, and the two entries are separated by
		// CRLF with none after the last.
		IBFilesUtils.writeToLogFile("second", log.getPath(), false);
		assertEquals("first\r\nsecond", text(log));
	}

	@Test
	public void makesUniqueFileNames() throws Exception {
		File dir = mTmp.getRoot();
		// The first call also creates the file, as the next assertion shows, so the second call
		// has to return "new_0.txt"; an existing "_4" suffix is raised to "_5" rather than getting
		// "_0" added.
		assertEquals("new.txt", IBFilesUtils.getUniqueFileName(dir.getPath(), "new.txt"));
		assertTrue(new File(dir, "new.txt").exists());
		assertEquals("new_0.txt", IBFilesUtils.getUniqueFileName(dir.getPath(), "new.txt"));
		file("report_4.txt", "");
		assertEquals("report_5.txt", IBFilesUtils.getUniqueFileName(dir.getPath(), "report_4.txt"));
		assertEquals("report.txt", IBFilesUtils.getOriginalFileName("report_5.txt"));
	}

	@Test
	public void zipsAndUnzips() throws Exception {
		file("in/a.txt", "a");
		file("in/sub/b.txt", "b");
		File zip = new File(mTmp.getRoot(), "out/in.zip");
		// Entries are stored relative to the zipped folder, so a.txt and sub/b.txt land directly
		// under the unzip target; the "out" directory for the archive is created on demand.
		IBFilesUtils.zip(new File(mTmp.getRoot(), "in").getPath(), zip.getPath(), false, true);

		File target = mTmp.newFolder("unzipped");
		IBFilesUtils.unZip(zip.getPath(), target.getPath());
		assertEquals("a", text(new File(target, "a.txt")));
		assertEquals("b", text(new File(target, "sub/b.txt")));

		file("unzipped/a.txt", "changed");
		// With false, an existing file is left as it is, so the local change survives.
		IBFilesUtils.unZip(zip.getPath(), target.getPath(), false);
		assertEquals("changed", text(new File(target, "a.txt")));

		// with no target folder, a root entry goes to the working directory
		File rootZip = new File(mTmp.getRoot(), "root.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(rootZip))) {
			out.putNextEntry(new ZipEntry("unzipped-by-IBFilesUtilsTest.txt"));
			out.write("r".getBytes());
		}
		File extracted = new File("unzipped-by-IBFilesUtilsTest.txt");
		try {
			IBFilesUtils.unZip(rootZip.getPath(), null);
			assertEquals("r", text(extracted));
		} finally {
			extracted.delete();
		}

		try {
			// Zipping a folder that doesn't exist throws IBRTException with code -6, the same code
			// as a missing jar at 523.
			IBFilesUtils.zip(new File(mTmp.getRoot(), "none").getPath(), zip.getPath(), false, true);
			fail();
		} catch (IBRTException e) {
			assertEquals(-6, e.getCode());
		}
	}

	@Test
	public void refusesZipEntriesOutsideTheTarget() throws Exception {
		File zip = new File(mTmp.getRoot(), "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// An entry name starting with "../" would resolve outside the target; unZip throws an
			// IOException naming the entry and writes nothing outside.
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write("x".getBytes());
		}
		File target = mTmp.newFolder("target");
		try {
			IBFilesUtils.unZip(zip.getPath(), target.getPath());
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("../escaped.txt"));
		}
		assertFalse(new File(mTmp.getRoot(), "escaped.txt").exists());
	}

	@Test
	public void buildsAndSplitsPaths() {
		// concatPath turns backslashes and doubled slashes into single "/" but keeps the "//"
		// after a URL scheme; with "\\" as separator a leading "//" becomes "\\\\". ":" is
		// rejected as a separator.
		assertEquals("a/b/c/d", IBFilesUtils.concatPath("a\\b", "c//d"));
		assertEquals("http://host/x", IBFilesUtils.concatPath("http://host/", "/x"));
		assertEquals("\\\\srv\\share\\f", IBFilesUtils.concatPath("//srv/share", "f", "\\"));
		assertEquals("a/b/c", IBFilesUtils.concatPath(new String[] { "a", "b/", "/c" }));
		// The parts are the directory with its trailing slash, the full name, the name without its
		// last extension and that extension; only the last dot splits.
		assertArrayEquals(new String[] { "/a/b/", "c.tar.gz", "c.tar", "gz" }, IBFilesUtils.splitFSPath("/a/b/c.tar.gz"));
		assertEquals("/a/b/", IBFilesUtils.getFileDirPath("/a/b/c.txt"));
		assertEquals("c.tar", IBFilesUtils.getFileNameNoExtension("/a/b/c.tar.gz"));
		assertEquals("gz", IBFilesUtils.getFileExtension("/a/b/c.tar.gz"));
		// A name with no directory has an empty parent, and an existing directory's path gives an
		// empty file name.
		assertEquals("", IBFilesUtils.getFileParent("c.txt"));
		assertEquals("", IBFilesUtils.getFileName(mTmp.getRoot().getPath()));
		// 7 with 120 comes out as "-007", zero-padded to three places.
		assertEquals("-007", IBFilesUtils.getPostfix(7, 120));
		// The one-argument form reports "a/b" as relative, the strict form does not, and the
		// strict form still catches a percent-encoded "%2e." segment.
		assertTrue(IBFilesUtils.containsRelativePath("a/b"));
		assertFalse(IBFilesUtils.containsRelativePath("a/b", true));
		assertTrue(IBFilesUtils.containsRelativePath("a/%2e./b", true));
		try {
			IBFilesUtils.concatPath("a", "b", ":");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void matchesFileMasks() throws Exception {
		// "*" becomes ".*", "?" becomes ".?" and the dot is escaped.
		assertEquals(".*\\.tx.?", IBFilesUtils.filemaskToPattern("*.tx?"));
		file("list/a.XML", "");
		file("list/b.txt", "");
		file("list/logs/c.xml", "");
		File dir = new File(mTmp.getRoot(), "list");

		// Matching ignores case, so a.XML counts; the recursive walk adds logs/c.xml, while the
		// flat listing finds only a.XML.
		List<File> found = IBFilesUtils.listFiles(dir.getPath(), "*.xml", true);
		assertEquals(2, found.size());
		assertEquals(1, IBFilesUtils.listFiles(dir.getPath(), "*.xml", false).size());
		// files match the file mask, directories the directory mask, both ignoring case
		assertEquals(1, dir.listFiles(new IBFilePatternFilter("*.xml", "nomatch")).length);
		// "LO*" matches the logs directory, so the listing holds a.XML plus that directory.
		assertEquals(2, dir.listFiles(new IBFilePatternFilter("*.xml", "LO*")).length);
		// The second argument is checked against the directory's name, so "other" rejects a file
		// whose name alone would match.
		assertTrue(new IBFilenamePatternFilter("?.txt", "list").accept(dir, "b.txt"));
		assertFalse(new IBFilenamePatternFilter("?.txt", "other").accept(dir, "b.txt"));
	}

	@Test
	public void checksumsConcatenatesAndKeepsProperties() throws Exception {
		File a = file("a.txt", "hello ");
		File b = file("b.txt", "world");
		CRC32 crc = new CRC32();
		crc.update("hello ".getBytes());
		assertEquals(crc.getValue(), IBFilesUtils.getCRC32CheckSum(a.getPath()));
		// A directory gives NO_CHECKSUM_VALUE instead of an exception.
		assertEquals(IBFilesUtils.NO_CHECKSUM_VALUE, IBFilesUtils.getCRC32CheckSum(mTmp.getRoot().getPath()));

		File joined = new File(mTmp.getRoot(), "out/joined.txt");
		// The contents are written in array order into a new file whose "out" parent is created on
		// demand.
		IBFilesUtils.concatenate(new File[] { a, b }, joined.getPath());
		assertEquals("hello world", text(joined));
		File bare = new File("joined-by-IBFilesUtilsTest.txt");
		try {
			IBFilesUtils.concatenate(new File[] { a, b }, bare.getName());
			assertEquals("hello world", text(bare));
		} finally {
			bare.delete();
		}

		Properties props = new Properties();
		props.setProperty("k", "v é");
		String propsPath = new File(mTmp.getRoot(), "p.properties").getPath();
		// A value with a non-ASCII character survives the store and load round trip.
		IBFilesUtils.storeProperties(props, propsPath, "header");
		assertEquals(props, IBFilesUtils.loadProperties(propsPath));
		// With true, the path is looked up as a classpath resource rather than a file.
		assertTrue(IBFilesUtils.loadProperties("com/torrazo/ibolt/commons/exception/ExceptionMessages.properties", true)
				.containsKey("-2"));
	}

	@Test
	public void listsJarEntries() throws Exception {
		File jar = new File(mTmp.getRoot(), "lib.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("a.txt"));
			out.putNextEntry(new ZipEntry("b/c.class"));
		}
		// Every entry is followed by the delimiter, including the last; a null delimiter means
		// "*".
		assertEquals("a.txt*b/c.class*", IBFilesUtils.getJarEntries(jar.getPath(), null));
		assertEquals("a.txt;b/c.class;", IBFilesUtils.getJarEntries(jar.getPath(), ";"));
		try {
			IBFilesUtils.getJarEntries(jar.getPath() + ".missing", null);
			fail();
		} catch (IBRTException e) {
			assertEquals(-6, e.getCode());
		}
	}
}
