/*
 * Callback that receives the content id of a photo the user confirmed to unpublish.
 */
package com.garveno.client;

public interface OnUnpublishListener
{
    void onUnpublish(String contentId);
}
