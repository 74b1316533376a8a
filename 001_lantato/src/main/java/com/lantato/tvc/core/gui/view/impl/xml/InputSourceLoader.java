package com.lantato.tvc.core.gui.view.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.impl.AbstractView;
import com.lantato.tvc.core.gui.view.impl.DefinitionBasedView;

import org.xml.sax.InputSource;

/**
 * Loads the definition of a {@link View} from a XML resource being an {@code InputSource}.
 * 
 */
public class InputSourceLoader extends XMLLoader {
    @Override
    public boolean canLoadView(final Object resource) {
        // Any InputSource is accepted without checking that it can actually be read or parsed.
        if (resource instanceof InputSource) {
            return true;
        }
        return false;
    }

    @Override
    protected XMLViewDef createViewDef(final Object resource) throws TVCException {
        if (resource instanceof InputSource) {
            return createFromInputSource((InputSource) resource);
        }
        return null;
    }

    /**
     * Creates an <tt>XMLViewDef</tt> object based on the passed <tt>InputSource</tt>.
     * 
     * @param source the source to read the view definition from
     * @return the object that defines the view
     */
    protected XMLViewDef createFromInputSource(final InputSource source) {
        // The returned definition wraps the given source, so loading it a second time reads an
        // already consumed stream.
        return new XMLViewDef() {
            @Override
            protected InputSource getInputSource() throws TVCException {
                return source;
            }

            @Override
            protected View createViewImpl() {
                // The view has no name and createCopy returns the same instance, so every copy
                // shares state with the original.
                return new DefinitionBasedView(this) {
                    @Override
                    public String getName() {
                        return null;
                    }

                    @Override
                    protected AbstractView createCopy() throws TVCException {
                        // Returning this means modifications to a copy also affect the view that
                        // produced it.
                        return this;
                    }
                };
            }
        };
    }
}
