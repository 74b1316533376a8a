/*
 * Base class for actions that write an image straight to the response inside a NewTxAction
 * transaction. Subclasses return an ImageData from getImageData, and the final execute streams it
 * and always returns null, so no forward follows. ImageDataImpl streams a byte array with its
 * content type, and GIFImageData fixes the type. NO_IMAGE answers with 204 and an empty body.
 */
package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ImageRetreiveAction extends NewTxAction
{
	private static final Logger logger = Logger.getLogger(ImageRetreiveAction.class);

	static protected interface ImageData
	{
		void stream(HttpServletResponse response) throws IOException;
	}

	/**
	 * Holds the bytes and content type to send; stream writes them with caching turned off and an
	 * exact Content-Length, or answers 204 when there are no bytes.
	 */
	static protected class ImageDataImpl implements ImageData
	{
	    private final byte[] data;
	    private final String contentType;

	    protected ImageDataImpl(byte[] data, String contentType)
	    {
	        this.data = data;
	        this.contentType = contentType;
	    }

	    protected byte[] getData()
	    {
            return data;
        }

	    protected int getByteCount()
	    {
            // Returns -1 for null data, so stream treats null and an empty array the same way, as
            // no content.
            return data != null ? data.length : -1;
        }

	    protected String getContentType()
	    {
            return contentType;
        }

	    @Override
	    public void stream(HttpServletResponse response) throws IOException
	    {
	        if (getByteCount() > 0)
	        {
	            ResponseUtils.turnOffCache(response);
	            response.setContentLength(getByteCount());
	            response.setContentType(getContentType());
	            IOUtils.copyStream(new ByteArrayInputStream(getData()), response.getOutputStream());
	        }
	        else
	        {
	            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
	            response.getOutputStream().close();
	        }
	    }
	}

    static protected class GIFImageData extends ImageDataImpl
    {
        protected GIFImageData(byte[] data)
        {
            super(data, "image/gif");
        }
    }

	/**
	 * Subclasses can return this to send a 204 with an empty body instead of image bytes.
	 */
	static protected final ImageData NO_IMAGE = new ImageData()
	{
        @Override
        public void stream(HttpServletResponse response) throws IOException
        {
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            response.getOutputStream().close();
        }
	};

	protected abstract ImageData getImageData(HttpServletRequest request) throws IOException;

	@Override
	public final ActionForward execute(TxContext ctx, ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		try
		{
			ImageData data = getImageData(request);

			if (data == null)
			{
				// A null result is turned into an exception so it takes the same logging path as
				// any other failure.
				throw new NullPointerException();
			}

			data.stream(response);
		}
		catch (Exception e)
		{
			// All failures, including IO errors while streaming, stop here. NewTxAction's
			// handleException is never reached and the transaction is not flagged for abort.
			logger.info("Unable to generate image", e);
		}

		return null;
	}
}
