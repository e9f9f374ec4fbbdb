// Stand-in for the installer's message binder (com.ibm.cic.common.core.model.internal.NLS); hands on to Eclipse's NLS.
package com.ibm.cic.common.core.model.internal;

public class NLS extends org.eclipse.osgi.util.NLS {
}
