/*
 * Receives the avatar source code chosen in AvatarSourceDialog, and requests to change the avatar.
 */
package com.garveno.client.avatar;

public interface AvatarSourceListener {
    public void onSourceChosen(int sourceType);
    public void onAvatarChangeRequested();
}
