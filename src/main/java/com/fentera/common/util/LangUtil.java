/*
 * Small reflection helpers for reading a class's declared fields, setting a public field by name,
 * mapping three primitive types to their wrappers, and finding bean-style get and set methods.
 * Lookups that fail return null instead of throwing, and setValue prints and swallows its errors,
 * so callers must check results for null.
 */
package com.fentera.common.util;

import android.annotation.SuppressLint;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("DefaultLocale")
public class LangUtil {
    public static Field[] getFields(Class<?> adpater){
        // Only fields declared on this class itself, not inherited ones, and in no guaranteed
        // order.
        return adpater.getDeclaredFields();
    }

    public static void setValue(Object bean, String fieldName, Object oval) {
        try {
            // getField finds only public fields, inherited ones included; a missing or
            // inaccessible field is printed and otherwise ignored.
            Field field = bean.getClass().getField(fieldName);
            field.set(bean, oval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only int, double and float are mapped; other types such as long or boolean come back
     * unchanged.
     */
    public static Class<?> getWrapperClass(Class<?> classz){
        if(classz.equals(int.class)){
            classz = Integer.class;
        }else if(classz.equals(double.class)){
            classz = Double.class;
        }else if(classz.equals(float.class)){
            classz = Float.class;
        }
        return classz;
    }

    public static Method getGetter(Class<?> clazz, String fieldName) throws NoSuchMethodException {
        Method method = null;
        try {
            // Searches declared methods only, so an inherited getter is not found; for field "age"
            // this looks for getAge() and returns null when it is absent.
            method = clazz.getDeclaredMethod("get"+captureName(fieldName), (Class[])null);
        } catch (Exception e) {
        }
        return method;
    }

    public static Method getSetter(Class<?> clazz, String fieldName, Class<?> type) throws NoSuchMethodException {
        Method method = null;
        try {
            // The parameter type must match exactly, so setAge(Integer) is not found when type is
            // int.class.
            method = clazz.getDeclaredMethod("set"+captureName(fieldName), type);
        } catch (Exception e) {
        }
        return method;
    }

    private static String captureName(String name) {
        // Upper-cases only the first character: "userId" becomes "UserId"; an empty name throws,
        // which the callers' catch turns into a null result.
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    public static Field getField(Class<?> adpater, String key) {
		Field field = null;
		try {
			// Declared fields only; a missing key yields null.
			field = adpater.getDeclaredField(key);
		} catch (NoSuchFieldException e) {

		}
		return field;
	}
}
