/*
 * Sends messages to log4j loggers named after a module, given either as an ILogModules value or as
 * text, and answers whether a level is enabled. At class load it puts the process id in the pid
 * system property and looks for a log4j configuration to load and watch, and later calls retry
 * that setup while it has not succeeded. The logging overloads funnel into one worker that fills
 * log4j's MDC from LogContext, the sub-path and the process id, adds the caller's location when
 * asked, appends any error code and writes at the chosen level.
 */
package com.torrazo.ibolt.commons.logging;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.MDC;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;
import org.apache.log4j.xml.DOMConfigurator;

public class Logger {

	// param names according to the log4j
	private static final String PARAM_PATH_BY_NAME = "PathName";
	private static final String PARAM_PATH_BY_ID = "PathId";
	private static final String PARAM_FSID = "Fsid";
	
	private static final String PARAM_JAVA_PATH = "JavaPath";
	private static final String PARAM_PROCESS_ID = "ProcId";
	private static final String PARAM_THREAD_ID = "ThreadId"; 
	
	private static final String DEFAULT_XML_CONFIGURATION_FILE = "log4j.xml";
	
	/**
	 * Seconds between log4j's checks of the configuration file for changes; initLogger(String,int)
	 * multiplies by 1000, so 1 gives a 1000 ms watch period.
	 */
	private static int CONFIG_WATCH_DEFAULT_INTERVAL_SEC  	 	= 1;
	/**
	 * Stack index passed to getRuntimeInfo by the enum-module error-code overloads; the string-module
	 * ones pass one less, as their call chain is one frame shorter. 0 turns caller lookup off.
	 */
	private static int ERROR_LOGGING_DEPTH 					 	= 5;
	/**
	 * Depth used by overloads without an error code; the worker treats a depth of zero or less as
	 * no caller location and no thread name.
	 */
	private static int LOGGING_WITHOUT_DEPTH   				 	= 0;
	private static URL mConfigUrl 								= null;
	/**
	 * Filled once by setProcessInfo at class load and copied into the ProcId MDC entry of each
	 * message while it is not null.
	 */
	private static String mProcessId 							= null;
	/**
	 * Fully qualified name of an enum class implementing ILogModules, read by getModule; while it
	 * is null no text module resolves to an enum, so text modules go to log4j under their own
	 * name.
	 */
	private static String logModuleClass;
	private static final String DEFAULT_LOG_MODULE = "general";
	
	
	/**
	 * Set true once some logger already has an appender or a non-null path reaches
	 * initLogger(String,int), and never reset.
	 */
	private static boolean initialized = false;
	
	static {
		// Runs before initLogger so the pid property is already set when log4j reads its
		// configuration.
		setProcessInfo();
		System.setProperty("pid", mProcessId );
		initLogger( CONFIG_WATCH_DEFAULT_INTERVAL_SEC );
	}
	
	public static boolean isInitialized() {
    	return initialized;
	}
	
	public static boolean isDebugEnabled(String module) throws Exception {	
		  return isLevelEnabled(module,LogLevel.LEVEL_DEBUG);
	}
	
	public static boolean isTraceEnabled(String module) throws Exception {	
		  return isLevelEnabled(module,LogLevel.LEVEL_TRACE);
	}
	
	private static boolean isLevelEnabled(String module,LogLevel level) throws Exception
	{
		String messageFormat = String.format("Logger.isLevelEnabled -(Module:[%s],Level:[%s])", module,level);
				
		if (!initialized) {
			initLogger( CONFIG_WATCH_DEFAULT_INTERVAL_SEC );
			if( !initialized ) {
				System.err.printf(messageFormat + ". Configuration log4j.xml not found.Logger failed to initialize.");
				return false;
			}
		}
		
		// Text that matches an enum value goes through the enum overload, which asks the logger
		// named by the value's trimmed description rather than by the text itself.
		ILogModules moduleValue = getModule(module);
		
		if( moduleValue == null){
			if(isModuleValid(module)){
				// Unmatched but non-empty text is used directly as the log4j logger name.
				return org.apache.log4j.Logger.getLogger(module).isEnabledFor(Level.toLevel(level.toString()));
			}
			else{
			 System.err.println("Logger.isLevelEnabled - uninitilized module name");
			 return false;
			}
		}
		else{
			return isLevelEnabled(moduleValue, level);
		}
	}
	
