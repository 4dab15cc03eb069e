// Stand-in for the Linkface liveness SDK's native helper (cn.linkface.liveness, not served), written for
// this project: the native library is not here, so there is no key.
package cn.linkface.liveness.transformation;

public final class AffineJNI {
    private AffineJNI() {}

    /** "": no key (a cipher made with it refuses to work). */
    public static String getPbkey() {
        return "";
    }
}
