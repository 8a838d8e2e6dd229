/*
 * Resolves a save that failed because the profile store is at its limit. init() lays out a wrapped
 * header, an optional preview of the incoming crosshair, a list with one row per store slot, and a
 * bottom button row. rebuildRows(), syncSelection() and tick() keep the selection, selectedSlot
 * and button visibility in step with the live store. Overwrite and delete go through
 * ProfileActionConfirmScreen, whose callbacks call overwrite() or deleteThenSave(). Every
 * successful save ends in finish(), while a save rejected by a still-full store opens a fresh
 * instance of this screen for the new result.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcList;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcUi;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.core.profile.ProfileLimitResult;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

/**
 * Shown when the player tries to save a profile while the limit is reached. The player resolves it
 * explicitly: overwrite or delete-then-save a chosen slot, or, once a slot has become free, save to
 * a free slot.
 *
 * <p>The message names the incoming crosshair, and on wide enough screens a live preview of it is
 * shown in a column to the left of the slot list.
 */
public final class ProfileFullScreen extends CcScreen {
    /**
     * List row height: it gives a 24px thumbnail (h - 4) and 18px-high inline buttons (h - 10).
     */
    private static final int ROW_H = 28;
    /**
     * Width and height of the incoming-crosshair preview; when it is shown the list shifts right
     * by this plus 8.
     */
    private static final int PREVIEW_COL = 84;

    private final ProfileLimitResult.Full full;
    private final Runnable onResolved;

    private CcList list;
    private CcButton overwriteButton; // shown only while the store is still full (replace an occupied slot)
    private CcButton deleteButton;    // ditto
    private CcButton saveFreeButton;  // shown only once a free slot exists
    /**
     * Holds error messages such as the protected-slot refusal, drawn just above the bottom
     * buttons.
     */
    private final ProfileScreens.Status status = new ProfileScreens.Status();
    private List<String> messageLines = new ArrayList<>();
    private int left;
    private int contentW;
    private int headerBottom;
    private int listTop;
    private int previewX;
    private boolean showPreview;
    private int overwriteW;
    private int deleteW;
    /**
     * A store slot index, not a list row, so the selection survives rebuildRows(); -1 means
     * nothing is selected.
     */
    private int selectedSlot = -1;

    public ProfileFullScreen(Screen parent, ProfileLimitResult.Full full, Runnable onResolved) {
        super(parent, ProfileScreens.tr("pririvex.screen.profiles_full"));
        this.full = full;
        this.onResolved = onResolved;
    }

    private String incomingName() {
        return ProfileScreens.nameOr(full.incomingName(), full.incoming());
    }

    @Override
    protected void init() {
        contentW = ProfileScreens.contentWidth(width);
        left = ProfileScreens.contentLeft(width);
        showPreview = contentW >= 340;

        int textW = contentW;
        String message = ProfileScreens.tr("pririvex.full.message", Integer.toString(full.max())).getString()
                + "\n" + ProfileScreens.tr("pririvex.full.incoming", incomingName()).getString();
        messageLines = ProfileScreens.wrap(ProfileScreens::textWidth, message, textW);
        // Capping at five lines bounds the header height, which everything below is positioned
        // from.
        if (messageLines.size() > 5) {
            messageLines = new ArrayList<>(messageLines.subList(0, 5));
        }
        int pitch = ProfileScreens.linePitch();
        // The message starts at y = 22. With 3 lines and a pitch of 10, headerBottom is 56 and
        // listTop is 68, leaving one line above the list for the heading drawn in draw().
        headerBottom = 22 + messageLines.size() * pitch + 4;
        listTop = headerBottom + pitch + 2;

        // Inline row button widths: label width plus padding, with a minimum.
        overwriteW = Math.max(52, ProfileScreens.textWidth(CcUi.str(ProfileScreens.tr("pririvex.profile.overwrite"))) + 10);
        deleteW = Math.max(40, ProfileScreens.textWidth(CcUi.str(ProfileScreens.tr("pririvex.profile.delete"))) + 10);

        // Bottom buttons are 20 high and sit 6px above the window bottom.
        int bottomY = height - 20 - 6;
        int listLeft = showPreview ? left + PREVIEW_COL + 8 : left;
        int listW = contentW - (listLeft - left);
        // The 14px above the buttons holds the status line; the list never shrinks below 30px.
        int listH = Math.max(30, (bottomY - 14) - listTop);
        previewX = left;

        // Selecting a row runs syncSelection(), so selectedSlot and the enabled state of the
        // buttons follow the list.
        list = addRenderableWidget(new CcList(listLeft, listTop, listW, listH, ROW_H)
                .onSelect(i -> syncSelection())
                .emptyText(ProfileScreens.tr("pririvex.list.empty")));

        if (showPreview) {
            CcPreview incoming = addRenderableWidget(new CcPreview(left, listTop + 12, PREVIEW_COL, PREVIEW_COL));
            incoming.setSpec(full.incoming().base());
            incoming.setSpread(full.incoming().spread());
            incoming.setInteractive(true);
        }

        // Three button cells: overwrite/delete while still full (save-to-free spans both once a slot
        // is free), and Cancel to the right of the actions.
        int n = 3;
        // Overwrite takes cell 0, Delete takes cell 1, save-to-free covers cells 0 and 1 plus the
        // 4px gap, and Cancel takes cell 2. The overlapping buttons are told apart by the
        // visibility set in syncSelection().
        int bw = ProfileScreens.cellWidth(contentW, n);
        overwriteButton = addRenderableWidget(new CcButton(left, bottomY, bw, 20,
                ProfileScreens.tr("pririvex.full.overwrite_selected"), () -> askOverwrite(selectedSlot))
                .style(CcButton.Style.DANGER));
        deleteButton = addRenderableWidget(new CcButton(left + bw + 4, bottomY, bw, 20,
                ProfileScreens.tr("pririvex.full.delete_selected"), () -> askDelete(selectedSlot))
                .style(CcButton.Style.DANGER));
        saveFreeButton = addRenderableWidget(new CcButton(left, bottomY, bw * 2 + 4, 20,
                ProfileScreens.tr("pririvex.full.save_free"), this::saveToFreeSlot)
                .style(CcButton.Style.PRIMARY));
        addRenderableWidget(new CcButton(left + 2 * (bw + 4), bottomY, bw, 20,
                ProfileScreens.tr("pririvex.full.cancel"), this::back));

        // Must run after the buttons exist, since syncSelection() sets their visibility and
        // enabled state.
        rebuildRows();
    }

