/*
 * Keeps one process-wide registry that maps handler names to shared AutoCompleteHandler instances.
 * The registry is built on first use with six built-in names. Both register and get go through
 * getRegistry, so the registry exists before it is touched. Names that are looked up but not
 * registered fall through to handleNonExistingKey.
 */
package com.lantato.tvc.core.gui.autocomplete;

import com.lantato.tvc.core.gui.autocomplete.impl.BusinessObjectHandler;
import com.lantato.tvc.core.gui.autocomplete.impl.CellRangeValuesHandler;
import com.lantato.tvc.core.gui.autocomplete.impl.DataSetHandler;
import com.lantato.tvc.core.gui.autocomplete.impl.OrganizationHandler;
import com.lantato.tvc.core.gui.autocomplete.impl.TypeHandler;
import com.lantato.tvc.core.gui.autocomplete.impl.UserHandler;
import com.lantato.tvc.core.util.Registry;

public class AutoCompleteFactory {
    private static final String TYPE_HANDLER = "type";
    private static final String USER_HANDLER = "user";
    private static final String ORGANIZATION_HANDLER = "organization";
    private static final String BUSINESS_OBJECT_HANDLER = "businessobject";
    private static final String TABLE_CELL_RANGE = "tablecellranges";
    private static final String DATA_SET = "dataset";
    private static Registry<AutoCompleteHandler> registry = null;

    private AutoCompleteFactory() {
    }

    /**
     * Double-checked creation: the unlocked check skips locking after the first call, and the
     * second check inside the lock stops two threads that both saw null from each building a
     * registry.
     */
    private static Registry<AutoCompleteHandler> getRegistry() {
        if (registry == null) {
            synchronized (AutoCompleteHandler.class) {
                if (registry == null) {
                    registry = new Registry<AutoCompleteHandler>(
                            AutoCompleteHandler.class,
                            "tvc.core.autoCompleteHandler") {
                        // The six built-in handlers, keyed by the name constants above.
                        @Override
                        protected void registerDefaults() {
                            register(TYPE_HANDLER, new TypeHandler());
                            register(USER_HANDLER, new UserHandler());
                            register(ORGANIZATION_HANDLER, new OrganizationHandler());
                            register(BUSINESS_OBJECT_HANDLER, new BusinessObjectHandler());
                            register(TABLE_CELL_RANGE, new CellRangeValuesHandler());
                            register(DATA_SET, new DataSetHandler());
                        }

						// Unknown keys are treated as handler class names
						@Override
						protected AutoCompleteHandler handleNonExistingKey(String key) {
							return add(key, key);
						}
                    };
                }
            }
        }
        return registry;
    }

    /**
     * Adds a handler under a name, first creating the registry with its defaults if needed.
     */
    public static void register(String name, AutoCompleteHandler handler) {
        getRegistry().register(name, handler);
    }

    public static AutoCompleteHandler get(String name) {
        return getRegistry().get(name);
    }
}
