// Stand-in for the game (Minecraft): a namespaced id such as minecraft:bow.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
