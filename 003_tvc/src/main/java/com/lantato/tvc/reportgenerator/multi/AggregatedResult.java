/*
 * Exposes the zip built by AggregatedHandleImpl as a Result. A null file means no child produced
 * data: it reads as an empty stream with content length -1. release deletes the temp file and can
 * be called repeatedly, after which the result behaves as empty.
 */
package com.lantato.tvc.reportgenerator.multi;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.io.TempFile;
import com.lantato.tvc.reportgenerator.concurrent.Result;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AggregatedResult implements Result {

	private TempFile file;
	
	public AggregatedResult(final TempFile file) throws IOException {
		this.file = file;
	}
	
	public void release() {
		if (file != null) {
			file.release();
		}
		this.file = null;
	}


	@Override
	public InputStream getReportData() throws TVCException, IOException {
		if (file == null) {
			return new ByteArrayInputStream(new byte[0]);
		}
		return file.getInputStream();
	}

	@Override
	public long getContentLength() throws TVCException, IOException {
		if (file == null) {
			return -1L;
		}
		return file.getFile().length();
	}
}
