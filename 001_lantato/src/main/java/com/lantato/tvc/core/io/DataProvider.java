package com.lantato.tvc.core.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The purpose of the DataProvider interface is to provide a way
 * to generate streams with dynamic data to the framework.
 *
 * Most likely an application would use this method when writing a custom {@link DownloadFileResponse}.
 *
 */
public interface DataProvider {

    /**
     * Called by a {@link DownloadFileResponse} to write the data
     * to the specified stream.
     *
     * Note: This method <b>MUST</b> be able to produce the data even
     * if the &quot;data&quot; is being streamed several times.
     *
     * @param out The destination stream.
     *
     * @throws IOException If any io errors occur.
     */
    public void writeTo(OutputStream out) throws IOException;

}
