package app.request;

import com.garveno.client.global.PhotoInput;

/**
 * Command wrapping a PhotoInput that is assigned only in the constructor.
 */
public final class ClientConfigCommand extends Command {
    private PhotoInput clientConfig;

    public ClientConfigCommand(PhotoInput clientConfig) {
        this.clientConfig = clientConfig;
    }

    public PhotoInput getClientConfig() {
        return clientConfig;
    }
}
