/*
 * Edits the ordered context rules of one profile slot in a two-pane screen, with a reorderable
 * list of rules on the left and a picker-based editor for the selected rule on the right. The
 * screen keeps a local working copy of the rules, loaded in sorted order by the constructor, plus
 * a selected index. Each edit handler changes that copy and calls commit, which renumbers
 * priorities to list order and writes the whole list back to the store; rebuildRows and syncEditor
 * then refresh the widgets. The handlers touch widgets that init creates, so init must run first,
 * and closing the screen forces an immediate save.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcList;
import com.pririvex.client.gui.widget.CcTextField;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcToggle;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Edits the conditional overrides of one profile.
 *
 * <p>The list on the left shows one row per rule, read as a sentence:
 *
 * <blockquote>When holding <code>minecraft:bow</code>  →  use <em>Sniper</em></blockquote>
 *
 * and the editor on the right composes the selected rule from a trigger, an optional value,
 * a target profile and an enabled toggle.  Every edit is written back to the store at once.
 */
public final class RuleEditorScreen extends CcScreen {

    /**
     * Height of each list row; the list is also never shorter than one row plus two pixels.
     */
    private static final int ROW_H = 20;
    /**
     * Matches an item id as a whole string: an optional namespace of lowercase letters, digits,
     * underscores, dots or hyphens ending in a colon, then a path that may also hold slashes. For
     * example "minecraft:bow" and "bow" pass, but "Minecraft:Bow" fails.
     */
    private static final Pattern ITEM_ID =
            Pattern.compile("([a-z0-9_.\\-]+:)?[a-z0-9_.\\-/]+");
    /**
     * Same shape as ITEM_ID but allows one leading '#', so both "#minecraft:arrows" and
     * "minecraft:arrows" pass.
     */
    private static final Pattern ITEM_TAG =
            Pattern.compile("#?([a-z0-9_.\\-]+:)?[a-z0-9_.\\-/]+");

    /**
     * Store index of the edited profile; the slot is re-read on each use, so the screen copes with
     * it becoming empty while open.
     */
    private final int slot;
    /**
     * Working copy in list order; a rule's position here becomes its priority when committed.
     */
    private final List<ContextRule> rules = new ArrayList<>();
    /** The selected rule, or {@code -1} when there is none. */
    private int selected = -1;

    private CcList list;
    private CcButton triggerButton;
    private CcButton targetButton;
    private CcTextField valueField;
    private CcToggle enabledToggle;
    private CcButton addButton;
    private CcButton removeButton;
    private CcButton upButton;
    private CcButton downButton;
    /**
     * The three buttons of every picker row, gathered so syncEditor can show or hide them
     * together; init clears it so a re-layout does not keep stale buttons.
     */
    private final List<CcButton> editorButtons = new ArrayList<>();

    /**
     * Layout values computed in init and reused by draw to place the headings above the trigger,
     * value and target rows.
     */
    private int left;
    private int contentW;
    private int editorX;
    private int editorW;
    private int triggerY;
    private int valueY;
    private int targetY;

    /**
     * Copies the slot's rules in sorted order and selects the first; an empty slot leaves no rules
     * and no selection.
     */
    public RuleEditorScreen(Screen parent, int slot) {
        super(parent, ProfileScreens.tr("pririvex.screen.rules"));
        this.slot = slot;
        ProfileSlot s = ProfileScreens.store().slotAt(slot);
        if (s != null) {
            rules.addAll(s.profile().sortedRules());
        }
        if (!rules.isEmpty()) {
            selected = 0;
        }
    }

    /**
     * Looked up afresh each time instead of cached, so an emptied slot is seen as null by every
     * caller.
     */
    private ProfileSlot profileSlot() {
        return ProfileScreens.store().slotAt(slot);
    }

    /**
     * Null when nothing is selected or the index has run past the list, and every edit handler
     * stops on null.
     */
    private ContextRule current() {
        return selected >= 0 && selected < rules.size() ? rules.get(selected) : null;
    }

