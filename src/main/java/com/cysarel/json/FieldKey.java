package com.cysarel.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON key path of a field, e.g. "native.material.title", split by {@link #separator()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldKey {
    String key();

    /**
     * Set another separator when one part of the key itself contains a dot.
     */
    String separator() default ".";
}
