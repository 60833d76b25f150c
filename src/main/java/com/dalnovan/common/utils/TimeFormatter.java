/*
 * Formats a count of seconds as m:ss, or as h:mm:ss from one hour up; for example, 125 gives 2:05
 * and 3725 gives 1:02:05, while zero or negative gives 0:00.
 */
package com.dalnovan.common.utils;

public class TimeFormatter {

	public static String formatDuration(int seconds) {
		String retVal = "";
		
		if (seconds > 0) {
			
			StringBuilder builder = new StringBuilder();
			
			int hours = seconds / 3600;
			int remainder = seconds % 3600;
			int mins = remainder / 60;
			int secs = remainder % 60;
			
			if (hours != 0) {
				builder.append( String.valueOf( hours ) );
				builder.append(":");
				if ( mins < 10 ) builder.append("0");
			}
			builder.append( String.valueOf( mins ) );
			builder.append(":");
			
			if ( secs < 10 ) builder.append("0");
			builder.append( secs );
			
			retVal = builder.toString();
			
		} else {
			retVal =  "0:00";
		}
		
		return retVal;
	}
}
