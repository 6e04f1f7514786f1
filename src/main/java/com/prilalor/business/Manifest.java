/*
 * Holds the package's custom push-message permission name as a compile-time string constant.
 */
package com.prilalor.business;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.prilalor.business.permission.JPUSH_MESSAGE";
	}
}
