package com.pririvex.core.model;

/**
 * Default values for the data model, gathered into one class so initializers
 * read as symbolic names instead of magic literals. Pure constants — no
 * behavior.
 */
public final class Defaults {

    private Defaults() {}

    /** Fixed group-array size. */
    public static final int GROUP_COUNT = 10;
    /** Inner line slot. */
    public static final int GROUP_INNER = 0;
    /** Outer line slot. */
    public static final int GROUP_OUTER = 1;
    /** Config format version. */
    public static final int CONFIG_VERSION = 1;
    /** Shareable crosshair-string magic. */
    public static final String CODE_MAGIC = "CCX";
    /** Shareable crosshair-string version number. */
    public static final int CODE_VERSION = 1;
    /** Valorant crosshair-profile code marker. */
    public static final String VALORANT_CODE_MAGIC = "0";
    /** Shareable crosshair-string version token used to build the header. */
    public static final String CODE_VERSION_TOKEN = CODE_MAGIC + CODE_VERSION;
    /** Structural separator between code fields. */
    public static final char CODE_SEPARATOR = ';';
    /** Checksum marker. */
    public static final String CODE_CHECKSUM_MARKER = CODE_SEPARATOR + "~";
    /** Shareable code of the default crosshair. */
    public static final String DEFAULT_CODE = "CCX1;~9419";
    /** Profile slot value meaning "inherit". */
    public static final int PROFILE_SLOT_INHERIT = -1;
    /** Number of profile slots. */
    public static final int PROFILE_SLOT_COUNT = 10;
    /** Empty profile name string. */
    public static final String PROFILE_NAME = "";
    /** Maximum name length. */
    public static final int NAME_MAX_LENGTH = 24;
    public static final boolean SCOPED_COPIES_BASE = true;
    public static final boolean DRAWN_COPIES_BASE = true;
    /** Simple preset mode is the default. */
    public static final boolean ADVANCED = false;
    public static final boolean BASE_OVERRIDES_RULES = false;
    /** Maximum number of context rules. */
    public static final int RULE_COUNT_MAX = 64;

    /** Preset color swatch: white. */
    public static final int PRESET_WHITE = 0xFFFFFFFF;
    /** Preset color swatch: green. */
    public static final int PRESET_GREEN = 0xFF00FF00;
    /** Preset color swatch: yellowish green. */
    public static final int PRESET_YELLOW_GREEN = 0xFF7FFF00;
    /** Preset color swatch: yellow green. */
    public static final int PRESET_GREEN_YELLOW = 0xFFDFFF00;
    /** Preset color swatch: yellow. */
    public static final int PRESET_YELLOW = 0xFFFFFF00;
    /** Preset color swatch: cyan. */
    public static final int PRESET_CYAN = 0xFF00FFFF;
    /** Preset color swatch: pink. */
    public static final int PRESET_PINK = 0xFFFF00FF;
    /** Preset color swatch: red. */
    public static final int PRESET_RED = 0xFFFF0000;
    /** Number of color preset indices. */
    public static final int PRESET_COUNT = 8;
    /** Color index meaning "follow {@code customColor}". */
    public static final int COLOR_INDEX_CUSTOM = PRESET_COUNT;
    /** Color index meaning "follow the main color". */
    public static final int COLOR_INDEX_INHERIT = -1;
    /** Default color picker index. */
    public static final int COLOR_INDEX = 0;
    /** Default custom color ARGB. */
    public static final int CUSTOM_COLOR = PRESET_WHITE;
    /** Custom color follows the preset by default. */
    public static final boolean USE_CUSTOM_COLOR = false;

    /** Outline on by default. */
    public static final boolean OUTLINE = true;
    /** Outline thickness. */
    public static final float OUTLINE_THICKNESS = 1.0f;
    /** Outline opacity. */
    public static final float OUTLINE_OPACITY = 0.5f;

