/*
 * Renders the home screen, which has a list with one row per profile slot, a live preview of the
 * selected slot and a bottom action bar. Picking an occupied row makes that slot active. The new,
 * import, share and manage actions work on the shared profile store. The toggles at the top write
 * global settings. init builds all widgets from the current window size and records the store
 * revision. Each draw call compares that revision, rebuilds the rows when the store has changed
 * and re-syncs both toggles to the live settings. The preview is fed by the nested Simulator,
 * which creates fake gameplay signals on a clock, smooths them the same way real spread does and
 * keeps a short history of them for a strip chart.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcList;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcToggle;
import com.pririvex.client.gui.widget.CcUi;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.codec.ValorantCodec;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.geometry.SpreadMath;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;
import com.pririvex.core.profile.ProfileLimitResult;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The main customization screen: a slot list on the left, a live preview with the signal
 * simulator standing in for gameplay on the right, and the global toggle at the top.
 */
public class CrosshairHomeScreen extends CcScreen {
    private static final int MARGIN = 8;
    private static final int GAP = 4;
    private static final int TOP = 22;
    private static final int ROW_H = 22;
    private static final int BUTTON_H = 16;
    private static final int CHIP_H = 12;
    private static final int STATUS_H = 12;
    private static final int ALIGN_TOGGLE_H = 14;
    private static final int MIN_BAR_BUTTON_W = 64;
    /**
     * A status message set through setStatus stays on screen for six seconds, after which the
     * status line falls back to a hint or the profile count.
     */
    private static final long STATUS_MS = 6_000L;

    /**
     * The simulator is a field, so its clock, chip states and smoothing survive the re-init that
     * follows a window resize, and init only creates new chips bound to it.
     */
    private final Simulator sim = new Simulator();
    private int selectedSlot;
    /**
     * Backdrop and zoom are copied back from the preview on every draw, so a preview rebuilt by
     * init starts with the user's last choice.
     */
    private CcPreview.Backdrop backdrop = CcPreview.Backdrop.GREY;
    private int zoom = 2;

    private Component status = TextCompat.empty();
    private int statusColor = CcTheme.TEXT_DIM;
    private long statusUntil;
    /**
     * Starts at -1 so it cannot match a real revision before init records one. draw rebuilds the
     * rows whenever the store's revision moves away from this value.
     */
    private int seenRevision = -1;

    private CcList list;
    private CcPreview preview;
    private CcToggle enabledToggle;
    private CcToggle alignToggle;
    private CcButton editButton;
    private CcButton shareButton;

    private int previewX;
    private int previewY;
    private int previewW;
    private int previewH;
    private int simLabelY;
    private int statusY;

    public CrosshairHomeScreen(Screen parent) {
        super(parent, TextCompat.translatable("pririvex.screen.home"));
        this.selectedSlot = PririVex.get().store().activeIndex();
    }

