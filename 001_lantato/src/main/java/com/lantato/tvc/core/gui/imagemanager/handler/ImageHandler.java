/*
 * Declares the operations the image manager actions call on the handler that
 * ImageManagerUtils.getImageHandler returns: resolving a request's target object ids, loading
 * images in a given format, checking in files, and managing annotations, primary images and
 * deletions.
 */
package com.lantato.tvc.core.gui.imagemanager.handler;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.imageflow.model.Image;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ImageHandler {
    void saveAnnotation(String parentOid, String fileName, String annId, String ann) throws TVCException;
    
    String getAnnotation(String parentOid, String cdocOid) throws TVCException;
    
    Image[] getImages(String[] objectId, Environment env, ImageFormat format) throws TVCException;
    
    /**
     * Returns one map per file; PerformUpload adds it to its JSON reply and later reads its "name"
     * entry to find the stored image's URLs.
     */
    Map<String,Object> checkinFile(String objectId, InputStream iStream, String fileName, String fileSize, String format, int base) throws TVCException;
    
    void setPrimaryImage(String objectId, String cdocOid) throws TVCException;
    
    void deleteImage(String objectId, String cdocOid) throws TVCException;
    
    String getAnnotatedImageUrl(HttpServletRequest request, String fileName, String annoataionId) throws TVCException;

    String[] getImageOids(HttpServletRequest request) throws TVCException;
}
