/*
 * Shows every profile slot as a fixed list of rows, tracks one selected slot, and routes the
 * buttons to store operations: activate, edit, inline rename, duplicate, overwrite with the active
 * profile, delete or reset, share, rules, new and clipboard import. init rebuilds all widgets from
 * the screen size but keeps selectedSlot and renaming, then refresh derives button states, the
 * rename editor's visibility and the preview from the selection. Actions change the store through
 * ProfileStore and PririVex, mark it dirty and report through status. Destructive changes go
 * through a confirmation screen whose callback rereads the store. Rows read the store each time
 * they draw, and closing the screen saves.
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
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.profile.ProfileLimitResult;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

/** Ten rows, one per slot — always, occupied or not, because the row IS the slot. */
public final class ProfileManagerScreen extends CcScreen {

    /**
     * Row height for the list; SlotRow assumes it when it sizes the thumbnail as h - 4 and places
     * its two text lines at y + 5 and y + 16, so 28 gives a 24 px thumbnail.
     */
    private static final int ROW_H = 28;

    private CcList list;
    private CcPreview preview;
    private CcTextField renameField;
    private CcButton setActiveButton;
    private CcButton editButton;
    private CcButton renameButton;
    private CcButton duplicateButton;
    private CcButton overwriteButton;
    private CcButton deleteButton;
    private CcButton shareButton;
    private CcButton rulesButton;
    private CcButton newButton;
    private CcButton renameSave;
    private CcButton renameCancel;
    /** Buttons created through action(). */
    private final List<CcButton> actionButtons = new ArrayList<>();
    /**
     * Holds the last ok, info or error message, which draw paints just above the bottom button
     * row.
     */
    private final ProfileScreens.Status status = new ProfileScreens.Status();

    /** Left edge and usable width of the content column. */
    private int left;
    private int contentW;
    private int previewX;
    private int previewY;
    private int previewSize;
    /** Slot the action buttons act on; −1 only before the first init. */
    private int selectedSlot = -1;
    /**
     * True while the inline rename editor covers the first action row; it is kept across init so a
     * resize keeps the editor open, and refresh clears it once the selected slot is empty.
     */
    private boolean renaming;

    public ProfileManagerScreen(Screen parent) {
        super(parent, ProfileScreens.tr("pririvex.screen.profiles"));
    }

    private static PririVex cc() {
        return ProfileScreens.cc();
    }

    private static ProfileStore store() {
        return ProfileScreens.store();
    }

