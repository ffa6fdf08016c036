/*
 * Extends the API client contract with disconnecting and registering authentication callbacks.
 */
package client.api;

import api.Api;

import auth.AuthCallbacks;

public interface ConnectableClient extends Api.Client {
    void disconnect();

    void addCallbacks(AuthCallbacks authCallbacks);
}