    /** Center dot hidden by default. */
    public static final boolean DOT_SHOW = false;
    /** Center dot size. */
    public static final float DOT_THICKNESS = 2.0f;
    /** Center dot opacity. */
    public static final float DOT_OPACITY = 1.0f;
    /** Fade with action on by default. */
    public static final boolean FADE_WITH_ACTION = true;
    /** Render while spectating. */
    public static final boolean SHOW_SPECTATED = true;
    /** Rest gap normalization off by default. */
    public static final boolean NORMALIZE_REST_GAP = false;
    /** Default visible. */
    public static final boolean HIDDEN = false;
    /** Initial rotation. */
    public static final float ROTATION_DEG = 0f;
    /** Initial whole-crosshair scale factor. */
    public static final float SCALE = 1.0f;
    /** Initial dot footprint. */
    public static final int DOT_SHAPE_INDEX = 0;
    /** Initial dot behavior. */
    public static final int DOT_DYNAMIC_INDEX = 0;
    /** Initial outline color; inherit follows the main color. */
    public static final int OUTLINE_COLOR_INDEX = COLOR_INDEX_INHERIT;
    /** Initial custom outline ARGB. */
    public static final int OUTLINE_CUSTOM_COLOR = 0xFF000000;
    /** Fallback ARGB for an inherited outline color. */
    public static final int OUTLINE_INHERITED_COLOR = 0xFF000000;

    /** Default line thickness for a fresh group slot. */
    public static final float LINE_THICKNESS = 2.0f;
    /** Line lengths linked by default. */
    public static final boolean LINE_LENGTH_UNLINKED = false;
    /** Default movement scale for one line group. */
    public static final float LINE_MOVEMENT_SCALE = 1.0f;
    /** Default action scale for one line group. */
    public static final float LINE_ACTION_SCALE = 1.0f;
    /** Initial line footprint. */
    public static final int LINE_SHAPE_INDEX = 0;
    /** All four arms active. */
    public static final int LINE_ARM_MASK = 0b1111;
    /** No static line rotation. */
    public static final float LINE_ROTATION_DEG = 0.0f;
    /** No default spin. */
    public static final float LINE_SPIN_DEG_PER_SEC = 0.0f;
    /** Initial line color; inherit follows the main color. */
    public static final int LINE_COLOR_INDEX = COLOR_INDEX_INHERIT;
    /** Initial custom line ARGB. */
    public static final int LINE_CUSTOM_COLOR = PRESET_WHITE;
    /** Default line radius. */
    public static final float LINE_RADIUS = 8.0f;
    /** Default arc start. */
    public static final float LINE_ARC_START_DEG = 0.0f;
    /** Default arc sweep. */
    public static final float LINE_ARC_SWEEP_DEG = 360.0f;

    /** Inner lines visible by default. */
    public static final boolean INNER_SHOW = true;
    /** Inner horizontal arm length. */
    public static final float INNER_LENGTH = 6.0f;
    /** Inner vertical arm length. */
    public static final float INNER_LENGTH_VERTICAL = 6.0f;
    /** Inner gap from center. */
    public static final float INNER_OFFSET = 3.0f;
    /** Inner opacity. */
    public static final float INNER_OPACITY = 0.8f;
    /** Inner does not react to movement error. */
    public static final boolean INNER_MOVEMENT_ERROR = false;
    /** Inner reacts to action. */
    public static final boolean INNER_ACTION_ERROR = true;

    /** Outer lines visible by default. */
    public static final boolean OUTER_SHOW = true;
    /** Outer horizontal arm length. */
    public static final float OUTER_LENGTH = 2.0f;
    /** Outer vertical arm length. */
    public static final float OUTER_LENGTH_VERTICAL = 2.0f;
    /** Outer base gap from center. */
    public static final float OUTER_OFFSET = 10.0f;
    /** Outer opacity. */
    public static final float OUTER_OPACITY = 0.35f;
    /** Outer reacts to movement error. */
    public static final boolean OUTER_MOVEMENT_ERROR = true;
    /** Outer reacts to action. */
    public static final boolean OUTER_ACTION_ERROR = true;

