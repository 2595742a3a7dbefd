package com.caltaren.wire.push;

/**
 * The JSON body of a push message ("CaltaRenPushBody"); its type ("CaltaRenPushType") names the
 * subclass it decodes to.
 */
public abstract class PushBody {
}
