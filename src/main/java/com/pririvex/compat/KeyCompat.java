package com.pririvex.compat;

import net.minecraft.client.KeyMapping;

/** Builds the mod's key mappings. */
public final class KeyCompat {

    /** The category the mod's mappings are listed under in the Controls screen. */
    public static final String CATEGORY = "key.categories.pririvex";

    private KeyCompat() {
    }

    /** A mapping with no default key, in the mod's own category. */
    public static KeyMapping createUnbound(String translationKey) {
        return new KeyMapping(translationKey, KeyMapping.UNBOUND, CATEGORY);
    }
}
