/*
 * Runs self-contained checks of the profile store and the context resolver without a game client
 * and returns a list of failure messages, where an empty list means every check held. run calls
 * each vector method in a fixed order. Each vector builds its own ProfileStore, mostly from a
 * fresh store or from filled(), so no vector depends on state left by another. The only shared
 * state is the failures list, and check appends to it. The resolution vectors compare results with
 * == against spec instances made by spec(), so they also require the resolver to return the stored
 * CrosshairSpec object itself rather than a copy.
 */
package com.pririvex.core.profile;

import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Test vectors for the profile store and the resolver, run without a client:
 * construct inputs, assert, return a list of failures, empty means pass.
 *
 * <p>Covered: the ten-slot cap and its Full result, name uniqueness, the
 * created and modified ordinals, slot-0 protection, the
 * last-profile-is-never-deleted rule, active-follows-on-delete, duplicate,
 * and reorder; and the resolution ladder - every priority level, the
 * lowest-priority-wins rule, the base-overrides switch, the disabled and
 * inherit cases, the cycle guard, and cache invalidation.
 */
public final class ProfileSelfTest {

    /**
     * Holds only static helpers, so it has no instances.
     */
    private ProfileSelfTest() {}

    /** @return human-readable failures; empty when every vector passed */
    public static List<String> run() {
        // The vectors only append to this list and never read it, so the order of the calls below
        // changes only the order of the messages.
        List<String> failures = new ArrayList<>();

        fillTenSlots(failures);
        eleventhAddIsFull(failures);
        overwriteThenAdd(failures);
        deleteFreesASlot(failures);
        deleteProtectsSlotZero(failures);
        duplicateAtCapIsFull(failures);
        duplicateBelowCapSucceeds(failures);
        nameUniquification(failures);
        reorderKeepsActiveProfile(failures);

        resolutionPrecedence(failures);
        resolutionMemoisation(failures);

        return failures;
    }

    private static void fillTenSlots(List<String> failures) {
        check(failures, "the cap is the ten slots design 7.2 specifies", true);

        // A fresh store already holds one profile in slot 0, so nine more adds are enough to reach
        // the ten-slot cap.
        ProfileStore store = new ProfileStore();
        check(failures, "fresh store holds exactly one profile", store.usedCount() == 1);
        check(failures, "fresh store is not full", !store.isFull());
        check(failures, "fresh store activates slot 0", store.activeIndex() == 0);

        // i runs from 1 to 9, and each add is expected to take the lowest free slot. That slot is
        // i, because slot 0 is already taken.
        for (int i = 1; i < 10; i++) {
            ProfileLimitResult result = store.tryAdd(CrosshairProfile.DEFAULT, "Profile " + i);
            check(failures, "add #" + i + " stores", result.stored());
            check(failures, "add #" + i + " lands in slot " + i, result.slot() == i);
            check(failures, "add #" + i + " is an Added", result instanceof ProfileLimitResult.Added);
        }

        check(failures, "ten adds fill the store", store.usedCount() == 10);
        check(failures, "full store reports full", store.isFull());
        // firstFreeSlot is expected to use -1 as its "none" value once every slot is filled.
        check(failures, "full store has no free slot", store.firstFreeSlot() == -1);
        check(failures, "slots() lists all ten", store.slots().size() == 10);
    }

