/*
 * Supplies what rendering a tab page needs: locale, request, HTML writer and user-agent detection,
 * plus the tab group with its index, height and id.
 */
package com.lantato.tvc.core.gui.tabpage;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.UserAgentDetector;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public interface TabPageRenderContext
{

    Locale getLocale();

    HttpServletRequest getRequest();

    HtmlWriter getHtmlWriter();

    UserAgentDetector getUserAgentDetector();

    Tabs getTabs();

    public int getTabsIndex();

    public int getTabsHeight();

    public String getTabsId();

}
