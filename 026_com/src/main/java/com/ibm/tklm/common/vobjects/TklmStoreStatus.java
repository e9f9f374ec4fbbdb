/*
 * Serializable holder that pairs an integer status, zero by default, with an optional exception.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

public class TklmStoreStatus implements Serializable {

    private static final long serialVersionUID = -4124341011055874016L;
    Exception exCeption = null;
    int status = 0;


}
