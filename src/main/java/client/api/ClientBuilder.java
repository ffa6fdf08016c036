/*
 * Implements the generic client-builder contract with AuthOptions and ClientOptions as its type
 * parameters, and inside buildClient narrows the incoming generic options to ClientOptions.
 */
package client.api;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.Connection;

import auth.AuthOptions;

import common.ClientSettings;

public final class ClientBuilder extends Api.AbstractClientBuilder<AuthOptions, ClientOptions> {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Api.ApiOptions apiOptions, Connection.Callbacks callbacks, Connection.FailedListener failedListener) {
        // The cast throws ClassCastException if any other options type is passed in.
        ClientOptions options = (ClientOptions) apiOptions;
        throw null;
    }
}
