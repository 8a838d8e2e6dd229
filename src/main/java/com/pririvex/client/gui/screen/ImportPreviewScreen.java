/*
 * Shows a pending import before it is stored: the incoming design, the design it would replace, an
 * editable name, a target slot and the decode warnings. The constructor decodes the code once to
 * collect warnings and detect the Valorant format; the profile itself comes from the pending
 * import. init lays out the widgets and caches geometry for draw, and refreshTarget keeps the
 * target label and the comparison preview in step with the chosen target. doImport has three
 * paths: a new slot goes through tryAdd and GuiBootstrap.handleLimit, an empty slot is overwritten
 * directly, and an occupied slot needs a confirmation screen first. Each of these calls finished
 * when it actually stores, which activates a slot, marks the state dirty and returns to the
 * parent.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcList;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcTextField;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.codec.ValorantCodec;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.profile.ProfileLimitResult;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Previews an incoming code before it is stored.
 *
 * <p>The user can name the imported profile, choose a new or existing slot with incoming and
 * compared previews side by side, review warnings, and copy the code. Full storage is handled
 * through {@link GuiBootstrap#handleLimit}.
 */
public final class ImportPreviewScreen extends CcScreen {

    /** Store a new slot rather than overwrite. */
    private static final int TARGET_NEW = -1;

    /**
     * Row height for the warnings list; TextRow centres its text vertically within this height.
     */
    private static final int WARNING_ROW_H = 11;

    /**
     * Supplies the raw code, the decoded profile and the default name.
     */
    private final PririVex.PendingImport pending;
    /**
     * Taken from a separate decode of the code in the constructor rather than from the pending
     * import; used for the list rows and the heading count.
     */
    private final List<CodecResult.Warning> warnings;
    /**
     * Controls the source line in draw and whether the disclaimer row leads the warnings list.
     */
    private final boolean valorant;

    /** The slot the incoming profile will overwrite, or {@link #TARGET_NEW}. */
    private int target = TARGET_NEW;
    /**
     * Kept current by the name field's onChange and written back into a new field on each init, so
     * typed text survives a rebuild of the widgets.
     */
    private String nameDraft;

    private CcTextField nameField;
    private CcButton targetButton;
    private CcPreview comparePreview;
    private final ProfileScreens.Status status = new ProfileScreens.Status();

    /** Cached geometry so {@link #draw} can draw labels without re-deriving layout. */
    private int left;
    private int contentW;
    private int previewSize;
    private int incomingX;
    private int compareX;
    private int previewY;
    private int rowY;
    private int nameLabelW;
    private int warnTop;

    public ImportPreviewScreen(Screen parent, PririVex.PendingImport pending) {
        super(parent, ProfileScreens.tr("pririvex.screen.import"));
        this.pending = pending;
        this.nameDraft = pending.name();

        this.valorant = ValorantCodec.looksLikeValorantCode(pending.code());
        this.warnings = CodeReader.decodeAny(pending.code()).warningsOrEmpty();
    }

    private static ProfileStore store() {
        return ProfileScreens.store();
    }

    private CrosshairProfile incoming() {
        return pending.profile();
    }

