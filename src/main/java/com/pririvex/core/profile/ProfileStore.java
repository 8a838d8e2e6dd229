package com.pririvex.core.profile;

import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure-Java profile manager with slots {@code 0..9}.
 *
 * <p>Adds are capped; the method returns a structured result when there is no free slot.
 *
 * <p>Naming invariants: duplicate names get a suffix (e.g. {@code Sniper (2)}), and reordering keeps
 * the active slot pointing at the same profile.
 */
public final class ProfileStore {

    public static final int DEFAULT_SLOT = 0;

    /** Base display name of the permanent default profile. */
    public static final String DEFAULT_SLOT_NAME = "Default";

    /** Delimiters used by unique-name generation. */
    private static final String COPY_SUFFIX_OPEN = " (";
    private static final String COPY_SUFFIX_CLOSE = ")";

    /** Fixed-length array of exactly ten shared slot references. */
    private final ProfileSlot[] slots = new ProfileSlot[Clamp.PROFILE_SLOT_COUNT];
    /**
     * Always a slot index in 0..9, but it may point at an empty slot; active() repairs that on
     * read.
     */
    private int activeIndex;
    /**
     * Bumped before each create or edit so every stamp is newer than earlier ones. Reorder and
     * activation never bump it.
     */
    private int ordinal;
    /**
     * Bumped on each successful mutation, including reorder and a change of active slot.
     */
    private int revision;

    /** Creates a store pre-populated with the default profile in slot 0. */
    public ProfileStore() {
        // Ordinal and revision start at 0, so the default slot's first stamp is 1.
        resetToDefaults();
    }

