/*
 * Holds one value of a fixed kind, chosen by the constructor, and converts it on demand to string,
 * long, double, boolean, date, byte array or object form. The kind sits in mType as a code from 1
 * to 7, whose sign marks a null of that kind and whose zero marks an unassigned variant. getType
 * strips the sign, so every converter switches on the kind and falls back to the caller's default
 * where no value applies. Dates and byte arrays are copied in and out on the public by-value
 * paths, while package-private overloads taking a flag can share them. Equality, hashing, ordering
 * and cloning all branch on the same kind codes.
 */
package com.torrazo.ibolt.commons.lang;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.util.IBDateTimeUtils;
import com.torrazo.ibolt.commons.util.IBUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

/**
 * Each typed constructor fills only the field for its kind and leaves the others at zero, false or
 * null, so the converters read just the field that matches getType.
 */
public class IBImmutableVariant implements IBVariant
{

	private final String   mValString;
	private final long     mValLong;
	private final double   mValDouble;
	private final boolean  mValBoolean;
	private final Date     mValDateTime;
	private final byte[]   mValBytes;
	private final Object   mValObject;

	/**
	 * Kind codes as the constructors assign them: 1 long, 2 double, 3 string, 4 date, 5 boolean, 6
	 * object, 7 byte array.
	 */
	public final int       mType;	// type (positive-assigned, zero-unassigned, negative-null assigned)

	/**
	 * Used by every public converter, so callers of the public API get copies of dates and arrays;
	 * only the package-private overloads can pass false and share them.
	 */
	private final boolean  BYVAL_DEFAULT = true;

	/**
	 * Package-private unassigned variant: mType 0 makes getType hit the default branch everywhere,
	 * so each converter returns its default and isNull is true.
	 */
	IBImmutableVariant()
	{
		mValString = TYPE_STRING_DEFAULT;
		mValLong = 0;
		mValDouble = 0;
		mValBoolean = false;
		mValDateTime = TYPE_DATETIME_DEFAULT;
		mValBytes = TYPE_BYTES_DEFAULT;
		mValObject = TYPE_OBJECT_DEFAULT;
		mType = 0;
	}

	/**
	 * A null argument yields the same unassigned state as the no-argument constructor.
	 */
	public IBImmutableVariant(IBImmutableVariant variant)
	{
		if (variant == null)
		{
			mValString = TYPE_STRING_DEFAULT;
			mValLong = 0;
			mValDouble = 0;
			mValBoolean = false;
			mValDateTime = TYPE_DATETIME_DEFAULT;
			mValBytes = TYPE_BYTES_DEFAULT;
			mValObject = TYPE_OBJECT_DEFAULT;
			mType = 0;
		}
		else
		{
			mValString = variant.mValString;
			mValLong = variant.mValLong;
			mValDouble = variant.mValDouble;
			mValBoolean = variant.mValBoolean;
			// Dates and arrays are cloned so the copy does not share them; when IBUtils.isEmpty
			// reports the source value empty, the copy stores null instead.
			mValDateTime = !IBUtils.isEmpty(variant.mValDateTime) ? (Date) variant.mValDateTime.clone() : null;
			mValBytes = !IBUtils.isEmpty(variant.mValBytes) ? variant.mValBytes.clone() : null;
			mValObject = variant.mValObject;
			mType = variant.mType;
		}
	}

	public IBImmutableVariant(String val)
	{
		mValString = val;
		if (val == null) mType = -3;
		else mType = 3;
		mValLong = 0;
		mValDouble = 0;
		mValBoolean = false;
		mValDateTime = null;
		mValBytes = null;
		mValObject = null;
	}

	/**
	 * An IBVariant that itself holds an object is unwrapped to that object's toObject result; any
	 * other IBVariant is stored as the object itself.
	 */
	public IBImmutableVariant(Object val)
	{
		if (val instanceof IBVariant)
		{
			final IBVariant variant = (IBVariant)val;
			if (variant.isObject()) mValObject = variant.toObject();
			else mValObject = val;
		}
		else
			mValObject = val;
		if (val == null) mType = -6;
		else mType = 6;
		mValLong = 0;
		mValDouble = 0;
		mValBoolean = false;
		mValDateTime = null;
		mValBytes = null;
		mValString = null;
	}
	
