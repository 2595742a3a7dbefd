package app.request;

/**
 * Carries one boolean set at construction; getFlag returns it unchanged.
 */
public final class FlagQuery extends Query {
    private boolean flag;

    public FlagQuery(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
