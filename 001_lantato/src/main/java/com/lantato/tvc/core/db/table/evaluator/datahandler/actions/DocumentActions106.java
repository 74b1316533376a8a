/*
 * Renders the default document action icons into an HTML cell. prepare must run first, since it
 * registers every select expression that populate later reads from the object's selected data.
 * populate turns access rights, versioning flags and per-file lock states into booleans and
 * counts. It always emits a subscription icon, then adds download, checkout, append and update
 * icons only as those values permit. Each icon's onclick opens a popup page that carries the
 * object id.
 */
package com.lantato.tvc.core.db.table.evaluator.datahandler.actions;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.core.db.aef.cdm.CDMUtils;
import com.lantato.tvc.core.db.aef.macro.ParsedStatement;
import com.lantato.tvc.core.db.aef.properties.SuiteStringResource;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.db.table.evaluator.SelectedData;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.html.io.HtmlBuffer;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Default document actions handler.
 * 
 * Creates the subscription, download, checkout, append and update icons,
 * based on the object's access rights, file names, lock states and
 * versioning attributes.
 * 
 */
public class DocumentActions106 extends DocumentActions {

    /**
     * get() on each ParsedStatement yields the expression that prepare registers and populate
     * reads back, so both sides must use the same field.
     */
    private final ParsedStatement suspendVersioning
    = new ParsedStatement("$<attribute[attribute_SuspendVersioning]>");

    /**
     * populate reads each access select as text and treats only "true", in any letter case, as
     * granted.
     */
    private final Statement hasCheckoutAccess = new StatementBuilder()
            .current().access("checkout").toStatement();

    private final Statement hasCheckinAccess = new StatementBuilder()
            .current().access("checkin").toStatement();

    private final Statement hasLockAccess = new StatementBuilder()
            .current().access("lock").toStatement();

    private final Statement hasUnlockAccess = new StatementBuilder()
            .current().access("unlock").toStatement();

    /**
     * When this attribute is true, populate takes file names and lock states from the active
     * version objects instead of from the document's own files.
     */
    private final ParsedStatement moveFilesToVersion
    = new ParsedStatement("$<attribute[attribute_MoveFilesToVersion]>");

    private final ParsedStatement fileNamesOfActiveVersion
    = new ParsedStatement("$<from[relationship_ActiveVersion].to.attribute[attribute_Title]>");

    private final Statement fileName = new StatementBuilder()
            .format().file().name().toStatement();

    private final ParsedStatement activeFileLocked
    = new ParsedStatement("$<from[relationship_ActiveVersion].to.locked>");

    private final Statement locked = new StatementBuilder()
            .locked().toStatement();

    /**
     * Protected, so instances come from DocumentActions.createInstance or from subclasses.
     */
    protected DocumentActions106() {
    }

    @Override
    public void prepare(Column column, EvaluationInput input) {
        // populate reads each of these selects, so any new value read there needs a matching line
        // here.
        input.addSelectBus(Statement.TYPE);
        input.addSelectBus(Statement.ID);
        input.addSelectBus(suspendVersioning.get());
        input.addSelectBus(hasCheckoutAccess);
        input.addSelectBus(hasCheckinAccess);
        input.addSelectBus(hasLockAccess);
        input.addSelectBus(hasUnlockAccess);
        input.addSelectBus(moveFilesToVersion.get());
        input.addSelectBus(fileNamesOfActiveVersion.get());
        input.addSelectBus(fileName);
        input.addSelectBus(activeFileLocked.get());
        input.addSelectBus(locked);
    }

