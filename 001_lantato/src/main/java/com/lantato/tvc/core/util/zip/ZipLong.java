package com.lantato.tvc.core.util.zip;

/**
 * Utility class that represents a four byte integer with conversion rules for the little endian byte
 * order of ZIP files.
 *
 */
public final class ZipLong implements Cloneable {
	
	/**
	 * Value as long
	 */
	private long value;
	
	/**
	 * Create instance from a number.
	 *
	 * @param value
	 *            the long to store as a ZipLong
	 */
	public ZipLong( final long value ) {
		this.value = value;
	}
	
	/**
	 * Create instance from bytes.
	 *
	 * @param bytes
	 *            the bytes to store as a ZipLong
	 */
	public ZipLong( final byte[] bytes ) {
		this( bytes, 0 );
	}
	
	/**
	 * Create instance from the four bytes starting at offset.
	 *
	 * @param bytes
	 *            the bytes to store as a ZipLong
	 * @param offset
	 *            the offset to start
	 */
	public ZipLong( final byte[] bytes, final int offset ) {
		// The long mask keeps the top byte from being sign-extended, so the value stays in 0 to
		// 4294967295.
		value = ( bytes[offset + 3] << 24 ) & 0xFF000000L;
		// Bytes are little endian: bytes[offset] is the lowest byte. Example: 0x01,0x00,0x00,0x00
		// gives 1.
		value += ( bytes[offset + 2] << 16 ) & 0xFF0000;
		value += ( bytes[offset + 1] << 8 ) & 0xFF00;
		value += bytes[offset] & 0xFF;
	}
	
	/**
	 * Get bytes stored in this ZipLong.
	 *
	 * @return the bytes represented by this ZipLong
	 */
	public byte[] getBytes() {
		// Only the low 32 bits are written; higher bits of value are lost.
		final byte[] result = new byte[4];
		result[0] = (byte) ( value & 0xFF );
		result[1] = (byte) ( ( value & 0xFF00 ) >> 8 );
		result[2] = (byte) ( ( value & 0xFF0000 ) >> 16 );
		result[3] = (byte) ( ( value & 0xFF000000L ) >> 24 );
		return result;
	}
	
	/**
	 * Get value of this ZipLong.
	 *
	 * @return the value represented by this ZipLong
	 */
	public long getValue() {
		return value;
	}
	
	@Override
	public boolean equals( final Object o ) {
		if ( o == null || !( o instanceof ZipLong ) ) {
			return false;
		}
		return ( value == ( (ZipLong) o ).getValue() );
	}
	
	@Override
	public int hashCode() {
		// Truncates to an int; values above Integer.MAX_VALUE map to negative hash codes, which is
		// consistent with equals.
		return (int) value;
	}
}
