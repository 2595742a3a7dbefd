package app.request;

/**
 * Holds a publisher string that is assigned only in the constructor, without a null check.
 */
public final class PublisherRefCommand extends Command {
    private String publisher;

    public PublisherRefCommand(String publisher) {
        this.publisher = publisher;
    }
}
