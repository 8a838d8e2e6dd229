// Stand-in for the game (Minecraft): the client's world, a plain list of entities.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public class ClientLevel {

    public final List<Entity> entities = new ArrayList<>();

    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }
}
