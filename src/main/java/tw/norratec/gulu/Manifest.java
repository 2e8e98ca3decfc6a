/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package tw.norratec.gulu;

/**
 * <p/>
 * Class Manifest
 */
public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "tw.norratec.gulu.permission.C2D_MESSAGE";

    }
}
