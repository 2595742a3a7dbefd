/*
 * Callback that receives the adapter position of a tapped item.
 */
package com.garveno.client;

public interface OnItemClickListener {
    void onItemClick(int position);
}
