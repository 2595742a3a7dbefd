package app.request;

import com.garveno.client.global.PhotoInput;

/**
 * A plain holder, not a Command or Query, for one PhotoInput.
 */
public final class ClientConfigHolder {
    private PhotoInput clientConfig;

    public ClientConfigHolder(PhotoInput clientConfig) {
        this.clientConfig = clientConfig;
    }

    public PhotoInput getClientConfig() {
        return clientConfig;
    }
}