	/**
	 * When fNull is set, val is discarded and the stored long is 0, so the code -1 records a null
	 * long.
	 */
	IBImmutableVariant(long val, boolean fNull)
	{
		if (!fNull)
		{
			mType = 1;
			mValLong = val;
		}
		else
		{
			mType = -1;
			mValLong = 0;
		}
		mValString = null;
		mValDouble = 0;
		mValBoolean = false;
		mValDateTime = null;
		mValBytes = null;
		mValObject = null;
	}


	public IBImmutableVariant(long val)
	{
		this(val, false);
	}
	
	/**
	 * The argument is a double, so this resolves to the double overload, not the long one.
	 */
	public IBImmutableVariant(double val)
	{
		this(val, false);
	}
		

	IBImmutableVariant(double val, boolean fNull)
	{
		mValDouble = val;
		if (!fNull) mType = 2;
		else mType = -2;
		mValString = null;
		mValLong = 0;
		mValBoolean = false;
		mValDateTime = null;
		mValBytes = null;
		mValObject = null;
	}

	public IBImmutableVariant(boolean val)
	{
		this(val, false);
	}
		

	IBImmutableVariant(boolean val, boolean fNull)
	{
		mValBoolean = val;
		if (!fNull) mType = 5;
		else mType = -5;
		mValString = null;
		mValLong = 0;
		mValDouble = 0;
		mValDateTime = null;
		mValBytes = null;
		mValObject = null;
	}

	/**
	 * With fByVal true the caller's Date is cloned, so later changes to it do not reach this
	 * variant; an empty date becomes the null date code -4.
	 */
	IBImmutableVariant(Date val, boolean fByVal)
	{
		if (IBUtils.isEmpty(val))
		{
			mType = -4;
			mValDateTime = null;
		}
		else
		{
			mType = 4;
			if (fByVal) mValDateTime = (Date) val.clone();
			else mValDateTime = val;
		}
		mValString = null;
		mValLong = 0;
		mValDouble = 0;
		mValBoolean = false;
		mValBytes = null;
		mValObject = null;
	}

	public IBImmutableVariant(Date val)
	{
		this(val, true);
	}

	/**
	 * Only a null array gives -7; an array of length zero is still an assigned value of kind 7.
	 */
	IBImmutableVariant(byte[] val, boolean fByVal)
	{
		if (val == null)
		{
			mType = -7;
			mValBytes = null;
		}
		else
		{
			if (fByVal) mValBytes = val.clone();
			else mValBytes = val;
			mType = 7;
		}
		mValString = null;
		mValLong = 0;
		mValDouble = 0;
		mValBoolean = false;
		mValDateTime = null;
		mValObject = null;
	}

	public IBImmutableVariant(byte[] val)
	{
		this(val, true);
	}

	/**
	 * Drops the null sign, so a null long still reports 1 and the converters below reach its
	 * kind's case.
	 */
	@Override
	public int getType()
	{
		return Math.abs(mType);
	}

	@Override
	public String toString()
	{
		return toString(TYPE_STRING_DEFAULT);
	}

	@Override
	public String toString(String def)
	{
		return toString(def, BYVAL_DEFAULT);
	}

	/**
	 * A result of null from any branch, such as a null string of kind 3, is replaced by def at the
	 * end.
	 */
	String toString(String def, boolean fByValue)
	{
		String ret = def;

		switch (getType())
		{
			case 1:
				ret = String.valueOf(mValLong);
				break;
			case 2:
				ret = String.valueOf(mValDouble);
				break;
			case 4:
				ret = mValDateTime != null ? mValDateTime.toString() : def;
				break;
			case 5:
				ret = String.valueOf(mValBoolean);
				break;
			case 6:
				// Goes through toObject so an IBCloneable object is deep-cloned before it is
				// turned into text on the by-value path.
				final Object tmp = toObject(null, fByValue);
				if (tmp != null)
				{
					// Character arrays and byte arrays are turned into their text rather than
					// their array identity; byte arrays decode with the platform default charset.
					if (tmp instanceof char[]) ret = new String((char[])tmp);
					else if (tmp instanceof byte[]) ret = new String((byte[])tmp);
					else if (tmp instanceof IBVariant) ret = ((IBVariant)tmp).toString(def);
					else ret = tmp.toString();
				}
				else ret = def;
				break;
			case 3:
				ret = mValString;
				break;
			case 7:
				ret = mValBytes != null ? new String(mValBytes) : def;
				break;
			default:
				ret = def;
		}
		if (ret == null) ret = def;
		return ret;
	}

	@Override
	public long toLong()
	{
		return toLong(0);
	}