    /** Wipes all slots and re-creates the permanent default profile in slot 0. */
    public void resetToDefaults() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
        // Bumped before stamping so the recreated default gets an ordinal newer than any wiped
        // slot.
        ordinal++;
        slots[DEFAULT_SLOT] = ProfileSlot.created(DEFAULT_SLOT, DEFAULT_SLOT_NAME, CrosshairProfile.DEFAULT, ordinal);
        activeIndex = DEFAULT_SLOT;
        revision++;
    }

    /** Returns the number of occupied slots. */
    public int usedCount() {
        int used = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                used++;
            }
        }
        return used;
    }

    /** Returns the number of free slots. */
    public int freeCount() {
        return Clamp.PROFILE_SLOT_COUNT - usedCount();
    }

    /** Returns whether all ten slots are occupied. */
    public boolean isFull() {
        return usedCount() >= Clamp.PROFILE_SLOT_COUNT;
    }

    /** Returns whether {@code slot} is occupied. */
    public boolean isOccupied(int slot) {
        return slot >= 0 && slot < slots.length && slots[slot] != null;
    }

    /** Returns the slot at {@code slot}, or {@code null} if unoccupied. */
    public ProfileSlot slotAt(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    /** Returns an immutable ordered snapshot of occupied slots. */
    public List<ProfileSlot> slots() {
        final List<ProfileSlot> out = new ArrayList<>(Clamp.PROFILE_SLOT_COUNT);
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                out.add(slots[i]);
            }
        }
        return List.copyOf(out);
    }

    /** Returns an immutable ordered list of free slot indices. */
    public List<Integer> freeSlots() {
        final List<Integer> out = new ArrayList<>(Clamp.PROFILE_SLOT_COUNT);
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                out.add(i);
            }
        }
        return List.copyOf(out);
    }

    /** Returns the first free slot index, or {@code -1} when the store is full. */
    public int firstFreeSlot() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Returns the active slot index. */
    public int activeIndex() {
        return activeIndex;
    }

    /** Returns the active slot, repairing to an occupied slot or resetting to defaults when needed. */
    public ProfileSlot active() {
        // activeIndex is always in range, so this never throws. The repair below moves to the
        // lowest occupied slot without bumping revision.
        final ProfileSlot slot = slots[activeIndex];
        if (slot != null) {
            return slot;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                activeIndex = i;
                return slots[i];
            }
        }
        // Only reached when every slot is empty.
        resetToDefaults();
        return slots[DEFAULT_SLOT];
    }

    /** Returns the active slot's profile, repairing selection when needed. */
    public CrosshairProfile activeProfile() {
        return active().profile();
    }

    /** Returns the store ordinal. */
    public int ordinal() {
        return ordinal;
    }

    /** Returns the store revision. */
    public int revision() {
        return revision;
    }

    /** Adds a profile to the first free slot, or returns a full result when none is free. */
    public ProfileLimitResult tryAdd(CrosshairProfile profile, String name) {
        // A null profile is stored as the default profile.
        final CrosshairProfile stored = profile == null ? CrosshairProfile.DEFAULT : profile;
        final String wanted = requestedName(name, stored);
        // The lowest free index fills first, so gaps left by delete are reused before higher
        // slots.
        final int free = firstFreeSlot();
        if (free < 0) {
            // Nothing changes on Full; the result carries the requested name, the profile and the
            // current slots.
            return new ProfileLimitResult.Full(wanted, stored, slots());
        }
        ordinal++;
        slots[free] = ProfileSlot.created(free, uniqueName(wanted, free), stored, ordinal);
        revision++;
        return new ProfileLimitResult.Added(free);
    }

    /** Overwrites slot {@code slot} keeping its identity and order. */
    public ProfileLimitResult overwrite(int slot, CrosshairProfile profile, String name) {
        // Out-of-range indices are clamped, not rejected: -3 writes slot 0 and 12 writes slot 9.
        final int index = Clamp.profileSlot(slot);
        final CrosshairProfile stored = profile == null ? CrosshairProfile.DEFAULT : profile;
        final ProfileSlot previous = slots[index];
        // Excluding this slot lets an overwrite keep the name the slot already has.
        final String unique = uniqueName(requestedName(name, stored), index);
        ordinal++;
        // An existing slot keeps its created ordinal; only the modification stamp is new.
        slots[index] = previous == null ? ProfileSlot.created(index, unique, stored, ordinal)
            : new ProfileSlot(index, unique, stored, previous.createdOrdinal(), ordinal);
        revision++;
        return previous == null
            ? new ProfileLimitResult.Added(index)
            : new ProfileLimitResult.Replaced(index, previous);
    }

    /** Deletes slot {@code slot}. The default slot is reset instead, preserving its permanence. */
    public boolean delete(int slot) {
        if (!isOccupied(slot)) {
            return false;
        }
        ordinal++;
        if (slot == DEFAULT_SLOT || usedCount() == 1) {
            // The default slot and the final remaining profile are reset, never removed.
            slots[slot] = new ProfileSlot(slot, uniqueName(slot == DEFAULT_SLOT ? DEFAULT_SLOT_NAME : "", slot),
                CrosshairProfile.DEFAULT, slots[slot].createdOrdinal(), ordinal);
            revision++;
            return true;
        }
        // Only reached when another profile remains, so delete never empties the store.
        slots[slot] = null;
        // Moves the active slot to the lowest occupied one when the active slot was removed.
        if (activeIndex == slot) {
            activeIndex = firstOccupiedSlot();
        }
        revision++;
        return true;
    }

    /** Renames slot {@code slot} to a unique name. */
    public boolean rename(int slot, String name) {
        if (!isOccupied(slot)) {
            return false;
        }
        final String unique = uniqueName(CrosshairProfile.sanitizeName(name), slot);
        // An unchanged name returns true without bumping ordinal or revision.
        if (unique.equals(slots[slot].name())) {
            return true;
        }
        ordinal++;
        slots[slot] = slots[slot].withName(unique, ordinal);
        revision++;
        return true;
    }

    /** Replaces the profile stored in slot {@code slot} without changing identity or order. */
    public boolean update(int slot, CrosshairProfile profile) {
        if (!isOccupied(slot)) {
            return false;
        }
        ordinal++;
        slots[slot] = slots[slot].withProfile(profile, ordinal);
        revision++;
        return true;
    }

    /** Duplicates slot {@code slot} into the first free slot. */
    public ProfileLimitResult duplicate(int slot) {
        final ProfileSlot source = slotAt(slot);
        if (source == null) {
            // An empty or out-of-range source reports Full with an empty name and the default
            // profile.
            return new ProfileLimitResult.Full("", CrosshairProfile.DEFAULT, slots());
        }
        // The copy goes through uniqueName, so duplicating "Sniper" yields "Sniper (2)" or the
        // next free suffix.
        return tryAdd(source.profile(), source.displayName());
    }

    /** Reorders slots, shifting the slots between endpoints and keeping active identity. */
    public boolean reorder(int from, int to) {
        // Both ends clamp to 0..9, so out-of-range moves hit the edge slot.
        final int src = Clamp.profileSlot(from);
        final int dst = Clamp.profileSlot(to);
        if (src == dst) {
            return false;
        }
        // Captured by reference before shifting; null when the active index points at an empty
        // slot.
        final ProfileSlot activeSlot = slots[activeIndex];
        final ProfileSlot moving = slots[src];
        // Rotates src..dst by one. Example: from 1 to 4 shifts slots 2,3,4 down to 1,2,3 and puts
        // the old slot 1 at 4. Empty slots shift too.
        if (src < dst) {
            for (int i = src; i < dst; i++) {
                slots[i] = slots[i + 1];
            }
        } else {
            for (int i = src; i > dst; i--) {
                slots[i] = slots[i - 1];
            }
        }
        slots[dst] = moving;
        // Re-stamp indices so each slot's index keeps matching its position.
        int newActive = -1;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                // Identity must be checked before withIndex replaces the entry on the next line.
                if (slots[i] == activeSlot) {
                    newActive = i;
                }
                slots[i] = slots[i].withIndex(i);
            }
        }
        // Falls back to the lowest occupied slot when the active slot was empty before the move.
        activeIndex = newActive >= 0 ? newActive : firstOccupiedSlot();
        revision++;
        return true;
    }

    /** Activates an occupied slot for rendering. */
    public boolean setActive(int slot) {
        if (!isOccupied(slot)) {
            return false;
        }
        if (activeIndex != slot) {
            activeIndex = slot;
            revision++;
        }
        return true;
    }

    /** Cycles to the next occupied slot in slot order. */
    public int activateNext() {
        return step(1);
    }

    /** Cycles to the previous occupied slot in slot order. */
    public int activatePrevious() {
        return step(-1);
    }

    private int step(int direction) {
        for (int n = 1; n <= Clamp.PROFILE_SLOT_COUNT; n++) {
            // floorMod keeps negative steps in 0..9: active 0 with direction -1 gives 9. At n = 10
            // the candidate is the active slot itself, so a lone profile stays active.
            final int candidate = Math.floorMod(activeIndex + direction * n, Clamp.PROFILE_SLOT_COUNT);
            if (slots[candidate] != null) {
                setActive(candidate);
                return activeIndex;
            }
        }
        // Reached only when all slots are empty; activeIndex is left unchanged.
        return activeIndex;
    }

    /**
     * Returns {@code wanted} sanitized and made unique against every slot except {@code excludeSlot}.
     *
     * <p>Duplicates gain a {@code " (2)"}, {@code " (3)"}, ... suffix. The stem is shortened so a
     * suffixed name fits in {@link Clamp#NAME_MAX_LENGTH} with the suffix intact.
     */
    public String uniqueName(String wanted, int excludeSlot) {
        final String stem = CrosshairProfile.sanitizeName(wanted);
        // Empty names are never treated as taken, so they come back without a suffix.
        if (stem.isEmpty() || !nameTaken(stem, excludeSlot)) {
            return stem;
        }
        // Suffixes run from 2 to 11. When excludeSlot is a real slot, at most nine other names
        // compete with these ten candidates.
        for (int n = 2; n <= Clamp.PROFILE_SLOT_COUNT + 1; n++) {
            final String suffix = COPY_SUFFIX_OPEN + n + COPY_SUFFIX_CLOSE;
            final String candidate = CrosshairProfile.sanitizeName(
                truncate(stem, Clamp.NAME_MAX_LENGTH - suffix.length()) + suffix);
            if (!nameTaken(candidate, excludeSlot)) {
                return candidate;
            }
        }
        // Every suffixed candidate is taken; fall back to the stem.
        return stem;
    }

    /** Returns whether {@code name} is used by any slot except {@code excludeSlot}; case-insensitive. */
    public boolean nameTaken(String name, int excludeSlot) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (int i = 0; i < slots.length; i++) {
            // Case-insensitive: "sniper" collides with "Sniper".
            if (i != excludeSlot && slots[i] != null && slots[i].name().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static String requestedName(String name, CrosshairProfile profile) {
        final String sanitized = CrosshairProfile.sanitizeName(name);
        // An empty sanitized name falls back to the profile's own name.
        return sanitized.isEmpty() ? profile.name() : sanitized;
    }

    /** Truncates to {@code max} characters and trims trailing spaces; never trims leading. */
    private static String truncate(String text, int max) {
        // A non-positive limit yields an empty stem, leaving only the suffix.
        if (max <= 0) {
            return "";
        }
        int end = Math.min(text.length(), max);
        while (end > 0 && text.charAt(end - 1) == ' ') {
            end--;
        }
        return text.substring(0, end);
    }

    /** Returns the first occupied slot, or {@link #DEFAULT_SLOT} if all are empty. */
    private int firstOccupiedSlot() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                return i;
            }
        }
        return DEFAULT_SLOT;
    }

    /** Maximum number of persisted profiles. */
    public static final int MAX_PROFILES = Clamp.PROFILE_SLOT_COUNT;

    /** Maximum valid slot index. */
    public static final int MAX_SLOT = Clamp.PROFILE_SLOT_MAX;
}
