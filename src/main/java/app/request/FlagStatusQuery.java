/*
 * Query wrapping a FlagStatus as it was passed in; getFlagStatus returns that same object.
 */
package app.request;

import app.model.FlagStatus;

public final class FlagStatusQuery extends Query {
    private FlagStatus flagStatus;

    public FlagStatusQuery(FlagStatus flagStatus) {
        this.flagStatus = flagStatus;
    }

    public FlagStatus getFlagStatus() {
        return flagStatus;
    }
}
