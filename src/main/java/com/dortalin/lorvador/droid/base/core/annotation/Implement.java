/*
 * Runtime-visible annotation on types that carries one class, read through reflection.
 */
package com.dortalin.lorvador.droid.base.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Implement {
    Class value();
}