	public static boolean isDebugEnabled(ILogModules module){
		return isLevelEnabled(module, LogLevel.LEVEL_DEBUG);
	}
	public static boolean isTraceEnabled(ILogModules module){
		return isLevelEnabled(module, LogLevel.LEVEL_TRACE);
	}
	public static boolean isLevelEnabled(ILogModules module,LogLevel level) 
	{
		// False is returned when setup fails, when the module is null, and when reading its
		// description throws; the last two also log a warning under "general".
		boolean result = false;
        					
        if (!initialized) {
			initLogger( CONFIG_WATCH_DEFAULT_INTERVAL_SEC );
		}
		if(!initialized){
			System.err.println("Logger.isLevelEnabled - Failed to initialize the logger.");
			return result;
		}
		
    	try{ 
    		if(module == null){
    			logMessage(LogLevel.LEVEL_WARN, DEFAULT_LOG_MODULE, "INVALID_LOGMODULE " +module);
    		}
    		else{
    			String name = module.description().trim();
    			result = org.apache.log4j.Logger.getLogger(name).isEnabledFor(Level.toLevel(level.toString()));
    		}
		}
		catch(Exception ex){
			logMessage(LogLevel.LEVEL_WARN, DEFAULT_LOG_MODULE, "INVALID_LOGMODULE " +module);
		}
    	
    	return result;
	}
	
	private static boolean isConfigured() {
		 boolean configured = false;
		 // Configured means any logger listed by LogManager.getCurrentLoggers already has at least
		 // one appender.
		 Enumeration<?> currentLoggers = LogManager.getCurrentLoggers();
		 org.apache.log4j.Logger logger;
		 
		 while (currentLoggers.hasMoreElements()) {
			 logger = (org.apache.log4j.Logger) currentLoggers.nextElement();
			 if( logger.getAllAppenders().hasMoreElements() ) {
				 configured = true;
				 break;
			 }
		 }
		 
		 return configured;
	}
	
	public static void initLogger(int timeInSecs)
	{
		// When log4j is already set up, the configuration is only located on the classpath,
		// log4j.xml first, then log4j.properties, so it can be watched.
		if(isConfigured()){
			 initialized = true;
			 org.apache.log4j.Logger.getRootLogger().info("Logger configured from external application or classpath");
			 // try to obtain the configuration file
			 mConfigUrl = Logger.class.getClassLoader().getResource(DEFAULT_XML_CONFIGURATION_FILE);
			 if (mConfigUrl == null)
			 {
				 mConfigUrl = Logger.class.getClassLoader().getResource("log4j.properties");
			 }
		}
		
		// The fallback search through log4j's Loader covers log4j.xml only; if nothing is found
		// and log4j was not set up, initialized stays false and the next logging call repeats the
		// whole search.
		if (mConfigUrl == null) {
			 try
			 {
				 // try using the Loader resource 
				 mConfigUrl = Loader.getResource(DEFAULT_XML_CONFIGURATION_FILE);
			 }
			 catch(Exception ex)
			 {
				 System.err.println(Logger.class + " - Unhandled exception while loading log4j configuration file using log4j Loader helper");
				 ex.printStackTrace();
			 }
		}
		if(mConfigUrl != null)
		{
			URI uri;
			try 
			{
				uri = mConfigUrl.toURI();
				// A configuration inside a jar gives an opaque jar: URI whose path is null, and
				// initLogger(String,int) then does nothing.
				String configFilePath = uri.getPath();
				initLogger(configFilePath,timeInSecs);
			}
			catch (Exception e) 
			{
				System.err.println("Unexpected error occured");
				e.printStackTrace();
			}
		}
	}
	
