package com.lantato.tvc.core.xml.ajax.serializer;

import com.lantato.tvc.core.xml.ajax.ErrorMessage;
import com.lantato.tvc.core.xml.ajax.json.JSONSerializerHelper;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes an ErrorMessage to a writer; DEFAULT_HANDLER is the shared implementation that
 * JsonSerializerImpl delegates to.
 */
public interface ErrorHandler {
	
	/**
	 * Error handler which just calls
	 * {@link JSONSerializerHelper#serialize(ErrorMessage, Writer)} and return.
	 */
	static final ErrorHandler DEFAULT_HANDLER = new ErrorHandler() {
		/** {@inheritDoc} */
		public void handleError(Writer writer,
				ErrorMessage e) throws SerializeException {
			// IOException from the writer is wrapped so callers only ever see SerializeException,
			// matching the interface contract.
			try {
				JSONSerializerHelper.serialize(e, writer);
			} catch (IOException ioe) {
				throw new SerializeException(ioe);
			}
		}
	};

	/**
	 * Handles the given error by writing it to the given writer.
	 * 
	 * @param writer
	 *            the writer
	 * @param e
	 *           the error to handle
	 * @throws SerializeException  failed to serialize error as well
	 */
	public abstract void handleError(Writer writer, ErrorMessage e)
			throws SerializeException;

}
