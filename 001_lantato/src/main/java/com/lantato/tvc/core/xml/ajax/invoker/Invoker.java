package com.lantato.tvc.core.xml.ajax.invoker;

import com.lantato.tvc.core.xml.ajax.Call;
import com.lantato.tvc.core.xml.ajax.Response;

/**
 * An invoker is responsible for invoking a called method and serialize the
 * result to XML.
 */
public interface Invoker {

    /**
     * Invokes a service method and writes response to the given writer.
     *
     * @param call the call to perform
     * @param response the response to write result to
     * @param context context in which service method is called
     * @throws InvokeException if the method invocation fails for any reason
     */
    void invoke(Call call, Response response, InvocationContext context)
            throws InvokeException;

}
