/*
 * Fetches the OAID by reflection on a platform class that may not be present. The constructor
 * looks up the class, creates one instance and resolves its getOAID(Context) method, keeping all
 * three in static fields shared by every instance. getOaid then invokes that method and returns
 * its String result.
 */
package com.alibaba.openid;

import android.content.Context;

import java.lang.reflect.Method;

class ReflectOaidProvider implements OaidProvider {

    private static Class<?> providerClass = null;
    private static Object provider = null;
    private static Method getOaidMethod = null;

    public ReflectOaidProvider() {
        try {//通过反射获取系统 OAID 实现
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            provider = providerClass.newInstance();
            getOaidMethod = providerClass.getMethod("getOAID", Context.class);
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getOaid(Context context) {
        return invokeGetOaid(context, getOaidMethod);
    }


    private static String invokeGetOaid(Context context, Method getOAID) {
        String oaid = null;
        // Returns null if the constructor's lookup failed, the invocation throws, or the method
        // returns null.
        if (provider != null && getOAID != null) {
            try {
                Object result = getOAID.invoke(provider, context);
                if (result != null) {
                    oaid = (String) result;
                }
            } catch (Exception e) {
                oaid = null;
            }
        }
        return oaid;
    }
}
