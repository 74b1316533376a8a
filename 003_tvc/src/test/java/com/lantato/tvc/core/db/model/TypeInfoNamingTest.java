package com.lantato.tvc.core.db.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * What the report generator reads of the schema: a type's symbolic name registered on the naming
 * program and the derived chain of a root type.
 */
@RunWith(TxContextRunner.class)
@InitScript("naming.mql")
@TidyScript("naming-tidy.mql")
public class TypeInfoNamingTest {

	@Test
	public void symbolicNameAndDerivedChain() throws Exception {
		// Releasing naming before and after makes symbolic names come from the schema of
		// naming.mql and leaves no naming behind for other tests.
		Naming.releaseAllInstances();
		try {
			assertEquals("type_NamingPart", TypeInfo.getInstance("Naming Part").getSymbolicName());
			// The sub type does not take over its parent's symbolic name.
			assertNull(TypeInfo.getInstance("Naming Sub").getSymbolicName());
			assertEquals("Naming Part", Naming.resolve("type_NamingPart"));
			// Derivation is checked in both directions, since it holds only from sub type to root.
			assertTrue(TypeInfo.getInstance("Naming Sub").isDerivedFrom("Naming Part"));
			assertFalse(TypeInfo.getInstance("Naming Part").isDerivedFrom("Naming Sub"));
		} finally {
			Naming.releaseAllInstances();
		}
	}
}
