/*
 * Repeatable method annotation naming one parameter, with type defaulting to "string" and required
 * to true. Repeated uses are wrapped into SwaggerObject.
 */
package com.ibm.tklm.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Repeatable(SwaggerObject.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwaggerParam {
	
	String name();
	String type() default "string";
	boolean required() default true;
	
}
