package com.lantato.tvc.core.xml.ajax.json;

import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.core.util.json.JSON;
import com.lantato.tvc.core.xml.ajax.ErrorMessage;
import com.lantato.tvc.core.xml.ajax.Response;
import com.lantato.tvc.core.xml.ajax.serializer.ErrorHandler;
import com.lantato.tvc.core.xml.ajax.serializer.JsonSerializer;
import com.lantato.tvc.core.xml.ajax.serializer.SerializeException;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The reply to a JSON call: the return value written by the method's serializer, or an error.
 * An error is sent with status 500 so that the client's error callback gets it.
 */
public class JSONResponse implements Response {

	private JsonSerializer<?> serializer;

	private Object returnValue;

	private ErrorMessage error;

	public void setSerializer(JsonSerializer<?> serializer) {
		this.serializer = serializer;
	}

	public void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}

	public void setError(ErrorMessage error) {
		// hasError tests for null, so null is refused; once set, an error cannot be cleared.
		if (error == null) {
			throw new NullPointerException();
		}
		this.error = error;
	}

	public boolean hasError() {
		return error != null;
	}

	/**
	 * A JSON reply has no XML document.
	 */
	public Element getReturn() throws IllegalStateException {
		throw new IllegalStateException("A JSON response has no return element");
	}

	public Document getDocument() {
		return null;
	}

	public void send(HttpServletResponse resp) throws SerializeException {
		// Headers and status are set before getWriter, since they cannot change once the body is
		// committed.
		ResponseUtils.turnOffCache(resp);
		JSONEngine.setContentType(resp);
		if (hasError()) {
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		// writer stays null if getWriter throws.
		Writer writer = null;
		try {
			writer = resp.getWriter();
			serialize(writer);
			writer.flush();
		} catch (IOException ioe) {
			throw new SerializeException(ioe);
		} finally {
			IOUtils.closeQuietly(writer);
		}
	}

	/**
	 * Writes the error through the serializer's error handler, if it has one, or the return value
	 * through the serializer; without a serializer the value is converted by {@link JSON}.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void serialize(Writer writer) throws IOException, SerializeException {
		if (error != null) {
			// A serializer that is not an ErrorHandler, or no serializer at all, falls back on the
			// default handler for errors.
			ErrorHandler handler = (serializer instanceof ErrorHandler) ? (ErrorHandler) serializer
					: ErrorHandler.DEFAULT_HANDLER;
			handler.handleError(writer, error);
		} else if (serializer != null) {
			((JsonSerializer) serializer).serialize(writer, returnValue);
		} else {
			// Without a serializer the return value, even null, goes to JSON.
			new JSON().convert(writer, returnValue);
		}
	}
}
