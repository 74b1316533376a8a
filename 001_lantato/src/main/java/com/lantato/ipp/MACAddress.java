package com.lantato.ipp;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * A network card address that a software license may be bound to.
 */
public class MACAddress {
	private final String value;

	/**
	 * Separators and case are ignored, so "00-1a-2B" and "00:1A:2B" are the same address.
	 */
	MACAddress(final String s) {
		// s must not be null. Keeping only upper-case hex digits gives the same form that isValid
		// builds from a network card.
		this.value = s.replaceAll("[^0-9a-fA-F]", "").toUpperCase();
	}

	public final String value() {
		return value;
	}

	/**
	 * True when no address is given, or when one of them belongs to a network interface of this
	 * machine.
	 */
	static boolean isValid(final MACAddress[] macs) {
		if (macs == null || macs.length == 0) {
			return true;
		}
		try {
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			while (e != null && e.hasMoreElements()) {
				byte[] hw = e.nextElement().getHardwareAddress();
				if (hw == null) {
					continue;
				}
				StringBuilder s = new StringBuilder();
				for (byte b : hw) {
					// Two upper-case hex digits per byte, with no separator: bytes 0x00 0x1a give
					// "001A", the form the constructor keeps.
					s.append(String.format("%02X", b & 0xff));
				}
				for (MACAddress mac : macs) {
					if (mac.value.equals(s.toString())) {
						return true;
					}
				}
			}
		} catch (Throwable t) {
			// no interfaces can be read: no address matches
		}
		return false;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MACAddress && value.equals(((MACAddress) obj).value);
	}
}