    @Override
    protected void init() {
        // Worked layout for a 400-pixel-wide screen: contentW is 384 and left is 8, so listW is
        // max(120, 376 / 2) = 188, editorX is 8 + 188 + 8 = 204 and editorW is 384 - 188 - 8 =
        // 188.
        contentW = ProfileScreens.contentWidth(width);
        left = ProfileScreens.contentLeft(width);
        int bh = ProfileScreens.BUTTON_H;
        int gap = ProfileScreens.GAP;
        int bottomY = height - bh - 6;
        int top = 34;

        // The list takes the left half; the editor takes the right half.
        int listW = Math.max(120, (contentW - gap * 2) / 2);
        editorX = left + listW + gap * 2;
        editorW = contentW - listW - gap * 2;

        // The list buttons sit one button height plus two gaps above the Done row, and the list
        // fills the space down to them.
        int listButtonsY = bottomY - bh - gap * 2;
        int listH = Math.max(ROW_H + 2, listButtonsY - gap - top);

        list = new CcList(left, top, listW, listH, ROW_H)
                .onSelect(i -> {
                    selected = i;
                    syncEditor();
                })
                .onReorder(this::move)
                .emptyText(ProfileScreens.tr("pririvex.rule.none"));
        addRenderableWidget(list);
        // Four equal cells for add, remove, up and down; a 188-pixel list gives (188 - 12) / 4 =
        // 44 pixels each.
        int lbw = ProfileScreens.cellWidth(listW, 4);
        addButton = new CcButton(left, listButtonsY, lbw, bh,
                ProfileScreens.tr("pririvex.rules.add_short"), this::addRule)
                .style(CcButton.Style.PRIMARY);
        removeButton = new CcButton(left + lbw + gap, listButtonsY, lbw, bh,
                ProfileScreens.tr("pririvex.rules.remove_short"), this::removeRule)
                .style(CcButton.Style.DANGER);
        upButton = new CcButton(left + 2 * (lbw + gap), listButtonsY, lbw, bh,
                ProfileScreens.tr("pririvex.rules.up"), () -> moveSelected(-1));
        downButton = new CcButton(left + 3 * (lbw + gap), listButtonsY, lbw, bh,
                ProfileScreens.tr("pririvex.rules.down"), () -> moveSelected(1));
        addRenderableWidget(addButton);
        addRenderableWidget(removeButton);
        addRenderableWidget(upButton);
        addRenderableWidget(downButton);

        // Editor: labels from the measured line height, control rows of one button height.
        int pitch = ProfileScreens.linePitch();
        int arrowW = 16;
        editorButtons.clear();

        // Rows start one text line below the list top, leaving room for the heading that draw
        // places at triggerY minus the line pitch.
        triggerY = top + pitch + 1;
        triggerButton = picker(triggerY, arrowW, () -> stepTrigger(-1), () -> stepTrigger(1));

        // Each following row skips a button height, a heading line and five pixels of spacing.
        valueY = triggerY + bh + pitch + 5;
        valueField = new CcTextField(editorX + 1, valueY + 1, editorW - 2, bh - 2,
                ProfileScreens.tr("pririvex.rules.value"))
                .maxLength(Clamp.RULE_VALUE_MAX_LENGTH)
                .onChange(this::onValueTyped);
        addRenderableWidget(valueField.widget());

        targetY = valueY + bh + pitch + 5;
        targetButton = picker(targetY, arrowW, () -> stepTarget(-1), () -> stepTarget(1));

        enabledToggle = new CcToggle(editorX, targetY + bh + 6, editorW, bh,
                ProfileScreens.tr("pririvex.rules.enabled"), true, this::onEnabled);
        addRenderableWidget(enabledToggle);

        addRenderableWidget(new CcButton(left, bottomY, contentW, bh,
                ProfileScreens.tr("pririvex.common.done"), this::onClose));

        // Must run after every widget exists, because syncEditor sets visibility and enablement on
        // all of them.
        rebuildRows();
        syncEditor();
    }

