/*
 * Checks that a query inquiry built from a type and a name pattern lists only the matching object,
 * using a type, policy and two objects the test adds first.
 */
package com.lantato.tvc.core.db.inquiry;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A query inquiry lists the objects its query finds.
 */
@RunWith(TxContextRunner.class)
public class QueryInquiryTest {

	@Test
	public void aNamePatternListsOnlyTheObjectsOfThatName() throws Exception {
		MQLUtils.mql("add type \"Query Part\";\nadd policy \"Query Policy\" type \"Query Part\" state Preliminary;\n");
		String id = MQLUtils.mql("add bus \"Query Part\" Q-1 A policy \"Query Policy\" select id dump");
		MQLUtils.mql("add bus \"Query Part\" Q-2 A policy \"Query Policy\"");
		// Both objects share the type, so the name pattern alone must leave Q-2 out; the other
		// patterns are "*".
		Inquiry inquiry = new QueryInquiry("Query Part", "Q-1", "*", "*", "*", null, null, null, false, 0);
		assertEquals(Arrays.asList(id), Arrays.asList(inquiry.evaluateList(new Environment(Locale.ENGLISH)).getObjectId()));
	}
}