    @Override
    protected void init() {
        // Only the first init defaults the selection to the active slot; later inits, such as a
        // resize, keep whatever the user had selected.
        if (selectedSlot < 0) {
            selectedSlot = store().activeIndex();
        }

        contentW = ProfileScreens.contentWidth(width);
        left = ProfileScreens.contentLeft(width);

        final int bh = 20;
        final int gap = 4;
        // The layout is computed bottom-up. For height 240: bottomY = 214, actionsY2 = 214 - 20 -
        // 13 = 181, actionsY1 = 181 - 24 = 157, and listH = max(30, 157 - 6 - 32) = 119.
        final int bottomY = height - bh - 6;
        // One rung up: the share / rules row sits under the main row, so the
        // action zone needs a second band and the list has to give way.
        final int actionsY2 = bottomY - bh - 13;
        final int actionsY1 = actionsY2 - bh - gap;
        final int listTop = 32;
        final int listH = Math.max(30, actionsY1 - 6 - listTop);

        // Preview side panel: keep it square and a sensible size or drop it.
        final boolean wide = contentW >= 380;
        // For contentW 400 and listH 119: previewSize = min(128, min(133, 105)) = 105 and listW =
        // 400 - 105 - 8 = 287. When narrow, previewSize is 0 and the list takes the full width;
        // previewX is still computed but then goes unused.
        previewSize = wide ? Math.min(128, Math.min(contentW / 3, listH - 14)) : 0;
        final int listW = wide ? contentW - previewSize - 8 : contentW;
        previewX = left + listW + 8;
        previewY = listTop + 12;

        list = addRenderableWidget(new CcList(left, listTop, listW, listH, ROW_H)
                .onSelect(this::onRowSelected)
                // Activating a row makes it the active profile.
                .onActivate(i -> setActive())
                .onReorder(this::onReorder));

        // A panel under 40 px is not created at all, and refresh and draw both treat a null
        // preview as absent.
        if (wide && previewSize >= 40) {
            preview = addRenderableWidget(new CcPreview(previewX, previewY, previewSize, previewSize));
            preview.setInteractive(true);
        } else {
            preview = null;
        }

        // init runs again on every rebuild, so the old buttons must be dropped before action()
        // appends the new ones.
        actionButtons.clear();
        // The action grid is 4 columns × 2 rows.
        final int aw = ProfileScreens.cellWidth(contentW, 4);
        setActiveButton = action(0, actionsY1, aw, "pririvex.pm.set_active", this::setActive);
        editButton = action(1, actionsY1, aw, "pririvex.pm.edit", this::edit);
        renameButton = action(2, actionsY1, aw, "pririvex.profile.rename", this::startRename);
        duplicateButton = action(3, actionsY1, aw, "pririvex.profile.duplicate", this::duplicate);

        overwriteButton = action(0, actionsY2, aw, "pririvex.profile.overwrite", this::askOverwrite);
        deleteButton = action(1, actionsY2, aw, "pririvex.profile.delete", this::askDelete);
        shareButton = action(2, actionsY2, aw, "pririvex.pm.share", this::share);
        rulesButton = action(3, actionsY2, aw, "pririvex.pm.rules", this::rules);
        setActiveButton.style(CcButton.Style.PRIMARY);
        overwriteButton.style(CcButton.Style.DANGER);
        deleteButton.style(CcButton.Style.DANGER);

        // Inline rename — rebuilt with the layout so it survives a resize.
        final int rw = ProfileScreens.cellWidth(contentW, 4);
        // The field covers the first two cells of the upper action row, inset by 1 px, and Save
        // and Cancel take cells 2 and 3; refresh hides the four normal buttons there while
        // renaming. The validator accepts text whose sanitized form equals the text itself or the
        // text trimmed, so a space typed mid-edit is not rejected.
        renameField = new CcTextField(left + 1, actionsY1 + 1, 2 * rw + gap - 2, bh - 2,
                ProfileScreens.tr("pririvex.profile.rename"))
                .maxLength(CrosshairProfile.NAME_MAX_LENGTH)
                .validator(s -> s.equals(CrosshairProfile.sanitizeName(s))
                        || s.trim().equals(CrosshairProfile.sanitizeName(s)));
        renameSave = new CcButton(left + 2 * (rw + gap), actionsY1, rw, bh,
                ProfileScreens.tr("pririvex.pm.rename_save"), this::commitRename).style(CcButton.Style.PRIMARY);
        renameCancel = new CcButton(left + 3 * (rw + gap), actionsY1, rw, bh,
                ProfileScreens.tr("pririvex.full.cancel"), this::cancelRename);
        addRenderableWidget(renameSave);
        addRenderableWidget(renameCancel);
        addRenderableWidget(renameField.widget());

        final int bw = ProfileScreens.cellWidth(contentW, 3);
        newButton = addRenderableWidget(new CcButton(left, bottomY, bw, bh,
                ProfileScreens.tr("pririvex.profile.new"), this::newProfile).style(CcButton.Style.PRIMARY));
        addRenderableWidget(new CcButton(left + bw + gap, bottomY, bw, bh,
                ProfileScreens.tr("pririvex.code.paste"), this::pasteCode));
        addRenderableWidget(new CcButton(left + 2 * (bw + gap), bottomY, bw, bh,
                ProfileScreens.tr("pririvex.common.done"), this::onClose));

        // When the editor survives a rebuild, its text is reset to the slot's stored name, so
        // unsaved typing is replaced at that point.
        rebuildRows();
        if (renaming) {
            ProfileSlot slot = store().slotAt(selectedSlot);
            renameField.setValueSilently(slot == null ? "" : slot.name());
        }
        refresh();
    }

