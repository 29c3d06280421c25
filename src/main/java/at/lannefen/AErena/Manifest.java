/*
 * Holds the push permission name as a compile-time string constant.
 */
package at.lannefen.AErena;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "at.lannefen.AErena.permission.C2D_MESSAGE";
    }
}
