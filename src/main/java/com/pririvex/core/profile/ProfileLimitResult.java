package com.pririvex.core.profile;

import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an attempt to add a profile: it was added to a slot, it replaced an existing
 * profile, or the store was full. {@link #slot()} carries the stored position back so a caller can
 * locate the new profile.
 */
public sealed interface ProfileLimitResult permits ProfileLimitResult.Added, ProfileLimitResult.Replaced, ProfileLimitResult.Full {

    /** Sentinel slot meaning {@link ProfileLimitResult.Full} never touched a profile slot. */
    int NO_SLOT = -1;

    /** The slot the incoming profile landed in, or {@link #NO_SLOT} on {@link ProfileLimitResult.Full}. */
    int slot();

    /** {@code true} when the incoming profile was stored. */
    boolean stored();

    /** Convenience inverse of {@link #stored()}. */
    default boolean isFull() {
        return !stored();
    }

    /** The profile was stored in the given slot. */
    record Added(int slot) implements ProfileLimitResult {

        public Added {
            // The slot is stored after Clamp.profileSlot, so slot() may differ from the
            // constructor argument.
            slot = Clamp.profileSlot(slot);
        }

        @Override
        public boolean stored() {
            return true;
        }
    }

    /** The incoming profile overwrote {@code previous} at {@code slot}. */
    record Replaced(int slot, ProfileSlot previous) implements ProfileLimitResult {

        public Replaced {
            slot = Clamp.profileSlot(slot);
            if (previous == null) {
                // A null previous becomes a placeholder built with the already-clamped slot, an
                // empty name and the default profile, so previousName() never dereferences null.
                previous = ProfileSlot.created(slot, "", CrosshairProfile.DEFAULT, 0);
            }
        }

        @Override
        public boolean stored() {
            return true;
        }

        /** Display name of the profile that was replaced. */
        public String previousName() {
            return previous.displayName();
        }
    }

    /**
     * The incoming profile was not stored. {@link #slot()} is {@link #NO_SLOT} and {@link #stored()}
     * false by construction; the record carries the incoming profile and the existing slots.
     */
    record Full(String incomingName, CrosshairProfile incoming, List<ProfileSlot> existing) implements ProfileLimitResult {

        public Full {
            incomingName = CrosshairProfile.sanitizeName(incomingName);
            if (incoming == null) {
                incoming = CrosshairProfile.DEFAULT;
            }
            // The list is copied, so later changes to the caller's list do not show here, and
            // slotAt needs no null check.
            existing = copyOf(existing);
        }

        private static List<ProfileSlot> copyOf(List<ProfileSlot> src) {
            if (src == null || src.isEmpty()) {
                return List.of();
            }
            List<ProfileSlot> out = new ArrayList<>(src.size());
            for (ProfileSlot slot : src) {
                if (slot != null) {
                    out.add(slot);
                }
            }
            // List.copyOf throws on null elements, which is why nulls are filtered out first. The
            // result is unmodifiable.
            return List.copyOf(out);
        }

        /** Always {@link #NO_SLOT} — a Full result placed nothing. */
        @Override
        public int slot() {
            return NO_SLOT;
        }

        @Override
        public boolean stored() {
            return false;
        }

        public int count() {
            return existing.size();
        }

        /** Profile cap. */
        public int max() {
            return ProfileStore.MAX_PROFILES;
        }

        public boolean capReached() {
            return existing.size() >= ProfileStore.MAX_PROFILES;
        }

        public boolean hasIncomingName() {
            return !incomingName.isEmpty();
        }

        /** The existing slot with the given {@code index}, or {@code null} when none has it. */
        public ProfileSlot slotAt(int index) {
            // This searches by each slot's own index, not by list position. If two slots share an
            // index, the first one wins.
            for (int i = 0; i < existing.size(); i++) {
                ProfileSlot candidate = existing.get(i);
                if (candidate.index() == index) {
                    return candidate;
                }
            }
            return null;
        }
    }
}
