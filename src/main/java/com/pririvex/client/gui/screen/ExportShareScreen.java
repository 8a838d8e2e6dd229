/*
 * Shows one profile's chat code and lets the user copy it, send it in chat or convert it to a
 * Valorant code. The chat code is built once in the constructor. The Valorant export is built on
 * first use and then cached. init creates the widgets for all three modes up front, and applyMode
 * only toggles which of them are visible. draw paints the header, the length swatch and whichever
 * panel the current mode needs, using geometry cached by init. Sending is gated by sendBlocker in
 * three places: applyMode, tick while in SEND mode, and the click handler itself.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcList;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcTextField;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.client.share.ChatSender;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.codec.ValorantCodec;
import com.pririvex.core.model.CrosshairProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

/**
 * Exports a profile: the chat code with a length verdict, a panel for sending it in chat, and the
 * Valorant code together with anything dropped in that conversion.
 */
public final class ExportShareScreen extends CcScreen {

    /** Code length up to which sending in chat is considered safe. */
    static final int CHAT_SAFE = 180;
    /** Longest code that may be sent in chat at all. */
    static final int CHAT_MAX = 240;

    private static final int COLOUR_GREEN = 0xFF55D66B;
    private static final int COLOUR_AMBER = 0xFFF2B233;
    private static final int COLOUR_RED   = 0xFFFF5555;

    /**
     * Selects what fills the shared panel area between the button row and the bottom row; PREVIEW
     * is the starting mode and the one returned to after a successful send.
     */
    private enum Mode { PREVIEW, SEND, VALORANT }

    private final CrosshairProfile profile;
    private final String code;
    /**
     * Null until valorant() first runs, which happens during init; after that it holds the first
     * result for this screen instance.
     */
    private ValorantCodec.ExportResult valorantExport;

    private Mode mode = Mode.PREVIEW;

    private CcPreview preview;
    private CcButton sendNow;
    private CcButton sendCancel;
    private CcButton doneButton;

    private CcTextField valorantField;
    private CcButton valorantCopy;
    private CcList droppedList;

    /**
     * Drawn by draw just above the bottom row; copy and send handlers post their messages here.
     */
    private final ProfileScreens.Status status = new ProfileScreens.Status();

    /** Cached geometry shared between {@link #init} and {@link #draw}. */
    private int left;
    private int contentW;
    /**
     * panelY and panelH bound the area that the preview, the send panel and the Valorant widgets
     * all share.
     */
    private int panelY;
    private int panelH;

    public ExportShareScreen(Screen parent, CrosshairProfile profile) {
        super(parent, ProfileScreens.tr("pririvex.screen.export"));
        // A null profile falls back to DEFAULT, so no later method has to check for null; the code
        // string is fixed at construction and does not follow later edits to the profile.
        this.profile = profile == null ? CrosshairProfile.DEFAULT : profile;
        this.code = ChatSender.codeFor(this.profile);
    }

    private ValorantCodec.ExportResult valorant() {
        // Encodes only when the cache is empty, so init, copyValorant and drawValorantPanel all
        // read the same export.
        if (valorantExport == null) valorantExport = ValorantCodec.encode(profile);
        return valorantExport;
    }

    private int lengthColour() {
        // The bands are inclusive and match lengthVerdictKey, so keep the two in step: 180 is
        // green, 181 to 240 is amber and 241 is red.
        int len = code.length();
        if (len <= CHAT_SAFE) return COLOUR_GREEN;
        if (len <= CHAT_MAX) return COLOUR_AMBER;
        return COLOUR_RED;
    }

    private String lengthVerdictKey() {
        int len = code.length();
        if (len <= CHAT_SAFE) return "pririvex.export.safe";
        if (len <= CHAT_MAX) return "pririvex.export.risky";
        return "pririvex.export.too_long";
    }

