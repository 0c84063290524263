package com.torrazo.ibolt.commons.logging;

import org.apache.log4j.LogManager;
import org.apache.log4j.xml.DOMConfigurator;

class ConfigWatchdog extends FileWatchdog 
{
	ConfigWatchdog(String filename) 
	{
		super(filename);
	}
	
	/**
	   Return true if the configuration file was found.
	*/
	boolean isFileOk() 
	{
	  return fileFound;
	}
	
	
	/**
	   Reconfigures log4j from the XML file <code>filename</code>
	   using a {@link DOMConfigurator}.
	*/
	public void doOnChange() 
	{
	  new DOMConfigurator(). doConfigure(filename, LogManager.getLoggerRepository());
	}
}
