/*
 * Provides ajax operations to save and to load the annotation of one image of an object. Each
 * operation looks up an ImageHandler from the handler name sent by the client and passes the work
 * to it. Errors are returned to the client as ordinary message strings instead of being thrown.
 * saveAnnotation runs in an update transaction and returns a success or failure text.
 * getAnnotation runs in a read transaction and returns whatever string the handler produces.
 */
package com.lantato.tvc.core.gui.imagemanager.edit.annotate.ajax;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.gui.imagemanager.handler.ImageHandler;
import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.log4j.Logger;

import javax.servlet.http.HttpServletRequest;

@AjaxService("imageAnnotation")
public class ImageAnnotationService
{
    /* ======================================================================= */

    /**
     * The logger.
     */
    private static final Logger logger=Logger.getLogger(ImageAnnotationService.class);

    /* ======================================================================= */

    /**
     * Save annotation.
     * 
     * @param objectId
     *            the objectId
     * @param imageName
     *            the imageName
     * @param annotationValue
     *            the annotationValue
     * @param imageHandler
     *            the image handler
     * 
     * @return Message
     * 
     * @throws TVCException
     *             the TVC exception
     */
    @AjaxMethod(useContext=true, txType=TxType.UPDATE, async=true)
    public String saveAnnotation(String objectId,
                                 String imageName,
                                 String annotationValue,
                                 String annotationdataURL,
                                 String imageHandler,
                                 String timeStamp) throws TVCException
    {
        // The request is read first because the message for a failed handler lookup is built from
        // it.
        HttpServletRequest request=AjaxEngine.getAjaxContext().getRequest();
        // The debug output records the ids, the annotation value and the handler name. The data
        // URL and the time stamp are not logged.
        if (logger.isDebugEnabled())
        {
            logger.debug("Save annotation");
            logger.debug("  objectId[" + objectId + "]");
            logger.debug("  imageName[" + imageName + "]");
            logger.debug("  annotationValue[" + annotationValue + "]");
            logger.debug("  imageHandler[" + imageHandler + "]");
        }

        //
        // Get the image handler
        //
        ImageHandler handler=null;
        // A failed lookup does not throw here. It returns the handler error text with the handler
        // name appended in brackets, for example "<message> [myHandler]", so the client receives
        // it as a normal result.
        try
        {
            handler=ImageManagerUtils.getImageHandler(imageHandler);
        }
        catch (Exception e)
        {
            logger.error("Failed to get image handler [" + imageHandler + "]", e);
            return MessageUtils.getMessage(request, "tvc.core.imagemanager.error.handler") + " [" + imageHandler
                    + "]";
        }

        // The annotation value and the data URL are both passed to the handler, which stores them
        // for this object and image.
        try
        {
            handler.saveAnnotation(objectId, imageName, annotationValue, annotationdataURL);
        }
        catch (TVCException e)
        {
            logger.error("Failed to save annotation: ", e);
            // A TVCException from the handler becomes the save error text returned as a normal
            // result. Other exceptions are not caught here and propagate.
            return MessageUtils.getMessage(AjaxEngine.getAjaxContext().getRequest(),
                    "tvc.core.imagemanager.annotate.error.save");
        }

        // The "saved" text is returned only after saveAnnotation finishes without throwing.
        return MessageUtils.getMessage(AjaxEngine.getAjaxContext().getRequest(), "tvc.core.imagemanager.annotate.saved");
    }

    /**
     * Get annotation.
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
    @AjaxMethod(useContext=true, txType=TxType.READ, async=true)
    public String getAnnotation(String objectId, String imageName, String imageHandler, String timeStamp)
            throws TVCException
    {
        // The request is needed only to build the error text when the handler lookup fails.
        HttpServletRequest request=AjaxEngine.getAjaxContext().getRequest();
        if (logger.isDebugEnabled())
        {
            logger.debug("Load annotation");
            logger.debug("  objectId[" + objectId + "]");
            logger.debug("  imageName[" + imageName + "]");
            logger.debug("  imageHandler[" + imageHandler + "]");
        }

        //
        // Get the image handler
        //
        ImageHandler handler=null;
        // As in saveAnnotation, a lookup failure returns an error text with the handler name in
        // brackets instead of throwing. This method uses a different message key than
        // saveAnnotation for that text.
        try
        {
            handler=ImageManagerUtils.getImageHandler(imageHandler);
        }
        catch (Exception e)
        {
            logger.error("Failed to get image handler [" + imageHandler + "]", e);
            return MessageUtils.getMessage(request, "tvc.core.imagemanager.annotate.error.handler") + " ["
                    + imageHandler + "]";
        }

        // The handler's string is returned unchanged. Exceptions from getAnnotation are not caught
        // here, so they propagate to the caller instead of becoming a message.
        return handler.getAnnotation(objectId, imageName);
    }

}
