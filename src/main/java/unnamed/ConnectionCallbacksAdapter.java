/*
 * Forwards both RemoteClient connection callbacks unchanged to the wrapped ConnectionListener,
 * passing the suspension cause or the connection bundle straight through.
 */
package unnamed;

import android.os.Bundle;

public final class ConnectionCallbacksAdapter implements RemoteClient.ConnectionCallbacks {

    public final ConnectionListener listener;

    public ConnectionCallbacksAdapter(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        listener.onConnectionSuspended(cause);
    }

    @Override
    public final void onConnected(Bundle bundle) {
        listener.onConnected(bundle);
    }
}
