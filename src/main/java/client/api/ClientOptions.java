/*
 * Options type that ClientBuilder expects, reached by casting the generic API options.
 */
package client.api;

import api.Api;

public final class ClientOptions implements Api.ApiOptions {

    @Override
    public final boolean equals(Object object) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
