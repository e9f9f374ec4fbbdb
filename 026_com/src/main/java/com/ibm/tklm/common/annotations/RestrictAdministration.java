/*
 * Runtime-retained annotation for methods or types with one getRestriction element, which is NONE
 * unless REPLICATION is chosen explicitly.
 */
package com.ibm.tklm.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RestrictAdministration {
	
	enum SpecificRestriction { REPLICATION, NONE };
	
	SpecificRestriction getRestriction() default SpecificRestriction.NONE;
}
