package com.pririvex.client;

import com.pririvex.client.config.ConfigIo;
import com.pririvex.client.config.ConfigSchema;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.client.render.CrosshairPainter;
import com.pririvex.client.render.HitMarkerPainter;
import com.pririvex.client.render.RingPainter;
import com.pririvex.client.signal.SignalSampler;
import com.pririvex.compat.KeyCompat;
import com.pririvex.compat.McCompat;
import com.pririvex.compat.ModLog;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.hit.HitTracker;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.profile.ContextResolver;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Clamp;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * The service container. It owns every long-lived collaborator: the profile store,
 * the context resolver, the config I/O, the sampler, the painters, the hit tracker,
 * the key bindings, and the per-session state. The editor screen is treated as an
 * opaque producer installed via {@link #setEditorScreenFactory}.
 */
public final class PririVex {

    private static final ModLog LOG = ModLog.get("pririvex");

    // --- Key-binding translation keys --------------------------------------------

    public static final String KEY_OPEN = "key.pririvex.open";
    public static final String KEY_NEXT = "key.pririvex.next_profile";
    public static final String KEY_PREVIOUS = "key.pririvex.previous_profile";
    public static final String KEY_TOGGLE = "key.pririvex.toggle";

    /** How many code-import tokens one session may hold. */
    public static final int MAX_SESSION_TOKENS = 64;

    private static final PririVex INSTANCE = new PririVex();

    // --- Domain state ------------------------------------------------------------

    private final ProfileStore store = new ProfileStore();
    private final ContextResolver resolver = new ContextResolver();
    private final ConfigIo configIo = new ConfigIo();

    private final SignalSampler sampler = new SignalSampler();
    private final HitMarkerPainter hitMarkers = new HitMarkerPainter();
    private final HitTracker hitTracker = new HitTracker();
    /** Reused buffer the attack hook reads each swing into. */
    private final HitTracker.Swing swing = new HitTracker.Swing();
    /**
     * The probe and sink are built once and reused on every tick, rather than allocating a lambda
     * per tick.
     */
    private final HitTracker.Probe hitProbe = McCompat::observeTarget;
    private final HitTracker.Sink hitSink =
            outcome -> recordHit(hitKindOf(outcome));

    /** Paints the attack indicator; its vanilla-indicator setting follows the config. */
    private final RingPainter ringPainter = new RingPainter();

    /** Drained every client tick. */
    private final KeyMapping openKey = KeyCompat.createUnbound(KEY_OPEN);
    private final KeyMapping nextKey = KeyCompat.createUnbound(KEY_NEXT);
    private final KeyMapping previousKey = KeyCompat.createUnbound(KEY_PREVIOUS);
    private final KeyMapping toggleKey = KeyCompat.createUnbound(KEY_TOGGLE);

    // --- Per-session transients --------------------------------------------------

    /**
     * Decoded code-import payloads held for the current session only, keyed by token.
     * Access-ordered so the least recently used token is evicted first when the bound
     * is hit; {@link #removeEldestEntry} enforces {@link #MAX_SESSION_TOKENS}.
     */
    private final LinkedHashMap<Integer, PendingImport> sessionImports =
            new LinkedHashMap<>(16, 0.75f, true) {
                private static final long serialVersionUID = 1L;
                @Override protected boolean removeEldestEntry(Map.Entry<Integer, PendingImport> eldest) {
                    // With access order, a put that takes the map to 65 entries drops the least
                    // recently read or written token. Only get and put refresh an entry's
                    // position; containsKey does not.
                    return size() > MAX_SESSION_TOKENS;
                }
            };

    /**
     * Token for each normalized code already decoded this session, so a repeated code
     * reuses its token instead of being decoded again. Pruned in {@link #offerImport}
     * against {@link #sessionImports}.
     */
    private final Map<String, Integer> sessionImportsByCode = new LinkedHashMap<>();

    /** Slot bindings: context key to profile slot. Empty means "everything inherits". */
    private Map<String, Integer> bindings = Map.of();

    private boolean enabled;
    private boolean vanillaAttackIndicator = true;
    /** Client-side pixel-alignment correction for the vanilla crosshair quads. See {@code fixVanillaAlignment} in the schema. */
    private boolean fixVanillaAlignment;
    private boolean loaded;
    /** Once set, the renderer hands the frame back to vanilla until {@link #clearRenderFault()} is called. */
    private boolean renderFaulted;
    /** Set if hit tracking throws; hit tracking then stops rather than throwing every tick for the rest of the session. */
    private boolean hitFaulted;
    /**
     * Tokens start at 1, which keeps them clear of the -1 failure value.
     */
    private int nextToken = 1;
    /** Weak so a swapped level can be collected. */
    private WeakReference<Object> lastLevel = new WeakReference<>(null);
    /**
     * The connection seen last tick. Tracked separately from the level because
     * {@link #checkWorldChange} returns early when the level has not changed, while
     * the connection may still have changed.
     */
    private WeakReference<Object> lastConnection = new WeakReference<>(null);
    /** Whether a session was observed on the previous tick; distinguishes "still there" from "first seen again". */
    private boolean shareSessionActive;

    /** A decoded external code waiting on a confirmation click. */
    public record PendingImport(int token, String code, String name, CrosshairProfile profile) {
        public PendingImport {
            // A null code, name or profile is replaced on construction, so readers of a
            // PendingImport never see null.
            code = code == null ? "" : code;
            name = name == null ? "" : name;
            profile = profile == null ? CrosshairProfile.DEFAULT : profile;
        }
    }

    private PririVex() {
    }

    public static PririVex get() {
        return INSTANCE;
    }

    // --- Loader bridge contract --------------------------------------------------

    /**
     * Produces the editor screen on demand. If none has been installed,
     * {@link #openSettings()} logs and returns {@code false} instead of crashing.
     */
    @FunctionalInterface
    public interface EditorScreenFactory {
        Screen create();
    }

    /**
     * This is volatile so that a factory installed from another thread is seen by the tick thread.
     */
    private volatile EditorScreenFactory editorScreenFactory;

    public void setEditorScreenFactory(EditorScreenFactory factory) {
        this.editorScreenFactory = factory;
    }

    // --- Load + config -----------------------------------------------------------

    /**
     * Loads persisted state exactly once; returns whether this call did the load.
     */
    public boolean ensureLoaded() {
        if (loaded) {
            return false;
        }
        // The flag is set before loading, so a load that throws is not retried by later calls.
        loaded = true;
        apply(configIo.load());
        return true;
    }

    /**
     * Re-reads the persisted config from disk and replaces the in-memory state.
     * Cancels any pending debounced save first so a save scheduled before the reload
     * cannot fire afterward and write stale state back over what was just loaded.
     */
    public void reload() {
        // Setting the flag lets saveNow write after a reload even if nothing had loaded before.
        loaded = true;
        configIo.requestSave(null);
        apply(configIo.load());
    }

    /**
     * Replaces the in-memory state with {@code config}, falling back to the defaults
     * when it is {@code null}.
     */
    private void apply(ConfigSchema config) {
        if (config == null) {
            config = ConfigSchema.DEFAULTS;
        }
        enabled = config.enabled();
        vanillaAttackIndicator = config.vanillaAttackIndicator();
        fixVanillaAlignment = config.fixVanillaAlignment();
        // The ring painter keeps its own copy of this setting, so every path that changes the flag
        // must also update it.
        ringPainter.setVanillaIndicator(vanillaAttackIndicator);
        bindings = config.bindings();
        // Surface clamping/migration warnings to the log so a hand-edited config that
        // gets silently rewritten on the next save is at least visible at runtime.
        for (String warning : config.applyTo(store)) {
            LOG.warn("[{}] {}", "pririvex", warning);
        }
        // Bindings and store contents have just changed, so any spec cached under the old ones
        // must be rebuilt.
        resolver.invalidate();
    }

    /** A snapshot of the live state as a schema record, safe to serialize. */
    public ConfigSchema snapshot() {
        return ConfigSchema.fromStore(store, enabled, vanillaAttackIndicator, fixVanillaAlignment, bindings);
    }

    /** Marks the state dirty; the tick flush coalesces bursts into one write. */
    public void markDirty() {
        configIo.requestSave(this::snapshot);
    }

    /** Flushes synchronously. */
    public boolean saveNow() {
        if (!loaded) {
            // Nothing has been read yet; writing now would clobber the file with the
            // defaults substituted for an unloaded state.
            return false;
        }
        // A pending debounced save is drained; otherwise the current snapshot is written.
        return configIo.isSavePending()
                ? configIo.flushNow()
                : configIo.saveNow(snapshot());
    }

    public ConfigIo configIo() {
        return configIo;
    }

    // --- Render gate -------------------------------------------------------------

    /**
     * Whether the per-frame seams should replace the vanilla crosshair. Off while
     * disabled and once a render fault has been caught — a renderer bug should
     * degrade to vanilla, not repeat every frame. Re-engaging through
     * {@link #noteUserEngaged()} clears it.
     */
    public boolean shouldReplaceVanilla() {
        // This is checked before ensureLoaded, so a faulted renderer never triggers a load from
        // the frame path.
        if (renderFaulted) {
            return false;
        }
        ensureLoaded();
        return enabled;
    }

    /**
     * Whether the custom crosshair is enabled, ignoring any render fault; the
     * fault-aware gate is {@link #shouldReplaceVanilla}.
     */
    public boolean isEnabled() {
        ensureLoaded();
        return enabled;
    }

    /** Sets the enabled flag directly; returns whether the value changed. */
    public boolean setEnabled(boolean value) {
        ensureLoaded();
        if (enabled == value) {
            return false;
        }
        enabled = value;
        markDirty();
        return true;
    }

    /**
     * The user has engaged with the crosshair. Enables persistently, clears any prior
     * render fault, and persists immediately rather than waiting for the debounce.
     * Returns whether the enabled flag changed.
     */
    public boolean noteUserEngaged() {
        ensureLoaded();
        boolean changed = setEnabled(true);
        // A fault is cleared even when the crosshair was already enabled.
        clearRenderFault();
        if (!changed) {
            return false;
        }
        // Engagement must land on disk right away, not at the coalescing trailing edge:
        // a crash or force-quit before the debounce fires would otherwise lose the very
        // toggle that brought the crosshair back.
        saveNow();
        return true;
    }

    /** Toggles the enabled flag, returning the resulting state. */
    public boolean toggleEnabled() {
        setEnabled(!isEnabled());
        return enabled;
    }

    public boolean vanillaAttackIndicator() {
        ensureLoaded();
        return vanillaAttackIndicator;
    }

    public void setVanillaAttackIndicator(boolean value) {
        ensureLoaded();
        if (vanillaAttackIndicator != value) {
            vanillaAttackIndicator = value;
            ringPainter.setVanillaIndicator(value);
            markDirty();
        }
    }

    /**
     * Whether the vanilla crosshair quads are pixel-aligned. See the
     * {@code fixVanillaAlignment} docs in the schema for what this corrects.
     */
    public boolean fixVanillaAlignment() {
        ensureLoaded();
        return fixVanillaAlignment;
    }

    public void setFixVanillaAlignment(boolean value) {
        ensureLoaded();
        if (fixVanillaAlignment != value) {
            fixVanillaAlignment = value;
            markDirty();
        }
    }

    /**
     * Clears a render fault so the next frame retries the custom crosshair instead
     * of staying on the vanilla one. {@link #noteUserEngaged()} calls this; a
     * deterministic fault simply re-faults on the next paint.
     */
    public void clearRenderFault() {
        renderFaulted = false;
    }

    /** {@code true} once the renderer has faulted this session. */
    public boolean isRenderFaulted() {
        return renderFaulted;
    }

    // --- Store access ------------------------------------------------------------

    public ProfileStore store() {
        ensureLoaded();
        return store;
    }

    public CrosshairProfile activeProfile() {
        return store().activeProfile();
    }

    public ProfileSlot activeSlot() {
        return store().active();
    }

    public boolean setActiveSlot(int index) {
        if (!store().setActive(index)) {
            return false;
        }
        // A change that does not flip the enabled flag gets no immediate save from
        // noteUserEngaged, so the debounced save carries it.
        markDirty();
        noteUserEngaged();
        return true;
    }

    public int nextProfile() {
        // This is marked dirty unconditionally, even when the active slot may not have moved.
        int slot = store().activateNext();
        markDirty();
        noteUserEngaged();
        return slot;
    }

    public int previousProfile() {
        int slot = store().activatePrevious();
        markDirty();
        noteUserEngaged();
        return slot;
    }

    // --- Bindings ----------------------------------------------------------------

    public Map<String, Integer> bindings() {
        ensureLoaded();
        return bindings;
    }

    /**
     * Binds (or, with a slot that clamps to {@code -1}, unbinds) a context to a slot.
     * The map is replaced copy-on-write so a concurrent reader never sees a half edit.
     */
    public boolean setBinding(String contextKey, int slot) {
        ensureLoaded();
        if (contextKey == null || contextKey.isEmpty()) {
            return false;
        }
        // Inherit is signalled by -1, and the branch below treats it as an unbind.
        int clamped = Clamp.profileSlotOrInherit(slot);
        Integer current = bindings.get(contextKey);
        if (current != null && current == clamped) {
            return false;
        }

        // The edit goes on a copy, and the field is swapped in one assignment.
        Map<String, Integer> next = new LinkedHashMap<>(bindings);
        if (clamped == Clamp.PROFILE_SLOT_INHERIT) {
            next.remove(contextKey);
        } else {
            next.put(contextKey, clamped);
        }
        // Callers of bindings() get this read-only view and cannot edit the live map.
        bindings = Collections.unmodifiableMap(next);
        resolver.invalidate();
        markDirty();
        return true;
    }

    // --- Render ------------------------------------------------------------------

    /**
     * Draws the custom crosshair for this frame. Any runtime fault marks the renderer
     * as faulted so vanilla takes over for the rest of the session.
     */
    public void onRenderCrosshair(CrosshairCanvas canvas, Minecraft mc, float partialTick) {
        // This reads enabled directly rather than through ensureLoaded, so nothing is drawn until
        // some other call has loaded the config.
        if (canvas == null || mc == null || renderFaulted || !enabled) {
            return;
        }
        try {
            CrosshairProfile profile = store.activeProfile();
            Signals sampled = sampler.sample(mc, profile.spread());
            CrosshairSpec spec = resolve(sampler.heldItemId(), sampler.tagMatcher(), sampler.contextFlags());
            long nowMs = clockMs();
            // Hit-marker state is layered onto a copy of the sampled signals, which leaves the
            // sampler's own result untouched.
            Signals signals = hitMarkers.applyTo(sampled.toBuilder(), spec.hitMarker(), nowMs).build();
            if (!spec.hidden()) {
                hitMarkers.paintTrailing(canvas, spec, nowMs, 1.0f);
                CrosshairPainter.paint(canvas, profile, spec, signals);
            }
            // The attack indicator is painted even when the spec hides the crosshair.
            ringPainter.paintIndicator(canvas, sampler.attackIndicatorOnCrosshair(), sampler.indicatorStrength01(),
                    sampler.attackReady());
        } catch (RuntimeException e) {
            // This stays set until clearRenderFault, and shouldReplaceVanilla then returns false,
            // so vanilla draws instead.
            renderFaulted = true;
            LOG.error("[{}] the crosshair renderer threw; falling back to the vanilla crosshair for the rest of this session",
                    "pririvex", e);
        }
    }

    // --- Resolution --------------------------------------------------------------

    /**
     * Resolves the spec to draw with this frame. A binding for the live context that
     * points at a slot other than the active one is resolved directly against that
     * slot's profile; everything else goes through the cached resolver.
     */
    public CrosshairSpec resolve(String mainhandItemId, ContextResolver.TagMatcher tags, int flags) {
        // A binding for the live context, pointing at a different slot, redirects this
        // frame to that slot's profile. Binding to the active slot is a no-op.
        int bound = ConfigSchema.boundSlot(bindings, flags);
        // A binding that names a slot which no longer exists falls through to the cached resolver.
        if (bound >= 0 && bound != store.activeIndex()) {
            ProfileSlot slot = store.slotAt(bound);
            if (slot != null) {
                // This path bypasses the resolver cache and resolves on every frame while the
                // binding applies.
                return ContextResolver.resolveIn(slot.profile(), store,
                        new ContextResolver.Context(mainhandItemId, tags, flags, null));
            }
        }
        return resolver.resolve(store, mainhandItemId, tags, flags, null);
    }

    /** Convenience overload for a caller that already holds a context. */
    public CrosshairSpec resolve(ContextResolver.Context context) {
        // A null context resolves as Context.NONE.
        ContextResolver.Context c = context == null ? ContextResolver.Context.NONE : context;
        return resolve(c.heldItemId(), c.tags(), c.flags());
    }

    // --- Tick --------------------------------------------------------------------

    /**
     * Per-tick housekeeping: handle world swaps, advance hit tracking, drain key
     * presses, and flush any debounced save that has come due.
     */
    public void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        // This guards against a tick that arrives before the client instance exists.
        if (mc == null) {
            return;
        }
        ensureLoaded();

        // World-change resets run before the hit tick, so swings recorded against the old level
        // are cleared rather than resolved in the new one.
        checkWorldChange(mc);
        tickHits();

        // Drain key presses.
        while (openKey.consumeClick()) {
            openSettings();
        }
        while (nextKey.consumeClick()) {
            nextProfile();
        }
        while (previousKey.consumeClick()) {
            previousProfile();
        }
        while (toggleKey.consumeClick()) {
            toggleEnabled();
        }

        // Write a debounced save once it has come due.
        configIo.flushIfDue();
    }

    /**
     * Resets per-level state when the level changes, so a stale cooldown or hit-marker
     * fade from the previous world can never leak into the next one. Also flushes a
     * pending save so nothing is lost across the transition.
     *
     * <p>Compared by identity through a {@link WeakReference}, so the old level is not kept alive.
     */
    private void checkWorldChange(Minecraft mc) {
        // This runs before the level check because that check returns early whenever the level is
        // unchanged.
        syncShareSession(mc);

        Object level = McCompat.level(mc);
        // Both sides compare as null while no level is loaded, so repeated ticks outside a world
        // do no reset.
        if (level == lastLevel.get()) {
            return;
        }
        // This is assigned before the resets below, so a throw in one of them still counts the new
        // level as seen.
        lastLevel = new WeakReference<>(level);

        sampler.reset();
        hitMarkers.clear();
        hitTracker.clear();
        resolver.invalidate();

        // A pending save for the old world is flushed now rather than left behind.
        if (configIo.isSavePending()) {
            configIo.flushNow();
        }
    }

    /**
     * Detects a change of server connection and drops the import tokens minted in the
     * previous session.
     *
     * <p>The connection is tracked by reference identity through a weak reference, on
     * the same argument as the level.
     */
    private void syncShareSession(Minecraft mc) {
        // With no level loaded, the connection counts as absent, so leaving a world also ends the
        // share session.
        Object session = McCompat.level(mc) == null ? null : McCompat.connection(mc);
        boolean had = shareSessionActive;
        // A null session is never "same". Going from a session to none therefore clears the
        // tokens.
        boolean same = session != null && session == lastConnection.get();

        // Tokens are dropped only when a session had been seen and it changed or ended. The first
        // session seen after none keeps whatever tokens are held.
        if (had && !same) {
            clearSessionTokens();
        }
        if (session == null) {
            shareSessionActive = false;
            lastConnection = new WeakReference<>(null);
        } else if (!had || !same) {
            shareSessionActive = true;
            lastConnection = new WeakReference<>(session);
        }
    }

    // --- Subsystem accessors -----------------------------------------------------

    public SignalSampler sampler() {
        return sampler;
    }

    public HitMarkerPainter hitMarkers() {
        return hitMarkers;
    }

    public HitTracker hitTracker() {
        return hitTracker;
    }

    /** The ring painter that draws the attack indicator. */
    public RingPainter ringPainter() {
        return ringPainter;
    }

    // --- Hit markers -------------------------------------------------------------

    public long clockMs() {
        // nanoTime is monotonic, so hit-marker fades are unaffected by wall-clock changes. For
        // example, 2_500_000_000 ns gives 2500 ms.
        return System.nanoTime() / 1_000_000L;
    }

    /** Records a confirmed hit of the given kind; {@code null} is ignored. */
    public void recordHit(HitMarkerPainter.HitKind kind) {
        if (kind != null) {
            hitMarkers.record(kind, clockMs());
        }
    }

    /**
     * Forwards an attack to the sampler.
     *
     * @param landed whether the swing hit something
     */
    public void onAttack(boolean landed) {
        sampler.onAttack(landed);
    }

    /**
     * Entry point for an attack landed on an entity.
     *
     * <p>Reads the swing into the reused {@link #swing}, tells the sampler an attack
     * landed, and forwards the swing to the tracker unless hit tracking has faulted.
     * Never throws: a runtime fault turns hit tracking off for the session.
     */
    public void onAttackEntity(Object attacker, Object target) {
        try {
            // A swing that cannot be read is ignored entirely, and the sampler is not told of an
            // attack.
            if (!McCompat.readSwing(attacker, target, swing)) {
                return;
            }
            // The sampler still hears about landed swings after hit tracking has faulted; only the
            // tracker is skipped.
            sampler.onAttack(true);
            if (hitFaulted) {
                return;
            }
            hitTracker.onSwing(target, swing);
        } catch (RuntimeException e) {
            faultHits(e);
        }
    }

    /** Passes a swing that connected with nothing to the sampler. */
    public void onAttackMiss() {
        sampler.onAttack(false);
    }

    private void tickHits() {
        // Skipped once faulted or when nothing is pending.
        if (hitFaulted || hitTracker.pending() == 0) {
            return;
        }
        try {
            hitTracker.tick(hitProbe, hitSink);
        } catch (RuntimeException e) {
            faultHits(e);
        }
    }

    private void faultHits(RuntimeException e) {
        hitFaulted = true;
        // Pending swings are cleared so no tracker state carries over once hit tracking is turned
        // off.
        hitTracker.clear();
        LOG.error("[{}] hit tracking threw; hit markers are off for the rest of this session",
                "pririvex", e);
    }

    private static HitMarkerPainter.HitKind hitKindOf(HitTracker.Outcome outcome) {
        if (outcome == HitTracker.Outcome.KILL) {
            return HitMarkerPainter.HitKind.KILL;
        }
        if (outcome == HitTracker.Outcome.CRITICAL) {
            return HitMarkerPainter.HitKind.CRITICAL;
        }
        if (outcome == HitTracker.Outcome.BLOCKED) {
            return HitMarkerPainter.HitKind.BLOCKED;
        }
        // Any other outcome, including null, maps to a plain hit, so hitSink always records
        // something.
        return HitMarkerPainter.HitKind.HIT;
    }

    // --- Key bindings ------------------------------------------------------------

    /** The mod's four key mappings. */
    public KeyMapping[] keyMappings() {
        // A new array is returned on each call, so a caller that changes it leaves the mappings
        // here unchanged.
        return new KeyMapping[]{openKey, nextKey, previousKey, toggleKey};
    }

    public KeyMapping openKey() { return openKey; }
    public KeyMapping nextProfileKey() { return nextKey; }
    public KeyMapping previousProfileKey() { return previousKey; }
    public KeyMapping toggleKey() { return toggleKey; }

    /**
     * Opens the editor. Returns {@code false} without throwing if no screen factory is
     * installed, the factory fails, or it produces no screen.
     */
    public boolean openSettings() {
        // The volatile field is read once, so the null check and the create call use the same
        // factory.
        EditorScreenFactory factory = editorScreenFactory;
        if (factory == null) {
            LOG.debug("[{}] settings requested before the GUI was installed", "pririvex");
            return false;
        }
        Screen screen;
        try {
            screen = factory.create();
        } catch (RuntimeException e) {
            // A GUI fault must not take the keybind handler (and therefore the client)
            // down. Log it and stay closed.
            LOG.error("[{}] the settings screen could not be built", "pririvex", e);
            return false;
        }
        if (screen == null) {
            return false;
        }
        ScreenCompat.open(screen);
        return true;
    }

    // --- Code import tokens ------------------------------------------------------

    /**
     * Mints a token for an external code and returns it. Nothing is applied until the
     * import is claimed.
     *
     * @return the token, or {@code -1} if the code is empty or does not decode
     */
    public int offerImport(String code) {
        String normalized = CodeReader.normalize(code);
        if (normalized.isEmpty()) {
            return -1;
        }
        // Drop tokens from a previous server session before looking for a reusable one.
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            // The session is synced first so that a token minted on a previous server is cleared
            // rather than handed back.
            syncShareSession(mc);
        }

        // A code already decoded this session reuses its token.
        Integer existing = sessionImportsByCode.get(normalized);
        // The index can still name a token that access-order eviction has dropped, so the token
        // must also still be held before it is reused.
        if (existing != null && sessionImports.containsKey(existing)) {
            return existing;
        }

        CodecResult result = CodeReader.decodeAny(normalized);
        if (!result.isOk()) {
            return -1;
        }
        // A decode that reports success but carries no profile falls back to the default profile.
        CrosshairProfile profile = result.profileOr(CrosshairProfile.DEFAULT);

        int token = allocateToken();
        // This put may evict the eldest token, whose entry then stays in the code index until
        // pruneCodeIndex runs.
        sessionImports.put(token, new PendingImport(token, normalized, profile.name(), profile));
        sessionImportsByCode.put(normalized, token);
        pruneCodeIndex();
        return token;
    }

    /**
     * The pending import for a token, or {@code null} once it has been claimed, never
     * existed, or the cap evicted it.
     */
    public PendingImport pendingImport(int token) {
        return sessionImports.get(token);
    }

    /** Claims and clears an import once it has been applied or declined. */
    public PendingImport takeImport(int token) {
        PendingImport taken = sessionImports.remove(token);
        if (taken != null) {
            // The code index entry is removed along with the token, so a later offer of the same
            // code decodes it again and gets a fresh token.
            sessionImportsByCode.remove(taken.code());
        }
        return taken;
    }

    /** How many tokens are held now. */
    public int sessionTokenCount() {
        return sessionImports.size();
    }

    /**
     * Drops every held token. Runs when the server session changes.
     */
    public void clearSessionTokens() {
        sessionImports.clear();
        sessionImportsByCode.clear();
    }

    private int allocateToken() {
        // The guard allows 65 tries, one more than the cap. The map never holds more than 64
        // tokens between calls, so at least one of the 65 candidates is free unless the counter
        // has gone all the way round.
        for (int guard = 0; guard <= MAX_SESSION_TOKENS; guard++) {
            // Once nextToken++ runs past Integer.MAX_VALUE it becomes negative, and this resets it
            // to 1. Tokens therefore stay positive and never equal the -1 that offerImport returns
            // on failure.
            if (nextToken <= 0) {
                nextToken = 1;
            }
            int candidate = nextToken++;
            if (!sessionImports.containsKey(candidate)) {
                return candidate;
            }
        }
        // Every candidate tried is taken, which the eviction above makes unreachable
        // in practice; fall back to overwriting rather than fail the offer.
        return nextToken++;
    }

    /**
     * Keeps the code index in step with the token map. Evicting the eldest token from
     * {@link #sessionImports} leaves its entry here; dropping index entries whose token
     * no longer resolves catches that drift without threading every removal site.
     */
    private void pruneCodeIndex() {
        // Stale entries are swept only once the index passes the cap. For example, after the 65th
        // distinct code evicts one token, the index holds 65 entries and the evicted one is
        // removed here.
        if (sessionImportsByCode.size() <= MAX_SESSION_TOKENS) {
            return;
        }
        sessionImportsByCode.entrySet().removeIf(e -> !sessionImports.containsKey(e.getValue()));
    }
}
