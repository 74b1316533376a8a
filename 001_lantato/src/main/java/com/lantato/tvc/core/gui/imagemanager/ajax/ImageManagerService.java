/*
 * Provides two ajax operations that change an object's images: marking one image as primary and
 * deleting one. Each operation looks up an ImageHandler from the handler name sent by the client,
 * passes the change to it, and returns a success message looked up by key. A failure in either
 * step is logged with its cause and rethrown as a TVCException that carries only an error text.
 * Both message lookups use the request taken from the current ajax context.
 */
package com.lantato.tvc.core.gui.imagemanager.ajax;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.gui.imagemanager.edit.annotate.ajax.ImageAnnotationService;
import com.lantato.tvc.core.gui.imagemanager.handler.ImageHandler;
import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.log4j.Logger;

import javax.servlet.http.HttpServletRequest;

@AjaxService("imageManager")
public class ImageManagerService
{
    /** The logger. */
    private static final Logger logger=Logger.getLogger(ImageAnnotationService.class);

    /**
     * Set primary image.
     * 
     * @param objectId
     *            the objectId
     * @param imageName
     *            the imageName
     * @param imageHandler
     *            the image handler
     * 
     * @return Message
     * 
     * @throws TVCException
     *             the TVC exception
     */
    @AjaxMethod(useContext=true, txType=TxType.UPDATE, async=true)
    public String setPrimaryImage(String objectId, String imageName, String imageHandler) throws TVCException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Set primary image [" + imageName + "]");
        }

        // The request is fetched before any work so that both failure paths below can look up
        // their error message against it.
        HttpServletRequest request=AjaxEngine.getAjaxContext().getRequest();

        //
        // Get the image handler
        //
        ImageHandler handler=null;
        // Any exception from the lookup is logged with its cause. It is then replaced by a
        // TVCException that holds only the setprimary error text, so the client sees that text and
        // not the underlying cause.
        try
        {
            handler=ImageManagerUtils.getImageHandler(imageHandler);
        }
        catch (Exception e)
        {
            logger.error("Failed to get image handler [" + imageHandler + "]", e);
            throw new TVCException(MessageUtils.getMessage(request,
                    "tvc.core.imagemanager.edit.setprimary.error"));
        }

        // Only a TVCException from the handler is caught and translated here. Any runtime
        // exception from setPrimaryImage propagates to the caller unchanged.
        try
        {
            handler.setPrimaryImage(objectId, imageName);
        }
        catch (TVCException e)
        {
            logger.error("Failed to set primary image: ", e);
            throw new TVCException(MessageUtils.getMessage(request,
                    "tvc.core.imagemanager.edit.setprimary.error"));
        }

        // This is reached only when both the lookup and the update succeed, and it returns the
        // setprimary success text as the method's result.
        return MessageUtils.getMessage(AjaxEngine.getAjaxContext().getRequest(),
                "tvc.core.imagemanager.edit.setprimary.success");
    }

    /**
     * Delete image.
     * 
     * @param objectId
     *            the objectId
     * @param imageName
     *            the imageName
     * @param imageHandler
     *            the image handler
     * 
     * @return Message
     * 
     * @throws TVCException
     *             the TVC exception
     */
    @AjaxMethod(useContext=true, txType=TxType.UPDATE, async=true)
    public String deleteImage(String objectId, String imageName, String imageHandler) throws Exception
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Delete image [" + imageName + "]");
        }
        // Same flow as setPrimaryImage, but with the delete message keys. Both failure paths still
        // throw TVCException, even though the method is declared to throw Exception.
        HttpServletRequest request=AjaxEngine.getAjaxContext().getRequest();

        //
        // Get the image handler
        //
        ImageHandler handler=null;
        // Any lookup failure is logged and turned into a TVCException carrying the delete error
        // text.
        try
        {
            handler=ImageManagerUtils.getImageHandler(imageHandler);
        }
        catch (Exception e)
        {
            logger.error("Failed to get image handler [" + imageHandler + "]", e);
            throw new TVCException(MessageUtils.getMessage(request, "tvc.core.imagemanager.edit.delete.error"));
        }
        // As in setPrimaryImage, only a TVCException from deleteImage is wrapped; other exceptions
        // pass through untouched.
        try
        {
            handler.deleteImage(objectId, imageName);
        }
        catch (TVCException e)
        {
            logger.error("Failed to delete image: ", e);
            throw new TVCException(MessageUtils.getMessage(request, "tvc.core.imagemanager.edit.delete.error"));
        }

        // Returns the delete success text once the handler has completed without throwing.
        return MessageUtils.getMessage(AjaxEngine.getAjaxContext().getRequest(),
                "tvc.core.imagemanager.edit.delete.success");
    }

}