    /**
     * Builds one row per store slot in store order and reselects the row holding selectedSlot. If
     * that slot is gone, the selection becomes -1.
     */
    private void rebuildRows() {
        ProfileStore store = ProfileScreens.store();
        List<CcList.Row> rows = new ArrayList<>();
        int select = -1;
        for (ProfileSlot slot : store.slots()) {
            if (slot.index() == selectedSlot) {
                select = rows.size();
            }
            rows.add(new SlotRow(slot.index()));
        }
        list.setRows(rows);
        list.setSelected(select);
        syncSelection();
    }

    private void syncSelection() {
        int row = list.selected();
        List<CcList.Row> rows = list.rows();
        // The cast holds because rebuildRows() only ever adds SlotRow instances.
        selectedSlot = row >= 0 && row < rows.size() ? ((SlotRow) rows.get(row)).index : -1;
        ProfileStore store = ProfileScreens.store();
        ProfileSlot slot = store.slotAt(selectedSlot);
        // Overwrite / Delete are shown while the store is full; the save-to-free button only once a slot is free.
        boolean stillFull = store.isFull();
        overwriteButton.visible = stillFull;
        deleteButton.visible = stillFull;
        saveFreeButton.visible = !stillFull;
        // Overwrite needs an existing slot; Delete also requires that the slot is not protected.
        overwriteButton.setEnabled(slot != null);
        deleteButton.setEnabled(slot != null && !slot.isProtected());
    }

    /** Rebuilds the rows and buttons when the store's full state changes while this screen is open. */
    @Override
    public void tick() {
        super.tick();
        // saveFreeButton.visible was set to !isFull at the last sync, so equality means the full
        // state has flipped since then. For example, the button is hidden while full, a slot frees
        // up, isFull becomes false, and the rows are rebuilt.
        boolean stillFull = ProfileScreens.store().isFull();
        if (saveFreeButton.visible == stillFull) {
            rebuildRows();
        }
    }

    /**
     * Does nothing if the slot has vanished; otherwise it asks for confirmation with danger
     * styling and captures slotIndex for the callback.
     */
    private void askOverwrite(int slotIndex) {
        ProfileSlot target = ProfileScreens.store().slotAt(slotIndex);
        if (target == null) {
            return;
        }
        // Outgoing and incoming previews side by side.
        String outgoing = target.displayName();
        ScreenCompat.open(new ProfileActionConfirmScreen(this,
                ProfileScreens.tr("pririvex.full.confirm_overwrite", outgoing),
                ProfileScreens.tr("pririvex.full.overwrite_detail", outgoing, incomingName()),
                ProfileScreens.tr("pririvex.full.irreversible"),
                ProfileScreens.tr("pririvex.profile.overwrite"), true, () -> overwrite(slotIndex))
                .previews(target.profile(), ProfileScreens.tr("pririvex.full.outgoing"),
                        full.incoming(), ProfileScreens.tr("pririvex.full.incoming_label")));
    }

