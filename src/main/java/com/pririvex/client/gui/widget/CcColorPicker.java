package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.model.ColorSpec;
import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Hsv;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.EditBox;

/**
 * Embedded HSV picker: a saturation/value square, a hue strip, an alpha strip,
 * eight presets, a hex field and an old-vs-new swatch.
 *
 * <p>The host positions the picker through {@link #moveTo} / {@link #setShown}.
 * The preset row and the hex field span the width of the square.
 *
 * <p>The hex EditBox is registered by the host, which receives it through
 * {@link #installHexField}.
 */
public class CcColorPicker extends CcWidget {

    /** Default side of the square picker face, in pixels. */
    public static final int DEFAULT_SV_SIZE = 100;

    private static final int PAD = 5;
    private static final int STRIP_W = 12;
    private static final int GAP = 6;
    private static final int SWATCH = 12;
    private static final int FIELD_H = 16;
    private static final int CHECKER = 3;

    /** Receives every colour change as a packed ARGB int. */
    @FunctionalInterface
    public interface Listener {
        void onChange(int argb);
    }

    private final int svSize;
    /** Current colour as HSV. Hue is kept across S=0 / V=0 so it survives a grey round-trip. */
    private float hue;
    private float sat;
    private float val;
    private float alpha;
    private int original;
    private Listener listener;

    /** Which part of the picker a drag started on. Decided once, on press. */
    private enum Part {NONE, SV, HUE, ALPHA}

    private Part dragging = Part.NONE;
    private CcTextField hexField;

    public CcColorPicker(int x, int y, int svSize, int argb, Listener listener) {
        // super() needs the size before fields can be set, so the clamp is repeated here to keep
        // width and height consistent with svSize. With svSize 100 the widget is 146 wide
        // (5+100+6+12+6+12+5) and 150 tall (5+100+6+12+6+16+5).
        super(x, y, widthFor(clampSize(svSize)), heightFor(clampSize(svSize)),
            TextCompat.translatable("pririvex.color.picker"));
        this.svSize = clampSize(svSize);
        this.listener = listener;
        this.original = argb;
        Hsv hsv = Hsv.fromRgb(argb);
        this.hue = hsv.h();
        this.sat = hsv.s();
        this.val = hsv.v();
        this.alpha = Argb.alphaF(argb);
    }

    public CcColorPicker(int x, int y, int argb, Listener listener) {
        this(x, y, DEFAULT_SV_SIZE, argb, listener);
    }

    // ----------------------------------------------------------------------- geometry

    private static int clampSize(int s) {
        // Sizes are limited to 32..256, which also keeps svSize - 1 in dragTo from reaching zero.
        return Math.max(32, Math.min(256, s));
    }

    /** The width a picker of {@code svSize} needs. Use it to lay a row out before the widget exists. */
    public static int widthFor(int svSize) {
        return PAD + clampSize(svSize) + GAP + STRIP_W + GAP + STRIP_W + PAD;
    }

    /** The height a picker of {@code svSize} needs, presets and hex field included. */
    public static int heightFor(int svSize) {
        return PAD + clampSize(svSize) + GAP + SWATCH + GAP + FIELD_H + PAD;
    }

    private int svX() {
        return getX() + PAD;
    }

    private int svY() {
        return getY() + PAD;
    }

    private int hueX() {
        return svX() + svSize + GAP;
    }

    private int alphaX() {
        return hueX() + STRIP_W + GAP;
    }

    private int swatchY() {
        return svY() + svSize + GAP;
    }

    private int fieldY() {
        return swatchY() + SWATCH + GAP;
    }

    /** Eight swatches spread across the width of the square. */
    private int swatchX(int i) {
        int n = 8;
        // Integer division can leave the row short of the square's edge: with svSize 100 the step
        // is 88 / 7 = 12, so the last swatch starts at +84 and ends at +96.
        int step = n <= 1 ? 0 : (svSize - SWATCH) / (n - 1);
        return svX() + i * step;
    }

    private int fieldW() {
        return svSize;
    }

    /** The old-vs-new swatch starts under the hue strip. */
    private int compareX() {
        return hueX();
    }

    private int compareW() {
        return 30;
    }

    // ----------------------------------------------------------------------- state