    /**
     * The 4 px step between columns matches gap in init, so these cells line up with the rename
     * field, Save and Cancel.
     */
    private CcButton action(int column, int y, int w, String key, Runnable onPress) {
        int x = left + column * (w + 4);
        CcButton b = addRenderableWidget(new CcButton(x, y, w, 20,
                ProfileScreens.tr(key), onPress));
        actionButtons.add(b);
        return b;
    }

    private void rebuildRows() {
        // There is always one row per slot index whether or not it is occupied; a row stores only
        // its index and reads the slot when drawn, so the rows stay correct after store changes
        // without a rebuild.
        List<SlotRow> rows = new ArrayList<>(ProfileStore.MAX_PROFILES);
        for (int i = 0; i < ProfileStore.MAX_PROFILES; i++) {
            rows.add(new SlotRow(i));
        }
        list.setRows(rows);
        list.setSelected(selectedSlot);
    }

    /** Apply selection-dependent enabled states and the preview. */
    private void refresh() {
        ProfileStore store = store();
        ProfileSlot slot = store.slotAt(selectedSlot);
        final boolean occupied = slot != null;
        // An empty slot never counts as active, even if its index equals activeIndex.
        final boolean isActive = occupied && selectedSlot == store.activeIndex();

        setActiveButton.setEnabled(occupied && !isActive);
        editButton.setEnabled(occupied);
        renameButton.setEnabled(occupied);
        duplicateButton.setEnabled(occupied);
        // The active profile can be copied into any other slot, empty or not.
        overwriteButton.setEnabled(selectedSlot >= 0 && !isActive);
        // Deleting a protected slot is a reset by another name: disabled once
        // it already sits at the default.
        deleteButton.setEnabled(occupied && (!slot.isProtected() || !slot.isAtDefault()));
        deleteButton.setLabel(ProfileScreens.tr(occupied && slot.isProtected()
                ? "pririvex.pm.reset" : "pririvex.profile.delete"));
        shareButton.setEnabled(occupied);
        rulesButton.setEnabled(occupied);

        // If the slot under edit has become empty, for example after a delete, rename mode ends so
        // the normal buttons come back.
        boolean renameVisible = renaming && occupied;
        if (renaming && !occupied) {
            renaming = false;
        }
        setActiveButton.visible = !renameVisible;
        editButton.visible = !renameVisible;
        renameButton.visible = !renameVisible;
        duplicateButton.visible = !renameVisible;
        renameField.setVisible(renameVisible);
        renameSave.visible = renameVisible;
        renameCancel.visible = renameVisible;

        if (preview != null) {
            // An empty slot hides the preview instead of showing a stale profile.
            CrosshairProfile p = occupied ? slot.profile() : null;
            preview.visible = p != null;
            if (p != null) {
                preview.setSpec(p.base());
                preview.setSpread(p.spread());
            }
        }
    }

    private void onRowSelected(int row) {
        // Picking another row abandons the rename without saving; clicking the same row keeps the
        // editor open.
        if (renaming && row != selectedSlot) {
            renaming = false;
        }
        selectedSlot = row;
        refresh();
    }

    private void onReorder(int from, int to) {
        // Any open rename is cancelled first because the slot being edited may move. The selection
        // follows to even when reorder returns false, while afterReorder runs only on success.
        cancelRename();
        if (store().reorder(from, to)) {
            ProfileScreens.afterReorder(from, to);
        }
        // Follow the moved row.
        selectedSlot = to;
        list.setSelected(to);
        refresh();
    }

