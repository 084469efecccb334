package com.dortalin.lorvador.droid.base.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:
 * 属性标识
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Type {
    /**
     * 对象类型
     */
    Class value();

    /**
     * 默认值
     */
    String def_value() default "";
}
