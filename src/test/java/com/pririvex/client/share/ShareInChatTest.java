package com.pririvex.client.share;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.testing.Screens;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 13's chat part: Share in Chat, then Send Now, sends the code through the connection. */
class ShareInChatTest {

    @TempDir
    Path gameDir;

    @Test
    void sendNowNeedsAWorldAndThenSendsTheCode() {
        Minecraft mc = new Minecraft(gameDir.toFile());
        PririVex.get().reload();
        GuiBootstrap.openExport(null);
        Screens.click("Share in Chat");
        assertFalse(Screens.widget("Send Now").active);
        assertTrue(Screens.texts().contains("Join a world to send this in chat."), Screens.texts().toString());

        mc.joinWorld();
        mc.tick();
        Screens.click("Send Now");
        assertEquals(List.of(ChatSender.codeFor(PririVex.get().activeSlot().namedProfile())), mc.getConnection().sent);
    }
}