    @Override
    protected void init() {
        contentW = ProfileScreens.contentWidth(width);
        left = ProfileScreens.contentLeft(width);
        final int bh = 20;
        final int gap = 4;
        final int bottomY = height - bh - 6;

        // Two previews side by side.
        previewSize = Math.max(40, Math.min(110, Math.min((contentW - 24) / 2, height - 190)));
        final int mid = left + (contentW / 2);
        // The two previews sit 16 px apart, centred on the middle of the content box.
        incomingX = mid - 8 - previewSize;
        compareX = mid + 8;
        // y 42 leaves room for the title at 6, the source line at 18 and the preview labels at 31.
        previewY = 42;

        final CcPreview incoming = new CcPreview(incomingX, previewY, previewSize, previewSize);
        incoming.setSpec(incoming().base());
        incoming.setSpread(incoming().spread());
        incoming.setInteractive(true);
        addRenderableWidget(incoming);

        comparePreview = new CcPreview(compareX, previewY, previewSize, previewSize);
        comparePreview.setInteractive(true);
        addRenderableWidget(comparePreview);

        // Name field + target selector.
        rowY = previewY + previewSize + 6;
        // The label column is as wide as the wider of the two labels plus 8, so the name field and
        // the target selector start at the same x.
        nameLabelW = Math.max(
                ProfileScreens.textWidth(ProfileScreens.tr("pririvex.import.name").getString()),
                ProfileScreens.textWidth(ProfileScreens.tr("pririvex.import.target").getString()))
                + 8;
        nameField = new CcTextField(left + nameLabelW + 1, rowY + 1,
                contentW - nameLabelW - 2, bh - 2,
                ProfileScreens.tr("pririvex.import.name"))
                .maxLength(CrosshairProfile.NAME_MAX_LENGTH)
                .onChange(s -> nameDraft = s);
        nameField.setValueSilently(nameDraft);
        addRenderableWidget(nameField.widget());

        final int ty = rowY + bh + gap;
        final int arrowW = 20;
        final int tx = left + nameLabelW;
        final int tw = contentW - nameLabelW;
        // "<" steps backward, while both the middle button and ">" step forward.
        addRenderableWidget(new CcButton(tx, ty, arrowW, bh, TextCompat.literal("<"),
                () -> stepTarget(-1)));
        targetButton = new CcButton(tx + arrowW + gap, ty, tw - 2 * (arrowW + gap), bh,
                TextCompat.empty(), () -> stepTarget(1));
        addRenderableWidget(targetButton);
        addRenderableWidget(new CcButton(tx + tw - arrowW, ty, arrowW, bh,
                TextCompat.literal(">"), () -> stepTarget(1)));

        // Warnings list fills whatever vertical space remains above the action row.
        warnTop = ty + bh + 6 + 10; // leave room for the warnings header line
        // The list is created only when at least 13 px remain, just over one 11 px row; the
        // heading is drawn either way.
        final int warnH = (bottomY - 14) - warnTop;
        if (warnH >= 13) {
            final CcList warningList = new CcList(left, warnTop, contentW, warnH, WARNING_ROW_H)
                    .emptyText(ProfileScreens.tr("pririvex.import.no_warnings"));
            // Rows are pre-wrapped to 12 px less than the list width, so TextRow's fit to w - 6
            // should not need to cut them.
            warningList.setRows(warningRows(contentW - 12));
            addRenderableWidget(warningList);
        }

        final int bw = ProfileScreens.cellWidth(contentW, 3);
        addRenderableWidget(new CcButton(left, bottomY, bw, bh,
                ProfileScreens.tr("pririvex.code.import"), this::doImport)
                .style(CcButton.Style.PRIMARY));
        addRenderableWidget(new CcButton(left + (bw + gap), bottomY, bw, bh,
                ProfileScreens.tr("pririvex.code.copy"), this::copyCode));
        addRenderableWidget(new CcButton(left + 2 * (bw + gap), bottomY, bw, bh,
                ProfileScreens.tr("pririvex.full.cancel"), this::back));

        refreshTarget();
    }

    /** Wrapped warning rows, a coloured Valorant disclaimer (if any) first. */
    private List<TextRow> warningRows(int textW) {
        final List<TextRow> rows = new ArrayList<>();
        if (valorant) {
            addWrapped(rows, ProfileScreens.tr("pririvex.code.valorant_note").getString(),
                    textW, CcTheme.ACCENT_HOVER);
        }
        for (CodecResult.Warning w : warnings) {
            addWrapped(rows, "- " + ProfileScreens.warningLine(w).getString(), textW, CcTheme.TEXT);
        }
        return rows;
    }

    private static void addWrapped(List<TextRow> rows, String text, int textW, int argb) {
        // Each wrapped line becomes its own row with the same colour, so one long warning can take
        // several rows.
        for (String line : ProfileScreens.wrap(ProfileScreens::textWidth, text, textW)) {
            rows.add(new TextRow(line, argb));
        }
    }