	@Override
	public long toLong(long def)
	{
		return toLong(def, BYVAL_DEFAULT);
	}

	/**
	 * For kinds 1, 2 and 5 the stored field is returned even when the variant is null, and since
	 * null constructors store 0 or false, a null long gives 0, not def.
	 */
	long toLong(long def, boolean fByVal)
	{
		long ret;

		switch (getType())
		{
			case 1:
				ret = mValLong;
				break;
			case 2:
				// The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
				ret = (long) mValDouble;
				break;
			case 4:
				// A date converts to its milliseconds since the epoch.
				ret = mValDateTime != null ? mValDateTime.getTime() : def;
				break;
			case 5:
				ret = mValBoolean ? 1 : 0;
				break;
			case 6:
				final Object tmpObj = toObject(null, fByVal);
				if (tmpObj != null)
				{
					if (tmpObj instanceof Integer) ret = ((Integer)tmpObj).intValue();
					else if (tmpObj instanceof Boolean) ret = ((Boolean)tmpObj).booleanValue() ? 1 : 0;
					else if (tmpObj instanceof Date) ret = ((Date)tmpObj).getTime();
					else if (tmpObj instanceof Double) ret = ((Double)tmpObj).longValue();
					else if (tmpObj instanceof Float) ret = ((Float)tmpObj).longValue();
					else if (tmpObj instanceof Integer) ret = ((Integer)tmpObj).longValue();
					else if (tmpObj instanceof Long) ret = ((Long)tmpObj).longValue();
					else if (tmpObj instanceof String) ret = IBUtils.toLong((String)tmpObj, def);
					else if (tmpObj instanceof IBVariant) ret = ((IBVariant)tmpObj).toLong(def);
					else ret = def;
				}
				else ret = def;
				break;
			case 3:
				// A string that IBUtils.toLong cannot read yields def.
				ret = IBUtils.toLong(toString(), def);
				break;
			default:
				ret = def;
		}
		return ret;
	}

	@Override
	public double toDouble()
	{
		return toDouble(0);
	}

	@Override
	public double toDouble(double def)
	{
		return toDouble(def, BYVAL_DEFAULT);
	}

	/**
	 * Same kind dispatch as toLong, but a double keeps its fraction and a long widens, so 7
	 * becomes 7.0.
	 */
	double toDouble(double def, boolean fByVal)
	{
		double ret;

		switch (getType())
		{
			case 1:
				ret = mValLong;
				break;
			case 2:
				ret = mValDouble;
				break;
			case 4:
				ret = mValDateTime != null ? mValDateTime.getTime() : def;
				break;
			case 5:
				ret = mValBoolean ? 1 : 0;
				break;
			case 6:
				final Object tmpObj = toObject(null, fByVal);
				if (tmpObj != null)
				{
					if (tmpObj instanceof Integer) ret = ((Integer)tmpObj).doubleValue();
					else if (tmpObj instanceof Boolean) ret = ((Boolean)tmpObj).booleanValue() ? 1 : 0;
					else if (tmpObj instanceof Date) ret = ((Date)tmpObj).getTime();
					else if (tmpObj instanceof Double) ret = ((Double)tmpObj).doubleValue();
					else if (tmpObj instanceof Float) ret = ((Float)tmpObj).doubleValue();
					else if (tmpObj instanceof Integer) ret = ((Integer)tmpObj).doubleValue();
					else if (tmpObj instanceof Long) ret = ((Long)tmpObj).doubleValue();
					else if (tmpObj instanceof String) ret = IBUtils.toDouble((String)tmpObj, def);
					else if (tmpObj instanceof IBVariant) ret = ((IBVariant)tmpObj).toDouble(def);
					else ret = def;
				}
				else ret = def;
				break;
			case 3:
				ret = IBUtils.toDouble(toString(), def);
				break;
			default:
				ret = def;
		}
		return ret;
	}

	@Override
	public Date toDateTime()
	{
		return toDateTime(TYPE_DATETIME_DEFAULT);
	}

	@Override
	public Date toDateTime(Date def)
	{
		return toDateTime(def, BYVAL_DEFAULT);
	}

