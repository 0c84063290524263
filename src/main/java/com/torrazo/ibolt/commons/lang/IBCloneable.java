package com.torrazo.ibolt.commons.lang;

/**
 * Implemented by objects that a variant may copy: clone(true) copies deeply, clone(false) may
 * share the inner values.
 */
public interface IBCloneable
{
	/**
	 * Returns an Object, so callers cast it to their own type.
	 */
	public Object clone(boolean deep);
}
