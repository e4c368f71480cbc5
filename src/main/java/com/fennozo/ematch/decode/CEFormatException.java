/*
 * IOException subtype built only from a message string.
 */
package com.fennozo.ematch.decode;

import java.io.IOException;

public class CEFormatException extends IOException {
    public CEFormatException(String msg)
    {
        super(msg);
    }
};