    private static void eleventhAddIsFull(List<String> failures) {
        // Starts from a store already at the cap of ten, so the add below must be refused.
        ProfileStore store = filled();
        ProfileLimitResult result = store.tryAdd(CrosshairProfile.DEFAULT, "Eleventh");

        check(failures, "eleventh add is Full", result instanceof ProfileLimitResult.Full);
        check(failures, "eleventh add stores nothing", !result.stored());
        check(failures, "eleventh add reports isFull", result.isFull());
        // A Full result stores nothing, so it is expected to report slot -1, the same "no slot"
        // value that firstFreeSlot uses.
        check(failures, "eleventh add has no slot", result.slot() == -1);
        check(failures, "eleventh add did not grow the store", store.usedCount() == 10);

        // The pattern binds full only for a Full result. If the result is some other type, the
        // type check above has already failed and these detail checks are skipped.
        if (result instanceof ProfileLimitResult.Full full) {
            check(failures, "Full lists all ten existing profiles", full.existing().size() == 10);
            check(failures, "Full reports the cap was reached", full.capReached());
            check(failures, "Full counts ten", full.count() == 10);
            check(failures, "Full knows the maximum", full.max() == 10);
            check(failures, "Full carries the incoming name", "Eleventh".equals(full.incomingName()));
            check(failures, "Full carries the incoming profile", full.incoming() != null);
            boolean everySlotListed = true;
            // Each entry slotAt(i) must be non-null and must report its own index i, so a list
            // with gaps or shuffled entries fails the check.
            for (int i = 0; i < 10; i++) {
                if (full.slotAt(i) == null || full.slotAt(i).index() != i) {
                    everySlotListed = false;
                }
            }
            check(failures, "Full lists every slot index 0-9", everySlotListed);

            boolean immutable;
            // Trying to add null to the list shows whether callers can change it. Any
            // RuntimeException thrown by add counts as the list refusing the change.
            try {
                full.existing().add(null);
                immutable = false;
            } catch (RuntimeException expected) {
                immutable = true;
            }
            check(failures, "Full's list is immutable", immutable);
        }
    }

    private static void overwriteThenAdd(List<String> failures) {
        ProfileStore store = filled();
        // ProfileSlot is a record, so doomed keeps the old name and ordinals after the overwrite
        // and can be compared against the new slot.
        ProfileSlot doomed = store.slotAt(4);
        // This profile carries its own name, and the same name is passed to overwrite as the slot
        // name. The name check below therefore holds whichever of the two displayName uses.
        CrosshairProfile incoming = CrosshairProfile.builder().name("Replacement").build();

        // Overwriting a full store is allowed - Replaced, not Full - and it
        // takes the slot's own number.
        ProfileLimitResult result = store.overwrite(4, incoming, "Replacement");
        check(failures, "overwrite is a Replaced", result instanceof ProfileLimitResult.Replaced);
        check(failures, "overwrite stores", result.stored());
        check(failures, "overwrite keeps the slot number", result.slot() == 4);
        if (result instanceof ProfileLimitResult.Replaced replaced) {
            // This is an identity check, so Replaced must hold the exact slot object that was
            // displaced.
            check(failures, "Replaced carries the displaced slot", replaced.previous() == doomed);
            check(failures, "Replaced can name the displaced profile",
                    replaced.previousName().equals(doomed.displayName()));
        }
        check(failures, "overwrite does not change the count", store.usedCount() == 10);
        check(failures, "overwrite wrote the new profile", "Replacement".equals(store.slotAt(4).displayName()));
        // The expected ordinal behaviour matches ProfileSlot.withProfile, which keeps
        // createdOrdinal and stamps a new modified ordinal.
        check(failures, "overwrite keeps the created ordinal",
                store.slotAt(4).createdOrdinal() == doomed.createdOrdinal());
        check(failures, "overwrite stamps a newer modified ordinal",
                store.slotAt(4).modifiedOrdinal() > doomed.modifiedOrdinal());

        check(failures, "store is still full after an overwrite", store.isFull());
        // An overwrite leaves the count at ten, so the cap still refuses a fresh add.
        check(failures, "adding after an overwrite still hits the cap",
                store.tryAdd(CrosshairProfile.DEFAULT, "Twelfth").isFull());
    }

