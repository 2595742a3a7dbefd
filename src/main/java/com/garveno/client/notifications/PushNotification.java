/*
 * Base for notifications that merge several push bodies of one kind. Bodies are kept in arrival
 * order, subclasses read the first body for ids and names, and NotificationHelper posts using
 * getTitle, getText, getId, getTag and createContentIntent. The icon stays null until setIcon is
 * called.
 */
package com.garveno.client.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import com.garveno.client.R;
import com.caltaren.wire.push.PushBody;

import java.util.ArrayList;

public abstract class PushNotification
{
    protected final ArrayList<PushBody> pushBodies = new ArrayList<>();
    private Bitmap icon;

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so addBody must run before any getter
     * that reads the first body.
     */
    protected PushBody getFirstBody() {
        return pushBodies.get(0);
    }

    protected int getBodyCount() {
        return pushBodies.size();
    }

    protected void addBody(PushBody pb) {
        pushBodies.add(pb);
    }

    protected String getTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    protected abstract String getText(Context context);

    protected abstract PendingIntent createContentIntent(Context context);

    protected abstract int getId();

    protected abstract String getTag();
}
