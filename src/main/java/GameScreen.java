import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Trig implements Updatable, Screen, TimingConstants, LookupTables {
   public static int[][] levelGrid = null;
   public static int[] tileRow = null;
   public static int[] frameRectB = null;
   public static boolean aimLocked = false;
   public static boolean vibrateOn = false;
   public static int frameTick;
   private static int selectedTile;
   private static int iconId;
   private static int iconTimer;
   private static int iconFrame;
   private static boolean hasTarget = false;
   private static boolean hasIcons = false;
   private static boolean firstTarget = true;
   private static int[] iconIds = new int[2];
   public static int currentStage;
   private static int[] levelRanges = new int[]{0, 500, 1, 15, 2, 30, 3, 20};
   private static String[] suffixes = new String[]{"/1", "/3", "/7", "/17"};
   private static int[] idPairs = new int[]{
      21, 0, 0, 0, 19, 0, 1, 0, 26, 0, 10, 0, 33, 0, 11, 0, 14, 0, 20, 0, 12, 0, 17, 0, 15, 0, 22, 0, 5, 0, 2, 0, 4, 0, 18, 0, 7, 0, 0, 2, 1, 3
   };
   public static int cursorX;
   public static int screenId;
   public static int lastKey;
   public static boolean paused;
   private static boolean needsInit;
   public static int frameCounter3;
   private static int loadCounter;
   public static int activeSlot = -1;
   public static int hintCodeB = -1;
   private static boolean autoMoveFlag = false;
   private static boolean lowSpeed = false;
   private static boolean skipIntro = false;
   private static int[] seqStart = new int[]{53, 54, 55, 0, 30, 1, 31, 32, 0, 35, 38, 37, 0, 34};
   private static int[] seqFinish = new int[]{39, 36, 49};
   private static int[] layoutA = new int[]{
      54, 63, 0, 64, 46, 57, 56, 49, 7, 43, 0, 2, 41, 40, 0, 44, 6, 140, 0, 9, 50, 0, 42
   };
   private static int[] menuCodesB = new int[]{60, 65, 24, 22, 21, 61, 20, 23, 25, 64, 54, 55, 0};
   private static int[] actionCodes2 = new int[]{
      60, 65, 24, 22, 23, 61, 21, 20, 49, 46, 57, 56, 7, 43, 0, 2, 41, 40, 0, 44, 6, 140, 0, 9, 50, 0, 42
   };
   private static String[] resourceKeys = new String[]{"/8", "/9", "/10", "/11", "/12", "/13", "/14"};
   static final int[] levelCounts = new int[]{0, 0, 3, 3, 4, 4, 4};
   private static byte[] stageFlags = new byte[]{
      -1, -1, -1, 0, -1, -1, -1, -1, 0, -1, -1, -1, -1, 1, -1, -1, -1, -1, 1, -1, -1, -1, -1, 2, -1, -1, -1, -1, 2, -1, -1, -1, -1, 2, -1
   };
   private static byte[] frameTable = new byte[]{
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0
   };
   public static byte[] tileData2;
   private static int maxFrames = 279;
   private static byte[] cachedBytes = null;
   private static int packetCount;
   public static final short[] tileTypes = new short[]{
      0, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, 5, -1, -1, -1, -1, -1, -1, -1, -1,
      5, -1, -1, 9, -1, -1, -1, 5, -1, 11, -1, -1, 12, 10, -1, -1, -1, -1, -1, 41, -1, 33, -1, 32, 14, -1, -1, -1,
      8, -1, -1, -1, 20, 18, -1, -1, -1, -1, 19, -1, -1, -1, -1, -1, -1, -1, 12, 12, -1, -1, 26, -1, -1, -1, -1,
      -1, 0, -1, -1, -1, -1, -1, -1, 6, -1, -1, -1, 17, -1, -1, -1, -1, -1, 0
   };
   private static int[] activeMenu;
   private static int activeMenuIndex;
   private static int cachedFlag;
   private static int savedValue;
   private static int scriptLength;
   private static boolean assetsReady;
   private static boolean netReady;
   private static boolean waitingForRequests;
   private static int bonusTicks;
   private static int requestTotal;
   private static int totalTicks;
   public static boolean paused2 = false;
   private static boolean inMenu = false;
   private static byte[] compressedLevel;
   public static BitmapFont[] entityPool = new BitmapFont[11];
   private static int mapWidth;
   public static int mapHeight;
   public static int stage;
   public static int[] frameOffsets = new int[]{-1, -1, -1};
   private static int difficulty2 = 1;
   private static byte[][] pathTable = new byte[][]{{1, 2, 5, 11, 0, 23}, {3, 9}, {4, 13, 8, 6, 15}, {16, 7, 17, 14, 18}, {12, 16, 7, 17, 21, 18}, {22}};
   private static byte[] itemIds = new byte[]{29, 3, 36, 28, 30, 8, 32, 23, 25, 40, 26};
   private static byte[] itemFlags = null;
   private static byte[] allowedIds = new byte[]{0, 1, 2, 3, 4, 5, 12, 7, 8, 9, 13, 17, 20, 21, 22, 28, 39, 44, 45, 50, 53, 55, 60};
   private static int[] actionCodes = new int[]{1, 2, 10, 11, 13, 14, 15};
   private static byte[] requestFlags;
   private static short[] spriteX;
   private static byte[] headerBytes;
   private static byte cooldownSize = 3;
   private static byte[] cooldownIds = new byte[]{-1, -1, -1};
   private static int[] cooldownTimes = new int[cooldownSize];
   private static int[] deckIds = new int[]{47, 48, 49};
   private static int[] difficultyMenu = new int[]{16401, 16402, 16404, 16405, 16406, 16407, 16408, 16409};
   private static int[] itemIds2 = new int[]{16388, 16389, 16390, 16391, 16392, 16394, 16395, 16396, 406};
   private static int[] optionsMain = new int[]{245, 287, 333, 88, 82, 79};
   private static int[] bonusIds = new int[]{85, 86};
   private static int[] hintIds = new int[]{78, 45};
   private static int[] doorIds = new int[]{279, 87};
   private static int[] enemyIds = new int[]{62, 63, 64, 65, 66, 67, 68};
   private static int[] optionIconsB = new int[]{387, 388, 396, 397, 399, 400, 401};
   private static int[] tileSlotIds = new int[]{390, 394, 398};
   private static int[] actionIds2 = new int[]{116, 117, 118, 333, 402, 60, 90};
   private static int[] altActionIds = new int[]{116, 333, 60, 90};
   private static int[] coinIds = new int[]{34, 35};
   private static int[] optionsTiny = new int[]{6, 7};
   private static int[] optionsExit = new int[]{292, 34, 29, 104};
   private static int[] pauseMenu = new int[]{292, 34, 29, 104};
   private static int[] cursorIndices;
   public static int[] cameraPos;
   public static int cursorIndex;
   public static int scrollOffset;
   private static int menuStage;
   public static int boardWidth;
   public static int lastFlags;
   private static int initialStage;
   private static int stageTarget;
   public static boolean busy;
   private static boolean hasInput;
   private static int dialogType;
   private static int inputAction;
   private static String dialogTitle;
   private static String dialogSubtitle;
   public static int gameSubState;
   private static boolean advanceHold;
   private static int[] delays;
   private static boolean active;
   public static boolean gameOver;
   public static int tickStep;
   private static int cycleB;
   private static int idleTicks;
   private static int pendingAction;
   private static int actionDelay;
   private static int lastAction;
   public static int repeatCount;
   private static int savedMoveId;
   public static boolean bossActive;
   public static boolean hintShown;
   public static int frameTime;
   public static boolean needsRedraw;
   private static int blinkTimer;
   static int frameCounter2;
   private static boolean hasTimer;
   private static int effectArg;
   private static int effectValue;
   public static int cellCount;
   public static boolean gameOver2;
   public static int[] cellCounts;
   public static int[] cellTypes;
   public static int offsetX;
   public static int slotRow;
   private static int flashTimer2;
   public static int cursorRow;
   private static int entryCursor;
   private static int entryBase;
   public static int highScore;
   public static int bonusCount;
   public static int comboCount;
   public static int maxCombo;
   public static int[] animFrames;
   public static int fadeStep;
   public static int enemyCount;
   public static int bulletCount;
   private static int delayTimer;
   public static int activeCount;
   public static int[] activeIndices;
   public static boolean autoAdvance;
   public static int flagBits;
   private static int fallingFlag;
   private static boolean activeFlag;
   private static int dialogState;
   public static boolean blinkOn;
   static int countE;
   static boolean holdE;
   static int markX;
   static int markY;
   private static int panelX;
   private static int panelY;
   private static int panelWidth;
   private static int[] leftSlots;
   private static int[] rightSlots;
   private static int[] slotCounts;
   private static Unit[] slotUnits;
   private static int[] slotX;
   private static int[] slotY;
   private static int selectedSlot;
   private static int hoverSlot;
   public static boolean slotsVisible;
   private static byte[] unlockFlags;
   private static int unlockCount;
   public static Unit selectedUnit;
   static Unit player;
   static Unit activeUnit;
   private static boolean activeOn;
   public static boolean altMode;
   public static boolean showGrid;
   private static int[] tileStates;
   static short animSpeed;
   static short[] actorValues;
   static byte animPhase;
   static byte[] actorFlags;
   static short lastOperand;
   private static short[] tileData;
   private static short[] animStep;
   private static short[][] animGrid;
   private static byte triggerCount;
   private static short activeTrigger;
   private static short animPhase2;
   private static boolean animLoop;
   public static short[][][] tileDataGrid;
   private static short[][][] layoutData;
   private static BitmapFont[] cachedSprites;
   private static short[][] cellData;
   private static short[][] frameSprites;
   static int animStepCount;
   private static int animCell;
   private static int currentMap;
   private static int currentLayer;
   private static int frameGroup;
   private static int frameOffset;
   private static int frameCount;
   private static boolean drawBoardFlag;
   private static boolean effectActive;
   private static int effectRemaining;
   private static int effectLastTick;
   private static int drawX;
   private static int drawY;
   public static int actionPending;
   private static boolean actionCodeFlag;
   private static byte actionCode;
   private static int actionArg;
   private static String platformUrl;
   private static boolean hasRing;
   private static boolean hintShown2;
   private static int gridWidth;
   private static int gridHeight;
   private static byte[] cellValues;
   private static int[] cellOverrides;
   private static int collisionCount;
   private static boolean barAnimating;
   private static boolean canSave;
   private static boolean canLoad;
   private static short[] loadBuffer;
   private static int delayTicks;
   private static int delayTicks2;
   private static boolean aimLocked2;
   private static boolean bgmPlaying;
   private static int currentSong;
   private static boolean requestedStart;
   private int originX;
   private int originY;
   private int layerIndex;
   private boolean visible;
   private boolean blinking;
   private short clipWidth;
   private short clipHeight;
   private int colorIndex;
   private boolean clipped;
   private static int[][] collisionMap;
   private boolean flashActive = false;
   private long flashStart;
   private static boolean fullscreen;
   private static int lastScreenState;
   private static int fadeSteps;
   static boolean fadeOut;
   private static short fadeDuration;
   private static long eventTime;
   private static boolean flashOn;
   private int lastScreen = Updatable.defaultScreen;
   private static ScrollingText sceneRoot;
   public static int bonusTimer;
   private static int sceneNext;
   private static int delayTicks3;
   private static int countdown;
   private static int countdownReset;
   private static int pauseTicks;
   private boolean drawn = false;
   public static boolean cheatEnabled;
   public static int difficulty;
   private static boolean keepSelection;
   private static int sceneIndex;
   private static int lineWidth;
   private static int cursorIcon;
   private static int cursorY;
   private static int rollLimit;
   private static boolean dirtyTop;
   private static boolean dirtyBottom;
   private static int cursorItem;
   private static String[] labels;
   private static int[] itemTypes;
   private static int[] itemSubtypes;
   private static int[] cursorPos;
   private static int[] cursorOrigin;
   public static int cursorLimit;
   private static int cursor;
   private static int hudY;
   private static boolean hasHighlight;
   private static int blinkTimer2;
   private static int hudRight;
   private static int pageStateA;
   private static int kindA;
   private static int kindB;
   private static int kindC;
   private static int kindD;
   private static int kindE;
   private static int fallbackScene;
   public static int pageKind;
   private static int pageLimit;
   public static int pageX;
   public static int pageY;
   public static int pageWidth;
   public static int pageHeight;
   private static boolean pageDirty;
   private static byte[] entryFlags;
   private static int entryCount;
   private static int entryStep;
   private static boolean listOpen;
   private static boolean listScrolling;
   private static boolean listWrap;
   private static boolean listEnabled;
   private int introTimer;
   private int posY;
   private int scrollPad;
   private int scrollBase;
   private boolean scrollUp = true;
   private boolean clearPending = false;
   private int angle;
   private static int availableMask;
   private boolean dirty2;
   private int health;
   public static int confirmChoice;
   private static boolean confirmMode;
   private static int fadeCountdown;
   private static boolean altPalette;
   private static int flagCount;
   private static byte[][][] blockStates;
   public static short[] blockTiles;
   private static short[] blockCosts;
   private static int[][] blockOffsets;
   private static boolean exitPending;
   public static boolean exitConfirmed;
   private static int countA;
   private static int countB;
   public static boolean moving;
   public static int cameraDeltaX;
   private static int cameraDeltaY;
   public static int moveTarget;
   static boolean chargeEnabled;
   private static boolean barVisible;
   public static boolean ammoFrozen;
   private static int damageA;
   private static int damageB;
   static boolean hasError;
   public static int activeAction;
   public static int lastCommand;
   public static boolean actionLocked;
   private static int actionSlots;
   public static int lastTick;
   private static int drawStep;
   private static int drawSubStep;
   private static int lastIdleTick;
   private static int idleLimit;
   public static final int[] actionIds;
   private static int[][] actionIconSets;
   private static int[] actionLabels;
   public static final int[][] actionRanges;
   public static boolean flickerOn;
   private static boolean flickerPending;
   public static int flickerCount;
   public static boolean menuPending;
   public static int pendingMenu;
   private static int[] speedTable;
   private static int entityCapacity;
   private static Unit[] entities;
   private static int[] entityIds;
   private static int entityCount;
   private static int actorCount;
   private static int minLock;
   private static int lastEntity;
   private static boolean entitiesReady;
   public static int viewX;
   public static int viewY;
   public static boolean viewLocked;
   private static boolean imagesLoaded;
   private static String imagePath;
   private static Image[] images;
   public static BitmapFont[] fonts;
   private static String hintText;
   private static int hintX;
   private static int hintY;
   public static boolean hintVisible;
   private static TouchMenu touchMenu;
   private static int touchTimer;
   private static int touchTimeout;
   public static int selectedEntry;
   public static boolean selectionMade;
   private static int selectionTimer;
   private static Unit selectedTarget;
   public static long countdownTotal;
   public static long countdownLeft;
   public static boolean countdownShown;
   public static int bestTime;
   public static int messageY;

   static {
      int[] ids = {91, 92, 93, 94, 95, 96, 97, 98, 99};
      cursorIndices = new int[19];
      cameraPos = new int[20];
      delays = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 3, 4, 3, 4, 4, 5, 5, 4, 4, 4, 3, 4, 5, 4, 4, 4,
            5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 4, 3, 3, 3, 3, 5, 4, 3, 4, 4, 3, 3, 3, 3, 3, 4, 4, 4, 3, 4, 5, 5, 3,
            4};
      tickStep = 4;
      cycleB = -1;
      pendingAction = -1;
      actionDelay = -1;
      lastAction = -1;
      bossActive = false;
      hintShown = false;
      needsRedraw = false;
      hasTimer = false;
      effectArg = -86065491;
      effectValue = -86065491;
      cellCount = -1;
      gameOver2 = false;
      cellCounts = new int[]{0, 0, 0, 0, 0};
      int[] columns = {0, Screen.height / 5, (Screen.height << 1) / 5, Screen.height * 3 / 5, (Screen.height << 2) / 5};
      cellTypes = new int[]{0, 0, 0, 0, 0};
      animFrames = new int[4];
      fadeStep = 1;
      enemyCount = 2;
      bulletCount = 3;
      delayTimer = 4;
      activeIndices = new int[5];
      autoAdvance = false;
      activeFlag = false;
      blinkOn = false;
      panelX = 170;
      panelY = 75;
      panelWidth = 100;
      leftSlots = new int[]{-1, -1};
      rightSlots = new int[]{-1, -1};
      slotCounts = new int[]{0, 0};
      slotUnits = new Unit[2];
      slotX = new int[2];
      slotY = new int[2];
      selectedSlot = -1;
      hoverSlot = -1;
      slotsVisible = false;
      unlockFlags = new byte[23];
      selectedUnit = null;
      activeOn = false;
      altMode = false;
      showGrid = false;
      tileStates = new int[44];
      animPhase = -120;
      lastOperand = -1;
      tileData = null;
      animStep = null;
      animGrid = null;
      activeTrigger = -1;
      animPhase2 = -1;
      animLoop = true;
      tileDataGrid = null;
      layoutData = null;
      cachedSprites = null;
      cellData = null;
      frameSprites = null;
      animCell = -1;
      currentMap = -1;
      currentLayer = -1;
      frameGroup = -1;
      frameOffset = -1;
      frameCount = -1;
      drawBoardFlag = false;
      effectActive = false;
      actionCodeFlag = true;
      actionCode = -1;
      platformUrl = "";
      hasRing = false;
      hintShown2 = false;
      cellOverrides = null;
      canSave = false;
      canLoad = false;
      loadBuffer = null;
      delayTicks2 = 5;
      aimLocked2 = false;
      bgmPlaying = false;
      currentSong = -1;
      requestedStart = false;
      collisionMap = null;
      fullscreen = false;
      lastScreenState = -1;
      fadeOut = false;
      fadeDuration = 700;
      flashOn = false;
      countdown = -1;
      countdownReset = 2;
      pauseTicks = 2;
      cheatEnabled = false;
      keepSelection = false;
      lineWidth = 3;
      cursorIcon = -1;
      cursorY = -1;
      rollLimit = 185;
      dirtyTop = false;
      dirtyBottom = false;
      cursorItem = -1;
      labels = new String[15];
      itemTypes = new int[15];
      itemSubtypes = new int[15];
      cursorPos = new int[2];
      cursorOrigin = new int[2];
      hasHighlight = false;
      blinkTimer2 = -1;
      hudRight = -1;
      pageStateA = 1;
      kindA = 2;
      kindB = 3;
      kindC = 4;
      kindD = 5;
      kindE = 6;
      fallbackScene = 7;
      pageKind = 8;
      pageLimit = 20;
      pageDirty = false;
      entryFlags = new byte[42];
      entryStep = 5;
      listScrolling = false;
      listWrap = true;
      listEnabled = true;
      confirmMode = false;
      fadeCountdown = -1;
      altPalette = false;
      moveTarget = -1;
      chargeEnabled = true;
      barVisible = true;
      ammoFrozen = false;
      hasError = false;
      activeAction = -1;
      lastCommand = -1;
      actionLocked = false;
      actionSlots = 11;
      lastIdleTick = -1;
      idleLimit = -1;
      actionIds = new int[]{7, 8, 9, 10, 11, 12, 13, 14, 15, 6, 16, 17};
      actionIconSets = new int[][]{{34, 34, 34}, {35, 35, 35}, {36, 36, 36}, {37, 37, 37}, {38, 38, 38}, {39, 39, 39},
            {40, 40, 40}, {41, 41, 41}, {42, 42, 42}, {67, 67, 67}, {32, 32, 32}, {103, 103, 103}};
      actionLabels = new int[]{134, 135, 136, 137, 138, 139, 140, 141, 142, 133, 143, 144};
      actionRanges = new int[][]{{0, 12}, {0, 13}, {0, 14}, {0, 15}, null, {0, 16}, {0, 17}, {0, 18}, {0, 19}, null, null, null,
            {15, 16}};
      flickerOn = false;
      flickerPending = false;
      menuPending = false;
      speedTable = new int[]{6, 2, 4, 0, 5, 6, 8, 10, 2, 16, 4, 14, 2, 5, 2, 5, 2, 8, 0, 0, 6, 2, 2, 4, 2, 2, 4, 0};
      entityCapacity = 32;
      entities = new Unit[32];
      entityIds = new int[entityCapacity];
      minLock = -999;
      lastEntity = -1;
      entitiesReady = false;
      viewLocked = false;
      touchTimeout = 5000;
      selectionMade = false;
      selectedTarget = null;
      countdownTotal = -1L;
      countdownLeft = -1L;
      countdownShown = true;
      messageY = -86065491;
   }

   public final void pointerPressed(int x, int y) {
      touchMenu.setHoldAt(x, y);
   }

   public final void pointerReleased(int x, int y) {
      touchMenu.setDragAt(x, y);
   }

   public final void pointerDragged(int x, int y) {
      touchMenu.setTapAt(x, y);
   }

   private static void drawButton(int buttonId) {
      int[] rect;
      if ((rect = TouchMenu.presetRectFor(buttonId)) == null) {
         return;
      }

      int index = 0;
      if (buttonId == 10001 && player.hasAttribute(2) && !hasActiveBlock()) {
         return;
      }

      // buttons tied to the current action blink between their two frames
      if (buttonId == 10001 && isAction(11) || buttonId == 10002 && isAction(6) || buttonId == 10003 && isAction(16)) {
         index = Trig.frameCounter % 2;
      }

      if (touchMenu.isButtonHighlighted(buttonId)) {
         BitmapFont font = cachedSprites[3];
         Graphics graphics = Trig.graphics;
         int x = rect[1];
         int row = rect[2];
         short top = tileDataGrid[22][row][2];
         int col = rect[2];
         font.draw(graphics, x, top, tileDataGrid[22][col][3], 0);
         return;
      }

      BitmapFont font = cachedSprites[3];
      Graphics graphics = Trig.graphics;
      int x = rect[index];
      int row = rect[2];
      short top = tileDataGrid[22][row][2];
      int col = rect[2];
      font.draw(graphics, x, top, tileDataGrid[22][col][3], 0);
   }

   private static void drawOverlay() {
      if ((!hasActiveBlock() || activeAction != -1) && (cursor >= hudY || screenId != 30) && !Unit.textVisible) {
         if (screenId != 30 && !hasIcons) {
            if (touchMenu.isButtonHighlighted(10000)) {
               if (currentStage != -1) {
                  cachedSprites[3].draw(Trig.graphics, TouchMenu.pressedFrame(), tileDataGrid[22][5][2], tileDataGrid[22][5][3], 0);
               } else {
                  cachedSprites[3].draw(Trig.graphics, 0, tileDataGrid[22][5][2], tileDataGrid[22][5][3], 0);
               }
            } else {
               cachedSprites[3].draw(Trig.graphics, 0, tileDataGrid[22][5][2], tileDataGrid[22][5][3], 0);
            }
         }

         for (int buttonId = 10001; buttonId < 10004; buttonId++) {
            if (buttonId != 10002) {
               drawButton(buttonId);
            } else if (Unit.minigameFailed || isFinished()) {
               drawButton(buttonId);
               Unit.minigameFailed = false;
            }
         }

         if (hasTarget && hasTarget) {
            short x = tileDataGrid[22][5][2];
            short y = tileDataGrid[22][5][3];
            if (hasIcons) {
               int drawId = iconIds[Trig.frameCounter % 10 < 5 ? 0 : 1];
               cachedSprites[3].draw(Trig.graphics, drawId, x, y, 0);
            }

            if (selectedTile != -1) {
               int frames = fonts[5].getFrameCount(selectedTile);
               int frame = Trig.frameCounter % frames;
               fonts[5].drawFrame(Trig.graphics, selectedTile, frame, x, y, 0);
            }

            if (iconId != -1) {
               int frames = fonts[5].getFrameCount(iconId);
               int frame = Trig.frameCounter % frames;
               int delay = fonts[5].getFrameDelay(iconId, frame);
               if (iconTimer >= delay) {
                  iconTimer -= delay;
                  if (iconFrame < frames - 1) {
                     iconFrame++;
                  } else {
                     iconFrame = 0;
                  }
               }

               int centerY = Screen.height >> 1;
               fonts[5].drawFrame(Trig.graphics, iconId, iconFrame, centerY, 80, 0);
            }

            iconTimer++;
         }
      }
   }

   public static void start(int[] ids) {
      setAnimation(-1, -1, ids);
   }

   public static void startWithTarget(int animId) {
      setAnimation(-1, animId, null);
   }

   public static void setAnimation(int animId, int frame, int[] offs) {
      selectedTile = animId;
      iconId = frame;
      hasTarget = true;
      if (firstTarget) {
         iconTimer = 0;
         iconFrame = 0;
         firstTarget = false;
      }

      hasIcons = offs != null;
      iconIds = offs;
      if (isAction(6)) {
         frameTick = 512;
      }
   }

   public static void stopAnimation() {
      hasTarget = false;
      hasIcons = false;
      firstTarget = true;
      frameTick = 0;
   }

   public static boolean isAction(int action) {
      return activeAction == -1 ? false : actionIds[activeAction] == action;
   }

   public static boolean isFinished() {
      return bossActive && !needsRedraw;
   }

   private static int findEntryIndex(int id) {
      int result = -1;
      int count = idPairs.length / 2;
      String lang = langCode;

      for (int i = 0; i < count; i++) {
         if (idPairs[i << 1] == id) {
            int suffixIndex = idPairs[(i << 1) + 1];
            String suffix = suffixes[suffixIndex];
            if (lang != null && suffix.compareTo(lang) == 0) {
               return suffixIndex;
            }
         }
      }

      return result;
   }

   private static void resetCaches() {
      for (int i = 0; i < 4; i++) {
         if (BitmapFont.pages[i] != null) {
            int j = i;
            if (BitmapFont.pages[j] != null) {
               for (int k = 0; k < BitmapFont.pages[j].length; k++) {
                  BitmapFont glyph;
                  if ((glyph = BitmapFont.glyphs[j][k]) != null && glyph.data != null) {
                     for (int row = 0; row < glyph.count; row++) {
                        glyph.resetGlyph(row);
                     }
                  }
               }
            }
         }
      }

      int pairs = levelRanges.length / 2;

      for (int j = 0; j < pairs; j++) {
         BitmapFont.clearPage(levelRanges[j << 1]);
         BitmapFont.setPage(levelRanges[j << 1], levelRanges[(j << 1) + 1]);
      }
   }

   public static void drawIcon(int key) {
      lastKey = key;
      paused = true;
      if (screenId == 19 && lastKey == 25) {
         player.setDelay(0);
      }
   }
}
