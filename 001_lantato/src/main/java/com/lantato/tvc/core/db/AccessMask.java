/*
 * Turns a comma-separated list of access right names into a 32-bit mask and answers a yes/no
 * question for each right. toMask checks for special inputs first, then ORs in one bit for each
 * recognised name. Each hasXxxAccess method passes a fixed index to check, which tests that bit
 * unless the mask equals one of the two marker values. The marker values override the bits: the
 * all-access value answers true for every right, and the no-access value answers false for every
 * right.
 */
package com.lantato.tvc.core.db;

import com.lantato.tvc.core.util.StringUtils;

import java.io.Serializable;

public final class AccessMask implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds one bit per right. The two marker values below are compared by their exact value, not
	 * bit by bit.
	 */
	private final int mask;

	/**
	 * Every bit is set, the int value -1.
	 */
	public static final AccessMask ALL_ACCESS = new AccessMask(0xFFFFFFFF);

	/**
	 * Every bit is set except the lowest one. check returns false for every right on this exact
	 * value, even though its bits are set.
	 */
	public static final AccessMask NO_ACCESS = new AccessMask(0xFFFFFFFE);

	private static final String DENIED = "#DENIED!";

	/**
	 * TOKENS[j] pairs with BITS[j], and the index passed to check by each has method is that same
	 * j. Reordering one array without the other moves rights to the wrong bits.
	 */
	private static final String[] TOKENS = {
		"show", "read", "modify", "delete", "checkout", "checkin", "lock", "unlock",
		"fromconnect", "toconnect", "fromdisconnect", "todisconnect",
		"promote", "demote", "create", "revise", "schedule", "override",
		"enable", "disable", "changetype", "changename", "changevault", "changepolicy",
		"changeowner", "freeze", "thaw", "execute", "grant", "revoke", "viewform", "modifyform"
	};

	private static final int[] BITS = {
		0x00000000, 0x00000002, 0x00000004, 0x00000008, 0x00000010, 0x00000020, 0x00000040, 0x00000080,
		0x00000100, 0x00000200, 0x00000400, 0x00000800,
		0x00001000, 0x00002000, 0x00004000, 0x00008000, 0x00010000, 0x00020000,
		0x00040000, 0x00080000, 0x00100000, 0x00200000, 0x00400000, 0x00800000,
		0x01000000, 0x02000000, 0x04000000, 0x08000000, 0x10000000, 0x20000000,
		0x40000000, 0x80000000, 0x00000000
	};

	private AccessMask(int mask) {
		this.mask = mask;
	}

	/**
	 * Blank input and the DENIED literal give no access. "all" in any letter case gives full
	 * access. Anything else is split on commas and parsed as a list of names.
	 */
	public static AccessMask toMask(String spec) {
		if (StringUtils.isOnlyWhitespaceOrEmpty(spec)) {
			return NO_ACCESS;
		}
		if ("all".equalsIgnoreCase(spec)) {
			return ALL_ACCESS;
		}
		if (DENIED.equals(spec)) {
			return NO_ACCESS;
		}
		return toMask(StringUtils.split(spec, ","));
	}

	public static AccessMask toMask(String[] masks) {
		if (masks == null) {
			return NO_ACCESS;
		}
		// An empty array leaves the mask at 0. That is an ordinary mask with no bits set, not the
		// no-access marker.
		int mask = 0;
		for (String part : masks) {
			// Names must match exactly, including case. Unknown names are skipped. For example,
			// {"read","modify","bogus"} gives 0x2|0x4 = 0x6.
			for (int j = 0; j < TOKENS.length; j++) {
				if (TOKENS[j].equals(part)) {
					mask |= BITS[j];
					break;
				}
			}
		}
		// Naming every right yields the no-access marker value; that set is full access.
		if (mask == NO_ACCESS.mask) {
			return ALL_ACCESS;
		}
		return new AccessMask(mask);
	}

	public boolean hasShowAccess() {
		return check(0);
	}

	public boolean hasReadAccess() {
		return check(1);
	}

	public boolean hasModifyAccess() {
		return check(2);
	}

	public boolean hasDeleteAccess() {
		return check(3);
	}

	public boolean hasCheckoutAccess() {
		return check(4);
	}

	public boolean hasCheckinAccess() {
		return check(5);
	}

	public boolean hasLockAccess() {
		return check(6);
	}

	public boolean hasUnlockAccess() {
		return check(7);
	}

	public boolean hasFromConnectAccess() {
		return check(8);
	}

	public boolean hasToConnectAccess() {
		return check(9);
	}

	public boolean hasFromDisconnectAccess() {
		return check(10);
	}

	public boolean hasToDisconnectAccess() {
		return check(11);
	}

	public boolean hasPromoteAccess() {
		return check(12);
	}

	public boolean hasDemoteAccess() {
		return check(13);
	}

	public boolean hasCreateAccess() {
		return check(14);
	}

	public boolean hasReviseAccess() {
		return check(15);
	}

	public boolean hasScheduleAccess() {
		return check(16);
	}

	public boolean hasOverrideAccess() {
		return check(17);
	}

	public boolean hasEnableAccess() {
		return check(18);
	}

	public boolean hasDisableAccess() {
		return check(19);
	}

	public boolean hasChangeTypeAccess() {
		return check(20);
	}

	public boolean hasChangeNameAccess() {
		return check(21);
	}

	public boolean hasChangeVaultAccess() {
		return check(22);
	}

	public boolean hasChangePolicyAccess() {
		return check(23);
	}

	public boolean hasChangeOwnerAccess() {
		return check(24);
	}

	public boolean hasFreezeAccess() {
		return check(25);
	}

	public boolean hasThawAccess() {
		return check(26);
	}

	public boolean hasExecuteAccess() {
		return check(27);
	}

	public boolean hasGrantAccess() {
		return check(28);
	}

	public boolean hasRevokeAccess() {
		return check(29);
	}

	public boolean hasViewFormAccess() {
		return check(30);
	}

	public boolean hasModifyFormAccess() {
		return check(31);
	}

	/**
	 * Outside the markers, a right is granted when its bit is set. For mask 0x6, check(2) tests
	 * 0x4: 0x6 & 0x4 = 0x4, so the result is true.
	 */
	private boolean check(int i) {
		if (mask == NO_ACCESS.mask) {
			return false;
		} else if (mask == ALL_ACCESS.mask) {
			return true;
		}
		return (mask & BITS[i]) == BITS[i];
	}

	@Override
	public int hashCode() {
		// Equal masks give equal hash codes, which matches equals comparing the raw int.
		return mask;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AccessMask)) {
			throw new IllegalArgumentException();
		}
		return ((AccessMask) o).mask == mask;
	}

}
