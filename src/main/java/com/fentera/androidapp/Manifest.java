/*
 * Exposes a single custom permission name as a constant inside a nested class.
 */
package com.fentera.androidapp;

public final class Manifest {
	public static final class permission {
		public static final String androidapp="getui.permission.GetuiService.com.fentera.androidapp";
	}
}
