package com.pririvex.client.gui.widget;

import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.compat.WidgetCompat;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * A themed single-line text field: a wrapped {@link EditBox} with a predicate
 * validator (invalid input shows red text and is not passed to the change
 * listener) and an accessible narration name.
 */
public final class CcTextField {

    private static final int TEXT_OK = 0xFFE0E0E0;
    private static final int TEXT_ERROR = CcTheme.TEXT_ERROR;

    private final EditBox box;
    private Predicate<String> validator = s -> true;
    private Consumer<String> onChange;
    private boolean silent;
    private boolean valid = true;

    public CcTextField(int x, int y, int width, int height, Component narration) {
        Font font = ScreenCompat.font();
        box = new EditBox(font, x, y, width, height, narration == null ? TextCompat.empty() : narration);
        // Every change to the box's value goes through respond, including setValue and
        // setValueSilently.
        box.setResponder(this::respond);
        box.setTextColor(TEXT_OK);
    }

    /** The underlying vanilla widget, for registration and position queries. */
    public EditBox widget() {
        return box;
    }

    /** Sets the acceptance predicate (runs now and on every edit). */
    public CcTextField validator(Predicate<String> rule) {
        // A null rule accepts everything.
        this.validator = rule == null ? s -> true : rule;
        // This rechecks the current text at once so its colour matches the new rule. It does not
        // call onChange.
        revalidate();
        return this;
    }

    /** Receives the value after every non-silent edit that passes validation. */
    public CcTextField onChange(Consumer<String> listener) {
        this.onChange = listener;
        return this;
    }

    public CcTextField maxLength(int length) {
        // The length is clamped to at least 1.
        box.setMaxLength(Math.max(1, length));
        return this;
    }

    public void setEditable(boolean editable) {
        box.setEditable(editable);
    }

    public void setBordered(boolean bordered) {
        box.setBordered(bordered);
    }

    public void setVisible(boolean visible) {
        box.visible = visible;
        // A hidden box gives up focus so it is never left holding focus while invisible.
        if (!visible && box.isFocused()) {
            WidgetCompat.setFocused(box, false);
        }
    }

    public boolean isVisible() {
        return box.visible;
    }

    public void setPosition(int x, int y) {
        WidgetCompat.setX(box, x);
        WidgetCompat.setY(box, y);
    }

    public void setWidth(int width) {
        box.setWidth(width);
    }

    public String value() {
        return box.getValue();
    }

    public boolean isValid() {
        return valid;
    }

    public void setValue(String text) {
        // Null becomes empty text. Unlike setValueSilently, a valid value here reaches onChange.
        box.setValue(text == null ? "" : text);
    }

    /** {@link #setValue} without firing {@code onChange} — for programmatic
        syncs that must not loop back into the owner's change handler. */
    public void setValueSilently(String text) {
        // Only onChange is suppressed. Validation and the text colour still update. The finally
        // block makes sure the flag is cleared.
        silent = true;
        try {
            box.setValue(text == null ? "" : text);
        } finally {
            silent = false;
        }
    }

    public boolean isFocused() {
        // The box counts as focused only when its own flag and the screen's focus agree.
        return box.isFocused() && CcUi.isScreenFocus(box);
    }

    public void focus() {
        // If the screen-level focus call returns false, this falls back to setting the box's own
        // focus flag.
        if (!CcUi.focus(box)) {
            WidgetCompat.setFocused(box, true);
        }
    }

    private void respond(String text) {
        // Invalid text is recoloured but never forwarded to onChange.
        valid = safeTest(text);
        box.setTextColor(valid ? TEXT_OK : TEXT_ERROR);
        if (valid && !silent && onChange != null) {
            onChange.accept(text);
        }
    }

    private void revalidate() {
        valid = safeTest(box.getValue());
        box.setTextColor(valid ? TEXT_OK : TEXT_ERROR);
    }

    private boolean safeTest(String text) {
        try {
            // A validator that throws counts as rejecting the text. Null is tested as empty text.
            return validator.test(text == null ? "" : text);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
