/*
 * Toolbar menu click listener type that adds no methods of its own.
 */
package com.garveno.client;

import android.support.v7.widget.Toolbar;

public interface ToolbarMenuItemListener extends Toolbar.OnMenuItemClickListener {
}
