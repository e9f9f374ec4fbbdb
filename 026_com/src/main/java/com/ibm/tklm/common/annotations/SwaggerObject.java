/*
 * Method annotation that acts as SwaggerParam's container and is itself repeatable. When it is
 * repeated, the compiler gathers the copies into SwaggerParamArray.
 */
package com.ibm.tklm.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Repeatable(SwaggerParamArray.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwaggerObject {
	
	public SwaggerParam[] value();
	
}
