package com.lantato.tvc.core.gui.autocomplete.impl;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.Result;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Persons are found by user name, by full name and by the full name turned around; each person is
 * offered once, inactive persons are not.
 */
@RunWith(TxContextRunner.class)
@InitScript("persons.mql")
@TidyScript("persons-tidy.mql")
public class PersonHandlerTest {

	@Before
	public void forgetCachedPersons() {
		// Clearing the caches before each test makes the handler read the persons of persons.mql,
		// not names cached earlier.
		PersonInfo.clearCache();
		PersonInfo.clearPersonNames();
	}

	@Test
	public void findsPersonsByAnyOfTheirNames() throws Exception {
		// "john smith" starts only the turned around full name of ac-jsmith
		assertEquals("[ac-jsmith=Smith, John]", find("john smith", false));
		// both full names of ac-jsmith contain "john", and so do those of the inactive ac-jdoe
		assertEquals("[ac-jsmith=Smith, John]", find("john", true));
		// Both "Jones, Mary" and "John Smith" start with "j", while the inactive ac-jdoe is left
		// out, and each person appears once.
		assertEquals("[ac-jones=Jones, Mary, ac-jsmith=Smith, John]", find("j", false));
	}

	private static String find(String query, boolean contains) throws TVCException {
		List<String> found = new ArrayList<String>();
		for (Result.Option o : new PersonHandler().process(new Context(query, contains)).getOptions()) {
			// Only the persons of the script, named "ac-", are kept, so other persons in the
			// database do not change the result.
			if (o.getValue().startsWith("ac-")) {
				found.add(o.getValue() + "=" + o.getLabel());
			}
		}
		return found.toString();
	}

	/** Autocomplete context of a request without arguments. */
	private static class Context implements AutoCompleteContext {
		private final String query;
		private final boolean contains;

		Context(String query, boolean contains) {
			this.query = query;
			this.contains = contains;
		}

		public HttpServletRequest getRequest() {
			return null;
		}

		public String getObjectId() {
			return null;
		}

		public String getRelationshipId() {
			return null;
		}

		public String getQuery() {
			return query;
		}

		public boolean isLocalize() {
			return false;
		}

		public boolean isContains() {
			return contains;
		}

		public boolean isCaseSensitive() {
			return false;
		}

		public int getLimit() {
			return 100;
		}

		public Map<String, Object> getArgs() {
			return Collections.emptyMap();
		}

		public String getArg(String name) {
			return null;
		}

		public List<String> getArgList(String name) {
			return null;
		}
	}
}
