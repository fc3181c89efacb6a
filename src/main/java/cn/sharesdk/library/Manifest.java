/*
 * Declares a permission name string constant inside a nested permission holder class.
 */
package cn.sharesdk.library;

public final class Manifest {
	public static final class permission {
		public static final String androidapp = "getui.permission.GetuiService.com.fentera.androidapp";
	}
}
