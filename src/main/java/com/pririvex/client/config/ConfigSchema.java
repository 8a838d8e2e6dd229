package com.pririvex.client.config;

import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.Defaults;
import com.pririvex.core.profile.ContextResolver;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The on-disk shape of {@code pririvex.json}.
 *
 * <p>A plain data holder: the store converts to and from its own state, and the
 * JSON side is a {@code Map&lt;String,Object&gt;} tree. Immutable; every setter
 * returns a copy.
 *
 * <p>A profile whose code will not decode becomes the default crosshair with a
 * warning; a missing key takes its default; an unknown binding key is kept; a
 * file from a newer build still loads.
 *
 * <p>The crosshair itself is stored as its share code string, so the code a user
 * shares and the line in this file mean the same thing and go through the same
 * validation.
 */
public record ConfigSchema(
        int configVersion,
        boolean enabled,
        int activeSlot,
        boolean vanillaAttackIndicator,
        boolean fixVanillaAlignment,
        List<Entry> profiles,
        Map<String, Integer> bindings
) {

    /** Schema version this code writes. */
    public static final int CURRENT_VERSION = 1;

    /** Oldest schema version this code still knows how to read. */
    public static final int MIN_VERSION = 1;

    /** File name under the game's config directory. */
    public static final String FILE_NAME = "pririvex.json";

    /** How many profiles a file may carry. */
    public static final int MAX_ENTRIES = 10;

    /** Longest code string accepted from disk; keeps one bad line off the heap. */
    public static final int MAX_CODE_LENGTH = 16 * 1024;

    public static final String KEY_CONFIG_VERSION = "configVersion";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_ACTIVE_SLOT = "activeSlot";
    public static final String KEY_VANILLA_ATTACK_INDICATOR = "vanillaAttackIndicator";
    public static final String KEY_FIX_VANILLA_ALIGNMENT = "fixVanillaAlignment";
    public static final String KEY_PROFILES = "profiles";
    public static final String KEY_BINDINGS = "bindings";

    public static final String KEY_ENTRY_SLOT = "slot";
    public static final String KEY_ENTRY_NAME = "name";
    public static final String KEY_ENTRY_CODE = "code";

    // ---- context binding keys ---------------------------------------------

    public static final String BIND_DEFAULT = "default";
    public static final String BIND_SPYGLASS = "spyglass";
    public static final String BIND_BOW = "bow";
    public static final String BIND_TRIDENT = "trident";
    public static final String BIND_CROSSBOW_CHARGED = "crossbow_charged";
    public static final String BIND_RIDING = "riding";
    public static final String BIND_UNDERWATER = "underwater";
    public static final String BIND_ELYTRA = "elytra";
    public static final String BIND_SNEAKING = "sneaking";

    /** All binding keys, in the order they are written to the file. */
    public static final List<String> BINDING_KEYS = List.of(
            BIND_DEFAULT, BIND_SPYGLASS, BIND_BOW, BIND_TRIDENT,
            BIND_CROSSBOW_CHARGED, BIND_RIDING, BIND_UNDERWATER, BIND_ELYTRA, BIND_SNEAKING);

    /**
     * The context bindings, i.e. everything except {@link #BIND_DEFAULT}, in the
     * order {@link #boundSlot} checks them.
     */
    public static final List<String> CONTEXT_BINDING_KEYS = List.of(
            BIND_SPYGLASS, BIND_BOW, BIND_TRIDENT, BIND_CROSSBOW_CHARGED,
            BIND_ELYTRA, BIND_UNDERWATER, BIND_RIDING, BIND_SNEAKING);

    /** A binding that means "this context does not change the active profile". */
    public static final int BINDING_INHERIT = -1;

    /** What a fresh install writes: one default crosshair in slot 0. */
    public static final ConfigSchema DEFAULTS = new ConfigSchema(
            CURRENT_VERSION,
            false,
            0,
            true,
            false,
            List.of(new Entry(ProfileStore.DEFAULT_SLOT, ProfileStore.DEFAULT_SLOT_NAME, Defaults.DEFAULT_CODE)),
            Map.of());

    /**
     * Clamps/copies on construction; both the disk reader and the programmatic
     * {@link #fromStore} contract can produce out-of-range values.
     */
    public ConfigSchema {
        // Versions below MIN_VERSION are raised to it. A newer version is kept as is so that
        // migrated() can still see it and warn.
        configVersion = configVersion < MIN_VERSION ? MIN_VERSION : configVersion;
        // Clamping here means withActiveSlot and fromTree never need their own range check on the
        // active slot.
        activeSlot = Clamp.profileSlot(activeSlot);
        // Both freeze helpers copy into new collections, so later changes to the caller's list or
        // map do not reach this record.
        profiles = freezeEntries(profiles);
        bindings = freezeBindings(bindings);
    }

    /**
     * Null elements are dropped rather than rejected, so toTree and applyTo can call entry
     * accessors without null checks.
     */
    private static List<Entry> freezeEntries(List<Entry> raw) {
        if (raw == null || raw.isEmpty()) {
            return List.of();
        }
        List<Entry> out = new ArrayList<>(raw.size());
        for (int i = 0; i < raw.size(); i++) {
            Entry entry = raw.get(i);
            if (entry != null) {
                out.add(entry);
            }
        }
        return Collections.unmodifiableList(out);
    }

    /**
     * An entry with a null key or a null value is dropped, and the incoming order is kept for
     * writing.
     */
    private static Map<String, Integer> freezeBindings(Map<String, Integer> raw) {
        if (raw == null || raw.isEmpty()) {
            return Map.of();
        }
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : raw.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return Collections.unmodifiableMap(out);
    }

    // -----------------------------------------------------------------------
    // Bitmask context bindings
    // -----------------------------------------------------------------------

    /**
     * The context bit a binding key watches, or {@code 0} for {@code default}
     * and unknown keys. Bow and trident share the same bit.
     */
    public static int bindingFlag(String key) {
        // A null key is mapped to "" so the switch does not throw. It then falls through to 0,
        // like any unknown key.
        return switch (key == null ? "" : key) {
            case BIND_SPYGLASS -> ContextResolver.FLAG_USING_SPYGLASS;
            // Because bow and trident share one bit, a bound bow slot always shadows a bound trident
            // slot, since bow is checked first in CONTEXT_BINDING_KEYS.
            case BIND_BOW, BIND_TRIDENT -> ContextResolver.FLAG_DRAWING_BOW;
            case BIND_CROSSBOW_CHARGED -> ContextResolver.FLAG_CROSSBOW_CHARGED;
            case BIND_RIDING -> ContextResolver.FLAG_RIDING;
            case BIND_UNDERWATER -> ContextResolver.FLAG_UNDERWATER;
            case BIND_ELYTRA -> ContextResolver.FLAG_ELYTRA;
            case BIND_SNEAKING -> ContextResolver.FLAG_SNEAKING;
            // default also lands here, so it never fires in boundSlot.
            default -> 0;
        };
    }

    /** True when a key is one this build can act on. */
    public static boolean isKnownBinding(String key) {
        return key != null && BINDING_KEYS.contains(key);
    }

    /**
     * The slot bound to the first matching context, or {@link #BINDING_INHERIT}
     * when no binding fires for the given flags.
     *
     * <p>Bindings are checked in {@link #CONTEXT_BINDING_KEYS} order; the first
     * one whose bit is set wins.
     */
    public static int boundSlot(Map<String, Integer> bindings, int flags) {
        if (bindings == null || bindings.isEmpty()) {
            return BINDING_INHERIT;
        }
        for (int i = 0; i < CONTEXT_BINDING_KEYS.size(); i++) {
            String key = CONTEXT_BINDING_KEYS.get(i);
            Integer slot = bindings.get(key);
            // A negative value is an inherit binding. Skipping it lets a later context in the
            // order still fire.
            if (slot == null || slot < 0) {
                continue;
            }
            int flag = bindingFlag(key);
            // Example: flags FLAG_UNDERWATER | FLAG_SNEAKING with both bound returns the
            // underwater slot, because underwater comes first in the order.
            if (flag != 0 && (flags & flag) != 0) {
                return slot;
            }
        }
        return BINDING_INHERIT;
    }

    // -----------------------------------------------------------------------
    // Conversion to and from live objects
    // -----------------------------------------------------------------------

    /**
     * Captures every slot the store holds, encoded as share codes, together with
     * the given settings.
     */
    public static ConfigSchema fromStore(
            ProfileStore store,
            boolean enabled,
            boolean vanillaAttackIndicator,
            boolean fixVanillaAlignment,
            Map<String, Integer> bindings) {
        // A null store returns DEFAULTS and discards the settings and bindings passed in.
        if (store == null) {
            return DEFAULTS;
        }
        List<ProfileSlot> slots = store.slots();
        List<Entry> entries = new ArrayList<>(slots.size());
        for (int i = 0; i < slots.size(); i++) {
            entries.add(Entry.of(slots.get(i)));
        }
        return new ConfigSchema(
                CURRENT_VERSION,
                enabled,
                store.activeIndex(),
                vanillaAttackIndicator,
                fixVanillaAlignment,
                entries,
                sanitizeBindings(bindings, null));
    }

    /**
     * Replaces the store's user slots with this file's contents.
     *
     * @return warnings about profiles that could not be applied
     */
    public List<String> applyTo(ProfileStore store) {
        List<String> warnings = new ArrayList<>();
        if (store == null) {
            return warnings;
        }
        // The reset runs first, so a slot the file does not mention goes back to its default
        // instead of keeping what the store held.
        store.resetToDefaults();
        // The store adopts entries in slot order; a hand-shuffled file must not
        // decide which profile survives a bounds clamp or an overwrite.
        List<Entry> ordered = new ArrayList<>(profiles);
        ordered.sort((a, b) -> Integer.compare(a.slot(), b.slot()));
        // The cap matches readEntries. A schema built in code with more entries only has its
        // lowest slots applied.
        for (int i = 0; i < ordered.size() && i < MAX_ENTRIES; i++) {
            Entry entry = ordered.get(i);
            CodecResult result = CodeReader.decodeAny(entry.code());
            // A failed decode still overwrites the slot with the default crosshair, so the slot
            // and the name from the file survive.
            CrosshairProfile profile = result.profileOr(CrosshairProfile.DEFAULT);
            if (!result.isOk()) {
                warnings.add("Profile in slot " + entry.slot() + " could not be read ("
                        + result.reasonOrNull() + "); it has been reset to the default crosshair.");
            }
            store.overwrite(entry.slot(), profile, entry.name());
        }
        // No warning is added when setActive fails but the store's active index already equals the
        // wanted slot.
        if (!store.setActive(activeSlot) && activeSlot != store.activeIndex()) {
            warnings.add("Active profile slot " + activeSlot + " is empty; slot "
                    + store.activeIndex() + " is active instead.");
        }
        return warnings;
    }

    // -----------------------------------------------------------------------
    // Versioning
    // -----------------------------------------------------------------------

    /**
     * Brings a file's version to {@link #CURRENT_VERSION}. There is nothing to
     * convert yet; a file from a newer build only adds a warning that its unknown
     * settings will be dropped on save.
     */
    public ConfigSchema migrated(List<String> warnings) {
        if (configVersion == CURRENT_VERSION) {
            return this;
        }
        if (configVersion > CURRENT_VERSION && warnings != null) {
            // Only top-level keys read by fromTree reach toTree, which is why settings from a
            // newer build are lost on save.
            warnings.add("Config file version " + configVersion + " was written by a newer build of "
                    + "Valorant Crosshair Mod; settings this build does not understand will be "
                    + "dropped when it saves.");
        }
        // The rebuilt copy carries CURRENT_VERSION, so the next save writes the current version
        // number.
        return new ConfigSchema(
                CURRENT_VERSION, enabled, activeSlot, vanillaAttackIndicator, fixVanillaAlignment, profiles, bindings);
    }

    // -----------------------------------------------------------------------
    // Immutable updates
    // -----------------------------------------------------------------------

    public ConfigSchema withEnabled(boolean value) {
        return new ConfigSchema(
                configVersion, value, activeSlot, vanillaAttackIndicator, fixVanillaAlignment, profiles, bindings);
    }

    public ConfigSchema withActiveSlot(int value) {
        return new ConfigSchema(
                configVersion, enabled, value, vanillaAttackIndicator, fixVanillaAlignment, profiles, bindings);
    }

    public ConfigSchema withVanillaAttackIndicator(boolean value) {
        return new ConfigSchema(
                configVersion, enabled, activeSlot, value, fixVanillaAlignment, profiles, bindings);
    }

    public ConfigSchema withFixVanillaAlignment(boolean value) {
        return new ConfigSchema(
                configVersion, enabled, activeSlot, vanillaAttackIndicator, value, profiles, bindings);
    }

    public ConfigSchema withBindings(Map<String, Integer> value) {
        return new ConfigSchema(
                configVersion, enabled, activeSlot, vanillaAttackIndicator, fixVanillaAlignment, profiles,
                sanitizeBindings(value, null));
    }

    // -----------------------------------------------------------------------
    // Tree <-> schema
    // -----------------------------------------------------------------------

    /** Renders this schema as the map tree the JSON layer serialises. */
    public Map<String, Object> toTree() {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put(KEY_CONFIG_VERSION, configVersion);
        root.put(KEY_ENABLED, enabled);
        root.put(KEY_ACTIVE_SLOT, activeSlot);
        root.put(KEY_VANILLA_ATTACK_INDICATOR, vanillaAttackIndicator);
        root.put(KEY_FIX_VANILLA_ALIGNMENT, fixVanillaAlignment);

        // Profiles are written in list order, not sorted by slot; applyTo sorts them on load.
        List<Object> entries = new ArrayList<>(profiles.size());
        for (int i = 0; i < profiles.size(); i++) {
            Entry entry = profiles.get(i);
            Map<String, Object> node = new LinkedHashMap<>();
            node.put(KEY_ENTRY_SLOT, entry.slot());
            node.put(KEY_ENTRY_NAME, entry.name());
            node.put(KEY_ENTRY_CODE, entry.code());
            entries.add(node);
        }
        root.put(KEY_PROFILES, entries);

        // Known keys in a fixed order first, then anything this build does not
        // know about, so unknown bindings survive a save.
        Map<String, Object> binds = new LinkedHashMap<>();
        for (int i = 0; i < BINDING_KEYS.size(); i++) {
            String key = BINDING_KEYS.get(i);
            Integer slot = bindings.get(key);
            if (slot != null) {
                binds.put(key, slot);
            }
        }
        // The LinkedHashMap keeps insertion order, so known keys stay ahead of unknown ones in the
        // file.
        for (Map.Entry<String, Integer> e : bindings.entrySet()) {
            if (!binds.containsKey(e.getKey())) {
                binds.put(e.getKey(), e.getValue());
            }
        }
        root.put(KEY_BINDINGS, binds);
        return root;
    }

    /**
     * Builds a schema from a parsed tree. Never fails: a missing or wrongly typed
     * field takes its default, and a {@code null} or empty tree yields
     * {@link #DEFAULTS}.
     *
     * @param tree parsed JSON root, or {@code null}
     * @param warnings sink for warnings, or {@code null}
     */
    public static ConfigSchema fromTree(Map<String, Object> tree, List<String> warnings) {
        // An empty tree returns DEFAULTS without any warning, the same as a null tree.
        if (tree == null || tree.isEmpty()) {
            return DEFAULTS;
        }
        // A file without a version number is treated as the current version, not the oldest.
        int version = intOr(tree.get(KEY_CONFIG_VERSION), CURRENT_VERSION);
        boolean enabled = boolOr(tree.get(KEY_ENABLED), DEFAULTS.enabled());
        int activeSlot = intOr(tree.get(KEY_ACTIVE_SLOT), 0);
        boolean indicator = boolOr(tree.get(KEY_VANILLA_ATTACK_INDICATOR), DEFAULTS.vanillaAttackIndicator());
        boolean fixAlignment = boolOr(tree.get(KEY_FIX_VANILLA_ALIGNMENT), DEFAULTS.fixVanillaAlignment());
        List<Entry> entries = readEntries(tree.get(KEY_PROFILES), warnings);
        if (entries.isEmpty()) {
            entries = DEFAULTS.profiles();
            // A file with no profiles key gets the default silently. Only an array that is present
            // but unreadable produces a warning.
            if (warnings != null && tree.containsKey(KEY_PROFILES)) {
                warnings.add("No readable profiles in the config file; "
                        + "the default crosshair has been restored.");
            }
        }
        Map<String, Integer> binds = readBindings(tree.get(KEY_BINDINGS), warnings);
        return new ConfigSchema(version, enabled, activeSlot, indicator, fixAlignment, entries, binds);
    }

    /** Reads the {@code profiles} array, one element at a time, never throwing. */
    private static List<Entry> readEntries(Object raw, List<String> warnings) {
        List<Entry> out = new ArrayList<>(MAX_ENTRIES);
        if (!(raw instanceof List<?> list)) {
            return out;
        }
        // Indexing used[] relies on Clamp.profileSlot returning a slot below MAX_ENTRIES.
        boolean[] used = new boolean[MAX_ENTRIES];
        for (int i = 0; i < list.size(); i++) {
            Object element = list.get(i);
            if (!(element instanceof Map<?, ?> node)) {
                continue;
            }
            // A missing slot falls back to the element's position in the array, counting skipped
            // non-object elements. In [x, {...}], the object goes to slot 1.
            int slot = Clamp.profileSlot(intOr(node.get(KEY_ENTRY_SLOT), i));
            // A missing code yields the same code string that DEFAULTS uses.
            String code = strOr(node.get(KEY_ENTRY_CODE), Defaults.DEFAULT_CODE);
            String name = strOr(node.get(KEY_ENTRY_NAME), "");
            if (used[slot]) {
                // Two profiles want the same slot: keep the later one, and say so.
                if (warnings != null) {
                    warnings.add("Two profiles claim slot " + slot + "; the later one wins.");
                }
                // Removing the earlier entry keeps at most one entry per slot in the result.
                for (int j = 0; j < out.size(); j++) {
                    if (out.get(j).slot() == slot) {
                        out.remove(j);
                        break;
                    }
                }
            }
            used[slot] = true;
            out.add(new Entry(slot, name, code));
            // The cap counts kept entries, not array elements. The warning fires whenever any
            // element remains, even one that would have been skipped.
            if (out.size() >= MAX_ENTRIES) {
                if (warnings != null && i + 1 < list.size()) {
                    warnings.add("The config file holds more than " + MAX_ENTRIES
                            + " profiles; the extra ones were ignored.");
                }
                break;
            }
        }
        return out;
    }

    private static Map<String, Integer> readBindings(Object raw, List<String> warnings) {
        if (!(raw instanceof Map)) {
            return Map.of();
        }
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) raw).entrySet()) {
            if (!(e.getKey() instanceof String key)) {
                continue;
            }
            if (!(e.getValue() instanceof Number) && !(e.getValue() instanceof String)) {
                continue;
            }
            // A non-numeric string falls back to BINDING_INHERIT before clamping.
            int slot = Clamp.profileSlotOrInherit(intOr(e.getValue(), BINDING_INHERIT));
            if (!isKnownBinding(key) && warnings != null) {
                warnings.add("Unknown context binding \"" + key + "\" was kept but will have no effect.");
            }
            // Unknown keys are kept so that toTree writes them back unchanged.
            out.put(key, slot);
        }
        return Collections.unmodifiableMap(out);
    }

    /**
     * Keeps every non-null key the caller passed; values are clamped rather than
     * dropped, and a missing value becomes {@link #BINDING_INHERIT}.
     */
    private static Map<String, Integer> sanitizeBindings(Map<String, Integer> raw, List<String> warnings) {
        if (raw == null || raw.isEmpty()) {
            return Map.of();
        }
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : raw.entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            // A null value becomes an inherit binding rather than dropping the key.
            int slot = e.getValue() == null
                    ? BINDING_INHERIT
                    : Clamp.profileSlotOrInherit(e.getValue());
            if (!isKnownBinding(e.getKey()) && warnings != null) {
                warnings.add("Unknown context binding \"" + e.getKey() + "\" was kept but will have no effect.");
            }
            out.put(e.getKey(), slot);
        }
        return Collections.unmodifiableMap(out);
    }

    // -----------------------------------------------------------------------
    // Lenient scalar readers
    // -----------------------------------------------------------------------

    /** Number (rounded and clamped to the int range) or numeric string. */
    public static int intOr(Object raw, int fallback) {
        if (raw instanceof Number) {
            double d = ((Number) raw).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return fallback;
            }
            // Math.rint rounds half to even, so 2.5 reads as 2 and 3.5 as 4. A value of 1e12
            // clamps to Integer.MAX_VALUE.
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.rint(d)));
        }
        if (raw instanceof String) {
            try {
                // Strings are trimmed but must be whole numbers: " 7 " reads as 7, while "2.5"
                // gives the fallback.
                return Integer.parseInt(((String) raw).trim());
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    /** Boolean, a number (non-zero is true), or "true"/"false" in any case. */
    public static boolean boolOr(Object raw, boolean fallback) {
        if (raw instanceof Boolean) {
            return (Boolean) raw;
        }
        if (raw instanceof Number) {
            // NaN compares unequal to 0.0, so a NaN value reads as true.
            return ((Number) raw).doubleValue() != 0.0;
        }
        if (raw instanceof String) {
            String s = ((String) raw).trim();
            // Only "true" and "false" are recognised; "yes" or "1" as a string gives the fallback.
            if (s.equalsIgnoreCase("true")) {
                return true;
            }
            if (s.equalsIgnoreCase("false")) {
                return false;
            }
        }
        return fallback;
    }

    /** String, or any scalar rendered as its text; anything else becomes the fallback. */
    public static String strOr(Object raw, String fallback) {
        if (raw instanceof String) {
            return (String) raw;
        }
        if (raw instanceof Number || raw instanceof Boolean) {
            // 5 becomes "5" and true becomes "true"; null, lists and maps take the fallback.
            return String.valueOf(raw);
        }
        return fallback;
    }

    /**
     * One stored profile: the code string is the crosshair, exactly as the user
     * shares it.
     */
    public record Entry(int slot, String name, String code) {

        public Entry {
            slot = Clamp.profileSlot(slot);
            name = CrosshairProfile.sanitizeName(name);
            // Normalising runs before the length check, so the cap applies to the normalised text.
            code = CodeReader.normalize(code);
            // The cap is 16 * 1024 = 16384 characters. The shortened code still goes through
            // decoding in applyTo, which warns and uses the default if it fails.
            if (code.length() > MAX_CODE_LENGTH) {
                // Keep only the front of an oversized code.
                code = code.substring(0, MAX_CODE_LENGTH);
            }
        }

        /** Converts a live slot into a file entry by encoding its profile. */
        public static Entry of(ProfileSlot slot) {
            // The slot's index goes through the same clamp as an entry read from disk.
            return new Entry(slot.index(), slot.name(), CodeWriter.encode(slot.profile()));
        }
    }
}