	public static void initLogger(String configFilePath, int timeInSecs)
	{
		int timeoutInMilli = timeInSecs*1000;
		if(configFilePath != null)
		{
			// The suffix picks the configurator; a path ending in neither still marks the logger
			// initialized without loading anything.
			if(configFilePath.endsWith("xml")){
				DOMConfigurator.configureAndWatch(configFilePath,timeoutInMilli );
			}
			else if (configFilePath.endsWith("properties")){
				PropertyConfigurator.configureAndWatch(configFilePath, timeoutInMilli);
			}	
			org.apache.log4j.Logger.getRootLogger().info("Watching log4j configuration changes every " + timeInSecs + " sec, " + configFilePath);
			initialized = true;
		}
	}
	
	public static void logModuleInfo(String logModuleName,String moduleName, String fileName,String filePath,String fileType,String fileVersion) throws Exception {			
		
		// Writes the module file's name, version, size and dates, then host details, each as a
		// separate info line under logModuleName; a missing file yields a single error line in
		// place of the file lines, and the host lines follow either way.
		if (!initialized) {
			initLogger( CONFIG_WATCH_DEFAULT_INTERVAL_SEC );
		}
		if(!initialized){
			System.err.println("Logger.isLevelEnabled - Failed to initialize the logger.");
			return;
		}
		
		try {
			
			if(logModuleName!=null){
				logModuleName = logModuleName.trim();
			}
			if(moduleName!=null){
				moduleName = moduleName.trim();
			}
			if(fileName!=null){
				fileName = fileName.trim();
			}
			if(filePath!=null){
				filePath = filePath.trim();
			}
			if(fileType!=null){
				fileType = fileType.trim();
			}
			if(fileVersion!=null){
				fileVersion = fileVersion.trim();
			}
			
			String fileNameWithFullPath = filePath + File.separatorChar + fileName;
		
			// Parsed by LogLevel.getLogLevel as info; the three-argument text overload logs with
			// depth 0, so no caller location is added.
			String stLevelName="I";
			String message = null;
			String prefix = "Module Info: ";
			File file = new File(fileNameWithFullPath);
			
			if (!file.exists())
				logMessage(LogLevel.LEVEL_ERROR.toString(), logModuleName,"Module file [" +fileNameWithFullPath+ "] not found");
			else{
				message = "Module Name - "+moduleName;
				logMessage(stLevelName, logModuleName, prefix + message);
				
				message = "File Name - "+fileNameWithFullPath;
				logMessage(stLevelName, logModuleName, prefix + message);

				message = "File Version - "+fileVersion;
				logMessage(stLevelName, logModuleName, prefix + message);
				
				message = "File Size - "+FileInfo.getFileSize(fileNameWithFullPath);
				logMessage(stLevelName, logModuleName, prefix + message);
				
				message = "File Creation - " +FileInfo.getFileCreationDate(fileNameWithFullPath);			
				logMessage(stLevelName, logModuleName, prefix + message);
				
				message =	"Last Modified - "+FileInfo.getLastFileModifiedDate(fileNameWithFullPath);
				logMessage(stLevelName, logModuleName, prefix + message);
			}
			
			message = "Full computer name - "+SystemInfo.getComputername();
			logMessage(stLevelName, logModuleName, prefix + message);
			
			message = "Full Operating System - "+SystemInfo.getOperatingSystem();
			logMessage(stLevelName, logModuleName, prefix + message);
			
			message = "System Type - "+SystemInfo.getSystemType();
			logMessage(stLevelName, logModuleName, prefix + message);
			
		
		} catch (Exception e) {
			e.printStackTrace();
			org.apache.log4j.Logger.getLogger(DEFAULT_LOG_MODULE).error("error in logModuleInfo method",e);
		}
	}
	
	// Enums list
	public static void logMessage(LogLevel level,ILogModules module,String message)
	{
		// Enum-module overloads without an error code pass depth 0; those with one pass
		// ERROR_LOGGING_DEPTH, so error or fatal messages carry the caller's class, method and
		// line.
		logMessage(level, module, LOGGING_WITHOUT_DEPTH ,  message,   null,  null,  0);
	}
	
