/*
 * Checks whether an object is a function of a given arity and, when it is not, throws a
 * ClassCastException naming the object's class and the target function type. castToFunction
 * returns null and matching objects unchanged. Matching needs both the FunctionMarker interface
 * and an arity from getArity. Failures pass through throwCastFailure and throwClassCast to
 * sanitizeClassCast, which hands the exception to StackTraces.sanitize together with this class's
 * name before throwing it.
 */
package unnamed;

/**
 * Runtime checks for casting an object to a Kotlin function type of a given arity.
 */
public abstract class FunctionCasts {
    public static Object castToFunction(Object function, int arity) {
        if (function == null || isFunctionOfArity(function, arity)) {
            return function;
        }
        throwCastFailure(function, "kotlin.jvm.functions.Function" + arity);
        // Never reached, because throwCastFailure always throws; the return only satisfies the
        // compiler.
        return function;
    }

    public static int getArity(Object function) {
        // ArityFunction is checked first, so an object that also implements a fixed-arity
        // interface reports its own getArity value.
        if (function instanceof ArityFunction) {
            return ((ArityFunction) function).getArity();
        }
        if (function instanceof Arity0Function) {
            return 0;
        }
        if (function instanceof Arity1Function) {
            return 1;
        }
        if (function instanceof Arity2Function) {
            return 2;
        }
        // -1 means no known arity, so it matches no arity from 0 upward.
        return -1;
    }

    public static boolean isFunctionOfArity(Object function, int arity) {
        return function instanceof FunctionMarker && getArity(function) == arity;
    }

    public static Throwable sanitizeThrowable(Throwable throwable) {
        return StackTraces.sanitize(throwable, FunctionCasts.class.getName());
    }

    // Always throws; the return type lets callers write "throw sanitizeClassCast(...)".
    public static ClassCastException sanitizeClassCast(ClassCastException exception) {
        throw (ClassCastException) sanitizeThrowable(exception);
    }

    public static void throwCastFailure(Object function, String targetName) {
        String sourceName = function == null ? "null" : function.getClass().getName();
        throwClassCast(sourceName + " cannot be cast to " + targetName);
    }

    public static void throwClassCast(String message) {
        throw sanitizeClassCast(new ClassCastException(message));
    }
}
