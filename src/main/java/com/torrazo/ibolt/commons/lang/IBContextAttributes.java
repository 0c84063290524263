/*
 * Keeps a separate name-to-value attribute map for each context, where a context is identified by
 * a uid string that defaults to one derived from the current thread's context class loader. Every
 * operation resolves its map through getContextMap, which creates the map on first use under a
 * class-wide lock, so even a read registers an empty map for an unseen uid.
 */
package com.torrazo.ibolt.commons.lang;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.util.IBUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Context scoped attributes are related to a specific thread context (aka ClassLoader), aka
 * a Servlet-Context related attributes.
 * 
 * 
 */
public class IBContextAttributes {

    /**
     * One synchronized attribute map per context uid, created on first access and never removed;
     * clear() only empties a map.
     */
    private static Map<String,Map>  sContextAttrMaps = new HashMap<String,Map>();

    private IBContextAttributes() {
    }

    public static Object getAttribute(String pAttrName) {
        return getAttribute(null, pAttrName);
    }

    public static Object getAttribute(String pContextUid, String pAttrName) {
        Map attrMap = getContextMap(pContextUid);
        // Returns null both for a name that is missing and for a name stored with a null value.
        return attrMap.get(pAttrName);
    }

    public static Iterator getAttributesNames() {
        return getAttributesNames(null);
    }

    public static Iterator getAttributesNames(String pContextUid) {
        Map attrMap = getContextMap(pContextUid);
        Collection names = Collections.unmodifiableCollection(attrMap.keySet());
        return names.iterator();
    }

    public static Map getAttributesMap() {
        return getAttributesMap(null);
    }

    public static Map getAttributesMap(String pContextUid) {
        Map attrMap = getContextMap(pContextUid);
        // The returned view is read-only but live, so it reflects later set, remove and clear
        // calls.
        return Collections.unmodifiableMap(attrMap);
    }

    public static void setAttribute(String pAttrName, Object pAttrValue) {
        setAttribute(null, pAttrName, pAttrValue);
    }

    public static void setAttribute(String pContextUid, String pAttrName, Object pAttrValue) {
        Map attrMap = getContextMap(pContextUid);
        // Replaces any value already stored under the same name.
        attrMap.put(pAttrName, pAttrValue);
    }

    public static void removeAttribute(String pAttrName) {
        removeAttribute(null, pAttrName);
    }

    public static void removeAttribute(String pContextUid, String pAttrName) {
        Map attrMap = getContextMap(pContextUid);
        attrMap.remove(pAttrName);
    }

    public static void clear() {
        clear(null);
    }

    public static void clear(String pContextUid) {
        Map attrMap = getContextMap(pContextUid);
        attrMap.clear();
    }

    public static String getContextUid() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // With no context class loader there is nothing to derive a uid from, so
        // IBRTException(-11) is thrown, and logged as it is built.
        if (cl == null) throw new IBRTException(-11);
        // Threads that share one context class loader get the same uid and so share one attribute
        // map.
        return String.valueOf(cl.hashCode());
    }

    // === auxiliaries == //
    private static synchronized Map getContextMap(String pContextUid) {
        Map attrs = null;
            
        // An empty uid, such as the null passed by the overloads without a uid, is replaced by the
        // current thread's uid.
        if (IBUtils.isEmpty(pContextUid)) pContextUid = getContextUid(); 
        
        attrs = sContextAttrMaps.get(pContextUid);
        // The method is synchronized, so this check and insert are atomic and two threads cannot
        // create different maps for one uid.
        if (attrs == null) {
            attrs = Collections.synchronizedMap(new HashMap());
            sContextAttrMaps.put(pContextUid, attrs);
        }
        
        return attrs;
    }
    
}
