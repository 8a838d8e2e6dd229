package com.pririvex.core.profile;

import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.util.Clamp;

/**
 * One numbered slot in the profile store.
 *
 * @param index zero-based slot, clamped to the store's range
 * @param name  the sanitized name; kept empty rather than auto-named, so an
 *              unnamed slot displays as "Profile N"
 * @param profile the stored profile; {@link CrosshairProfile#DEFAULT} when null
 * @param createdOrdinal order in which this slot was filled; preserved by
 *              in-place rewrites
 * @param modifiedOrdinal stamped on every rewrite of the slot's contents or
 *              name; never below the created ordinal
 */
public record ProfileSlot(int index, String name, CrosshairProfile profile,
                          int createdOrdinal, int modifiedOrdinal) {

    public ProfileSlot {
        // createdOrdinal is clamped before modifiedOrdinal is compared with it. For example,
        // created -3 and modified -5 both end up 0.
        index = Clamp.profileSlot(index);
        name = CrosshairProfile.sanitizeName(name);
        if (profile == null) profile = CrosshairProfile.DEFAULT;
        if (createdOrdinal < 0) createdOrdinal = 0;
        if (modifiedOrdinal < createdOrdinal) modifiedOrdinal = createdOrdinal;
    }

    public static ProfileSlot created(int index, String name, CrosshairProfile profile, int ordinal) {
        // A new slot starts with its created and modified ordinals equal.
        return new ProfileSlot(index, name, profile, ordinal, ordinal);
    }

    /** The name as displayed: the stored name, or the profile's name for this slot when unnamed. */
    public String displayName() {
        return name.isEmpty() ? profile.displayName(index) : name;
    }

    /** True when the slot has a name of its own. */
    public boolean hasName() {
        return !name.isEmpty();
    }

    /**
     * The stored profile, with its own name kept in step with
     * {@link #displayName()}. A slot knows its own number; the profile inside
     * it does not.
     */
    public CrosshairProfile namedProfile() {
        String display = displayName();
        // The stored instance is returned as is when the names already match. Otherwise a renamed
        // copy is returned.
        return display.equals(profile.name()) ? profile : profile.withName(display);
    }

    public ProfileSlot withIndex(int newIndex) {
        return newIndex == index ? this
                : new ProfileSlot(newIndex, name, profile, createdOrdinal, modifiedOrdinal);
    }

    public ProfileSlot withProfile(CrosshairProfile newProfile, int ordinal) {
        // createdOrdinal is carried over. An ordinal below it is raised to it by the constructor.
        return new ProfileSlot(index, name, newProfile, createdOrdinal, ordinal);
    }

    public ProfileSlot withName(String newName, int ordinal) {
        return new ProfileSlot(index, newName, profile, createdOrdinal, ordinal);
    }

    /** True when the slot holds the default crosshair. */
    public boolean isAtDefault() {
        return profile.isDefault();
    }

    public boolean isProtected() {
        // Slot 0 counts as protected only by its index. A profile moved out of slot 0 loses
        // protection.
        return index == 0;
    }
}