    /** Returns the translation key of the reason the code cannot be sent, or null if it can. */
    private String sendBlocker() {
        // Length is checked first, so a code over CHAT_MAX reports too_long even when no world is
        // joined; a code in the amber band is not blocked.
        if (code.length() > CHAT_MAX) return "pririvex.code.too_long";
        // Only the NOT_CONNECTED verdict blocks sending; any other verdict from ChatSender.assess
        // lets the send go ahead.
        if (ChatSender.assess(profile) == ChatSender.Verdict.NOT_CONNECTED) {
            return "pririvex.export.need_world";
        }
        return null;
    }

    @Override
    protected void init() {
        contentW = ProfileScreens.contentWidth(width);
        left = ProfileScreens.contentLeft(width);
        final int bh = 20;
        final int gap = 4;
        // The bottom row sits 6 px above the screen edge; the send, cancel and done buttons all
        // share this y.
        final int bottomY = height - bh - 6;

        final CcTextField codeField = new CcTextField(
                left + 1, 33, contentW - 2, 16,
                ProfileScreens.tr("pririvex.code.label"))
                .maxLength(Math.max(32, code.length()));
        codeField.setValueSilently(code);
        codeField.setEditable(false);
        addRenderableWidget(codeField.widget());

        final int by = 66;
        // Three equal cells with 4 px gaps; each button's x is left plus its index times (bw +
        // gap).
        final int bw = ProfileScreens.cellWidth(contentW, 3);
        addRenderableWidget(new CcButton(left, by, bw, bh,
                ProfileScreens.tr("pririvex.code.copy"), this::copyCode)
                .style(CcButton.Style.PRIMARY));
        addRenderableWidget(new CcButton(left + (bw + gap), by, bw, bh,
                ProfileScreens.tr("pririvex.code.share_chat"), () -> setMode(Mode.SEND)));
        addRenderableWidget(new CcButton(left + 2 * (bw + gap), by, bw, bh,
                ProfileScreens.tr("pririvex.export.valorant"),
                () -> setMode(Mode.VALORANT)));

        // The panel starts 8 px below the button row, at y 94 (66 + 20 + 8).
        panelY = by + bh + 8;
        // Leaves 14 px above the bottom row for the status line, with a floor of 40. For example,
        // at height 240 bottomY is 214 and panelH is 200 - 94 = 106.
        panelH = Math.max(40, (bottomY - 14) - panelY);
        // The preview square is 4 px shorter than the panel, clamped to 24..128 and centred
        // horizontally; with panelH 106 it is 102.
        final int ps = Math.max(24, Math.min(panelH - 4, 128));
        preview = new CcPreview(left + (contentW - ps) / 2, panelY + 2, ps, ps);
        preview.setSpec(profile.base());
        preview.setSpread(profile.spread());
        preview.setInteractive(true);
        addRenderableWidget(preview);

        final int sbw = ProfileScreens.cellWidth(contentW, 2);
        // Send and Cancel split the bottom row with the Done button, and applyMode shows either
        // the pair or Done, never both.
        sendNow = new CcButton(left, bottomY, sbw, bh,
                ProfileScreens.tr("pririvex.export.send_now"), this::sendNow)
                .style(CcButton.Style.PRIMARY);
        sendCancel = new CcButton(left + sbw + gap, bottomY, sbw, bh,
                ProfileScreens.tr("pririvex.full.cancel"), () -> setMode(Mode.PREVIEW));
        addRenderableWidget(sendNow);
        addRenderableWidget(sendCancel);

        // The field starts 16 px into the panel, which leaves room for the label that
        // drawValorantPanel draws at panelY + 4.
        final int vy = panelY + 16;
        // The copy button takes at most 110 px or a third of the width, and the field fills the
        // rest minus the gap.
        final int copyW = Math.min(110, contentW / 3);
        valorantField = new CcTextField(left + 1, vy + 1, contentW - copyW - gap - 2, bh - 2,
                ProfileScreens.tr("pririvex.export.valorant_label"));
        final String vcode = valorant().code();
        valorantField.maxLength(Math.max(32, vcode.length()));
        valorantField.setValueSilently(vcode);
        valorantField.setEditable(false);
        addRenderableWidget(valorantField.widget());
        valorantCopy = new CcButton(left + contentW - copyW, vy, copyW, bh,
                ProfileScreens.tr("pririvex.code.copy"), this::copyValorant);
        addRenderableWidget(valorantCopy);

        // The list starts 16 px below the field, and drawValorantPanel puts its heading 11 px
        // above the list top.
        final int listTop = vy + bh + 16;
        // listH can be small or negative on short screens; the list height is then clamped to 12,
        // with rows 11 px tall.
        final int listH = (panelY + panelH) - listTop;
        droppedList = new CcList(left, listTop, contentW, Math.max(12, listH), 11)
                .emptyText(ProfileScreens.tr("pririvex.export.valorant_lossless"));
        final List<DroppedRow> rows = new ArrayList<>();
        // Each dropped warning becomes one row whose text is resolved to a string here, once per
        // init.
        for (CodecResult.Warning w : valorant().dropped()) {
            rows.add(new DroppedRow(ProfileScreens.warningLine(w).getString()));
        }
        droppedList.setRows(rows);
        addRenderableWidget(droppedList);

        doneButton = new CcButton(left, bottomY, contentW, bh,
                ProfileScreens.tr("pririvex.common.done"), this::back);
        addRenderableWidget(doneButton);

        // Must run last, because applyMode touches every mode widget and they must all exist
        // first.
        applyMode();
    }

