package app.request;

import com.garveno.client.global.PhotoInput;

/**
 * Query wrapping a PhotoInput that is assigned only in the constructor.
 */
public final class ClientConfigQuery extends Query {
    private PhotoInput clientConfig;

    public ClientConfigQuery(PhotoInput clientConfig) {
        this.clientConfig = clientConfig;
    }

    public PhotoInput getClientConfig() {
        return clientConfig;
    }
}
