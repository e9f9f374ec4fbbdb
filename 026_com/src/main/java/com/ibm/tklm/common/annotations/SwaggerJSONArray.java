/*
 * Container for repeated SwaggerJSON annotations on one method, which are held in its value array.
 */
package com.ibm.tklm.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwaggerJSONArray {
	public SwaggerJSON[] value();
}
