package com.pririvex.client.gui.screen;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcColorPicker;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcSlider;
import com.pririvex.client.gui.widget.CcTabStrip;
import com.pririvex.client.gui.widget.CcTextField;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcToggle;
import com.pririvex.client.gui.widget.CcUi;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.compat.WidgetCompat;
import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.codec.ValorantCodec;
import com.pririvex.core.model.ColorSpec;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.Defaults;
import com.pririvex.core.model.DotSpec;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.RingSpec;
import com.pririvex.core.model.Shape;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The editor for one profile slot: a tabbed, scrolling form on the left, a
 * live crosshair preview with signal-driving demo chips on the right, and the
 * profile's code at the bottom that updates as you work.
 *
 * <p><b>Copies-base.</b> The Scoped and Drawn contexts can follow the base
 * crosshair instead of carrying their own spec. While a context copies the
 * base, the controls show the spec it resolves to and take no edits. Turning
 * copying off on an untouched context starts it from the base.
 *
 * <p><b>The form is tabbed.</b> Each tab measures its own content and
 * remembers where it was scrolled to (see {@link ScrollPane}).
 *
 * <p>Editing is live. Every change goes to the store right away, so the
 * in-world HUD moves as the controls do. Changes are saved on close.
 */
public class CrosshairEditorScreen extends CcScreen {

    // --- layout --------------------------------------------------------------

    private static final int MARGIN = 8;
    private static final int GAP = 4;
    private static final int HEADER_Y = 4;
    private static final int HEADER_H = 16;
    private static final int TARGET_Y = 23;
    private static final int TARGET_H = 14;
    private static final int TABS_Y = 40;
    private static final int TABS_H = 14;
    private static final int PANE_Y = 57;

    private static final int SLIDER_H = 20;
    private static final int ROW_H = 14;
    private static final int HEAD_H = 13;
    private static final int FIELD_H = 16;
    private static final int ROW_GAP = 2;
    private static final int BAR_W = 6;
    private static final int CHIP_H = 12;
    /** History mini-chart height under the preview. */
    private static final int CHART_H = 20;
    /** Amount one mouse-wheel notch scrolls the form, in pixels. */
    private static final double SCROLL_STEP = 18.0;
    /** How long a status line stays up, in milliseconds. */
    private static final long STATUS_MS = 6000L;
    /** How long Reset stays armed, in milliseconds. */
    private static final long RESET_CONFIRM_MS = 3000L;
    /** Code length at which chat gets tight. */
    private static final int CHAT_SAFE = 180;
    /** Code length past which sharing in chat is impractical. */
    private static final int CHAT_MAX = 240;

    // --- targets -------------------------------------------------------------

    private static final int TARGET_BASE = 0;
    private static final int TARGET_SCOPED = 1;
    private static final int TARGET_DRAWN = 2;

    private static final int AMBER = 0xFFFFB84A;

    /** Slider percentages are fractions in the model. */
    private static final float PERCENT = 100f;

    private static final String[] TARGET_KEYS = {
            "pririvex.editor.target.primary",
            "pririvex.editor.target.scoped",
            "pririvex.editor.target.drawn"
    };

    // --- tabs ----------------------------------------------------------------

    private static final int TAB_GENERAL = 0;
    private static final int TAB_INNER = 1;
    private static final int TAB_OUTER = 2;
    private static final int TAB_EXTRA = 3;
    private static final int TAB_DOT = 4;
    private static final int TAB_DYNAMICS = 5;
    private static final int TAB_MINECRAFT = 6;
    private static final int TAB_COUNT = 7;

    private static final String[] TAB_KEYS = {
            "pririvex.editor.tab.general",
            "pririvex.editor.tab.inner",
            "pririvex.editor.tab.outer",
            "pririvex.editor.tab.extra",
            "pririvex.editor.tab.dot",
            "pririvex.editor.tab.dynamics",
            "pririvex.editor.tab.minecraft"
    };

    /** Spread action source: index means attack, use, both. */
    private static final String[] ACTION_SOURCE_KEYS = {
            "attack", "use", "both"
    };

    /** The first extra line group is group 2. */
    private static final int FIRST_EXTRA = 2;

    // --- state ---------------------------------------------------------------

    private final int slot;
    private CrosshairProfile profile;
    private int target = TARGET_BASE;
    private int tab = TAB_GENERAL;
    private int extraGroup = FIRST_EXTRA;

    /** Scroll offset per tab, remembered across switches. 0 is top. */
    private final double[] tabScroll = new double[TAB_COUNT];

    /** Each tab's content height from its last build pass. */
    private final int[] tabHeight = new int[TAB_COUNT];

    private final CrosshairHomeScreen.Simulator sim = new CrosshairHomeScreen.Simulator();
    private CcPreview.Backdrop backdrop = CcPreview.Backdrop.GREY;
    private int zoom = 2;

    private Component status = TextCompat.empty();
    private int statusColor = CcTheme.TEXT_DIM;
    private long statusUntil;
    private long resetArmedUntil;

    // The inline picker. It is one for the whole editor rather than one per
    // control, so exactly one colour is ever open.

    private boolean pickerOpen;
    private Component pickerLabel = TextCompat.empty();
    private IntSupplier pickerGet;
    private IntConsumer pickerSet;

    private String code = "";
    private boolean edited;
    private boolean enabledTouched;

    /**
     * One form control: the tab that owns it, its position relative to the
     * content origin, and its height.
     */
    private record Placed(AbstractWidget w, int tab, int relX, int relY, int h) {
    }

    /** A float getter without boxing. */
    @FunctionalInterface
    private interface FloatGetter {
        float get();
    }

    private final List<Placed> placed = new ArrayList<>();
    /** Refresh each control's value and enabled state from the profile. */
    private final List<Runnable> syncers = new ArrayList<>();

    // build-pass state
    private int formTab;
    private int formY;

    // layout state
    /** Left edge of the scrolling form. */
    private int paneX;
    /** Width of the form. */
    private int paneW;
    /** Height of the pane, also used to size the picker. */
    private int paneH;
    /** Width available to a control inside the form. */
    private int contentW;
    /** Left edge and width of the preview column on the right. */
    private int colX;
    private int colW;
    /** Preview height. */
    private int previewH;
    /** Y of the history chart between preview and panel, or -1 when hidden. */
    private int chartY = -1;

    private int statusY;
    private int codeY;
    private int codeLabelW;

    // live widgets
    private CcPreview preview;
    private CcButton[] targetChips;
    private CcToggle copiesToggle;
    private CcButton resetButton;
    private CcToggle enabledToggle;
    private CcTextField nameField;
    private CcTextField codeField;

    private CcColorPicker picker;
    private CcButton pickerDone;

    public CrosshairEditorScreen(Screen parent, int slot) {
        super(parent, TextCompat.translatable("pririvex.screen.editor"));
        ProfileStore store = PririVex.get().store();
        // An empty slot falls back to the active one.
        this.slot = store.isOccupied(slot) ? slot : store.activeIndex();
        ProfileSlot s = store.slotAt(this.slot);
        this.profile = s != null ? s.profile() : store.activeProfile();
    }

    // --- layout --------------------------------------------------------------

