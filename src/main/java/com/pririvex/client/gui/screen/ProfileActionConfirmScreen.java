/*
 * Shows a confirmation panel with a title, an optional message and detail, a confirm button, a
 * Cancel button and, if set, two crosshair previews. The constructor fixes the text and callback,
 * and previews() is chained on before the screen is opened. init() computes the panel rectangle
 * once, and draw() reuses those fields, so the text, previews and button row stay aligned.
 * Confirming runs the callback and then returns to the parent only if the callback did not open
 * another screen.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.core.model.CrosshairProfile;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Confirmation screen for a profile action, drawn as a panel clamped to the viewport with a confirm
 * and a Cancel button. Optionally shows two profile previews side by side with an arrow between them.
 */
public final class ProfileActionConfirmScreen extends CcScreen {
    /**
     * Side length of each square preview thumbnail, used both to reserve panel height and to place
     * thumbnails around the centre.
     */
    private static final int PREVIEW = 56;

    private final Component message;
    private final Component detail;
    private final Component confirmLabel;
    private final boolean danger;
    private final Runnable onConfirm;

    /**
     * Optional preview data set by previews(); a null profile leaves that side undrawn, and the
     * labels may be null.
     */
    private CrosshairProfile leftProfile;
    private Component leftLabel;
    private CrosshairProfile rightProfile;
    private Component rightLabel;

    private int panelX; // left edge of the clamped panel, set in init()
    private int panelY; // absolute top y of the clamped panel, set in init()
    private int panelW;
    private int panelH;

    public ProfileActionConfirmScreen(Screen parent, Component title, Component message, Component detail,
                               Component confirmLabel, boolean danger, Runnable onConfirm) {
        super(parent, title);
        this.message = message;
        this.detail = detail;
        this.confirmLabel = confirmLabel;
        this.danger = danger;
        this.onConfirm = onConfirm;
    }

    /** Adds a side-by-side preview of two profiles. */
    public ProfileActionConfirmScreen previews(CrosshairProfile left, Component leftText,
                                        CrosshairProfile right, Component rightText) {
        this.leftProfile = left;
        this.leftLabel = leftText;
        this.rightProfile = right;
        this.rightLabel = rightText;
        return this;
    }

    private boolean hasPreviews() {
        return leftProfile != null || rightProfile != null;
    }

    @Override
    protected void init() {
        // Default size, always clamped to the viewport with an 8px margin.
        panelW = Math.min(width - 16, 300);
        // With previews the panel is 118 + 72 = 190 tall, capped at height - 16; for example a
        // 150-high window gives a 134-high panel.
        int previews = hasPreviews() ? (PREVIEW + 16) : 0;
        panelH = Math.min(height - 16, 118 + previews);
        panelX = (width - panelW) / 2;
        // For a 400-wide window, panelW is 300 and panelX is 50; the max keeps the top edge at
        // least 8 from the window top.
        panelY = Math.max(8, (height - panelH) / 2);

        // The Cancel x below assumes a 4px gutter between the two equal cells.
        int bw = ProfileScreens.cellWidth(panelW - 16, 2);
        int row = panelY + panelH - 20 - 8;
        CcButton confirm = new CcButton(panelX + 8, row, bw, 20, confirmLabel, this::confirm)
                .style(danger ? CcButton.Style.DANGER : CcButton.Style.PRIMARY);
        CcButton cancel = new CcButton(panelX + 8 + bw + 4, row, bw, 20,
                ProfileScreens.tr("pririvex.full.cancel"), this::back);
        addRenderableWidget(cancel);
        addRenderableWidget(confirm);
        setFocused(cancel); // Cancel has the initial focus
    }

    private void confirm() {
        if (onConfirm != null) {
            onConfirm.run();
        }
        // The callback may already have opened another screen, as ProfileFullScreen.finish does;
        // calling back() then would replace that screen.
        if (ScreenCompat.currentScreen() == this) {
            back();
        }
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        CcTheme.panel(c, panelX, panelY, panelW, panelH, CcTheme.PANEL, danger ? CcTheme.DANGER : CcTheme.BORDER);
        int textW = panelW - 16;
        int y = panelY + 8;
        y = ProfileScreens.drawWrapped(c, title.getString(), panelX + 8, y, textW,
                danger ? CcTheme.ACCENT_HOVER : CcTheme.TEXT, 2) + 4;
        if (message != null) {
            y = ProfileScreens.drawWrapped(c, message.getString(), panelX + 8, y, textW, CcTheme.TEXT, 4) + 2;
        }
        if (detail != null) {
            y = ProfileScreens.drawWrapped(c, detail.getString(), panelX + 8, y, textW, CcTheme.TEXT_DIM, 2);
        }
        if (hasPreviews()) {
            // Thumbnails sit just above the button row: 20 for the button, 16 of spacing, the
            // thumbnail, then 10 for its label. The max pushes them below the text when the text
            // runs long.
            int py = panelY + panelH - 20 - 16 - PREVIEW - 10;
            py = Math.max(py, y + 2);
            int mid = panelX + panelW / 2;
            if (leftProfile != null) {
                // The left thumbnail ends 16px left of centre and the right one starts 16px right
                // of it, leaving a 32px gap for the arrow.
                drawPreview(c, mid - 16 - PREVIEW, py, leftProfile, leftLabel);
            }
            if (rightProfile != null) {
                drawPreview(c, mid + 16, py, rightProfile, rightLabel);
            }
            if (leftProfile != null && rightProfile != null) {
                // The triangle sits in the gap, level with the middle of the thumbnails; they
                // start 10 below py because of the label row.
                c.tri(mid, py + 10 + PREVIEW / 2.0f, 8.0f, 90.0f, CcTheme.TEXT_DIM);
            }
        }
    }

    /**
     * The label is centred over a band 20px wider than the thumbnail on each side, and the
     * thumbnail is drawn 10px below it.
     */
    private static void drawPreview(CrosshairCanvas c, int x, int y, CrosshairProfile profile, Component label) {
        if (label != null) {
            CcTheme.textCentered(c, label.getString(), x - 20, y, PREVIEW + 40, CcTheme.TEXT_DIM);
        }
        CcPreview.paintThumbnail(c, x, y + 10, PREVIEW, PREVIEW, profile.base(), profile.spread(), CcPreview.Backdrop.GREY);
    }

    @Override
    public boolean isPauseScreen() {
        // Follows the parent's pause behaviour, and pauses when there is no parent.
        return parent == null || parent.isPauseScreen();
    }
}
