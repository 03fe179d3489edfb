package com.zalderio.utils;

import com.zalderio.config.PropertiesHandler;

import org.apache.log4j.Logger;

/**
 * Each method hands its message to the log4j logger at its own level when the logger switch is on,
 * and drops it when the switch is off.
 */
public class LogXray 
{
	private static Logger log = Logger.getLogger(LogXray.class.getName());	
	
    public static void info(String message)
    {
    	if(PropertiesHandler.isLoggerActivated()) {log.info(message);}
    }
 
    public static void error(String message)
    {
    	if(PropertiesHandler.isLoggerActivated()) {log.error(message);}
    }
 
    public static void debug(String message)
    {
    	if(PropertiesHandler.isLoggerActivated()) {log.debug(message);}
    }
 
    public static void fatal(String message)
    {
    	if(PropertiesHandler.isLoggerActivated()) {log.fatal(message);}
    }
 
    public static void warn(String message)
    {
    	if(PropertiesHandler.isLoggerActivated()) {log.warn(message);}
    }
	
}