    // --- actions --------------------------------------------------------

    private void setActive() {
        // The success message depends on setActiveSlot's result, but refresh runs either way so
        // the buttons match the store.
        if (cc().setActiveSlot(selectedSlot)) {
            status.ok(ProfileScreens.tr("pririvex.pm.activated", nameOf(selectedSlot)));
        }
        refresh();
    }

    private void edit() {
        if (!store().isOccupied(selectedSlot)) {
            return;
        }
        // The editor gets this screen as its parent and the chosen slot index.
        ScreenCompat.open(new CrosshairEditorScreen(this, selectedSlot));
    }

    private void startRename() {
        ProfileSlot slot = store().slotAt(selectedSlot);
        if (slot == null) {
            return;
        }
        renaming = true;
        // The field is filled with the current name before refresh shows it, and focus comes after
        // refresh so it lands on a visible field.
        renameField.setValueSilently(slot.name());
        refresh();
        renameField.focus();
        status.info(ProfileScreens.tr("pririvex.pm.rename_hint"));
    }

    private void commitRename() {
        if (!renaming) {
            return;
        }
        // The name is sanitized again at commit; a rename the store refuses ends the editor with
        // no message.
        String wanted = CrosshairProfile.sanitizeName(renameField.value());
        if (store().rename(selectedSlot, wanted)) {
            cc().markDirty();
            status.ok(ProfileScreens.tr("pririvex.pm.renamed", nameOf(selectedSlot)));
        }
        renaming = false;
        refresh();
    }

    private void cancelRename() {
        if (renaming) {
            renaming = false;
            refresh();
        }
    }

    private void duplicate() {
        if (!store().isOccupied(selectedSlot)) {
            return;
        }
        cancelRename();
        ProfileLimitResult result = store().duplicate(selectedSlot);
        // handleLimit takes the follow-up as a callback; afterStored checks result.stored()
        // itself, so it copes with a result that stored nothing.
        GuiBootstrap.handleLimit(this, result, () -> afterStored(result));
    }

    private void newProfile() {
        cancelRename();
        // A new profile starts from the default profile with an empty name.
        ProfileLimitResult result = store().tryAdd(CrosshairProfile.DEFAULT, "");
        GuiBootstrap.handleLimit(this, result, () -> afterStored(result));
    }

    private void afterStored(ProfileLimitResult result) {
        // Make the stored profile active and select it.
        int slot = result.stored() ? result.slot() : store().activeIndex();
        cc().setActiveSlot(slot);
        cc().markDirty();
        selectedSlot = slot;
        // The null check covers the callback running before init has created the list.
        if (list != null) {
            list.setSelected(slot);
        }
        refresh();
        status.ok(ProfileScreens.tr("pririvex.pm.created", nameOf(slot)));
    }

    private void askOverwrite() {
        ProfileStore store = store();
        int target = selectedSlot;
        if (target < 0 || target == store.activeIndex()) {
            return;
        }
        // Copy the active profile into the selected slot. An empty target is
        // filled directly; an occupied one is replaced only after confirmation.
        ProfileSlot victim = store.slotAt(target);
        ProfileSlot active = store.active();
        // An empty target is filled with the active profile and its display name right away, with
        // no confirmation.
        if (victim == null) {
            store.overwrite(target, active.profile(), active.displayName());
            cc().markDirty();
            status.ok(ProfileScreens.tr("pririvex.pm.copied_to",
                    ProfileScreens.slotLabel(target)));
            refresh();
            return;
        }
        ScreenCompat.open(new ProfileActionConfirmScreen(this,
                ProfileScreens.tr("pririvex.full.confirm_overwrite", victim.displayName()),
                ProfileScreens.tr("pririvex.pm.overwrite_detail",
                        victim.displayName(), active.displayName()),
                ProfileScreens.tr("pririvex.full.irreversible"),
                ProfileScreens.tr("pririvex.profile.overwrite"), true,
                () -> {
                    ProfileStore s = store();
                    // The callback rechecks occupancy and rereads the active profile when it runs,
                    // because the store may have changed while the dialog was open.
                    if (s.isOccupied(target)) {
                        s.update(target, s.active().profile());
                        cc().markDirty();
                    }
                })
                .previews(victim.profile(), ProfileScreens.tr("pririvex.full.outgoing"),
                        active.profile(), ProfileScreens.tr("pririvex.full.incoming_label")));
    }

