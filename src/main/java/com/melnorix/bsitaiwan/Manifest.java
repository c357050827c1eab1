/*
 * Holds this package's C2D_MESSAGE permission name as a constant string.
 */
package com.melnorix.bsitaiwan;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.melnorix.bsitaiwan.permission.C2D_MESSAGE";
	}
}
