/*
 * Log severities ordered lowest to highest; Log compares them to filter messages.
 */
package com.sap.lm.sl.analytics.util;

/**
 * The LogLevels
 *
 */
public enum LogLevel
{
	FINEST,
	FINER,
	INFO,
	WARNING,
	ERROR;
}
