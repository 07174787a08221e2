/*
 * Converts byte counts to megabytes of 1024*1024 bytes, either statically or for a stored size.
 */
package com.sap.hdb.sl.lib.memory;

import java.math.BigDecimal;

public class Size {
	
	public static long getInMB(long sizeInByte){
		BigDecimal numerator = BigDecimal.valueOf(sizeInByte);
		BigDecimal denominator = BigDecimal.valueOf(1024*1024);
		
		// Rounding mode 0 is ROUND_UP at scale 0, so any partial megabyte counts as a whole one: 1
		// byte gives 1.
		return numerator.divide(denominator,0).longValue();
	}
	
	private long size =0L;
	
	public Size(long sizeInByte){
		size=sizeInByte;
	}
	
	public long get(){
		return size;
	}
	
	public long getInMB(){
		return getInMB(size);
	}

}
