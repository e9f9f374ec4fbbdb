/*
 * Authorization failure type that adds no state or behaviour of its own: each constructor forwards
 * its arguments unchanged to the matching KLMException constructor, so keys, arguments, causes and
 * codes are handled by the parent.
 */
package com.ibm.tklm.common.exception;

public class KLMAuthorizationException extends KLMException
{
    private static final long serialVersionUID = 8572388713748068182L;

    /**
     * Public, unlike the hidden no-argument constructors of several sibling exceptions here.
     */
    public KLMAuthorizationException()
    {
    }

    public KLMAuthorizationException(byte[] data, String message)
    {
        super(data, message);
    }

    public KLMAuthorizationException(int major, int minor, String minorMessage)
    {
        super(major, minor, minorMessage);
    }

    public KLMAuthorizationException(int major)
    {
        super(major);
    }

    public KLMAuthorizationException(String messageKey, boolean xlat)
    {
        super(messageKey, xlat);
    }

    public KLMAuthorizationException(String key, Object[] args, Throwable cause)
    {
        super(key, args, cause);
    }

    public KLMAuthorizationException(String key, Object[] args)
    {
        super(key, args);
    }

    /**
     * The string goes to the parent as is; how it is interpreted is decided there.
     */
    public KLMAuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }

    public KLMAuthorizationException(String message)
    {
        super(message);
    }

    public KLMAuthorizationException(Throwable cause)
    {
        super(cause);
    }
}
