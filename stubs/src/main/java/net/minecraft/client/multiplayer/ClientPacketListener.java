// Stand-in for the game (Minecraft): the connection to the server; it records what the client sends.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

public class ClientPacketListener {

    public final List<String> sent = new ArrayList<>();

    public void sendChat(String message) {
        sent.add(message);
    }

    /** A command, without its leading slash. */
    public void sendCommand(String command) {
        sent.add("/" + command);
    }
}
