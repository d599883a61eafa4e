/*
 * Calls a method by name through reflection, working out the parameter types from the runtime
 * classes of the arguments. Both methods do the same lookup; invokeIntMethod also unboxes the
 * result to int.
 */
package com.amap.location.support.util;

import java.lang.reflect.Method;

public class ReflectUtil {

    public ReflectUtil() {
    }

    /**
     * Only methods declared on the object's own class are found, not inherited ones. Integer
     * arguments are looked up as int, but other wrappers stay boxed, so a long parameter does not
     * match a Long argument. A null argument throws NullPointerException at getClass.
     */
    public static Object invokeMethod(Object obj, String methodName, Object... values) throws Exception {
        Class cls = obj.getClass();
        Class[] classTypes = new Class[values.length];

        for(int i = 0; i < classTypes.length; ++i) {
            classTypes[i] = values[i].getClass();
            if (classTypes[i] == Integer.class) {
                classTypes[i] = Integer.TYPE;
            }
        }

        Method method = cls.getDeclaredMethod(methodName, classTypes);
        // This allows private methods to be called.
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }

        return method.invoke(obj, values);
    }

    public static int invokeIntMethod(Object obj, String methodName, Object... values) throws Exception {
        Class cls = obj.getClass();
        Class[] classTypes = new Class[values.length];

        for(int i = 0; i < classTypes.length; ++i) {
            classTypes[i] = values[i].getClass();
            if (classTypes[i] == Integer.class) {
                classTypes[i] = Integer.TYPE;
            }
        }

        Method method = cls.getDeclaredMethod(methodName, classTypes);
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }

        // The cast and unboxing throw if the method returns null or a value that is not an
        // Integer.
        return (Integer)method.invoke(obj, values);
    }
}