    @Override
    protected void init() {
        PririVex cc = PririVex.get();
        ProfileStore store = cc.store();
        // A selection kept from an earlier init may be out of range, and then the screen falls
        // back to the store's active slot.
        if (selectedSlot < 0 || selectedSlot > ProfileStore.MAX_SLOT) {
            selectedSlot = store.activeIndex();
        }
        int w = width;
        int h = height;

        // Bottom action bar: wraps into two rows on a narrow window.
        List<CcButton> bar = new ArrayList<>();
        editButton = new CcButton(0, 0, 0, BUTTON_H,
                tr("pririvex.home.edit"), () -> edit(selectedSlot)).style(CcButton.Style.PRIMARY);
        bar.add(editButton);
        bar.add(new CcButton(0, 0, 0, BUTTON_H,
                tr("pririvex.home.new"), this::newProfile));
        bar.add(new CcButton(0, 0, 0, BUTTON_H,
                tr("pririvex.home.import"), this::importFromClipboard));
        shareButton = new CcButton(0, 0, 0, BUTTON_H,
                tr("pririvex.home.share"), this::share);
        bar.add(shareButton);
        bar.add(new CcButton(0, 0, 0, BUTTON_H,
                tr("pririvex.home.manage"),
                () -> ScreenCompat.open(new ProfileManagerScreen(this))));
        bar.add(new CcButton(0, 0, 0, BUTTON_H,
                tr("pririvex.common.done"), this::onClose));
        int barW = w - MARGIN * 2;
        // Six buttons go on one row only if each would get at least 64 px. For example, a width of
        // 500 gives barW 484 and (484-20)/6 = 77, so one row; a width of 400 gives 384 and 60, so
        // 3 per row over 2 rows.
        int perRow = (barW - GAP * 5) / 6 >= MIN_BAR_BUTTON_W ? 6 : 3;
        int barRows = (bar.size() + perRow - 1) / perRow;
        // The bar sits above the window's bottom edge with a 2 px gap between rows. With 2 rows
        // that is h - 4 - 32 - 2 = h - 38.
        int barTop = h - GAP - barRows * BUTTON_H - (barRows - 1) * 2;
        int bw = (barW - GAP * (perRow - 1)) / perRow;
        for (int i = 0; i < bar.size(); i++) {
            int col = i % perRow;
            int row = i / perRow;
            CcButton b = bar.get(i);
            b.setX(MARGIN + col * (bw + GAP));
            b.setY(barTop + row * (BUTTON_H + 2));
            // The last column takes whatever width is left, so any integer-division remainder is
            // absorbed there. For example, barW 384 with 3 per row gives bw 125, and the last
            // button gets 384 - 2*129 = 126.
            b.setWidth(col == perRow - 1 ? barW - col * (bw + GAP) : bw);
        }
        // The status strip is placed directly above the bar, and the list, chips and preview are
        // all laid out upward from it.
        statusY = barTop - STATUS_H;

        // The enabled toggle is pinned to the top-right corner and never wider than 170 px or half
        // the window.
        int toggleW = Math.min(170, w / 2 - MARGIN);
        enabledToggle = new CcToggle(w - MARGIN - toggleW, 4, toggleW, 14,
                tr("pririvex.home.enabled"), cc.isEnabled(),
                value -> {
                    PririVex.get().setEnabled(value);
                    PririVex.get().clearRenderFault();
                });
        addRenderableWidget(enabledToggle);

        // The list takes 42% of the width, held between 130 and 240 px. A window 400 px wide gives
        // a 168 px list.
        int listW = Clamp.i(Math.round(w * 0.42F), 130, 240);
        int listH = Math.max(46, statusY - 2 - TOP);
        list = new CcList(MARGIN, TOP, listW, listH, ROW_H)
                .emptyText(tr("pririvex.list.empty"))
                .onSelect(this::onRowSelected)
                .onActivate(this::edit);
        list.setRows(buildRows());
        addRenderableWidget(list);
        // The selection is applied after setRows so that it refers to the new rows.
        list.setSelected(selectedSlot);

        previewX = MARGIN + listW + 6;
        previewW = Math.max(40, w - MARGIN - previewX);
        // This leaves room for two chip rows of CHIP_H, with 2 px between them and 2 px above the
        // status strip. The "simulate" label goes 11 px higher.
        int chipsTop = statusY - 2 - (2 * CHIP_H + 2);
        simLabelY = chipsTop - 11;

        // The fix-vanilla-alignment toggle sits in the gap above the preview.
        alignToggle = new CcToggle(previewX, TOP, previewW, ALIGN_TOGGLE_H,
                tr("pririvex.opt.fix_vanilla_alignment"), cc.fixVanillaAlignment(),
                value -> PririVex.get().setFixVanillaAlignment(value));
        addRenderableWidget(alignToggle);

        previewY = TOP + ALIGN_TOGGLE_H + 3;
        // The preview fills the space between the alignment toggle and the simulate label, but is
        // never shorter than 24 px.
        previewH = Math.max(24, simLabelY - 3 - previewY);
        preview = new CcPreview(previewX, previewY, previewW, previewH);
        preview.setBackdrop(backdrop);
        preview.setZoom(zoom);
        addRenderableWidget(preview);

        for (CcButton chip : sim.createChips(previewX, chipsTop, previewW, CHIP_H)) {
            addRenderableWidget(chip);
        }
        for (CcButton b : bar) {
            addRenderableWidget(b);
        }
        // The revision is recorded here so that the first draw does not rebuild the rows it just
        // received.
        this.seenRevision = store.revision();
        updateButtons();
    }

    /**
     * Makes one row for every slot index, empty ones included. Rows hold only their index and read
     * the store each time they draw, so a rebuild is needed only when the revision changes.
     */
    private List<SlotRow> buildRows() {
        List<SlotRow> rows = new ArrayList<>(ProfileStore.MAX_PROFILES);
        for (int i = 0; i < ProfileStore.MAX_PROFILES; i++) {
            rows.add(new SlotRow(i));
        }
        return rows;
    }

