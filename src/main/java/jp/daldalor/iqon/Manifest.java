/*
 * Holds a package-scoped permission name as a compile-time string constant.
 */
package jp.daldalor.iqon;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "jp.daldalor.iqon.permission.C2D_MESSAGE";
    }
}
