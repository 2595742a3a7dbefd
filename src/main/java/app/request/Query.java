package app.request;

/**
 * Base class of the EventBus events a successful request posts (ApiCallback's success event).
 */
public abstract class Query {
}
