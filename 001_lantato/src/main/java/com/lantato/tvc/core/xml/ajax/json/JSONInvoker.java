/*
 * Adapts the generic invoker to JSON calls. Arguments come from the JSONCall's parsed request. The
 * method's JSON serializer is installed on the response before the call runs. The return value is
 * stored on the JSONResponse, with packReturn used only when the method declares converters or
 * converter extensions.
 */
package com.lantato.tvc.core.xml.ajax.json;

import com.lantato.tvc.core.util.json.JSONRaw;
import com.lantato.tvc.core.util.json.JSONValue;
import com.lantato.tvc.core.xml.ajax.Call;
import com.lantato.tvc.core.xml.ajax.DataType;
import com.lantato.tvc.core.xml.ajax.Response;
import com.lantato.tvc.core.xml.ajax.descriptor.MethodDescriptor;
import com.lantato.tvc.core.xml.ajax.invoker.InvocationContext;
import com.lantato.tvc.core.xml.ajax.invoker.InvokeException;
import com.lantato.tvc.core.xml.ajax.invoker.InvokerImpl;

public class JSONInvoker extends InvokerImpl {

    /**
     * Assumes the call is a JSONCall; any failure, including the cast or parsing, surfaces as
     * InvokeException.
     */
    @Override
    protected DataType[] deserializeArgs(Call call, MethodDescriptor method)
            throws InvokeException {
        try {
            return ((JSONCall)call).getArgument(method);
        } catch(Exception e) {
            throw new InvokeException("Unable to parse arguments", e);
        }
    }

    @Override
    protected void invoke(
            Call call, 
            Response response,
            InvocationContext context,
            MethodDescriptor method,
            Object instance,
            Object []args
    ) throws InvokeException {
        JSONResponse json = (JSONResponse)response;
        // The response is null for calls that expect no return value, so the serializer is only
        // set when there is output to write.
        if(json != null) {
            json.setSerializer(method.getJsonSerializer());
        }
        super.invoke(call, response, context, method, instance, args);
    }
    
    
    @Override
    protected void serializeReturn(Response response, MethodDescriptor method, Object ret) throws InvokeException {
        // JSONValue results are unwrapped to their JSON value; JSONRaw is stored unchanged so it
        // is not converted.
        JSONResponse json = (JSONResponse)response;
        if(ret instanceof JSONValue) {
            json.setReturnValue(((JSONValue)ret).getJSONValue());
        } else if(ret instanceof JSONRaw) {
            json.setReturnValue(ret);
        } else {
            if(method.getHasConverter() || method.getHasConverterExtensions()) {
                json.setReturnValue(packReturn(method, ret));
            } else {
                json.setReturnValue(ret);
            }
        }
    }
}