    private void setMode(Mode next) {
        mode = next;
        applyMode();
    }

    private void applyMode() {
        preview.visible = (mode == Mode.PREVIEW);

        final boolean send = (mode == Mode.SEND);
        sendNow.visible = send;
        sendCancel.visible = send;
        doneButton.visible = !send;
        // The enabled state is set even when the send buttons are hidden, so entering SEND mode
        // shows the right state at once.
        sendNow.setEnabled(sendBlocker() == null);

        final boolean val = (mode == Mode.VALORANT);
        valorantField.setVisible(val);
        valorantCopy.visible = val;
        droppedList.visible = val;
    }

    private void copyCode() {
        ProfileScreens.copy(code);
        status.ok(ProfileScreens.tr("pririvex.code.copied"));
    }

    private void copyValorant() {
        ProfileScreens.copy(valorant().code());
        status.ok(ProfileScreens.tr("pririvex.code.copied"));
    }

    private void sendNow() {
        // The blocker is checked again at click time, because the connection can change between
        // ticks; on a block only the button state is refreshed.
        if (sendBlocker() != null) {
            applyMode();
            return;
        }
        // On success the screen returns to PREVIEW; on failure it stays in SEND so the user can
        // retry.
        if (ChatSender.send(profile)) {
            status.ok(ProfileScreens.tr("pririvex.export.sent"));
            setMode(Mode.PREVIEW);
        } else {
            status.error(ProfileScreens.tr("pririvex.export.send_failed"));
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Re-evaluated every tick in SEND mode only, so the button enables or disables as a world
        // is joined or left.
        if (mode == Mode.SEND) sendNow.setEnabled(sendBlocker() == null);
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        CcTheme.textCentered(c, title.getString(), left, 6, contentW, CcTheme.TEXT);
        final String name = ProfileScreens.nameOr(profile.name(), profile);
        CcTheme.textCentered(c, name, left, 18, contentW, CcTheme.TEXT_DIM);

        final int colour = lengthColour();
        // The 8×8 swatch sits at y 54, between the code field (33 to 49) and the button row at 66.
        final int ly = 54;
        c.rect(left, ly, 8, 8, colour);
        c.outline(left, ly, 8, 8, 1, CcTheme.BORDER);
        // Joins the length line and the verdict with two spaces, both in the swatch colour, and
        // fits them to the width after the swatch.
        final String verdict =
                ProfileScreens.tr("pririvex.export.length", Integer.toString(code.length()))
                        .getString() + "  " + ProfileScreens.tr(lengthVerdictKey()).getString();
        c.text(CcTheme.fit(c, verdict, contentW - 12), left + 12, ly, colour, false);

        // In PREVIEW mode nothing extra is drawn here; the preview widget renders itself.
        if (mode == Mode.SEND) drawSendPanel(c);
        else if (mode == Mode.VALORANT) drawValorantPanel(c);

        // (height - 20) - 6 equals bottomY, so the status line sits one line plus 2 px above the
        // bottom row.
        final int sy = (height - 20) - 6 - c.lineHeight() - 2;
        status.draw(c, left, sy, contentW);
    }

    /** Shows the exact code that will be sent in chat. */
    private void drawSendPanel(CrosshairCanvas c) {
        CcTheme.panel(c, left, panelY, contentW, panelH, CcTheme.PANEL, CcTheme.BORDER);

        final int x = left + 8;
        final int w = contentW - 16;
        int y = panelY + 6;

        final String promise =
                ProfileScreens.tr("pririvex.export.exact_message").getString();
        c.text(CcTheme.fit(c, promise, w), x, y, CcTheme.TEXT, false);
        y += c.lineHeight() + 4;

        // The code itself is printed verbatim, capped at the lines that fit in the panel.
        final int boxBottom = (panelY + panelH) - c.lineHeight() - 6;
        // Counts how many code lines fit above the reserved status line. For example, with panelY
        // 94, panelH 106 and lineHeight 9, boxBottom is 185, y is 113 and maxLines is (185 - 113 -
        // 6) / 10 = 6.
        final int maxLines = Math.max(1, (boxBottom - y - 6) / (c.lineHeight() + 1));
        // The wrap is used only to count lines for the box height; drawWrapped wraps again at the
        // same width and stops at maxLines.
        final List<String> lines = ProfileScreens.wrap(c, code, w - 8);
        final int boxH = Math.min(lines.size(), maxLines) * (c.lineHeight() + 1) + 6;
        c.rect(x, y, w, boxH, CcTheme.PANEL_INSET);
        ProfileScreens.drawWrapped(c, code, x + 4, y + 3, w - 8, CcTheme.TEXT, maxLines);
        y += boxH + 4;

        // Exactly one note is shown, in priority order: a blocker in red, then the amber risk note
        // above CHAT_SAFE, then the neutral send note.
        final String blocker = sendBlocker();
        if (blocker != null) {
            c.text(CcTheme.fit(c, ProfileScreens.tr(blocker).getString(), w), x, y,
                    COLOUR_RED, false);
        } else if (code.length() > CHAT_SAFE) {
            final String risk = ProfileScreens.tr("pririvex.export.risky_detail").getString();
            c.text(CcTheme.fit(c, risk, w), x, y, COLOUR_AMBER, false);
        } else {
            c.text(CcTheme.fit(c, ProfileScreens.tr("pririvex.export.send_note").getString(),
                    w), x, y, CcTheme.TEXT_DIM, false);
        }
    }

    private void drawValorantPanel(CrosshairCanvas c) {
        final String label =
                ProfileScreens.tr("pririvex.export.valorant_label").getString();
        c.text(CcTheme.fit(c, label, contentW), left, panelY + 4, CcTheme.TEXT, false);

        // Zero dropped fields gives the lossless heading in green; otherwise the heading carries
        // the count in amber.
        final int dropped = valorant().dropped().size();
        final String heading = dropped == 0
                ? ProfileScreens.tr("pririvex.export.valorant_lossless").getString()
                : ProfileScreens.tr("pririvex.export.valorant_dropped",
                        Integer.toString(dropped)).getString();
        c.text(CcTheme.fit(c, heading, contentW), left, droppedList.getY() - 11,
                dropped == 0 ? COLOUR_GREEN : COLOUR_AMBER, false);
    }

    /** A single "dropped on export" row. */
    private static final class DroppedRow implements CcList.Row {
        private final String text;

        DroppedRow(String text) { this.text = text; }

        @Override
        public void draw(CrosshairCanvas c, int x, int y, int w, int h,
                         boolean hovered, boolean selected, int mouseX, int mouseY, float partial) {
            // Adds a "- " bullet, insets the text by 3 px, fits it to the row width minus 6 and
            // centres it vertically.
            c.text(CcTheme.fit(c, "- " + text, w - 6), x + 3,
                    y + (h - c.lineHeight()) / 2 + 1, CcTheme.TEXT, false);
        }
    }
}
