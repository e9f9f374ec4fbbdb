/*
 * Repeatable method annotation naming one query parameter; repeats are wrapped into
 * SwaggerQueryParamsArray. Unlike SwaggerParam, required is a string that defaults to "false".
 */
package com.ibm.tklm.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Repeatable(SwaggerQueryParamsArray.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwaggerQueryParam {
	String name();
	String type() default "string";
	String required() default "false";
}
