// Stand-in for the game (Minecraft): the sound engine. The stand-in has no audio, so it plays nothing.
package net.minecraft.client.sounds;

public class SoundManager {

    public void play(String soundId) {
    }
}
