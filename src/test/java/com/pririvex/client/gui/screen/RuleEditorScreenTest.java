/*
 * Edits the context rules of the slot-0 profile in the rule editor opened from the manager. Rules
 * are added; a typed value is checked before it is applied; trigger and target are switched by
 * clicking to the right of their controls; a rule is toggled, moved up and removed; and the result
 * is saved.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.core.model.ContextRule;
import com.pririvex.testing.InGame;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.pririvex.testing.Screens.click;
import static com.pririvex.testing.Screens.key;
import static com.pririvex.testing.Screens.screenName;
import static com.pririvex.testing.Screens.texts;
import static com.pririvex.testing.Screens.type;
import static com.pririvex.testing.Screens.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 14: the context rule editor, opened with Rules in the profile manager. */
class RuleEditorScreenTest extends InGame {

    @BeforeEach
    void openRules() {
        click("Manage");
        click("Rules");
    }

    /**
     * Reads the rules straight from the stored slot-0 profile, so each edit shows as soon as the
     * screen writes it.
     */
    private static List<ContextRule> rules() {
        return store().slotAt(0).profile().rules();
    }

    @Test
    void rulesAreAddedCheckedEditedReorderedAndSaved() throws Exception {
        click("Add");
        // A fresh rule holds minecraft:bow as its value, which the invalid text must not replace.
        assertEquals(1, rules().size());
        AbstractWidget value = widget("Value");
        click(value.getX() + 5, value.getY() + 5);
        key(KeyEvent.KEY_A, KeyEvent.MOD_CTRL);
        type("Not An Id!");
        // While the text is not a valid item id a message starting "Not an item id" shows and the
        // rule keeps its old value; a valid id is written at once.
        assertTrue(texts().stream().anyMatch(t -> t.startsWith("Not an item id")), texts().toString());
        assertEquals("minecraft:bow", rules().get(0).value(), "an invalid value reached the rule");
        key(KeyEvent.KEY_A, KeyEvent.MOD_CTRL);
        type("minecraft:crossbow");
        assertEquals("minecraft:crossbow", rules().get(0).value());

        // Clicks 8 pixels past the right edge of the Holding item control, changing the trigger to
        // HELD_ITEM_TAG; the same move on the target control sets the rule's profile slot to 0.
        click(widget("Holding item").getX() + widget("Holding item").getWidth() + 8, widget("Holding item").getY() + 5);
        assertEquals(ContextRule.Trigger.HELD_ITEM_TAG, rules().get(0).trigger());
        AbstractWidget target = widget("This profile");
        click(target.getX() + target.getWidth() + 8, target.getY() + 5);
        assertEquals(0, rules().get(0).profileSlot());
        click("Enabled");
        assertFalse(rules().get(0).enabled());

        click("Add");
        assertEquals(2, rules().size());
        // Up moves the new rule above the first, pushing the tag rule to index 1; Remove then
        // takes out the new rule, leaving only the tag rule.
        click("Up");
        assertEquals(ContextRule.Trigger.HELD_ITEM_TAG, rules().get(1).trigger());
        click("Remove");
        assertEquals(List.of(ContextRule.Trigger.HELD_ITEM_TAG), rules().stream().map(ContextRule::trigger).toList());

        click("Done");
        assertEquals("ProfileManagerScreen", screenName());
        // Done returns to the manager, and the config text must then contain the string "RL;".
        assertTrue(config().contains("RL;"), config());
    }
}