	/**
	 * A null result from any branch, such as an unparsable string, falls back to def at the end.
	 */
	Date toDateTime(Date def, boolean fByVal)
	{
		Date date = def;

		switch (getType())
		{
			case 1:
				// The long counts milliseconds since the epoch, so 1500 gives a Date 1.5 seconds
				// after it.
				date = new Date(mValLong);
				break;
			case 2:
				date = new Date((long) mValDouble);
				break;
			case 4:
				if (fByVal && mValDateTime != null) date = (Date) mValDateTime.clone();
				else date = mValDateTime;
				break;
			case 3:
				// A numeric string is taken as milliseconds
				if (IBUtils.isInt(toString()))
				{
					// For example the string "1500" yields the same Date as the long 1500.
					date = new Date(Long.parseLong(toString()));
				}
				else
				{
					// Try to parse a valid date part.
					date = IBDateTimeUtils.parseDateTime(toString(), "yyyy-MM-dd'T'HH:mm:ss");
					// Patterns are tried from the fullest down; only the last attempt receives
					// def, so def is the result once all three fail.
					if (date == null) date = IBDateTimeUtils.parseDateTime(toString(), "yyyy-MM-dd");
					if (date == null) date = IBDateTimeUtils.parseDateTime(toString(), "HH:mm:ss", def);
				}
				break;
			case 6:
				final Object tmpObj = toObject(null, fByVal);
				if (tmpObj != null)
				{
					if (tmpObj instanceof IBVariant) date = ((IBVariant)tmpObj).toDateTime(def);
					else if (tmpObj instanceof Long) date = new Date(((Long)tmpObj).longValue());
					else if (tmpObj instanceof Double) date = new Date(((Double)tmpObj).longValue());
					else if (tmpObj instanceof Integer) date = new Date(((Integer)tmpObj).longValue());
					else if (tmpObj instanceof Float) date = new Date(((Float)tmpObj).longValue());
					else date = def;
				}
				else
					date = def;
				break;
			default:
				date = def;
		}
		if (date == null) date = def;
		return date;
	}

	@Override
	public byte[] toBytes()
	{
		return toBytes(TYPE_BYTES_DEFAULT);
	}

	@Override
	public byte[] toBytes(byte[] def)
	{
		return toBytes(def, BYVAL_DEFAULT);
	}

	/**
	 * Only bytes, strings and objects wrapping a byte array or IBVariant convert; numbers,
	 * booleans and dates yield def.
	 */
	byte[] toBytes(byte[] def, boolean fByVal)
	{
		byte[] ret;

		switch (getType())
		{
			case 7:
				if (mValBytes == null) ret = def;
				else if (fByVal) ret = mValBytes.clone();
				else ret = mValBytes;
				break;
			case 3:
				// The string encodes with the platform default charset.
				ret = mValString != null ? mValString.getBytes() : def;
				break;
			case 6:
				// Here toObject receives def, so an empty object slot yields def itself, which
				// then takes the byte array branch and is cloned on the by-value path.
				final Object tmpObj = toObject(def, fByVal);
				if (tmpObj != null)
				{
					if (tmpObj instanceof IBVariant) ret = ((IBVariant)tmpObj).toBytes(def);
					else if (tmpObj instanceof byte[])
					{
						if (fByVal) ret = ((byte[])tmpObj).clone();
						else ret = (byte[])tmpObj;
					}
					else ret = def;
				}
				else
					ret = def;
				break;
			default:
				ret = def;
		}
		return ret;
	}

	@Override
	public boolean toBoolean()
	{
		return toBoolean(false);
	}

	@Override
	public boolean toBoolean(boolean def)
	{
		return toBoolean(def, BYVAL_DEFAULT);
	}

	/**
	 * Numbers are true when non-zero, so 0.0 gives false and -3 gives true; dates, bytes and
	 * unassigned variants return def.
	 */
	boolean toBoolean(boolean def, boolean fByVal)
	{
		boolean ret;

		switch (getType())
		{
			case 1:
				ret = mValLong != 0;
				break;
			case 2:
				ret = mValDouble != 0;
				break;
			case 5:
				ret = mValBoolean;
				break;
			case 3:
				ret = IBUtils.toBoolean(mValString);
				break;
			case 6:
				final Object tmp = toObject(null, fByVal);
				// The object, possibly a deep clone, is handed with def to IBUtils.toBoolean for
				// conversion.
				ret = IBUtils.toBoolean(tmp, def);
				break;
			default:
				ret = def;
		}
		return ret;
	}

	@Override
	public Object toObject()
	{
		return toObject(TYPE_OBJECT_DEFAULT);
	}

	@Override
	public Object toObject(Object def)
	{
		return toObject(def, BYVAL_DEFAULT);
	}

