package com.fennozo.ematch.decode;

import java.io.IOException;

/**
 * IOException subtype with no message; callers can tell it apart only by its type.
 */
public class CEStreamExhausted extends IOException
{
    // no additional special behavior needed
}