    @Override
    public void populate(Cell cell, EvaluatedData data) {
        SelectedData od = data.getObjectData();

        String objectId = data.getObjectId();
        String type = data.getObjectType();

        CDMUtils.isTypeVersionable(type);

        // equalsIgnoreCase returns false for null, so a missing value counts as no access, just
        // like any text other than true.
        boolean hasCheckoutAccess
        = "true".equalsIgnoreCase(od.getSelectValue(this.hasCheckoutAccess));

        boolean hasLockAccess
        = "true".equalsIgnoreCase(od.getSelectValue(this.hasLockAccess));

        boolean hasCheckinAccess
        = "true".equalsIgnoreCase(od.getSelectValue(this.hasCheckinAccess));

        boolean hasUnlockAccess
        = "true".equalsIgnoreCase(od.getSelectValue(this.hasUnlockAccess));

        boolean isVersioningSuspended
        = "true".equalsIgnoreCase(od.getSelectValue(this.suspendVersioning.get()));

        boolean moveFilesToVersion
        = "true".equalsIgnoreCase(od.getSelectValue(this.moveFilesToVersion.get()));

        List<String> files;
        List<String> locked;

        // Example: with MoveFilesToVersion true and two active versions titled a.doc and b.doc,
        // one of them locked, fileCount is 2 and lockCount is 1.
        if (moveFilesToVersion) {
            files  = toList(od.getSelectValues(this.fileNamesOfActiveVersion.get()));
            locked = toList(od.getSelectValues(this.activeFileLocked.get()));
        } else {
            files  = toList(od.getSelectValues(this.fileName));
            locked = toList(od.getSelectValues(this.locked));
        }

        // lockCount counts entries accepted by StringUtils.isTrue, and fileCount is the size of
        // the file list; the checks below compare the two to tell whether every file is locked.
        int lockCount = countTrue(locked);
        int fileCount = files.size();

        // Tooltips come from the Components string resource, in the locale of the cell's column.
        Locale locale = cell.getColumn().getLocale();
        SuiteStringResource ssr =
                SuiteStringResource.getSuiteStringResource("Components");

        String downloadTip
        = ssr.getProperty("emxComponents.DocumentSummary.ToolTipDownload", locale);

        String checkoutTip
        = ssr.getProperty("emxComponents.DocumentSummary.ToolTipCheckout", locale);

        String checkinTip
        = ssr.getProperty("emxComponents.DocumentSummary.ToolTipCheckin", locale);

        String updateTip
        = ssr.getProperty("emxComponents.DocumentSummary.ToolTipUpdate", locale);

        String subscriptionsTip
        = ssr.getProperty("emxComponents.Command.Subscriptions", locale);

        // One builder serves every icon script and is cleared with setLength(0) before each new
        // script.
        StringBuilder js = new StringBuilder();
        HtmlBuffer buf = getHtmlBuffer(cell);

        // subscriptions
        js.append("tvc.popup('../components/emxCommonFS.jsp");
        // The subscription icon is added for every document, before any access or file check.
        js.append("?functionality=DiscussionsSubscribe");
        js.append("&suiteKey=Components");
        js.append("&objectId=");
        js.append(objectId);
        js.append("',730,450,true);");

        addIcon(buf, null, js.toString(),
                "images/iconSmallSubscription.gif", subscriptionsTip, null
        );

        // download
        if (fileCount > 0 && hasCheckoutAccess && hasLockAccess) {
            // Download needs at least one file plus checkout and lock access, and it still shows
            // when versioning is suspended.
            js.setLength(0);
            js.append("tvc.popup('../components/emxCommonDocumentPreCheckout.jsp?")
            .append("objectId").append("=").append(objectId)
            .append("&action=download")
            .append("',730,450,true);");

            addIcon(buf, null, js.toString(),
                    "images/iconActionDownload.gif", downloadTip, null
            );
        }

        // With versioning suspended, only the subscription icon and possibly the download icon
        // appear.
        if (!isVersioningSuspended) {

            // checkout
            if (   fileCount > 0 && hasCheckoutAccess && hasLockAccess
                && hasCheckinAccess && lockCount != fileCount) {
                // Checkout shows while at least one file is unlocked: 3 files with 2 locks shows
                // it, 3 files with 3 locks hides it.
                js.setLength(0);
                js.append("tvc.popup('../components/emxCommonDocumentPreCheckout.jsp?")
                .append("objectId").append("=").append(objectId)
                .append("&action=checkout")
                .append("',730,450,true);");

                addIcon(buf, null, js.toString(),
                        "images/iconActionCheckOut.gif", checkoutTip, null
                );
            }

            // append, and update when files are locked
            if (hasCheckinAccess && hasUnlockAccess) {

                // Append needs checkin and unlock access but no file, so it also shows for a
                // document with no files; its popup is larger, at 780 by 570.
                js.setLength(0);
                js.append("tvc.popup('../components/emxCommonDocumentPreCheckin.jsp?")
                .append("objectId").append("=").append(objectId)
                .append("&showComments=true&showFormat=true&objectAction=checkin")
                .append("&action=checkout")
                .append("',780,570,true);");

                addIcon(buf, null, js.toString(),
                        "images/iconActionAppend.gif", checkinTip, null
                );

                // Update sits inside the append rights check and also needs at least one locked
                // file.
                if (lockCount > 0) {

                    js.setLength(0);
                    js.append("tvc.popup('../components/emxCommonDocumentPreCheckin.jsp?")
                    .append("objectId").append("=").append(objectId)
                    .append("&showFormat=readonly&showComments=required&objectAction=update&allowFileNameChange=true")
                    .append("&action=checkout")
                    .append("',730,450,true);");

                    addIcon(buf, null, js.toString(),
                            "images/iconActionCheckIn.gif", updateTip, null
                    );
                }
            }
        }

    }

    /**
     * A null list counts as zero, and any entry that StringUtils.isTrue rejects is not counted.
     */
    private int countTrue(List<String> l) {
        int count = 0;
        if (l != null) {
            for (String s : l) {
                if (StringUtils.isTrue(s)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Protected, so a subclass can change how the selected values are turned into a list.
     */
    protected List<String> toList(Iterator<String> itr) {
        return IteratorUtils.toList(itr);
    }

}
