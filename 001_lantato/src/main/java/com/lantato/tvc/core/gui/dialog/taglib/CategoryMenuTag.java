package com.lantato.tvc.core.gui.dialog.taglib;

import com.lantato.tvc.core.db.aef.misc.CategoryMenuUtils;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.menubar.MenuBar;
import com.lantato.tvc.core.gui.menubar.taglib.MenuBarTag;
import com.lantato.tvc.core.gui.menubar.util.JSMenuWriter;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.ResourceUtils;
import com.lantato.tvc.core.gui.resource.ThemeArtifact;
import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * Tag that renders the category menu bar of a page. By default, the
 * {@link MenuBar} is retrieved from request scope on the following
 * key {@value #CATEGORY_MENU_KEY}, but you can override this
 * behavior by overriding the {@link #findMenuBar()} method.
 *
 */
public class CategoryMenuTag extends MenuBarTag {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Default name used when storing the {@link MenuBar} object in request scope.
     */
    public static final String CATEGORY_MENU_KEY = "categoryMenu";
    
    /**
     * Convenience-method for binding a Category {@link MenuBar} object in request
     * scope.
     * 
     * @param request current {@link HttpServletRequest}
     * @param categoryMenu category menu
     */
    public static void bindCategoryMenu(HttpServletRequest request, MenuBar categoryMenu) {
        // A null menu is ignored, so an earlier binding under the same key stays in place rather
        // than being cleared.
        if (categoryMenu != null) {
            request.setAttribute(CATEGORY_MENU_KEY, categoryMenu);
        }
    }

    /**
     * Required resources
     */
    private static final Resource [] RESOURCES =
        {
            new ThemeArtifact(new String []{ 
                    "core-menubar", "dialog-page-common", "tvc-ui-default" }
            ),
            new JavaScriptRef("/tvc/core/scripts/tvcCommonScript.js"),
            new JavaScriptRef("/tvc/core/scripts/tvcMenubar.js")
        };
    
    
    /**
     * The required scripts and theme artifacts are written before the menu bar markup that depends
     * on them.
     */
    @Override
    protected void render(HttpServletRequest request, JSMenuWriter writer, HtmlWriter out, MenuBar menuBar) {
        ResourceUtils.renderResources(request, out, RESOURCES);
        super.render(request, writer, out, menuBar);
    }
    
    @Override
    public MenuBar findMenuBar() {
        // Anything other than a MenuBar under the key, including nothing at all, is treated as
        // having no menu bar.
        Object o = pageContext.getRequest().getAttribute(CATEGORY_MENU_KEY);
        if (o instanceof MenuBar) {
            return (MenuBar) o;
        } else {
            return null;
        }
    }
    
    
    /**
     * Convenience-method for binding a Category {@link Menu} object in request
     * scope. Note that a {@link MenuBar} object is
     * constructed if a {@link Menu} object is passed.
     * 
     * @param request current {@link HttpServletRequest}
     * @param categoryMenu category menu
     */
    public static void bindCategoryMenu(HttpServletRequest request, Menu categoryMenu) {
        // The menu is wrapped into a new MenuBar and bound through the MenuBar overload; a null
        // menu leaves the request untouched.
        if (categoryMenu != null) {
            bindCategoryMenu(request, CategoryMenuUtils.insertMenu(null, categoryMenu));
        }
    }
    
}
