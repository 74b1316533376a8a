/*
 * Chooses and hosts the handler that renders document action icons into table cells. getInstance
 * builds one shared handler on first use. It returns the office plugin factory's result when that
 * plugin is installed and the call succeeds. Otherwise it returns EMPTY_ACTIONS if
 * AEFUtils.isTenFiveOrLater is false, and DocumentActions106 if it is true. Subclasses inherit a
 * willPopulate that accepts only objects whose type derives from DOCUMENTS, and addIcon, which
 * writes one clickable image link into a cell's HTML buffer.
 */
package com.lantato.tvc.core.db.table.evaluator.datahandler.actions;

import com.lantato.tvc.core.TVCPluginManager;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.impl.HtmlCell;
import com.lantato.tvc.core.html.io.HtmlBuffer;
import com.lantato.tvc.core.util.ObjectUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.reflect.StaticMethodCall;
import com.lantato.tvc.log4j.Logger;

/**
 * Base class for document action handlers.
 * 
 * Populates only objects derived from the DOCUMENTS type and provides
 * the helper that renders an icon link into a cell.
 * 
 */
public abstract class DocumentActions extends AbstractActions {

    /**
     * Reflective handle to a static factory method in another plugin; createInstance calls it only
     * after checking available().
     */
    private static final StaticMethodCall FILEMANAGER_API = new StaticMethodCall(
            "com.lantato.tvc.office.ui.datahandler.actions.ActionsFactory",
            "getMainObjectActions"
    );

    private static final Logger logger = Logger.getLogger(AbstractActions.class);

    private static final SymbolicName type_DOCUMENTS = new SymbolicName("type_DOCUMENTS", "DOCUMENTS");

    /**
     * Blank or whitespace-only names return false without any lookup; an exception from the type
     * lookup is logged and also yields false, so callers get a plain answer.
     */
    public static boolean isTypeDocument(String objectType) {
        if (!StringUtils.isOnlyWhitespaceOrEmpty(objectType)) {
            try {
                TypeInfo ti = TypeInfo.getInstance(objectType);
                return ti != null && ti.isDerivedFrom(type_DOCUMENTS.get());
            } catch (Exception e) {
                logger.error(e, e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Precondition: the cell must be an HtmlCell whose first value is an HtmlCellValue, otherwise
     * the casts throw ClassCastException.
     */
    public static HtmlBuffer getHtmlBuffer(Cell cell) {
        return ((HtmlCell.HtmlCellValue) ((HtmlCell) cell).getFirstValue()).getHtmlBuffer();
    }

    protected DocumentActions() {
    }

    @Override
    public boolean willPopulate(EvaluatedData data) {
        return isTypeDocument(data.getObjectType());
    }
    
    /**
     * volatile lets the double-checked locking in getInstance hand a fully built handler to other
     * threads; the second null check inside the lock stops two threads both creating one.
     */
    private static volatile Actions instance;

    public static Actions getInstance() {
        if (instance == null) {
            synchronized (DocumentActions.class) {
                if (instance == null) {
                    instance = createInstance();
                }
            }
        }
        return instance;
    }
    
    /**
     * If the factory call throws, the exception is dropped and the fallback below is chosen
     * instead.
     */
    private static Actions createInstance() {
        if (TVCPluginManager.isPluginInstalled("office") && FILEMANAGER_API.available()) {
            try {
                return (Actions) ObjectUtils.npeSafeCast(FILEMANAGER_API.call());
            } catch (Exception e) {
                // do nothing
            }
        }
        if (!AEFUtils.isTenFiveOrLater()) {
            return EMPTY_ACTIONS;
        } else {
            return new DocumentActions106();
        }
    }

    /**
     * Writes an anchor wrapping an image whose alt and title are both imgTip, then a non-breaking
     * space so neighbouring icons stay apart; target is written only together with a non-null
     * href.
     */
    protected void addIcon(HtmlBuffer buf, String href, String onclick, String imgSrc, String imgTip, String targetLocation) {
        buf.startElement("a");
        if (onclick != null) {
            buf.addAttribute("onclick", onclick);
        }
        if (href != null) {
            buf.addAttribute("href", href);
            if (targetLocation != null) {
                buf.addAttribute("target", targetLocation);
            }
        }
        buf.startElement("img");
        buf.addAttribute("border", 0);
        buf.addAttribute("src", imgSrc);
        buf.addAttribute("alt", imgTip);
        buf.addAttribute("title", imgTip);
        buf.endElement("a");
        buf.addText("&nbsp;", false);
    }

}
