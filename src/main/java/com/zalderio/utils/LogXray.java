package com.zalderio.utils;

import com.zalderio.config.PropertiesHandler;

import org.apache.log4j.Logger;

/**
 * Each method checks the logger switch and then does nothing either way, so no message passed here
 * reaches the log4j logger.
 */
public class LogXray 
{
	private static Logger log = Logger.getLogger(LogXray.class.getName());	
	
    public static void info(String message)
    {
    	if(PropertiesHandler.isLoggerActivated()) {}
    }
 
    public static void error(String message)
    {
    	if(PropertiesHandler.isLoggerActivated()) {}
    }
 
    public static void debug(String message)
    {
    	if(PropertiesHandler.isLoggerActivated()) {}
    }
 
    public static void fatal(String message)
    {
    	if(PropertiesHandler.isLoggerActivated()) {}
    }
 
    public static void warn(String message)
    {
    	if(PropertiesHandler.isLoggerActivated()) {}
    }
	
}
