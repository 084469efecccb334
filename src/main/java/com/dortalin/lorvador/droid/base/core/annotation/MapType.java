/*
 * Runtime-visible field annotation naming a value class, a key class (String by default), and a
 * Map class (HashMap by default).
 */
package com.dortalin.lorvador.droid.base.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;

/**
 * Description:
 * 属性标识
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface MapType {
    Class value();

    Class key() default String.class;

    Class map() default HashMap.class;
}
