/*
 * Casts any object to whatever type the caller's context infers, with no check inside this method.
 */
package unnamed;

public class ObjectUtil {

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        // The cast is erased, so a wrong type throws ClassCastException only where the caller uses
        // the result.
        return (T) object;
    }
}
