/*
 * Runtime-visible field annotation naming an element class and the List class to use, LinkedList
 * unless given.
 */
package com.dortalin.lorvador.droid.base.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.LinkedList;

/**
 * Description:
 * 属性标识
 *
 * @see LinkedList
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ListType {
    Class value();

    Class list() default LinkedList.class;
}