	/**
	 * Numbers and booleans are boxed into new objects on each call, while dates and byte arrays
	 * are fetched through their own converters so the by-value flag still decides whether they are
	 * copied.
	 */
	Object toObject(Object def, boolean fByVal)
	{
		Object value = def;
		switch (getType())
		{
			case 1:
				value = new Long(mValLong);
				break;

			case 2:
				value = new Double(mValDouble);
				break;

			case 3:
				value = mValString;
				break;

			case 4:
				value = toDateTime(null, fByVal);
				break;

			case 5:
				value = new Boolean(mValBoolean);
				break;

			case 6:

				// On the by-value path IBCloneable objects are returned as a deep clone; any other
				// object is returned as it is.
				if (mValObject == null) value = def;
				else if (!fByVal) value = mValObject;
				else if (mValObject instanceof IBCloneable) value = ((IBCloneable)mValObject).clone(true);
				else value = mValObject;
				break;

			case 7:
				value = toBytes(null, fByVal);
				break;

			default:
				value = def;
		}
		if (value == null) value = def;
		return value;

	}


	@Override
	public boolean isNull()
	{
		// True both for an unassigned variant and for a null of any kind; this is the way to tell
		// a null long or boolean from a stored 0 or false, since the converters return those.
		if (mType <= 0) return true;
		else return false;
	}

	@Override
	public Object clone()
	{
		return clone(true);
	}

	/**
	 * The null state carries over: each kind's case re-creates the variant through the constructor
	 * that yields the same sign.
	 */
	@Override
	public Object clone(boolean deep)
	{
		IBImmutableVariant clone = null;

		switch (getType())
		{
			case 1:
				// Passing mType < 0 as fNull keeps a null long null in the clone.
				clone = new IBImmutableVariant(mValLong, mType < 0);
				break;
			case 2:
				clone = new IBImmutableVariant(mValDouble, mType < 0);
				break;
			case 5:
				clone = new IBImmutableVariant(mValBoolean, mType < 0);
				break;
			case 3:
				clone = new IBImmutableVariant(mValString);
				break;
			case 7:
				// The deep flag is passed as by-value, so a shallow clone shares the same array,
				// and a deep one copies it.
				clone = new IBImmutableVariant(mValBytes, deep);
				break;
			case 4:
				clone = new IBImmutableVariant(mValDateTime, deep);
				break;
			case 6:
				if (mValObject == null) clone = new IBImmutableVariant((Object)null);
				else if (deep)
				{
					if (mValObject instanceof IBCloneable) clone = new IBImmutableVariant(((IBCloneable)mValObject).clone(deep));
					else throw new IBRTException(-8, mValObject); // Class does not implement IBCloneable
				}
				else
					clone = new IBImmutableVariant(mValObject);
				break;
			default:
				clone = new IBImmutableVariant();
		}
		return clone;
	}


	/**
	 * Another object that is not an IBImmutableVariant, or has a different kind, ranks this
	 * variant above it with 1.
	 */
	@Override
	public int compareTo(Object aIBVariant2)
	{
		final IBImmutableVariant IBVariant2 = checkInputCompareTo(aIBVariant2);
			
		if(IBVariant2 == null)
			return 1;
		
		
		return compareTo(IBVariant2);
	}
	
	/**
	 * Nulls order first: two nulls compare equal, a null before any value. This overload does not
	 * check kinds, so the other side is read through the converter for this variant's kind.
	 */
	public int compareTo(IBImmutableVariant aIBVariant2)	
	{
		int result = 0;
		
		if(aIBVariant2 == null || aIBVariant2.isNull())
			return isNull() ? 0 : 1;
		if(isNull())
			return -1;
		
		// Case is ignored, so "abc" against "ABD" is negative and "abc" against "ABC" is 0.
		if(isString())
			result = toString().compareToIgnoreCase(aIBVariant2.toString());
		else 
		if(isLong())
			result = (new Long(toLong())).compareTo(new Long(aIBVariant2.toLong()));
		else if(isDouble())
			result = (new Double(toDouble())).compareTo(new Double(aIBVariant2.toDouble()));
		else if(isDateTime())
			result = toDateTime().compareTo(aIBVariant2.toDateTime());
		else if(isBoolean())
		{
			// false orders before true, and equal values compare as 0.
			if(toBoolean() != aIBVariant2.toBoolean() && toBoolean() == false )
					result = -1;
			else if(toBoolean() != aIBVariant2.toBoolean() && toBoolean() == true )
				result = 1;
		}	
		else if(isObject() && toObject() instanceof IBImmutableVariant && aIBVariant2.toObject() instanceof IBImmutableVariant)
		{
			return ((IBImmutableVariant)toObject()).
					compareTo((IBImmutableVariant)aIBVariant2.toObject());
		}
					
		return result;
	}
		