    private void askDelete(int slotIndex) {
        ProfileSlot target = ProfileScreens.store().slotAt(slotIndex);
        if (target == null) {
            return;
        }
        // Checked here as well as in the row click, so the refusal holds for every caller.
        if (target.isProtected()) {
            status.error(ProfileScreens.tr("pririvex.full.cannot_delete_default"));
            return;
        }
        String outgoing = target.displayName();
        ScreenCompat.open(new ProfileActionConfirmScreen(this,
                ProfileScreens.tr("pririvex.full.confirm_delete", outgoing),
                ProfileScreens.tr("pririvex.full.delete_detail", incomingName()),
                ProfileScreens.tr("pririvex.full.irreversible"),
                ProfileScreens.tr("pririvex.profile.delete"), true, () -> deleteThenSave(slotIndex))
                .previews(target.profile(), ProfileScreens.tr("pririvex.full.deleted_label"),
                        full.incoming(), ProfileScreens.tr("pririvex.full.incoming_label")));
    }

    private void overwrite(int slotIndex) {
        ProfileStore store = ProfileScreens.store();
        // Rechecked because the store may have changed while the confirmation was open.
        if (!store.isOccupied(slotIndex)) {
            return;
        }
        store.overwrite(slotIndex, full.incoming(), full.incomingName());
        finish(slotIndex);
    }

    private void deleteThenSave(int slotIndex) {
        ProfileStore store = ProfileScreens.store();
        ProfileSlot target = store.slotAt(slotIndex);
        if (target == null || target.isProtected()) {
            return;
        }
        store.delete(slotIndex);
        // The incoming profile goes through tryAdd(), so it can land in a different free slot than
        // the one deleted; completeSave() uses the slot the result reports.
        ProfileScreens.afterDelete(slotIndex, !store.isOccupied(slotIndex));
        completeSave(store.tryAdd(full.incoming(), full.incomingName()));
    }

    /** Saves the incoming crosshair into a free slot. */
    private void saveToFreeSlot() {
        completeSave(ProfileScreens.store().tryAdd(full.incoming(), full.incomingName()));
    }

    private void completeSave(ProfileLimitResult result) {
        if (result.stored()) {
            finish(result.slot());
            return;
        }
        // Not stored: if the store is full, prompt again for the same incoming crosshair.
        ProfileScreens.cc().markDirty();
        // This pattern variable shadows the field. Any other unstored result leaves the
        // confirmation screen current, and its confirm() then returns here.
        if (result instanceof ProfileLimitResult.Full full) {
            ScreenCompat.open(new ProfileFullScreen(parent, full, onResolved));
        }
    }

    private void finish(int slotIndex) {
        ProfileScreens.cc().setActiveSlot(slotIndex);
        ProfileScreens.cc().markDirty();
        // The parent is opened before onResolved runs. Because the parent is now current, the
        // confirmation screen that triggered this does not call back() on top of it.
        ScreenCompat.open(parent);
        if (onResolved != null) {
            onResolved.run();
        }
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        int pitch = c.lineHeight() + 1;
        // The header panel extends 4px past the content on each side and spans y = 4 down to
        // headerBottom + 2.
        CcTheme.panel(c, left - 4, 4, contentW + 8, headerBottom - 2, CcTheme.PANEL, CcTheme.DANGER);
        CcTheme.textCentered(c, ProfileScreens.tr("pririvex.full.title").getString(), left, 10, contentW, CcTheme.ACCENT_HOVER);
        int y = 22;
        for (String line : messageLines) {
            c.text(line, left, y, CcTheme.TEXT, false);
            y += pitch;
        }

        int listLeft = list.getX();
        // Re-evaluated every frame, so the heading changes as soon as the store stops being full.
        String heading = ProfileScreens.store().isFull()
                ? ProfileScreens.tr("pririvex.full.choose").getString()
                : ProfileScreens.tr("pririvex.full.no_longer_full").getString();
        c.text(CcTheme.fit(c, heading, list.getWidth()), listLeft, listTop - pitch - 1, CcTheme.TEXT_DIM, false);

        if (showPreview) {
            CcTheme.textCentered(c, ProfileScreens.tr("pririvex.full.incoming_label").getString(),
                    previewX, listTop, PREVIEW_COL, CcTheme.TEXT_DIM);
            // The name is fitted to PREVIEW_COL + 4, centred under the preview (which starts at
            // listTop + 12), and allowed 2px of overhang on each side.
            String name = CcTheme.fit(c, incomingName(), PREVIEW_COL + 4);
            CcTheme.textCentered(c, name, previewX - 2, listTop + 12 + PREVIEW_COL + 4, PREVIEW_COL + 4, CcTheme.TEXT);
        }

        status.draw(c, left, height - 20 - 6 - pitch - 2, contentW);
    }

