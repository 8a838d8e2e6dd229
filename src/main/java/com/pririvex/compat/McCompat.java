/*
 * Reads the running client into reusable output objects: player snapshots, swing records and
 * target observations. Each reader clears its output and fills it, and it returns false when there
 * is no player or the arguments are of the wrong game type. Mining progress comes from a source
 * installed separately and read through a volatile field. Chat goes out only after canSendChat
 * confirms a player and a connection.
 */
package com.pririvex.compat;

import com.pririvex.client.signal.PlayerSnapshot;
import com.pririvex.client.signal.SignalSampler;
import com.pririvex.core.hit.HitTracker;
import com.pririvex.core.model.TintSpec;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** Everything the mod reads from the running game, and the chat it sends. */
public final class McCompat {

    /** Reads the block-breaking progress (0-1) of a client. */
    @FunctionalInterface
    public interface MiningProgressSource {
        /**
         * Called only while the client has a game mode, and its result is copied into the snapshot
         * as it stands.
         */
        float progress(Minecraft mc);
    }

    /**
     * Volatile, so a source installed on one thread is seen by the thread that reads snapshots;
     * while it is null, miningProgress keeps its cleared value.
     */
    private static volatile MiningProgressSource miningProgress;

    private McCompat() {
    }

    /**
     * Passing null turns mining progress off again.
     */
    public static void setMiningProgressSource(MiningProgressSource source) {
        miningProgress = source;
    }

    /**
     * With no client the frame has no partial tick, so 0 is returned.
     */
    public static float partialTick(Minecraft mc) {
        return mc == null ? 0.0f : mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
    }

    /** Fills {@code out} from the local player, the options, the held item and the crosshair target. */
    public static boolean readPlayer(Minecraft mc, float partialTick, PlayerSnapshot out) {
        // Clearing first means a false return leaves an empty snapshot, and fields filled only in
        // some cases (item use, team colour, mining) never carry over from an earlier read.
        out.clear();
        LocalPlayer p = mc == null ? null : mc.player;
        if (p == null) {
            return false;
        }
        out.sneak = p.isShiftKeyDown();
        out.sprint = p.isSprinting();
        out.elytra = p.isFallFlying();
        out.onGround = p.onGround();
        out.swimming = p.isSwimming();
        out.underwater = p.isUnderWater();
        out.riding = p.isPassenger();
        out.spectator = p.isSpectator();
        out.firstPerson = mc.options.getCameraType().isFirstPerson();
        // This is the length of the x/z part of the per-tick motion. For example, a motion of
        // (0.3, -0.08, 0.4) gives 0.5.
        out.horizontalSpeed = p.getDeltaMovement().horizontalDistance();

        // Interpolated with the frame's partial tick, for smooth drawing.
        out.attackStrength = p.getAttackStrengthScale(partialTick);
        out.attackDelayTicks = p.getCurrentItemAttackStrengthDelay();
        AttackIndicatorStatus indicator = mc.options.attackIndicator().get();
        // The switch has no default, so a new indicator constant would stop this from compiling
        // rather than fall through silently.
        out.attackIndicator = switch (indicator) {
            case OFF -> PlayerSnapshot.INDICATOR_OFF;
            case CROSSHAIR -> PlayerSnapshot.INDICATOR_CROSSHAIR;
            case HOTBAR -> PlayerSnapshot.INDICATOR_HOTBAR;
        };
        // Taken at partial tick 0, not interpolated; the ready rule below tests this value, not
        // attackStrength.
        out.indicatorStrength = p.getAttackStrengthScale(0.0f);
        // The game's own rule for the "ready" indicator: a living target under the crosshair, a
        // full charge and a weapon slower than the fastest swing.
        out.attackReady = mc.crosshairPickEntity instanceof LivingEntity target && target.isAlive()
                && out.indicatorStrength >= 1.0f && out.attackDelayTicks > SignalSampler.FASTEST_ATTACK_DELAY_TICKS;

        out.mainItem = p.getMainHandItem().getItem();
        // Read from the main hand whether or not an item is in use.
        out.crossbowCharged = CrossbowItem.isCharged(p.getMainHandItem());
        out.usingItem = p.isUsingItem();
        out.scoping = p.isScoping();
        // The use fields stay at their cleared values when nothing is being used.
        if (out.usingItem) {
            ItemStack use = p.getUseItem();
            Item item = use.getItem();
            out.useKind = item instanceof BowItem ? PlayerSnapshot.USE_BOW
                    : item instanceof CrossbowItem ? PlayerSnapshot.USE_CROSSBOW
                    : item instanceof TridentItem ? PlayerSnapshot.USE_TRIDENT
                    : PlayerSnapshot.USE_OTHER;
            out.useTicks = p.getTicksUsingItem();
            // The bow power is computed from the use ticks for any used item, whatever its
            // useKind.
            out.bowPower = BowItem.getPowerForTime(out.useTicks);
            out.useDuration = use.getUseDuration(p);
            out.useRemaining = p.getUseItemRemainingTicks();
        }

        out.health = p.getHealth();
        out.maxHealth = p.getMaxHealth();
        // The target is stored as the enum's ordinal, so the TEAM test below compares ordinals.
        out.targetKind = targetKind(mc.hitResult, p).ordinal();
        if (out.targetKind == TintSpec.Target.TEAM.ordinal()) {
            // The cast holds because TEAM comes only from the ENTITY branch. Setting the top byte
            // makes the colour opaque: a team colour of 0x00FF5555 becomes 0xFFFF5555.
            out.teamColorArgb = 0xFF000000 | ((EntityHitResult) mc.hitResult).getEntity().getTeamColor();
        }
        // The volatile field is read once, so the null check and the call use the same source.
        MiningProgressSource source = miningProgress;
        if (source != null && mc.gameMode != null) {
            out.miningProgress = source.progress(mc);
        }
        return true;
    }

