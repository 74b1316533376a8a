package com.lantato.tvc.core.util;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * Key generator producing keys made of lowercase hexadecimal characters.
 * This class is thread safe.
 */
public abstract class KeyGenerator implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The next key will be placed in this array.
     */
    protected final char[] key;

    /**
     * Get generator. You should not call this for each key generation.
     * Instead, call this once and `next()'.
     *
     * @see KeyGenerator#next()
     */
    public static KeyGenerator newSecureInstance() {
        return new SecureKeyGenerator();
    }

    /**
     * Get an insecure key generator.
     */
    public static KeyGenerator newInstance(int length) {
        return new SequenceKeyGenerator(length);
    }

    /**
     * Create generator. Subclass responsibility.
     */
    protected KeyGenerator(int length) {
        // A length of zero or less throws IllegalArgumentException.
        if (length <= 0) {
            throw new IllegalArgumentException();
        }
        this.key = new char[length];
    }

    /**
     * @return key length.
     */
    public int length() {
        return key.length;
    }

    /**
     * @return the next unique key for this generator.
     */
    public synchronized String next() {
        // Synchronized because gen writes into the shared key buffer; the String copy is made
        // before the lock is released.
        gen(key);
        return new String(key);
    }

    /**
     * Generate a random string. Subclass responsibility.
     *
     * @param chars the char array to be filled
     */
    protected abstract void gen(char[] chars);

    protected char hexChar(int fourbits) {
        // Only the low four bits are used, so callers may pass a shifted byte whose sign bits are
        // set. Values 0 to 9 map to '0'..'9' and 10 to 15 map to 'a'..'f'.
        fourbits &= 0xf;
        if (fourbits < 10) {
            return (char) (48 + fourbits);
        } else {
            return (char) (97 + (fourbits - 10));
        }
    }

    public String toString() {
        return "keygenerator";
    }

    /**
     * An insecure key generator that starts at zero and counts up.
     * This generator is not suitable for usage in security related
     * contexts, because the sequence of keys returned is known.
     */
    protected static class SequenceKeyGenerator extends KeyGenerator {
        private static final long serialVersionUID = 1L;

        private byte[] num;

        protected SequenceKeyGenerator(int length) {
            super(length);
            // Each byte supplies two hex characters. For example, a length of 5 needs 3 bytes, and
            // the last byte contributes only its low nibble.
            this.num = new byte[length / 2 + length % 2];
        }

        protected void incr() {
            // Increment the first byte, and propagate any overflow to
            // the following bytes. After the last byte, the numerical
            // value will "wrap" back to all zeros.
            num[0]++;
            // A carry is propagated only while the lower byte has wrapped to zero. num[0] is the
            // least significant byte.
            for (int i = 0; i + 1 < num.length && num[i] == 0; i++) {
                num[i + 1]++;
            }
        }

        protected void gen(char[] c) {
            // 0. Increment the generator
            // 1. Read the key generator
            // 2. Write high order digit to highest char of the key
            // 2a. Write low order digit to slightly lower char of the key
            incr();
            // Keys are filled from the end, so the least significant byte appears at the right end
            // of the key.
            for (int i = 0; i < c.length; i += 2) {
                byte b = num[i / 2];
                c[c.length - (i + 1)] = hexChar(b);
                if (i + 1 < c.length) {
                    c[c.length - (i + 2)] = hexChar(b >> 4);
                }
            }
        }

    }

    /**
     * Secure key generator. This key generator provide keys that are
     * random (or at least as random as they SecureRandom object provided).
     * <p/>
     * This key generator has overhead in the constructor since it initializes
     * the <code>SecureRandom</code> object.
     *
     * @see SecureRandom
     */
    protected static class SecureKeyGenerator extends KeyGenerator {
        private static final long serialVersionUID = 1L;

        private SecureRandom rand;
        private SequenceKeyGenerator seq;
        private byte[] keydata;

        public SecureKeyGenerator() {
            // 64 characters come from 32 bytes: 8 counter bytes and 24 random bytes. Only half of
            // the 16-byte counter and half of keydata's 48 bytes are actually read.
            super(64);
            this.rand = new SecureRandom();
            this.seq = new SequenceKeyGenerator(16);
            this.keydata = new byte[48];
            // Start the sequence at a random value
            this.rand.nextBytes(seq.num);
        }

        protected void gen(char[] c) {
            // Every fourth byte comes from the sequence counter,
            // the remaining bytes are fresh random data
            seq.incr();
            rand.nextBytes(keydata);
            int j = 0, k = 0;
            for (int i = 0; i < c.length; i += 2) {
                byte b;
                // With i stepping by 2, this selects every fourth byte: i = 0, 8, 16 and so on.
                if (i % 8 == 0) {
                    b = seq.num[j++];
                } else {
                    b = keydata[k++];
                }
                c[c.length - (i + 1)] = hexChar(b);
                if (i + 1 < c.length) {
                    c[c.length - (i + 2)] = hexChar(b >> 4);
                }
            }
        }
    }
}
