package unnamed;

import java.util.List;

public abstract class MainDispatchers {

    // Never returns normally: rethrows the cause, or reports the missing Main dispatcher
    public static final MissingMainDispatcher createMissingDispatcher(Throwable cause, String errorHint) {
        try {
            if (cause == null) {
                missingMainDispatcher();
                throw new NothingValueException();
            }
            throw cause;
        }
        catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Default-argument variant: bit 1 drops the cause, bit 2 drops the hint
    public static MissingMainDispatcher createMissingDispatcherDefault(Throwable cause, String errorHint, int mask, Object unused) {
        // For example, mask 3 clears both arguments, and the call ends in the missing-Main
        // IllegalStateException.
        return createMissingDispatcher((mask & 1) != 0 ? null : cause, (mask & 2) != 0 ? null : errorHint);
    }

    // Check that passed dispatcher is MissingMainDispatcher
    public static final boolean isMissingDispatcher(Dispatcher dispatcher) {
        return dispatcher.getImmediate() instanceof MissingMainDispatcher;
    }

    public static final Void missingMainDispatcher() {
        throw new IllegalStateException("Module with the Main dispatcher is missing. " +
                "Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' " +
                "and ensure it has the same version as 'kotlinx-coroutines-core'");
    }

    public static final Dispatcher createDispatcher(DispatcherFactory factory, List list) {
        try {
            return factory.createDispatcher(list);
        }
        catch (Throwable e) {
            return createMissingDispatcher(e, factory.hintOnError());
        }
    }

    // Throws a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unwrapped. The RuntimeException
        // return type lets callers write "throw".
        throw (T) thrown;
    }
}
