/*
 * Static converters that accept a null IBVariant. Each two-argument method returns the caller's
 * default when the variant is null, and otherwise lets the variant convert itself with that
 * default. Each one-argument form supplies a fixed default (false, 0, 0L or the interface's
 * TYPE_*_DEFAULT constants) and delegates to its two-argument pair.
 */
package com.torrazo.ibolt.commons.lang;

import java.util.Date;

public class IBVariantHelper 
{
	
	public static boolean toBoolean(IBVariant var) {
		return toBoolean( var, false /*=def*/ );
	}
	
	public static boolean toBoolean(IBVariant var, boolean def) {
		// With a non-null variant, def is passed on, so whether it is used then depends on the
		// variant's own conversion rather than on this helper.
		return var != null ? var.toBoolean(def) : def;
	}


	public static byte[] toBytes(IBVariant var) {
		return toBytes( var, IBVariant.TYPE_BYTES_DEFAULT );
	}
	
	public static byte[] toBytes(IBVariant var, byte[] def) {
		return var != null ? var.toBytes(def) : def;
	}

	public static Date toDateTime(IBVariant var) {
		return toDateTime( var, IBVariant.TYPE_DATETIME_DEFAULT );
	}

	public static Date toDateTime(IBVariant var, Date def) {
		return var != null ? var.toDateTime( def ) : def;
	}


	public static double toDouble(IBVariant var) {
		return toDouble( var, 0 /*=def*/ );
	}
	
	public static double toDouble(IBVariant var, double def) {
		return var != null ? var.toDouble( def ) : def;
	}
	

	public static long toLong(IBVariant var) {
		return toLong( var, 0L /*=def*/ );
	}
	
	public static long toLong(IBVariant var, long def) {
		return var != null ? var.toLong( def ) : def;
	}

	public static Object toObject(IBVariant var) {
		return toObject( var, IBVariant.TYPE_OBJECT_DEFAULT );
	}
	
	public static Object toObject(IBVariant var, Object def) {
		return var != null ? var.toObject( def ) : def;
	}
	
	
	public static String toString(IBVariant var) {
		return toString( var, IBVariant.TYPE_STRING_DEFAULT );
	}
	
	public static String toString(IBVariant var, String def) {
		return var != null ? var.toString( def ) : def;
	}

	
	
}