	public static void logMessage(LogLevel level,ILogModules module,String message,String subPath)
	{
		logMessage(level, module, LOGGING_WITHOUT_DEPTH ,  message,   subPath,  null,  0);
	}
	
	public static void logMessage(LogLevel level,ILogModules module,String message, int iErrorCode)
	{
		// With this call chain the stack seen by getRuntimeInfo is 0 getStackTrace, 1
		// getRuntimeInfo, 2 the worker, 3 the enum adapter below, 4 this method, 5 the caller,
		// which depth 5 selects.
		logMessage(level, module, ERROR_LOGGING_DEPTH ,  message,   null,  null,  iErrorCode);
	}
	
	public static void logMessage(LogLevel level,ILogModules module,String message,Throwable t,int iErrorCode)
	{
		logMessage(level, module, ERROR_LOGGING_DEPTH ,  message,   null,  t,  iErrorCode);
	}
			
	public static void logMessage(LogLevel level,ILogModules module,String message,String subPath,Throwable t,int iErrorCode)
	{
		logMessage(level, module, ERROR_LOGGING_DEPTH ,  message,   subPath,  t,  iErrorCode);
	}
	
	public static void logMessage(LogLevel level,ILogModules module,int iDepth,String message,String subPath,Throwable t,int iErrorCode)
	{
		// A null module is logged under "general"; the description is passed untrimmed straight to
		// the worker, which only falls back to "general" when it is empty.
		String moduleDescription = module==null ? DEFAULT_LOG_MODULE : module.description();
		logMessage(level, moduleDescription, iDepth ,  message,   subPath,  t,  iErrorCode);
	}
	// String List
	public static void logMessage(LogLevel level,String module,String message)
	{
		logMessage(level, module, LOGGING_WITHOUT_DEPTH ,  message,   null,  null,  0);
	}
	
	public static void logMessage(LogLevel level,String module,String message,String subPath)
	{
		logMessage(level, module, LOGGING_WITHOUT_DEPTH ,  message,   subPath,  null,  0);
	}
	
	public static void logMessage(LogLevel level,String module,String message, int iErrorCode)
	{
		// Here the frames are 0 getStackTrace, 1 getRuntimeInfo, 2 the worker, 3 this method, 4
		// the caller, hence depth 4.
		logMessage(level, module, ERROR_LOGGING_DEPTH - 1 ,  message,   null,  null,  iErrorCode);
	}
	
	public static void logMessage(LogLevel level,String module,String message,Throwable t,int iErrorCode)
	{
		logMessage(level, module, ERROR_LOGGING_DEPTH - 1 ,  message,   null,  t,  iErrorCode);
	}
			
	public static void logMessage(LogLevel level,String module,String message,String subPath,Throwable t,int iErrorCode)
	{
		logMessage(level, module, ERROR_LOGGING_DEPTH - 1 ,  message,   subPath,  t,  iErrorCode);
	}
	
	public static void logMessage(String level,String module,String message, String subPath, int iErrorCode)
	{
		// Text levels go through the parsing overload below, which works out whether the module
		// text names an enum before any depth adjustment.
		logMessage(level, module, ERROR_LOGGING_DEPTH ,  message,  subPath,  null,iErrorCode);
	}
	