    private void askDelete() {
        ProfileSlot victim = store().slotAt(selectedSlot);
        if (victim == null) {
            return;
        }
        int target = selectedSlot;
        // A protected slot, or the last used one, goes back to the default
        // instead of being emptied.
        boolean reset = victim.isProtected() || store().usedCount() == 1;
        ScreenCompat.open(new ProfileActionConfirmScreen(this,
                ProfileScreens.tr(reset ? "pririvex.pm.confirm_reset" : "pririvex.full.confirm_delete",
                        victim.displayName()),
                reset ? ProfileScreens.tr("pririvex.pm.reset_detail") : null,
                ProfileScreens.tr("pririvex.full.irreversible"),
                ProfileScreens.tr(reset ? "pririvex.pm.reset" : "pririvex.profile.delete"),
                true,
                () -> {
                    ProfileStore s = store();
                    // afterDelete is told whether the slot ended up empty, which is false when the
                    // delete acted as a reset.
                    if (s.delete(target)) {
                        ProfileScreens.afterDelete(target, !s.isOccupied(target));
                    }
                })
                .previews(victim.profile(), ProfileScreens.tr("pririvex.full.deleted_label"),
                        null, null));
    }

    private void share() {
        ProfileSlot slot = store().slotAt(selectedSlot);
        if (slot != null) {
            ScreenCompat.open(new ExportShareScreen(this, slot.namedProfile()));
        }
    }

    private void rules() {
        if (store().isOccupied(selectedSlot)) {
            ScreenCompat.open(new RuleEditorScreen(this, selectedSlot));
        }
    }

    /** Reads a share code from the clipboard and opens the import preview. */
    private void pasteCode() {
        PririVex cc = cc();
        // A negative token and a token with no pending import both lead to the same invalid-code
        // message.
        int token = cc.offerImport(ProfileScreens.clipboard());
        PririVex.PendingImport pending = token < 0 ? null : cc.pendingImport(token);
        if (pending == null) {
            status.error(ProfileScreens.tr("pririvex.code.invalid"));
            return;
        }
        ScreenCompat.open(new ImportPreviewScreen(this, pending));
    }

    private String nameOf(int slot) {
        ProfileSlot s = store().slotAt(slot);
        // Empty slots fall back to their slot label, so the messages always have a name to show.
        return s == null ? ProfileScreens.slotLabel(slot).getString() : s.displayName();
    }

    @Override
    public void onClose() {
        // Saving before closing writes out the changes the actions only marked dirty.
        cc().saveNow();
        super.onClose();
    }

    // --- rendering ------------------------------------------------------

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        ProfileStore store = store();
        CcTheme.textCentered(c, title.getString(), left, 6, contentW, CcTheme.TEXT);

        // Capacity, always visible.
        int used = store.usedCount();
        String count = ProfileScreens.tr("pririvex.profile.count",
                Integer.toString(used), Integer.toString(ProfileStore.MAX_PROFILES)).getString();
        // The counter switches to the accent colour once every slot is used.
        CcTheme.textCentered(c, count, left, 18,
                contentW, used >= ProfileStore.MAX_PROFILES ? CcTheme.ACCENT_HOVER : CcTheme.TEXT_DIM);