    /**
     * Edit and share need a stored profile, so both are disabled on an empty slot. The null checks
     * cover calls made before init has created the buttons.
     */
    private void updateButtons() {
        boolean occupied = PririVex.get().store().isOccupied(selectedSlot);
        if (editButton != null) {
            editButton.setEnabled(occupied);
        }
        if (shareButton != null) {
            shareButton.setEnabled(occupied);
        }
    }

    /**
     * Selecting an empty row moves only the on-screen selection; the active slot changes only for
     * an occupied one.
     */
    private void onRowSelected(int index) {
        this.selectedSlot = index;
        PririVex cc = PririVex.get();
        if (cc.store().isOccupied(index)) {
            cc.setActiveSlot(index);
        }
        updateButtons();
    }

    /**
     * Empty slots are ignored here, so activating an empty list row opens nothing.
     */
    private void edit(int index) {
        if (PririVex.get().store().isOccupied(index)) {
            ScreenCompat.open(new CrosshairEditorScreen(this, index));
        }
    }

    /**
     * Stores a default profile with a blank name. In the continuation passed to handleLimit, it
     * activates and announces the slot, then opens the editor on it.
     */
    private void newProfile() {
        ProfileLimitResult r = PririVex.get().store().tryAdd(CrosshairProfile.DEFAULT, "");
        GuiBootstrap.handleLimit(this, r, () -> {
            int slot = afterStored(r);
            announceCreated(slot);
            edit(slot);
        });
    }

    private void importFromClipboard() {
        String raw = GuiBootstrap.readClipboard();
        // The clipboard text is normalized before decoding. Any decode failure only sets the error
        // status and stores nothing.
        String code = CodeReader.normalize(raw);
        CodecResult result = CodeReader.decodeAny(code);
        if (!result.isOk()) {
            setStatus(tr("pririvex.code.invalid"), CcTheme.TEXT_ERROR);
            return;
        }
        CrosshairProfile incoming = result.profileOr(CrosshairProfile.DEFAULT);
        // The Valorant note is used only for input recognized as a Valorant code whose decode gave
        // warnings. In that case it takes the place of the "imported" message.
        boolean lossyValorant = ValorantCodec.looksLikeValorantCode(code)
                && !result.warningsOrEmpty().isEmpty();
        ProfileLimitResult r = PririVex.get().store().tryAdd(incoming, incoming.name());
        GuiBootstrap.handleLimit(this, r, () -> {
            int slot = afterStored(r);
            ProfileSlot stored = PririVex.get().store().slotAt(slot);
            // Falls back to the incoming profile's own display name for that slot when the store
            // returns no slot there.
            String name = stored == null ? incoming.displayName(slot) : stored.displayName();
            Component message = lossyValorant
                    ? tr("pririvex.code.valorant_note")
                    : tr("pririvex.code.imported", name);
            setStatus(message, CcTheme.TEXT);
        });
    }

    /**
     * Activates the freshly stored profile and selects its row.
     *
     * @return the slot the profile was stored in
     */
    private int afterStored(ProfileLimitResult r) {
        PririVex cc = PririVex.get();
        // When the limit result reports no stored slot, the slot with the highest modified ordinal
        // is used as the fresh profile instead.
        int slot = r.stored() ? r.slot() : newestSlot(cc.store());
        cc.setActiveSlot(slot);
        // The store is marked dirty so the new profile is written by a later save, such as the
        // saveNow in onClose.
        cc.markDirty();
        selectedSlot = slot;
        if (list != null) {
            list.setSelected(slot);
        }
        updateButtons();
        return slot;
    }

    private void announceCreated(int slot) {
        ProfileSlot s = PririVex.get().store().slotAt(slot);
        if (s != null) {
            setStatus(tr("pririvex.home.created", s.displayName(), slot + 1),
                    CcTheme.TEXT);
        }
    }