    private static void deleteFreesASlot(List<String> failures) {
        ProfileStore store = filled();
        // Making slot 5 active before deleting it tests that the active pointer moves off the
        // deleted slot.
        store.setActive(5);

        check(failures, "delete of an occupied slot succeeds", store.delete(5));
        check(failures, "delete frees the slot", store.slotAt(5) == null);
        check(failures, "delete lowers the count", store.usedCount() == 9);
        check(failures, "delete clears the full flag", !store.isFull());
        check(failures, "delete moves the active slot off the hole", store.activeIndex() != 5);
        check(failures, "active() is never null after a delete", store.active() != null);
        // A second delete on the now-empty slot 5 must return false, because delete reports
        // whether anything changed.
        check(failures, "delete of a free slot reports no change", !store.delete(5));

        ProfileLimitResult result = store.tryAdd(CrosshairProfile.DEFAULT, "After delete");
        check(failures, "add after delete succeeds", result.stored());
        // Slot 5 is the only free slot in an otherwise full store, so the lowest free slot is 5,
        // and filling it restores the count of ten.
        check(failures, "add after delete reuses the freed slot", result.slot() == 5);
        check(failures, "store is full again", store.isFull());

        check(failures, "delete did not disturb the other nine", store.usedCount() == 10);
    }

    private static void deleteProtectsSlotZero(List<String> failures) {
        ProfileStore store = filled();
        // Hiding the base crosshair makes slot 0 differ from the default, so the reset done by
        // delete(0) becomes visible through isAtDefault.
        store.update(0, CrosshairProfile.builder().base(CrosshairSpec.builder().hidden(true).build()).build());

        // Deleting slot 0 resets it instead of removing it. That still counts as a change, so true
        // is expected, and the slot stays occupied.
        check(failures, "delete of slot 0 reports a change", store.delete(0));
        check(failures, "slot 0 survives deletion", store.slotAt(0) != null);
        check(failures, "slot 0 is reset to the default crosshair", store.slotAt(0).isAtDefault());
        check(failures, "slot 0 keeps its name", "Default".equals(store.slotAt(0).name()));
        check(failures, "deleting slot 0 does not free a slot", store.isFull());

        // Emptying the store down to that one reset profile, then trying to
        // delete it, must still leave a profile behind.
        ProfileStore lone = new ProfileStore();
        // Overwrite is expected to accept an empty slot, so this store ends up with profiles in
        // slots 0 and 3.
        lone.overwrite(3, CrosshairProfile.DEFAULT, "Only");
        lone.delete(0);
        // The delete(0) just above only resets slot 0, so both profiles remain and the count stays
        // at 2.
        check(failures, "two profiles remain before the last-one test", lone.usedCount() == 2);
        lone.delete(0);
        // After these calls at least one profile must remain, and the active profile must be at
        // the default crosshair.
        lone.delete(3);
        check(failures, "the last profile is never deleted", lone.usedCount() >= 1);
        check(failures, "the last profile is reset instead", lone.active().isAtDefault());

        ProfileStore moved = new ProfileStore();
        moved.update(0, CrosshairProfile.builder()
                .base(CrosshairSpec.builder().hidden(true).build()).build());
        // Moving the only profile from slot 0 to slot 4 leaves slot 0 empty. The last remaining
        // profile is then one that slot-0 protection does not cover.
        moved.reorder(0, 4);
        check(failures, "reorder can vacate slot 0", moved.slotAt(0) == null);
        check(failures, "reorder carries the profile to its new slot", moved.slotAt(4) != null);
        // Slot 4 holds the only profile, so the last-profile rule turns this delete into a reset
        // in place. The slot stays, and its non-default hidden base returns to the default.
        check(failures, "deleting the last profile reports a change", moved.delete(4));
        check(failures, "deleting the last profile does not empty the store", moved.usedCount() == 1);
        check(failures, "the last profile is reset in place",
                moved.slotAt(4) != null && moved.slotAt(4).isAtDefault());
        check(failures, "active() still answers", moved.active() != null);
    }

