/*
 * Repeatable method annotation for one parent/child entry. When a method carries several of them,
 * the compiler wraps them in SwaggerJSONArray. The type element defaults to "string" and required
 * defaults to true.
 */
package com.ibm.tklm.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Repeatable(SwaggerJSONArray.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwaggerJSON {
	String parent();
	String child();
	String type() default "string";
	boolean required() default true;
}
