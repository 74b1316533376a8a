package com.lantato.tvc.core.db.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * What the report generator reads of the schema and of its objects: a type's symbolic name registered
 * on the naming program, the derived chain of a root type, an object's locker and a modified date set
 * by the agent's heartbeat.
 */
@RunWith(TxContextRunner.class)
@InitScript("naming.mql")
@TidyScript("naming-tidy.mql")
public class TypeInfoNamingTest {

	@Test
	public void symbolicNameAndDerivedChain() throws Exception {
		Naming.releaseAllInstances();
		try {
			assertEquals("type_NamingPart", TypeInfo.getInstance("Naming Part").getSymbolicName());
			assertNull(TypeInfo.getInstance("Naming Sub").getSymbolicName());
			assertEquals("Naming Part", Naming.resolve("type_NamingPart"));
			assertTrue(TypeInfo.getInstance("Naming Sub").isDerivedFrom("Naming Part"));
			assertFalse(TypeInfo.getInstance("Naming Part").isDerivedFrom("Naming Sub"));
		} finally {
			Naming.releaseAllInstances();
		}
	}

	@Test
	public void lockerAndModifiedDate() throws Exception {
		String oid = MQLUtils.mql("print bus \"Naming Sub\" NS-1 A select id dump").trim();
		BusinessObjectUtils.lock(oid);
		assertEquals("creator", BusinessObjectUtils.select(oid, Statement.LOCKER));
		BusinessObjectUtils.unlock(oid);
		assertEquals("", BusinessObjectUtils.select(oid, Statement.LOCKER));

		Date heartbeat = new Date(1500000000000L);
		BusinessObjectUtils.setModified(oid, heartbeat);
		assertEquals(DateUtils.format(heartbeat), BusinessObjectUtils.select(oid, "modified"));
	}
}