    /** -1 is a new slot, 0 to 9 are the stored slots; stepping wraps around. */
    private void stepTarget(int direction) {
        // count adds one position for the new-slot choice. Shifting by +1 maps -1..MAX_PROFILES-1
        // onto 0..MAX_PROFILES for floorMod: stepping -1 from TARGET_NEW gives floorMod(-1, count)
        // - 1 = MAX_PROFILES - 1, the last slot, and stepping +1 from there returns to -1.
        final int count = ProfileStore.MAX_PROFILES + 1;
        target = Math.floorMod(target + 1 + direction, count) - 1;
        refreshTarget();
    }

    private void refreshTarget() {
        final ProfileStore st = store();
        final Component label;
        if (target == TARGET_NEW) {
            // The new-slot label switches to its "full" variant when the store has no room, but
            // the user can still pick it; handleLimit deals with the full store at import time.
            label = ProfileScreens.tr(st.isFull() ? "pririvex.import.target_new_full"
                    : "pririvex.import.target_new");
        } else {
            final ProfileSlot slot = st.slotAt(target);
            // A null slot means the target is empty, so the label offers to fill it rather than
            // replace it.
            label = (slot == null)
                    ? ProfileScreens.tr("pririvex.import.target_empty", ProfileScreens.slotLabel(target))
                    : ProfileScreens.tr("pririvex.import.target_replace",
                            ProfileScreens.slotLabel(target), slot.displayName());
        }
        targetButton.setLabel(label);

        // The right-hand preview shows what is at stake: the slot it overwrites, or the profile
        // currently in use when we would store a new one.
        final CrosshairProfile compared = compareProfile();
        comparePreview.setSpec(compared.base());
        comparePreview.setSpread(compared.spread());
    }

    /** True when the target is an occupied slot that the import would overwrite. */
    private boolean replacesSomething() {
        // Only an occupied stored slot counts; a new target or an empty slot both compare against
        // the active profile.
        return target != TARGET_NEW && store().isOccupied(target);
    }

    private CrosshairProfile compareProfile() {
        if (!replacesSomething()) return store().activeProfile();
        return store().slotAt(target).profile();
    }

    private Component compareLabel() {
        if (replacesSomething()) {
            final String name = store().slotAt(target).displayName();
            return ProfileScreens.tr("pririvex.import.replaces", name);
        }
        return ProfileScreens.tr("pririvex.import.current",
                store().active().displayName());
    }

    private String chosenName() {
        // Before init the field is null, so the draft is used instead. The name is sanitised, and
        // a result that is empty after sanitising falls back to the pending name.
        final String typed = CrosshairProfile.sanitizeName(nameField == null ? nameDraft : nameField.value());
        return typed.isEmpty() ? pending.name() : typed;
    }

    private void doImport() {
        final ProfileStore st = store();
        final String name = chosenName();
        final CrosshairProfile incomingProfile = incoming();

        if (target == TARGET_NEW) {
            // The tryAdd result and finished are handed to handleLimit, which handles a full store
            // and decides when finished runs.
            final ProfileLimitResult result = st.tryAdd(incomingProfile, name);
            GuiBootstrap.handleLimit(this, result, () -> finished(result));
            return;
        }

        // Copies target into a local so the confirmation callback overwrites the slot chosen at
        // click time.
        final int slotIndex = target;
        final ProfileSlot victim = st.slotAt(slotIndex);
        // An empty slot holds nothing to lose, so it is overwritten without asking.
        if (victim == null) {
            finished(st.overwrite(slotIndex, incomingProfile, name));
            return;
        }

        // Confirm before destroying a slot, with both designs shown.
        ScreenCompat.open(new ProfileActionConfirmScreen(this,
                ProfileScreens.tr("pririvex.full.confirm_overwrite", victim.displayName()),
                ProfileScreens.tr("pririvex.full.overwrite_detail", victim.displayName(),
                        ProfileScreens.nameOr(name, incomingProfile)),
                ProfileScreens.tr("pririvex.full.irreversible"),
                ProfileScreens.tr("pririvex.profile.overwrite"), true,
                () -> finished(store().overwrite(slotIndex, incomingProfile, name)))
                .previews(victim.profile(),
                        ProfileScreens.tr("pririvex.full.outgoing"),
                        incomingProfile,
                        ProfileScreens.tr("pririvex.full.incoming_label")));
    }

