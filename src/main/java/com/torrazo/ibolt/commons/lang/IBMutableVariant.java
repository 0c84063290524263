package com.torrazo.ibolt.commons.lang;

import java.util.Date;

/**
 * represents a variant object.
 * <p>
 * This class is a "wrapper" for {@link IBImmutableVariant}
 * And it is not threadsafe, and to be used in the same thread any such instance was created.
 */
public class IBMutableVariant implements IBVariant
{

	/**
	 * Every read, test, compare and hash delegates to this wrapped value; setters replace it
	 * rather than change it, so a reference taken from getImmutableVariant keeps the old value.
	 */
	protected IBImmutableVariant mVariant = null;

	/**
	 * Passed as the by-value flag to every conversion and to the Date and byte[] constructors of
	 * the wrapped value.
	 */
	private final boolean BYVAL_DEFAULT = false;
		
	/**
	 * Wraps the given instance as is; a null here leaves every delegating method to fail on first
	 * use.
	 */
	public IBMutableVariant(IBImmutableVariant var)
	{
		mVariant = var;
	}

    private void init()
    {
    	mVariant = new IBImmutableVariant();
    }

	/**
	 * Creates a variant holding an empty value.
	 */
	public IBMutableVariant() 
	{
		init();
	}
	
    private void init(String val) 
    {
    	mVariant = new IBImmutableVariant(val);
    }
    
	public IBMutableVariant(String val) 
	{
        init(val);
	}
	
    private void init(long val) 
    {
    	mVariant = new IBImmutableVariant(val);
    }

	public IBMutableVariant(long val) 
	{
		init(val);
	}
	
	private void init(double val) 
    {
    	mVariant = new IBImmutableVariant(val); 
    }
	
	public IBMutableVariant(double val) 
	{
	    init(val);
	}

	private void init(boolean val) 
	{
    	mVariant = new IBImmutableVariant(val);
    }
		
	public IBMutableVariant(boolean val) 
	{
		init(val);
	}

	/**
	 * Date and byte[] go through the two-argument constructor with the by-value flag, unlike the
	 * other value types.
	 */
	public IBMutableVariant(Date val) 
	{
		mVariant = new IBImmutableVariant(val, BYVAL_DEFAULT);
	}
	
	public IBMutableVariant(byte[] val) 
	{
		mVariant = new IBImmutableVariant(val, BYVAL_DEFAULT);
	}
	
	private void init(Object val) 
	{
		mVariant = new IBImmutableVariant(val);
	}

	
	public IBMutableVariant(Object val) 
	{
		init(val);
	}


	/**
	 * Returns the current type of this object
	 *
	 * @return the current type of this object.
	 */
	public int getType() 
	{
		return mVariant.getType();
	}
	
	/**
	 * Returns this object as a <code>String</code> object using the default
	 * format.
	 *
	 * @return this object as a <code>String</code>.
	 */
	public String toString() 
	{
		return toString(TYPE_STRING_DEFAULT);
	}

	/**
	 * Returns this object as a <code>String</code> object.
	 *
	 * @param def default value
	 * @return this object as <code>String</code>.
	 */
	public String toString(String def) 
	{
		return mVariant.toString(def, BYVAL_DEFAULT);
	}
	
	/**
	 * Returns this object as a <code>long</code> value if possible.
	 *
	 * @return this object as a <code>long</code>
	 */
	public long toLong() 
	{
		return toLong(0L);
	}		
	
	/**
	 * Returns this object as a <code>long</code> value if possible.
	 *
	 * @return this object as a <code>long</code>
	 */
	public long toLong(long def)
	{
		return mVariant.toLong(def, BYVAL_DEFAULT);
	}	

	
	/**
	 * Returns this object as an array of type <code>byte[]</code> using the default
	 * format.
	 *
	 * @return this object as a <code>byte[]</code>.
	 */
	public byte[] toBytes() 
	{
		return toBytes(TYPE_BYTES_DEFAULT);
	}
	

	/**
	 * Returns this object as an array of type <code>byte[]</code>.
	 *
	 * @return this object as a <code>byte[]</code>.
	 */
	public byte[] toBytes(byte[] def) 
	{
		return mVariant.toBytes(def, BYVAL_DEFAULT);
	}
	
