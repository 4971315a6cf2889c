/*
 * Holds SESSION_TIMEOUT: three minutes expressed in milliseconds, which is 180000.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public abstract class TimeConstants {

    public static final long SESSION_TIMEOUT = TimeUnit.MINUTES.toMillis(3L);
}