    @Override
    protected void init() {
        // These lists would otherwise keep the previous pass's widgets and syncers, and the
        // rebuilt form would be doubled.
        placed.clear();
        syncers.clear();

        // init runs again on every resize, so the profile is re-read from the slot and the form is
        // rebuilt around the current value.
        ProfileSlot s = PririVex.get().store().slotAt(slot);
        if (s != null) profile = s.profile();

        final int w = width;
        final int h = height;
        codeY = h - 20;
        statusY = codeY - 13;

        // The preview column takes a share of the width, clamped so neither it
        // nor the form can be squeezed to nothing.
        colW = Clamp.i(Math.round(w * 0.36f), 110, 220);
        paneX = MARGIN;
        // For w = 400 and colW = 144: 400 - 16 - 6 - 144 = 234. It is never below 120.
        paneW = Math.max(120, w - MARGIN * 2 - 6 - colW);
        // With statusY = h - 33 this is h - 92; h = 240 gives 148. It is never below 48.
        paneH = Math.max(48, statusY - 2 - PANE_Y);
        colX = paneX + paneW + 6;
        // room for the content margin and the scrollbar
        contentW = paneW - 8 /*content margin*/ - BAR_W - 2 /*bar gap*/;

        // The scroll pane carries the form's scrollbar.
        addRenderableWidget(new ScrollPane(paneX, PANE_Y, paneW, paneH));

        buildGeneral();
        // The group index is a supplier, not an int, so the Extra tab's controls follow extraGroup
        // without a rebuild.
        buildGroupTab(TAB_INNER, () -> 0);
        buildGroupTab(TAB_OUTER, () -> 1);
        buildGroupTab(TAB_EXTRA, () -> extraGroup);
        buildDot();
        buildDynamics();
        buildMinecraft();

        // The picker takes the form's place while open. It is built once and
        // shown or hidden with the picker state.
        final int sv = Clamp.i(paneH - 70, 40, 100);
        // pickerOpen and pickerGet survive a rebuild. A picker that was open before a resize
        // reopens on the same colour. With no picker open it starts from -1.
        picker = new CcColorPicker(paneX + 4, PANE_Y + 16, sv,
                pickerGet != null ? pickerGet.getAsInt() : -1,
                v -> {
                    // closePicker nulls pickerSet while the widget stays in place, so a late
                    // callback from a closed picker does nothing.
                    if (pickerSet != null) pickerSet.accept(v);
                });
        addRenderableWidget(picker);
        picker.installHexField(this::registerBox);
        int doneX = paneX + 4 + CcColorPicker.widthFor(sv) + 6;
        int doneW = Math.max(40, Math.min(80, paneX + paneW - 4 - doneX));
        pickerDone = new CcButton(doneX, PANE_Y + 16, doneW, FIELD_H,
                tr("pririvex.common.done"), this::closePicker)
                .style(CcButton.Style.PRIMARY);
        addRenderableWidget(pickerDone);
        // Brings the rebuilt picker and its Done button back to the open or closed state they had
        // before the rebuild.
        picker.setShown(pickerOpen);
        pickerDone.visible = pickerOpen;

        // --- header -------------------------------------------------------
        final Font headerFont = ScreenCompat.font();
        Component enabledLabel = tr("pririvex.editor.enabled");
        // The enabled toggle is sized to its label, but never past a quarter
        // of the row.
        int toggleW = Clamp.i((headerFont == null ? 40 : headerFont.width(enabledLabel)) + 36, 60,
                Math.max(60, (w - MARGIN * 2) / 4));
        // Everything but the toggle shares what is left, so a long label takes
        // a narrower share rather than pushing the toggle off its corner.
        java.util.List<CcButton> header = new java.util.ArrayList<>();
        header.add(new CcButton(0, HEADER_Y, 0, FIELD_H, tr("pririvex.code.copy"), this::copyCode));
        header.add(new CcButton(0, HEADER_Y, 0, FIELD_H, tr("pririvex.code.paste"), this::pasteCode));
        header.add(new CcButton(0, HEADER_Y, 0, FIELD_H, tr("pririvex.editor.export_valorant"), this::exportValorant));
        header.add(new CcButton(0, HEADER_Y, 0, FIELD_H, tr("pririvex.editor.share"), this::share));
        resetButton = new CcButton(0, HEADER_Y, 0, FIELD_H, resetLabel(), this::onReset).style(CcButton.Style.DANGER);
        header.add(resetButton);
        header.add(new CcButton(0, HEADER_Y, 0, FIELD_H, tr("pririvex.editor.save"), this::save).style(CcButton.Style.PRIMARY));
        // The header row gets the full width less the toggle and one gap, so the toggle keeps the
        // right-hand corner.
        layoutButtonRow(header, MARGIN, w - MARGIN * 2 - GAP - toggleW);
        for (CcButton b : header) addRenderableWidget(b);
        enabledToggle = addRenderableWidget(new CcToggle(w - MARGIN - toggleW, HEADER_Y, toggleW, FIELD_H,
                enabledLabel, PririVex.get().isEnabled(), this::setEnabled));

        // --- target row ---------------------------------------------------
        // "Same as primary" is hidden on the primary target (see syncAll).
        targetChips = new CcButton[TARGET_KEYS.length];
        // For paneW = 234: (234 - 8) / 3 = 75. The last chip takes the remainder, 76.
        int chipW = (paneW - GAP * (TARGET_KEYS.length - 1)) / TARGET_KEYS.length;
        for (int i = 0; i < TARGET_KEYS.length; i++) {
            final int which = i;
            int x = paneX + i * (chipW + GAP);
            int width = i == TARGET_KEYS.length - 1 ? (paneX + paneW - x) : chipW;
            targetChips[i] = addRenderableWidget(new CcButton(x, TARGET_Y, width, TARGET_H,
                    tr(TARGET_KEYS[i]), () -> setTarget(which)));
        }

        copiesToggle = addRenderableWidget(new CcToggle(colX, TARGET_Y, colW, TARGET_H,
                tr("pririvex.editor.same_as_primary"), copiesBase(), this::setCopiesBase));

        // --- tab strip ----------------------------------------------------
        java.util.List<Component> tabLabels = new java.util.ArrayList<>(TAB_COUNT);
        for (String k : TAB_KEYS) tabLabels.add(tr(k));
        addRenderableWidget(new CcTabStrip(MARGIN, TABS_Y, w - MARGIN * 2, TABS_H,
                tabLabels, tab, this::selectTab));

        // --- preview column -------------------------------------------------
        // The demo chips take a band at the bottom; the history chart is shown
        // only when the panel is tall enough.
        final int chipsH = CHIP_H + 14;
        // The chart shows only when paneH is at least 136. For paneH = 148: previewH = 148 - 26 -
        // 3 - 23 = 96 and chartY = 57 + 96 + 3 = 156. The chart ends at 176, just above the chip
        // band at 179.
        boolean chart = paneH - chipsH >= 110;
        previewH = paneH - chipsH - 3 - (chart ? (CHART_H + 3) : 0);
        chartY = chart ? (PANE_Y + previewH + GAP - 1) : -1;
        preview = addRenderableWidget(new CcPreview(colX, PANE_Y, colW, previewH));
        preview.setBackdrop(backdrop);
        preview.setZoom(zoom);
        for (CcButton chip : sim.createChips(colX, PANE_Y + paneH - chipsH, colW, CHIP_H)) {
            addRenderableWidget(chip);
        }

        // --- code summary -------------------------------------------------
        final Font codeFont = ScreenCompat.font();
        Component codeLabel = tr("pririvex.code.label");
        // 70 is the width assumed when no font is available yet.
        codeLabelW = (codeFont == null ? 70 : codeFont.width(codeLabel)) + 6;
        // The length readout gets a column right of the box.
        int lengthW = 58;
        codeField = new CcTextField(MARGIN + codeLabelW, codeY,
                Math.max(40, w - MARGIN * 2 - codeLabelW - lengthW), FIELD_H, codeLabel)
                .maxLength(CodeReader.MAX_CODE_LENGTH);
        // The readout is filled only by refreshCode.
        codeField.setEditable(false); // it is a readout, not an editor
        addRenderableWidget(codeField.widget());

        // syncAll runs after every widget exists, so the syncers and refreshCode find codeField
        // and the other widgets set. layoutPane runs last because it needs the tab heights
        // recorded by the build pass.
        syncAll();
        layoutPane();
    }

    /** Adds an edit box that a widget builds for itself (hex entry, slider text entry). */
    private void registerBox(EditBox box) {
        addRenderableWidget(box);
    }

    /**
     * Lay a row of buttons across a span, each sized by its own label's width.
     * When the labels do not fit, the widths shrink in proportion; otherwise
     * the spare width is shared out. The last button takes what is left.
     */
    private static void layoutButtonRow(java.util.List<CcButton> buttons, int x, int width) {
        var f = ScreenCompat.font();
        final int n = buttons.size();
        // An empty list returns before n - 1 gaps would go negative.
        if (n == 0) return;
        final int gaps = GAP * (n - 1);
        int[] want = new int[n];
        int total = 0;
        for (int i = 0; i < n; i++) {
            want[i] = (f == null ? 60 : f.width(buttons.get(i).getMessage())) + 12;
            total += want[i];
        }
        // avail is never below n, so a too-narrow span still gives every button a positive share.
        int avail = Math.max(n, width - gaps);
        int cx = x;
        for (int i = 0; i < n; i++) {
            int bw;
            if (i == n - 1) {
                bw = x + width - cx; // the last swallows rounding
            } else if (total > avail) {
                // Shrinking: six buttons in 300 leave avail = 280. If the labels want 350 in
                // total, a button that wants 70 gets 70 * 280 / 350 = 56.
                bw = Math.max(16, (int) ((long) want[i] * avail / total));
            } else {
                // Growing: if the labels want 200 of 280, each button gets (280 - 200) / 6 = 13
                // extra.
                bw = want[i] + (avail - total) / n;
            }
            CcButton b = buttons.get(i);
            b.setX(cx);
            // The set width is never under 16, even when the last button's remainder is smaller.
            b.setWidth(Math.max(16, bw));
            cx += bw + GAP;
        }
    }

    // --- the spec under edit ---------------------------------------------------

    /**
     * The spec the target currently resolves to. A context that copies the base
     * gets the base here, so the controls always show what is drawn.
     */
    private CrosshairSpec spec() {
        return switch (target) {
            case TARGET_SCOPED -> profile.effectiveScoped();
            case TARGET_DRAWN -> profile.effectiveDrawn();
            default -> profile.base();
        };
    }

    private boolean copiesBase() {
        // The base has nothing to copy, so it never reports copying.
        return switch (target) {
            case TARGET_SCOPED -> profile.scopedCopiesBase();
            case TARGET_DRAWN -> profile.drawnCopiesBase();
            default -> false;
        };
    }

    /**
     * Whether the target's controls take edits. A copying context shows the
     * base's values but does not write them.
     */
    private boolean specEditable() {
        return !copiesBase();
    }

    /** The line group a request selects, fresh from the live spec. */
    private LineGroup group(IntSupplier index) {
        // Reads through spec(), so on a copying target this is the base's group.
        return spec().group(index.getAsInt());
    }

    // --- editing ---------------------------------------------------------------

    /**
     * Apply a change to the target's spec. Nothing happens while the target
     * copies the base, or when the change yields no spec.
     */
    private void editSpec(UnaryOperator<CrosshairSpec> change) {
        // Every spec edit passes this gate. Profile-level edits go through editSpread and
        // editProfile, which do not.
        if (!specEditable()) return;
        CrosshairSpec next = change.apply(spec());
        if (next == null) return;
        switch (target) {
            case TARGET_SCOPED -> profile = profile.withScoped(next);
            case TARGET_DRAWN -> profile = profile.withDrawn(next);
            default -> profile = profile.withBase(next);
        }
        commit();
    }

    private void editSpecB(Consumer<CrosshairSpec.Builder> change) {
        editSpec(s -> {
            CrosshairSpec.Builder b = s.toBuilder();
            change.accept(b);
            return b.build();
        });
    }

    private void editGroup(IntSupplier index, Consumer<LineGroup.Builder> change) {
        editSpec(s -> {
            // The index is read once, so the builder and withGroup address the same group even if
            // the selection changes.
            int i = index.getAsInt();
            LineGroup.Builder b = s.group(i).toBuilder();
            change.accept(b);
            return s.withGroup(i, b.build());
        });
    }

    private void editHit(Consumer<HitMarkerSpec.Builder> change) {
        editSpec(s -> {
            HitMarkerSpec.Builder b = s.hitMarker().toBuilder();
            change.accept(b);
            return s.toBuilder().hitMarker(b.build()).build();
        });
    }

    private void editRing(Consumer<RingSpec.Builder> change) {
        editSpec(s -> {
            RingSpec.Builder b = s.ring().toBuilder();
            change.accept(b);
            return s.toBuilder().ring(b.build()).build();
        });
    }

