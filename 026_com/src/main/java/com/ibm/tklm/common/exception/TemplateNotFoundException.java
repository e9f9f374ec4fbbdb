/*
 * Reports a missing template, wrapping its name as the sole argument for EXCPT_TEMPLATE_NOT_FOUND.
 */
package com.ibm.tklm.common.exception;

public class TemplateNotFoundException extends KLMTemplateException {
	private static final long serialVersionUID = 8091344086785533607L;

	public TemplateNotFoundException(String name) {
		super(EXCPT_TEMPLATE_NOT_FOUND, new Object[] {name});
	}
}