    /** Draws an inline row button; a disabled button is drawn with muted colours. */
    private static void inlineButton(CrosshairCanvas c, int x, int y, int w, int h, String label,
                                     boolean enabled, boolean hovered) {
        // A disabled button ignores hover and always uses the muted face.
        int face = !enabled ? CcTheme.BUTTON_DISABLED : hovered ? CcTheme.DANGER_HOVER : CcTheme.DANGER;
        c.rect(x, y, w, h, face);
        c.outline(x, y, w, h, 1.0f, enabled ? CcTheme.BORDER : CcTheme.BUTTON_DISABLED);
        CcTheme.textCentered(c, label, x, CcTheme.textTop(c, y, h), w, enabled ? CcTheme.TEXT : CcTheme.TEXT_DISABLED);
    }

    /** A slot row: thumbnail + name/label, with right-aligned Overwrite and Delete buttons handled in click(). */
    private final class SlotRow implements CcList.Row {
        final int index;

        SlotRow(int index) {
            this.index = index;
        }

        /**
         * Delete sits 4px from the row's right edge and Overwrite sits 4px left of Delete. With a
         * row width of 300, deleteW of 40 and overwriteW of 52, they start at 256 and 200.
         */
        private int deleteX(int rowWidth) {
            return rowWidth - 4 - deleteW;
        }

        private int overwriteX(int rowWidth) {
            return deleteX(rowWidth) - 4 - overwriteW;
        }

        @Override
        public void draw(CrosshairCanvas c, int x, int y, int w, int h, boolean hovered, boolean selected,
                         int mouseX, int mouseY, float partialTick) {
            ProfileSlot slot = ProfileScreens.store().slotAt(index);
            if (slot == null) {
                return;
            }
            int thumb = h - 4;
            CcPreview.paintThumbnail(c, x + 2, y + 2, thumb, thumb, slot.profile().base(), slot.profile().spread(),
                    CcPreview.Backdrop.GREY);

            int textX = x + thumb + 8;
            int ox = x + overwriteX(w);
            int dx = x + deleteX(w);
            // Name and label text stop 4px before the Overwrite button.
            int textW = ox - 4 - textX;
            c.text(CcTheme.fit(c, slot.displayName(), textW), textX, y + 5, CcTheme.TEXT, false);
            String sub = ProfileScreens.slotLabel(index).getString();
            if (index == ProfileScreens.store().activeIndex()) {
                sub = sub + "  " + ProfileScreens.tr("pririvex.profile.active").getString();
            }
            c.text(CcTheme.fit(c, sub, textW), textX, y + 16, CcTheme.TEXT_DIM, false);

            // The buttons cover y + 5 to y + h - 5, the same band that click() accepts.
            int by = y + 5;
            int bh = h - 10;
            inlineButton(c, ox, by, overwriteW, bh, ProfileScreens.tr("pririvex.profile.overwrite").getString(),
                    true, CcTheme.inside(mouseX, mouseY, ox, by, overwriteW, bh));
            inlineButton(c, dx, by, deleteW, bh, ProfileScreens.tr("pririvex.profile.delete").getString(),
                    !slot.isProtected(), CcTheme.inside(mouseX, mouseY, dx, by, deleteW, bh));
        }

        @Override
        public boolean click(double localX, double localY, int button, int rowWidth, int rowHeight) {
            // Only left clicks inside the button band count; anything else returns false so the
            // click is not consumed here.
            if (button != 0 || localY < 5 || localY >= rowHeight - 5) {
                return false;
            }
            ProfileSlot slot = ProfileScreens.store().slotAt(index);
            if (slot == null) {
                return false;
            }
            int ox = overwriteX(rowWidth);
            int dx = deleteX(rowWidth);
            if (localX >= ox && localX < ox + overwriteW) {
                CcUi.clickSound(list);
                askOverwrite(index);
                return true;
            }
            if (localX >= dx && localX < dx + deleteW) {
                // A protected slot consumes the click and shows an error, without a click sound or
                // a confirmation.
                if (slot.isProtected()) {
                    status.error(ProfileScreens.tr("pririvex.full.cannot_delete_default"));
                    return true;
                }
                CcUi.clickSound(list);
                askDelete(index);
                return true;
            }
            return false;
        }
    }
}
