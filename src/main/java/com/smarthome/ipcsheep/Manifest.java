/*
 * Holds the app's custom permission name as a string constant.
 */
package com.smarthome.ipcsheep;

public final class Manifest {
	public static final class permission {
		public static final String ipcsheep = "getui.permission.GetuiService.com.smarthome.ipcsheep";
	}
}
