/*
 * Keeps a name-to-value map for each thread in a ThreadLocal, so attributes set on one thread are
 * not seen by others. setAttribute creates the map on the thread's first write. getAttribute,
 * getAttributesNames, removeAttribute and clear treat a thread without a map as empty and leave it
 * without one.
 */
package com.torrazo.ibolt.commons.lang;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * holds methods to handle thread specific attributes
 */
public class IBThreadAttributes
{
	private static final ThreadLocal sThreadLocal = new ThreadLocal();

	private IBThreadAttributes()
	{
		//class used for its static methods only
	}

	public static Object getAttribute(String name)
	{
		Map map;
		map = getThreadAttributesMap();
		return ((map == null) ? null : map.get(name));
	}

	public static Iterator getAttributesNames()
	{
		Map map;
		map = getThreadAttributesMap();
		if (map == null)
		{
			// No map yet means no names, and returning an empty iterator avoids creating a map
			// just to read.
			return Collections.EMPTY_LIST.iterator();
		}
		else
		{
			// Iterates the live key set, and the unmodifiable wrapper makes remove through the
			// iterator unsupported.
			return Collections.unmodifiableCollection(map.keySet()).iterator();
		}
	}

	public static Map getAttributesMap()
	{
		return Collections.unmodifiableMap(getThreadAttributesMap());
	}

	public static void setAttribute(String name, Object value)
	{
		Map map;
		map = getThreadAttributesMap();
		if (map == null)
		{
			map = new HashMap();
			sThreadLocal.set(map);
		}
		map.put(name, value);

	}

	public static void removeAttribute(String name)
	{
		Map map;
		map = getThreadAttributesMap();
		if (map != null)
		{
			map.remove(name);
		}
	}

	public static void clear()
	{
		Map map;
		map = getThreadAttributesMap();
		if (map != null)
		{
			// Empties the map but keeps it bound to the thread, so later setAttribute calls reuse
			// it.
			map.clear();
		}

	}

	private static Map getThreadAttributesMap()
	{
		return (Map) sThreadLocal.get();
	}

}
