/*
 * Walks the target's class and each of its superclasses. For every field carrying the annotation,
 * it looks up a resource id by the annotation's name, finds that view under root and stores it in
 * the field by reflection.
 */
package com.evdavan.sdk.util;

import android.view.View;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.common.ResourceHelper;

import java.lang.reflect.Field;

/**
 * Fills the @ViewInject fields of a holder, fragment or view with the views found under root.
 */
public final class ViewInjector {

    private ViewInjector() {
    }

    public static void inject(Object target, View root) {
        // The fields a superclass declares too, as LoginMethodFragment's buttons.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            inject(target, type, root);
        }
    }

    private static void inject(Object target, Class<?> declaringClass, View root) {
        for (Field field : declaringClass.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            // type is used when set, otherwise defType. When both are empty, the name is looked up
            // as an "id".
            String type = inject.type().length() > 0 ? inject.type() : inject.defType();
            int id = ResourceHelper.getResourceId(root.getContext(), inject.name(), type.length() > 0 ? type : "id");
            View view = root.findViewById(id);
            // A view this root lacks leaves the field as it was: a screen may inject from several roots.
            if (view != null) {
                try {
                    // setAccessible lets private fields be written. The field's type must accept
                    // the found view, because only IllegalAccessException is caught here.
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    LogUtil2.logException("ViewInjector", "inject " + inject.name(), e);
                }
            }
        }
    }
}
