package com.lantato.tvc.core.gui.dashboard;

/**
 * Identity of a gadget instance, drawn from a process-wide counter. Its text form is "g:number".
 */
public class GadgetID {

    /**
     * Shared by every GadgetID in the class loader. The first id is "g:0", and after
     * Integer.MAX_VALUE ids the int wraps to negative numbers.
     */
    private static int count = 0;

    private final int number;

    private GadgetID(int number) {
        this.number = number;
    }

    public static GadgetID newInstance() {
        return new GadgetID(nextNumber());
    }

    /**
     * Synchronized so concurrent gadgets get distinct numbers.
     */
    private synchronized static int nextNumber() {
        return count++;
    }

    @Override
    public int hashCode() {
        // Equality rests on the number alone, so the number also serves as the hash.
        return number;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GadgetID && ((GadgetID) obj).number == number;
    }

    @Override
    public String toString() {
        return "g:" + number;
    }
}