	public static void logMessage(String level,String module, int iDepth,String message, String subPath, Throwable t,int iErrorCode)
	{
		try{
			
			if(level!=null){
				level =  level.trim();
			}
			if(module!=null){
				module =  module.trim();
			}
			if(message!=null){
				message =  message.trim();
			}
			if(subPath!=null){
				subPath =  subPath.trim();
			}
			
			String prefixMessageOnError = "";
			// An unknown level text is logged at error with an INVALID_LOG_LEVEL prefix, and the
			// code is zeroed so no [Err=] suffix appears.
			LogLevel logLevel = LogLevel.getLogLevel(level);
			
			if( logLevel == null ) {
				prefixMessageOnError = String.format("INVALID_LOG_LEVEL : Level(%s); ", level);
				logLevel = LogLevel.LEVEL_ERROR;
				iErrorCode = 0;
			}
			ILogModules moduleEnum = getModule(module);
			
			if(moduleEnum==null){
				// Null or empty module text gets an INVALID_LOG_MODULE prefix, which replaces any
				// level prefix set above, and moduleEnum stays null so the enum adapter logs under
				// "general".
				if(!isModuleValid(module)){
					prefixMessageOnError = String.format("INVALID_LOG_MODULE : Module(%s); ",module);
				}
				else{
					// send the module as string
					logMessage(logLevel, module, iDepth ,  message,   subPath,  t,  iErrorCode);
					return;
				}
			}
			// send the module as enum, one frame deeper than the string path
			logMessage(logLevel, moduleEnum, iDepth > 0 ? iDepth + 1 : iDepth , prefixMessageOnError + message,   subPath,  t,  iErrorCode);
		}
		catch(Exception ex){
			// If anything above throws, the message goes to "general" at error with the exception,
			// whatever level was asked for.
			org.apache.log4j.Logger.getLogger(DEFAULT_LOG_MODULE).error(message, ex);
		}
	}
	
