/*
 * Holds permission name strings as constants for code that checks or requests them.
 */
package com.elravo.warpstormandroid;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.elravo.warpstormandroid.permission.C2D_MESSAGE";
		public static final String GETFZUDID = "com.elravo.fzmobile.permission.GETFZUDID";
	}
}