	/**
	 * Returns the argument cast only when it is an IBImmutableVariant of the same kind as this
	 * one; otherwise null.
	 */
	private IBImmutableVariant checkInputCompareTo(Object aIBVariant2)
	{
		IBImmutableVariant IBVariantRet = null;
					
		if(aIBVariant2 == null)
			IBVariantRet = null;
		else if(!(aIBVariant2 instanceof IBImmutableVariant))
			IBVariantRet = null;
		else
		{
			IBVariantRet = (IBImmutableVariant)aIBVariant2; 
			if(getType() != IBVariantRet.getType())
			   IBVariantRet = null;
		}
		
		return IBVariantRet;
	}
	
	@Override
	public boolean isNumeric()
	{
		if(getType() == 1 || getType() == 2)
			return true;
		
		return false;
	}

	@Override
	public boolean isString()
	{
		if(getType() == 3)
			return true;
		
		return false;
	}
		
	@Override
	public boolean isDouble()
	{	
		if(getType() == 2)
			return true;
		
		return false;
	}

	@Override
	public boolean isLong()
	{	
		if(getType() == 1)
			return true;
		
		return false;
	}

	@Override
	public boolean isBytes()
	{
		if(getType() == 7)
			return true;
		
		return false;
	}

	@Override
	public boolean isDateTime()
	{
		if(getType() == 4)
			return true;
					
		return false;
	}

	@Override
	public boolean isBoolean()
	{
		if(getType() == 5)
			return true;
					
		return false;
	}
		
	@Override
	public boolean isObject()
	{
		if(getType() == 6)
			return true;
					
		return false;
	}
	
	/**
	 * Compares with the unsigned kind, so a null string still matches 3, and 0 matches only an
	 * unassigned variant.
	 */
	@Override
	public boolean isOfType(int iAnyType)
	{
		if(getType() == iAnyType)
			return true;
					
		return false;
	}

	@Override
	public boolean equals(Object other) 
	{
		if (other == this) return true;
		
		if (other == null) return false;

		// The exact class must match, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != other.getClass()) return false;

		final IBImmutableVariant variant = (IBImmutableVariant)other;
		boolean result = true;

		// Values of different kinds, or a null and an assigned value, are never equal, so long 1
		// does not equal double 1.0.
		if (mType != variant.mType) result = false;
		else
		{
			switch (getType())
			{
				case 1:
					result = (mValLong == variant.mValLong);
					break;
				case 2:
					// Primitive comparison, so two variants holding NaN are unequal, while 0.0 and
					// -0.0 are equal.
					result = (mValDouble == variant.mValDouble);
					break;
				case 3:
					result = Objects.equals(mValString, variant.mValString);
					break;
				case 4:
					result = Objects.equals(mValDateTime, variant.mValDateTime);
					break;
				case 5:
					result = (mValBoolean == variant.mValBoolean);
					break;
				case 6:
					result = Objects.equals(mValObject, variant.mValObject);
					break;
				case 7:
					result = Arrays.equals(mValBytes, variant.mValBytes);
					break;
			}
		}
		return result;
	}

	/**
	 * Mixes the unsigned kind with the value: a long 3 gives 17 ^ 1 = 16, then 16 ^ (39 * 3) = 16
	 * ^ 117 = 101.
	 */
	@Override
	public int hashCode() 
	{
		final int type = getType();
		int result = 17 ^ type;

		switch (type)
		{
			case 1:
				// Casts to int drop the high bits of longs and the fraction of doubles, so 2.3 and
				// 2.7 share a hash while equals tells them apart.
				result ^= 39 * (int) mValLong;
				break;
			case 2:
				result ^= 39 * (int)mValDouble;
				break;
			case 3:
				result ^= mValString == null ? 41 : mValString.hashCode();
				break;
			case 4:
				result ^= mValDateTime == null ? 41 : mValDateTime.hashCode();
				break;
			case 5:
				result ^= mValBoolean ? 31 : 37;
				break;
			case 6:
				result ^= mValObject == null ? 41 : mValObject.hashCode();
				break;
			case 7:
				result ^= mValBytes == null ? 41 : Arrays.hashCode(mValBytes);
				break;
		}
		return result;
	}

}
