package com.torrazo.ibolt.commons.lang;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Global-scope attributes are shared across the different thread-contexts, 
 * aka ClassLoaders, so as to be accessed by the currently present contexts.<br>
 * The context-scope-attributes facility is basically used to send general messages to other modules independently of their context.   
 * This facility can be used in different ways:<br>
 * 1) registration:<br>
 *    As a simple registration facility, you can set keys for the different contexts loaded by the class loaders.<br>
 * 2) messages (async/sync):<br>
 *    As a simple messaging facility, any context can write message terms and/or read message results.<br> 
 * 
 * Note that the facility methods are static scoped, so all the different ClassLoaders can access them.
 * 
 * 
 */
public class IBGlobalAttributes {

    /**
     * One static map for all callers; it is a plain HashMap without synchronization, so concurrent
     * writers must coordinate.
     */
    private static Map sAttrs = new HashMap();

    private IBGlobalAttributes() {
        super();
    }

    public static Object getAttribute(String pAttrName) {
        return sAttrs.get(pAttrName);
    }

    public static Iterator getAttributesNames() {
        // The names view is read-only but follows the live map; changing the map while iterating
        // it can throw ConcurrentModificationException.
        Collection names = Collections.unmodifiableCollection(sAttrs.keySet());
        return names.iterator();
    }

    public static Map getAttributesMap() {
        // Read-only view of the live map, so later set, remove and clear calls show through it.
        return Collections.unmodifiableMap(sAttrs);
    }

    public static void setAttribute(String pAttrName, Object pAttrValue) {
        // A null name or value is accepted, and a later set of the same name replaces the value.
        sAttrs.put(pAttrName, pAttrValue);
    }

    public static void removeAttribute(String pAttrName) {
        sAttrs.remove(pAttrName);
    }

    public static void clear() {
        sAttrs.clear();
    }

}