    /**
     * Returns the active index when no slot is occupied. Because the comparison is strictly
     * greater, a tie keeps the lowest index.
     */
    private static int newestSlot(ProfileStore store) {
        int best = store.activeIndex();
        int bestOrdinal = Integer.MIN_VALUE;
        for (int i = 0; i < ProfileStore.MAX_PROFILES; i++) {
            ProfileSlot s = store.slotAt(i);
            if (s != null && s.modifiedOrdinal() > bestOrdinal) {
                bestOrdinal = s.modifiedOrdinal();
                best = i;
            }
        }
        return best;
    }

    private void share() {
        // Share exports the selected slot's named profile and does nothing on an empty slot.
        ProfileSlot s = PririVex.get().store().slotAt(selectedSlot);
        if (s != null) {
            GuiBootstrap.openExport(s.namedProfile());
        }
    }

    private void setStatus(Component message, int color) {
        // A null message becomes empty text. The expiry is measured on the wall clock from the
        // moment of the call.
        this.status = message == null ? TextCompat.empty() : message;
        this.statusColor = color;
        this.statusUntil = System.currentTimeMillis() + STATUS_MS;
    }

    @Override
    public void onClose() {
        // Settings and profiles are saved before the screen closes, so changes made here persist
        // even without a later dirty check.
        PririVex.get().saveNow();
        super.onClose();
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        PririVex cc = PririVex.get();
        ProfileStore store = cc.store();
        // The store can change outside this screen, for example in the manager or editor screens
        // it opens. Comparing revisions catches that and rebuilds the rows at most once per
        // change.
        if (store.revision() != seenRevision) {
            seenRevision = store.revision();
            if (list != null) {
                list.setRows(buildRows());
                list.setSelected(selectedSlot);
            }
            updateButtons();
        }
        // Both toggles are re-synced from the live settings in case something else changed them
        // after init.
        if (enabledToggle != null && enabledToggle.value() != cc.isEnabled()) {
            enabledToggle.setValue(cc.isEnabled());
        }
        if (alignToggle != null && alignToggle.value() != cc.fixVanillaAlignment()) {
            alignToggle.setValue(cc.fixVanillaAlignment());
        }

        c.text(CcUi.str(getTitle()), MARGIN, 8, CcTheme.TEXT, true);

        ProfileSlot slot = store.slotAt(selectedSlot);
        if (preview != null) {
            this.backdrop = preview.backdrop();
            this.zoom = preview.zoom();
            // The preview widget is hidden for an empty slot, and this method paints the dimmed
            // backdrop and hint in its place.
            preview.visible = slot != null;
            if (slot != null) {
                CrosshairProfile profile = slot.profile();
                // While the bow is simulated, preview the drawn variant of the profile.
                preview.setSpec(sim.bow() ? profile.effectiveDrawn() : profile.base());
                preview.setSpread(profile.spread());
                // The simulator advances once per frame here, using the selected profile's spread
                // settings for smoothing.
                preview.setSignals(sim.step(profile.spread()));
            } else {
                CcPreview.paintBackdrop(c, backdrop, previewX, previewY, previewW, previewH);
                c.rect(previewX, previewY, previewW, previewH, 0x80000000);
                c.outline(previewX, previewY, previewW, previewH, 1F, CcTheme.BORDER);
                CcTheme.textCentered(c, CcUi.str(tr("pririvex.home.empty_slot_hint")),
                        previewX, previewY + (previewH - c.lineHeight()) / 2, previewW,
                        CcTheme.TEXT_DIM);
            }
        }
        c.text(CcTheme.fit(c, CcUi.str(tr("pririvex.home.simulate")), previewW),
                previewX, simLabelY, CcTheme.TEXT_DIM, false);

        String line;
        int color;
        // The status line shows, in priority order, an unexpired status message, then the disabled
        // hint, then the used/total profile count.
        if (System.currentTimeMillis() < statusUntil) {
            line = CcUi.str(status);
            color = statusColor;
        } else if (!cc.isEnabled()) {
            line = CcUi.str(tr("pririvex.home.disabled_hint"));
            color = CcTheme.TEXT_DIM;
        } else {
            line = CcUi.str(tr("pririvex.profile.count", store.usedCount(),
                    ProfileStore.MAX_PROFILES));
            color = CcTheme.TEXT_DIM;
        }
        c.text(CcTheme.fit(c, line, width - MARGIN * 2), MARGIN, statusY + 2, color, false);
    }

    private static Component tr(String key, Object... args) {
        return TextCompat.translatable(key, args);
    }

    /** One slot-list row: thumbnail, name, slot number, and the ACTIVE tag. */
    private final class SlotRow implements CcList.Row {
        private final int index;

