/*
 * Checks the three attribute stores: global attributes shared by every caller, with read-only map
 * views that follow later changes; thread attributes seen only by the thread that set them; and
 * context attributes kept per current context class loader, including the error code when no
 * loader is set.
 */
package com.torrazo.ibolt.commons.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class AttributesTest {

	@Test
	public void globalAttributesAreSharedAndReadOnlyViewsFollowTheMap() {
		IBGlobalAttributes.setAttribute("g.key", "v1");
		// The view is taken before the second set yet reports v2, so it follows the map rather
		// than copying it, and put on it throws.
		Map view = IBGlobalAttributes.getAttributesMap();
		IBGlobalAttributes.setAttribute("g.key", "v2");
		assertEquals("v2", view.get("g.key"));
		assertTrue(IBGlobalAttributes.getAttributesNames().hasNext());
		try {
			view.put("x", "y");
			fail();
		} catch (UnsupportedOperationException e) {
		}
		IBGlobalAttributes.removeAttribute("g.key");
		assertNull(IBGlobalAttributes.getAttribute("g.key"));
	}

	@Test
	public void threadAttributesBelongToOneThread() throws Exception {
		IBThreadAttributes.setAttribute("t.key", "main");
		AtomicReference<Object> seen = new AtomicReference<Object>("unset");
		Thread other = new Thread(() -> {
			seen.set(IBThreadAttributes.getAttribute("t.key"));
			IBThreadAttributes.setAttribute("t.key", "other");
		});
		other.start();
		other.join();
		// The other thread saw null, and its own set did not reach the main thread's value.
		assertNull(seen.get());
		assertEquals("main", IBThreadAttributes.getAttribute("t.key"));
		IBThreadAttributes.clear();
		assertFalse(IBThreadAttributes.getAttributesNames().hasNext());
	}

	@Test
	public void contextAttributesBelongToTheContextClassLoader() throws Exception {
		Thread current = Thread.currentThread();
		ClassLoader original = current.getContextClassLoader();
		IBContextAttributes.setAttribute("c.key", "app");
		// The uid names the current loader's store, so the app's value can still be read by uid
		// after the loader changes.
		String appUid = IBContextAttributes.getContextUid();
		try (URLClassLoader other = new URLClassLoader(new URL[0], original)) {
			current.setContextClassLoader(other);
			assertNull(IBContextAttributes.getAttribute("c.key"));
			IBContextAttributes.setAttribute("c.key", "web");
			assertEquals("app", IBContextAttributes.getAttribute(appUid, "c.key"));

			// With no context class loader there is no store to pick, and the test expects an
			// IBRTException with code -11.
			current.setContextClassLoader(null);
			try {
				IBContextAttributes.getAttribute("c.key");
				fail();
			} catch (IBRTException e) {
				assertEquals(-11, e.getCode());
			}
		} finally {
			current.setContextClassLoader(original);
		}
		assertEquals("app", IBContextAttributes.getAttribute("c.key"));
		IBContextAttributes.clear();
		assertTrue(IBContextAttributes.getAttributesMap().isEmpty());
	}
}
