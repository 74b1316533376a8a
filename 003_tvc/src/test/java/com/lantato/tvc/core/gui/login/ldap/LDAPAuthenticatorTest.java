/*
 * Authenticates against an in-memory LDAP directory that the custom runner starts when JUnit
 * builds it. The runner constructs TVCRunner and then calls directory. directory starts the server
 * on a free port, adds one user entry without a mail attribute, and sets junit.tvc.core.login.ldap
 * system properties for host, port, bind account, user search and attribute mapping. The test
 * authenticates that user and checks the mapped attributes; stop shuts the server down after the
 * class.
 */
package com.lantato.tvc.core.gui.login.ldap;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.lantato.tvc.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.lantato.tvc.unboundid.ldap.listener.InMemoryListenerConfig;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A user found in the directory is authenticated with the attributes the entry has; one the entry
 * lacks (here the mail) stays empty.
 */
@RunWith(LDAPAuthenticatorTest.Runner.class)
public class LDAPAuthenticatorTest {

	private static InMemoryDirectoryServer ldap;

	/** Starts the directory before the system boots, which reads its settings ("junit." ones) then. */
	public static class Runner extends TVCRunner {
		public Runner(Class<?> c) throws Exception {
			super(c);
			// Runs once per test class, when JUnit creates the runner, before any test method.
			directory();
		}
	}

	private static void directory() throws Exception {
		// Base DN under which the entries below are added.
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// The bind account that matches the bind.dn and bind.password settings below.
		cfg.addAdditionalBindCredentials("cn=admin", "secret");
		// Port 0 picks a free port, read back with getListenPort once the server is listening.
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		ldap = new InMemoryDirectoryServer(cfg);
		// The base entry has to exist before the user entry under it can be added.
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		// The entry has no mail attribute, which leaves the email empty.
		ldap.add("dn: uid=alice,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice", "cn: Alice Smith",
				"sn: Smith", "givenName: Alice", "userPassword: pw");
		ldap.startListening();
		// {USERNAME} in the filter takes the login name; each userinfo setting names the attribute
		// a user field is read from.
		String[][] settings = {{"connect.host", "localhost"}, {"connect.port", String.valueOf(ldap.getListenPort())},
				{"bind.dn", "cn=admin"}, {"bind.password", "secret"}, {"usersearch.base.dn", "dc=example,dc=com"},
				{"usersearch.filter", "(uid={USERNAME})"}, {"userinfo.username", "uid"}, {"userinfo.fullname", "cn"},
				{"userinfo.lastname", "sn"}, {"userinfo.firstname", "givenName"}, {"userinfo.email", "mail"}};
		for (String[] s : settings) {
			System.setProperty("junit.tvc.core.login.ldap." + s[0], s[1]);
		}
	}

	@AfterClass
	public static void stop() {
		// true also closes connections still open.
		ldap.shutDown(true);
	}

	@Test
	public void anEntryWithoutMailLogsIn() throws Exception {
		LDAPUser user = LDAPAuthenticator.getInstance().authenticate(new FakeHttp().request(), "alice", "pw");
		// The missing email appears as "null" through string concatenation.
		assertEquals("uid=alice,dc=example,dc=com alice Alice Smith null",
				user.getDn() + " " + user.getUserName() + " " + user.getFullName() + " " + user.getEmail());
	}
}