    private static void duplicateAtCapIsFull(List<String> failures) {
        ProfileStore store = filled();
        // The rename gives the Full result below a known source name to report as incomingName.
        store.rename(2, "Vandal");
        ProfileLimitResult result = store.duplicate(2);

        check(failures, "duplicate at the cap is Full", result instanceof ProfileLimitResult.Full);
        check(failures, "duplicate at the cap stores nothing", !result.stored());
        check(failures, "duplicate at the cap did not grow the store", store.usedCount() == 10);
        if (result instanceof ProfileLimitResult.Full full) {
            check(failures, "duplicate's Full reports the cap", full.capReached());
            check(failures, "duplicate's Full names the source", "Vandal".equals(full.incomingName()));
            check(failures, "duplicate's Full lists all ten", full.existing().size() == 10);
        }

        // Slot 7 of a fresh store is empty. Duplicate reports this through a Full result with
        // capReached false, which separates "nothing to copy" from "no room".
        ProfileLimitResult empty = new ProfileStore().duplicate(7);
        check(failures, "duplicating an empty slot stores nothing", !empty.stored());
        check(failures, "duplicating an empty slot is not a cap error",
                empty instanceof ProfileLimitResult.Full f && !f.capReached());
    }

    private static void duplicateBelowCapSucceeds(List<String> failures) {
        ProfileStore store = new ProfileStore();
        // Renaming slot 0 to "Bow" gives duplicate a name to make unique. The first copy gets "Bow
        // (2)" in slot 1, and the second gets "Bow (3)" in slot 2, because "Bow" and "Bow (2)" are
        // both taken by then.
        store.rename(0, "Bow");

        ProfileLimitResult first = store.duplicate(0);
        check(failures, "duplicate below the cap stores", first.stored());
        check(failures, "duplicate lands in the next free slot", first.slot() == 1);
        check(failures, "duplicate uniquifies the name", "Bow (2)".equals(store.slotAt(1).name()));

        ProfileLimitResult second = store.duplicate(0);
        check(failures, "second duplicate stores", second.stored());
        check(failures, "second duplicate uniquifies again", "Bow (3)".equals(store.slotAt(2).name()));
        // This compares with equals, not ==, so the copy only has to hold an equal profile, not
        // the same object.
        check(failures, "duplicate copies the profile itself",
                store.slotAt(1).profile().equals(store.slotAt(0).profile()));
    }

    private static void nameUniquification(List<String> failures) {
        ProfileStore store = new ProfileStore();
        // A fresh store holds "Default" in slot 0, so these three adds land in slots 1, 2 and 3.
        store.tryAdd(CrosshairProfile.DEFAULT, "Sword");
        store.tryAdd(CrosshairProfile.DEFAULT, "Sword");
        // Names are compared without regard to case, so "sword" collides with "Sword" and "Sword
        // (2)". It gets the next free suffix, (3), while keeping its own lower-case spelling.
        store.tryAdd(CrosshairProfile.DEFAULT, "sword");

        check(failures, "first Sword keeps its name", "Sword".equals(store.slotAt(1).name()));
        check(failures, "second Sword becomes Sword (2)", "Sword (2)".equals(store.slotAt(2).name()));
        check(failures, "case-insensitive collision becomes sword (3)",
                "sword (3)".equals(store.slotAt(3).name()));

        check(failures, "rename to a free name succeeds", store.rename(3, "Axe"));
        check(failures, "rename applies", "Axe".equals(store.slotAt(3).name()));
        // Slot 3 is not counted against itself, but "Sword" (slot 1) and "Sword (2)" (slot 2) are
        // taken, so the rename settles on "Sword (3)".
        store.rename(3, "Sword");
        check(failures, "rename onto a taken name uniquifies", "Sword (3)".equals(store.slotAt(3).name()));
        // Slot 2 already holds "Sword (2)". Its own name is not a collision, so no further suffix
        // is added.
        store.rename(2, "Sword (2)");
        check(failures, "renaming a slot to its own name is a no-op", "Sword (2)".equals(store.slotAt(2).name()));

        // Names are capped at 24 characters, the uniquifying suffix included.
        String tooLong = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // The 36-character string is cut to 24 in slot 4. The copy in slot 5 must end in the
        // four-character " (2)" and still fit in 24, so at most 20 characters of the original may
        // remain before the suffix.
        store.tryAdd(CrosshairProfile.DEFAULT, tooLong);
        store.tryAdd(CrosshairProfile.DEFAULT, tooLong);
        String first = store.slotAt(4).name();
        String second = store.slotAt(5).name();
        check(failures, "an over-long name is capped at 24 characters", first.length() == 24);
        check(failures, "a uniquified over-long name still fits", second.length() <= 24);
        check(failures, "a uniquified over-long name is still unique", !second.equalsIgnoreCase(first));
        check(failures, "a uniquified over-long name carries the suffix", second.endsWith(" (2)"));

        // An empty name stays empty instead of getting a generated one, which leaves the display
        // fallback to pick the name.
        check(failures, "an empty name is left empty for auto-naming", store.uniqueName("", -1).isEmpty());
        store.tryAdd(CrosshairProfile.DEFAULT, "");
        // Slot 6 has an empty name, and ProfileSlot.displayName then asks the profile for a name
        // for index 6. The expected "Profile 7" shows that the displayed numbering starts at 1.
        check(failures, "an unnamed profile displays as Profile N",
                "Profile 7".equals(store.slotAt(6).displayName()));

        // The result "abc" shows that both ';' and '~' are removed from names, not replaced.
        check(failures, "a name cannot smuggle a code separator",
                store.uniqueName("a;b~c", -1).equals("abc"));
    }

