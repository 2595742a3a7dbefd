/*
 * Command carrying a publisher string, set at construction and read through getPublisher.
 */
package app.request;

public final class PublisherCommand extends Command {
    private String publisher;

    public PublisherCommand(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher() {
        return publisher;
    }
}