        if (preview != null && preview.visible) {
            ProfileSlot slot = store.slotAt(selectedSlot);
            if (slot != null) {
                // The selected profile's name goes just above the preview, fitted to its width;
                // its bound contexts are wrapped below it.
                String name = CcTheme.fit(c, slot.displayName(), previewSize);
                CcTheme.textCentered(c, name, previewX, previewY - 11, previewSize, CcTheme.TEXT);
                // What this profile is bound to, if anything.
                String bound = ProfileScreens.boundContexts(selectedSlot);
                if (!bound.isEmpty()) {
                    ProfileScreens.drawWrapped(c,
                            ProfileScreens.tr("pririvex.pm.bound", bound).getString(),
                            previewX, previewY + previewSize + 4, previewSize, CcTheme.TEXT_DIM, 3);
                }
            }
        }

        // height - 20 - 6 is bottomY, so subtracting one text line and 2 px puts the status line
        // just above the bottom buttons.
        status.draw(c, left, height - 20 - 6 - c.lineHeight() - 2, contentW);
    }

    /** One row: slot number, thumbnail, name, active badge. Empty rows say so. */
    private final class SlotRow implements CcList.Row {

        /**
         * Zero-based slot index; it is shown to the user as index + 1.
         */
        private final int index;

        SlotRow(int index) {
            this.index = index;
        }

        @Override
        public void draw(CrosshairCanvas c, int x, int y, int w, int h, boolean hovered,
                         boolean selected, int mouseX, int mouseY, float partial) {
            ProfileStore store = store();
            ProfileSlot slot = store.slotAt(index);

            // A square thumbnail drawn at y + 2 leaves a 2 px margin above and below it.
            int thumb = h - 4;
            String number = Integer.toString(index + 1);
            c.text(number, x + 4, y + (h - c.lineHeight()) / 2 + 1, CcTheme.TEXT_DIM, false);

            // The thumbnail starts 18 px in, leaving room for the slot number.
            int tx = x + 18;
            if (slot == null) {
                // Empty slot: an outlined placeholder where the thumbnail would be.
                c.outline(tx, y + 2, thumb, thumb, 1.0f, CcTheme.BORDER);
                // The fit width is the row width minus everything left of the text plus a small
                // right margin.
                c.text(CcTheme.fit(c, ProfileScreens.tr("pririvex.pm.empty_slot").getString(),
                        w - ((tx + thumb + 8) - x)),
                        tx + thumb + 6, y + (h - c.lineHeight()) / 2 + 1, CcTheme.TEXT_DISABLED, false);
                return;
            }

            CcPreview.paintThumbnail(c, tx, y + 2, thumb, thumb,
                    slot.profile().base(), slot.profile().spread(), CcPreview.Backdrop.GREY);

            int textX = tx + thumb + 6;
            boolean active = index == store.activeIndex();
            String badge = active
                    ? ProfileScreens.tr("pririvex.profile.active").getString() : "";
            int badgeW = badge.isEmpty() ? 0 : c.textWidth(badge) + 6;
            // Example: x = 0, w = 200, thumb = 24 gives textX = 48; with a 40 px badge, textW =
            // 200 - 4 - 40 - 48 = 108. Inactive rows have no badge and get the full width.
            int textW = x + w - 4 - badgeW - textX;

            c.text(CcTheme.fit(c, slot.displayName(), textW),
                    textX, y + 5, CcTheme.TEXT, false);
            String bound = ProfileScreens.boundContexts(index);
            if (!bound.isEmpty()) {
                c.text(CcTheme.fit(c, bound, textW),
                        textX, y + 16, CcTheme.TEXT_DIM, false);
            }

            if (active) {
                // The badge is right-aligned, filling exactly the space textW left free.
                int bx = x + w - 4 - badgeW;
                c.rect(bx, y + 5, badgeW, c.lineHeight() + 1, CcTheme.ACCENT);
                c.text(badge, bx + 3, y + 6, CcTheme.TEXT, false);
            }
        }
    }
}
