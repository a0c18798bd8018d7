package edu.brasarex.ti.ct.ctalgorithm;

/**
 * Shared constants. The fields are static but not final, so they can be reassigned at run time.
 */
public class MacroDef {

    /**
     * vIndex of a CTPVPair whose value is not chosen yet.
     */
    public static int DontCare = -1;

    public static float defaultCapacity = 268435456F;

    /**
     * Debug tag
     */
    public static boolean Debug = true;

}
