// Stand-in for the game (Minecraft): the game options that the mod reads (key list, attack
// indicator, camera type). It keeps no options file: load() only runs the load hooks.
package net.minecraft.client;

public class Options {

    public final KeyMapping keyAttack = new KeyMapping("key.attack", 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", 0, "key.categories.gameplay");
    public final KeyMapping keyChat = new KeyMapping("key.chat", 84, "key.categories.multiplayer");
    public final KeyMapping[] keyMappings = {keyAttack, keyUse, keyChat};
    private final OptionInstance<AttackIndicatorStatus> attackIndicator =
            new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options() {
        load();
    }

    public void load() {
    }

    public OptionInstance<AttackIndicatorStatus> attackIndicator() {
        return attackIndicator;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType type) {
        cameraType = type;
    }

    /** As the Controls screen does: rebinds one mapping. */
    public void setKey(KeyMapping mapping, int key) {
        mapping.setKey(key);
    }
}
