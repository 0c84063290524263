/*
 * Lists log4j's six standard levels, each constant carrying log4j's own level name as its
 * toString, so Level.toLevel(level.toString()) yields the matching log4j level.
 */
package com.torrazo.ibolt.commons.logging;

import org.apache.log4j.Level;

public enum LogLevel {
	
	LEVEL_TRACE		(Level.TRACE.toString()),
	LEVEL_DEBUG     (Level.DEBUG.toString()),
    LEVEL_INFO      (Level.INFO.toString()),
    LEVEL_WARN	    (Level.WARN.toString()),
    LEVEL_ERROR     (Level.ERROR.toString()),
    LEVEL_FATAL	    (Level.FATAL.toString());

    private final String stringValue;
    
    // toString - Override toString to affect value returned to the user.
    public String toString() {
        return stringValue;
    }
    
    private LogLevel(String matchStringValue) {
        stringValue = matchStringValue;
    }
    
    /*
     * convert string representation of level to enum value
     */
    public static LogLevel getLogLevel(String stLevel)
	{		
    	// Only the first letter counts, after upper-casing: "warning", "w" and "Wxyz" all give
    	// LEVEL_WARN, while null, empty text or any other first letter give null, which callers
    	// treat as an invalid level.
    	if(stLevel!=null && !stLevel.isEmpty())
    	{
			char cFirstCharacter = stLevel.toUpperCase().charAt(0);
			switch (cFirstCharacter) {
			case 'T' :
				return LogLevel.LEVEL_TRACE;
			case 'D' :
				return LogLevel.LEVEL_DEBUG;
			case 'I' :
				return LogLevel.LEVEL_INFO;
			case 'W' :
				return LogLevel.LEVEL_WARN;
			case 'E' :
				return LogLevel.LEVEL_ERROR;
			case 'F' :
				return LogLevel.LEVEL_FATAL;
			default:
				return null;				
			}
    	}
    	else
		{
    		return null;
		}    	
	}
}
