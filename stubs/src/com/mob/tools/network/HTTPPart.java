// Stand-in for Mob's tools library (not served by Maven Central): a request body read from a stream.
package com.mob.tools.network;

import java.io.InputStream;

public abstract class HTTPPart {

    public abstract InputStream getInputStream() throws Throwable;

    /** The body's length in bytes, or -1 when not known. */
    public abstract long length() throws Throwable;
}
