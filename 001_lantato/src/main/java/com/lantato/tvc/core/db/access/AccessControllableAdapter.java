package com.lantato.tvc.core.db.access;

import com.lantato.tvc.core.db.jpo.JPOName;

import java.util.List;

/**
 * Adapter for {@link AccessControllable} which implements all methods
 * to default values that allows everyone to access. This is useful when
 * methods must be defined in a class but defaults can be assumed.
 */
public class AccessControllableAdapter implements AccessControllable {

	@Override
	public String[] getAccessMask() {
		// Every getter returns null, which AccessController treats as "not restricted", so an
		// adapter instance always passes the access checks.
		return null;
	}

	@Override
	public String getAccessExpression() {
		return null;
	}

	@Override
	public JPOName getAccessProgram() {
		return null;
	}

	@Override
	public List<String> getAccessControlList() {
		return null;
	}

}