        SlotRow(int index) {
            this.index = index;
        }

        @Override
        public void draw(CrosshairCanvas c, int x, int y, int w, int h, boolean hovered,
                boolean selected, int mouseX, int mouseY, float partial) {
            ProfileStore store = PririVex.get().store();
            ProfileSlot s = store.slotAt(index);
            // A slot is tagged active only when it is also occupied, so an empty active index
            // shows no accent bar or tag.
            boolean active = s != null && store.activeIndex() == index;
            // The thumbnail is a square 4 px shorter than the row, which is 18 px at the 22 px row
            // height.
            int thumb = h - 4;
            int tx = x + 5;
            int ty = y + 2;
            if (active) {
                c.rect(x, y, 3F, h, CcTheme.ACCENT);
            }
            if (s == null) {
                c.rect(tx, ty, thumb, thumb, CcTheme.PANEL_INSET);
                c.outline(tx, ty, thumb, thumb, 1F, CcTheme.BORDER);
                CcTheme.textCentered(c, "+", tx, ty + (thumb - c.lineHeight()) / 2 + 1, thumb,
                        CcTheme.TEXT_DISABLED);
            } else {
                CcPreview.paintThumbnail(c, tx, ty, thumb, thumb, s.profile().base(),
                        s.profile().spread(), backdrop);
            }
            int textX = tx + thumb + 6;
            // Text may use the width between the thumbnail and a 3 px right inset. Names are
            // fitted to it.
            int textW = x + w - textX - 3;
            String name = s == null
                    ? CcUi.str(tr("pririvex.home.empty_slot"))
                    : s.displayName();
            c.text(CcTheme.fit(c, name, textW), textX, y + 3,
                    s == null ? CcTheme.TEXT_DISABLED : CcTheme.TEXT, false);
            String slotText = CcUi.str(tr("pririvex.profile.slot", index + 1));
            c.text(slotText, textX, y + 4 + c.lineHeight(), CcTheme.TEXT_DIM, false);
            if (active) {
                String tag = CcUi.str(tr("pririvex.profile.active"));
                // The ACTIVE tag follows the slot number on the second line and is fitted to
                // whatever width remains.
                int tagX = textX + c.textWidth(slotText) + 6;
                c.text(CcTheme.fit(c, tag, x + w - tagX - 3), tagX, y + 4 + c.lineHeight(),
                        CcTheme.ACCENT, false);
            }
        }
    }

    /**
     * Synthetic gameplay-signal source for the home preview.
     *
     * <p>Six chips toggle sprint, air, sneak, swing, bow and the target kind; a clock anchored at
     * construction drives attack strength, bow draw and hit pulses while swing or bow is on.
     *
     * <p>Movement and action run through the smoothed signal path of {@link SpreadMath}; the
     * raw values are only the smoothing targets.
     */
    public static final class Simulator {
        /** Seconds the simulated attack takes to recharge. */
        public static final float COOLDOWN_SECONDS = 0.625F;
        /** One full swing cycle: charge, then a short recovery before the next swing. */
        public static final float SWING_PERIOD = 1.0F;
        /** Seconds to reach full draw. */
        public static final float BOW_DRAW_SECONDS = 1.0F;
        /** Seconds in one simulated draw loop. */
        public static final float BOW_PERIOD = 1.6F;
        /** Seconds a connected hit's signals stay visible. */
        public static final float HIT_SECONDS = 0.25F;

        /**
         * Number of samples kept in the ring buffer; at one sample per HISTORY_STEP this covers
         * about 3.2 seconds.
         */
        public static final int HISTORY = 96;
        private static final float HISTORY_STEP = 1F / 30F;
        private static final TintSpec.Target[] TARGETS = {
                TintSpec.Target.NONE, TintSpec.Target.HOSTILE, TintSpec.Target.PLAYER};

        private boolean sprint;
        private boolean air;
        private boolean sneak;
        private boolean swing;
        private boolean bow;
        private int targetIndex;

        /** Nanosecond clock origin; all phases read {@code seconds(nanoTime() - origin)}. */
        private final long origin = System.nanoTime();
        /** Instant of the last {@link #step}, to measure the smoothing delta. */
        private long lastNanos;
        /** True once the smoothed signals hold settled values. */
        private boolean primed;
        /** Smoothed movement01, action01 (the values crosshair animation consumes). */
        private float movement;
        private float action;

