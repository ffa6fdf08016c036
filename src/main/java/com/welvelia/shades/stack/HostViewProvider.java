/*
 * Single-method interface that supplies a View through getHostView.
 */
package com.welvelia.shades.stack;

import android.view.View;

public interface HostViewProvider {
    View getHostView();
}
