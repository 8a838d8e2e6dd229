package com.pririvex.client.gui;

import com.pririvex.client.PririVex;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The home screen drawn through VanillaCanvas into the stand-in renderer, with its texts in place. */
class HomeScreenRenderTest {

    @TempDir
    Path gameDir;

    @Test
    void theHomeScreenDrawsItsTextsNotItsKeys() {
        Minecraft mc = new Minecraft(gameDir.toFile());
        PririVex.get().reload();
        GuiBootstrap.openHome();

        List<String> texts = new ArrayList<>();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB),
                427, 240, 2) {
            @Override
            public void drawString(Font font, String text, int x, int y, int argb, boolean shadow) {
                texts.add(text);
                super.drawString(font, text, x, y, argb, shadow);
            }
        };
        mc.screen.extractRenderState(graphics, 0, 0, 0);

        assertTrue(texts.containsAll(List.of("Custom Crosshairs", "Edit", "Manage", "Default")), texts.toString());
        assertTrue(texts.stream().noneMatch(t -> t.contains("pririvex.")), texts.toString());
    }
}