    private void editTint(boolean health, Consumer<TintSpec.Builder> change) {
        editSpec(s -> {
            TintSpec.Builder b = (health ? s.healthTint() : s.targetTint()).toBuilder();
            change.accept(b);
            return health
                    ? s.toBuilder().healthTint(b.build()).build()
                    : s.toBuilder().targetTint(b.build()).build();
        });
    }

    /**
     * Spread is on the profile, so it is not gated by specEditable and stays editable while a
     * target copies the base.
     */
    private void editSpread(Consumer<SpreadSpec.Builder> change) {
        SpreadSpec.Builder b = profile.spread().toBuilder();
        change.accept(b);
        profile = profile.withSpread(b.build());
        commit();
    }

    private void editProfile(Consumer<CrosshairProfile.Builder> change) {
        CrosshairProfile.Builder b = profile.toBuilder();
        change.accept(b);
        profile = b.build();
        commit();
    }

    /**
     * Push the edit into the store. The store is live, so the HUD moves as the
     * controls do; it is saved on close.
     */
    private void commit() {
        // The store is updated before syncAll. refreshCode encodes namedProfile(), which reads the
        // slot back from the store, so the other order would encode the previous profile.
        edited = true;
        PririVex cc = PririVex.get();
        cc.store().update(slot, profile);
        cc.markDirty();
        syncAll();
    }

    /** Bring every control's value and greyed state back in line. */
    private void syncAll() {
        // Syncers run in the order they were added, which follows the form's build order.
        for (int i = 0; i < syncers.size(); i++) syncers.get(i).run();
        if (copiesToggle != null) {
            // Hidden on the primary target, which has nothing to copy.
            copiesToggle.visible = target != TARGET_BASE;
            // Shown on the Scoped and Drawn targets.
            copiesToggle.setValue(copiesBase());
        }
        if (targetChips != null) {
            for (int i = 0; i < targetChips.length; i++) targetChips[i].setSelected(i == target);
        }
        refreshCode();
    }

    /** The edited profile with the slot's name attached. */
    private CrosshairProfile namedProfile() {
        // Falls back to the unnamed working profile when the slot is gone.
        ProfileSlot s = PririVex.get().store().slotAt(slot);
        return s != null ? s.namedProfile() : profile;
    }

    /** The slot's display name, read from the live slot. */
    private String slotDisplayName() {
        ProfileSlot s = PririVex.get().store().slotAt(slot);
        return s != null ? s.displayName() : profile.displayName(slot);
    }

    private void refreshCode() {
        code = CodeWriter.encode(namedProfile());
        if (codeField != null) codeField.setValueSilently(code);
    }

    private void rename(String text) {
        PririVex cc = PririVex.get();
        // Only a rename the store accepts counts as an edit.
        if (cc.store().rename(slot, text)) {
            edited = true;
            cc.markDirty();
            refreshCode();
        }
    }

    // --- actions ---------------------------------------------------------------

    private void copyCode() {
        // Copies the code as of the last sync, which every commit and rename refreshes.
        GuiBootstrap.writeClipboard(code);
        setStatus(tr("pririvex.code.copied"), CcTheme.TEXT);
    }

    private void pasteCode() {
        String text = CodeReader.normalize(GuiBootstrap.readClipboard());
        CodecResult result = CodeReader.decodeAny(text);
        // Nothing is offered for import unless decodeAny accepts the text. A token of 0 or less
        // means the offer was refused and gets the same message.
        if (!result.isOk()) {
            setStatus(tr("pririvex.code.invalid"), CcTheme.TEXT_ERROR);
            return;
        }
        int token = PririVex.get().offerImport(text);
        if (token <= 0) {
            setStatus(tr("pririvex.code.invalid"), CcTheme.TEXT_ERROR);
            return;
        }
        // The picker is closed before the import screen replaces this one.
        closePicker();
        GuiBootstrap.openImport(token);
    }

    /** Opens the export screen for this slot's profile. */
    private void share() {
        closePicker();
        GuiBootstrap.openExport(namedProfile());
    }

    private void setEnabled(boolean value) {
        // Once set, neither Save nor close calls noteUserEngaged for the rest of this screen.
        enabledTouched = true;
        PririVex cc = PririVex.get();
        cc.setEnabled(value);
        // Any toggle gives a render fault from an earlier frame a fresh try.
        cc.clearRenderFault();
        setStatus(tr(value ? "pririvex.editor.enabled_on" : "pririvex.editor.enabled_off"),
                CcTheme.TEXT);
    }

    /** Save closes the screen, which saves; unless the enabled toggle was used, it notes the user engaged. */
    private void save() {
        // onClose also calls noteUserEngaged when edited is set, so Save covers the case where
        // nothing was edited.
        if (!enabledTouched) PririVex.get().noteUserEngaged();
        onClose();
    }

    /**
     * Copies a Valorant code for the profile. The status line says how many
     * settings could not be carried over.
     */
    private void exportValorant() {
        ValorantCodec.ExportResult result = ValorantCodec.encode(namedProfile());
        GuiBootstrap.writeClipboard(result.code());
        setStatus(result.isLossless()
                        ? tr("pririvex.editor.valorant_copied")
                        : tr("pririvex.editor.valorant_lossy", result.dropped().size()),
                CcTheme.TEXT);
    }

    private Component resetLabel() {
        return tr(resetArmedUntil != 0
                ? "pririvex.editor.reset_confirm"
                : "pririvex.editor.reset");
    }

    private void onReset() {
        long now = System.currentTimeMillis();
        // The first press, or a press after the window has lapsed, only arms Reset for
        // RESET_CONFIRM_MS. A second press inside the window resets.
        if (resetArmedUntil == 0 || now > resetArmedUntil) {
            resetArmedUntil = now + RESET_CONFIRM_MS;
            resetButton.setLabel(resetLabel());
            return;
        }
        resetArmedUntil = 0;
        resetButton.setLabel(resetLabel());
        closePicker();

        // The whole profile resets; only the name stays.
        profile = CrosshairProfile.DEFAULT.withName(profile.name());
        commit();
        setStatus(tr("pririvex.editor.reset_done"), CcTheme.TEXT);
    }

    private void setTarget(int which) {
        // Choosing the current target again keeps the picker open.
        if (which == target) return;
        // The picker's setter goes through editSpec, which writes to whatever target is current.
        // Closing it keeps a colour opened on one target from landing on another.
        closePicker();
        target = which;
        syncAll();
    }

    private void setCopiesBase(boolean copies) {
        // The base target never copies, so the toggle is hidden there and a call here does
        // nothing.
        if (target == TARGET_BASE) return;
        closePicker();
        CrosshairProfile.Builder b = profile.toBuilder();
        if (target == TARGET_SCOPED) {
            // Turning copies-base off on an untouched context starts it from the base.
            if (!copies && profile.scoped().equals(CrosshairSpec.DEFAULT)) b.scoped(profile.base());
            b.scopedCopiesBase(copies);
        } else {
            if (!copies && profile.drawn().equals(CrosshairSpec.DEFAULT)) b.drawn(profile.base());
            b.drawnCopiesBase(copies);
        }
        profile = b.build();
        commit();
    }

    private void selectTab(int index) {
        closePicker();
        // Clamped so tabScroll and tabHeight are never indexed out of range.
        tab = Clamp.i(index, 0, TAB_COUNT - 1);
        layoutPane();
    }

    private void setStatus(Component message, int color) {
        status = message != null ? message : TextCompat.empty();
        statusColor = color;
        statusUntil = System.currentTimeMillis() + STATUS_MS;
    }

    // --- picker and scrolling -----------------------------------------------------

    @Override
    public void onClose() {
        PririVex cc = PririVex.get();
        // The save always happens. noteUserEngaged is called only when something was edited and
        // the enabled toggle was never used.
        if (edited && !enabledTouched) cc.noteUserEngaged();
        cc.saveNow();
        super.onClose();
    }

    /** Open the shared picker in place of the form, editing through {@code set}. */
    private void openPicker(Component label, IntSupplier get, IntConsumer set) {
        // Opening over an already open picker replaces its getter and setter, so exactly one
        // colour is ever being edited.
        pickerLabel = label != null ? label : TextCompat.empty();
        pickerGet = get;
        pickerSet = set;
        pickerOpen = true;
        if (picker != null) {
            picker.setArgb(get.getAsInt());
            picker.setShown(true);
        }
        if (pickerDone != null) pickerDone.visible = true;
        layoutPane();
    }

    private void closePicker() {
        if (!pickerOpen) return;
        pickerOpen = false;
        pickerGet = null;
        pickerSet = null;
        if (picker != null) picker.setShown(false);
        if (pickerDone != null) pickerDone.visible = false;
        layoutPane();
    }

    private double maxScroll() {
        // Example: a tab 400 tall in a pane 148 tall scrolls up to 400 - (148 - 6) = 258.
        return Math.max(0, tabHeight[tab] - (paneH - BAR_W));
    }

    private boolean wheel(double deltaY) {
        // While the picker is open, or on a zero delta, the wheel is left unconsumed.
        if (pickerOpen || deltaY == 0) return false;
        double max = maxScroll();
        // A tab that fits is not scrolled, and the event is reported unhandled.
        if (max <= 0) return false;
        // A positive deltaY lowers the offset, toward the top; each notch moves 18 pixels.
        tabScroll[tab] = Math.max(0, Math.min(max, tabScroll[tab] - deltaY * SCROLL_STEP));
        layoutPane();
        return true;
    }