        /** Sampled history for the debug strip chart. */
        private final float[] histMovement = new float[HISTORY];
        private final float[] histAction = new float[HISTORY];
        private int histHead;
        private int histCount;
        private float histAccum;

        public boolean bow() {
            return bow;
        }

        public TintSpec.Target target() {
            return TARGETS[targetIndex];
        }

        /** Smoothed movement signal. */
        public float movement() {
            return movement;
        }

        /** Smoothed action signal. */
        public float action() {
            return action;
        }

        /**
         * Advances the simulation and returns the signals for this frame.
         *
         * @param spread the spread config whose smoothing the animated signals follow
         */
        public Signals step(SpreadSpec spread) {
            SpreadSpec s = spread == null ? SpreadSpec.DEFAULT : spread;
            long now = System.nanoTime();
            // The first step has zero delta. Later deltas are capped at 0.1 s so that a long pause
            // between frames cannot jump the smoothing.
            float dt = lastNanos == 0L ? 0F : Math.min(0.1F, (now - lastNanos) / 1e9F);
            lastNanos = now;
            float t = (now - origin) / 1e9F;

            float attack = 1F;
            boolean hitShown = false;
            float hitAge = 0F;
            if (swing) {
                // The attack ramps from 0 to 1 over the first 0.625 s of each 1 s cycle and then
                // holds. The hit shows during the first 0.25 s. For example, t = 1.3 gives phase
                // 0.3, attack 0.48, no hit and hitAge 1.
                float phase = t % SWING_PERIOD;
                attack = Clamp.f01(phase / COOLDOWN_SECONDS);
                hitShown = phase < HIT_SECONDS;
                hitAge = Clamp.f01(phase / HIT_SECONDS);
            }
            float draw = 0F;
            if (bow) {
                // Draw rises linearly to full over 1 s, holds for 0.6 s and resets every 1.6 s.
                // For example, t = 2.0 gives 0.4.
                draw = Clamp.f01((t % BOW_PERIOD) / BOW_DRAW_SECONDS);
            }
            Signals.Builder b = Signals.builder()
                    .sprint(sprint)
                    .air(air)
                    .sneak(sneak)
                    .walk01(sprint ? 1F : 0F)
                    .attackStrength01(attack)
                    .attackSpeedScale(1F)
                    .attackHit(swing)
                    .usingItem(bow)
                    .bowDraw01(draw)
                    .useProgress01(draw)
                    .target(target())
                    .hitActive(hitShown)
                    .hitAge01(hitAge);
            Signals raw = b.build();

            float rawMove = SpreadMath.rawMovement(s, raw);
            float rawAct = SpreadMath.rawAction(s, raw);
            // The first step snaps the smoothed signals to the raw targets instead of easing up
            // from zero.
            if (!primed) {
                movement = rawMove;
                action = rawAct;
                primed = true;
            } else {
                movement = SpreadMath.smoothMovement(movement, rawMove, dt, s);
                action = SpreadMath.smoothAction(action, rawAct, dt, s);
            }
            record(dt);
            // The same builder is reused, so the returned signals carry the raw flags plus the
            // smoothed movement and action values.
            return b.movement01(movement).action01(action).build();
        }

        private void record(float dt) {
            histAccum += dt;
            // Samples are taken at most every 1/30 s of accumulated frame time. The first sample
            // is taken at once because the buffer is empty. The accumulator resets to zero rather
            // than carrying over the excess.
            if (histAccum < HISTORY_STEP && histCount > 0) {
                return;
            }
            histAccum = 0F;
            histMovement[histHead] = movement;
            histAction[histHead] = action;
            histHead = (histHead + 1) % HISTORY;
            // histHead always points at the slot the next sample will overwrite, and histCount
            // stops at the buffer size.
            histCount = Math.min(HISTORY, histCount + 1);
        }