    /** Current colour as a packed ARGB int. */
    public int argb() {
        // Alpha is rounded to a byte, so 0.5 becomes 128.
        return (Math.round(alpha * 255f) & 0xFF) << 24 | (Hsv.hsvToRgb(hue, sat, val) & 0x00FFFFFF);
    }

    /** Moves the whole picker to a new colour and makes it the original. Does not fire the listener. */
    public void setArgb(int argb) {
        // Updating original also changes the old half of the comparison swatch and the target of
        // the restore click.
        this.original = argb;
        absorb(argb);
        syncHex();
    }

    /** Replaces the change listener. */
    public void setListener(Listener newListener) {
        this.listener = newListener;
    }

    /** Loads a colour into the HSV state, keeping the hue when the new colour is grey. */
    private void absorb(int argb) {
        Hsv hsv = Hsv.fromRgb(argb);
        // A zero value or zero saturation kills the hue component. Holding the old
        // hue means picking black does not yank the strip back to red.
        if (hsv.v() > 0f) {
            // Hue is taken only from colours with both value and saturation. At V=0 the old
            // saturation is kept as well, so leaving black returns to the previous tint.
            if (hsv.s() > 0f) hue = hsv.h();
            sat = hsv.s();
        }
        val = hsv.v();
        alpha = Argb.alphaF(argb);
    }

    /** Fires the listener and mirrors the colour into the hex box, unless the hex box is what changed. */
    private void changed(boolean fromHexField) {
        // Text being typed is never rewritten by its own change, and syncHex also leaves a focused
        // field alone.
        if (!fromHexField) syncHex();
        if (listener != null) listener.onChange(argb());
    }

    private void syncHex() {
        if (hexField != null && !hexField.isFocused()) {
            hexField.setValueSilently(Argb.toHex(argb()));
        }
    }

    // ----------------------------------------------------------------------- hex field

    /**
     * Creates the picker's hex EditBox and hands it to the host for registration.
     * Does nothing if the field already exists or {@code register} is null.
     */
    public void installHexField(Consumer<EditBox> register) {
        // A second call is ignored, so the field is created and registered at most once.
        if (hexField != null || register == null) return;
        hexField = new CcTextField(svX(), fieldY(), fieldW(), FIELD_H,
            TextCompat.translatable("pririvex.color.hex"))
            .maxLength(9) // room for a leading '#' plus eight digits
            .validator(Argb::isHex)
            .onChange(text -> {
                // The current colour is passed as the fallback, so text that does not parse should
                // leave the colour as it is.
                absorb(Argb.fromHexOr(text, argb()));
                changed(true);
            });
        hexField.setValueSilently(Argb.toHex(argb()));
        // The new field takes on the picker's current visibility.
        hexField.setVisible(visible);
        register.accept(hexField.widget());
    }

    // ----------------------------------------------------------------------- visibility / position

    /** Shows or hides the picker and its hex field together. */
    public void setShown(boolean shown) {
        this.visible = shown;
        // Hiding ends any drag so that later drag events cannot edit a hidden picker.
        if (!shown) dragging = Part.NONE;
        if (hexField != null) {
            hexField.setVisible(shown);
            if (shown) {
                // Each time the picker is shown, the field's position and text are refreshed.
                hexField.setPosition(svX(), fieldY());
                syncHex();
            }
        }
    }

    /** Moves the picker together with its hex field. */
    public void moveTo(int x, int y) {
        setX(x);
        setY(y);
        if (hexField != null) hexField.setPosition(svX(), fieldY());
    }

    // ----------------------------------------------------------------------- input

    @Override
    protected boolean onPress(double mx, double my, int button) {
        if (button != 0) return false;
        // The part is fixed at press time, so a drag that leaves its surface keeps editing that
        // part with clamped coordinates.
        if (CcTheme.inside(mx, my, svX(), svY(), svSize, svSize)) dragging = Part.SV;
        else if (CcTheme.inside(mx, my, hueX(), svY(), STRIP_W, svSize)) dragging = Part.HUE;
        else if (CcTheme.inside(mx, my, alphaX(), svY(), STRIP_W, svSize)) dragging = Part.ALPHA;
        else {
            int preset = presetAt(mx, my);
            if (preset >= 0) {
                // Presets replace hue, saturation and value but keep the current alpha.
                float keepAlpha = alpha;
                absorb(ColorSpec.presetArgb(preset));
                alpha = keepAlpha;
                CcUi.clickSound(this);
                changed(false);
                return true;
            }
            // Clicking the old half of the comparison swatch restores the original colour.
            if (CcTheme.inside(mx, my, compareX(), swatchY(), compareW() / 2, SWATCH)) {
                absorb(original);
                CcUi.clickSound(this);
                changed(false);
                return true;
            }
            return false;
        }
        // A plain click on a surface applies the colour immediately, without needing a drag.
        dragTo(mx, my);
        return true;
    }