    /**
     * Place the current tab's controls from the remembered scroll offset, and
     * show or hide them as they move in and out of the form's viewport.
     */
    private void layoutPane() {
        double max = maxScroll(); // keep a resize or reflow from stranding the offset beyond the content
        tabScroll[tab] = Math.max(0, Math.min(max, tabScroll[tab]));
        // Offsets are kept as doubles but placed on whole pixels.
        final int scroll = (int) Math.round(tabScroll[tab]);

        // One pixel inside the frame at top and bottom.
        final int top = PANE_Y + 1;
        final int bottom = PANE_Y + paneH - 1;
        for (int i = 0; i < placed.size(); i++) {
            Placed p = placed.get(i);
            // Every control is hidden while the picker is open, and controls of other tabs always
            // are.
            boolean on = !pickerOpen && p.tab() == tab;
            if (on) {
                int x = paneX + 4 + p.relX();
                int y = PANE_Y + 3 /*top inset*/ + p.relY() - scroll;
                // A slider's open text box is closed before the slider moves.
                if (WidgetCompat.y(p.w()) != y) closeTypedEntry(p.w());
                WidgetCompat.setX(p.w(), x);
                WidgetCompat.setY(p.w(), y);
                // Only controls wholly inside the viewport show, so a row cut by the edge is
                // hidden rather than drawn over the frame.
                on = y >= top && y + p.h() <= bottom;
            }
            show(p.w(), on);
        }
    }

    private void show(AbstractWidget w, boolean on) {
        // A hidden slider loses its open text box first.
        if (!on) closeTypedEntry(w);
        // The name field manages its own visibility.
        if (nameField != null && w == nameField.widget()) {
            nameField.setVisible(on);
        } else {
            w.visible = on;
        }
    }

    /**
     * Close a slider's open text box before it is moved or hidden. Switching
     * the slider off and back to its previous state closes the box.
     */
    private static void closeTypedEntry(AbstractWidget w) {
        if (w instanceof CcSlider s && s.isTextEntryOpen()) {
            boolean was = s.active;
            s.setEnabled(false);
            s.setEnabled(was);
        }
    }

    // --- form building -------------------------------------------------------------

    private void beginTab(int t) {
        formTab = t;
        // Positions are relative to the tab's content origin, so each tab starts at 0.
        formY = 0;
    }

    /** Record the finished tab's document height for the scrollbar. */
    private void endTab() {
        tabHeight[formTab] = formY;
    }

    /** Place a control at the cursor and advance it. */
    private <T extends AbstractWidget> T place(T w, int relX, int height, boolean advance) {
        addRenderableWidget(w);
        placed.add(new Placed(w, formTab, relX, formY, height));
        // Without advancing, the next control shares this row. Toggle columns and the extra-group
        // chips rely on that.
        if (advance) formY += height + ROW_GAP;
        return w;
    }

    /** A group heading with a fixed label. */
    private void heading(Component text) {
        heading(() -> text);
    }

    /** A group heading whose label is read each frame. */
    private void heading(Supplier<Component> text) {
        // Every heading after the first gets 4 extra pixels above it.
        if (formY > 0) formY += 4;
        place(new Heading(contentW, HEAD_H, text), 0, HEAD_H, true);
    }

    // Form controls hand the mouse wheel to the form, so it scrolls the pane
    // instead of changing a value.

    private CcSlider slider(String key, float min, float max, float step, FloatGetter getter, CcSlider.Listener setter,
            Component unit, float scale, BooleanSupplier enabled) {
        return addSlider(tr(key), false, min, max, step, getter, setter, unit, scale, enabled);
    }

    private CcSlider intSlider(String key, int min, int max, IntSupplier getter, IntConsumer setter, Component unit,
            BooleanSupplier enabled) {
        // Integer sliders round the float value before the setter sees it.
        return addSlider(tr(key), true, min, max, 1f, getter::getAsInt,
                v -> setter.accept(Math.round(v)), unit, 1f, enabled);
    }

    private CcSlider opacity(String key, FloatGetter getter, CcSlider.Listener setter, BooleanSupplier enabled) {
        // The model holds 0 to 1; the slider displays 0 to 100.
        return addSlider(tr(key), false, 0f, 1f, 0.01f, getter, setter, unit("percent"), PERCENT, enabled);
    }

    private CcSlider addSlider(Component label, boolean integer, float min, float max, float step,
            FloatGetter getter, CcSlider.Listener setter, Component unit, float scale, BooleanSupplier enabled) {
        // Created at 0,0; layoutPane sets the real position from the placed entry.
        CcSlider s = new CcSlider(0, 0, contentW, SLIDER_H, label, integer, min, max, step, getter.get(), unit, setter) {
            @Override
            protected boolean onScroll(double mx, double my, double deltaY) { return wheel(deltaY); }
        };
        if (scale != 1f) s.displayScale(scale);
        place(s, 0, SLIDER_H, true);
        // The text entry is installed after place, so the box is registered only once the slider
        // is in the form.
        s.installTextEntry(this::registerBox);

        syncers.add(() -> {
            s.setValue(getter.get());
            s.setEnabled(enabled.getAsBoolean());
        });
        return s;
    }

    /**
     * @param col column within a row of toggles; toggles are the one control
     *            short enough to pair side by side, and the arm grid depends on it.
     */
    private CcToggle toggle(String key, BooleanSupplier getter, CcToggle.Listener setter, BooleanSupplier enabled,
            int col, int cols) {
        // For contentW = 218 and two columns: cw = (218 - 4) / 2 = 107. Column 1 starts at 111 and
        // takes the remaining 107.
        int cw = (contentW - GAP * (cols - 1)) / cols;
        int relX = col * (cw + GAP);
        int width = col == cols - 1 ? contentW - relX : cw;
        CcToggle t = new CcToggle(0, 0, width, ROW_H, tr(key), getter.getAsBoolean(), setter) {
            @Override
            protected boolean onScroll(double mx, double my, double deltaY) { return wheel(deltaY); }
        };
        // The row advances only after its last column, so paired toggles must be placed column 0
        // first, then column 1.
        boolean advance = col == cols - 1;
        place(t, relX, ROW_H, advance);
        syncers.add(() -> {
            t.setValue(getter.getAsBoolean());
            t.setEnabled(enabled.getAsBoolean());
        });
        return t;
    }

    private CcToggle toggle(String key, BooleanSupplier getter, CcToggle.Listener setter, BooleanSupplier enabled) {
        return toggle(key, getter, setter, enabled, 0, 1);
    }

    /** A plain form button, used by cycles, the extra-group chips and the rules button. */
    private CcButton formButton(Component label, int relX, int width, boolean advance) {
        // Built without a press action; every caller sets one with setOnPress.
        CcButton b = new CcButton(0, 0, width, ROW_H, label, null) {
            @Override
            protected boolean onScroll(double mx, double my, double deltaY) { return wheel(deltaY); }
        };
        return place(b, relX, ROW_H, advance);
    }

    /**
     * A cycle button. A press advances to the next value; the wheel is left to
     * scroll the form rather than flip values.
     */
    private CcButton cycle(String key, int count, IntFunction<Component> value, IntSupplier getter,
            IntConsumer setter, BooleanSupplier enabled) {
        Component label = tr(key);
        CcButton b = formButton(choice(label, value.apply(getter.getAsInt())), 0, contentW, true);
        // Wraps from the last value to 0. Math.max keeps a count of 0 from dividing by zero.
        b.setOnPress(() -> setter.accept((getter.getAsInt() + 1) % Math.max(1, count)));
        syncers.add(() -> {
            b.setLabel(choice(label, value.apply(getter.getAsInt())));
            b.setEnabled(enabled.getAsBoolean());
        });
        return b;
    }

    /** "Label: value" as one narratable line. */
    private static Component choice(Component label, Component value) {
        return TextCompat.translatable("pririvex.narration.value", label, value);
    }

    /** A single row that opens the shared picker, with a colour swatch at its end. */
    private void color(String key, IntSupplier getter, IntConsumer setter, BooleanSupplier enabled) {
        Component label = tr(key);
        ColorRow row = new ColorRow(contentW, ROW_H, label, getter, () -> openPicker(label, getter, setter));
        place(row, 0, ROW_H, true);
        // Only the enabled state is synced. The row reads its colour from the getter each frame.
        syncers.add(() -> row.active = enabled.getAsBoolean());
    }

    /**
     * A preset swatch row; picking Custom opens the picker on the custom colour.
     * {@code inherit} adds a leading Default swatch.
     */
    private void presets(String key, boolean inherit, IntSupplier index, IntConsumer pick,
                         IntSupplier customArgb, IntSupplier inherited, String customKey,
                         IntConsumer setCustom, BooleanSupplier enabled) {
        Component label = tr(key);
        PresetRow row = new PresetRow(contentW, ROW_H, label, inherit, index, customArgb, inherited,
                i -> {
                    pick.accept(i);
                    // Index 8 is Custom. The pick is stored first, then the picker opens on the
                    // custom colour.
                    if (i == ColorSpec.INDEX_CUSTOM) openPicker(tr(customKey), customArgb, setCustom);
                });
        place(row, 0, ROW_H, true);
        syncers.add(() -> row.active = enabled.getAsBoolean());
    }

    // --- tabs ----------------------------------------------------------------------

