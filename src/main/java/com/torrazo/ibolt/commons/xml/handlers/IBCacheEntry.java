/*
 * Pairs a cached schema or templates object with its source file's timestamp, so the caches
 * rebuild it once the file's lastModified is newer.
 */
package com.torrazo.ibolt.commons.xml.handlers;

class IBCacheEntry {
	private long mLastModified;
	private Object mEntry;
	
	public IBCacheEntry(Object entry, long lastModified)
	{
		mEntry = entry;
		mLastModified = lastModified;
	}
	
	public long getLastModified()
	{
		return mLastModified;
	}
	
	public Object getEntry()
	{
		return mEntry;
	}
}
