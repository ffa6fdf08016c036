package com.welvelia.shades.config;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads what a view does on click; the framework keeps it private.
 */
public final class ViewHelper {
    public static View.OnClickListener getOnClickListener(View view) {
        try {
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);
            Field field = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            return (View.OnClickListener) field.get(listenerInfo);
        } catch (Exception e) {
            return null;
        }
    }
}
