/*
 * Converts an object's stored image file into scaled images, trying a converter class looked up by
 * reflection first and falling back to DefaultImageHandler. The static useJPO flag is shared by
 * all callers; the first exception from the reflective path turns it off for the rest of the
 * process, so later calls go straight to the handler. Before converting, tryJPO asks isValidFile
 * whether the file's extension is in the CAD format list, and a CAD file makes convertImage return
 * false with no fallback. Both reflective steps rely on the current thread's local transaction
 * context.
 */
package com.lantato.tvc.core.gui.image;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.imagemanager.handler.impl.DefaultImageHandler;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class TransformImage {

    private static final Logger logger = Logger.getLogger(TransformImage.class);

    /**
     * Volatile so that a switch made by one thread is seen by all others; the shown code only ever
     * moves it from true to false.
     */
    private static volatile boolean useJPO = true;

    public static boolean convertImage(String objectId, String format, String fileName, String mcsUrl) {
        if (useJPO) {
            try {
                return tryJPO(objectId, format, fileName, mcsUrl);
            } catch (Exception e) {
                // Any failure here, whether the class is missing or the conversion throws,
                // disables the reflective path for good, and this same call then falls through to
                // the handler below.
                useJPO = false;
                if (logger.isEnabledFor(Level.WARN)) {
                    logger.warn("Unable to run image transform utility in AEF", e);
                }
            }
        }
        try {
            // The mcsUrl argument is not used on this path.
            DefaultImageHandler.getInstance().generateScaledImages(objectId, format, fileName);
            return true;
        } catch (TVCException t) {
            if (logger.isEnabledFor(Level.WARN)) {
                logger.warn("Unable to generate transformed images", t);
            }
            return false;
        }
    }

    private static boolean tryJPO(String objectId, String format, String fileName, String mcsUrl) throws Exception {
        // A false result means the extension is a CAD format; convertImage returns it as is,
        // without trying the handler.
        if (isValidFile(objectId, format, fileName)) {
            Class<?> clz = Class.forName("com.matrixone.apps.common.CommonImageConverterRemoteExec");
            Object instance = clz.newInstance();
            Method m = clz.getMethod("convertImageAndCheckinSameObject", Context.class, String.class, List.class,
                    String.class, String.class);

            // The converter takes a list of maps keyed Oid, File and Format, so this single map is
            // wrapped in a one-element list by toArrayList.
            Map<String, String> data = new Hashtable<String, String>();
            data.put("Oid", objectId);
            data.put("File", fileName);
            data.put("Format", format);
            m.invoke(instance, TxManager.getLocalTxContext().getContext(), mcsUrl, toArrayList(data), null, ".jpg");
            return true;
        }
        return false;
    }

    private static boolean isValidFile(String objectId, String format, String fileName) throws Exception {
        Class<?> clz = Class.forName("com.matrixone.apps.common.util.ImageManagerUtil");
        String fileExt = (String) clz.getMethod("getFileExtension", String.class).invoke(null, fileName);
        List<String> cadFormatList = (List<String>) clz.getMethod("getCADFormatFileExtensions", Context.class).invoke(
                null,
                TxManager.getLocalTxContext().getContext());
        // A null CAD list counts as "no CAD formats", so the file is accepted; the match is an
        // exact string lookup of the extension.
        return !(cadFormatList != null && cadFormatList.contains(fileExt));
    }

    private static <T> ArrayList<T> toArrayList(T arg) {
        ArrayList<T> ret = new ArrayList<T>(1);
        ret.add(arg);
        return ret;
    }

}
