package com.sap.lm.sl.analytics.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A timer utility to measure the times of several operations 
 *
 */
public class Timer
{
	private static SimpleDateFormat tsFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	/**
	 * Zero until start is called; stop before start returns milliseconds since the epoch.
	 */
	private long start = 0;
	
	/**
	 * The time stamp
	 * 
	 * @return
	 * 
	 * The time stamp
	 */
	public static String getTimestamp()
	{
		return tsFormatter.format(Calendar.getInstance().getTime());
	}
	
	/**
	 * The time 
	 * 
	 * @return
	 * 
	 * The time
	 */
	public static long getTime()
	{
		return Calendar.getInstance().getTime().getTime();
	}
	
	/**
	 * Start the timer
	 */
	public void start()
	{
		this.start = System.currentTimeMillis();
	}
	
	/**
	 * Stop the timer
	 * 
	 * @return the milliseconds elapsed since start
	 */
	public long stop()
	{
		// Does not reset start, so repeated calls give cumulative times.
		return System.currentTimeMillis() - this.start;
	}			
}