    private void buildGeneral() {
        beginTab(TAB_GENERAL);
        BooleanSupplier e = this::specEditable;

        // Slot naming writes the store, not the spec, so it is never
        // copies-base-locked.
        heading(tr("pririvex.editor.name"));
        // Names are capped at 24 characters.
        nameField = new CcTextField(0, 0, contentW, FIELD_H, tr("pririvex.editor.name"))
                .maxLength(CrosshairProfile.NAME_MAX_LENGTH)
                .onChange(this::rename);
        nameField.setValueSilently(slotDisplayName());
        place(nameField.widget(), 0, FIELD_H, true);
        syncers.add(() -> {
            // Do not yank text out from under a cursor mid-typing.
            if (!nameField.isFocused()) nameField.setValueSilently(slotDisplayName());
        });

        // Line colour, without a Default swatch.
        heading(tr("pririvex.opt.color"));
        // Editing the custom colour also selects it, setting index 8 and useCustomColor, so the
        // new colour is the one drawn.
        IntConsumer setCustom = v -> editSpecB(b -> b.customColor(v).colorIndex(ColorSpec.INDEX_CUSTOM).useCustomColor(true));
        presets("pririvex.opt.color", false,
                () -> spec().useCustomColor() ? ColorSpec.INDEX_CUSTOM : spec().colorIndex(),
                i -> editSpecB(b -> b.colorIndex(i).useCustomColor(i == ColorSpec.INDEX_CUSTOM)),
                () -> spec().customColor(), () -> Argb.WHITE,
                "pririvex.opt.custom_color", setCustom, e);
        color("pririvex.opt.custom_color", () -> spec().customColor(), setCustom, e);

        // Outline.
        heading(tr("pririvex.opt.outlines"));
        // Outline settings are greyed while the outline is off, as well as while the target copies
        // the base.
        BooleanSupplier outlined = () -> specEditable() && spec().outline();
        toggle("pririvex.opt.outlines", () -> spec().outline(), v -> editSpecB(b -> b.outline(v)), e);
        slider("pririvex.opt.outline_thickness", 0f, 6f, 0.5f, () -> spec().outlineThickness(),
                v -> editSpecB(b -> b.outlineThickness(v)), unit("px"), 1f, outlined);
        opacity("pririvex.opt.outline_opacity", () -> spec().outlineOpacity(),
                v -> editSpecB(b -> b.outlineOpacity(v)), outlined);
        // As with the line colour, editing the custom outline colour selects index 8.
        IntConsumer setOutlineCustom = v -> editSpecB(b -> b.outlineCustomColor(v).outlineColorIdx(ColorSpec.INDEX_CUSTOM));
        presets("pririvex.editor.outline_color", true,
                () -> spec().outlineColorIdx(),
                i -> editSpecB(b -> b.outlineColorIdx(i)),
                () -> spec().outlineCustomColor(), () -> Defaults.OUTLINE_INHERITED_COLOR,
                "pririvex.editor.outline_custom", setOutlineCustom, outlined);
        color("pririvex.editor.outline_custom",
                () -> spec().outlineCustomColor(), setOutlineCustom, outlined);

        // Transform.
        heading(tr("pririvex.editor.section.transform"));
        slider("pririvex.opt.rotation", -180f, 180f, 1f, () -> spec().rotationDeg(),
                v -> editSpecB(b -> b.rotationDeg(v)), unit("degrees"), 1f, e);
        slider("pririvex.editor.scale", 0.25f, 4f, 0.05f, () -> spec().scale(),
                v -> editSpecB(b -> b.scale(v)), unit("times"), 1f, e);

        heading(tr("pririvex.editor.section.behaviour"));
        toggle("pririvex.opt.fade_with_action", () -> spec().fadeWithAction(),
                v -> editSpecB(b -> b.fadeWithAction(v)), e);
        toggle("pririvex.editor.normalize_gap", () -> spec().normalizeRestGap(),
                v -> editSpecB(b -> b.normalizeRestGap(v)), e);
        toggle("pririvex.editor.show_spectated", () -> spec().showSpectated(),
                v -> editSpecB(b -> b.showSpectated(v)), e);
        toggle("pririvex.editor.hide", () -> spec().hidden(),
                v -> editSpecB(b -> b.hidden(v)), e);
        endTab();
    }

    /** Inner and Outer differ only in their index and title; Extra adds a selector. */
    private void buildGroupTab(int tabIndex, IntSupplier gi) {
        beginTab(tabIndex);

        if (tabIndex == TAB_EXTRA) {
            // One chip per extra group, labelled 3 to 10.
            heading(tr("pririvex.editor.extra_select"));
            // Eight chips cover groups FIRST_EXTRA through FIRST_EXTRA + 7.
            int count = 8;
            // These chips are spaced 2 pixels apart, not GAP, to fit eight on one row.
            int cw = (contentW - 2 * (count - 1)) / count;
            for (int k = 0; k < count; k++) {
                final int groupIndex = FIRST_EXTRA + k;
                int relX = k * (cw + 2);
                int width = k == count - 1 ? contentW - relX : cw;
                // Only the last chip advances, so the eight share one row.
                CcButton chip = formButton(TextCompat.literal(Integer.toString(groupIndex + 1)), relX, width, k == count - 1);
                // Setters read extraGroup only when they run. An open picker would write into the
                // newly chosen group after the switch, so the picker is closed first.
                chip.setOnPress(() -> {
                    closePicker();
                    extraGroup = groupIndex;
                    // A full sync is needed because every control on the tab reads group(gi) live.
                    syncAll();
                });
                syncers.add(() -> chip.setSelected(extraGroup == groupIndex));
            }
            // A live label: the group number follows the chosen chip.
            heading(() -> tr("pririvex.editor.group.extra", extraGroup + 1));
        } else {
            heading(tr(tabIndex == TAB_INNER ? "pririvex.tab.inner" : "pririvex.tab.outer"));
        }

        BooleanSupplier e = this::specEditable;
        // Everything below the show toggle is greyed while the group is hidden.
        BooleanSupplier on = () -> specEditable() && group(gi).show();

        toggle("pririvex.opt.show_lines", () -> group(gi).show(), v -> editGroup(gi, b -> b.show(v)), e);
        cycle("pririvex.opt.shape", Shape.count(),
                i -> tr("pririvex.editor.shape." + Shape.byIndex(i).id()),
                () -> group(gi).shape().index(), i -> editGroup(gi, b -> b.shape(Shape.byIndex(i))), on);

        slider("pririvex.opt.thickness", 0f, 10f, 0.5f, () -> group(gi).thickness(),
                v -> editGroup(gi, b -> b.thickness(v)), unit("px"), 1f, on);
        slider("pririvex.opt.length", 0f, 20f, 0.5f, () -> group(gi).length(),
                v -> editGroup(gi, b -> b.length(v)), unit("px"), 1f, on);
        toggle("pririvex.opt.unlink_lengths", () -> group(gi).lengthUnlinked(),
                v -> {
                    // Unlinking seeds the vertical length from the current
                    // horizontal one, so it starts identical and no jump happens.
                    float current = group(gi).length();
                    editGroup(gi, b -> {
                        b.lengthUnlinked(v);
                        if (v) b.lengthVertical(current);
                    });
                }, on);
        // Shows the effective vertical length, and takes edits only while the lengths are
        // unlinked.
        slider("pririvex.opt.vertical_length", 0f, 20f, 0.5f,
                () -> group(gi).effectiveLengthVertical(),
                v -> editGroup(gi, b -> b.lengthVertical(v)), unit("px"), 1f,
                () -> on.getAsBoolean() && group(gi).lengthUnlinked());
        slider("pririvex.opt.offset", -20f, 20f, 0.5f, () -> group(gi).offset(),
                v -> editGroup(gi, b -> b.offset(v)), unit("px"), 1f, on);
        opacity("pririvex.opt.opacity", () -> group(gi).opacity(),
                v -> editGroup(gi, b -> b.opacity(v)), on);

        // Enabled only for shapes that read the arm flags.
        heading(tr("pririvex.opt.arms"));
        BooleanSupplier perArm = () -> on.getAsBoolean() && group(gi).shape().isPerArm();
        // The arm bits pair up as up/down on one row and left/right on the next.
        armToggle("pririvex.opt.arm_up", LineGroup.ARM_TOP, gi, perArm, 0);
        armToggle("pririvex.opt.arm_down", LineGroup.ARM_BOTTOM, gi, perArm, 1);
        armToggle("pririvex.opt.arm_left", LineGroup.ARM_LEFT, gi, perArm, 0);
        armToggle("pririvex.opt.arm_right", LineGroup.ARM_RIGHT, gi, perArm, 1);

        heading(tr("pririvex.editor.section.error"));
        toggle("pririvex.opt.movement_error", () -> group(gi).movementError(),
                v -> editGroup(gi, b -> b.movementError(v)), on);
        slider("pririvex.opt.movement_multiplier", 0f, 3f, 0.05f, () -> group(gi).movementScale(),
                v -> editGroup(gi, b -> b.movementScale(v)), unit("times"), 1f,
                () -> on.getAsBoolean() && group(gi).movementError());
        toggle("pririvex.opt.action_error", () -> group(gi).actionError(),
                v -> editGroup(gi, b -> b.actionError(v)), on);
        slider("pririvex.opt.action_multiplier", 0f, 3f, 0.05f, () -> group(gi).actionScale(),
                v -> editGroup(gi, b -> b.actionScale(v)), unit("times"), 1f,
                () -> on.getAsBoolean() && group(gi).actionError());

        heading(tr("pririvex.editor.section.transform"));
        slider("pririvex.opt.rotation", -180f, 180f, 1f, () -> group(gi).rotationDeg(),
                v -> editGroup(gi, b -> b.rotationDeg(v)), unit("degrees"), 1f, on);
        slider("pririvex.opt.spin", -720f, 720f, 5f, () -> group(gi).spinDegPerSec(),
                v -> editGroup(gi, b -> b.spinDegPerSec(v)), unit("degrees_per_second"), 1f, on);

        // Enabled only for radial shapes.
        heading(tr("pririvex.editor.section.radial"));
        BooleanSupplier radial = () -> on.getAsBoolean() && group(gi).shape().isRadial();
        slider("pririvex.editor.radius", 0f, 40f, 0.5f, () -> group(gi).radius(),
                v -> editGroup(gi, b -> b.radius(v)), unit("px"), 1f, radial);
        slider("pririvex.editor.arc_start", 0f, 360f, 1f, () -> group(gi).arcStartDeg(),
                v -> editGroup(gi, b -> b.arcStartDeg(v)), unit("degrees"), 1f, radial);
        slider("pririvex.editor.arc_sweep", 0f, 360f, 1f, () -> group(gi).arcSweepDeg(),
                v -> editGroup(gi, b -> b.arcSweepDeg(v)), unit("degrees"), 1f, radial);

        // Line colour. The Default swatch shows the spec's resolved colour.
        heading(tr("pririvex.editor.section.line_color"));
        // Only colorIndex is set to 8; the line group has no separate custom flag here.
        IntConsumer setCustom = v -> editGroup(gi, b -> b.customColor(v).colorIndex(ColorSpec.INDEX_CUSTOM));
        presets("pririvex.editor.line_color", true,
                () -> group(gi).colorIndex(),
                i -> editGroup(gi, b -> b.colorIndex(i)),
                () -> group(gi).customColor(), () -> spec().resolvedColor(),
                "pririvex.opt.custom_color", setCustom, on);
        color("pririvex.opt.custom_color", () -> group(gi).customColor(), setCustom, on);
        endTab();
    }

