/*
 * Returns the current epoch milliseconds plus a random 0 to 99, as a decimal string.
 */
package com.dalnovan.common.utils;

import java.security.SecureRandom;

public class UniqueIdGenerator {

	public static String generateUniqueId() {
		SecureRandom random = new SecureRandom();
		return String.valueOf(System.currentTimeMillis() + Math.abs(random.nextInt(100)));
	}
	
	
}
