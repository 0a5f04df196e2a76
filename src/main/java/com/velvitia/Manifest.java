/*
 * Holds a single nested permission-name constant for the app package.
 */
package com.velvitia;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.velvitia.permission.C2D_MESSAGE";
	}
}