    /** One arm-mask toggle; they pair up two to a row. */
    private void armToggle(String key, int bit, IntSupplier gi, BooleanSupplier enabled, int col) {
        toggle(key, () -> group(gi).hasArm(bit), v -> editGroup(gi, b -> b.arm(bit, v)), enabled, col, 2);
    }

    private void buildDot() {
        beginTab(TAB_DOT);
        BooleanSupplier e = this::specEditable;
        BooleanSupplier on = () -> specEditable() && spec().dotShow();

        heading(tr("pririvex.opt.center_dot"));
        toggle("pririvex.opt.center_dot", () -> spec().dotShow(), v -> editSpecB(b -> b.dotShow(v)), e);
        slider("pririvex.opt.dot_thickness", 0.5f, 8f, 0.5f, () -> spec().dotThickness(),
                v -> editSpecB(b -> b.dotThickness(v)), unit("px"), 1f, on);
        opacity("pririvex.opt.dot_opacity", () -> spec().dotOpacity(),
                v -> editSpecB(b -> b.dotOpacity(v)), on);
        cycle("pririvex.editor.dot_shape", DotSpec.DotShape.count(),
                i -> tr("pririvex.editor.dot_shape." + lower(DotSpec.DotShape.byIndex(i).name())),
                () -> spec().dotShape().index(), i -> editSpecB(b -> b.dotShape(DotSpec.DotShape.byIndex(i))), on);
        cycle("pririvex.editor.dot_dynamic", DotSpec.DotDynamic.count(),
                i -> tr("pririvex.editor.dot_dynamic." + lower(DotSpec.DotDynamic.byIndex(i).name())),
                () -> spec().dotDynamic().index(), i -> editSpecB(b -> b.dotDynamic(DotSpec.DotDynamic.byIndex(i))), on);
        endTab();
    }

    // --- spread (Dynamics) ---------------------------------------------------

    private void buildDynamics() {
        beginTab(TAB_DYNAMICS);

        // Nothing in this tab is greyed: spread lives on the profile, not on
        // the target's spec.
        BooleanSupplier always = () -> true;

        heading(tr("pririvex.editor.section.movement"));
        weight("pririvex.opt.sprint_weight", () -> profile.spread().wSprint(), v -> editSpread(b -> b.wSprint(v)));
        weight("pririvex.editor.walk_weight", () -> profile.spread().wWalk(), v -> editSpread(b -> b.wWalk(v)));
        weight("pririvex.opt.air_weight", () -> profile.spread().wAir(), v -> editSpread(b -> b.wAir(v)));
        weight("pririvex.opt.sneak_weight", () -> profile.spread().wSneak(), v -> editSpread(b -> b.wSneak(v)));
        weight("pririvex.opt.swim_weight", () -> profile.spread().wSwim(), v -> editSpread(b -> b.wSwim(v)));
        weight("pririvex.editor.elytra_weight", () -> profile.spread().wElytra(), v -> editSpread(b -> b.wElytra(v)));
        slider("pririvex.editor.move_smooth", 0f, 2000f, 10f, () -> profile.spread().moveSmoothMs(),
                v -> editSpread(b -> b.moveSmoothMs(v)), unit("ms"), 1f, always);

        heading(tr("pririvex.editor.section.action"));
        // The count of 3 matches ACTION_SOURCE_KEYS, and the label index is clamped to it.
        cycle("pririvex.editor.action_source", 3,
                i -> tr("pririvex.editor.action_source." + ACTION_SOURCE_KEYS[Clamp.i(i, 0, ACTION_SOURCE_KEYS.length - 1)]),
                () -> profile.spread().actionSource(), i -> editSpread(b -> b.actionSource(i)), always);
        toggle("pririvex.editor.bow_converge", () -> profile.spread().bowConverge(),
                v -> editSpread(b -> b.bowConverge(v)), always);
        toggle("pririvex.editor.hits_only", () -> profile.spread().hitsOnly(),
                v -> editSpread(b -> b.hitsOnly(v)), always);
        toggle("pririvex.editor.weight_attack_speed", () -> profile.spread().weightByAttackSpeed(),
                v -> editSpread(b -> b.weightByAttackSpeed(v)), always);
        slider("pririvex.editor.action_snap", 0f, 2000f, 10f, () -> profile.spread().actionSnapMs(),
                v -> editSpread(b -> b.actionSnapMs(v)), unit("ms"), 1f, always);
        slider("pririvex.editor.action_ease", 0f, 2000f, 10f, () -> profile.spread().actionEaseMs(),
                v -> editSpread(b -> b.actionEaseMs(v)), unit("ms"), 1f, always);

        heading(tr("pririvex.editor.section.scale"));
        slider("pririvex.editor.px_per_unit", 0f, 8f, 0.1f, () -> profile.spread().pxPerUnit(),
                v -> editSpread(b -> b.pxPerUnit(v)), unit("px"), 1f, always);
        slider("pririvex.editor.fixed_gap", 0f, 20f, 0.5f, () -> profile.spread().fixedGapPx(),
                v -> editSpread(b -> b.fixedGapPx(v)), unit("px"), 1f, always);
        endTab();
    }

    private void weight(String key, FloatGetter getter, CcSlider.Listener setter) {
        // Weights run from -3 to 3 and have no unit label.
        slider(key, -3f, 3f, 0.05f, getter, setter, null, 1f, () -> true);
    }

    // --- Minecraft -------------------------------------------------------------

    private void buildMinecraft() {
        beginTab(TAB_MINECRAFT);

        BooleanSupplier e = this::specEditable;

        // hit marker
        heading(tr("pririvex.opt.hit_marker"));
        BooleanSupplier hm = () -> specEditable() && spec().hitMarker().show();
        toggle("pririvex.editor.show", () -> spec().hitMarker().show(),
                v -> editHit(b -> b.show(v)), e);
        cycle("pririvex.editor.marker_shape", HitMarkerSpec.MarkerShape.count(),
                i -> tr("pririvex.editor.marker_shape." + lower(HitMarkerSpec.MarkerShape.byIndex(i).name())),
                () -> spec().hitMarker().shape().index(),
                i -> editHit(b -> b.shape(HitMarkerSpec.MarkerShape.byIndex(i))), hm);
        slider("pririvex.editor.size", 2f, 24f, 0.5f, () -> spec().hitMarker().size(),
                v -> editHit(b -> b.size(v)), unit("px"), 1f, hm);
        slider("pririvex.opt.thickness", 0.5f, 6f, 0.25f, () -> spec().hitMarker().thickness(),
                v -> editHit(b -> b.thickness(v)), unit("px"), 1f, hm);
        slider("pririvex.editor.gap", 0f, 16f, 0.5f, () -> spec().hitMarker().gap(),
                v -> editHit(b -> b.gap(v)), unit("px"), 1f, hm);
        // Whole milliseconds, 40 to 1000.
        intSlider("pririvex.opt.hit_marker_duration", 40, 1000, () -> spec().hitMarker().durationMs(),
                v -> editHit(b -> b.durationMs(v)), unit("ms"), hm);
        cycle("pririvex.editor.ease", HitMarkerSpec.EaseMode.count(),
                i -> tr("pririvex.editor.ease." + lower(HitMarkerSpec.EaseMode.byIndex(i).name())),
                () -> spec().hitMarker().ease().index(),
                i -> editHit(b -> b.ease(HitMarkerSpec.EaseMode.byIndex(i))), hm);
        color("pririvex.editor.color_normal", () -> spec().hitMarker().colorNormal(),
                v -> editHit(b -> b.colorNormal(v)), hm);
        color("pririvex.editor.color_crit", () -> spec().hitMarker().colorCrit(),
                v -> editHit(b -> b.colorCrit(v)), hm);
        color("pririvex.opt.kill_marker_color", () -> spec().hitMarker().colorKill(),
                v -> editHit(b -> b.colorKill(v)), hm);
        color("pririvex.editor.color_blocked", () -> spec().hitMarker().colorBlocked(),
                v -> editHit(b -> b.colorBlocked(v)), hm);

        // cooldown ring
        heading(tr("pririvex.opt.cooldown_ring"));
        BooleanSupplier rg = () -> specEditable() && spec().ring().show();
        toggle("pririvex.editor.show", () -> spec().ring().show(),
                v -> editRing(b -> b.show(v)), e);
        cycle("pririvex.editor.ring_source", RingSpec.Source.count(),
                i -> tr("pririvex.editor.ring_source." + lower(RingSpec.Source.byIndex(i).name())),
                () -> spec().ring().source().index(),
                i -> editRing(b -> b.source(RingSpec.Source.byIndex(i))), rg);
        slider("pririvex.opt.ring_radius", 4f, 40f, 0.5f, () -> spec().ring().radius(),
                v -> editRing(b -> b.radius(v)), unit("px"), 1f, rg);
        slider("pririvex.opt.ring_thickness", 0.5f, 6f, 0.25f, () -> spec().ring().thickness(),
                v -> editRing(b -> b.thickness(v)), unit("px"), 1f, rg);
        slider("pririvex.editor.ring_start", 0f, 360f, 1f, () -> spec().ring().startDeg(),
                v -> editRing(b -> b.startDeg(v)), unit("degrees"), 1f, rg);
        toggle("pririvex.editor.clockwise", () -> spec().ring().clockwise(),
                v -> editRing(b -> b.clockwise(v)), rg);
        toggle("pririvex.editor.flash_full", () -> spec().ring().flashOnFull(),
                v -> editRing(b -> b.flashOnFull(v)), rg);
        color("pririvex.editor.ring_empty", () -> spec().ring().colorEmpty(),
                v -> editRing(b -> b.colorEmpty(v)), rg);
        color("pririvex.editor.ring_full", () -> spec().ring().colorFull(),
                v -> editRing(b -> b.colorFull(v)), rg);

        // target tint
        heading(tr("pririvex.opt.target_tint"));
        // Tint colours are greyed while the tint mode is off. The mode cycle itself stays
        // available.
        BooleanSupplier tg = () -> specEditable() && !spec().targetTint().isOff();
        tintMode(false, e);
        color("pririvex.editor.tint_hostile", () -> spec().targetTint().colorHostile(),
                v -> editTint(false, b -> b.colorHostile(v)), tg);
        color("pririvex.editor.tint_passive", () -> spec().targetTint().colorPassive(),
                v -> editTint(false, b -> b.colorPassive(v)), tg);
        color("pririvex.editor.tint_player", () -> spec().targetTint().colorPlayer(),
                v -> editTint(false, b -> b.colorPlayer(v)), tg);
        toggle("pririvex.editor.team_color", () -> spec().targetTint().useTeamColor(),
                v -> editTint(false, b -> b.useTeamColor(v)), tg);
        // The fixed team colour applies only when team colours are not used.
        color("pririvex.editor.tint_team", () -> spec().targetTint().colorTeam(),
                v -> editTint(false, b -> b.colorTeam(v)),
                () -> tg.getAsBoolean() && !spec().targetTint().useTeamColor());
        color("pririvex.editor.tint_block", () -> spec().targetTint().colorBlock(),
                v -> editTint(false, b -> b.colorBlock(v)), tg);
        color("pririvex.editor.tint_none", () -> spec().targetTint().colorNone(),
                v -> editTint(false, b -> b.colorNone(v)), tg);

        // health tint
        heading(tr("pririvex.opt.health_tint"));
        BooleanSupplier hp = () -> specEditable() && !spec().healthTint().isOff();
        tintMode(true, e);
        color("pririvex.editor.health_high", () -> spec().healthTint().colorHigh(),
                v -> editTint(true, b -> b.colorHigh(v)), hp);
        color("pririvex.editor.health_mid", () -> spec().healthTint().colorMid(),
                v -> editTint(true, b -> b.colorMid(v)), hp);
        color("pririvex.editor.health_low", () -> spec().healthTint().colorLow(),
                v -> editTint(true, b -> b.colorLow(v)), hp);
        // A 0 to 1 fraction shown as a percent, like the opacities.
        opacity("pririvex.editor.pulse_below", () -> spec().healthTint().pulseBelow(),
                v -> editTint(true, b -> b.pulseBelow(v)), hp);

        // Context: profile-level settings, not part of the spec.
        heading(tr("pririvex.editor.section.context"));
        BooleanSupplier always = () -> true;
        toggle("pririvex.editor.base_overrides", () -> profile.baseOverridesRules(),
                v -> editProfile(b -> b.baseOverridesRules(v)), always);
        toggle("pririvex.editor.advanced", () -> profile.advanced(),
                v -> editProfile(b -> b.advanced(v)), always);

        CcButton rules = formButton(rulesLabel(), 0, contentW, true);
        rules.setOnPress(() -> {
            // Persist first, so the rules screen reads what the player sees.
            PririVex.get().saveNow();
            ScreenCompat.open(new RuleEditorScreen(this, slot));
        });
        // The count is re-read on every sync so the label follows the profile's rule list.
        syncers.add(() -> rules.setLabel(rulesLabel()));

        // Global toggles, not part of the profile.
        heading(tr("pririvex.editor.section.global"));
        // The global toggles write straight to PririVex and bypass commit. They do not set
        // edited, and they do not change the code.
        toggle("pririvex.opt.keep_attack_indicator",
                () -> PririVex.get().vanillaAttackIndicator(),
                v -> PririVex.get().setVanillaAttackIndicator(v), always);
        toggle("pririvex.opt.fix_vanilla_alignment",
                () -> PririVex.get().fixVanillaAlignment(),
                v -> PririVex.get().setFixVanillaAlignment(v), always);
        endTab();
    }