	/**
	 * Returns this object as a <code>DateTime</code> object.
	 * Default for date and time values  is {@link IBImmutableVariant#TYPE_DATETIME_DEFAULT}.
	 *
	 * @return this object as a DateTime.
	 */
 	public Date toDateTime() 
	{
		return toDateTime(TYPE_DATETIME_DEFAULT);
	}

	/**
	 * Returns this object as a <code>Date</code> object.<p>
	 *
	 * @return this object as a Date.
	 */
	public Date toDateTime(Date def)
	{
		return mVariant.toDateTime(def, BYVAL_DEFAULT);
	}

	/**
	 * Returns this object as a <code>double</code> value if possible.
	 *
	 * @return this object as a <code>double</code>
	 */
	public double toDouble()
	{
		return toDouble(0);
	}	
	
	/**
	 * Returns this object as a <code>double</code> value if possible.
	 *
	 * @return this object as a <code>double</code>
	 */
	public double toDouble(double def)
	{
		return mVariant.toDouble(def, BYVAL_DEFAULT);
	}
	
	
	/**
	 * Returns this object as a <code>boolean</code> value if possible.
	 *
	 * @return this object as a <code>boolean</code>
	 */
	public boolean toBoolean() 
	{
		return toBoolean(false);
	}	
	
	/**
	 * Returns this object as a <code>boolean</code> value if possible.
	 *
	 * @return this object as a <code>boolean</code>
	 */
	public boolean toBoolean(boolean def)
	{
		return mVariant.toBoolean(def, BYVAL_DEFAULT);
	}
	
	
  /**
	 * Returns this object as a <code>Object</code> object using the default 
	 * format.
	 *
	 * @return this object as a <code>Object</code>.
	 */
	public Object toObject() 
	{
		return toObject(TYPE_OBJECT_DEFAULT);
	}
	
	
	/**
	 * Returns this object as an instance of type <code>Object</code>.
	 *
	 * @return this object as a <code>Object</code>.
	 */
	public Object toObject(Object def) 
	{
		return mVariant.toObject(def, BYVAL_DEFAULT);
	}

	/**
	 * Returns true if this instance is null.
	 *
	 * @return a <code>boolean</code>
	 */
	public boolean isNull()
	{
		return mVariant.isNull();
	}

	/**
	 * Returns true if this instance has a numeric type.
	 *
	 * @return a <code>boolean</code>
	 */
	public boolean isNumeric()
	{
		return mVariant.isNumeric();
	}
	
	/**
	 * Returns true if this instance has a string type.
	 *
	 * @return a <code>boolean</code>
	 */
	public boolean isString()
	{
		return mVariant.isString();
	}

	/**
	 * Returns true if this instance is typeDouble.
	 *
	 * @return a <code>boolean</code>
	 */
	public boolean isDouble()
	{
		return mVariant.isDouble();
	}

	/**
	 * Returns true if this instance is typeLong.
	 *
	 * @return a <code>boolean</code>
	 */
	public boolean isLong()
	{
		return mVariant.isLong();
	}

	
	/**
	 * Returns true if this instance is typeBytes.
	 *
	 * @return a <code>boolean</code>
	 */
	public boolean isBytes()
	{
		return mVariant.isBytes(); 
	}

	/**
	 * Returns true if this instance is typeDateTime.
	 *
	 * @return a <code>boolean</code>
	 */
	public boolean isDateTime()
	{
		return mVariant.isDateTime();
	}
	
	/**
	 * Returns true if this instance is typeBoolean.
	 *
	 * @return a <code>boolean</code>
	 */
	public boolean isBoolean()
	{
		return mVariant.isBoolean();
	}
	
	/**
	 * Returns true if this instance is typeObject.
	 *
	 * @return a <code>boolean</code>
	 */
	public boolean isObject()
	{
		return mVariant.isObject();
	}
	
	
	/**
	 * Returns true if this instance is equal to the specified type.
	 *
	 * @return a <code>boolean</code>
	 */
	public boolean isOfType(int iAnyType)
	{
		return mVariant.isOfType(iAnyType);
	}

