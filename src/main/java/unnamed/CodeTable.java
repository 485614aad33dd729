/*
 * Holds one fixed public table of twenty int codes, read by index.
 */
package unnamed;

public final class CodeTable extends Resources {

    public static final int[] codes = new int[]{
        35, 47, 52, 53,
        39, 27, 40, 45,
        51, 48, 32, 33,
        4, 5, 10, 12,
        23, 38, 46, 14
    };
}
