/*
 * Static pass-throughs that set AbstractWidget focus and x/y position and read its y, so callers
 * touch widgets only through these calls.
 */
package com.pririvex.compat;

import net.minecraft.client.gui.components.AbstractWidget;

/** Widget focus and position. */
public final class WidgetCompat {

    private WidgetCompat() {
    }

    public static void setFocused(AbstractWidget widget, boolean focused) {
        widget.setFocused(focused);
    }

    public static void setX(AbstractWidget widget, int x) {
        widget.setX(x);
    }

    public static void setY(AbstractWidget widget, int y) {
        widget.setY(y);
    }

    public static int y(AbstractWidget widget) {
        return widget.getY();
    }
}