    @Override
    protected boolean onDrag(double mx, double my, int button, double dx, double dy) {
        if (dragging == Part.NONE) return false;
        dragTo(mx, my);
        return true;
    }

    @Override
    protected boolean onRelease(double mx, double my, int button) {
        // Any button's release ends the drag.
        dragging = Part.NONE;
        return true;
    }

    private void dragTo(double mx, double my) {
        // Dividing by svSize - 1 maps the last pixel to exactly 1. With svSize 100, an offset of
        // 99 gives 1.0.
        float fx = clamp01((float) ((mx - svX()) / (svSize - 1)));
        float fy = clamp01((float) ((my - svY()) / (svSize - 1)));
        switch (dragging) {
            case SV -> {
                sat = fx;
                val = 1f - fy;
            }
            // The cap keeps hue within [0, 360), the same range wrapHue produces.
            case HUE -> hue = Math.min(fy * 360f, 359.999f);
            case ALPHA -> alpha = 1f - fy;
            default -> {
                return;
            }
        }
        changed(false);
    }

    @Override
    protected boolean onScroll(double mx, double my, double deltaY) {
        if (deltaY == 0) return false;
        // Only the sign of the delta is used, so every wheel event moves one step.
        float d = deltaY > 0 ? 1f : -1f;
        // Hue increases downward along the strip, so scrolling up lowers it by 2 degrees and moves
        // the marker up. Alpha and value rise by 0.02 instead.
        if (CcTheme.inside(mx, my, hueX(), svY(), STRIP_W, svSize)) hue = wrapHue(hue - d * 2f);
        else if (CcTheme.inside(mx, my, alphaX(), svY(), STRIP_W, svSize)) alpha = clamp01(alpha + d * 0.02f);
        else if (CcTheme.inside(mx, my, svX(), svY(), svSize, svSize)) val = clamp01(val + d * 0.02f);
        else return false;
        changed(false);
        return true;
    }

    @Override
    protected boolean onKey(int key, int scancode, int modifiers) {
        // Keys nudge saturation and value: 1% per press, 10% with Shift.
        float d = CcUi.shift(modifiers) ? 0.1f : 0.01f;
        // Unlisted keys return false so they reach other handlers.
        switch (key) {
            case 262 -> sat = clamp01(sat + d); // Right
            case 263 -> sat = clamp01(sat - d); // Left
            case 264 -> val = clamp01(val - d); // Down
            case 265 -> val = clamp01(val + d); // Up
            default -> {
                return false;
            }
        }
        changed(false);
        return true;
    }

    /** Which preset swatch was clicked, or -1. */
    private int presetAt(double mx, double my) {
        for (int i = 0; i < ColorSpec.PRESET_COUNT; i++) {
            if (CcTheme.inside(mx, my, swatchX(i), swatchY(), SWATCH, SWATCH)) return i;
        }
        return -1;
    }

    // ----------------------------------------------------------------------- rendering

    private static float clamp01(float v) {
        // NaN is mapped to 0.
        if (Float.isNaN(v) || v < 0f) return 0f;
        return Math.min(v, 1f);
    }

