/*
 * Creates custom attributes that the server may modify but clients may neither modify nor delete,
 * accepting only names with the server prefix.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import java.io.Serializable;
import java.security.InvalidParameterException;

/**
 * A custom attribute whose name carries the server prefix.
 *
 */

public class CustomServer extends Custom
    implements Serializable
{
    private static final long serialVersionUID = 5441413804363014279L;

    public CustomServer(String name)
    {
        super(name, true, false, false);
        // Custom already rejects names with neither prefix, so this check only turns away
        // client-prefixed names.
        if(source == Source.CLIENT_ATTRIBUTE)
        {
            throw new InvalidParameterException();
        }
    }
    public CustomServer(String name, CustomValue value)
    {
        super(name, value, true, false, false);
        if(source == Source.CLIENT_ATTRIBUTE)
        {
            throw new InvalidParameterException();
        }
    }

    /**
     * Custom wraps the text in a JAVA_STRING CustomValue.
     */
    public CustomServer(String name, String value)
    {
        super(name, value, true, false, false);
        if(source == Source.CLIENT_ATTRIBUTE)
        {
            throw new InvalidParameterException();
        }
    }
}