    /**
     * A null hit or a miss gives NONE. A player is TEAM when allied with self and PLAYER
     * otherwise; any other entity is HOSTILE if it implements Enemy, else PASSIVE.
     */
    private static TintSpec.Target targetKind(HitResult hit, LocalPlayer self) {
        if (hit == null) {
            return TintSpec.Target.NONE;
        }
        return switch (hit.getType()) {
            case BLOCK -> TintSpec.Target.BLOCK;
            case MISS -> TintSpec.Target.NONE;
            case ENTITY -> {
                Entity entity = ((EntityHitResult) hit).getEntity();
                if (entity instanceof Player) {
                    yield entity.isAlliedTo(self) ? TintSpec.Target.TEAM : TintSpec.Target.PLAYER;
                }
                yield entity instanceof Enemy ? TintSpec.Target.HOSTILE : TintSpec.Target.PASSIVE;
            }
        };
    }

    /** The registry id of an item or of a stack's item, such as {@code minecraft:bow}; null-safe. */
    public static String itemId(Object item) {
        // Accepts an Item or an ItemStack; anything else, null included, gives the empty string.
        Object it = item instanceof ItemStack stack ? stack.getItem() : item;
        if (!(it instanceof Item real)) {
            return "";
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(real);
        return id == null ? "" : id.toString();
    }

    /**
     * Returns null with no client; the result is typed Object.
     */
    public static Object level(Minecraft mc) {
        return mc == null ? null : mc.level;
    }

    public static Object connection(Minecraft mc) {
        return mc == null ? null : mc.getConnection();
    }

    /** Reads the target's state and the attacker's critical-hit factors at the moment of a swing. */
    public static boolean readSwing(Object attacker, Object target, HitTracker.Swing out) {
        // On a type mismatch this returns before clearing, so out keeps whatever it held.
        if (!(attacker instanceof Player player) || !(target instanceof Entity)) {
            return false;
        }
        out.clear();
        // A non-living target leaves every target field at its cleared value and targetLiving
        // false.
        if (target instanceof LivingEntity living) {
            out.targetLiving = true;
            out.targetAlive = living.isAlive();
            out.targetHealth = living.getHealth();
            out.targetHurtTime = living.hurtTime;
            out.targetBlocking = living.isBlocking();
        }
        // The game scales the swing by the charge at half a tick, as its attack does.
        out.attackStrength = player.getAttackStrengthScale(0.5f);
        // This and the lines after it are the critical-hit factors named above, read in the same
        // call as the charge.
        out.fallDistance = player.fallDistance;
        out.onGround = player.onGround();
        out.onClimbable = player.onClimbable();
        out.inWater = player.isInWater();
        out.blind = player.hasEffect(MobEffects.BLINDNESS);
        out.passenger = player.isPassenger();
        out.sprinting = player.isSprinting();
        return true;
    }

    /** A {@link HitTracker.Probe}: the watched target's state this tick. */
    public static boolean observeTarget(Object target, HitTracker.Observation out) {
        if (!(target instanceof LivingEntity living)) {
            return false;
        }
        // The two states never overlap. An entity that is dying and also removed counts as dead
        // only, so removed means it left without dying.
        out.dead = living.isDeadOrDying();
        out.removed = living.isRemoved() && !out.dead;
        out.health = living.getHealth();
        out.hurtTime = living.hurtTime;
        return true;
    }

    /**
     * All three must exist, since sendChat goes through the connection.
     */
    public static boolean canSendChat() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.player != null && mc.getConnection() != null;
    }

    public static boolean sendChat(String message) {
        if (!canSendChat()) {
            return false;
        }
        // The connection is fetched again after the check on the client instance.
        Minecraft.getInstance().getConnection().sendChat(message);
        return true;
    }
}
