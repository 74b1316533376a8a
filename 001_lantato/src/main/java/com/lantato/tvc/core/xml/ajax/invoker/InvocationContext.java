package com.lantato.tvc.core.xml.ajax.invoker;

import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;

/**
 * The context in which the method is invoked is communicated to the invoker
 * via this interface. The service can the be invoked in the given transaction
 * context and service descriptors can be accessed. The implementation of this
 * class is responsible for creating and maintaining transaction contexts and
 * for providing the service descriptors.
 *
 */
public interface InvocationContext {

    /**
     * Executes an action in the context for which this context is responsible.
     *
     * @param action the action to execute
     * @param txType the type of transaction
     * @return the result of applying the action
     * @throws TxException if there is an unexpected transaction failure
     */
    Object withContext(TxAction<?> action, TxType txType) throws TxException;

    /**
     * Gets the service descriptor for a service.
     *
     * @param serviceName name of the service
     * @return a service descriptor or null if the service does not exist
     */
    ServiceDescriptor getServiceDescriptor(String serviceName);

}
