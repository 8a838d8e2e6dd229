package com.pririvex.client.render;

import com.pririvex.core.geometry.CrosshairGeometry;
import com.pririvex.core.geometry.DrawOp;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.RingSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Live hit-marker state and painting.
 *
 * <p>Recorded hits are kept in a small ring of independently-timed slots. Each
 * mark stays live for its {@link HitMarkerSpec#durationMs() durationMs}; once
 * {@link #CAPACITY} marks are recorded, a new one overwrites the oldest slot.
 * The newest live mark drives the {@code hit.*} signals through {@link #applyTo};
 * the live marks can also be painted individually, each with its own age and kind.
 */
public final class HitMarkerPainter {

    /** Number of slots in the ring. */
    public static final int CAPACITY = 8;

    /** Floor for a mark's duration, in milliseconds. */
    public static final int MIN_DURATION_MS = 1;

    /** The kind of a recorded mark. */
    public enum HitKind {
        HIT,
        CRITICAL,
        KILL,
        BLOCKED;

        public boolean critical() { return this == CRITICAL; }
        public boolean kill() { return this == KILL; }
        public boolean blocked() { return this == BLOCKED; }

        /**
         * The colour {@code spec} gives this kind.
         * A null {@code spec} falls back to {@link HitMarkerSpec#DEFAULT}.
         */
        public int colorFrom(final HitMarkerSpec spec) {
            final HitMarkerSpec s = spec == null ? HitMarkerSpec.DEFAULT : spec;
            return s.colorFor(critical(), kill(), blocked());
        }
    }

    // Ring of slots kept as parallel arrays.
    private final long[] startMs = new long[CAPACITY];
    private final HitKind[] kinds = new HitKind[CAPACITY];
    private int head; // next slot to write
    private int filled; // occupied slots, 0..CAPACITY

    /** Cached marker-only spec and the spec it was derived from. */
    private CrosshairSpec shell;
    private CrosshairSpec shellSource;

    /** Record a hit of {@code kind} (null counts as {@link HitKind#HIT}) at {@code nowMs}. */
    public void record(final HitKind kind, final long nowMs) {
        kinds[head] = kind == null ? HitKind.HIT : kind;
        startMs[head] = nowMs;
        // Head wraps after slot 7. After ten records it is 2, and slots 0 and 1 hold the ninth and
        // tenth marks in place of the two oldest.
        head = (head + 1) % CAPACITY;
        // filled stops at CAPACITY, and from then on every slot is in use.
        if (filled < CAPACITY) filled++;
    }

    /** Record a plain hit. */
    public void recordHit(final long nowMs) {
        record(HitKind.HIT, nowMs);
    }

    /** Record a killing blow ({@link HitKind#KILL}). */
    public void recordKill(final long nowMs) {
        record(HitKind.KILL, nowMs);
    }

    /** Drop every recorded mark. */
    public void clear() {
        head = 0;
        filled = 0;
        for (int i = 0; i < CAPACITY; i++) {
            // Nulling the kinds is what makes these slots read as dead in isLive; zeroing startMs
            // alone would not.
            kinds[i] = null;
            startMs[i] = 0L;
        }
    }

    /** Number of marks still alive at {@code nowMs} under {@code spec}'s duration. */
    public int liveCount(final HitMarkerSpec spec, final long nowMs) {
        final int duration = durationOf(spec);
        int live = 0;
        // Only the filled slots are scanned, counting back from the newest, so unwritten slots are
        // never read.
        for (int i = 0; i < filled; i++) {
            if (isLive(slot(i), duration, nowMs)) live++;
        }
        return live;
    }

    /** {@code true} while any mark is alive. */
    public boolean anyLive(final HitMarkerSpec spec, final long nowMs) {
        return liveCount(spec, nowMs) > 0;
    }

    /** The {@link HitKind} of the most-recent live mark, or {@code null} if nothing is live. */
    public HitKind newestKind(final HitMarkerSpec spec, final long nowMs) {
        final int newest = newestLive(durationOf(spec), nowMs);
        return newest < 0 ? null : kinds[newest];
    }

    /**
     * The most-recent live mark's progress in {@code [0, 1]}, or {@code 1}
     * when no mark is live.
     */
    public float newestAge01(final HitMarkerSpec spec, final long nowMs) {
        final int duration = durationOf(spec);
        final int newest = newestLive(duration, nowMs);
        return newest < 0 ? 1f : age01(newest, duration, nowMs);
    }

    /**
     * Write the newest live mark's signals into {@code inOut} and return it, or
     * clear the hit signals when nothing is live. Returns {@code null} for a
     * null builder.
     */
    public Signals.Builder applyTo(final Signals.Builder inOut, final HitMarkerSpec spec, final long nowMs) {
        if (inOut == null) return null;
        final int duration = durationOf(spec);
        final int newest = newestLive(duration, nowMs);
        if (newest < 0) {
            // With nothing live the age is reported as 0, whereas newestAge01 reports 1 in the
            // same case.
            return inOut.hitActive(false).hitAge01(0f)
                    .hitCritical(false).hitKill(false).hitBlocked(false);
        }
        final HitKind kind = kinds[newest];
        return inOut
                .hitActive(true)
                .hitAge01(age01(newest, duration, nowMs))
                .hitCritical(kind.critical())
                .hitKill(kind.kill())
                .hitBlocked(kind.blocked());
    }

    /** Paint every live mark except the newest one. Returns the number of ops drawn. */
    public int paintTrailing(final CrosshairCanvas canvas, final CrosshairSpec owner,
                             final long nowMs, final float masterAlpha) {
        return paint(canvas, owner, nowMs, masterAlpha, true);
    }

    /** Paint every live mark. Returns the number of ops drawn. */
    public int paintAll(final CrosshairCanvas canvas, final CrosshairSpec owner,
                        final long nowMs, final float masterAlpha) {
        return paint(canvas, owner, nowMs, masterAlpha, false);
    }

    /**
     * Paint the live marks oldest first at the true screen centre, each built from
     * the owner's marker-only spec with that mark's own age and kind.
     */
    private int paint(final CrosshairCanvas canvas, final CrosshairSpec owner, final long nowMs,
                      final float masterAlpha, final boolean skipNewest) {
        if (canvas == null || filled == 0 || masterAlpha < CrosshairPainter.MIN_MASTER_ALPHA) return 0;
        final CrosshairSpec source = owner == null ? CrosshairSpec.DEFAULT : owner;
        final HitMarkerSpec marker = source.hitMarker();
        if (marker == null || marker.isInvisible()) return 0;
        final int duration = durationOf(marker);
        final int newest = newestLive(duration, nowMs);
        if (newest < 0) return 0;
        final float cx = CrosshairPainter.trueCenterX(canvas);
        final float cy = CrosshairPainter.trueCenterY(canvas);
        CrosshairSpec markerOnly = null;
        int drawn = 0;
        // Counting down from filled - 1 walks from oldest to newest, so the newest mark is painted
        // last and ends up on top.
        for (int i = filled - 1; i >= 0; i--) {
            final int idx = slot(i);
            if (!isLive(idx, duration, nowMs)) continue;
            // The skipped mark is the one applyTo reports, since both find it through newestLive
            // with the same duration.
            if (skipNewest && idx == newest) continue;
            // The shell is built lazily, so a call where every mark is dead or skipped does no
            // spec work.
            if (markerOnly == null) markerOnly = shellFor(source);
            final HitKind kind = kinds[idx];
            // A fresh builder is used, so only the hit signals are set and every other signal
            // keeps the builder's defaults.
            final Signals sig = Signals.builder()
                    .hitActive(true)
                    .hitAge01(age01(idx, duration, nowMs))
                    .hitCritical(kind.critical())
                    .hitKill(kind.kill())
                    .hitBlocked(kind.blocked())
                    .build();
            final List<DrawOp> ops = CrosshairGeometry.build(markerOnly, sig);
            drawn += CrosshairPainter.paintOps(canvas, ops, cx, cy, masterAlpha);
        }
        return drawn;
    }

    /**
     * {@code source} with all ten line groups hidden, no dot and the default ring,
     * so only the hit marker remains. Cached per source instance.
     */
    private CrosshairSpec shellFor(final CrosshairSpec source) {
        // This is a single-entry cache keyed by identity. A different instance rebuilds even if it
        // is equal, and alternating between two specs rebuilds on every call.
        if (shell != null && shellSource == source) return shell;
        final List<LineGroup> hidden = new ArrayList<>(CrosshairSpec.GROUP_COUNT);
        for (int i = 0; i < CrosshairSpec.GROUP_COUNT; i++) {
            // Ten groups, indices 0 to 9, each with show turned off.
            hidden.add(LineGroup.builder(i).show(false).build());
        }
        // The shell clears the hidden flag whatever the source's setting.
        final CrosshairSpec built = source.toBuilder()
                .hidden(false)
                .groups(hidden)
                .dotShow(false)
                .ring(RingSpec.DEFAULT)
                .build();
        shell = built;
        shellSource = source;
        return built;
    }

    /** The index of the {@code stepsBack}-th most-recent slot (0 = newest). */
    private int slot(final int stepsBack) {
        // Adding CAPACITY undoes Java's negative remainder: head = 0 with stepsBack = 0 gives -1 %
        // 8 = -1, which becomes 7.
        return ((head - 1 - stepsBack) % CAPACITY + CAPACITY) % CAPACITY;
    }

    private int newestLive(final int duration, final long nowMs) {
        for (int i = 0; i < filled; i++) {
            final int idx = slot(i);
            // The first live slot counting back from the newest wins; newer slots that are dead
            // are passed over.
            if (isLive(idx, duration, nowMs)) return idx;
        }
        return -1;
    }

    private boolean isLive(final int idx, final int duration, final long nowMs) {
        // A null kind marks a slot that was never written or has been cleared.
        if (kinds[idx] == null) return false;
        final long elapsed = nowMs - startMs[idx];
        // A mark is live for elapsed in [0, duration). With duration 300, a mark started at 1000
        // is live through 1299 and dead at 1300. A start later than nowMs is not live.
        return elapsed >= 0L && elapsed < duration;
    }

    private float age01(final int idx, final int duration, final long nowMs) {
        final long elapsed = nowMs - startMs[idx];
        // A non-positive elapsed reads as age 0, and the result is capped at 1.
        if (elapsed <= 0L) return 0f;
        final float a = (float) elapsed / duration;
        return a >= 1f ? 1f : a;
    }

    private static int durationOf(final HitMarkerSpec spec) {
        final HitMarkerSpec s = spec == null ? HitMarkerSpec.DEFAULT : spec;
        // The floor of 1 keeps age01 from dividing by zero and gives zero or negative durations a
        // single live millisecond.
        return Math.max(MIN_DURATION_MS, s.durationMs());
    }
}