	private static boolean isModuleValid(String logModuleName){		
		if(logModuleName==null || logModuleName.isEmpty()) {
			return false;
		}
		return true;
	}
	
	
	public static void logMessage(LogLevel level,String module,int iDepth,String message,String subPath,Throwable t,int iErrorCode)
	{
		if (!initialized) {
			initLogger( CONFIG_WATCH_DEFAULT_INTERVAL_SEC );
		}
		if(!initialized){
			System.err.println("Logger.isLevelEnabled - Failed to initialize the logger.");
			return;
		}
		try {
						
			String moduleDescription = DEFAULT_LOG_MODULE;
			if( isModuleValid(module)){
				moduleDescription = module;
			}
			org.apache.log4j.Logger log4Logger = org.apache.log4j.Logger.getLogger(moduleDescription);
			
			//set MDC params information
			String pathByName= LogContext.getPathByName();
			String pathById= LogContext.getPathById();
			String fsid= LogContext.getFsid();

			// log4j's MDC is kept per thread, so each entry here is either set or removed on every
			// call, keeping values from an earlier message on this thread out of this one; ProcId
			// is the exception and is only ever put.
			if(pathByName!=null) {
			   MDC.put (PARAM_PATH_BY_NAME, pathByName);
			}
			else{
				MDC.remove(PARAM_PATH_BY_NAME);
			}
			if(pathById!=null){
			    MDC.put (PARAM_PATH_BY_ID, pathById);
			}
			else{
				MDC.remove(PARAM_PATH_BY_ID);
			}
				
			if ( fsid != null ) {
			   MDC.put (PARAM_FSID, fsid);
			   
			}			
			else{
				MDC.remove(PARAM_FSID);
			}
			
			if (subPath!=null) {
			   MDC.put ("SubPath", subPath);				   
			}		
			else{
				MDC.remove("SubPath");
			}
			
			if (mProcessId!=null)
			   MDC.put(PARAM_PROCESS_ID, mProcessId);			
			
			// Caller location and thread name are cleared first and set again below only for
			// messages that qualify, so they never carry over from an earlier message.
			MDC.remove(PARAM_JAVA_PATH);
			MDC.remove(PARAM_THREAD_ID);
	
	        // if error - need to inspect the exact place 
			// debug and trace with full info are reported only when enabled
	        if(iDepth > 0 && (level==LogLevel.LEVEL_ERROR || level == LogLevel.LEVEL_FATAL || 
	        		(level == LogLevel.LEVEL_DEBUG && log4Logger.isDebugEnabled()) || 
	    			(level == LogLevel.LEVEL_TRACE && log4Logger.isTraceEnabled
	    			())))
	        {
	        	// Reached only with a positive depth and for error or fatal, or for debug or trace
	        	// when enabled on this logger; info and warn never get the caller location. The
	        	// thread name is set even when the stack was too short for a location.
	        	String stRuntimeInfo = getRuntimeInfo(iDepth);
	        	if (stRuntimeInfo != null) {
	        		MDC.put (PARAM_JAVA_PATH, stRuntimeInfo);
	        	}
	        	MDC.put (PARAM_THREAD_ID, Thread.currentThread().getName());

	        }
	        
			// Codes of zero or less add nothing; code 42 turns "Load failed" into "Load failed
			// [Err=42]".
			if(iErrorCode>0){
				message = message + String.format(" [Err=%d]", iErrorCode);
			}
			
			switch(level) {
			 case LEVEL_TRACE:
				 log4Logger.trace(message,t);
				 break;
			 case LEVEL_DEBUG:
				 log4Logger.debug(message,t);
				 break;
			 case LEVEL_INFO:
				 log4Logger.info(message,t);
				 break;
			 case LEVEL_WARN:
				 log4Logger.warn(message,t);
				 break;
			 case LEVEL_ERROR:
				 log4Logger.error(message,t);
				 break;
			 case LEVEL_FATAL:
				 log4Logger.fatal(message,t);
				 break;
			} 
		}	
		
		catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	public static void logMessage(String level,String module,String message)
	{
		logMessage(level, module, LOGGING_WITHOUT_DEPTH,  message,  null,  null, 0);
	}
	
	public static void logMessage(String level,String module,String message, int iErrorCode)
	{
		logMessage(level, module, ERROR_LOGGING_DEPTH,  message,  null,  null, iErrorCode );
	}
	
	public static void logMessage(String level,String module,String message, String subPath)
	{
		logMessage(level, module, LOGGING_WITHOUT_DEPTH,  message,  subPath,  null, 0);
	}
	
	private static ILogModules getModule(String module) throws Exception{
		
		// Blank or null names skip the lookup; the class name check comes next, so a missing
		// setLogModuleClass call is reported under "general" on each lookup.
		if( module == null || module.trim().isEmpty() ){
			return null;
		}
		
		if( logModuleClass == null ) {
			org.apache.log4j.Logger.getLogger(DEFAULT_LOG_MODULE).error("logModuleClass was not provided");
			return null;
		}
		
		ILogModules matchedModuleValue = null;
		try {
			
			// The enum class is loaded and its static values() called by reflection on every
			// lookup; each value's toString is compared exactly, case included, and the last match
			// wins if several share a text.
			Class<?> cls = Class.forName( logModuleClass );			
			Method method = cls.getMethod("values");	
						 
			ILogModules[] modules = (ILogModules[]) method.invoke(cls);
			
			for (ILogModules value : modules) 
			{
				//enums should have short names implementation in order to work
				String enumName = value.toString();
				if(enumName.equals(module)){
					matchedModuleValue = value ;					
				}
			} 
		}
		 catch(Exception ex){
			 // Any reflection failure, such as an unknown class name or values that are not
			 // ILogModules, is logged under the module's own logger and yields null.
			 org.apache.log4j.Logger.getLogger(module).error("error in getModule", ex);
			 matchedModuleValue = null;
		 }
		return matchedModuleValue;
	}
  
    private static String getRuntimeInfo(int iDepth) {
    	
    	String info = null;
        
        try {
    		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
    		if (ste.length > iDepth) {
    			String[] stPathParts = ste[iDepth].getClassName().split("\\.");
    			info = stPathParts[stPathParts.length-1]+"."+ste[iDepth].getMethodName()+":"+ ste[iDepth].getLineNumber();
    		}
        }
	    catch (Exception e) {
	    	System.err.println(e.getCause());
	    }       
        return info;
  	}
    
    private static void setProcessInfo()
	{
	    // process ID
	    try {
	    	// Failure leaves mProcessId null, so the ProcId MDC entry is never set.
	    	mProcessId = SystemInfo.getProcessId();
	    	System.out.println("ProccessID = " + mProcessId);
	    }
	    catch (Exception e) {
		    e.printStackTrace();				
	    }
	}
    
    public static void setLogModuleClass(String logModuleClass){
    	// getModule reads this on every lookup, so it can be set or changed at any time and takes
    	// effect on the next message.
    	Logger.logModuleClass = logModuleClass;
    }
}