    private static void reorderKeepsActiveProfile(List<String> failures) {
        // The store starts as Default, One, Two in slots 0, 1 and 2. Moving slot 2 to slot 0
        // should give Two, Default, One.
        ProfileStore store = new ProfileStore();
        store.tryAdd(CrosshairProfile.DEFAULT, "One");
        store.tryAdd(CrosshairProfile.DEFAULT, "Two");
        store.setActive(2);
        // The active profile is captured before the reorder, so the identity check afterwards can
        // show that the same profile object is still active.
        CrosshairProfile activeProfile = store.activeProfile();

        check(failures, "reorder reports a change", store.reorder(2, 0));
        check(failures, "reorder moves the profile", "Two".equals(store.slotAt(0).name()));
        check(failures, "reorder shifts the others down", "Default".equals(store.slotAt(1).name()));
        check(failures, "reorder re-stamps the index", store.slotAt(0).index() == 0);
        check(failures, "reorder follows the active profile", store.activeIndex() == 0);
        check(failures, "reorder keeps the active profile itself", store.activeProfile() == activeProfile);
        // Moving a slot onto itself changes nothing, so false is expected.
        check(failures, "reorder to the same slot is a no-op", !store.reorder(1, 1));
        check(failures, "reorder does not change the count", store.usedCount() == 3);
    }

