package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * The editor's section navigation: one horizontal row of tabs, the selected
 * one underlined with the accent, the others only a hover-fill away — no
 * bevels, no button chrome. Flat labels and roomy padding make every tab read
 * as its own clear click target.
 * <p>
 * One focusable unit: ←/→ change the active section (wrapping around),
 * {@code Home}/{@code End} jump to first/last, and the mouse wheel steps
 * through sections. When label widths exceed the strip's width the tabs
 * shrink to equal slices so every section stays reachable.
 */
public class CcTabStrip extends CcWidget {

    private static final int TAB_PAD = 8;

    private final List<Component> tabs;
    private final int[] tabX;
    private final int[] tabW;
    private int selected;
    private Listener listener;
    private int layoutWidth = -1;

    public CcTabStrip(int x, int y, int width, int height, List<Component> tabs, int selected,
                      Listener listener) {
        // The widget message starts as the first tab's label, or empty text when there are no
        // tabs.
        super(x, y, width, height, tabs == null || tabs.isEmpty() ? TextCompat.empty() : tabs.get(0));
        List<Component> copy = new ArrayList<>();
        if (tabs != null) {
            for (Component t : tabs) {
                copy.add(t == null ? TextCompat.empty() : t);
            }
        }
        // There is always at least one tab, so clampIndex and the modulo in onKey never see a size
        // of 0.
        if (copy.isEmpty()) {
            copy.add(TextCompat.empty());
        }
        // The list is copied, so later changes to the caller's list do not affect the strip.
        this.tabs = Collections.unmodifiableList(copy);
        this.tabX = new int[copy.size()];
        this.tabW = new int[copy.size()];
        this.selected = clampIndex(selected);
        this.listener = listener;
        setMessage(this.tabs.get(this.selected));
    }

    public int size() {
        return tabs.size();
    }

    public int selected() {
        return selected;
    }

    /**
     * This changes the selection silently: no click sound and no listener call.
     */
    public void setSelected(int index) {
        this.selected = clampIndex(index);
        setMessage(tabs.get(selected));
    }

    public void setListener(Listener newListener) {
        this.listener = newListener;
    }

    /** Selects a tab and reports it (no-op when it is already selected). */
    public void select(int index) {
        // select() clamps instead of wrapping, so scrolling past either end stops at the last tab.
        int i = clampIndex(index);
        if (i == selected) {
            return;
        }
        this.selected = i;
        setMessage(tabs.get(selected));
        CcUi.clickSound(this);
        if (listener != null) {
            listener.onSelect(selected);
        }
    }

    private int clampIndex(int i) {
        return Math.max(0, Math.min(tabs.size() - 1, i));
    }

    private void layout(CrosshairCanvas c) {
        // Layout is cached on width and x. Labels cannot change after construction, so nothing
        // else invalidates it.
        if (layoutWidth == getWidth() && layoutX == getX()) {
            return;
        }
        int n = tabs.size();
        int total = 0;
        for (int i = 0; i < n; i++) {
            // A tab's natural width is its label width plus 8 px on each side.
            tabW[i] = c.textWidth(CcUi.str(tabs.get(i))) + 2 * TAB_PAD;
            total += tabW[i];
        }
        if (total > getWidth()) {
            equalLayout();
        } else {
            // Natural widths are packed from the left. Any space after the last tab belongs to no
            // tab, and tabAt returns -1 there.
            int cx = getX();
            for (int i = 0; i < n; i++) {
                tabX[i] = cx;
                cx += tabW[i];
            }
        }
        layoutWidth = getWidth();
        layoutX = getX();
    }

    private void equalLayout() {
        int n = tabs.size();
        int share = getWidth() / n;
        for (int i = 0; i < n; i++) {
            tabX[i] = getX() + i * share;
            // The last slice takes the remainder. A width of 100 over 3 tabs gives 33, 33 and 34.
            tabW[i] = i == n - 1 ? getWidth() - share * (n - 1) : share;
        }
    }

    /**
     * The starting value guarantees the first draw runs a full layout.
     */
    private int layoutX = Integer.MIN_VALUE;

    /** Index of the tab under a mouse x, or {@code -1} between tabs. */
    private int tabAt(double mx) {
        if (layoutWidth != getWidth() || layoutX != getX()) {
            // The cache keys are left unchanged, so the next draw still lays out tabs at their
            // natural widths.
            equalLayout(); // paint-less hit test: slices still cover everything
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (mx >= tabX[i] && mx < tabX[i] + tabW[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected boolean onPress(double mx, double my, int button) {
        if (button != 0) {
            return false;
        }
        int i = tabAt(mx);
        // A press between tabs is not consumed.
        if (i < 0) {
            return false;
        }
        select(i);
        return true;
    }

    @Override
    protected boolean onScroll(double mx, double my, double deltaY) {
        if (deltaY == 0) {
            return false;
        }
        // Scrolling up goes back a tab, down goes forward.
        select(selected + (deltaY > 0 ? -1 : 1));
        return true;
    }

    @Override
    protected boolean onKey(int key, int scancode, int modifiers) {
        int n = tabs.size();
        switch (key) {
            case 268: // Home
                select(0);
                return true;
            case 269: // End
                select(n - 1);
                return true;
            case 262: // Right
                // Arrow keys wrap around. Adding n before % keeps the index non-negative, because
                // Java's % can return a negative result.
                select((selected + 1) % n);
                return true;
            case 263: // Left
                select((selected - 1 + n) % n);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        layout(c);
        int y = getY();
        int h = getHeight();

        // The strip's baseline — the rule the selected tab's underline completes.
        c.rect(getX(), y + h - 1, getWidth(), 1, CcTheme.BORDER);

        boolean inside = active && CcTheme.inside(mouseX, mouseY, getX(), y, getWidth(), h);
        // When the strip is inactive nothing is hovered, so the hover fill and colour are skipped.
        int hoverIndex = inside ? tabAt(mouseX) : -1;
        for (int i = 0; i < tabs.size(); i++) {
            boolean sel = i == selected;
            boolean hov = i == hoverIndex;
            if (hov && !sel) {
                // A soft lift for every non-active tab under the pointer.
                c.rect(tabX[i], y, tabW[i], h - 1, CcTheme.ROW_HOVER);
            }
            // Non-active tabs read dim and brighten on hover.
            int color = !active ? CcTheme.TEXT_DISABLED
                    : sel ? CcTheme.TEXT : hov ? CcTheme.FOCUS : CcTheme.TEXT_DIM;
            CcTheme.textCentered(c, CcUi.str(tabs.get(i)), tabX[i],
                    CcTheme.textTop(c, y, h - 2), tabW[i], color);
        }

        // The selected tab's underline (and focus outline), drawn on the next
        // layer so the accent sits above the strip's baseline rule.
        c.nextLayer();
        int sx = tabX[selected];
        int sw = tabW[selected];
        // The underline is inset 2 px on each side and is never narrower than 1 px.
        c.rect(sx + 2, y + h - 2, Math.max(1, sw - 4), 2, active ? CcTheme.ACCENT : CcTheme.ACCENT_PRESSED);
        if (isFocused() && active) {
            c.outline(sx, y, sw, h, 1, CcTheme.FOCUS);
        }
    }

    /** Receives the newly selected section index. */
    @FunctionalInterface
    public interface Listener {
        void onSelect(int index);
    }
}
