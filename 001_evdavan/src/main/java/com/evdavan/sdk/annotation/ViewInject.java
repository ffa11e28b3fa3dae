/*
 * Declares a field annotation kept at runtime so it can be found by reflection; it names a
 * resource, and both type spellings default to an empty string.
 */
package com.evdavan.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that ViewInjector fills with the view of the named resource. The resource type is
 * given as type or defType; either spelling is read.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {

    String name();

    String type() default "";

    String defType() default "";
}
