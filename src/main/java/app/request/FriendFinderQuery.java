/*
 * A Query, so ApiCallback posts it when its request succeeds, carrying one boolean for subscribers
 * to read.
 */
package app.request;

/**
 * Carries one boolean set at construction; getFlag returns it unchanged.
 */
public final class FriendFinderQuery extends Query {
    private boolean flag;

    public FriendFinderQuery(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