    private void tintMode(boolean health, BooleanSupplier enabled) {
        // The mode cycle takes the plain editable gate, so a tint that is off can be turned back
        // on.
        cycle("pririvex.editor.tint_mode", TintSpec.Mode.count(),
                i -> tr("pririvex.editor.tint_mode." + lower(TintSpec.Mode.byIndex(i).name())),
                () -> (health ? spec().healthTint() : spec().targetTint()).mode().index(),
                i -> editTint(health, b -> b.mode(TintSpec.Mode.byIndex(i))), enabled);
    }

    private Component rulesLabel() {
        return tr("pririvex.editor.rules", profile.rules().size());
    }

    // --- render ----------------------------------------------------------------------

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        long now = System.currentTimeMillis();
        // Expiry is checked every frame, so an armed Reset reverts its label without another
        // click.
        if (resetArmedUntil != 0 && now > resetArmedUntil) {
            resetArmedUntil = 0;
            if (resetButton != null) resetButton.setLabel(resetLabel());
        }

        // The form's frame.
        CcTheme.panel(c, paneX, PANE_Y, paneW, paneH, CcTheme.PANEL, CcTheme.BORDER);

        if (pickerOpen) {
            String label = CcUi.str(tr("pririvex.editor.picking", pickerLabel));
            c.text(CcTheme.fit(c, label, paneW - 8), paneX + 4, PANE_Y + 4, CcTheme.TEXT, false);
        }

        // Slot number and name over the preview.
        if (target == TARGET_BASE) {
            // The name shows only on the base target. On the other targets copiesToggle takes the
            // same spot at colX, TARGET_Y.
            String name = CcUi.str(tr("pririvex.profile.slot", slot + 1)) + "  " + slotDisplayName();
            c.text(CcTheme.fit(c, name, colW - 4), colX + 2, TARGET_Y + 3, CcTheme.TEXT_DIM, false);
        }

        if (preview != null) {
            // Backdrop and zoom are copied back every frame so the next rebuilt CcPreview starts
            // with the player's choice.
            backdrop = preview.backdrop();
            zoom = preview.zoom();
            // Through spec(), a copying target previews the base it resolves to.
            preview.setSpec(spec());
            preview.setSpread(profile.spread());
            preview.setSignals(sim.step(profile.spread()));
        }

        if (chartY >= 0) sim.paintHistory(c, colX, chartY, colW, CHART_H);

        // The status line: a recent status first, then a warning when the
        // crosshair is off, then the copies-base hint.
        boolean on = PririVex.get().isEnabled();
        // Keeps the toggle in step when the enabled state changes outside this screen.
        if (enabledToggle != null && enabledToggle.value() != on) enabledToggle.setValue(on);
        String line;
        int color;
        // Order of precedence: a live status, then the disabled warning, then the copies-base
        // hint.
        if (now < statusUntil) {
            line = CcUi.str(status);
            color = statusColor;
        } else if (!on) {
            line = CcUi.str(tr("pririvex.editor.disabled_hint"));
            // Falls back to the short hint when the full one is wider than the row.
            if (c.textWidth(line) > width - MARGIN * 2) {
                line = CcUi.str(tr("pririvex.editor.disabled_hint_short"));
            }
            color = AMBER;
        } else if (copiesBase() && tab != TAB_DYNAMICS) {
            line = CcUi.str(tr("pririvex.editor.copies_hint"));
            color = CcTheme.TEXT_DIM;
        } else {
            line = "";
            color = CcTheme.TEXT_DIM;
        }
        if (!line.isEmpty()) {
            c.text(CcTheme.fit(c, line, width - MARGIN * 2), MARGIN, statusY + 2, color, false);
        }

        c.text(CcUi.str(tr("pririvex.code.label")), MARGIN, codeY + 4, CcTheme.TEXT_DIM, false);

