package com.lantato.tvc.core.gui.view;

import com.lantato.tvc.core.TVCException;

/**
 * Interface that should be implemented by classes that wish to have Views.
 */
public interface ViewSupport {
    /**
     * Implementations hold one current view and the names of views the user may switch to.
     */
    public void setView(View view);

    public View getView();

    public void setChoosableViews(String[] viewNames);

    public String[] getChoosableViews();

    public boolean isViewChangeable();

    public boolean isTableChangeable();

    public boolean isVisualsChangeable();

    public void setViewFactory(ViewFactory viewFactory);

    public ViewFactory getViewFactory();

    /**
     * Resolves the name to a view, which may fail with TVCException.
     */
    public void setView(String viewName) throws TVCException;
}