    private static float wrapHue(float h) {
        float r = h % 360f;
        // Java's % keeps the sign of its left operand, so -1 % 360 gives -1, which becomes 359.
        return r < 0f ? r + 360f : r;
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        CcTheme.panel(c, x, y, w, h, CcTheme.PANEL, isFocused() ? CcTheme.FOCUS : CcTheme.BORDER);

        int current = argb();
        int hueRgb = Hsv.hsvToRgb(hue, 1f, 1f);
        int opaque = Argb.opaque(current);

        // Gradients go on their own layer above the panel.
        c.nextLayer();

        // Saturation / value square, one vertical gradient per column.
        int sx = svX();
        int sy = svY();
        // The floor of 1 avoids division by zero. This is the same span dragTo uses, so each
        // marker sits exactly where the click landed.
        int last = Math.max(1, svSize - 1);
        for (int i = 0; i < svSize; i++) {
            int top = Argb.lerp(Argb.WHITE, hueRgb, i / (float) last);
            c.gradientV(sx + i, sy, 1, svSize, top, Argb.BLACK);
        }
        // Hue strip: one vertical gradient per 60-degree segment.
        int hx = hueX();
        for (int k = 0; k < 6; k++) {
            // Each boundary is rounded on its own so the segments tile without gaps. With svSize
            // 100 the boundaries fall at 0, 17, 33, 50, 67, 83 and 100.
            int y0 = sy + Math.round(k * svSize / 6f);
            int y1 = sy + Math.round((k + 1) * svSize / 6f);
            c.gradientV(hx, y0, STRIP_W, y1 - y0,
                Hsv.hsvToRgb(k * 60f, 1f, 1f), Hsv.hsvToRgb((k + 1) * 60f, 1f, 1f));
        }
        // Alpha strip: checker under, opaque-to-transparent colour over it.
        int ax = alphaX();
        CcTheme.checkerboard(c, ax, sy, STRIP_W, svSize, CHECKER);
        c.gradientV(ax, sy, STRIP_W, svSize, opaque, Argb.withAlphaByte(opaque, 0));

        // Presets. The outline colour marks the current colour or hover.
        int swy = swatchY();
        for (int i = 0; i < ColorSpec.PRESET_COUNT; i++) {
            int px = swatchX(i);
            int preset = ColorSpec.presetArgb(i);
            c.rect(px, swy, SWATCH, SWATCH, preset);
            // The match compares RGB only, so a preset stays marked at any alpha.
            boolean isCurrent = Argb.rgb(preset) == Argb.rgb(current);
            boolean hover = CcTheme.inside(mouseX, mouseY, px, swy, SWATCH, SWATCH);
            c.outline(px, swy, SWATCH, SWATCH, 1, isCurrent ? CcTheme.ACCENT : (hover ? CcTheme.FOCUS : CcTheme.BORDER));
        }

        // Old-vs-new: left half is the original, right half the current colour.
        int cx = compareX();
        int cw = compareW();
        CcTheme.checkerboard(c, cx, swy, cw, SWATCH, CHECKER);
        c.rect(cx, swy, cw / 2, SWATCH, original);
        // The right half takes cw - cw / 2 so an odd width leaves no uncovered column.
        c.rect(cx + cw / 2, swy, cw - cw / 2, SWATCH, current);
        c.outline(cx, swy, cw, SWATCH, 1, CcTheme.BORDER);

        // Borders around the three interactive surfaces.
        c.outline(sx - 1, sy - 1, svSize + 2, svSize + 2, 1, CcTheme.BORDER);
        c.outline(hx - 1, sy - 1, STRIP_W + 2, svSize + 2, 1, CcTheme.BORDER);
        c.outline(ax - 1, sy - 1, STRIP_W + 2, svSize + 2, 1, CcTheme.BORDER);

        // Selectors drawn over the gradients, black and white so they show on every colour.
        c.nextLayer();
        int kx = sx + Math.round(sat * last);
        int ky = sy + Math.round((1f - val) * last);
        c.outline(kx - 3, ky - 3, 7, 7, 1, Argb.BLACK);
        c.outline(kx - 2, ky - 2, 5, 5, 1, Argb.WHITE);

        int hy = sy + Math.round(hue / 360f * last);
        c.outline(hx - 2, hy - 2, STRIP_W + 4, 5, 1, Argb.BLACK);
        c.outline(hx - 1, hy - 1, STRIP_W + 2, 3, 1, Argb.WHITE);

        int ay = sy + Math.round((1f - alpha) * last);
        c.outline(ax - 2, ay - 2, STRIP_W + 4, 5, 1, Argb.BLACK);
        c.outline(ax - 1, ay - 1, STRIP_W + 2, 3, 1, Argb.WHITE);

        // Without an installed hex field, show the hex value as plain text.
        if (hexField == null) {
            int fy = fieldY();
            c.text("#" + Argb.toHex(current), sx + 2, fy + (FIELD_H - c.lineHeight()) / 2 + 1, CcTheme.TEXT_DIM, false);
        }
    }
}
