/*
 * Immutable pair of a handled flag and an optional Configuration; the one-argument constructor
 * leaves configuration null, so readers must expect null.
 */
package unnamed;

import android.content.res.Configuration;

public final class ConfigChangeEvent {

    public final Configuration configuration;

    public final boolean handled;

    public ConfigChangeEvent(boolean handled, Configuration configuration) {
        this.configuration = configuration;
        this.handled = handled;
    }


    public ConfigChangeEvent(boolean handled) {
        this.handled = handled;
        this.configuration = null;
    }


}
