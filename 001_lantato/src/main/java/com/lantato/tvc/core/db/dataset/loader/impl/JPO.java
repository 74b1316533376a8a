/*
 * Loads a flat table by invoking a JPO program and method whose names are resolved from the
 * context on every load. The class implements DataLoader directly and reads no input table. The
 * new bean's own environment, not the context environment, is passed to loadFromJPO.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;

public class JPO implements DataLoader {

    private static final Logger logger = Logger.getLogger(JPO.class);

    private final ResolvableValue jpoName = new ResolvableValue();
    private final ResolvableValue methodName = new ResolvableValue();

    public ResolvableValue getJpoName() {
        return jpoName;
    }

    public void setJpoName(final String jpoName) {
        this.jpoName.set(jpoName);
    }

    public ResolvableValue getMethodName() {
        return methodName;
    }

    public void setMethodName(final String methodName) {
        this.methodName.set(methodName);
    }

    @Override
    public TableBean<?> load(final DataLoaderContext ctx) throws TVCException {
        final String jpo = getJpoName().resolve(ctx);
        final String method = getMethodName().resolve(ctx);

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("About to invoke JPO [program=%s, method=%s]", jpo, method));
        }

        final FlatTableBean dft = ctx.newFlatTableBean();
        // The program and method names are combined through JPOName.create before the bean is
        // loaded from them.
        dft.loadFromJPO(JPOName.create(jpo, method), dft.getEnv());

        return dft;
    }

}