    /** Extra lines hidden by default. */
    public static final boolean EXTRA_SHOW = false;
    /** Extra horizontal arm length. */
    public static final float EXTRA_LENGTH = 4.0f;
    /** Extra vertical arm length. */
    public static final float EXTRA_LENGTH_VERTICAL = 4.0f;
    /** Extra gap from center. */
    public static final float EXTRA_OFFSET = 6.0f;
    /** Extra opacity. */
    public static final float EXTRA_OPACITY = 0.8f;
    /** Extra does NOT react to movement error. */
    public static final boolean EXTRA_MOVEMENT_ERROR = false;
    /** Extra does NOT react to action. */
    public static final boolean EXTRA_ACTION_ERROR = false;

    // Default per-situation spread weights.
    /** Sprinting spread weight. */
    public static final float SPREAD_W_SPRINT = 1.0f;
    /** Walking spread weight. */
    public static final float SPREAD_W_WALK = 0.4f;
    /** Airborne spread weight. */
    public static final float SPREAD_W_AIR = 1.2f;
    /** Sneaking tightens the spread. */
    public static final float SPREAD_W_SNEAK = -0.5f;
    /** Swimming spread weight. */
    public static final float SPREAD_W_SWIM = 0.8f;
    /** Elytra flight opens the spread most. */
    public static final float SPREAD_W_ELYTRA = 1.5f;
    /** Movement spread smoothing time in ms. */
    public static final float SPREAD_MOVE_SMOOTH_MS = 120.0f;

    /** Default action source index. */
    public static final int SPREAD_ACTION_SOURCE = 2;
    /** Bow convergence on by default. */
    public static final boolean SPREAD_BOW_CONVERGE = true;
    /** Action spread not limited to hits. */
    public static final boolean SPREAD_HITS_ONLY = false;
    /** Weight action animation by attack speed by default. */
    public static final boolean SPREAD_WEIGHT_BY_ATTACK_SPEED = true;

    /** No hold phase before easing back. */
    public static final float SPREAD_ACTION_SNAP_MS = 0.0f;
    /** Default settle-back time after an action kick. */
    public static final float SPREAD_ACTION_EASE_MS = 250.0f;
    /** Pixels per spread unit. */
    public static final float SPREAD_PX_PER_UNIT = 1.0f;
    /** Fixed spread gap in pixels. */
    public static final float SPREAD_FIXED_GAP_PX = 4.0f;

    /** Hit marker hidden by default. */
    public static final boolean HIT_MARKER_SHOW = false;
    /** Default hit marker shape index. */
    public static final int HIT_MARKER_SHAPE_INDEX = 0;
    /** Hit marker arm length. */
    public static final float HIT_MARKER_SIZE = 6.0f;
    /** Hit marker line thickness. */
    public static final float HIT_MARKER_THICKNESS = 1.5f;
    /** Hit marker gap from center before the arms start. */
    public static final float HIT_MARKER_GAP = 2.0f;
    /** Hit marker total visible duration. */
    public static final int HIT_MARKER_DURATION_MS = 180;
    /** Hit marker normal-hit color. */
    public static final int HIT_MARKER_COLOR_NORMAL = 0xFFFFFFFF;
    /** Hit marker critical-hit color. */
    public static final int HIT_MARKER_COLOR_CRIT = 0xFFFFD24A;
    /** Hit marker kill-confirm color. */
    public static final int HIT_MARKER_COLOR_KILL = 0xFFFF4040;
    /** Hit marker blocked-attack color. */
    public static final int HIT_MARKER_COLOR_BLOCKED = 0xFF9BB7FF;
    /** Default hit marker easing index. */
    public static final int HIT_MARKER_EASE_INDEX = 1;

