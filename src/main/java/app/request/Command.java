package app.request;

/**
 * Base class of the EventBus events a failed request posts (ApiCallback's failure event).
 */
public abstract class Command {
}
