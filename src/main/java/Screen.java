/**
 * Screen metrics, HUD positions and tuning values shared by GameScreen, Unit and Trig.
 * The screen is 320x240 (GameConfig.screenWidth/screenHeight); speeds are fixed-point, 8 fraction bits.
 */
interface Screen {
    // screen and view extents
    int screenWidth = 320;
    int screenHeight = 240;
    /**
     * 160 and 120, the middle of the 320x240 screen.
     */
    int centerX = screenWidth / 2;
    int centerY = screenHeight / 2;
    int ICON_WIDTH = 32;

    // camera and scrolling
    int cameraOffsetX = 0;
    int cameraOffsetY = 0;
    int viewOffsetX = 0;
    int viewOffsetY = 0;
    int viewX = 0;
    int scrollX = 0;
    int scrollStep = 1024;
    int scrollThreshold = 512;
    int halfGap = 16;
    int wrapLimit = 100;

    // HUD positions
    int bandHeight = 40;
    int timerRowY = 4;
    int minutesY = 6;
    int secondsY = 6;
    int centisecondsY = 6;
    int STATUS_ICON_X = 4;
    int MARKER_OFFSET_X = 0;
    int MARKER_OFFSET_Y = -20;

    // movement and animation tuning
    int MAX_WALK_SPEED = 3 << 8;
    int MAX_RUN_SPEED = 5 << 8;
    int KNOCKBACK_SPEED = 2 << 8;
    int scaleB = 55;
    int defaultMode = 0;

    // damage by difficulty
    int[] SHOT_DAMAGE = {10, 15, 20};
    int[] SHOT_DAMAGE_ALT = {15, 20, 25};
    int[] HEAVY_SHOT_DAMAGE = {30, 40, 50};
    int[] SWEEP_DAMAGE = {20, 25, 30};
    int[] THRUST_DAMAGE = {20, 25, 30};
    int[] BLAST_DAMAGE = {40, 50, 60};
    int[] BURST_DAMAGE = {15, 20, 25};
    int[] DUST_DAMAGE = {5, 8, 10};
    int[] BULLET_DAMAGE = {10, 12, 15};
    int[] BOLT_DAMAGE = {20, 25, 30};

    // values by difficulty setting (Unit.difficultySetting)
    int[] damageTable = {10, 15, 20};
    int[] angleTable = {30, 45, 60};
    int[] startingItems = {3, 2, 1};

    // per world and per level
    int[] continuesPerWorld = {3, 3, 3, 3, 3, 3, 3};
    int[] levelTimes = {300, 300, 300, 300, 300, 300, 300};
}
