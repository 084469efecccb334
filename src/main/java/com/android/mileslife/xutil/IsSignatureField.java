/*
 * Marks fields with a boolean flag that defaults to false and is kept at runtime for reflection.
 * @Inherited has no effect on field annotations.
 */
package com.android.mileslife.xutil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface IsSignatureField
{
  boolean IsSignature() default false;
}
