// Stand-in for the game (Minecraft): the item registry (id <-> item).
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unknown items or ids give null here; the game's item registry gives air.
 */
public final class BuiltInRegistries {

    public static final Registry<Item> ITEM = new Registry<>();

    private BuiltInRegistries() {
    }

    public static final class Registry<T> {

        private final Map<String, T> byId = new LinkedHashMap<>();
        private final Map<T, Identifier> keys = new LinkedHashMap<>();

        public void register(String id, T value) {
            byId.put(id, value);
            keys.put(value, Identifier.parse(id));
        }

        public Identifier getKey(T value) {
            return keys.get(value);
        }

        public T getValue(Identifier id) {
            return byId.get(id.toString());
        }
    }
}
