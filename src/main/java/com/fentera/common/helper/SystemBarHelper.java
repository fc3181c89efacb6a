package com.fentera.common.helper;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Translucent ("immersive") system bars. Only window flags are set, so it may run before
 * super.onCreate and before the content view is set.
 */
public class SystemBarHelper {

	public static void initSystemBar(Activity activity) {
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat; older devices keep opaque bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Both bars become translucent, so the content draws beneath them.
	 */
	public static void setStatusAndNavagationTransparent(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
}
