package com.lantato.tvc.core.xml.ajax.invoker;

import com.lantato.tvc.core.TVCLA;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.xml.ajax.Call;
import com.lantato.tvc.core.xml.ajax.DataType;
import com.lantato.tvc.core.xml.ajax.Response;
import com.lantato.tvc.core.xml.ajax.cache.CacheException;
import com.lantato.tvc.core.xml.ajax.converter.Converter;
import com.lantato.tvc.core.xml.ajax.converter.ConvertionException;
import com.lantato.tvc.core.xml.ajax.descriptor.MethodDescriptor;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;
import com.lantato.tvc.core.xml.ajax.serializer.SerializeException;
import com.lantato.tvc.core.xml.ajax.serializer.XmlSerializer;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Element;

/**
 * The default invoker implementation. The arguments of a call are first
 * deserialized and unpacked. The service method is then invoked, within a
 * transaction of the corresponding type if the method uses the context, and
 * the execution is traced. The return value is packed and serialized to the
 * response.
 */
public class InvokerImpl implements Invoker {

    /**
     * The logger used for registering log messages.
     */
    private static final Logger logger = Logger.getLogger(InvokerImpl.class);

    /**
     * The action that will invoke the methods.
     */
    protected class InvokeAction implements TxAction<Object> {
        private final Method    method;
        private final Object    instance;
        private final Object[]  args;

        public InvokeAction(Method method, Object instance, Object[] args) {
            this.method = method;
            this.instance = instance;
            this.args = args;
        }

        /**
         * @see com.lantato.tvc.core.db.transaction.TxAction#run()
         */
        @Override
        public Object run() throws Exception {
            // Runs inside the transaction context chosen by the invocation context, so tracking
            // and the reflective call share that transaction.
            try {

                // Track the service call for the current user if enabled
                if (TVCLA.isEnabled()) {
                    TVCLA.track(instance, TxManager.getCurrentUser());
                }

                return method.invoke(instance, args);
            }
            catch (InvocationTargetException e) {
                // Unwrapping lets the transaction manager and callers see the service's own
                // exception rather than the reflection wrapper.
                Throwable target = e.getTargetException();
                if (target instanceof Exception) {
                    throw (Exception) target;
                }
                else if (target instanceof Error) {
                    throw (Error) target;
                }
                else {
                    // A Throwable that is neither Exception nor Error cannot be rethrown from run,
                    // so only its message is kept.
                    throw new InvokeException(target.getMessage());
                }
            }
        }

    }

