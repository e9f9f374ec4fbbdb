/*
 * A serializable bean for a named template that holds its uuid, name, type, application name and
 * template text. All of them are null until their setters run.
 */
package com.ibm.tklm.server.db.vobjects;

import java.io.Serializable;

public class TklmTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;
	private String name;
	private String templateType;
	private String applicationName;
	private String template;

	public TklmTemplate() {
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTemplateType() {
		return templateType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/** The template's XML. */
	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String toString() {
		// Only uuid and name are printed, so the template text itself never appears in a trace.
		return "TklmTemplate[uuid=" + uuid + ", name=" + name + "]";
	}
}
