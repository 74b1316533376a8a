package com.lantato.tvc.core.gui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A login keeps the user's context in the session where the login handler, the actions and the
 * framework all look for it.
 */
@RunWith(TxContextRunner.class)
public class LoginSessionKeysTest {

	@Test
	public void loggedInUserIsSeenByHandlerAndActions() throws Exception {
		final Map<Object, Object> attributes = new HashMap<Object, Object>();
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("setAttribute")) {
							return attributes.put(args[0], args[1]);
						}
						return m.getName().equals("getAttribute") ? attributes.get(args[0]) : null;
					}
				});
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getSession") ? session : null;
					}
				});
		DefaultLoginHandler handler = new DefaultLoginHandler();

		handler.login(req, "creator", "", null);

		assertTrue(handler.isLoggedIn(req));
		assertTrue(ActionUtils.isLoggedIn(req));
		assertEquals("creator", AEFUtils.getContext(session).getUser());
	}
}