    /**
     * @see com.lantato.tvc.core.xml.ajax.invoker.Invoker#invoke(
     * com.lantato.tvc.core.xml.ajax.Call,
     * com.lantato.tvc.core.xml.ajax.Response,
     * com.lantato.tvc.core.xml.ajax.invoker.InvocationContext)
     */
    @Override
    public void invoke(Call call, Response response, InvocationContext context) throws InvokeException {
        // The response is not checked because the overloaded invoke accepts a null response and
        // then writes nothing.
        if (call == null) {
            throw new IllegalArgumentException("call argument is null");
        }
        if (context == null) {
            throw new IllegalArgumentException("context argument is null");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("About to get service descriptor: " + call.getServiceName());
        }
        ServiceDescriptor service = context.getServiceDescriptor(call.getServiceName());

        // An unknown service is reported with a message key so the client can show a localized
        // error naming the service.
        if (service == null) {
            logger.warn("Failed to get service descriptor: " + call.getServiceName());
            // Service does not exist
            throw new InvokeException("Failed to get service descriptor: " + call.getServiceName(),
                    "tvc.core.xml.ajax.invoker.error.noService",
                    new Object[] { call.getServiceName() });
        }

        MethodDescriptor method;
        Object instance = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("About to get method descriptor: " + call.getMethodName());
            }
            // Get service method
            method = service.getMethodDescriptor(call.getMethodName());
        }
        catch (NoSuchMethodException e) {
            logger.warn("Failed to get method descriptor: " + call.getMethodName(), e);
            // Method does not exist
            throw new InvokeException("Failed to get method descriptor: " + call.getMethodName(),
                    e, "tvc.core.xml.ajax.invoker.error.noSuchMethod",
                    new Object[] { call.getMethodName(), call.getServiceName() });
        }
        // Service instances come from a cache, so a failure here is a CacheException rather than a
        // construction error.
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("About to get service instance: " + service.getName());
            }
            instance = service.getInstance();
        }
        catch (CacheException e) {
            logger.warn("Failed to get service instance", e);
            throw new InvokeException("Failed to get service instance", e,
                    "tvc.core.xml.ajax.invoker.error.noServiceInstance",
                    new Object[] { call.getServiceName() });
        }

        // Deserialize arguments
        DataType[] packedArgs = deserializeArgs(call, method);

        // Convert arguments
        Object[] args = unpackArgs(method, packedArgs);

        // Invoke
        invoke(call, response, context, method, instance, args);
    }

    /**
     * Invokes the given method in the given context and creates the response
     * message.
     *
     * @param call the call that should be invoked
     * @param response the response that will be created or null if no
     * response should be written
     * @param context the context used when the method uses a transaction
     * @param method the method that should be invoked
     * @param instance the instance of the service
     * @param args unpacked arguments
     * @throws InvokeException if an error occured during the invoke
     */
    protected void invoke(
            Call call,
            Response response,
            InvocationContext context,
            MethodDescriptor method,
            Object instance,
            Object[] args) throws InvokeException {
        Object returnValue = null;

        try {
            boolean useContext = method.getUseContext();
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("About to invoke service method [useContext=%b]", useContext));
            }

            // Tracing is ended only if this call started it, so a nested call does not close an
            // outer trace.
            boolean trace = Tracer.startTrace();

            // Only methods marked to use the context run inside a transaction of their declared
            // type; others are invoked directly and are not tracked.
            if (useContext) {
                returnValue = context.withContext(
                        new InvokeAction(method.getMethod(), instance, args),
                        method.getTxType());
            }
            else {
                returnValue = method.getMethod().invoke(instance, args);
            }

            // If the invocation throws, the trace is not ended here.
            if (trace) {
                Tracer.endTrace(String.format("Ajax [service=%s, method=%s]",
                        call.getServiceName(), call.getMethodName()));
            }

        }
        catch (Exception e) {
            // Every failure, including exceptions thrown by the service itself, is wrapped with
            // the service and method names for the client.
            throw new InvokeException("Failed to invoke service method", e,
                    "tvc.core.xml.ajax.invoker.error.invokeError",
                    new Object[] { call.getMethodName(), call.getServiceName() });
        }

        // Create response
        if (response != null) {
            serializeReturn(response, method, returnValue);
        }
    }

    /**
     * Deserializes all arguments for a service method.
     *
     * @param call object containing all element arguments for a service method
     * @param method the method whose serializer is used
     * @return the packed representation
     * @throws InvokeException if an error occured during the deserialization
     */
    protected DataType[] deserializeArgs(Call call, MethodDescriptor method)
            throws InvokeException {
        XmlSerializer serializer = method.getXmlSerializer();
        Element[] elementArgs = call.getArguments();
        // One packed value per XML argument element; an empty argument list yields an empty array.
        DataType[] packedArgs = new DataType[elementArgs.length];

        if (logger.isDebugEnabled()) {
            logger.debug("About to deserialize arguments: " + elementArgs.length);
        }

        for (int i = 0; i < elementArgs.length; i++) {
            try {
                packedArgs[i] = serializer.deserialize(elementArgs[i]);
            }
            catch (SerializeException e) {
                logger.warn("Failed to deserialize argument: " + elementArgs[i].getTagName());
                throw new InvokeException("Failed to deserialize argument: " +
                        elementArgs[i].getTagName(), e,
                        "tvc.core.xml.ajax.invoker.error.deserializeArgs",
                        new Object[] { elementArgs[i].getTagName() });
            }
        }
        return packedArgs;
    }

    /**
     * Serialize the return value for a service method.
     *
     * @param response the response to create
     * @param method the method that returned the value
     * @param returnValue the return value to serialize
     * @throws InvokeException if an error occured during the serialization
     */
    protected void serializeReturn(Response response, MethodDescriptor method,
            Object returnValue) throws InvokeException {

        // The return value is first converted to a DataType and then written as XML, the reverse
        // of deserialize followed by unpack for arguments.
        serializeReturn(response, method, packReturn(method, returnValue));
    }

    private void serializeReturn(Response response, MethodDescriptor method,
            DataType packedReturnValue) throws InvokeException {

        XmlSerializer serializer = method.getXmlSerializer();

        try {
            if (logger.isDebugEnabled()) {
                logger.debug("About to serialize return value");
            }

            serializer.serialize(packedReturnValue, response.getReturn());
        }
        catch (SerializeException e) {
            logger.warn("Failed to serialize return value", e);
            throw new InvokeException("Failed to serialize return value", e,
                    "tvc.core.xml.ajax.invoker.error.serializeReturn",
                    new Object[] { packedReturnValue });
        }
    }

    /**
     * Unpacks all arguments for a service method.
     *
     * @param method the method the arguments are unpacked for
     * @param packedArgs the packed arguments
     * @return the unpacked representation
     * @throws InvokeException if an error occured during the unpack
     */
    protected Object[] unpackArgs(MethodDescriptor method, DataType[] packedArgs)
            throws InvokeException {
        Method callMethod = method.getMethod();
        Class<?>[] paramTypes = callMethod.getParameterTypes();

        if (logger.isDebugEnabled()) {
            logger.debug("About to unpack arguments: " + packedArgs.length);
        }

        // A missing parameter type array is treated as a method with no parameters; the -1 only
        // marks that case.
        int methodArgCount = paramTypes != null ? paramTypes.length : -1;
        // Fewer arguments than parameters are allowed: the remaining entries stay null, so a
        // method with two parameters called with one receives null for the second.
        if (paramTypes != null && methodArgCount < packedArgs.length) {
            logger.warn("Too many arguments: " + packedArgs.length + " expected: " + methodArgCount);
            throw new InvokeException("Too many arguments",
                    "tvc.core.xml.ajax.invoker.error.tooManyArgs",
                    new Object[] { method.getName(), packedArgs.length, methodArgCount });
        }
        else if (paramTypes == null && packedArgs.length > 0) {
            logger.warn("Too many arguments: " + packedArgs.length + " expected: 0");
            throw new InvokeException("Too many arguments",
                    "tvc.core.xml.ajax.invoker.error.tooManyArgs",
                    new Object[] { method.getName(), packedArgs.length, 0 });
        }

        Converter converter = method.getConverter();
        Object[] args = null;

        if (paramTypes != null) {
            args = new Object[paramTypes.length];

            // The loop runs over the supplied arguments, not the parameters, which is what leaves
            // trailing parameters null.
            for (int i = 0; i < packedArgs.length; i++) {
                try {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Unpacking argument " + i + ": " + packedArgs[i]);
                    }
                    args[i] = converter.unpack(packedArgs[i], paramTypes[i],
                            method.getConverterExtensions());
                }
                catch (ConvertionException e) {
                    logger.warn("Failed to unpack argument: " + packedArgs[i] +
                            " to type " + paramTypes[i].getName(), e);
                    throw new InvokeException("Failed to unpack argument", e,
                            "tvc.core.xml.ajax.invoker.error.unpackArg",
                            new Object[] { packedArgs[i], paramTypes[i].getName() });
                }
            }
        }

        // Returns null when there are no parameter types, which reflective invocation accepts for
        // a method with no arguments.
        return args;
    }

    /**
     * Pack the return value from a service method.
     *
     * @param method the method that returned the value
     * @param returnValue the return value from the service method
     * @return the packed object
     * @throws InvokeException if an error occured during the pack
     */
    protected DataType packReturn(MethodDescriptor method, Object returnValue)
            throws InvokeException {
        Converter converter = method.getConverter();

        try {
            if (logger.isDebugEnabled()) {
                logger.debug("About to pack return value");
            }

            // A null return value is still passed to the converter, so how void or null results
            // are represented is decided there.
            return converter.pack(returnValue, method.getConverterExtensions());
        }
        catch (ConvertionException e) {
            logger.warn("Failed to pack return value", e);
            throw new InvokeException("Failed to pack return value", e,
                    "tvc.core.xml.ajax.invoker.error.packReturn",
                    new Object[] { returnValue });
        }
    }

}