    /**
     * A [<] {label} [>] picker row.  The label is the middle button; clicking it steps forward,
     * like the [>] arrow.
     */
    private CcButton picker(int y, int arrowW, Runnable back, Runnable forward) {
        int bh = ProfileScreens.BUTTON_H;
        int gap = ProfileScreens.GAP;
        CcButton prev = new CcButton(editorX, y, arrowW, bh, TextCompat.literal("<"), back);
        // The label fills what the arrows leave: with editorW 188 it is 188 - 40 = 148 pixels
        // wide, ending four pixels before the next arrow.
        CcButton label = new CcButton(editorX + arrowW + gap, y, editorW - 2 * (arrowW + gap), bh,
                TextCompat.empty(), forward);
        CcButton next = new CcButton(editorX + editorW - arrowW, y, arrowW, bh,
                TextCompat.literal(">"), forward);
        addRenderableWidget(prev);
        addRenderableWidget(label);
        addRenderableWidget(next);
        editorButtons.add(prev);
        editorButtons.add(label);
        editorButtons.add(next);
        return label;
    }

    /**
     * Rows hold only an index and read the rule at draw time, so a rebuild is needed only when the
     * count or order changes; the selection is reapplied afterwards, including -1 for none.
     */
    private void rebuildRows() {
        List<RuleRow> rows = new ArrayList<>(rules.size());
        for (int i = 0; i < rules.size(); i++) {
            rows.add(new RuleRow(i));
        }
        list.setRows(rows);
        list.setSelected(selected);
    }

    /**
     * The editor shows only when the slot exists and a rule is selected; add stops at the
     * profile's rule limit and up or down are disabled at the list ends.
     */
    private void syncEditor() {
        boolean exists = profileSlot() != null;
        ContextRule rule = current();
        boolean has = exists && rule != null;

        for (CcButton b : editorButtons) {
            b.visible = has;
        }
        enabledToggle.visible = has;
        addButton.setEnabled(exists && rules.size() < CrosshairProfile.RULE_COUNT_MAX);
        removeButton.setEnabled(has);
        upButton.setEnabled(has && selected > 0);
        downButton.setEnabled(has && selected < rules.size() - 1);

        if (!has) {
            valueField.setVisible(false);
            return;
        }
        triggerButton.setLabel(triggerLabel(rule.trigger()));
        targetButton.setLabel(targetLabel(rule.profileSlot()));
        enabledToggle.setValue(rule.enabled());

        boolean needsValue = rule.trigger().requiresValue();
        valueField.setVisible(needsValue);
        if (needsValue) {
            // The validator is swapped before the value is written, so a trigger change is checked
            // against the matching pattern.
            valueField.validator(validatorFor(rule.trigger()));
            // Rewritten only when it differs, and silently, so onValueTyped is not fired again and
            // the field is not reset under the user's typing.
            if (!valueField.value().equals(rule.value())) {
                valueField.setValueSilently(rule.value());
            }
        }
    }

    private static Predicate<String> validatorFor(ContextRule.Trigger trigger) {
        // Tag triggers use the '#'-tolerant pattern; every other trigger that needs a value uses
        // the item id pattern.
        Pattern p = trigger == ContextRule.Trigger.HELD_ITEM_TAG ? ITEM_TAG : ITEM_ID;
        return s -> p.matcher(s).matches();
    }

    static Component triggerLabel(ContextRule.Trigger trigger) {
        return ProfileScreens.tr("pririvex.rules.trigger." + trigger.id());
    }

    /**
     * Three cases: the inherit marker shows the own-profile label, an empty slot shows its number
     * as empty, and a filled slot shows its number and display name.
     */
    private Component targetLabel(int target) {
        if (target == ContextRule.SLOT_INHERIT) {
            return ProfileScreens.tr("pririvex.rules.target_own");
        }
        ProfileSlot s = ProfileScreens.store().slotAt(target);
        return s == null
                ? ProfileScreens.tr("pririvex.import.target_empty", ProfileScreens.slotLabel(target))
                : ProfileScreens.tr("pririvex.rules.target_slot", ProfileScreens.slotLabel(target),
                        s.displayName());
    }

    // --- editing ----------------------------------------------------------------------------

