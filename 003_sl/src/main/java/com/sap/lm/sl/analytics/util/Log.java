package com.sap.lm.sl.analytics.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

/**
 * A simple static logger for logging to std-out or file
 *
 */
public class Log
{
	/**
	 * After setLogFile succeeds both streams point at the file, so errors and regular output share
	 * it.
	 */
	private static PrintStream out = System.out;
	private static PrintStream err = System.err;
	private static LogLevel logLevel = LogLevel.INFO;

	/**
	 * Sets the log level
	 *
	 * @param levelStr the log level name
	 */
	public static void setLogLevel(String levelStr)
	{
		try
		{
			// A null name keeps the current level; names must match the enum constants exactly,
			// e.g. "INFO", not "info".
			if (levelStr != null)
				logLevel = LogLevel.valueOf(levelStr);
		}
		catch (IllegalArgumentException e)
		{
			error("Illegal Log Level \"%s\"", levelStr);
		}
	}

	/**
	 * Sets the log level
	 *
	 * @param level the log level
	 */
	public static void setLogLevel(LogLevel level)
	{
		logLevel = level;
	}

	/**
	 * Sets the name of the log file
	 *
	 * @param logFileName the log file name
	 */
	public static void setLogFile(String logFileName)
	{
		// If the log file is not set, then keep the current streams
		if (logFileName == null)
			return;

		// Open a new log file
		File logFile = new File(logFileName);
		// Written to the previous stream, before out is replaced.
		info("Log File: %s", logFile.getAbsolutePath());
		try
		{
			out = new PrintStream(logFile);
		}
		catch (FileNotFoundException e)
		{
			// On failure err also ends up on System.out, because of the assignment below.
			out = System.out;
			error("Cannot open log file \"%s\"", logFile);
		}
		err = out;
	}

	/**
	 * Log an exception stack trace
	 * 
	 * @param t
	 *            the exception
	 */
	public static void stackTrace(Exception t)
	{
		// Always printed, whatever the level, as this overload of print does no level check.
		print(err, "FATAL", "Stack trace");
		t.printStackTrace(err);
	}

	/**
	 * Log a message of level FINEST
	 * 
	 * @param msg
	 *            the message
	 */
	public static void finest(String msg)
	{
		// Single-argument overloads print msg as is, so a "%" in it is not treated as a format.
		print(out, LogLevel.FINEST, msg);
	}

	/**
	 * Log a message of level FINEST
	 * 
	 * @param msg
	 *            the message
	 * @param params
	 *            the parameters
	 */
	public static void finest(String msg, Object... params)
	{
		// Levels compare by declaration order; a message is dropped only when the configured level
		// is higher.
		if (logLevel.compareTo(LogLevel.FINEST) > 0)
			return;
		
		print(out, LogLevel.FINEST, String.format(msg, params));
	}

	/**
	 * Log a message of level FINER
	 * 
	 * @param msg
	 *            the message
	 */
	public static void finer(String msg)
	{
		print(out, LogLevel.FINER, msg);
	}

	/**
	 * Log a message of level FINER
	 * 
	 * @param msg
	 *            the message
	 * @param params
	 *            the parameters
	 */
	public static void finer(String msg, Object... params)
	{
		// Check the log level before formatting (which takes some time)
		if (logLevel.compareTo(LogLevel.FINER) > 0)
			return;
		
		print(out, LogLevel.FINER, String.format(msg, params));
	}

	/**
	 * Log a message of level INFO
	 * 
	 * @param msg
	 *            the message
	 */
	public static void info(String msg)
	{
		print(out, LogLevel.INFO, msg);
	}

	/**
	 * Log a message of level INFO
	 * 
	 * @param msg
	 *            the message
	 * @param params
	 *            the parameters
	 */
	public static void info(String msg, Object... params)
	{
		// Check the log level before formatting (which takes some time)
		if (logLevel.compareTo(LogLevel.INFO) > 0)
			return;
		
		print(out, LogLevel.INFO, String.format(msg, params));
	}

	/**
	 * Log a message of level WARNING
	 * 
	 * @param msg
	 *            the message
	 */
	public static void warning(String msg)
	{
		print(out, LogLevel.WARNING, msg);
	}

	/**
	 * Log a message of level WARNING
	 * 
	 * @param msg
	 *            the message
	 * @param params
	 *            the parameters
	 */
	public static void warning(String msg, Object... params)
	{
		// Check the log level before formatting (which takes some time)
		if (logLevel.compareTo(LogLevel.WARNING) > 0)
			return;
		
		print(out, LogLevel.WARNING, String.format(msg, params));
	}

	/**
	 * Log a message of level ERROR
	 * 
	 * @param msg
	 *            the message
	 */
	public static void error(String msg)
	{
		print(err, LogLevel.ERROR, msg);
	}

	/**
	 * Log a message of level ERROR
	 * 
	 * @param msg
	 *            the message
	 * @param params
	 *            the parameters
	 */
	public static void error(String msg, Object... params)
	{
		// Check the log level before formatting (which takes some time)
		if (logLevel.compareTo(LogLevel.ERROR) > 0)
			return;
		
		print(err, LogLevel.ERROR, String.format(msg, params));
	}

	
	/**
	 * Logs to the stream
	 * 
	 * @param pS
	 *            the stream
	 * @param level
	 *            the log level            
	 * @param msg
	 *            the message
	 */
	private static void print(PrintStream pS, LogLevel level, String msg)
	{
		// ERROR is the highest level, so ERROR messages are never filtered.
		if (logLevel.compareTo(level) > 0)
			return;
		
		print(pS, level.toString(), msg);
	}
	
	/**
	 * Logs to the stream
	 * 
	 * @param pS
	 *            the stream
	 * @param level
	 *            the log level name
	 * @param msg
	 *            the message
	 */
	private static void print(PrintStream pS, String level, String msg)
	{
		// Level name right-aligned in 7 characters, the length of "WARNING"; lines end in "\n" on
		// every platform.
		pS.printf("[%s] %7s %s\n", Timer.getTimestamp(), level, msg);
	}
}
