// Stand-in for the game (Minecraft): the sound engine; it only counts what was played.
package net.minecraft.client.sounds;

public class SoundManager {

    private int played;

    public void play(String soundId) {
        played++;
    }

    public int played() {
        return played;
    }
}