    /** Writes the rules back to the store, renumbering their priorities to list order. */
    private void commit() {
        // If the slot was emptied nothing is written and edits stay only in this copy.
        ProfileSlot s = profileSlot();
        if (s == null) {
            return;
        }
        for (int i = 0; i < rules.size(); i++) {
            // Priorities follow list position, so rules at positions 0, 1 and 2 get 0, 1 and 2;
            // the cap keeps them at most 999.
            rules.set(i, rules.get(i).withPriority(Math.min(i, 999)));
        }
        ProfileStore store = ProfileScreens.store();
        store.update(slot, s.profile().toBuilder().rules(rules).build());
        ProfileScreens.cc().markDirty();
    }

    private void replaceSelected(ContextRule rule) {
        if (current() == null) {
            return;
        }
        // Shared by the trigger, target and enabled edits so each one commits and refreshes the
        // editor in the same way.
        rules.set(selected, rule);
        commit();
        syncEditor();
    }

    private void addRule() {
        if (profileSlot() == null || rules.size() >= CrosshairProfile.RULE_COUNT_MAX) {
            return;
        }
        // A new rule goes last with a held-item-id trigger, a sample value, the own-profile target
        // and enabled; the value field is focused afterwards for typing.
        ContextRule rule = ContextRule.of(rules.size(), ContextRule.Trigger.HELD_ITEM_ID,
                "minecraft:bow", -1, true);
        rules.add(rule);
        selected = rules.size() - 1;
        commit();
        rebuildRows();
        syncEditor();
        valueField.focus();
    }

    private void removeRule() {
        if (current() == null) {
            return;
        }
        rules.remove(selected);
        // Removing the last row moves the selection up one, and removing the only rule leaves -1.
        if (selected >= rules.size()) {
            selected = rules.size() - 1;
        }
        commit();
        rebuildRows();
        syncEditor();
    }

    private void moveSelected(int direction) {
        int to = selected + direction;
        if (current() == null || to < 0 || to >= rules.size()) {
            return;
        }
        move(selected, to);
    }

    /**
     * Shared by list dragging and the up and down buttons; the selection follows the moved rule.
     */
    private void move(int from, int to) {
        if (from < 0 || from >= rules.size() || to < 0 || to >= rules.size() || from == to) {
            return;
        }
        ContextRule r = rules.remove(from);
        rules.add(to, r);
        selected = to;
        commit();
        rebuildRows();
        syncEditor();
    }

    private void stepTrigger(int direction) {
        ContextRule rule = current();
        if (rule == null) {
            return;
        }
        int n = ContextRule.Trigger.count();
        // floorMod wraps both ways, so stepping back from the first trigger lands on the last one.
        ContextRule.Trigger next = ContextRule.Trigger.byIndex(
                Math.floorMod(rule.trigger().index() + direction, n));
        replaceSelected(rule.withTrigger(next));
    }

    private void stepTarget(int direction) {
        ContextRule rule = current();
        if (rule == null) {
            return;
        }
        // Cycles through the own-profile target (-1) and the ten slots.
        int count = ProfileStore.MAX_PROFILES + 1;
        // Shifting by one maps the inherit target -1 to position 0; stepping back from it gives
        // position count - 1, which is the last slot, MAX_PROFILES - 1.
        int position = Math.floorMod(rule.profileSlot() + 1 + direction, count);
        replaceSelected(rule.withProfileSlot(position - 1));
    }

    private void onValueTyped(String text) {
        ContextRule rule = current();
        if (rule == null || !rule.trigger().requiresValue()) {
            return;
        }
        // Only a sanitized value that differs is committed, and syncEditor is skipped so the text
        // being typed is left as it is.
        String value = ContextRule.sanitizeValue(text);
        if (!value.equals(rule.value())) {
            rules.set(selected, rule.withValue(value));
            commit();
        }
    }

    private void onEnabled(boolean value) {
        ContextRule rule = current();
        if (rule != null) {
            replaceSelected(rule.withEnabled(value));
        }
    }

    /**
     * Edits were written to the store as they happened; this only forces the pending save before
     * the parent screen returns.
     */
    @Override
    public void onClose() {
        // Every edit is committed as it happens, so closing only saves immediately.
        ProfileScreens.cc().saveNow();
        super.onClose();
    }