    private void finished(ProfileLimitResult result) {
        // Switches to the stored profile, or keeps the active one when nothing was stored.
        final PririVex cc = ProfileScreens.cc();
        // When nothing was stored, the current active index is re-applied, so the active profile
        // stays the same.
        final int slot = result.stored() ? result.slot() : cc.store().activeIndex();
        cc.setActiveSlot(slot);
        cc.markDirty();
        cc.noteUserEngaged();
        // Opens the parent screen directly, leaving this screen and any confirmation screen.
        ScreenCompat.open(parent);
    }

    private void copyCode() {
        ProfileScreens.copy(pending.code());
        status.ok(ProfileScreens.tr("pririvex.code.copied"));
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        CcTheme.textCentered(c, title.getString(), left, 6, contentW, CcTheme.TEXT);

        final String source = ProfileScreens.tr(valorant
                ? "pririvex.import.source_valorant"
                : "pririvex.import.source_ccx").getString();
        CcTheme.textCentered(c, source, left, 18, contentW, CcTheme.TEXT_DIM);

        // Labels above each preview.
        final String incomingLabel = ProfileScreens.tr("pririvex.import.incoming",
                ProfileScreens.nameOr(chosenName(), incoming())).getString();
        // The comparison label is highlighted only when the import would overwrite an occupied
        // slot.
        final int cmpCol = replacesSomething() ? CcTheme.ACCENT_HOVER : CcTheme.TEXT_DIM;
        drawPreviewLabel(c, incomingLabel, incomingX, true, CcTheme.TEXT);
        drawPreviewLabel(c, compareLabel().getString(), compareX, false, cmpCol);

        // Field labels.
        final int labelY = rowY + (20 - c.lineHeight()) / 2 + 1;
        c.text(ProfileScreens.tr("pririvex.import.name").getString(), left, labelY,
                CcTheme.TEXT_DIM, false);
        c.text(ProfileScreens.tr("pririvex.import.target").getString(), left,
                labelY + 20 + 4, CcTheme.TEXT_DIM, false);

        final String heading = ProfileScreens.tr("pririvex.import.warnings",
                Integer.toString(warnings.size())).getString();
        // The heading goes 10 px above the list top, in the space reserved when warnTop was
        // computed.
        c.text(CcTheme.fit(c, heading, contentW), left, warnTop - 10, CcTheme.TEXT_DIM, false);

        final int sy = (height - 20) - 6 - c.lineHeight() - 2;
        status.draw(c, left, sy, contentW);
    }

    private void drawPreviewLabel(CrosshairCanvas c, String label, int previewX,
                                   boolean leftSide, int argb) {
        // Labels sit 11 px above the previews, at y 31 with previewY 42.
        final int y = previewY - 11;
        // Centre under the preview when it fits, otherwise keep inside the content box.
        if (c.textWidth(label) <= previewSize + 12) {
            CcTheme.textCentered(c, label, previewX - 8, y, previewSize + 16, argb);
            return;
        }
        final int mid = left + (contentW / 2);
        // Otherwise the label is fitted to half the content width and anchored at the centre line:
        // the left label ends 4 px before mid and the right one starts 4 px after.
        final int half = (contentW / 2) - 4;
        final String shown = CcTheme.fit(c, label, half);
        final float x = leftSide ? (mid - 4 - c.textWidth(shown)) : (mid + 4);
        c.text(shown, x, y, argb, false);
    }

    /** A single pre-wrapped, pre-coloured line in the warnings list. */
    private static final class TextRow implements CcList.Row {
        private final String text;
        private final int argb;

        TextRow(String text, int argb) {
            this.text = text;
            this.argb = argb;
        }

        @Override
        public void draw(CrosshairCanvas c, int x, int y, int w, int h,
                         boolean hovered, boolean selected, int mouseX, int mouseY, float partial) {
            // Fits the text to the row width minus 6, insets it by 3 px and centres it vertically
            // in the row.
            c.text(CcTheme.fit(c, text, w - 6), x + 3, y + (h - c.lineHeight()) / 2 + 1,
                    argb, false);
        }
    }
}
