// Stand-in for Google Play services' GoogleApiClient (not served by any registry here): it is
// connected once connect() has been called.
package com.google.android.gms.common.api;

public class GoogleApiClient
{
    private boolean connected;

    public boolean isConnected()
    {
        return connected;
    }

    public void connect()
    {
        // Connects at once. Play services connects asynchronously.
        connected = true;
    }
}
