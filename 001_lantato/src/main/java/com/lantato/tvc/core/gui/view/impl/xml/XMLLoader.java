package com.lantato.tvc.core.gui.view.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.impl.ViewFactoryImpl;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.List;
import java.util.Locale;

/**
 * Loads the definition of a {@link View} from a XML resource.
 * 
 */
public abstract class XMLLoader implements ViewFactoryImpl.Loader {
    @Override
    public abstract boolean canLoadView(final Object resource);

    @Override
    public String getDisplayName(final Object resource, final Locale locale) throws TVCException {
        // Throws NullPointerException when the resource cannot be handled, because createViewDef
        // then returns null.
        XMLViewDef def = createViewDef(resource);
        // The display name is only filled in by parsing, so the definition must be loaded first.
        def.ensureLoaded();
        MultilingualText text = def.getDisplayName();
        if (text != null) {
            return text.getText(locale);
        }
        return null;
    }

    @Override
    public final View loadView(final Object resource, final Environment env) throws TVCException {
        XMLViewDef def = createViewDef(resource);
        if (def == null) {
            // Reached when loadView is called with a resource this loader's canLoadView rejects.
            throw new NullPointerException("No view?!");
        }
        return def.createView();
    }

    @Override
    public List<String> getAvailableViewNames() throws TVCException {
        // Null means this loader cannot list its views, as opposed to an empty list.
        return null;
    }

    /**
     * Creates a view definition.
     * 
     * @param resource the resource to load the definition from
     * @return the created view definition or <code>null</code>
     * @throws TVCException if a problem occurs
     */
    protected abstract XMLViewDef createViewDef(final Object resource) throws TVCException;
}
