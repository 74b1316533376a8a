package com.lantato.tvc.core.db.transaction;

/**
 * This class is a default implementation of {@link TxAction} that calls a method upon a specified 
 * instance with a specified set of arguments.
 */
public class CallbackAction implements TxAction<Object> {

    private Object instance;
    private String method;
    private Class<?>[] argTypes;
    private Object[] args;

    /**
     * Creates a new action.
     * 
     * @param instance The instance on which a method is to be called. 
     * @param method The name of the method to call.
     * @param argTypes The argument types for the method. If null, the types are taken from the 
     * runtime classes of the arguments.
     * @param args Arguments provided.
     */
    public CallbackAction(Object instance, String method, Class<?>[] argTypes, Object[] args) {
        if (instance == null) throw new NullPointerException();
        if (method == null) throw new NullPointerException();
        this.instance = instance;
        this.method = method;
        this.argTypes = argTypes;
        this.args = args;
    }

    /**
     * Creates a new action.
     * 
     * @param instance The instance on which a method is to be called. 
     * @param method The name of the method to call.
     * @param argType The argument type for the method.
     * @param arg Arguments provided.
     */
    public CallbackAction(Object instance, String method, final Class<?> argType, Object arg) {
        // With a null type and a null argument the call resolves to a no-argument method; with a
        // type given, a null argument is still passed as one value.
        this(instance, method, argType != null ? new Class<?>[] { argType } : null,
                (arg == null && argType == null) ? null : new Object[] { arg });
    }

    /**
     * Runs the action.
     */
    public Object run() throws Exception {
        // Without explicit types, each argument's runtime class is used, so a null argument throws
        // NullPointerException and overloads taking supertypes or primitives are not found.
        Class<?>[] types = argTypes;
        if (types == null && args != null) {
            types = new Class<?>[args.length];
            for (int i = 0; i < types.length; i++) {
                types[i] = args[i].getClass();
            }
        }
        // Only public methods, including inherited ones, are found; exceptions from the target
        // arrive wrapped in InvocationTargetException.
        return instance.getClass().getMethod(method, types).invoke(instance, args);
    }
}
