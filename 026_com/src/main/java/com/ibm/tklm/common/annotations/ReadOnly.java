/*
 * Runtime-retained annotation for methods or types; its single property element is READ unless
 * WRITE is given explicitly.
 */
package com.ibm.tklm.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ReadOnly {
	
	enum ReadProperty { READ, WRITE };
	
	ReadProperty property() default ReadProperty.READ;
}