        /**
         * Paints the signal strip chart into a rectangle; callers own the surrounding label.
         * Movement draws as bars up or down from the zero line (clamped to -1.5..3), action as
         * a dot above the zero line.
         */
        public void paintHistory(CrosshairCanvas c, int x, int y, int w, int h) {
            // Rectangles too small to hold any interior after the 1 px border are skipped.
            if (w <= 4 || h <= 4) {
                return;
            }
            CcTheme.panel(c, x, y, w, h, CcTheme.PANEL_INSET, CcTheme.BORDER);
            int innerX = x + 1;
            int innerW = w - 2;
            int innerY = y + 1;
            int innerH = h - 2;
            // The zero line sits at two thirds of the height, which leaves 3 units above and 1.5
            // below. With an inner height of 45, perUnit is 10 and a movement of -1 draws a 10 px
            // bar below the line.
            int zeroY = innerY + innerH * 2 / 3;
            c.rect(innerX, zeroY, innerW, 1F, CcTheme.BORDER);
            c.nextLayer();
            int n = Math.min(histCount, innerW);
            float perUnit = innerH / 4.5F; // movement -1.5..3 spans the full height
            for (int i = 0; i < n; i++) {
                // Starts at the oldest of the newest n samples. Adding twice HISTORY keeps the
                // modulo non-negative.
                int idx = (histHead - n + i + HISTORY * 2) % HISTORY;
                // Columns are right-aligned, so the newest sample is always at the right edge.
                int col = innerX + innerW - n + i;
                float m = Clamp.f(histMovement[idx], -1.5F, 3F);
                int mh = Math.round(Math.abs(m) * perUnit);
                if (mh > 0) {
                    c.rect(col, m >= 0F ? zeroY - mh : zeroY + 1, 1F, mh, CcTheme.TEXT_DISABLED);
                }
                // The action value, held in 0..1, maps from the zero line up to the top of the
                // inner area.
                int ay = zeroY - Math.round(Clamp.f01(histAction[idx]) * (zeroY - innerY));
                c.rect(col, ay, 1F, 1F, CcTheme.ACCENT);
            }
        }

        /** Creates the chip row; caller owns placement via the returned widgets. */
        public List<CcButton> createChips(int x, int y, int w, int chipH) {
            List<CcButton> chips = new ArrayList<>(6);
            // Each chip is a third of the width minus the gap, while 2 px separates them and the
            // third column takes the remainder. For example, w = 150 gives cw 48, offsets 0, 50
            // and 100, and a last width of 50.
            int cw = (w - GAP) / 3;
            // Chips 0..5: signal toggles in the order toggle() handles them.
            for (int i = 0; i < 6; i++) {
                int col = i % 3;
                int row = i / 3;
                int cx = x + col * (cw + 2);
                int width = col == 2 ? w - 2 * (cw + 2) : cw;
                CcButton chip = new CcButton(cx, y + row * (chipH + 2), width, chipH,
                        TextCompat.empty(), null);
                // The loop index is copied into a separate local so that the press lambda captures
                // a fixed chip number.
                int which = i;
                chip.setOnPress(() -> {
                    toggle(which);
                    refreshChip(chip, which);
                });
                refreshChip(chip, which);
                chips.add(chip);
            }
            return chips;
        }

        private void toggle(int which) {
            switch (which) {
                case 0 -> sprint = !sprint;
                case 1 -> air = !air;
                case 2 -> sneak = !sneak;
                case 3 -> swing = !swing;
                case 4 -> bow = !bow;
                // Index 5, and any higher index, cycles the target from NONE to HOSTILE to PLAYER
                // and back to NONE.
                default -> targetIndex = (targetIndex + 1) % TARGETS.length;
            }
        }

        private void refreshChip(CcButton chip, int which) {
            switch (which) {
                case 0 -> {
                    chip.setLabel(tr("pririvex.home.sim.sprint"));
                    chip.setSelected(sprint);
                }
                case 1 -> {
                    chip.setLabel(tr("pririvex.home.sim.air"));
                    chip.setSelected(air);
                }
                case 2 -> {
                    chip.setLabel(tr("pririvex.home.sim.sneak"));
                    chip.setSelected(sneak);
                }
                case 3 -> {
                    chip.setLabel(tr("pririvex.home.sim.swing"));
                    chip.setSelected(swing);
                }
                case 4 -> {
                    chip.setLabel(tr("pririvex.home.sim.bow"));
                    chip.setSelected(bow);
                }
                default -> {
                    chip.setLabel(tr("pririvex.home.sim.target",
                            tr("pririvex.home.sim.target." + target().name().toLowerCase(
                                    Locale.ROOT))));
                    // The target chip counts as selected for any target except NONE.
                    chip.setSelected(targetIndex != 0);
                }
            }
        }
    }
}