    /** Ring hidden by default. */
    public static final boolean RING_SHOW = false;
    /** Ring radius from center. */
    public static final float RING_RADIUS = 10.0f;
    /** Ring stroke thickness. */
    public static final float RING_THICKNESS = 1.5f;
    /** Ring start angle. */
    public static final float RING_START_DEG = 270.0f;
    /** Ring fills clockwise by default. */
    public static final boolean RING_CLOCKWISE = true;
    /** Ring empty-track color, translucent. */
    public static final int RING_COLOR_EMPTY = 0x60FFFFFF;
    /** Ring fill color. */
    public static final int RING_COLOR_FULL = 0xFF6EFF7A;
    /** Ring flashes when full. */
    public static final boolean RING_FLASH_ON_FULL = true;
    /** Default ring source index. */
    public static final int RING_SOURCE_INDEX = 0;

    /** Default tint mode index. */
    public static final int TINT_MODE_INDEX = 0;
    /** Default hostile-target tint color. */
    public static final int TINT_COLOR_HOSTILE = 0xFFFF5555;
    /** Default passive-target tint color. */
    public static final int TINT_COLOR_PASSIVE = 0xFF55FF55;
    /** Default player-target tint color. */
    public static final int TINT_COLOR_PLAYER = 0xFFFFAA00;
    /** Default team-target tint color. */
    public static final int TINT_COLOR_TEAM = 0xFF55FFFF;
    /** Default block tint color (no tint). */
    public static final int TINT_COLOR_BLOCK = 0xFFFFFFFF;
    /** Color when nothing is targeted (no tint). */
    public static final int TINT_COLOR_NONE = 0xFFFFFFFF;
    /** Team tint uses the team color by default. */
    public static final boolean TINT_USE_TEAM_COLOR = true;

    /** Health tint high color. */
    public static final int TINT_COLOR_HIGH = 0xFFFFFFFF;
    /** Health tint mid color. */
    public static final int TINT_COLOR_MID = 0xFFFFC24A;
    /** Health tint low color. */
    public static final int TINT_COLOR_LOW = 0xFFFF4040;
    /** Below this fraction the health tint pulses. */
    public static final float TINT_PULSE_BELOW = 0.2f;

    /** Default rule priority. */
    public static final int RULE_PRIORITY = 0;
    /** Default rule trigger index. */
    public static final int RULE_TRIGGER_INDEX = 9;
    /** Default rule value. */
    public static final String RULE_VALUE = "";
    /** Rule profile slot inherits by default. */
    public static final int RULE_PROFILE_SLOT = PROFILE_SLOT_INHERIT;
    /** Rules are enabled by default. */
    public static final boolean RULE_ENABLED = true;

    /**
     * Canonical default instances, reached through each class's own default
     * constant.
     */
    public static final class Instances {

        /**
         * Holder of shared instances only; never instantiated.
         */
        private Instances() {}

        /**
         * Unlike the outer class's constants, these fields are object references. They are not
         * inlined and are read when Instances is first initialized, which also initializes every
         * class named here. Each field is the same object as the source constant, so a comparison
         * by reference against it holds. The three line groups come from the LineGroup factory
         * methods, not from LineGroup.defaultFor.
         */
        public static final LineGroup INNER_LINES = LineGroup.defaultInner();
        public static final LineGroup OUTER_LINES = LineGroup.defaultOuter();
        public static final LineGroup EXTRA_LINES = LineGroup.defaultExtra();
        public static final SpreadSpec SPREAD = SpreadSpec.DEFAULT;
        public static final HitMarkerSpec HIT_MARKER = HitMarkerSpec.DEFAULT;
        public static final RingSpec RING = RingSpec.DEFAULT;
        public static final TintSpec TARGET_TINT = TintSpec.DEFAULT_TARGET;
        public static final TintSpec HEALTH_TINT = TintSpec.DEFAULT_HEALTH;
        public static final OutlineSpec OUTLINE = OutlineSpec.DEFAULT;
        public static final DotSpec DOT = DotSpec.DEFAULT;
        public static final ColorSpec COLOR = ColorSpec.DEFAULT;
        /**
         * This is the same instance as CrosshairSpec.DEFAULT, which is built by its private Holder
         * together with the shared default group list.
         */
        public static final CrosshairSpec CROSSHAIR = CrosshairSpec.DEFAULT;
        public static final CrosshairProfile PROFILE = CrosshairProfile.DEFAULT;
    }
}
