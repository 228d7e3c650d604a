/*
 * Declares one permission-name string constant, grouped in a nested permission class.
 */
package calrivo.hungkimminhcorp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ehubly.upcoin.permission.C2D_MESSAGE";
    }
}
