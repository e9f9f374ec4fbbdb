/*
 * Creates custom attributes that clients may modify and delete but the server may not, accepting
 * only names with the client prefix.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import java.io.Serializable;
import java.security.InvalidParameterException;

/**
 * A custom attribute whose name carries the client prefix.
 *
 */

public class CustomClient extends Custom
    implements Serializable
{
    private static final long serialVersionUID = 9137717411038025587L;

    public CustomClient(String name)
    {
        super(name, false, true, true);
        // Custom already rejects names with neither prefix, so this check only turns away
        // server-prefixed names.
        if(source == Source.SERVER_ATTRIBUTE)
        {
            throw new InvalidParameterException();
        }
    }
    public CustomClient(String name, CustomValue value)
    {
        super(name, value, false, true, true);
        if(source == Source.SERVER_ATTRIBUTE)
        {
            throw new InvalidParameterException();
        }
    }

    /**
     * The text is wrapped as a JAVA_STRING value.
     */
    public CustomClient(String name, String value)
    {
        this(name, new CustomValue(value));
    }
}
