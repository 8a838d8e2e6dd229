package com.pririvex.client.gui;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.screen.CrosshairHomeScreen;
import com.pririvex.client.gui.screen.ExportShareScreen;
import com.pririvex.client.gui.screen.ImportPreviewScreen;
import com.pririvex.client.gui.screen.ProfileFullScreen;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcUi;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.profile.ProfileLimitResult;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Wires the editor GUI into {@link PririVex} and gives one place to
 * find the screens this package builds.
 */
public final class GuiBootstrap {

    /**
     * Set once by ensureInstalled. Volatile makes that write visible to reads on other threads.
     */
    private static volatile boolean installed;

    private GuiBootstrap() {
    }

    /** Wires {@link PririVex#setEditorScreenFactory} once; safe to call early. */
    public static void ensureInstalled() {
        if (installed) {
            return;
        }
        installed = true;
        // The factory reads the current screen each time it builds, not at install time, so the
        // editor returns to whatever was showing when it opened.
        PririVex.get().setEditorScreenFactory(() -> new CrosshairHomeScreen(ScreenCompat.currentScreen()));
    }

    /** Opens the editor home as a child of whatever is showing now. */
    public static void openHome() {
        ensureInstalled();
        ScreenCompat.open(new CrosshairHomeScreen(ScreenCompat.currentScreen()));
    }

    /** Opens the import preview for a pending payload, or a notice if none is available. */
    public static void openImport(int token) {
        ensureInstalled();
        // Read first, so the notice and the preview both return to the same screen.
        Screen current = ScreenCompat.currentScreen();
        PririVex.PendingImport pending = PririVex.get().pendingImport(token);
        if (pending == null) {
            ScreenCompat.open(new NoticeScreen(current, TextCompat.translatable("pririvex.screen.import"),
                    TextCompat.translatable("pririvex.import.unavailable")));
            return;
        }
        ScreenCompat.open(new ImportPreviewScreen(current, pending));
    }

    /** Opens the export/share screen for a stored profile (or the active one). */
    public static void openExport(CrosshairProfile profile) {
        // A null profile falls back to the active slot's named profile.
        CrosshairProfile p = profile != null ? profile : PririVex.get().activeSlot().namedProfile();
        ScreenCompat.open(new ExportShareScreen(ScreenCompat.currentScreen(), p));
    }

    /**
     * Handles a profile-store attempt's outcome: a persisted save marks the
     * state dirty, notes user engagement and runs {@code onStored}; a full
     * store at its cap opens the limit dialog over {@code parent}; anything
     * else gets a notice.
     *
     * @param onStored run when the result persisted; may be null
     */
    public static void handleLimit(Screen parent, ProfileLimitResult r, Runnable onStored) {
        // A null result is neither stored nor Full, so it ends at the generic not-saved notice.
        if (r != null && r.stored()) {
            PririVex cc = PririVex.get();
            cc.markDirty();
            cc.noteUserEngaged();
            if (onStored != null) {
                onStored.run();
            }
            return;
        }
        if (r instanceof ProfileLimitResult.Full full) {
            // A Full result below its cap gets the empty-source notice, not the limit dialog.
            if (full.capReached()) {
                ScreenCompat.open(new ProfileFullScreen(parent, full,
                        onStored == null ? () -> { } : onStored));
            } else {
                ScreenCompat.open(new NoticeScreen(parent,
                        TextCompat.translatable("pririvex.notice.not_saved"),
                        TextCompat.translatable("pririvex.notice.empty_source")));
            }
        } else {
            ScreenCompat.open(new NoticeScreen(parent,
                    TextCompat.translatable("pririvex.notice.not_saved"),
                    TextCompat.translatable("pririvex.notice.not_saved_detail")));
        }
    }

    /** Clipboard contents, or {@code ""}. */
    public static String readClipboard() {
        String text = ScreenCompat.getClipboard();
        // Never returns null, so callers can parse without a null check.
        return text == null ? "" : text;
    }

    public static void writeClipboard(String text) {
        // Null is ignored and the clipboard keeps its contents.
        if (text != null) {
            ScreenCompat.setClipboard(text);
        }
    }

    // ---- the one dialog implementation ----------------------------------

    /**
     * One-message + Done dialog. Esc or Done returns to the parent.
     */
    static final class NoticeScreen extends CcScreen {

        private static final int BUTTON_W = 80;
        private static final int BUTTON_H = 18;

        private final Component message;

        NoticeScreen(Screen parent, Component title, Component message) {
            super(parent, title);
            this.message = message == null ? TextCompat.empty() : message;
        }

        @Override
        protected void init() {
            // The button is centred horizontally, 30 px below mid-height, spanning height/2+30 to
            // height/2+48.
            final int bx = (width - BUTTON_W) / 2;
            final int by = height / 2 + 30;
            addRenderableWidget(new CcButton(bx, by, BUTTON_W, BUTTON_H,
                    TextCompat.translatable("pririvex.common.done"), this::back)
                    .style(CcButton.Style.PRIMARY));
        }

        @Override
        protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
            // At most 300 wide, with at least 16 px margins on narrow screens. For width 200:
            // panelW = 168, px = 16.
            final int panelW = Math.min(width - 32, 300);
            final int px = (width - panelW) / 2;
            // Wrap width leaves 8 px inside each panel edge.
            final java.util.List<String> lines = GuiBootstrap.wrap(c, CcUi.str(message), panelW - 16);
            final int lh = c.lineHeight() + 2;
            // 26 px above the text and 34 below. For two lines with lineHeight 9: lh = 11, panelH
            // = 26 + 22 + 34 = 82.
            final int panelH = 26 + lines.size() * lh + 34;
            // This puts the panel bottom at height/2 + 56, 8 px below the button's bottom edge.
            // The panel grows upward as lines are added while still enclosing the button.
            final int py = height / 2 + 30 + BUTTON_H + 8 - panelH;
            CcTheme.panel(c, px, py, panelW, panelH, CcTheme.PANEL, CcTheme.BORDER);
            CcTheme.textCentered(c, CcUi.str(getTitle()), px, py + 8, panelW, CcTheme.TEXT);
            final int ty = py + 24;
            for (int i = 0; i < lines.size(); i++) {
                CcTheme.textCentered(c, lines.get(i), px, ty + i * lh, panelW, CcTheme.TEXT_DIM);
            }
        }
    }

    /** Greedy word wrap at {@code maxWidth}; single long words overflow rather than split. */
    public static java.util.List<String> wrap(CrosshairCanvas c, String text, int maxWidth) {
        final java.util.List<String> out = new java.util.ArrayList<>();
        // Null, empty or a non-positive width gives exactly one line (null becomes ""), never an
        // empty list.
        if (text == null || text.isEmpty() || maxWidth <= 0) {
            out.add(text == null ? "" : text);
            return out;
        }
        // Splits on single spaces. Runs of spaces yield empty words, which rejoin with their
        // spaces, and trailing spaces are dropped.
        final String[] words = text.split(" ");
        final StringBuilder line = new StringBuilder();
        for (String word : words) {
            final String candidate = line.length() == 0 ? word : line + " " + word;
            // The non-empty check keeps an over-wide first word on its own line instead of
            // emitting an empty line before it.
            if (c.textWidth(candidate) > maxWidth && line.length() != 0) {
                out.add(line.toString());
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(candidate);
            }
        }
        // Flushes the last partial line.
        if (line.length() > 0) {
            out.add(line.toString());
        }
        return out;
    }
}