        // The code length, coloured by how well it fits in chat.
        int len = code.length();
        // Up to 180 characters the length uses the plain label colour, up to 240 AMBER, and past
        // that the colour of the invalid-code status.
        int lenColor = len <= CHAT_SAFE ? CcTheme.TEXT_DIM : len <= CHAT_MAX ? AMBER : CcTheme.TEXT_ERROR;
        String lenText = CcUi.str(tr("pririvex.editor.chars", len));
        // Right-aligned in the 58-pixel column that init leaves beside the code box.
        c.text(lenText, width - MARGIN - c.textWidth(lenText), codeY + 4, lenColor, false);
    }

    private static Component tr(String key, Object... args) {
        return TextCompat.translatable(key, args);
    }

    private static Component unit(String name) {
        return TextCompat.translatable("pririvex.unit." + name);
    }

    private static String lower(String enumName) {
        return enumName.toLowerCase(Locale.ROOT);
    }

    // --- the scroll pane -----------------------------------------------------------

    /**
     * The form's scrollbar. It scrolls the active tab by drag, track click or
     * wheel, and is hidden while the picker is open.
     */
    private final class ScrollPane extends CcWidget {
        private boolean dragging;
        private double grab;

        ScrollPane(int x, int y, int w, int h) {
            super(x, y, w, h);
        }

        private int barX() { return getX() + getWidth() - BAR_W - 1; }
        private int trackY() { return getY() + 1; }
        private int trackH() { return Math.max(1, getHeight() - 2); }

        /**
         * Example: a track of 146 and a tab 400 tall give 146 * 146 / 406 = 52. The thumb is never
         * under 10 or taller than the track.
         */
        private int thumbH() {
            int th = trackH();
            int content = Math.max(1, tabHeight[tab] + 6);
            return Math.max(10, Math.min(th, (int) ((long) th * th / content)));
        }

        private int thumbY() {
            double max = maxScroll();
            int travel = trackH() - thumbH();
            // Example: offset 129 of 258, with travel 146 - 52 = 94, puts the thumb 47 pixels down
            // the track.
            return trackY() + (max <= 0 ? 0 : (int) Math.round(tabScroll[tab] / max * travel));
        }

        @Override
        public boolean isMouseOver(double mx, double my) {
            // Only the bar strip counts, and only while there is something to scroll.
            return visible && active && !pickerOpen && maxScroll() > 0
                    && CcTheme.inside(mx, my, barX(), trackY(), BAR_W, trackH());
        }

        @Override
        protected boolean onPress(double mx, double my, int button) {
            // Only the left button drives the bar.
            if (button != 0) return false;
            int ty = thumbY();
            int th = thumbH();
            if (my >= ty && my < ty + th) {
                grab = my - ty; // keep the grab point under the thumb
            } else {
                grab = th / 2.0; // a track click jumps the thumb there
                scrollTo(my);
            }
            dragging = true;
            return true;
        }

        @Override
        protected boolean onDrag(double mx, double my, int button, double dx, double dy) {
            if (!dragging) return false;
            scrollTo(my);
            return true;
        }

        @Override
        protected boolean onRelease(double mx, double my, int button) {
            // Any release ends a drag, whichever button it was.
            dragging = false;
            return true;
        }

        @Override
        protected boolean onScroll(double mx, double my, double deltaY) {
            return wheel(deltaY);
        }

        private void scrollTo(double my) {
            int travel = trackH() - thumbH();
            // When the thumb fills the track there is nothing to drag through.
            if (travel <= 0) return;
            // The grab offset is taken off so the point first pressed stays under the pointer.
            double t = (my - grab - trackY()) / travel;
            // Clamped to 0..1, so dragging past either end pins the form to its top or bottom.
            tabScroll[tab] = Math.max(0, Math.min(1, t)) * maxScroll();
            layoutPane();
        }

        @Override
        protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
            if (pickerOpen || maxScroll() <= 0) return;
            int bx = barX();
            c.rect(bx, trackY(), BAR_W, trackH(), CcTheme.PANEL_INSET);
            boolean hover = isMouseOver(mouseX, mouseY);
            c.rect(bx + 1, thumbY(), BAR_W - 2, thumbH(),
                    (dragging || hover) ? CcTheme.FOCUS : CcTheme.TEXT_DIM);
        }
    }

    // --- small widgets --------------------------------------------------------------

    /** A group heading: a label followed by a hairline to the pane's edge. */
    private final class Heading extends CcWidget {
        private final java.util.function.Supplier<Component> text;

        Heading(int w, int h, java.util.function.Supplier<Component> text) {
            // The initial message comes from the supplier. draw reads it again each frame so live
            // headings update.
            super(0, 0, w, h, text.get());
            this.text = text;
            active = false; // display only
        }

        @Override
        protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
            // 12 pixels are held back so a long label still leaves room for some of the hairline.
            String s = CcTheme.fit(c, CcUi.str(text.get()), getWidth() - 12);
            int ty = getY() + getHeight() - c.lineHeight() - 1;
            c.text(s, getX() + 1, ty, CcTheme.ACCENT, false);
            int lineX = getX() + c.textWidth(s) + 6;
            int lineW = getX() + getWidth() - lineX;
            if (lineW > 0) c.rect(lineX, ty + c.lineHeight() / 2, lineW, 1, CcTheme.BORDER);
        }
    }

    /**
     * A colour row: the label, then the live hex, then a checkerboard-backed
     * swatch pinned to the right. A click (or Enter) opens the picker.
     */
    private final class ColorRow extends CcWidget {
        private final Component label;
        private final IntSupplier argb;
        private final Runnable action;

        ColorRow(int w, int h, Component label, IntSupplier argb, Runnable onPress) {
            super(0, 0, w, h, label);
            this.label = label;
            this.argb = argb;
            this.action = onPress;
        }

        private void press() {
            CcUi.clickSound(this);
            action.run();
        }

        @Override
        protected boolean onPress(double mx, double my, int button) {
            if (button != 0) return false;
            press();
            return true;
        }

        @Override
        protected boolean onKey(int key, int scancode, int modifiers) {
            if (CcUi.isActivateKey(key)) {
                press();
                return true;
            }
            return false;
        }

        @Override
        protected boolean onScroll(double mx, double my, double deltaY) {
            return wheel(deltaY);
        }

        @Override
        protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
            int x = getX();
            int y = getY();
            int w = getWidth();
            int h = getHeight();
            boolean on = active;

            if (on && CcTheme.inside(mouseX, mouseY, x, y, w, h)) {
                c.rect(x, y, w, h, CcTheme.ROW_HOVER); // white at ~19%
            }
            if (on && isFocused()) CcTheme.focusRing(c, x, y, w, h);

            int value = argb.getAsInt();
            // The swatch is 22 pixels wide and sits 3 pixels from the right edge.
            int sw = 22;
            int sx = x + w - sw - 3;
            int sy = y + 2;
            int sh = h - 4;

            // The hex sits beside the swatch, so the swatch is never the only sign of which colour this is.
            String hex = "#" + Argb.toHex(value);
            int hexW = c.textWidth(hex);
            // The label gets what is left of the row after the hex and the swatch.
            int labelMax = sx - hexW - x - 12;
            c.text(CcTheme.fit(c, CcUi.str(label), labelMax), x + 3, CcTheme.textTop(c, y, h),
                    on ? CcTheme.TEXT : CcTheme.TEXT_DISABLED, false);
            c.text(hex, sx - hexW - 4, CcTheme.textTop(c, y, h),
                    on ? CcTheme.TEXT_DIM : CcTheme.TEXT_DISABLED, false);

            CcTheme.checkerboard(c, sx, sy, sw, sh, 3);
            c.nextLayer();
            c.rect(sx, sy, sw, sh, on ? value : CcTheme.fade(value, 0.4f));
            c.outline(sx, sy, sw, sh, 1, CcTheme.BORDER);
        }
    }

    /**
     * A row of preset colour swatches plus Custom, with a leading Default
     * swatch when the colour can be inherited. Click or arrow keys to select.
     * Values are read live from the spec.
     */
    private final class PresetRow extends CcWidget {
        private final Component label;
        private final boolean inherit;
        private final IntSupplier index;
        private final IntSupplier custom;
        private final IntSupplier inheritArgb;
        private final IntConsumer pick;

        PresetRow(int w, int h, Component label, boolean inherit, IntSupplier index, IntSupplier custom,
                  IntSupplier inheritArgb, IntConsumer pick) {
            super(0, 0, w, h, label);
            this.label = label;
            this.inherit = inherit;
            this.index = index;
            this.custom = custom;
            this.inheritArgb = inheritArgb;
            this.pick = pick;
        }

        /**
         * Eight presets plus Custom, plus Default when the colour can be inherited.
         */
        private int count() { return 9 + (inherit ? 1 : 0); }

        /** Swatch position to colour index; Default is -1, the presets are 0..7, Custom is 8. */
        private int valueAt(int i) { return inherit ? i - 1 : i; }

        /**
         * Example: a 14-pixel row gives 10-pixel swatches on a 12-pixel stride. Ten swatches span
         * 120, starting 121 from the right edge.
         */
        private int size() { return Math.max(6, getHeight() - 4); }
        private int stride() { return size() + 2; }
        private int startX() { return getX() + getWidth() - count() * stride() - 1; }

        private int argbOf(int value) {
            if (value == ColorSpec.INDEX_INHERIT) return inheritArgb.getAsInt();
            if (value >= ColorSpec.INDEX_CUSTOM) return custom.getAsInt();
            return ColorSpec.presetArgb(value);
        }

        /** Swatch index under this point, or -1. One source for hover and click. */
        private int swatchAt(double mx, double my) {
            if (my < getY() || my >= getY() + getHeight()) return -1;
            // floor keeps a point just left of the first swatch from rounding into it.
            int rel = (int) Math.floor(mx - startX());
            if (rel < 0) return -1;
            int i = rel / stride();
            return i < count() ? i : -1;
        }

        private void choose(int value) {
            CcUi.clickSound(this);
            pick.accept(value);
        }

        @Override
        protected boolean onPress(double mx, double my, int button) {
            if (button != 0) return false;
            int i = swatchAt(mx, my);
            if (i < 0) return false;
            choose(valueAt(i));
            return true;
        }

        @Override
        protected boolean onKey(int key, int scancode, int modifiers) {
            int cur = index.getAsInt();
            // With a Default swatch the lowest index is -1; Custom, at 8, is the highest.
            int lo = inherit ? ColorSpec.INDEX_INHERIT : ColorSpec.INDEX_MIN;
            // Left (263) steps left, Right (262) steps right
            if (key == 263 && cur > lo) { choose(cur - 1); return true; }
            if (key == 262 && cur < ColorSpec.INDEX_CUSTOM) { choose(cur + 1); return true; }
            return false;
        }

        @Override
        protected boolean onScroll(double mx, double my, double deltaY) {
            return wheel(deltaY);
        }

        @Override
        protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
            int x = getX();
            int y = getY();
            int h = getHeight();
            boolean on = active;
            if (on && isFocused()) CcTheme.focusRing(c, x, y, getWidth(), h);

            // The label fills the space left of the swatches.
            int sx0 = startX();
            c.text(CcTheme.fit(c, CcUi.str(label), sx0 - x - 6), x + 3, CcTheme.textTop(c, y, h),
                    on ? CcTheme.TEXT : CcTheme.TEXT_DISABLED, false);

            int size = size();
            int selected = index.getAsInt();
            // Hover highlighting is shown only while the row is active.
            int hover = on ? swatchAt(mouseX, mouseY) : -1;
            for (int i = 0; i < count(); i++) {
                int value = valueAt(i);
                int sx = sx0 + i * stride();
                int sy = y + 2;
                int argb = argbOf(value);
                // Translucent colours get a checkerboard behind them.
                if (Argb.alpha(argb) < 0xFF) CcTheme.checkerboard(c, sx, sy, size, size, 2);
                c.rect(sx, sy, size, size, on ? argb : CcTheme.fade(argb, 0.4f));
                // Default gets a diagonal slash, Custom a strip along its bottom.
                if (value == ColorSpec.INDEX_INHERIT) {
                    c.line(sx, sy + size, sx + size, sy, 1, CcTheme.TEXT_ERROR);
                } else if (value == ColorSpec.INDEX_CUSTOM) {
                    c.rect(sx, sy + size - 2, size, 2, CcTheme.ACCENT);
                }
                // The selected swatch is ringed first, then the hovered one.
                int ring = value == selected ? CcTheme.FOCUS
                        : i == hover ? CcTheme.TEXT_DIM : CcTheme.BORDER;
                c.outline(sx - 1, sy - 1, size + 2, size + 2, 1, ring);
            }
        }
    }
}
