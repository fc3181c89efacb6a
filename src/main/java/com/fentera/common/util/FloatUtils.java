/*
 * Rounds a float to int by adding 0.5 and truncating: 2.5 gives 3, while -1.7 gives -1 because the
 * cast truncates toward zero.
 */
package com.fentera.common.util;

public class FloatUtils {
	public static int floatToInt(float f){
		return (int)(0.5f + f);
	}
}
