package com.lantato.tvc.reportgenerator.actions.test;

import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.pdfbox.pdmodel.PDDocument;
import com.lantato.tvc.pdfbox.pdmodel.PDPage;
import com.lantato.tvc.reportgenerator.impl.adv.ReportFormatsTest;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The test report (rgTestReport) lists the settings it was asked with in a PDF, through its own
 * stylesheet.
 */
@RunWith(TxContextRunner.class)
public class TestReportActionTest {

	@Test
	public void producesAPdfListingTheRequestSettings() throws Exception {
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class, HttpSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getSession")) {
							return proxy;
						} else if (method.getName().equals("getParameterNames")) {
							return Collections.enumeration(Collections.singleton("paperSize"));
						}
						return method.getName().equals("getParameterValues") ? new String[] { "A4" } : null;
					}
				});
		byte[] pdf = ReportFormatsTest.run(new TestReportAction().getReport(req));

		PDDocument doc = PDDocument.load(new ByteArrayInputStream(pdf));
		PDPage page = (PDPage) doc.getDocumentCatalog().getAllPages().get(0);
		String text = new String(page.getContents().getByteArray(), "ISO-8859-1");
		doc.close();
		assertTrue(text, text.contains("paperSize") && text.contains("A4"));
	}
}