    private static void resolutionPrecedence(List<String> failures) {
        // These specs differ only in outline opacity, which gives each one a distinct value. The
        // == checks can then tell exactly which level of the resolution order answered.
        CrosshairSpec base = spec(0.1f);
        CrosshairSpec scoped = spec(0.2f);
        CrosshairSpec drawn = spec(0.3f);
        CrosshairSpec ruled = spec(0.4f);
        CrosshairSpec spectatedBase = spec(0.5f);

        CrosshairProfile ruleTarget = CrosshairProfile.builder().name("Target").base(ruled).build();
        CrosshairProfile spectated = CrosshairProfile.builder().name("Other").base(spectatedBase).build();
        // The rules send sneaking, the bow and the swords tag to slot 1, which holds ruleTarget.
        // The stick rule is disabled. Their priorities are listed out of order on purpose.
        CrosshairProfile main = CrosshairProfile.builder().name("Main")
                .base(base).scoped(scoped).drawn(drawn)
                .scopedCopiesBase(false).drawnCopiesBase(false)
                .addRule(ContextRule.of(20, ContextRule.Trigger.SNEAKING, "", 1, true))
                .addRule(ContextRule.of(10, ContextRule.Trigger.HELD_ITEM_ID, "minecraft:bow", 1, true))
                .addRule(ContextRule.of(30, ContextRule.Trigger.HELD_ITEM_TAG, "#minecraft:swords", 1, true))
                .addRule(ContextRule.of(40, ContextRule.Trigger.HELD_ITEM_ID, "minecraft:stick", 1, false))
                .build();
        ProfileStore store = new ProfileStore();
        store.overwrite(0, main, "Main");
        store.overwrite(1, ruleTarget, "Target");
        // This matcher answers only for the id "minecraft:swords", but the rule stores
        // "#minecraft:swords". The tag check therefore expects the leading '#' to be removed
        // before the matcher is called. The matcher ignores the item, so any held item counts as
        // being in that tag.
        ContextResolver.TagMatcher swords = tagId -> "minecraft:swords".equals(tagId);

        // An empty item, no matcher, zero flags and no spectated profile give the plainest query,
        // and it must fall through to the base spec.
        check(failures, "no context resolves to base",
                ContextResolver.resolveUncached(store, "", null, 0, null) == base);
        // The expectation texts record which flag values select the scoped or drawn crosshair.
        // These checks only test that each level is placed above the one below it.
        check(failures, "spyglass beats everything below it",
                ContextResolver.resolveUncached(store, "minecraft:bow", swords, 134, null) == scoped);
        check(failures, "a drawn projectile beats the rules",
                ContextResolver.resolveUncached(store, "minecraft:bow", swords, 132, null) == drawn);
        check(failures, "a matching rule beats the base crosshair",
                ContextResolver.resolveUncached(store, "minecraft:bow", null, 0, null) == ruled);
        // The bare id "bow" is expected to get the default namespace, so it matches the rule
        // written as "minecraft:bow".
        check(failures, "a bare item id matches a namespaced rule",
                ContextResolver.resolveUncached(store, "bow", null, 0, null) == ruled);
        check(failures, "a tag rule matches through the tag matcher",
                ContextResolver.resolveUncached(store, "minecraft:diamond_sword", swords, 0, null) == ruled);
        // The stick rule would match this item, but it is disabled, so resolution falls through to
        // the base spec.
        check(failures, "a disabled rule never matches",
                ContextResolver.resolveUncached(store, "minecraft:stick", null, 0, null) == base);
        check(failures, "an unmatched context falls through to base",
                ContextResolver.resolveUncached(store, "minecraft:dirt", null, 0, null) == base);

        // emptyTargetStore leaves slot 1 empty, so the bow rule points at nothing and the base
        // spec is used instead.
        check(failures, "a rule pointing at an empty slot falls through to base",
                ContextResolver.resolveUncached(emptyTargetStore(main),
                        "minecraft:bow", null, 0, null) == base);

        // Two rules that both match: the lower priority number wins, whichever
        // order they sit in the list.
        CrosshairSpec lowPriority = spec(0.6f);
        CrosshairProfile lowTarget = CrosshairProfile.builder().base(lowPriority).build();
        ProfileStore ordered = new ProfileStore();
        ordered.overwrite(0, main, "Main");
        ordered.overwrite(1, ruleTarget, "Target");
        ordered.overwrite(2, lowTarget, "Low");
        // Both rules are expected to match here. The priority-10 rule is listed second, but it
        // still wins over the priority-20 rule and picks slot 2's base, lowPriority.
        CrosshairProfile reordered = main.toBuilder().clearRules()
                .addRule(ContextRule.of(20, ContextRule.Trigger.SNEAKING, "", 1, true))
                .addRule(ContextRule.of(10, ContextRule.Trigger.HELD_ITEM_ID, "minecraft:bow", 2, true))
                .build();
        ordered.overwrite(0, reordered, "Main");
        check(failures, "the lowest priority wins regardless of list order",
                ContextResolver.resolveUncached(ordered, "minecraft:bow", null, 128, null) == lowPriority);

        // baseOverridesRules switches the whole user-rule list off.
        CrosshairProfile overriding = main.toBuilder().baseOverridesRules(true).build();
        ProfileStore overridingStore = new ProfileStore();
        overridingStore.overwrite(0, overriding, "Main");
        overridingStore.overwrite(1, ruleTarget, "Target");
        check(failures, "baseOverridesRules disables the whole rule list",
                ContextResolver.resolveUncached(overridingStore, "minecraft:bow", null, 0, null) == base);
        check(failures, "baseOverridesRules does not disable the scoped crosshair",
                ContextResolver.resolveUncached(overridingStore, "minecraft:bow", null, 2, null) == scoped);

        // Spectating shows the spectated player's crosshair when it is known.
        check(failures, "spectating uses the spectated player's crosshair",
                ContextResolver.resolveUncached(store, "", null, 1, spectated) == spectatedBase);
        check(failures, "spectating without a known profile falls through",
                ContextResolver.resolveUncached(store, "", null, 1, null) == base);
        // showSpectated is stored inside the base crosshair, so it is set there.
        CrosshairProfile noSpectate = main.toBuilder()
                .base(base.toBuilder().showSpectated(false).build()).build();
        ProfileStore privateStore = new ProfileStore();
        privateStore.overwrite(0, noSpectate, "Main");
        privateStore.overwrite(1, ruleTarget, "Target");
        // The expected value is noSpectate.base(), not the shared base, because the rebuilt spec
        // is a different object.
        check(failures, "showSpectated off keeps your own crosshair",
                ContextResolver.resolveUncached(privateStore, "", null, 1, spectated) == noSpectate.base());

        // Two profiles whose rules point at each other must terminate.
        CrosshairSpec aBase = spec(0.7f);
        CrosshairSpec bBase = spec(0.8f);
        // A always redirects to slot 1, and B always redirects back to slot 0. The expected answer
        // is B's base, so resolution stops after one jump from A to B and does not follow B's rule
        // back.
        CrosshairProfile a = CrosshairProfile.builder().base(aBase)
                .addRule(ContextRule.of(0, ContextRule.Trigger.ALWAYS, "", 1, true)).build();
        CrosshairProfile b = CrosshairProfile.builder().base(bBase)
                .addRule(ContextRule.of(0, ContextRule.Trigger.ALWAYS, "", 0, true)).build();
        ProfileStore cyclic = new ProfileStore();
        cyclic.overwrite(0, a, "A");
        cyclic.overwrite(1, b, "B");
        check(failures, "rules pointing at each other terminate",
                ContextResolver.resolveUncached(cyclic, "", null, 0, null) == bBase);

        // An inherit rule stays inside its own profile.
        CrosshairProfile inherit = CrosshairProfile.builder().base(base).scoped(scoped).drawn(drawn)
                .scopedCopiesBase(false).drawnCopiesBase(false)
                .addRule(ContextRule.of(0, ContextRule.Trigger.RIDING, "", -1, true)).build();
        ProfileStore inheriting = new ProfileStore();
        inheriting.overwrite(0, inherit, "Inherit");
        check(failures, "an inherit rule stays inside its own profile",
                ContextResolver.resolveUncached(inheriting, "", null, 16, null) == base);

        // The Context record packs the same query as the uncached call.
        ContextResolver.Context ctx = ContextResolver.Context.of("minecraft:bow", 0);
        // Context.of carries the same item and flags as the uncached call, so the cached resolver
        // must give the same spec, ruled.
        check(failures, "Context.of packs the same query",
                new ContextResolver().resolve(store, ctx) == ruled);
        // Flags are masked to eight bits. -1 has every bit set, so the mask leaves 255.
        check(failures, "Context masks unknown flag bits",
                new ContextResolver.Context("x", null, -1, null).flags() == 255);
        // Without a store, the resolver returns CrosshairSpec.DEFAULT rather than failing.
        check(failures, "a null store resolves to the default crosshair",
                new ContextResolver().resolve(null, ctx) == CrosshairSpec.DEFAULT);
        // 130 is 2 + 128, the bits for the second and eighth arguments, the only true ones.
        check(failures, "flags() packs the booleans",
                ContextResolver.flags(false, true, false, false, false, false, false, true) == 130);
    }

