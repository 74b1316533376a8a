/*
 * Builds a plain-text summary of when TVC started and of each loaded component's version, build
 * date and license, and shows it on the "view" page. performPrivileged calls getTVCInfo and passes
 * the text to addGlobalError as the argument of the message key
 * tvc.core.error.tvcExceptionDefault. getTVCInfo is package-visible, and CollectLogFilesAction
 * reuses it for version-info.txt. It first compares every component against the first one, then
 * picks a compact layout with a shared header or a detailed per-component layout.
 */
package com.lantato.tvc.core.actions.admin;

import com.lantato.ipp.LicenseType;
import com.lantato.tvc.core.TVCComponent;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action which shows information about the current TVC runtime version and loaded
 * components.
 *
 */
public class AboutTVCAction extends PrivilegedUserAction {

    /**
     * Creates a detailed info string with information about the versions of TVC and the
     * running components.
     *
     * @return A String with information about the TVC version and the loaded components
     *         versions
     */
    static String getTVCInfo() {
        StringBuffer s = new StringBuffer();
        s.append("TVC Info\n");
        // Left-padding an empty string to 80 with '-' yields an 80-dash separator line.
        s.append(StringUtils.leftpad("", 80, '-')).append("\n");
        s.append("Started up : ");
        s.append(DateUtils.formatISO8601DateTime(TVCSystem.getInstance().getStartupTime()));
        s.append("\n");
        // allSame covers version string and build date together, while licenseTypeSame is tracked
        // separately and only changes what the compact layout prints.
        boolean allSame = true;
        String version = null;
        // Placeholder until the first component supplies a real build date.
        long buildDate = -1;
        LicenseType licenseType = null;
        boolean licenseTypeSame = true;
        TVCComponent[] c = TVCComponent.getComponents();
        for (TVCComponent component : c) {
            // A null version marks the first component, which becomes the baseline the others are
            // compared against.
            if (version == null) {
                version = component.getVersionString();
                buildDate = component.getBuildDate();
                licenseType = component.getLicenseType();
            } else {
                // Components "1.0" and "1.0" with equal build dates keep allSame true; a third at
                // "1.1", or with another build date, makes it false.
                if (!version.equals(component.getVersionString())
                        || buildDate != component.getBuildDate()) {
                    allSame = false;
                }
                // License types are compared with != rather than equals.
                if (licenseType != component.getLicenseType()) {
                    licenseTypeSame = false;
                }
            }
        }
        // With no components, allSame stays true and this branch still runs, appending "null" for
        // the version and license and formatting the build date -1.
        if (allSame) {
            s.append("Build Date : ").append(DateUtils.formatISO8601Date(buildDate)).append(
                    "\n");
            s.append("Version : ").append(version).append("\n");
            if (licenseTypeSame) {
                s.append("License : ").append(licenseType).append("\n");
            }
            s.append("\nComponents\n");
            for (TVCComponent component : c) {
                s.append("\n    ");
                s.append(component.getDisplayName());
                // Per-component license details appear only when license types differ; the extra "
                // " before " (license=" leaves two spaces.
                if (!licenseTypeSame) {
                    s.append(" ");
                    s.append(" (license=");
                    s.append(component.getLicenseType());
                    // ", value=NO" flags a component whose license is not valid.
                    if (!component.isLicenseValid()) {
                        s.append(", value=NO");
                    }
                    Date expires = component.getLicenseExpiracyDate();
                    if (expires != null) {
                        s.append(", expires=").append(
                                DateUtils.formatForDisplay(expires, Locale.US));
                    }
                    s.append(")");
                }
            }
        } else {
            // Detailed layout: with versions or build dates differing, each line carries its own
            // version, license and build date instead of a shared header.
            s.append("\nComponents:");
            for (TVCComponent component : c) {
                s.append("\n    ");
                s.append(component.getDisplayName());
                s.append(" ");
                s.append(component.getVersionString());
                s.append(" (license=");
                s.append(component.getLicenseType());
                if (!component.isLicenseValid()) {
                    s.append(", value=NO");
                }
                Date expires = component.getLicenseExpiracyDate();
                if (expires != null) {
                    s.append(", expires=").append(
                            DateUtils.formatForDisplay(expires, Locale.US));
                }
                s.append(")");
                s.append(", Build date: ");
                s.append(DateUtils.formatISO8601Date(component.getBuildDate()));
            }
        }
        return s.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionForward performPrivileged(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The info text travels as the message argument, so the page shows it through the normal
        // message display.
        addGlobalError(request, new ActionError("tvc.core.error.tvcExceptionDefault",
                getTVCInfo()));
        return findForwardOrTargetPage(request, mapping, "view");
    }
}
