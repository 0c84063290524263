package com.torrazo.ibolt.commons.lang;

import java.util.Date;

/**
 * A value of one kind (1 long, 2 double, 3 string, 4 date-time, 5 boolean, 6 object, 7 bytes)
 * that converts to the other kinds; the one-argument converters return their argument when no
 * conversion applies.
 */
public interface IBVariant extends Comparable, IBCloneable
{
	/**
	 * The defaults are null, so a variant set to one of them holds a null of that kind.
	 */
	public static final String TYPE_STRING_DEFAULT   = null;
	public static final Date   TYPE_DATETIME_DEFAULT = null;
	public static final byte[] TYPE_BYTES_DEFAULT    = null;
	public static final Object TYPE_OBJECT_DEFAULT   = null;

	/**
	 * One of the kind numbers 1 to 7 above; an unassigned IBMutableVariant reports 0.
	 */
	public int getType();

	/**
	 * def comes back when the held value is null, whatever the kind.
	 */
	public String toString(String def);

	public long toLong();

	public long toLong(long def);

	public double toDouble();

	public double toDouble(double def);

	public Date toDateTime();

	public Date toDateTime(Date def);

	public byte[] toBytes();

	public byte[] toBytes(byte[] def);

	public boolean toBoolean();

	public boolean toBoolean(boolean def);

	public Object toObject();

	public Object toObject(Object def);

	/**
	 * A null keeps its kind, so isNull and isString can both be true for a null string.
	 */
	public boolean isNull();

	public boolean isNumeric();

	public boolean isString();

	public boolean isDouble();

	public boolean isLong();

	public boolean isBytes();

	public boolean isDateTime();

	public boolean isBoolean();

	public boolean isObject();

	public boolean isOfType(int iAnyType);
}