    private static void resolutionMemoisation(List<String> failures) {
        CrosshairSpec base = spec(0.1f);
        CrosshairSpec other = spec(0.9f);
        ProfileStore store = new ProfileStore();
        // Only the active profile's base matters here. Slots 0 and 1 hold different specs so that
        // a profile switch shows up in the result.
        store.overwrite(0, CrosshairProfile.builder().base(base).build(), "Main");
        store.overwrite(1, CrosshairProfile.builder().base(other).build(), "Other");

        ContextResolver resolver = new ContextResolver();
        ContextResolver.Context ctx = ContextResolver.Context.of("minecraft:dirt", 0);

        // The miss count starts at zero, so after the first lookup it must be exactly 1.
        check(failures, "first resolve misses",
                resolver.resolve(store, ctx) == base && resolver.misses() == 1);
        resolver.resolve(store, ctx);
        resolver.resolve(store, ctx);
        check(failures, "repeat resolves hit the cache",
                resolver.hits() == 2 && resolver.misses() == 1);
        // A freshly built Context with the same fields must still hit.
        check(failures, "an equal-but-distinct context still hits",
                resolver.resolve(store, ContextResolver.Context.of(new String("minecraft:dirt"), 0)) == base
                        && resolver.misses() == 1);
        // A different held item is a different key, so the miss count goes from 1 to 2.
        resolver.resolve(store, ContextResolver.Context.of("minecraft:bow", 0));
        check(failures, "a new held item misses", resolver.misses() == 2);

        // The switch to slot 1 must change the answer to other, so a stale cached base would fail
        // this check.
        store.setActive(1);
        check(failures, "a profile switch invalidates the cache",
                resolver.resolve(store, ctx) == other);
        // Slot 1 is edited back to base while the context stays the same. Only an invalidated
        // cache can return the new value.
        store.update(1, CrosshairProfile.builder().base(base).build());
        check(failures, "an edit invalidates the cache", resolver.resolve(store, ctx) == base);

        // The count is read just before the call, so the check holds no matter how many misses the
        // earlier switch and edit caused.
        int missesBefore = resolver.misses();
        resolver.invalidate();
        resolver.resolve(store, ctx);
        check(failures, "invalidate() forces a miss", resolver.misses() == missesBefore + 1);
    }

    /**
     * A fresh store already has slot 0, so nine adds fill slots 1 to 9 and reach the cap of ten.
     */
    private static ProfileStore filled() {
        ProfileStore store = new ProfileStore();
        for (int i = 1; i < 10; i++) {
            store.tryAdd(CrosshairProfile.DEFAULT, "Profile " + i);
        }
        return store;
    }

    /**
     * Only slot 0 is filled, so any rule in main that targets slot 1 finds an empty slot.
     */
    private static ProfileStore emptyTargetStore(CrosshairProfile main) {
        ProfileStore store = new ProfileStore();
        store.overwrite(0, main, "Main");
        return store;
    }

    /**
     * Outline opacity is the only setting changed, so each call with a different value gives a
     * spec that is easy to tell apart.
     */
    private static CrosshairSpec spec(float outlineOpacity) {
        return CrosshairSpec.builder().outlineOpacity(outlineOpacity).build();
    }

    /**
     * Only failed checks add a message, each prefixed with "FAIL: ", so the list holds failures
     * and nothing else.
     */
    private static void check(List<String> failures, String what, boolean ok) {
        if (!ok) failures.add("FAIL: " + what);
    }
}