    // --- drawing ----------------------------------------------------------------------------

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        CcTheme.textCentered(c, title.getString(), left, ProfileScreens.MARGIN - 2,
                contentW, CcTheme.TEXT);
        ProfileSlot s = profileSlot();
        // With the slot gone only an error line is drawn, and all the editor text is skipped.
        if (s == null) {
            CcTheme.textCentered(c, ProfileScreens.tr("pririvex.rules.no_profile").getString(),
                    left, 18,
                    contentW, CcTheme.TEXT_ERROR);
            return;
        }
        // The subtitle switches text and takes the accent colour when the profile's base settings
        // override its rules.
        String sub = s.profile().baseOverridesRules()
                ? ProfileScreens.tr("pririvex.rules.overridden", s.displayName()).getString()
                : ProfileScreens.tr("pririvex.rules.for", s.displayName()).getString();
        CcTheme.textCentered(c, sub, left, 18,
                contentW, s.profile().baseOverridesRules() ? CcTheme.ACCENT_HOVER : CcTheme.TEXT_DIM);

        ContextRule rule = current();
        // With no rule selected, the editor pane shows help text, up to eight lines with an
        // ellipsis if cut.
        if (rule == null) {
            ProfileScreens.drawWrapped(c, ProfileScreens.tr("pririvex.rules.help").getString(),
                    editorX, triggerY, editorW, CcTheme.TEXT_DIM, 8);
            return;
        }

        // Each heading sits one line pitch above its row, matching the spacing that init left.
        int pitch = c.lineHeight() + 1;
        c.text(CcTheme.fit(c, ProfileScreens.tr("pririvex.rules.when_heading").getString(), editorW),
                editorX, triggerY - pitch, CcTheme.TEXT_DIM, false);
        int valueColour = CcTheme.TEXT_DIM;
        String valueHeading;
        if (!rule.trigger().requiresValue()) {
            valueHeading = ProfileScreens.tr("pririvex.rules.no_value").getString();
        } else if (!valueField.isValid()) {
            valueHeading = ProfileScreens.tr(rule.trigger() == ContextRule.Trigger.HELD_ITEM_TAG
                    ? "pririvex.rules.bad_tag" : "pririvex.rules.bad_item").getString();
            valueColour = CcTheme.TEXT_ERROR;
        } else {
            valueHeading = ProfileScreens.tr(rule.trigger() == ContextRule.Trigger.HELD_ITEM_TAG
                    ? "pririvex.rules.tag_hint" : "pririvex.rules.item_hint").getString();
        }
        c.text(CcTheme.fit(c, valueHeading, editorW), editorX, valueY - pitch, valueColour, false);
        c.text(CcTheme.fit(c, ProfileScreens.tr("pririvex.rules.use_heading").getString(), editorW),
                editorX, targetY - pitch, CcTheme.TEXT_DIM, false);
    }

    /** One row of the rules list: "1. When holding minecraft:bow -> Sniper". */
    private final class RuleRow implements CcList.Row {
        /**
         * Position in rules that this row draws.
         */
        private final int index;

        RuleRow(int index) {
            this.index = index;
        }

        @Override
        public void draw(CrosshairCanvas c, int x, int y, int w, int h,
                         boolean hovered, boolean selected, int mouseX, int mouseY, float partial) {
            // Guards rows that can outlive a shrink of the list until the next rebuild.
            if (index >= rules.size()) {
                return;
            }
            ContextRule rule = rules.get(index);
            StringBuilder sb = new StringBuilder();
            sb.append(index + 1).append(". ");
            sb.append(triggerLabel(rule.trigger()).getString());
            if (rule.trigger().requiresValue()) {
                sb.append(' ').append(rule.value().isEmpty() ? "?" : rule.value());
            }
            sb.append(" → ").append(targetLabel(rule.profileSlot()).getString());
            // Disabled rules draw dim, enabled rules that are not usable draw in the error colour,
            // and the rest draw as normal text.
            int colour = !rule.enabled() ? CcTheme.TEXT_DISABLED
                    : rule.isUsable() ? CcTheme.TEXT : CcTheme.TEXT_ERROR;
            // Inset three pixels each side and centred vertically, with a one-pixel downward
            // nudge.
            c.text(CcTheme.fit(c, sb.toString(), w - 6), x + 3,
                    y + (h - c.lineHeight()) / 2 + 1, colour, false);
        }
    }
}