	/**
	 * returns a shallow clone(copy) of this object
	 *
	 * @return a clone of this object
	 **/
	public Object clone()
	{
		return this.clone(false);
	}

	
	/**
	 * returns a clone(copy) of this object
	 *
	 * @param deep whether the wrapped value is copied deeply
	 * @return a clone of this object
	 **/
	public Object clone(boolean deep)
	{
		return new IBMutableVariant((IBImmutableVariant) mVariant.clone(deep));
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object aIBMutableVariant2)
	{
		return compareTo((IBMutableVariant) aIBMutableVariant2);
	}
	/**
	 * @param aIBMutableVariant2 second variant for comparison with this object
	 * @return the result of comparing the wrapped values
	 */
	private int compareTo(IBMutableVariant aIBMutableVariant2)
	{
		return mVariant.compareTo(aIBMutableVariant2.mVariant);
				
	}

	/** Returns true if obj is also a Variant that represents the same value.
	 * @param other 
	 * @return true if obj is also a Variant that represents the same value, false otherwise
	 */
	public boolean equals(Object other)
	{
		if (other == this)
		{
			return true;
		}
		if (other == null)
		{
			return false;
		}
		if (getClass() != other.getClass())
		{
			return false;
		}
			IBMutableVariant variant = (IBMutableVariant ) other;
			return mVariant.equals(variant.mVariant);
	}

	/** Returns a hash code value for the obj.
	 * @return Returns a hash code value for this object.
	 */
	public int hashCode()
	{
		return mVariant.hashCode();
	}

	/**
	 * Returns the shared inner instance, not a copy.
	 */
	public IBImmutableVariant getImmutableVariant()
	{
		return mVariant;
	}
	
	//++++++++++++++++++++++ Setter-Methods +++++++++++++++++++++++++++++
	public void setValue(boolean bool)
	{
		init(bool);
	}
	
	public void setValue(Object obj)
	{
		init(obj);
	}
	
	/**
	 * Goes through the Date constructor with the by-value flag, like IBMutableVariant(Date).
	 */
	public void setValue(Date date)
	{
		mVariant = new IBImmutableVariant(date, BYVAL_DEFAULT);
	}
	
	public void setValue(String s)
	{
		init(s);
	}
	
	public void setValue(long num) 
	{
		init(num);
	}
	
	
	public void setValue(double d) 
	{
		init(d);
	}
	

	protected void setToNull()
	{
		init();
	}
	
	/**
	 * Copies the value of var by type rather than sharing it; passing null or the currently
	 * wrapped instance leaves this variant unchanged.
	 */
	public void setValue(IBImmutableVariant var)
	{
		if ((mVariant != var) && (var != null))
		{
			if (var.isNull())
			{
				setToNull();
			}
			else
			{
				// The literal cases must stay in step with the type codes of IBImmutableVariant.
				switch (var.getType())
				{
					case 5: /* boolean */  { setValue(var.toBoolean());             } break;
					case 4: /* datetime */ { setValue(var.toDateTime());            } break;
					case 2: /* double */   { setValue(var.toDouble());              } break;
					case 1: /* long */     { setValue(var.toLong());                } break;
					case 6: /* object */   { setValue(var.toObject());          } break;
					case 3: /* string */   { setValue(var.toString());       } break;
					case 7: /* bytes */    { mVariant = new IBImmutableVariant(var.toBytes(), BYVAL_DEFAULT); } break;
					default:             { setToNull();                            } break;
				 }	
		   }
		 }	
	}
	
	/**
	 * Keeps the current type where possible and makes the value null or the type's default; an
	 * already empty variant (type 0) is left as is.
	 */
	public void setValueToNull()
	{
		switch (getType())
		{
		case 0:
			//nothing to do
			break;
		case 5:
			mVariant = new IBImmutableVariant(/*value*/ false, /*isNull*/ true);
			break;
		case 7:
			mVariant = new IBImmutableVariant(IBImmutableVariant.TYPE_BYTES_DEFAULT);
			break;
		case 4:
			mVariant = new IBImmutableVariant(IBImmutableVariant.TYPE_DATETIME_DEFAULT);
			break;
		case 2:
			mVariant = new IBImmutableVariant(0.0, /*isNull*/ true);
			break;
		case 1:
			mVariant = new IBImmutableVariant(/*value*/ 0L, /*isNull*/ true);
			break;
		case 6:
			mVariant = new IBImmutableVariant(IBImmutableVariant.TYPE_OBJECT_DEFAULT);
			break;
		case 3:
			mVariant = new IBImmutableVariant(IBImmutableVariant.TYPE_STRING_DEFAULT);
			break;
		default:
			mVariant = new IBImmutableVariant(IBImmutableVariant.TYPE_OBJECT_DEFAULT);
			break;
		}
	}

	
	
}
