/*
 * Post-processor that only prints a line to standard output when init, isEnabled or process is
 * called. It always reports itself enabled and leaves the context untouched, so the order of the
 * framework's calls can be traced.
 */
package com.lantato.tvc.reportgenerator.postprocess.impl;

import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessor;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessorCtx;

import java.io.IOException;

public class TestPostProcessor implements PostProcessor {
	 private static final long serialVersionUID = 1L;
	  
	 public void init(Report report) {
		log("init() called");
	}

	public boolean isEnabled() {
	    log("isEnabled() called");
	    return true;
	}

	public void process(PostProcessorCtx ctx) throws IOException {
		log("process() called");
	}
	
	private static void log(String msg) {
		System.out.printf("[TEST POST PROCESSOR] : (%s)%n", msg);
	}


}
