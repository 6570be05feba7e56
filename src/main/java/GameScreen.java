import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主屏幕 Game play screen
 */
public final class GameScreen extends Trig implements Updatable, Screen, TimingConstants, LookupTables {
   private static final int STATE_FINISHED = 19;
   private static final int STATE_ACTIVE = 0;
   private static final int STATE_SCROLLING = 2;
   private static final int STATE_SELECTING = 3;
   private static final int ACTION_NEXT_LEVEL = 20;
   private static final int ACTION_CONFIRM = 39;
   private static final int INITIAL_STATE = 0;
   // ============ Static fields ============
   public static int[][] menuItemRects = null;
   public static int[][] gridData = null;
   public static int[][] dataTables = null;
   public static int[][] dataTable = null;
   public static int[][] valueTable = null;
   public static int levelMap[][] = null;
   public static int[] tileRow = null;
   public static int[] valueList = null;
   public static int[] frameRectB = null;
   public static int[] pointData = null;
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
   // pairs of (id, size) reserved in the sprite cache on start
   private static int[] levelRanges = new int[]{0, 500, 1, 15, 2, 30, 3, 20};
   private static String[] suffixes = new String[]{"/1", "/3", "/7", "/17"};
   private static int[] idPairs = new int[]{
      21, 0, 0, 0, 19, 0, 1, 0, 26, 0, 10, 0, 33, 0, 11, 0, 14, 0, 20, 0, 12, 0, 17, 0, 15, 0, 22, 0, 5, 0, 2, 0, 4, 0, 18, 0, 7, 0, 0, 2, 1, 3
   };
   public static int previousScreen;
   public static int currentState;
   /**
    * 当前画面状态 Current screen state
    */
   public static int screenId;
   public static int nextScreen;
   public static boolean screenChangePending;
   private static boolean needsInit;
   public static int screenFrames;
   private static int screenMillis;
   public static int leftSoftKey = -1;
   public static int rightSoftKey = -1;
   private static boolean autoMoveFlag = false;
   public static boolean miss;
   private static boolean lowSpeed = false;
   private static boolean skipIntro = false;
   private static boolean confirmCheat = false;
   private static int[] seqStart = new int[]{53, 54, 55, 0, 30, 1, 31, 32, 0, 35, 38, 37, 0, 34};
   private static int[] seqFinish = new int[]{39, 36, 49};
   private static int[] layoutA = {54, 63, 0, 64, 46, 57, 56, 49, 7, 43, 0, 2, 41, 40, 0, 44, 6, 140, 0, 9, 50, 0, 42};
   private static int[] newGameMenuItems = {54,63,0,64,46,57,56,49, 7,43,0,2,41,40,0,44,6,140,0,9, 50,0,42};
   private static int[] menuCodesB = new int[]{60, 65, 24, 22, 21, 61, 20, 23, 25, 64, 54, 55, 0};
   private static int[] continueMenuItems = {60,65,24,22,21,61,20,23,25,64, 54,55,0};
   // step codes handled by runStep while loading a stage
   private static int[] nextStageLoadSteps = new int[]{
      60, 65, 24, 22, 23, 61, 21, 20, 49, 46, 57, 56, 7, 43, 0, 2, 41, 40, 0, 44, 6, 140, 0, 9, 50, 0, 42
   };
   private static int[] fullMenuItems = {60,65,24,22,23,61,21,20,49,46,57,56, 7,43,0,2,41,40,0,44,6,140,0,9, 50,0,42};
   private static String[] resourceKeys = new String[]{"/8", "/9", "/10", "/11", "/12", "/13", "/14"};
   private static String[] ANIMS = {"/8", "/9", "/10", "/11", "/12", "/13", "/14"};
   /**
    * 每关对话泡泡类型 Bubble style per stage, index = stage
    */
   static final int[] levelCounts = { 0, 0, 3, 3, 4, 4, 4 };
   static final int[] numSprites = {0, 0, 3, 3, 4, 4, 4};
   static final int[] stepTable = {0, 0, 3, 3, 4, 4, 4};
   static final int levelsPerWorld[] = {0,0,3,3,4,4,4};
   // five entries per stage; a negative entry means the stage has no such layer
   private static byte[] stageFlags = new byte[]{
      -1, -1, -1, 0, -1, -1, -1, -1, 0, -1, -1, -1, -1, 1, -1, -1, -1, -1, 1, -1, -1, -1, -1, 2, -1, -1, -1, -1, 2, -1, -1, -1, -1, 2, -1
   };
   private static byte[] stageParams = new byte[]{
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0
   };
   public static byte[] checkpointData;
   public static byte[] spriteBuffer;
   private static int checkpointOffset = 279;
   private static byte[] cachedBytes = null;
   private static byte[] packetBuffer = null;
   private static int packetCount;
   public static final short[] tileTypes = new short[]{
      0, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, 5, -1, -1, -1, -1, -1, -1, -1, -1,
      5, -1, -1, 9, -1, -1, -1, 5, -1, 11, -1, -1, 12, 10, -1, -1, -1, -1, -1, 41, -1, 33, -1, 32, 14, -1, -1, -1,
      8, -1, -1, -1, 20, 18, -1, -1, -1, -1, 19, -1, -1, -1, -1, -1, -1, -1, 12, 12, -1, -1, 26, -1, -1, -1, -1,
      -1, 0, -1, -1, -1, -1, -1, -1, 6, -1, -1, -1, 17, -1, -1, -1, -1, -1, 0
   };
   private static int[] loadSteps;
   private static int activeMenuIndex;
   private static int cachedFlag;
   private static int menuCounter;
   private static int savedValue;
   private static int scriptLength;
   private static boolean assetsReady;
   private static boolean netReady;
   private static boolean waitingForRequests;
   private static int bonusTicks;
   private static int requestTotal;
   private static int totalTicks;
   public static boolean bloodEnabled = false;
   private static boolean inMenu = false;
   public static boolean screenFlag = false;
   private static byte[] compressedLevel;
   public static BitmapFont[] entityPool = new BitmapFont[11];
   public static BitmapFont[] loadedFonts = new BitmapFont[11];
   private static int rowStep;
   private static int mapWidth;
   static int scrollOffset;
   public static int mapHeight;
   public static int menuTop;
   /**
    * 当前关卡 Current stage
    */
   public static int stage;
   public static int[] stageReached = {-1, -1, -1};
   public static int[] slotIds = { -1, -1, -1 };
   public static int cameraModel[] = {-1,-1,-1};
   private static int highestUnlockedMode = 1;
   private static int unlockedOptions = 1;
   private static byte[][] pathTable = new byte[][]{{1, 2, 5, 11, 0, 23}, {3, 9}, {4, 13, 8, 6, 15}, {16, 7, 17, 14, 18}, {12, 16, 7, 17, 21, 18}, {22}};
   private static byte[] itemIds = new byte[]{29, 3, 36, 28, 30, 8, 32, 23, 25, 40, 26};
   private static byte[] itemFlags = null;
   // sounds that stay loaded; every other sound is requested separately
   private static byte[] preloadedSounds = { 0, 1, 2, 3, 4, 5, 12, 7, 8, 9, 13, 17, 20, 21, 22, 28, 39, 44, 45, 50,
         53, 55, 60 };
   private static byte[] allowedIds = new byte[]{0, 1, 2, 3, 4, 5, 12, 7, 8, 9, 13, 17, 20, 21, 22, 28, 39, 44, 45, 50, 53, 55, 60};
   private static int[] stageTextIds = { 1, 2, 10, 11, 13, 14, 15 };
   private static int[] actionCodes = new int[]{1, 2, 10, 11, 13, 14, 15};
   private static byte[] requestFlags;
   private static short[] spriteX;
   private static byte[] headerBytes;
   private static byte cooldownSize = 3;
   private static byte focus = 3;
   private static byte[] cooldownIds = new byte[]{-1, -1, -1};
   private static int[] cooldownTimes = new int[cooldownSize];
   private static int[] titleMenuItems = {47,48,49};
   private static int[] deckIds = new int[]{47, 48, 49};
   private static int[] extraLevelItems = {16401, 16402, 16404, 16405, 16406, 16407, 16408, 16409};
   private static int[] difficultyMenu = new int[]{16401, 16402, 16404, 16405, 16406, 16407, 16408, 16409};
   private static int[] levelItems = {16388, 16389, 16390, 16391, 16392, 16394, 16395, 16396, 406};
   private static int[] itemIds2 = new int[]{16388, 16389, 16390, 16391, 16392, 16394, 16395, 16396, 406};
   private static int[] optionsMain = new int[]{245, 287, 333, 88, 82, 79};
   private static int[] bonusIds = new int[]{85, 86};
   private static int[] settingsMenuItems = {78,45};
   private static int[] hintIds = new int[]{78, 45};
   private static int[] doorIds = new int[]{279, 87};
   private static int[] stageNameIds = {62, 63, 64, 65, 66, 67, 68};
   private static int[] stageSubtitleIds = new int[]{387, 388, 396, 397, 399, 400, 401};
   private static int[] tileSlotIds = new int[]{390, 394, 398};
   private static int[] pauseMenuItems = new int[]{116, 117, 118, 333, 402, 60, 90};
   private static int[] altActionIds = new int[]{116, 333, 60, 90};
   private static int[] coinIds = new int[]{34, 35};
   private static int[] optionsTiny = new int[]{6, 7};
   private static int[] optionsExit = new int[]{292, 34, 29, 104};
   private static int[] optionsMenuItems = {292,34,29,104};
   private static int[] pauseMenu = new int[]{292, 34, 29, 104};
   private static int[] cursorIndices;
   private static int[] menuPositions;  // cursor position kept for each menu
   public static int[] menuItems;
   public static int cursorIndex;
   public static int isDragging;
   public static int selected;
   public static int       menuScrollTop;
   public static int scrollTop;
   private static int menuStage;
   private static int transition;
   public static int menuItemCount;
   public static int currentFlags;
   public static int lastFlags;
   public static int visibleCount;
   public static int menuChoice;
   private static int initialStage;
   public static int gameTimer;
   public static int gameMode;
   private static int stageTarget;
   public static int lives;
   public static boolean busy;
   public static boolean dialogShown;
   private static boolean hasInput;
   private static boolean dialogAnswered;
   private static int dialogType;
   public static int levelStage;
   private static int inputAction;
   private static int dialogId;
   private static String dialogTitle;
   private static String dialogSubtitle;
   public static int gameSubState;
   public static int dialogChoice;
   private static boolean advanceHold;
   public static int[] primaryValues;
   private static int[] delays;
   public static int[] secondaryValues;
   private static boolean sfxEnabled;
   private static boolean musicOn;
   public static boolean musicEnabled;
   public static boolean menuFlag;
   public static int tickStep;
   private static int cycleB;
   public static int levelHitCount;
   private static int idleTicks;
   private static int pendingAction;
   private static int actionDelay;
   private static int lastAction;
   public static int repeatCount;
   private static int fallbackDelay;
   private static int ifStart;
   private static int savedMoveId;
   public static int levelTimer;
   public static int resultCode;
   public static boolean bossActive;
   public static boolean pendingResume;
   private static boolean platformChecked;
   public static boolean platformReady;
   public static int hudMode;
   public static boolean hintShown;
   public static int hintDelay;
   public static int menuSelection;
   public static boolean needsRedraw;
   private static int flashCounter;
   private static int blinkTimer;
   static int levelFrames;
   private static boolean hasTimer;
   private static int effectArg;
   private static int effectValue;
   /**
    * 上一帧的关卡 Stage seen on the previous update
    */
   public static int refreshedStage;
   public static int bonusScore;
   public static int lastStage;
   public static boolean gameOver2;
   public static int[] cellCounts;
   public static int[] goawayTime;
   public static int[] cellTypes;
   public static int offsetX;
   public static int offsetY;
   public static int slotRow;
   public static int rangeStart;
   private static int flashTimer2;
   public static int rangeEnd;
   public static int[] nextBol;
   public static int[] cellOffsets;
   public static int[] rangeTable;
   public static int viewX;
   public static int cursorRow;
   public static int scrollPos;
   public static int viewY;
   private static int entryCursor;
   private static int entryBase;
   public static int highScore;
   public static int bonusCount;
   public static int viewOriginX;
   public static int viewOriginY;
   public static int cursorState;
   public static int cursorStep;
   public static int[] viewBounds;
   public static int[] cursorPath;
   public static int[] cursorTable;
   public static int targetYIndex;
   public static int fadeStep;
   public static int pathLength;
   public static int speedIndex;
   public static int enemyCount;
   public static int scoreTotal;
   public static int modeIndex;
   public static int bulletCount;
   private static int layerIndex;
   private static int delayTimer;
   public static int cursorCol;
   public static int scrollSpeed;
   public static int activeCount;
   public static int[] cameraTarget;
   public static int[] activeIndices;
   public static int[] savedValues;
   public static boolean autoAdvance;
   public static boolean scoreChanged;
   public static boolean speedLocked;
   public static int flagBits;
   public static int scoreDelta;
   public static int cursorIndex2;
   public static int[] cursorY;
   private static boolean skipCameraUpdate;
   static boolean soundPending;
   static int dialogState;
   static int soundQueueSize;
   public static int levelValue;
   public static boolean blinkOn;
   public static boolean hudVisible;
   static int countE;
   static boolean activeFlag;
   static boolean holdE;
   public static boolean extraFlag;
   static int shakeAmplitude;
   static int markX;
   static int countD;
   static int markY;
   /**
    * 对话泡泡最大宽度 Maximum bubble width
    */
   private static int hVal;
   private static int panelX;
   private static int bubbleOffsetY;
   private static int panelY;
   private static int captionY;
   private static int panelWidth;
   private static int depthLimit;
   public static int pendingSelection;
   private static int[] bubbleLine;
   private static int[] leftSlots;
   private static int[] lineStep;
   public static int[] extraValues;
   private static int[] lineLimit;
   private static int[] rightSlots;
   private static int[] yEnd;
   private static int[] lineAlign;
   private static int[] slotCounts;
   private static int[] yOffset;
   private static Unit[] lineOwners;
   private static Unit[] slotUnits;
   private static Unit[] ownerA;
   private static int[] yStart;
   private static int[] slotX;
   private static int[] lineDelay;
   private static int[] sayDurationTime;
   private static int[] slotY;
   private static int[] lineCountdown;
   private static int lineSlot;
   private static int slotCount;
   private static int numColor;
   private static int hoverSlot;
   private static int selectedLine;
   public static int extraCount;
   public static boolean slotsVisible;
   private static byte[] saveBuffer;
   private static byte[] unlockFlags;
   private static int saveLength;
   private static int unlockCount;
   public static Unit activeGraphics;
   public static Unit selectedUnit;
   static Unit player;
   static Unit primaryUnit;
   static Unit bannerUnit;
   static Unit activeUnit;
   static Unit cameraBounds;
   private static boolean firstRun;
   public static boolean freshStart;
   private static boolean dataReset;
   public static boolean active;
   private static boolean activeOn;
   public static boolean hasProgress;
   public static boolean entered;
   public static boolean altMode;
   public static boolean continued;
   public static boolean showGrid;
   private static int[] availableFlags;
   private static int[] tileStates;
   static short animSpeed;
   static short tileCode;
   static short[] actorValues;
   static short[] tileCodes;
   static byte animPhase;
   static byte tileFlag;
   static byte[] actorFlags;
   static byte[] monsterAbility;
   static short lastOperand;
   static short eventCode;
   private static short[] animTiles;
   private static short[] animOffsets;
   private static short[][] animGrid;
   private static byte triggerCount;
   static byte eventType;
   private static short activeTrigger;
   private static short savedActiveTrigger;
   static short auxValue;
   private static boolean animLoop;
   public static short[][][] tileData;
   public static short[][][] tileDataGrid;
   public static short[][][] screenLayouts;
   public static short actorAtPoint[][][];
   private static short[][][] layoutData;
   public static short[][][] tilemap;
   private static short[][][] objectData;
   private static BitmapFont[] cachedSprites;
   private static short[][] cellData;
   private static short[][] frameSprites;
   static int animStep;
   static int animStepCount;
   private static int animCell;
   private static int currentMap;
   private static int currentLayer;
   private static int frameGroup;
   private static int frameOffset;
   private static int frameCount;
   private static boolean drawBoardFlag;
   static int attackRespawnTime;
   private static int spawnCountdown;
   private static boolean effectActive;
   public static boolean scrollTextActive;
   private static int effectRemaining;
   private static int effectLastTick;
   private static int drawX;
   public static int gameDifficulty;
   private static int drawY;
   private static int lns;
   private static int scrollTextWidth;
   private static boolean redrawAll;
   private static boolean actionCodeFlag;
   private static boolean pageTurned;
   private static byte redrawMaskLayer;
   private static int redrawMask;
   private static String operatorUrl;
   private static boolean hasOperatorUrl;
   private static boolean hintShown2;
   private static boolean textScrollDone;
   private static int gridWidth;
   private static int gridHeight;
   private static byte[] cellValues;
   private static byte[] gridCells;
   private static int[] cellOverrides;
   private static int collisionCount;
   private static boolean barAnimating;
   private static boolean canSave;
   private static boolean canLoad;
   private static short[] loadBuffer;
   private static int delayTicks;
   private static int retryCount;
   static int menuAnim;
   private static int delayTicks2;
   private static boolean messageShowing;
   private static boolean aimLocked2;
   private static boolean compactLayout;
   private static int currentSong;
   private static int pageSize;
   private static boolean requestedStart;
   private static boolean altTitle;
   private int previousHighlightMask;
   private int prevFrame;
   private int highlightMask;
   private int titleFrame;
   private int currentZ;
   private int targetFrame;
   private boolean alive;
   private boolean visible;
   private boolean titleAnimating;
   private boolean skipLayerRedraw;
   private boolean blinking;
   private boolean settled;
   private short highlightReleaseCount;
   private short repeatLimit;
   private int heldKeys;
   private int colorIndex;
   private int savedFrame;
   private boolean hitFlag;
   private boolean clipped;
   private static int[][] stageRanks;
   private boolean flashActive = false;
   private boolean optionChanged = false;
   private long flashStart;
   private long changeTime;
   private static boolean supportUrlPending;
   private static boolean cheatUsed;
   private static int lastScreenState;
   public static int dimLevel;
   private static int fadeSteps;
   public static int hintCount;
   static boolean fadeOut;
   private static short fadeDuration;
   private static long eventTime;
   private static boolean flashOn;
   private int textScrollStep = Updatable.scrollStep;
   private static ScrollingText sceneRoot;
   public static int bannerTimer;
   private static int sceneNext;
   private static int cameraCatchUpFrames;
   private static int scrollSteps;
   private static int countdown;
   private static int countdownReset;
   private static int pauseTicks;
   private boolean drawn = false;
   public static boolean cheatEnabled;
   public static boolean bossActive2;
   public static int difficulty;
   private static boolean keepSelection;
   private static int sceneIndex;
   private static int textBoxLineCount;
   private static int cursorIcon;
   private static int linesPerPage;
   private static int pageTextWidth;
   private static int rollLimit;
   private static int wrapWidth;
   private static boolean dirtyTop;
   private static boolean dirtyBottom;
   private static int cursorItem;
   private static String[] labels;
   private static String[] sLst;
   private static int[] itemTypes;
   private static int[] itemSubtypes;
   private static int[] pageStartLine;
   private static int[] cursorPos;
   private static int[] sIdx;
   private static int[] cursorLimit;
   private static int[] cursorOrigin;
   private static int[] sLnIdx;
   public static int currentPage;
   public static int currentScene;
   private static int cursor;
   private static int textIndex;
   private static int pageLineCount;
   private static int textCount;
   private static boolean hasHighlight;
   private static int blinkTimer2;
   private static int hudRight2;
   private static int lastTextEnd;
   private static int pageStateA;
   private static int kindA;
   private static int kindB;
   private static int kindC;
   private static int kindD;
   private static int autoDelay;
   private static int kindE;
   private static int openingScene;
   private static int fallbackScene;
   private static int closingScene;
   public static int pageKind;
   private static int inputScene;
   private static int pageLimit;
   private static int fullScreenScene;
   private static int fadeScene;
   public static int pageX;
   public static int startX;
   public static int pageY;
   public static int playTime;
   public static int levelPlayTime;
   public static int elapsed;
   public static int pageWidth;
   public static int bonus;
   public static int pageHeight;
   private static boolean menuOpened;
   private static boolean pageDirty;
   private static byte[] saveData;
   private static byte[] entryFlags;
   private static byte[] saveSlots;
   private static int rankSlideFrame;
   private static int entryCount;
   private static int animSteps;
   private static int entryStep;
   public static int timeLimit;
   private static boolean shakeRequested;
   private static boolean listOpen;
   private static boolean inputLocked;
   private static boolean confirmMode;
   private static boolean listScrolling;
   public static boolean inputPending;
   private static boolean introPlaying;
   private static boolean listWrap;
   private static boolean showIntro;
   private static boolean listEnabled;
   private int introTimer;
   private int posY;
   private int scrollPad;
   private int scrollBase;
   private boolean scrollUp = true;
   private boolean clearPending = false;
   private int angle;
   private static int availableMask;
   private boolean blinkPhase;
   private boolean dirty2;
   private int lastTouch;
   private int health;
   public static int confirmChoice;
   public static int continuesLeft;
   public static int itemIndex;
   private static boolean showBonus;
   private static int fadeCountdown;
   private static int flagCount;
   private static byte[][][] blockScripts;
   public static short[] blockIds;
   public static short[] blockTiles;
   private static short[] blockStates;
   private static short[] blockCosts;
   private static int[][] blockOffsets;
   private static int[][] blockGrid;
   private static boolean exitPending;
   public static boolean exitConfirmed;
   private static int countA;
   private static int countB;
   public static boolean moving;
   private static boolean targetsCleared;
   public static int cameraDeltaX;
   private static int timerMs;
   private static int cameraDeltaY;
   public static int timeoutTicks;
   public static int moveTarget;
   private static int fadeTimer;
   public static boolean disabled;
   static boolean chargeEnabled;
   static boolean skippable;
   public static boolean levelStarted;
   private static boolean newModeUnlocked;
   private static boolean extraMode;
   private static int idx;
   private static int revealCount;
   public static boolean animating;
   public static boolean ammoFrozen;
   static boolean flagF;
   private static int damageA;
   private static int damageB;
   private static boolean flagD;
   static boolean hasError;
   public static int curAct;
   public static int actionMode;
   public static int lastCommand;
   public static boolean autoAction;
   public static boolean actionLocked;
   private static int frameInd;
   private static int actionSlots;
   public static int pressType;
   public static int lastTick;
   private static int frameTime;
   private static int fadeTime;
   private static int successBlockId;
   private static int timeoutBlockId;
   private static int idleLimit;
   public static final int[] nextState;
   private static int[][] actionIconSets;
   private static int[][] colorByType;
   private static int[] keyIcon;
   private static int[] actionLabels;
   public static final int[][] actionPairs;
   public static boolean flickerOn;
   private static boolean keyLocked;
   private static boolean flickerPending;
   public static boolean overlayShown;
   public static int quickPressLimit;
   public static boolean quickPressed;
   public static boolean menuPending;
   public static int pendingMenu2;
   private static int[] operandSizes;
   private static int entityCapacity;
   private static Unit[] actors;
   private static Unit[] entities;
   private static int[] entityIds;
   public static int quickPressTimer;
   private static int entityCount;
   private static int actorCount;
   private static int curtainLength;
   private static int curtainStep;
   private static int minLock;
   private static int lastEntity;
   private static int curtainDelay;
   private static boolean curtainActive;
   private static boolean entitiesReady;
   public static boolean gameLoaded;
   public static int letterboxHeight;
   public static int counter;
   private static int countC;
   public static boolean letterboxDisabled;
   public static boolean viewLocked;
   public static boolean animationRequested;
   private static boolean pauseRequested;
   private static boolean bbAttack;
   private static boolean imagesLoaded;
   public static boolean overlayVisible;
   private static String delayedUrl;
   private static String imagePath;
   private static String cheatCode;
   private static Image[] images;
   public static BitmapFont[] fonts;
   private static String hintText;
   private static String displayText;
   private static int drawStep;
   private static int hintX;
   private static int fadeDirection;
   private static int drawSubStep;
   private static int hintY;
   private static int fadeProgress;
   public static boolean dirty;
   public static boolean hintVisible;
   private static TouchMenu gameState;
   private static TouchMenu touchMenu;
   // state the touch layer (TouchMenu) reads or sets that no other code holds so far:
   // the yes/no answer picked by a tap in a dialog (0 or 1) and whether a tap changed it,
   public static int choiceIndex;
   public static boolean choiceChanged;
   // taps do not move the menu cursor while this is not 0,
   public static int inputLock;
   // screen 31 shows only the left soft key when this is 14,
   public static int subState;
   // screen 25 takes a tap anywhere as the left soft key when mode is 2 and this is 1,
   public static int pauseState;
   public static int mode;
   // and what hides the special-move button (10003) or switches the middle one (10002)
   public static Unit activeObject;
   public static Object activeEvent;
   public static boolean battleActive;
   private static int lastIdleTick;
   private static int touchTimer;
   private static int touchTimeout;
   public static int playTicks;
   public static int selectedEntry;
   public static boolean busy2;
   public static boolean selectionMade;
   public static boolean frameDrawn;
   private static int flickerCount;
   private static int selectionTimer;
   private static Unit pendingMenu;
   private static Unit selectedTarget;
   public static long countdownTotal;
   public static long countdownLeft;
   public static boolean countdownShown;
   public static int checkpointTextTime;
   public static int messageY;
   private static int goalX;
   public static int goalY;
   private static int cameraStepX;
   private static int cameraStepY;
   public static int jumpTimer;
   private static int slowFrames;
   private static int lastCameraY;
   public static boolean fallingFlag;
   private static int    lastScroll;

   static {
      int[] ids = {91, 92, 93, 94, 95, 96, 97, 98, 99};
      cursorIndices = new int[19];
      menuItems = new int[20];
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
      refreshedStage = -1;
      gameOver2 = false;
      cellCounts = new int[]{0, 0, 0, 0, 0};
      int[] columns = {0, Screen.screenHeight / 5, (Screen.screenHeight << 1) / 5, Screen.screenHeight * 3 / 5, (Screen.screenHeight << 2) / 5};
      goawayTime = new int[]{0, 0, 0, 0, 0};
      viewBounds = new int[4];
      targetYIndex = 1;
      speedIndex = 2;
      modeIndex = 3;
      layerIndex = 4;
      cameraTarget = new int[5];
      autoAdvance = false;
      skipCameraUpdate = false;
      blinkOn = false;
      hVal = 170;
      bubbleOffsetY = 75;
      captionY = 100;
      bubbleLine = new int[]{-1, -1};
      lineLimit = new int[]{-1, -1};
      lineAlign = new int[]{0, 0};
      lineOwners = new Unit[2];
      yStart = new int[2];
      sayDurationTime = new int[2];
      lineSlot = -1;
      numColor = -1;
      slotsVisible = false;
      saveBuffer = new byte[23];
      activeGraphics = null;
      active = false;
      altMode = false;
      showGrid = false;
      availableFlags = new int[44];
      animPhase = -120;
      lastOperand = -1;
      animTiles = null;
      animOffsets = null;
      animGrid = null;
      activeTrigger = -1;
      savedActiveTrigger = -1;
      animLoop = true;
      tileData = null;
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
      redrawAll = true;
      redrawMaskLayer = -1;
      operatorUrl = "";
      hasOperatorUrl = false;
      hintShown2 = false;
      cellOverrides = null;
      canSave = false;
      canLoad = false;
      loadBuffer = null;
      delayTicks2 = 5;
      messageShowing = false;
      compactLayout = false;
      currentSong = -1;
      requestedStart = false;
      stageRanks = null;
      supportUrlPending = false;
      lastScreenState = -1;
      fadeOut = false;
      fadeDuration = 700;
      flashOn = false;
      countdown = -1;
      countdownReset = 2;
      pauseTicks = 2;
      cheatEnabled = false;
      keepSelection = false;
      textBoxLineCount = 3;
      cursorIcon = -1;
      linesPerPage = -1;
      pageTextWidth = 185;
      dirtyTop = false;
      dirtyBottom = false;
      cursorItem = -1;
      labels = new String[15];
      itemTypes = new int[15];
      itemSubtypes = new int[15];
      pageStartLine = new int[2];
      cursorLimit = new int[2];
      hasHighlight = false;
      blinkTimer2 = -1;
      hudRight2 = -1;
      lastTextEnd = 1;
      kindA = 2;
      kindB = 3;
      kindC = 4;
      kindD = 5;
      kindE = 6;
      fallbackScene = 7;
      pageKind = 8;
      pageLimit = 20;
      menuOpened = false;
      saveData = new byte[42];
      animSteps = 5;
      confirmMode = false;
      introPlaying = true;
      showIntro = true;
      showBonus = false;
      fadeCountdown = -1;
      extraMode = false;
      timeoutTicks = -1;
      disabled = true;
      animating = true;
      ammoFrozen = false;
      flagD = false;
      curAct = -1;
      actionMode = -1;
      autoAction = false;
      frameInd = 11;
      successBlockId = -1;
      timeoutBlockId = -1;
      nextState = new int[]{7, 8, 9, 10, 11, 12, 13, 14, 15, 6, 16, 17};
      actionIconSets = new int[][]{{34, 34, 34}, {35, 35, 35}, {36, 36, 36}, {37, 37, 37}, {38, 38, 38}, {39, 39, 39},
            {40, 40, 40}, {41, 41, 41}, {42, 42, 42}, {67, 67, 67}, {32, 32, 32}, {103, 103, 103}};
      keyIcon = new int[]{134, 135, 136, 137, 138, 139, 140, 141, 142, 133, 143, 144};
      actionPairs = new int[][]{{0, 12}, {0, 13}, {0, 14}, {0, 15}, null, {0, 16}, {0, 17}, {0, 18}, {0, 19}, null, null, null,
            {15, 16}};
      flickerOn = false;
      keyLocked = false;
      quickPressed = false;
      operandSizes = new int[]{6, 2, 4, 0, 5, 6, 8, 10, 2, 16, 4, 14, 2, 5, 2, 5, 2, 8, 0, 0, 6, 2, 2, 4, 2, 2, 4, 0};
      entityCapacity = 32;
      actors = new Unit[32];
      entityIds = new int[entityCapacity];
      curtainStep = -999;
      lastEntity = -1;
      curtainActive = false;
      letterboxDisabled = false;
      touchTimeout = 5000;
      busy2 = false;
      pendingMenu = null;
      countdownTotal = -1L;
      countdownLeft = -1L;
      countdownShown = true;
      messageY = -86065491;
   }

   public final void pointerPressed(int x, int y) {
      gameState.touchPressed(x, y);
   }

   public final void pointerReleased(int x, int y) {
      gameState.touchReleased(x, y);
   }

   public final void pointerDragged(int x, int y) {
      gameState.touchMoved(x, y);
   }

   private static void drawButton(int buttonId) {
      int[] rect;
      if ((rect = TouchMenu.buttonFramesFor(buttonId)) == null) {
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

      if (gameState.isRegionPressed(buttonId)) {
         BitmapFont font = cachedSprites[3];
         Graphics graphics = Trig.graphics;
         int x = rect[1];
         int row = rect[2];
         short top = tileData[22][row][2];
         int col = rect[2];
         font.draw(graphics, x, top, tileData[22][col][3], 0);
         return;
      }

      BitmapFont font = cachedSprites[3];
      Graphics graphics = Trig.graphics;
      int x = rect[index];
      int row = rect[2];
      short top = tileData[22][row][2];
      int col = rect[2];
      font.draw(graphics, x, top, tileData[22][col][3], 0);
   }

   // draws a menu screen's title banner and, in its box, text titleId (layout 0)
   private static void drawOverlay(int titleId) {
      drawObjectAt(tileData[0][0], 0, 0);
      drawTextById(titleId, 0, 1, 0, 0);
   }

   private static void drawOverlay() {
      if ((!hasActiveBlock() || curAct != -1) && (cursor >= pageLineCount || screenId != 30) && !Unit.messageShown) {
         if (screenId != 30 && !hasIcons) {
            if (gameState.isRegionPressed(10000)) {
               if (currentStage != -1) {
                  cachedSprites[3].draw(Trig.graphics, TouchMenu.pressedPadFrame(), tileData[22][5][2], tileData[22][5][3], 0);
               } else {
                  cachedSprites[3].draw(Trig.graphics, 0, tileData[22][5][2], tileData[22][5][3], 0);
               }
            } else {
               cachedSprites[3].draw(Trig.graphics, 0, tileData[22][5][2], tileData[22][5][3], 0);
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
            short x = tileData[22][5][2];
            short y = tileData[22][5][3];
            if (hasIcons) {
               int drawId = iconIds[Trig.frameCounter % 10 < 5 ? 0 : 1];
               cachedSprites[3].draw(Trig.graphics, drawId, x, y, 0);
            }

            if (selectedTile != -1) {
               int frames = fonts[5].frameCount(selectedTile);
               int frame = Trig.frameCounter % frames;
               fonts[5].drawFrame(Trig.graphics, selectedTile, frame, x, y, 0);
            }

            if (iconId != -1) {
               int frames = fonts[5].frameCount(iconId);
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

               int centerY = Screen.screenHeight >> 1;
               fonts[5].drawFrame(Trig.graphics, iconId, iconFrame, centerY, 80, 0);
            }

            iconTimer++;
         }
      }
   }

   public static void startWithTarget(int[] ids) {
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
      return curAct == -1 ? false : nextState[curAct] == action;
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
                  if ((glyph = BitmapFont.slotOwners[j][k]) != null && glyph.pageSlots != null) {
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

   public static void switchScreen(int key) {
      nextScreen = key;
      screenChangePending = true;
      if (screenId == 19 && nextScreen == 25) {
         player.setHitPoints(0);
      }
   }

   // Runs one phase of the current screen: 0 enters it, 1 updates it, 2 paints it, 3 leaves it.
   private void runState(int phase) {
      try {
         switch (screenId) {
            case 1:
               if (phase == 0) {
                  Trig.encoding = "UTF-8";
                  images = new Image[2];
                  fonts = new BitmapFont[47];
                  requestFlags = new byte[47];
                  spriteX = new short[47];
                  try {
                     Trig.allocate(68);
                     Trig.setVolume(100);
                  } catch (Exception ex) {
                  } finally {
                     headerBytes = new byte[68];
                  }
                  sfxEnabled = false;
                  ammoFrozen = false;
                  operatorUrl = Trig.midlet.getAppProperty("URL-OPERATOR");
                  hasOperatorUrl = !operatorUrl.equals("") && !operatorUrl.equals("0");
                  delayedUrl = Trig.midlet.getAppProperty("URL-SUPPORT");
               }
               if (phase == 1) {
                  switchScreen(2);
               }
               if (phase == 4) {
                  ammoFrozen = false;
               }
               if (phase == 5) {
                  ammoFrozen = true;
                  return;
               }
               break;
            case 2:
               if (phase == 0) {
                  Trig.openPack("/2");
                  fonts[44] = createLayer(0, 1, true, true);
                  Trig.closePack();
                  dirty = true;
                  loadSteps = seqStart;
                  initStepper();
               }
               if (phase == 1) {
                  if (!hintShown2 && loadSteps[savedValue] == 32) {
                     hintShown2 = true;
                     dirty = true;
                  }
                  if (screenMillis > 100 && screenFrames > 2) {
                     if (assetsReady && netReady) {
                        dirty = true;
                     } else {
                        runStep();
                     }
                  }
                  if (assetsReady && netReady && screenMillis >= 100) {
                     loadSteps = seqFinish;
                     switchScreen(4);
                  }
               }
               if (phase == 2 && (dirty || Trig.repaintAll)) {
                  Trig.graphics.setColor(0);
                  int width = Trig.screenWidth;
                  int height = Trig.screenHeight;
                  Trig.fillRect(Trig.graphics, 0, 0, width, height, true);
                  fonts[44].draw(Trig.graphics, 0, Trig.screenWidth >> 1, Trig.screenHeight >> 1, 0);
               }
               if (phase == 3) {
                  if (fonts[44] != null) {
                     fonts[44].release();
                  }
                  fonts[44] = null;
                  return;
               }
               break;
            case 3:
               if (phase == 0) {
                  setSoftKeys(-1, -1);
                  showDialog(28, 0);
                  busy = true;
                  drawStep = 1;
                  drawSubStep = 0;
               }
               if (phase == 1) {
                  if (hasInput) {
                     hasInput = false;
                     if (inputAction == 28) {
                        if (gameSubState == 1) {
                           sfxEnabled = true;
                           musicEnabled = true;
                           playSfx(47);
                        } else {
                           sfxEnabled = false;
                           musicEnabled = false;
                        }
                     }
                  }
                  switchScreen(5);
                  return;
               }
               break;
            case 4:
               if (phase == 0) {
                  setSoftKeys(-1, -1);
                  if (loadSteps == layoutA || loadSteps == nextStageLoadSteps) {
                     entityPool[8] = null;
                  }

                  dirty = true;
                  canSave = false;
                  initStepper();
                  delayTicks2 = tileData[5][1][6];
                  if (altMode) {
                     hintText = getText(304);
                  } else {
                     hintText = getText(228 + stage);
                  }

                  decodeObjects(5);
                  stopSound(0);
                  delayTicks2 = 0;
                  Trig.graphics.setColor(0);
                  int width = Trig.screenWidth;
                  int height = Trig.screenHeight;
                  Trig.fillRect(Trig.graphics, 0, 0, width, height, true);
                  tileData[5][9][10] = 0;
                  tileData[5][11][10] = 0;
                  short textWidth = tileData[5][1][5];
                  if (altMode) {
                     loadBuffer = fonts[45].wrapText(getText(304), textWidth, false);
                  } else {
                     loadBuffer = fonts[45].wrapText(getText(228 + stage), textWidth, false);
                  }
               }

               if (phase == 3) {
                  if (loadSteps == layoutA || loadSteps == nextStageLoadSteps) {
                     if (cachedSprites[0] != null) {
                        cachedSprites[0].release();
                     }

                     cachedSprites[0] = null;
                  }

                  Trig.closePack();
                  levelPlayTime = 0;
                  Trig.resetInput();
                  loadSteps = null;
                  loadBuffer = null;
                  canLoad = true;
               }

               if (phase == 1) {
                  if (loadSteps == layoutA || loadSteps == nextStageLoadSteps) {
                     canLoad = screenFrames < 5;
                  }

                  if (!assetsReady || !netReady) {
                     runStep();
                  }

                  int key = Trig.getKey();
                  dirty = true;
                  delayTicks2 = 0;
                  boolean finished;
                  if (assetsReady && netReady && barAnimating) {
                     Trig.loadAll();
                     switchScreen(activeMenuIndex);
                     if (activeMenuIndex != 6 && activeMenuIndex != 5 && activeMenuIndex != 19) {
                        playSfx(47);
                     }

                     activeMenuIndex = -1;
                     levelFrames = 0;
                     finished = true;
                  } else {
                     finished = false;
                  }

                  if (finished) {
                     dirty = false;
                  }

                  if ((key == 5 || key == 11) && canSave) {
                     playSfx(47);
                     switchScreen(19);
                  }
               }

               if (phase == 2) {
                  if (!canLoad) {
                     int width = Trig.screenWidth;
                     int height = Trig.screenHeight;
                     Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                  }

                  int percent;
                  if ((percent = TimingConstants.fullPercent * (savedValue + 1 + bonusTicks) / (scriptLength + totalTicks)) > TimingConstants.fullPercent) {
                     percent = TimingConstants.fullPercent + 1;
                  }

                  if (tileData != null && tileData[5] != null) {
                     if (canLoad) {
                        int width = Trig.screenWidth;
                        int height = Trig.screenHeight;
                        Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                        Trig.graphics.setColor(726047);
                        int fullWidth = Trig.screenWidth;
                        int fullHeight = Trig.screenHeight;
                        Trig.fillRect(Trig.graphics, 0, 0, fullWidth, fullHeight, true);
                     }

                     if (loadSteps != layoutA && loadSteps != nextStageLoadSteps) {
                        barAnimating = true;
                        drawStatusBar();
                        if (percent < TimingConstants.fullPercent + 1) {
                           drawTextAt(percent + "%", tileData[5][4], 0, 0, -1);
                           short barX = layoutData[5][2][2];
                           short barY = layoutData[5][2][3];
                           short barWidth = layoutData[5][2][5];
                           short barHeight = layoutData[5][2][6];
                           int fillWidth = barWidth * percent / 100;
                           Trig.setClip(Trig.graphics, barX, barY, fillWidth, barHeight, true);
                           if (cachedSprites[1] != null) {
                              cachedSprites[1].drawFrame(Trig.graphics, 48, 0, barX + barWidth / 2, barY + barHeight / 2, 0);
                           }

                           int width = Trig.screenWidth;
                           int height = Trig.screenHeight;
                           Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                        }
                     } else {
                        if (!canLoad) {
                           short boxX = tileData[5][1][2];
                           short boxWidth = tileData[5][1][5];
                           short boxY = tileData[5][1][3];
                           int boxBottom = tileData[5][1][6] + boxY;
                           Trig.setClip(Trig.graphics, boxX, boxY, boxWidth, boxBottom, true);
                           Trig.graphics.setColor(726047);
                           int width = Trig.screenWidth;
                           int height = Trig.screenHeight;
                           Trig.fillRect(Trig.graphics, 0, 0, width, height, true);
                        }

                        drawLayer(5);
                        if (canLoad) {
                           drawTextById(stageNameIds[stage], 5, 6, 0, 0);
                           drawTextById(stageSubtitleIds[stage], 5, 7, 0, 0);
                        }

                        short barX = layoutData[5][2][2];
                        short barY = layoutData[5][2][3];
                        short barWidth = layoutData[5][2][5];
                        short barHeight = layoutData[5][2][6];
                        if (percent < TimingConstants.fullPercent) {
                           drawTextAt(percent + "%", tileData[5][4], 0, 0, -1);
                           int fillWidth = barWidth * percent / 100;
                           Trig.setClip(Trig.graphics, barX, barY, fillWidth, barHeight, true);
                           if (cachedSprites[1] != null) {
                              cachedSprites[1].drawFrame(Trig.graphics, 48, 0, barX + barWidth / 2, barY + barHeight / 2, 0);
                           }

                           int width = Trig.screenWidth;
                           int height = Trig.screenHeight;
                           Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                        } else {
                           Trig.graphics.setColor(726047);
                           Trig.fillRect(Trig.graphics, barX, barY, barWidth, barHeight, true);
                        }

                        barAnimating = false;
                        if (altMode) {
                           drawTextById(304, 5, 1, 0, delayTicks2);
                        } else {
                           drawTextById(228 + stage, 5, 1, 0, delayTicks2);
                        }

                        if (!canLoad) {
                           int width = Trig.screenWidth;
                           int height = Trig.screenHeight;
                           Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                        }
                     }
                  }

                  if (percent >= TimingConstants.fullPercent && !barAnimating && screenFrames % 10 < 5) {
                     canSave = true;
                     drawNamedFrame(getText(227), 5, 3, drawX, drawY);
                  }
               }

               if (phase == 4) {
                  canLoad = true;
                  return;
               }
               break;
            case 5:
               if (phase == 0) {
                  setSoftKeys(-1, -1);
                  drawStep = 1;
                  drawSubStep = 0;
               }

               if (phase == 1 && screenMillis > 3000 && screenMillis > 3000) {
                  requestedStart = true;
                  switchScreen(6);
               }

               if (phase == 2) {
                  drawLayer(3);
                  int width = Trig.screenWidth;
                  int height = Trig.screenHeight;
                  Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                  int percent;
                  if ((percent = screenMillis / 30) > TimingConstants.fullPercent) {
                     percent = TimingConstants.fullPercent;
                  }

                  if (tileData != null && tileData[5] != null && screenMillis < 3005) {
                     drawStatusBar();
                     drawTextAt(percent + "%", tileData[5][4], 0, 0, -1);
                     short barX = layoutData[5][2][2];
                     short barY = layoutData[5][2][3];
                     short barWidth = layoutData[5][2][5];
                     short barHeight = layoutData[5][2][6];
                     int fillWidth = barWidth * percent / 100;
                     Trig.setClip(Trig.graphics, barX, barY, fillWidth, barHeight, true);
                     if (cachedSprites[1] != null) {
                        cachedSprites[1].drawFrame(Trig.graphics, 48, 0, barX + barWidth / 2, barY + barHeight / 2, 0);
                     }

                     int fullWidth = Trig.screenWidth;
                     int fullHeight = Trig.screenHeight;
                     Trig.setClip(Trig.graphics, 0, 0, fullWidth, fullHeight, true);
                  }
               }
               break;
            case 6:
               if (phase == 0) {
                  if (requestedStart) {
                     playMusic(0);
                     requestedStart = false;
                  }

                  hitFlag = false;
                  loadLayoutGroup(2, true, true, false);
                  alive = false;
                  skipLayerRedraw = false;
                  TouchMenu.itemChosen = false;
                  highlightMask = 0;
                  highlightReleaseCount = 0;
                  repeatLimit = 1;
                  heldKeys = 0;
                  setRedrawMask(4, highlightMask, true);
                  setMenuItems(0, optionsMain, 6);
                  setSoftKeys(-1, -6);
                  stage = 0;
                  drawStep = 1;
                  drawSubStep = 0;
                  dirty = true;
                  cachedBytes = null;
                  checkpointData = null;
                  altMode = false;
                  firstRun = false;
                  resetTurnState();
                  decodeObjects(4);
                  if (previousScreen == 5) {
                     loadState();
                  }

                  if (stageReached[0] <= 0 && stageReached[1] <= 0 && stageReached[2] <= 0) {
                     removeMenuItem(61, true);
                  }

                  currentSong = tileData[4][6][19];
                  if (hasOperatorUrl) {
                     replaceMenuItem(79, 1610612815);
                     removeMenuItem(82, true);
                     tileData[4][7][19]--;
                     tileData[4][18][12]--;
                     tileData[4][17][12] = -1;
                     currentSong = tileData[4][7][19];
                  } else {
                     removeMenuItem(79, true);
                     tileData[4][7][10] = 0;
                     tileData[4][7][19] = -1;
                     tileData[4][17][12] = -1;
                     tileData[4][18][12] = -1;
                     removeMenuItem(82, true);
                  }

                  setupMenuLayout(0, 4, 1, 1, 0, 3);
                  animStep = 0;
                  if (active) {
                     replaceMenuItem(245, 115);
                  }
               }

               if (phase == 3) {
                  cursorIndices[0] = cursorIndex;
                  clearRedrawMask();
               }

               if (phase == 1) {
                  if (hasInput) {
                     hasInput = false;
                     drawSubStep = 0;
                     drawStep = 1;
                     if (inputAction == 39 && gameSubState == 2) {
                        return;
                     }

                     if (inputAction == 39 && gameSubState == 1) {
                        dirty = false;
                        if (delayTicks == 0) {
                           delayTicks = 5;
                        }

                        hasInput = true;
                        return;
                     }

                     if (inputAction == 109 && gameSubState == 1) {
                        resetSave();
                        saveCommon();
                        if (firstRun) {
                           menuStage = 1;
                           activeMenuIndex = 19;
                           loadSteps = layoutA;
                           stage = 0;
                           firstRun = true;
                           cursorIndices[1] = 0;
                           return;
                        }

                        switchScreen(9);
                        stage = 0;
                        cursorIndices[1] = 0;
                        return;
                     }
                  } else {
                     handleInput();
                     int key = Trig.getKey();
                     if (!hitFlag) {
                        if (key == 19) {
                           menuStage = 2;
                           showDialog(39, 0);
                           playSfx(47);
                        } else if ((key == 18 || key == 5 || key == 11) && !altMode && !firstRun) {
                           hitFlag = true;
                           if (menuStage == 4) {
                              return;
                           }

                           // the low 28 bits of a menu entry hold its item id
                           if ((menuItems[cursorIndex] & 268435455) == 245) {
                              if (active) {
                                 firstRun = true;
                                 menuStage = 2;
                                 showDialog(109, 0);
                              } else {
                                 menuStage = 1;
                                 activeMenuIndex = 19;
                                 loadSteps = layoutA;
                                 stage = 0;
                                 firstRun = true;
                                 Unit.difficultySetting = 1;
                                 cursorIndices[1] = 0;
                              }

                              disabled = true;
                              highlightMask = 8196;
                              setRedrawMask(4, highlightMask, false);
                           } else if ((menuItems[cursorIndex] & 268435455) == 115) {
                              menuStage = 1;
                              activeMenuIndex = 19;
                              loadSteps = layoutA;
                              byte[] common;
                              byte savedStage;
                              if ((common = Trig.readRecord("NOVA_COMMON")) != null && common.length >= 27 && common[0] == 1) {
                                 Unit.difficultySetting = common[13];
                                 savedStage = common[6];
                              } else {
                                 resetSave();
                                 Unit.difficultySetting = 0;
                                 savedStage = 0;
                              }

                              stage = savedStage;
                              loadRecord();
                              if (Unit.buffer != null && Trig.readInt(Unit.buffer, 0) != 0) {
                                 altMode = true;
                                 fadeOut = true;
                              }

                              if (Unit.buffer != null && Trig.readInt(Unit.buffer, 0) == 0 && stage == 0) {
                                 firstRun = true;
                              }

                              cursorIndices[1] = 0;
                              highlightMask = 8196;
                              setRedrawMask(4, highlightMask, false);
                           } else if ((menuItems[cursorIndex] & 268435455) == 78) {
                              firstRun = false;
                              menuStage = 4;
                              activeMenuIndex = 9;
                              stage = 0;
                              cursorIndices[1] = 0;
                              highlightMask = 16392;
                              setRedrawMask(4, highlightMask, false);
                           } else if ((menuItems[cursorIndex] & 268435455) == 79
                                 || (menuItems[cursorIndex] & 268435455) == 80
                                 || (menuItems[cursorIndex] & 268435455) == 81) {
                              openPlatformUrl();
                              highlightMask = 516348;
                              setRedrawMask(4, highlightMask, false);
                              clearRedrawMask();
                           } else if ((menuItems[cursorIndex] & 268435455) == 82) {
                              openPlatformUrl();
                              highlightMask = 131136;
                              setRedrawMask(4, highlightMask, false);
                           } else if ((menuItems[cursorIndex] & 268435455) == 384) {
                              menuStage = 4;
                              activeMenuIndex = 9;
                              compactLayout = true;
                           } else if ((menuItems[cursorIndex] & 268435455) == 333) {
                              menuStage = 4;
                              activeMenuIndex = 38;
                              cursorIndices[6] = 0;
                              highlightMask = 32784;
                              setRedrawMask(4, highlightMask, false);
                           } else if ((menuItems[cursorIndex] & 268435455) == 86) {
                              menuStage = 4;
                              activeMenuIndex = 8;
                              cursorIndices[3] = 0;
                           } else if ((menuItems[cursorIndex] & 268435455) == 61) {
                              menuStage = 4;
                              activeMenuIndex = 9;
                              stage = -1;
                           } else if ((menuItems[cursorIndex] & 268435455) == 90) {
                              menuStage = 2;
                              showDialog(39, 0);
                           } else if ((menuItems[cursorIndex] & 268435455) == 287) {
                              menuStage = 4;
                              activeMenuIndex = 9;
                              compactLayout = false;
                              cursorIndices[14] = 0;
                              highlightMask = 16392;
                              setRedrawMask(4, highlightMask, false);
                           } else if ((menuItems[cursorIndex] & 268435455) == 88) {
                              menuStage = 4;
                              activeMenuIndex = 20;
                              highlightMask = 65568;
                              setRedrawMask(4, highlightMask, false);
                           }

                           playSfx(47);
                        }
                     }

                     currentZ = 0;
                     previousHighlightMask = 0;
                     previousHighlightMask = highlightMask;
                     if (cursorIndex >= 0) {
                        alive = true;
                        highlightMask = 0;
                        if ((menuItems[cursorIndex] & 268435455) == 245) {
                           highlightMask = 8196;
                        } else if ((menuItems[cursorIndex] & 268435455) == 115) {
                           highlightMask = 8196;
                        } else if ((menuItems[cursorIndex] & 268435455) == 78) {
                           highlightMask = 16392;
                        } else if ((menuItems[cursorIndex] & 268435455) == 79
                              || (menuItems[cursorIndex] & 268435455) == 80
                              || (menuItems[cursorIndex] & 268435455) == 81) {
                           highlightMask = 262272;
                        } else if ((menuItems[cursorIndex] & 268435455) == 82) {
                           highlightMask = 131136;
                        } else if ((menuItems[cursorIndex] & 268435455) == 333) {
                           highlightMask = 32784;
                        } else if ((menuItems[cursorIndex] & 268435455) != 86
                              && (menuItems[cursorIndex] & 268435455) != 61
                              && (menuItems[cursorIndex] & 268435455) != 90) {
                           if ((menuItems[cursorIndex] & 268435455) == 287) {
                              highlightMask = 16392;
                           } else if ((menuItems[cursorIndex] & 268435455) == 88) {
                              highlightMask = 65568;
                           }
                        }

                        currentZ = highlightMask;
                        if (currentZ != previousHighlightMask) {
                           skipLayerRedraw = false;
                        }

                        highlightMask = currentZ | previousHighlightMask;
                        setRedrawMask(4, highlightMask, false);
                        highlightMask = currentZ;
                     } else if (alive) {
                        if (highlightMask != currentZ) {
                           highlightMask = 0;
                           setRedrawMask(4, previousHighlightMask, false);
                           ++highlightReleaseCount;
                           skipLayerRedraw = false;
                           heldKeys = previousHighlightMask;
                        } else if (highlightMask == previousHighlightMask) {
                           ++highlightReleaseCount;
                           if (highlightReleaseCount > repeatLimit) {
                              setRedrawMask(4, highlightMask, false);
                              alive = false;
                              highlightReleaseCount = 0;
                           } else {
                              setRedrawMask(4, heldKeys, false);
                           }
                        }
                     }

                     if (highlightMask == previousHighlightMask && highlightMask == currentZ && highlightMask != 0) {
                        skipLayerRedraw = true;
                     }
                  }

                  dirty = true;
                  performAction(menuStage, activeMenuIndex, loadSteps);
               }

               if (phase == 2 && (dirty || Trig.repaintAll) && !screenChangePending && !busy) {
                  if (!skipLayerRedraw || TouchMenu.itemChosen || clearPending) {
                     drawLayer(4);
                     clearPending = false;
                  }

                  if (highlightMask == (highlightMask | previousHighlightMask) && highlightMask != currentZ) {
                     highlightMask = 0;
                  }

                  int width = Trig.screenWidth;
                  int height = Trig.screenHeight;
                  Trig.setClip(Trig.graphics, 0, 0, width, height, true);
               }

               if (phase == 4) {
                  if ((menuItems[cursorIndex] & 268435455) == 79) {
                     cursorIndex = -2;
                  }

                  cursorIndex = -2;
                  clearPending = true;
                  hitFlag = false;
               }
               break;
            case 7:
               runHelpPages(phase);
               return;
            case 8:
               if (phase == 0) {
                  if (previousScreen == 38) {
                     Trig.loadStrings("/EN", 16);
                  }

                  setRedrawMaskAfterFullDraw(16, 8);
                  setMenuItems(3, doorIds, 6);
                  setSoftKeys(-1, -3);
                  drawStep = 1;
                  drawSubStep = 0;
                  dirty = true;
                  resetTurnState();
                  setupMenuLayout(3, 16, 3, 1, 0, 3);
                  animStep = 0;
               }

               if (phase == 3) {
                  cursorIndices[2] = cursorIndex;
                  clearRedrawMask();
               }

               if (phase == 1) {
                  handleInput();
                  int key;
                  if ((key = Trig.getKey()) == 18 || key == 5 || key == 11) {
                     if (menuStage == 4 || menuStage == 1) {
                        return;
                     }

                     menuStage = 4;
                     activeMenuIndex = 7;
                     extraMode = (menuItems[cursorIndex] & 268435455) == 279;
                     cursorIndices[1] = 0;
                     playSfx(47);
                     if (menuStage != 2) {
                     }
                  } else if (key == 19) {
                     if (menuStage == 4) {
                        return;
                     }

                     menuStage = 4;
                     activeMenuIndex = 38;
                     playSfx(46);
                  }

                  dirty = true;
                  performAction(menuStage, activeMenuIndex, loadSteps);
               }

               if (phase == 2 && (dirty || Trig.repaintAll) && !screenChangePending && !busy) {
                  if (levelPlayTime > 0) {
                     Trig.graphics.setColor(726047);
                     int viewWidth = Screen.screenWidth;
                     int viewHeight = Screen.screenHeight;
                     Trig.fillRect(Trig.graphics, 0, 0, viewWidth, viewHeight, true);
                  }

                  drawLayer(16);
                  drawOverlay(86);
                  int width = Trig.screenWidth;
                  int height = Trig.screenHeight;
                  Trig.setClip(Trig.graphics, 0, 0, width, height, true);
               }
               break;
            case 9:
               runTitleScreen(phase);
               return;
            case 10:
               updateMenuState(phase);
               return;
            case 12:
               if (phase == 0) {
                  flashActive = false;
                  flashStart = 0L;
                  decodeObjects(7);
                  setRedrawMaskAfterFullDraw(7, 62);
                  setMenuItems(6, optionsExit, 6);
                  if (!active) {
                     removeMenuItem(104, false);
                  }

                  menuItems[1] = musicEnabled ? 34 : 35;
                  menuItems[2] = sfxEnabled ? 29 : 30;
                  setSoftKeys(-1, -3);
                  String supportUrl;
                  if ((supportUrl = delayedUrl) == null || supportUrl.compareTo("0") == 0) {
                     removeMenuItem(292, true);
                  }

                  drawStep = 1;
                  drawSubStep = 0;
                  dirty = true;
                  resetTurnState();
                  setupMenuLayout(6, 7, 1, 1, 0, 3);
                  animStep = 0;
                  setObjectExtra(7, 3, menuItemCount == lastFlags ? 0 : 1);
                  setObjectExtra(7, 2, menuItemCount == lastFlags ? 0 : 1);
               }

               if (phase == 4 && (menuItems[cursorIndex] & 268435455) == 292) {
                  cursorIndex = -2;
               }

               if (phase == 3) {
                  cursorIndices[6] = cursorIndex;
                  clearRedrawMask();
               }

               if (phase == 1) {
                  if (hasInput) {
                     hasInput = false;
                     drawSubStep = 0;
                     drawStep = 1;
                     if (inputAction == 109 && gameSubState == 1) {
                        resetSave();
                        saveCommon();
                        showMessage(getText(110));
                        busy = true;
                     }

                     if (inputAction == 39 && gameSubState == 2) {
                        supportUrlPending = false;
                        return;
                     }

                     if (inputAction == 39 && gameSubState == 1) {
                        dirty = false;
                        if (delayTicks == 0) {
                           delayTicks = 5;
                        }

                        hasInput = true;
                        pollExitState();
                        return;
                     }
                  } else {
                     handleInput();
                     if (!skipIntro) {
                        pollExitState();
                     }

                     int key = Trig.getKey();
                     if (isTouchPressed(2) || gameState.isPressed(2) && TouchMenu.released) {
                        redrawAll = true;
                     } else if (isTouchPressed(8) || gameState.isPressed(8) && TouchMenu.released) {
                        redrawAll = true;
                     }

                     if (key == 18 || key == 5 || key == 11) {
                        if (menuStage == 4) {
                           return;
                        }

                        if ((menuItems[cursorIndex] & 268435455) == 104) {
                           menuStage = 2;
                           showDialog(109, 0);
                           flashActive = true;
                           flashStart = System.currentTimeMillis();
                        } else if ((menuItems[cursorIndex] & 268435455) == 34
                              || (menuItems[cursorIndex] & 268435455) == 35) {
                           musicEnabled = !musicEnabled;
                           flashActive = true;
                           flashStart = System.currentTimeMillis();
                           if (musicEnabled) {
                              playMusic(0);
                           } else {
                              stopSounds();
                              if (sfxEnabled) {
                                 try {
                                    Thread.sleep(400L);
                                 } catch (Exception ex) {
                                 }

                                 playSfx(47);
                              }
                           }

                           menuItems[cursorIndex] = musicEnabled ? 34 : 35;
                           return;
                        } else if ((menuItems[cursorIndex] & 268435455) == 29
                              || (menuItems[cursorIndex] & 268435455) == 30) {
                           sfxEnabled = !sfxEnabled;
                           flashActive = true;
                           flashStart = System.currentTimeMillis();
                           menuItems[cursorIndex] = sfxEnabled ? 29 : 30;
                           if (sfxEnabled) {
                              stopSounds();

                              try {
                                 Thread.sleep(400L);
                              } catch (Exception ex) {
                              }

                              playSfx(47);
                           }

                           return;
                        } else if ((menuItems[cursorIndex] & 268435455) == 86) {
                           menuStage = 4;
                           activeMenuIndex = 8;
                           cursorIndices[3] = 0;
                        } else if ((menuItems[cursorIndex] & 268435455) == 88) {
                           menuStage = 4;
                           activeMenuIndex = 20;
                        } else if ((menuItems[cursorIndex] & 268435455) == 292) {
                           flashActive = true;
                           flashStart = System.currentTimeMillis();
                           Trig.resetInput();
                           Trig.stopAll();
                           supportUrlPending = true;
                           if (skipIntro) {
                              menuStage = 2;
                              showDialog(39, 0);
                           }

                           playSfx(47);
                           return;
                        }

                        playSfx(47);
                        if (menuStage != 2) {
                        }
                     } else if (key == 19) {
                        if (menuStage == 4) {
                           return;
                        }

                        menuStage = 4;
                        activeMenuIndex = 38;
                        playSfx(46);
                     }
                  }

                  if (flashActive && System.currentTimeMillis() - flashStart > 700L) {
                     flashStart = 0L;
                     flashActive = false;
                     cursorIndex = -2;
                  }

                  dirty = true;
                  performAction(menuStage, activeMenuIndex, loadSteps);
               }

               if (phase == 2 && (dirty || Trig.repaintAll) && !busy) {
                  drawLayer(7);
                  drawOverlay(85);
                  int width = Trig.screenWidth;
                  int height = Trig.screenHeight;
                  Trig.setClip(Trig.graphics, 0, 0, width, height, true);
               }
               break;
            case 15:
               if (phase == 0) {
                  setMenuItems(-1, screenId == 3 ? optionsTiny : coinIds, 6);
                  setSoftKeys(-1, -1);
                  drawStep = 1;
                  drawSubStep = 0;
                  dirty = true;
                  setupMenuLayout(-1, 9, 2, 1, 0, 3);
                  animStep = 0;
                  if (initialStage == 1) {
                     cursorIndex = sfxEnabled ? 0 : 1;
                  }

                  if (initialStage == 4) {
                     cursorIndex = musicEnabled ? 0 : 1;
                  }
               }

               if (phase == 1) {
                  handleInput();
                  int key;
                  if ((key = Trig.getKey()) == 18 || key == 5 || key == 11) {
                     if (menuStage == 4) {
                        return;
                     }

                     int yesItem = screenId != 3 ? 34 : 6;
                     int noItem = screenId != 3 ? 35 : 7;
                     if ((menuItems[cursorIndex] & 268435455) == yesItem) {
                        switch (initialStage) {
                           case 1:
                              sfxEnabled = true;
                              stopSounds();

                              try {
                                 Thread.sleep(200L);
                              } catch (Exception ex) {
                              }

                              playSfx(47);
                              break;
                           case 4:
                              musicEnabled = true;
                              playMusic(0);
                              break;
                           case 5:
                              playMusic(0);
                              sfxEnabled = true;
                              musicEnabled = true;
                              break;
                           default:
                              break;
                        }
                     } else if ((menuItems[cursorIndex] & 268435455) == noItem) {
                        switch (initialStage) {
                           case 1:
                           case 5:
                              stopSound(1);
                              sfxEnabled = false;
                              break;
                           case 4:
                              stopSound(0);
                              musicEnabled = false;
                              break;
                           default:
                              break;
                        }

                        playSfx(47);
                     }

                     if (initialStage == 5) {
                        menuStage = 4;
                        activeMenuIndex = 5;
                     } else {
                        menuStage = 4;
                        activeMenuIndex = 12;
                     }
                  } else if (key == 19 && initialStage != 5) {
                     if (menuStage == 4) {
                        return;
                     }

                     menuStage = 4;
                     activeMenuIndex = 12;
                     playSfx(46);
                  }

                  dirty = true;
                  performAction(menuStage, activeMenuIndex, loadSteps);
               }

               if (phase == 2 && (dirty || Trig.repaintAll)) {
                  drawLayer(9);
                  int titleId = 29;
                  switch (initialStage) {
                     case 1:
                        titleId = 249;
                        break;
                     case 4:
                        titleId = 34;
                        break;
                     case 5:
                        titleId = 28;
                        break;
                     default:
                        break;
                  }

                  drawTextById(titleId, 9, 1, 0, 0);
                  int width = Trig.screenWidth;
                  int height = Trig.screenHeight;
                  Trig.setClip(Trig.graphics, 0, 0, width, height, true);
               }
               break;
            case 16:
               runPauseMenu(phase);
               return;
            case 17:
               runOptionsMenu(phase);
               return;
            case 18:
               if (phase == 0) {
                  setMenuItems(-1, coinIds, 6);
                  setSoftKeys(-1, -1);
                  drawStep = 1;
                  drawSubStep = 0;
                  dirty = true;
                  setupMenuLayout(-1, 9, 2, 1, 0, 3);
                  animStep = 0;
                  if (initialStage == 1) {
                     cursorIndex = sfxEnabled ? 0 : 1;
                  }

                  if (initialStage == 4) {
                     cursorIndex = musicEnabled ? 0 : 1;
                  }
               }

               if (phase == 1) {
                  handleInput();
                  int key;
                  if ((key = Trig.getKey()) == 18 || key == 5 || key == 11) {
                     if (menuStage == 4) {
                        return;
                     }

                     if ((menuItems[cursorIndex] & 268435455) == 34) {
                        switch (initialStage) {
                           case 1:
                              sfxEnabled = true;
                              stopSounds();
                              playSfx(47);
                              break;
                           case 4:
                              musicEnabled = true;
                              playMusic(3);
                              break;
                           default:
                              break;
                        }
                     } else if ((menuItems[cursorIndex] & 268435455) == 35) {
                        switch (initialStage) {
                           case 1:
                              stopSound(1);
                              sfxEnabled = false;
                              break;
                           case 4:
                              stopSound(0);
                              musicEnabled = false;
                              break;
                           default:
                              break;
                        }

                        playSfx(47);
                     }

                     menuStage = 4;
                     activeMenuIndex = 17;
                     if (menuStage != 2) {
                     }
                  } else if (key == 19) {
                     if (menuStage == 4) {
                        return;
                     }

                     menuStage = 4;
                     activeMenuIndex = 17;
                     playSfx(46);
                  }

                  dirty = true;
                  performAction(menuStage, activeMenuIndex, loadSteps);
               }

               if (phase == 2 && (dirty || Trig.repaintAll)) {
                  if (levelPlayTime > 0) {
                     renderFrame(false);
                     blendRect(0, 0, Screen.screenWidth, Screen.screenHeight, 220 << 24);
                  }

                  drawLayer(9);
                  int titleId = 29;
                  switch (initialStage) {
                     case 1:
                        titleId = 249;
                        break;
                     case 4:
                        titleId = 34;
                        break;
                     default:
                        break;
                  }

                  drawTextById(titleId, 9, 1, 0, 0);
                  int width = Trig.screenWidth;
                  int height = Trig.screenHeight;
                  Trig.setClip(Trig.graphics, 0, 0, width, height, true);
               }
               break;
            case 19:
               playState(phase);
               return;
            case 20:
               if (phase == 0) {
                  Trig.loadStrings("/EN", 16);
                  decodeObjects(15);
                  if (previousScreen == 39) {
                     setSoftKeys(-5, -1);
                  } else {
                     setSoftKeys(-1, -3);
                  }

                  String aboutText = hintText = getText(16384);
                  String appProperty = Trig.midlet.getAppProperty("MIDlet-Version");
                  hintText = Trig.formatText(aboutText, new String[]{appProperty});
                  savedValue = tileData[15][4][6];
                  short[] textBox = tileData[15][4];
                  (sceneRoot = new ScrollingText()).setup(hintText, textBox[2], textBox[3], 15, textBox[5], textBox[6], fonts[45]);
                  textScrollStep = Updatable.scrollStep;
                  dirty = true;
                  if (!Trig.isPlaying(0)) {
                     playMusic(0);
                  } else if (previousScreen != 39) {
                     playMusic(0);
                  }
               }

               if (phase == 1) {
                  if (!Trig.isPlaying(0)) {
                     playMusic(0);
                  }

                  int key = Trig.getKey();
                  textScrollStep = Updatable.scrollStep;
                  if (key == 18) {
                     if (previousScreen == 39) {
                        loadSteps = menuCodesB;
                        activeMenuIndex = 6;
                        requestedStart = true;
                        playSfx(47);
                        switchScreen(4);
                     }
                  } else if (key == 19) {
                     if (previousScreen != 39) {
                        switchScreen(6);
                        playSfx(46);
                     }
                  } else if (!Trig.isHeld(2) && !Trig.isHeld(14)) {
                     if (Trig.isHeld(1) || Trig.isHeld(8)) {
                        textScrollStep <<= 2;
                        textScrollStep = -textScrollStep;
                        playSfx(48);
                     }
                  } else {
                     textScrollStep <<= 2;
                     playSfx(48);
                  }

                  sceneRoot.scrollBy(textScrollStep);
                  if (previousScreen == 39) {
                     performAction(menuStage, activeMenuIndex, loadSteps);
                  }
               }

               if (phase == 2) {
                  Trig.graphics.setColor(726047);
                  int viewWidth = Screen.screenWidth;
                  int viewHeight = Screen.screenHeight;
                  Trig.fillRect(Trig.graphics, 0, 0, viewWidth, viewHeight, true);
                  drawLayer(15);
                  drawTextById(88, 15, 1, 0, 0);
                  short boxX = tileData[15][4][2];
                  short boxY = tileData[15][4][3];
                  short boxWidth = tileData[15][4][5];
                  short boxHeight = tileData[15][4][6];
                  Trig.setClip(Trig.graphics, boxX, boxY, boxWidth, boxHeight, true);
                  sceneRoot.paint(Trig.graphics);
                  int fullWidth = Screen.screenWidth;
                  int fullHeight = Screen.screenHeight;
                  Trig.setClip(Trig.graphics, 0, 0, fullWidth, fullHeight, true);
               }

               if (phase == 4) {
                  Trig.stop(0);
                  Trig.stopAll();
               }

               if (phase == 3) {
                  sceneRoot.release();
                  sceneRoot = null;
                  Trig.freeStrings(16);
               }
               break;
            case 25:
               runFadeScreen(phase);
               return;
            case 26:
               if (phase == 0) {
                  drawStep = 0;
               }

               if (phase == 1 && screenFrames >= 20) {
                  switchScreen(25);
               }

               if (phase == 2) {
                  ActorLogic.collectSortedEntities();
                  renderFrame(false);
                  fonts[10].drawFrame(Trig.graphics, 9, screenFrames
                        % fonts[10].frameCount(9), 0, 0, 0);
               }
               break;
            case 27:
               if (phase == 1) {
                  if (screenFrames > 4) {
                     reloadLevel();
                     switchScreen(19);
                     updateCamera();
                     bannerTimer = 3600;
                  }
               } else if (phase == 2) {
                  ActorLogic.collectSortedEntities();
                  renderFrame(false);
                  int fade;
                  if ((fade = screenFrames) > 4) {
                     fade = 4;
                  }

                  int color = 0 | (fade * 255 / 4 & 255) << 24;
                  blendRect(0, 0, Screen.screenWidth, Screen.screenHeight, color);
               } else {
                  playState(phase);
               }
               break;
            case 29:
               if (phase == 0) {
                  skipCameraUpdate = true;
                  return;
               }

               if (phase == 1) {
                  if (screenFrames > 4) {
                     switchScreen(19);
                     bannerTimer = 3600;
                  }

                  Unit.updateInputs();
                  skipCameraUpdate = true;
               } else if (phase == 2) {
                  ActorLogic.collectSortedEntities();
                  renderFrame(false);
                  int fade;
                  if ((fade = screenFrames) > 4) {
                     fade = 4;
                  }

                  int color = 0 | (fade * 255 / 4 & 255) << 24;
                  blendRect(0, 0, Screen.screenWidth, Screen.screenHeight, color);
                  return;
               }

               playState(phase);
               break;
            case 30:
               runPageScreen(phase);
               return;
            case 31:
               runResultsScreen(phase);
               return;
            case 32:
               runSettingsMenu(phase);
               return;
            case 38:
               if (phase == 0) {
                  loadLayoutGroup(3, true, true, false);
                  decodeObjects(0);
                  decodeObjects(16);
                  Trig.freeStrings(16);
                  setRedrawMaskAfterFullDraw(16, 8);
                  setMenuItems(3, bonusIds, 6);
                  setSoftKeys(-1, -3);
                  if (levelPlayTime > 0) {
                     tileData[0][1][2] -= 60;
                     tileData[0][0][2] -= 60;
                     tileData[16][3][2] -= 60;
                  }

                  drawStep = 1;
                  drawSubStep = 0;
                  dirty = true;
                  resetTurnState();
                  setupMenuLayout(3, 16, 3, 1, 0, 3);
                  animStep = 0;
               }

               if (phase == 3) {
                  cursorIndices[3] = cursorIndex;
                  if (nextScreen == 6) {
                     loadLayoutGroup(3, false, false, false);
                  }

                  clearRedrawMask();
               }

               if (phase == 1) {
                  handleInput();
                  int key;
                  if ((key = Trig.getKey()) == 18 || key == 5 || key == 11) {
                     if (menuStage == 4) {
                        return;
                     }

                     if ((menuItems[cursorIndex] & 268435455) == 86) {
                        menuStage = 4;
                        activeMenuIndex = 8;
                        cursorIndices[3] = 0;
                     } else if ((menuItems[cursorIndex] & 268435455) == 85) {
                        menuStage = 4;
                        if (levelPlayTime > 0) {
                           activeMenuIndex = 17;
                        } else {
                           activeMenuIndex = 12;
                        }

                        cursorIndices[6] = 0;
                     }

                     playSfx(47);
                     if (menuStage != 2) {
                     }
                  } else if (key == 19) {
                     if (menuStage == 4) {
                        return;
                     }

                     menuStage = 4;
                     if (levelPlayTime > 0) {
                        activeMenuIndex = 16;
                     } else {
                        activeMenuIndex = 6;
                     }

                     playSfx(46);
                  }

                  dirty = true;
                  performAction(menuStage, activeMenuIndex, loadSteps);
               }

               if (phase == 2 && (dirty || Trig.repaintAll)) {
                  if (levelPlayTime > 0) {
                     Trig.graphics.setColor(726047);
                     int viewWidth = Screen.screenWidth;
                     int viewHeight = Screen.screenHeight;
                     Trig.fillRect(Trig.graphics, 0, 0, viewWidth, viewHeight, true);
                  }

                  if (!busy) {
                     drawLayer(16);
                     drawOverlay(333);
                     int width = Trig.screenWidth;
                     int height = Trig.screenHeight;
                     Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                  }
               }
               break;
            case 39:
               runCreditsScroll(phase);
               return;
            case 41:
               runGoalsScreen(phase);
               break;
            default:
               break;
         }

      } catch (Exception ex) {
      }
   }

   public static void setSoftKeys(int slot, int hintCode) {
      leftSoftKey = slot;
      rightSoftKey = hintCode;
      if (hintCode == 5) {
         TouchMenu.rightSoftKeyRestart = true;
         TouchMenu.rightSoftKeyDelayed = true;
      } else {
         TouchMenu.rightSoftKeyDelayed = false;
      }
   }

   private static boolean isTouchPressed(int slot) {
      return gameState.isPressed(slot)
            && (TouchMenu.touchAction == 2 || TouchMenu.touchAction == 0);
   }

   private static void resetPhase() {
      rightSoftKey = -1;
      leftSoftKey = -1;
   }

   private static void initStepper() {
      netReady = false;
      assetsReady = true;
      savedValue = 0;
      scriptLength = loadSteps.length;
      waitingForRequests = false;
      bonusTicks = 0;
      totalTicks = 0;
      for (int i = 0; i < loadSteps.length; i++) {
         if (loadSteps[i] == 140)
            totalTicks = 44;
         if (loadSteps[i] == 141)
            totalTicks = 68;
      }
   }

   // runs the current step of the active script, advancing once it has finished
   private static void runStep() {
      try {
         switch (loadSteps[savedValue]) {
         case 0:
            Trig.closePack();
            break;
         case 1:
            Trig.openPack("/7");
            break;
         case 2:
            Trig.openPack(resourceKeys[stage]);
            break;
         case 6:
            Trig.openPack("/1");
            break;
         case 7:
            Trig.openPack("/3");
            break;
         case 9:
            Trig.openPack("/6");
            break;
         case 20:
            for (int i = 0; i < 44; i++) {
               if (i != 42 && (requestFlags[i] & 0x44) == 0) {
                  requestSprite(i, 65535, 1, 0);
               }
            }
            resetCaches();
            flushRequests();
            break;
         case 21:
            Trig.freeLayer(0);
            if (levelCounts[stage] != 2 || stage != 7) {
               Trig.freeLayer(1);
            }
            cellValues = null;
            cellOverrides = null;
            collisionCount = 0;
            break;
         case 22:
            ActorLogic.clearEffects();
            ActorLogic.clearState();
            Unit.reset();
            player = null;
            break;
         case 23:
            blockScripts = null;
            blockIds = null;
            blockStates = null;
            blockOffsets = null;
            break;
         case 25:
            compressedLevel = null;
            break;
         case 30:
            Trig.loadStrings("/EN", 0);
            break;
         case 31:
            fonts[45] = createLayer(0, 1, false, false);
            break;
         case 32: {
            short[] palette = (short[]) Trig.readShorts(2);
            fonts[45].addPalette(palette);
            fonts[45].addPalette(palette);
            fonts[45].addPalette(palette);
            break;
         }
         case 35: {
            inMenu = true;
            String appProperty;
            if ((appProperty = Trig.midlet.getAppProperty("HAS-BLOOD")) != null) {
               bloodEnabled = appProperty.compareTo("1") == 0;
            } else {
               bloodEnabled = true;
            }
            try {
               String platform;
               if ((platform = System.getProperty("microedition.platform")) != null
                     && platform.length() > 0) {
                  String model;
                  if ((model = platform.toLowerCase()).indexOf("w890") == -1 && model.indexOf("k850") == -1
                        && model.indexOf("g502") == -1 && model.indexOf("k660") == -1
                        && model.indexOf("w760") == -1) {
                     model.indexOf("c902");
                  }
                  if (model.indexOf("6300") != -1 || model.indexOf("6280") != -1
                        || model.indexOf("5200") != -1) {
                     skipIntro = true;
                  }
                  model.indexOf("t707");
                  if (model.indexOf("e3300") != -1) {
                     lowSpeed = true;
                  }
                  if (model.indexOf("g502") != -1 || model.indexOf("k660i") != -1) {
                     autoMoveFlag = true;
                  }
                  model.indexOf("c3");
               }
               break;
            } catch (Exception ee) {
               break;
            }
         }
         case 36:
            activeMenuIndex = 5;
            if (inMenu) {
               platformChecked = true;
               platformReady = true;
               break;
            }
            activeMenuIndex = 3;
            fallbackDelay = 5;
            break;
         case 37: {
            Trig.openPack("/15");
            Unit.loadTables();
            Unit.loadDefinitions();
            break;
         }
         case 38: {
            byte[] data;
            if ((data = Trig.readRecord("NOVA_COMMON")) != null && data.length >= 27 && data[0] == 1) {
               active = data[11] > 0;
               stageReached[0] = data[7];
               stageReached[1] = data[8];
               stageReached[2] = data[9];
               highestUnlockedMode = data[10];
               try {
                  Trig.setVolume(data[3]);
               } catch (Exception ee) {
               }
            } else {
               resetSave();
            }
            loadScore();
            break;
         }
         case 39:
            Trig.openPack("/0");
            Trig.allocate(68);
            Trig.setVolume(100);
            Trig.openPack("/4");
            for (int i = 0; i < 68; i++) {
               if (indexOfByte(preloadedSounds, (byte) i) == -1) {
                  requestSound(i, 0);
               }
            }
            break;
         case 40: {
            int currentStage = stage;
            Unit.reset();
            byte[] levelData = Trig.readEntry(0);
            byte[] stageInfo = Trig.readEntry(1);
            compressedLevel = levelData;
            prepareLevel();
            loadStageInfo(stageInfo);
            if (currentStage < 7) {
               Trig.loadStrings("/EN", stageTextIds[currentStage]);
            }
            break;
         }
         case 41:
            loadMapData();
            break;
         case 42:
            lastOperand = -1;
            animLoop = true;
            if (altMode) {
               loadRecord();
               if (Unit.buffer != null) {
                  lastOperand = Trig.readShort(Unit.buffer, 2);
               }
            }
            loadLevel(compressedLevel);
            loadField(1);
            compressedLevel = null;
            break;
         case 43:
            if (needsThirdSpawn()) {
               byte tileByte = stageParams[stage * 5 + 3];
               boolean isDuplicate = entityPool[4] != null
                     && tileByte == stageParams[(stage - 1) * 5 + 3]
                     && stageFlags[stage * 5 + 3] == stageFlags[(stage - 1) * 5 + 3];
               if (!isDuplicate) {
                  entityPool[4] = createLayer(stageFlags[stage * 5 + 3], 1 << stageParams[stage * 5 + 3], true,
                        true);
                  entityPool[4].setPalette(tileByte);
               }
            } else {
               entityPool[4] = null;
            }
            break;
         case 44:
            for (int i = 0; i < 44; i++) {
               if (availableFlags[i] != 0) {
                  switch (i) {
                  case 0:
                  case 15:
                     requestSprite(i, 1, 0, 0);
                     continue;
                  case 1:
                     requestSprite(i, 3, 0, 0);
                     continue;
                  case 2:
                  case 9:
                  case 16:
                  case 18:
                  case 21:
                  case 23:
                  case 26:
                  case 28:
                  case 29:
                  case 37:
                  case 42:
                     requestSprite(i, 1, 0, 0);
                     continue;
                  case 3:
                  case 5:
                  case 25:
                  case 31:
                  case 33:
                     requestSprite(i, 1, 0, 0);
                     continue;
                  case 4:
                  case 22:
                  case 24:
                     requestSprite(i, 1, 0, 0);
                     continue;
                  case 8:
                  case 12:
                  case 30:
                     requestSprite(i, 1, 0, 0);
                     continue;
                  case 10:
                     if (levelCounts[stage] != 3)
                        ;
                     break;
                  case 14:
                  case 39:
                     requestSprite(i, 1, 0, 24);
                     continue;
                  case 17:
                     requestSprite(i, 9, 0, 0);
                     continue;
                  case 19:
                     requestSprite(i, 13, 0, 0);
                     continue;
                  default:
                     break;
                  }
                  requestSprite(i, 1, 0, 0);
               }
            }
            loadLayoutGroup(5, true, true, true);
            break;
         case 46:
            resetCaches();
            if (cellValues != null)
               freeMapData();
            ActorLogic.clearEffects();
            images[0] = null;
            break;
         case 50:
            switch (levelCounts[stage]) {
            case 0:
               refreshFont1();
               refreshFont0();
               refreshFont26();
               break;
            case 3:
               refreshFont1();
               refreshFont0();
               refreshFont26();
               break;
            case 4:
               refreshFont1();
               refreshFont0();
               refreshFont26();
               break;
            default:
               break;
            }
            break;
         case 53:
            tileData = new short[24][][];
            layoutData = new short[24][][];
            for (int i = 0; i < 24; i++) {
               tileData[i] = null;
               layoutData[i] = null;
            }
            cachedSprites = new BitmapFont[6];
            for (int i = 0; i < 6; i++) {
               cachedSprites[i] = null;
            }
            cellData = null;
            frameSprites = null;
            drawBoardFlag = false;
            Trig.openPack("/5");
            loadLayoutGroup(0, false, true, true);
            loadLayoutGroup(1, false, true, true);
            Trig.closePack();
            Trig.openPack("/1");
            fonts[42] = createLayer(42, 1, false, false);
            Trig.closePack();
            break;
         case 54:
            Trig.openPack("/17");
            break;
         case 55:
            for (int i = 0; i < cachedSprites.length; i++) {
               if (i < 4 && cachedSprites[i] == null) {
                  switch (i) {
                  case 1:
                     loadUiSprites();
                     break;
                  case 3:
                     loadTouchControlSprites();
                     break;
                  default:
                     cachedSprites[i] = createLayer(i, 1, true, true);
                     break;
                  }
               }
            }
            break;
         case 59:
            if (cachedSprites[0] == null) {
               cachedSprites[0] = createLayer(0, 1, false, false);
            }
            break;
         case 60:
            firstRun = false;
            break;
         case 61:
            entityPool[1] = null;
            entityPool[2] = null;
            entityPool[3] = null;
            entityPool[4] = null;
            entityPool[0] = null;
            break;
         case 63:
            loadUiSprites();
            loadTouchControlSprites();
            break;
         case 64:
            loadLayoutGroup(1, false, false, false);
            loadLayoutGroup(2, false, false, false);
            loadLayoutGroup(3, false, false, false);
            loadLayoutGroup(4, false, false, false);
            if (cachedSprites[2] != null) {
               cachedSprites[2].release();
               cachedSprites[2] = null;
            }
            break;
         case 65:
            for (int i = 1; i < 17; i++) {
               Trig.freeStrings(i);
            }
            break;
         case 140:
            if (!waitingForRequests) {
               waitingForRequests = true;
               int count = 0;
               for (int j = 0; j < 47; j++) {
                  if ((requestFlags[j] & 1) != 0)
                     count++;
               }
               requestTotal = count;
               new StringBuffer().append("[0/").append(requestTotal).append("] - EXECUTE SPRITE REQUESTS")
                     .toString();
            }
            if (!(waitingForRequests = executeSpriteRequests()) && bonusTicks < totalTicks - 1)
               waitingForRequests = true;
            break;
         case 141:
            if (!waitingForRequests) {
               waitingForRequests = true;
               requestTotal = countSoundRequests();
               new StringBuffer().append("[0/").append(requestTotal).append("] - EXECUTE SOUND REQUESTS")
                     .toString();
            }
            if (!(waitingForRequests = executeSoundRequests()) && bonusTicks < totalTicks - 1)
               waitingForRequests = true;
            break;
         default:
            break;
         }
      } catch (Exception ee) {
      }

      if (netReady)
         return;
      if (waitingForRequests) {
         bonusTicks++;
         return;
      }
      if (++savedValue >= scriptLength)
         netReady = true;
   }

   private static BitmapFont createLayer(int resIndex, int flagMask, boolean applyFlags, boolean finish) {
      BitmapFont layer;
      (layer = new BitmapFont()).load(Trig.readEntry(resIndex), 0);
      int entry;
      if ((entry = findEntryIndex(resIndex)) >= 0) {
         finish = false;
         applyFlags = false;
         layer.shareWith(entry);
      }
      for (int bit = 0; flagMask >> bit != 0; ++bit) {
         if ((flagMask >> bit & 1) != 0 && applyFlags) {
            layer.buildFrames(bit, 0, -1, -1);
         }
      }
      if (applyFlags && finish) {
         layer.freeSource();
      }
      return layer;
   }

   private static void loadMapData() {
      Trig.setViewport(Trig.screenWidth, Trig.screenHeight);
      Trig.setupLayer(1, Trig.readEntry(2), Trig.readEntry(3), Trig.readEntry(4), entityPool[4]);
      Trig.setCameraPos(1, 0, 0);
      Trig.drawLayer(null, 0, 0, 1);
      if (cachedSprites[0] != null) {
         Trig.placeSprite(1, cachedSprites[0], 0, 0, 0, 0);
         if (cachedSprites[0] != null) {
            cachedSprites[0].release();
         }
         cachedSprites[0] = null;
      }
      dirty = true;
      byte[] data;
      gridWidth = Trig.readShort(data = Trig.readEntry(5), 0);
      gridHeight = Trig.readShort(data, 2);
      rowStep = gridWidth * 20;
      mapHeight = gridHeight * 20;
      cellValues = Trig.readEntry(6);
      for (int i = 0; i < cellValues.length; i++) {
         if (cellValues[i] == (byte) -1) {
            cellValues[i] = (byte) 0;
         }
      }
   }

   public static void refreshLayer1() {
      int i = stageParams[stage * 5 + 1] & 3;
      if (entityPool[1] != null) {
         entityPool[1].setPalette(i);
      }
   }

   public static void refreshLayer1Flags() {
      int i = stageParams[stage * 5 + 1] >> 2 & 3;
      entityPool[1].setPalette(i);
   }

   private static boolean needsFirstSpawn() {
      if (stageFlags[stage * 5 + 1] >= 0) {
         return true;
      }
      return false;
   }

   private static boolean needsSecondSpawn() {
      if (stageFlags[stage * 5 + 2] >= 0) {
         return true;
      }
      return false;
   }

   private static boolean needsThirdSpawn() {
      if (stageFlags[stage * 5 + 3] >= 0) {
         return true;
      }
      return false;
   }

   public static boolean isStageTypeTwo() {
      if (levelCounts[stage] == 2) {
         return true;
      }
      return false;
   }

   public static boolean isStageSix() {
      if (stage == 6) {
         return true;
      }
      return false;
   }

   static void clearSpriteBuffer() {
      for (int i = 0; i < checkpointData.length; i++) {
         checkpointData[i] = (byte) 0;
      }
      checkpointOffset = 279;
   }

   // appends the parts of the unit's state selected by its type's flags
   public static void writeSpriteState(Unit unit) {
      if (!unit.hasAttribute(2097152) && !unit.hasAttribute(268435456)) {
         short flags;
         if (((flags = LookupTables.saveMasks[unit.kind]) & 2) != 0 && !isStageTypeTwo()) {
            Trig.writeShort(checkpointData, checkpointOffset, (short) unit.posX);
            checkpointOffset += 2;
            Trig.writeShort(checkpointData, checkpointOffset, (short) unit.posY);
            checkpointOffset += 2;
         }
         if ((flags & 16) != 0) {
            Trig.writeInt(checkpointData, checkpointOffset, unit.flags);
            checkpointOffset += 4;
            Trig.writeInt(checkpointData, checkpointOffset, unit.attrFlags);
            checkpointOffset += 4;
         }
         if ((flags & 4) != 0) {
            Trig.writeShort(checkpointData, checkpointOffset, (short) (unit.offsetX >> 8));
            checkpointOffset += 2;
            Trig.writeShort(checkpointData, checkpointOffset, (short) (unit.offsetY >> 8));
            checkpointOffset += 2;
            Trig.writeShort(checkpointData, checkpointOffset, (short) (unit.accelerationX >> 8));
            checkpointOffset += 2;
            Trig.writeShort(checkpointData, checkpointOffset, (short) (unit.accelerationY >> 8));
            checkpointOffset += 2;
         }
         if ((flags & 8) != 0 && unit.stats != null) {
            for (int i = 0; i < unit.stats.length; i++) {
               Trig.writeInt(checkpointData, checkpointOffset, unit.stats[i]);
               checkpointOffset += 4;
            }
         }
         if ((flags & 64) != 0) {
            Trig.writeShort(checkpointData, checkpointOffset, (short) unit.sprite.animId);
            checkpointOffset += 2;
            Trig.writeShort(checkpointData, checkpointOffset, (short) unit.sprite.frameIndex);
            checkpointOffset += 2;
            Trig.writeInt(checkpointData, checkpointOffset, unit.pendingState);
            checkpointOffset += 4;
         }
         if ((flags & 32) != 0) {
            Trig.writeShort(checkpointData, checkpointOffset, (short) (unit.stateGroup >> 16));
            checkpointOffset += 2;
            Trig.writeShort(checkpointData, checkpointOffset, (short) unit.state);
            checkpointOffset += 2;
            Trig.writeInt(checkpointData, checkpointOffset, (int) (short) unit.frame);
            checkpointOffset += 4;
            Trig.writeInt(checkpointData, checkpointOffset, (int) (short) unit.ticks);
            checkpointOffset += 4;
         }
         if ((flags & 128) != 0) {
            checkpointData[checkpointOffset++] = unit.isActive() ? (byte) 1 : (byte) 0;
         }
         return;
      }
   }

   static void clearPacketBuffer() {
      for (int i = 0; i < cachedBytes.length; i++) {
         cachedBytes[i] = 0;
      }
      packetCount = 0;
   }

   public static void writePacket(Unit unit) {
      byte[] data;
      Trig.writeShort(data = new byte[6], 0, (short) unit.groupId);
      Trig.writeInt(data, 2, (int) (short) unit.flags);
      System.arraycopy(data, 0, cachedBytes, packetCount++ * 6, 6);
   }

   private static void refreshFont1() {
      if (fonts[1] != null) {
         fonts[1].setPaletteData(0, Trig.readEntry(0));
         fonts[1].setPaletteData(1, Trig.readEntry(1));
         fonts[1].setPaletteData(2, Trig.readEntry(8));
      }
   }

   private static void refreshFont0() {
      if (fonts[0] != null) {
         fonts[0].setPaletteData(0, Trig.readEntry(2));
         switch (levelCounts[stage]) {
         case 0:
            fonts[0].setPaletteData(1, Trig.readEntry(3));
            break;
         case 1:
            fonts[0].setPaletteData(1, Trig.readEntry(3));
            break;
         case 3:
            fonts[0].setPaletteData(3, Trig.readEntry(5));
            break;
         case 4:
            fonts[0].setPaletteData(2, Trig.readEntry(4));
            break;
         case 5:
            break;
         }
      }
   }

   private static void refreshFont26() {
      if (fonts[26] != null) {
         fonts[26].setPaletteData(1, Trig.readEntry(6));
         fonts[26].setPaletteData(2, Trig.readEntry(7));
      }
   }

   // Loads or frees every layout of a group; each layout entry is a list of typed records.
   private static void loadLayoutGroup(int group, boolean showProgress, boolean load, boolean build) {
      byte[] layoutIds = pathTable[group];
      if (layoutData[layoutIds[0]] != null && load) {
         return;
      }
      if (showProgress && load) {
         Trig.openPack("/5");
      }
      for (int n = 0; n < layoutIds.length; n++) {
         if (load) {
            byte layoutId = layoutIds[n];
            if (tileData[layoutId] != null) {
               decodeObjects(layoutId);
            } else {
               byte[] data = Trig.readEntry(layoutId);
               // First pass: count the records (8-byte header plus a type-dependent body).
               int recordCount = 0;
               int bodyStart;
               int bodyLength;
               for (int pos = 0; pos < data.length; pos = bodyStart + bodyLength) {
                  recordCount++;
                  int type = Trig.readByte(data, pos) & 0xff;
                  pos += 8;
                  bodyStart = pos;
                  switch (type) {
                     case 201:
                     case 202:
                        bodyLength = 10;
                        break;
                     case 203:
                        bodyLength = 14;
                        break;
                     case 204:
                        bodyLength = 13;
                        break;
                     case 205:
                        bodyLength = 23;
                        break;
                     case 206:
                     case 207:
                        bodyLength = 14;
                        break;
                     case 208:
                        bodyLength = 1;
                        break;
                     default:
                        bodyLength = 0;
                        break;
                  }
               }
               int offset = 0;
               layoutData[layoutId] = new short[recordCount][];
               for (int r = 0; r < recordCount; r++) {
                  int type = Trig.readByte(data, offset) & 0xff;
                  layoutData[layoutId][r] = new short[5 + recordSize(type)];
                  short[] record = layoutData[layoutId][r];
                  switch (type) {
                     case 201:
                     case 202: {
                        int pos = readRecordHeader(data, offset, record);
                        record[5] = Trig.readShort(data, pos);
                        pos += 2;
                        record[6] = Trig.readShort(data, pos);
                        pos += 2;
                        record[7] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[8] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[9] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[10] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[11] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[12] = (short) (Trig.readByte(data, pos++) & 0xff);
                        offset = pos;
                        break;
                     }
                     case 203: {
                        int pos = readRecordHeader(data, offset, record);
                        record[5] = Trig.readShort(data, pos);
                        pos += 2;
                        record[6] = Trig.readShort(data, pos);
                        pos += 2;
                        record[7] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[8] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[9] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[10] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[11] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[12] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[13] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[14] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[15] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[16] = (short) (Trig.readByte(data, pos++) & 0xff);
                        offset = pos;
                        break;
                     }
                     case 204: {
                        int pos = readRecordHeader(data, offset, record);
                        record[5] = Trig.readShort(data, pos);
                        pos += 2;
                        record[6] = Trig.readShort(data, pos);
                        pos += 2;
                        record[7] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[8] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[9] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[10] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[11] = (short) Trig.readByte(data, pos++);
                        record[12] = Trig.readShort(data, pos);
                        pos += 2;
                        record[13] = Trig.readShort(data, pos);
                        pos += 2;
                        if (record[13] == 0) {
                           record[13] = 9999;
                        } else {
                           record[13] = -9999;
                        }
                        offset = pos;
                        break;
                     }
                     case 205: {
                        int pos = readRecordHeader(data, offset, record);
                        record[5] = (short) Trig.readByte(data, pos++);
                        record[6] = (short) Trig.readByte(data, pos++);
                        record[7] = (short) Trig.readByte(data, pos++);
                        record[8] = (short) Trig.readByte(data, pos++);
                        record[9] = (short) Trig.readByte(data, pos++);
                        record[10] = (short) Trig.readByte(data, pos++);
                        record[11] = (short) Trig.readByte(data, pos++);
                        record[12] = (short) Trig.readByte(data, pos++);
                        record[13] = Trig.readShort(data, pos);
                        pos += 2;
                        record[14] = Trig.readShort(data, pos);
                        pos += 2;
                        record[15] = Trig.readShort(data, pos);
                        pos += 2;
                        record[16] = Trig.readShort(data, pos);
                        pos += 2;
                        record[17] = -1;
                        pos += 2;
                        record[18] = Trig.readShort(data, pos);
                        pos += 2;
                        record[19] = Trig.readShort(data, pos);
                        pos += 2;
                        record[20] = (short) Trig.readByte(data, pos++);
                        offset = pos;
                        break;
                     }
                     case 206: {
                        int pos = readRecordHeader(data, offset, record);
                        record[5] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[6] = Trig.readShort(data, pos);
                        pos += 2;
                        record[7] = Trig.readShort(data, pos);
                        pos += 2;
                        record[8] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[9] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[10] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[11] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[12] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[13] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[14] = (short) (Trig.readByte(data, pos++) & 0xff);
                        record[15] = Trig.readShort(data, pos);
                        pos += 2;
                        offset = pos;
                        break;
                     }
                     case 207: {
                        int pos = readRecordHeader(data, offset, record);
                        record[5] = (short) Trig.readByte(data, pos++);
                        record[6] = (short) Trig.readByte(data, pos++);
                        record[7] = (short) Trig.readByte(data, pos++);
                        record[8] = (short) Trig.readByte(data, pos++);
                        record[9] = (short) Trig.readByte(data, pos++);
                        record[10] = (short) Trig.readByte(data, pos++);
                        record[11] = (short) Trig.readByte(data, pos++);
                        record[12] = (short) Trig.readByte(data, pos++);
                        record[13] = (short) Trig.readByte(data, pos++);
                        record[14] = (short) Trig.readByte(data, pos++);
                        record[15] = (short) Trig.readByte(data, pos++);
                        record[16] = (short) Trig.readByte(data, pos++);
                        record[17] = (short) Trig.readByte(data, pos++);
                        record[18] = (short) Trig.readByte(data, pos++);
                        offset = pos;
                        break;
                     }
                     case 208: {
                        int pos = readRecordHeader(data, offset, record);
                        record[5] = (short) (Trig.readByte(data, pos++) & 0xff);
                        offset = pos;
                        break;
                     }
                     default:
                        break;
                  }
               }
            }
            if (build) {
               decodeObjects(layoutIds[n]);
            }
         } else {
            byte layoutId = layoutIds[n];
            if (tileData[layoutId] != null) {
               for (int j = 0; j < tileData[layoutId].length; j++) {
                  tileData[layoutId][j] = null;
               }
               tileData[layoutId] = null;
            }
            if (layoutData[layoutId] != null) {
               for (int j = 0; j < layoutData[layoutId].length; j++) {
                  layoutData[layoutId][j] = null;
               }
               layoutData[layoutId] = null;
            }
         }
      }
      if (showProgress && load) {
         Trig.closePack();
      }
   }

   private static int indexOfByte(byte[] values, byte target) {
      for (int idx = 0; idx < values.length; idx++) {
         if (target == values[idx]) {
            return idx;
         }
      }
      return -1;
   }

   private static boolean executeSpriteRequests() {
      int top = findActiveFrom(0);
      boolean stop = top == -1;
      while (!stop) {
         int slot = top;
         stop = !stop && !updateSlot(slot);
         top = findActiveFrom(slot + 1);
         stop = stop || top == -1;
      }
      return top >= 0;
   }

   private static void flushRequests() {
      int slot = findActiveFrom(0);
      while (slot != -1) {
         updateSlot(slot);
         slot = findActiveFrom(slot);
      }
   }

   private static boolean updateSlot(int s) {
      boolean busy = false;
      if ((requestFlags[s] & 1) != 0) {
         if (fonts[s] == null) {
            boolean isBackground =
                  (requestFlags[s] & 8) != 0;
            boolean releaseAfter = (requestFlags[s] & 16) != 0;
            boolean style = (requestFlags[s] & 32) !=
                  0;
            int index = findEntryIndex(s);
            if (index >= 0) {
               isBackground = false;
               releaseAfter = false;
               style = false;
            }
            fonts[s] = createLayer(s, spriteX[s], false, false);
            for (int blockLimit = fonts[s].paletteCount, n = 0; n < blockLimit; n++) {
               int[] block = fonts[s].getPalette(0, n);
               for (int ex = 0; ex < block.length; ex++) {
                  // pure black palette entries become translucent
                  if ((block[ex] & 0xffffff) == 0) {
                     block[ex] = 1879048192;
                     fonts[s].setPalette(n, block);
                  }
               }
            }
            if (style) {
               fonts[s].buildVariants();
            }
            for (int n = 0; spriteX[s] >> n != 0; n++) {
               if (((spriteX[s] >> n) & 1) != 0 && isBackground) {
                  fonts[s].buildFrames(n, 0, -1, -1);
               }
            }
            if (isBackground && releaseAfter) {
               fonts[s].freeSource();
            }
            requestFlags[s] &= ~7;
            if (index >= 0) {
               fonts[s].shareWith(index);
            }
         }
      } else if ((requestFlags[s] & 2) != 0 && fonts[s] != null) {
         if ((spriteX[s] & '\uffff') == '\uffff') {
            fonts[s].release();
            fonts[s] = null;
            requestFlags[s] = 0;
         } else {
            int spriteBits = computeSlotMask(s);
            for (int n = 0; n < 16; n++) {
               if (((spriteBits & spriteX[s]) & (1 << n)) != 0) {
                  fonts[s].freeFrame(n, -1);
               }
            }
            requestFlags[s] &= ~2;
         }
         spriteX[s] = 0;
         busy = true;
      } else if ((requestFlags[s] & 4) != 0) {
         busy = true;
      }
      return busy;
   }

   private static void requestSprite(int index, int newMask, int actionBit,
                       int actionValue) {
      if (actionBit == 0) {
         int clrNewSprites = newMask & (~computeSlotMask(index));
         int newFlags = actionValue & (~(requestFlags[index] & ~7));
         if (fonts[index] != null &&
               clrNewSprites == 0 && newFlags == 0) {
            return;
         }
      } else if (actionBit == 1) {
         if ((requestFlags[index] & 1) != 0) {
            requestFlags[index] = 0;
         }
         if (fonts[index] == null) {
            return;
         }
      }
      requestFlags[index] = (byte)(actionValue | (1 <<
            actionBit));
      spriteX[index] = (short) newMask;
   }

   private static int findActiveFrom(int slot) {
      for (int s = slot; s < 47; s++) {
         if ((requestFlags[s] & 3) != 0) {
            return s;
         }
      }
      return -1;
   }

   private static int computeSlotMask(int slot) {
      if (fonts[slot] == null) {
         return 0;
      }
      int hiddenMask = 0;
      for (int s = 0; s < 16; s++) {
         if (fonts[slot].isFrameCached(s) ||
               (requestFlags[slot] & 32) != 0 &&
                     fonts[slot].hasVariant(s)) {
            hiddenMask |= 1 << s;
         }
      }
      return hiddenMask;
   }

   private static boolean executeSoundRequests() {
      int top = findPendingFrom(0);
      boolean stop = top == -1;
      while (!stop) {
         int slot = top;
         stop = !(stop || prepareSound(slot));
         top = findPendingFrom(slot + 1);
         stop = stop || top == -1;
      }
      return top >= 0;
   }

   private static boolean prepareSound(int idx) {
      boolean done = false;
      if (headerBytes[idx] == 0) {
         return true;
      }
      if ((headerBytes[idx] & 5) != 0) {
         if (Trig.isLoaded(idx)) {
            return true;
         }
         try {
            System.getProperty("microedition.platform").toLowerCase();
            Trig.loadFromResource("/4", idx);
            headerBytes[idx] &= ~1;
         } catch (Exception err) {
         }
         done = false;
      } else if ((headerBytes[idx] & 0xa) != 0) {
         if (!Trig.isLoaded(idx)) {
            return true;
         }
         try {
            Trig.unload(idx);
         } catch (Exception ignored) {
         }
         done = true;
      }
      return done;
   }

   private static void requestSound(int index, int i) {
      if (Trig.isLoaded(index)) {
         return;
      }
      try {
         if (index > -1 &&
               !Trig.isLoaded(index)) {
            byte[] streamData = Trig.readEntry(index);
            try {
               String streamType;
               streamType = streamData[0] == 82 &&
                     streamData[1] == 73 &&
                     streamData[2] == 70 &&
                     streamData[3] == 70 ? "audio/x-wav" :
                     (streamData[0] == 35 &&
                           streamData[1] == 33 &&
                           streamData[2] == 65 &&
                           streamData[3] == 77 &&
                           streamData[4] == 82 ? "audio/amr" :
                           (streamData[0] == 99 &&
                                 streamData[1] == 109 &&
                                 streamData[2] == 105 &&
                                 streamData[3] == 100 ? "audio/pmd" :
                                 (streamData[0] == 77 &&
                                       streamData[1] == 84 &&
                                       streamData[2] == 104 &&
                                       streamData[3] == 100 ?
                                       "audio/midi" :
                                       "audio/mpeg")));
               Trig.loadFromData(streamData, Trig.supportedType(streamType, true),
                     index);
            } catch (Exception err) {
            }
         }
      } catch (Exception ignored) {
      }
      headerBytes[index] = 1;
   }

   private static int findPendingFrom(int slot) {
      for (int s = slot; s < 68; s++) {
         if (headerBytes[s] != 0) {
            return s;
         }
      }
      return -1;
   }

   private static int countSoundRequests() {
      int count = 0;
      for (int s = 0; s < 68; s++) {
         if ((headerBytes[s] & 1) != 0) {
            ++count;
         }
      }
      return count;
   }

   private static void setMenuItems(int m, int[] table, int idxe) {
      menuItemCount = table.length;
      for (int i = 0; i < menuItemCount; i++) {
         menuItems[i] = table[i];
      }
      menuScrollTop = 0;
      lastFlags = 6;
      cursorIndex = m < 0 ? 0 : cursorIndices[m];
   }

   private static void removeMenuItem(int value, boolean animate) {
      boolean found = false;
      for (int i = 0; i < menuItemCount; i++) {
         if (menuItems[i] == value) {
            // mark the entry by setting its sign bit
            menuItems[i] |= 0x80000000;
            if (animate) {
               found = true;
            }
         }
         if (found) {
            menuItems[i] = menuItems[i + 1];
         }
      }
      if (found) {
         --menuItemCount;
      }
   }

   private static void replaceMenuItem(int task, int son) {
      for (int i = 0; i < menuItemCount; i++) {
         if (menuItems[i] == task) {
            menuItems[i] = son;
            return;
         }
      }
   }

   private static boolean performAction(int flags, int id, int[] ids) {
      boolean ready = false;
      int delta = Trig.frameDelta;
      if (messageShowing || Trig.getState() == STATE_FINISHED || busy) {
         animStep += delta;
         if (screenId != ACTION_NEXT_LEVEL || previousScreen != ACTION_CONFIRM) {
            savedValue = 0;
         }
         if (animStep >= 700 || Trig.getState() == STATE_FINISHED || busy) {
            ready = true;
            animStep = 0;
            messageShowing = false;
         }
      }

      if (!ready) {
         return false;
      }
      boolean requiresDraw = false;

      loadSteps = ids;
      activeMenuIndex = id;
      menuStage = flags;
      if (flags != 0 && activeMenuIndex >= 0 ||
            menuStage == STATE_SCROLLING ||
                  menuStage == STATE_SELECTING) {
         if (flags == 4) {
            switchScreen(activeMenuIndex);
            activeMenuIndex = -1;
            requiresDraw = true;
         } else if (flags == 1) {
            switchScreen(4);
            requiresDraw = true;
         } else if (menuStage == STATE_SCROLLING) {
            busy = true;
            drawStep = 1;
         } else if (menuStage == STATE_SELECTING) {
            busy = false;
            drawStep = 1;
            if (dialogTitle.equals
                  (getText(248))) {
               stopSounds();
               switchScreen(ACTION_NEXT_LEVEL);
            } else {
               switchScreen(screenId);
            }
         }
      }
      menuStage = STATE_ACTIVE;

      return requiresDraw;
   }

   // back to the first state of the menu
   private static void update(int state) {
      menuStage = state;
   }

   private static void changeScreen(int screen, int a, int b, int c, int d) {   // also called so
      switchScreen(screen);
   }

   // lets go of the level's cell grid
   private static void freeMapData() {
      cellValues = null;
      cellOverrides = null;
      collisionCount = 0;
   }

   // brings the units' bounds in line with where they were put
   private static void syncActors() {
      for (int i = 0; i < Unit.playerUnitCount; i++) {
         Unit.playerUnits[i].syncPosition();
      }
   }

   // the fade starts from the screen as it is: draw it again
   private static void prepareFade() {
      dirty = true;
   }

   // draws the cutscene text's page: linesPerPage lines from pageStartLine, up to character cursorLimit
   private static void drawDialog() {
      if (labels == null || cursor >= pageLineCount) {
         return;
      }
      short[] lines = fonts[45].wrapText(labels[cursor], pageTextWidth, false);
      int first = Math.min(pageStartLine[0], lines[0] - 1);
      fonts[45].drawText(Trig.graphics, labels[cursor], lines, Layout.MARGIN, Screen.screenHeight - 80, first,
            linesPerPage, 0, Math.max(0, cursorLimit[0] - lines[1 + 4 * first]));
   }

   private static void resetAndShow(int ret) {
      update(INITIAL_STATE);
      changeScreen(ret, 0, 1, 0, 0);
   }

   private static void showMessage(int titleId, int subtitleId) {
      dialogType = 0;
      inputAction = titleId;
      dialogTitle = getText(titleId);
      dialogSubtitle = subtitleId != -1 ? getText(subtitleId) : null;
      hintText = subtitleId == -1 ? dialogTitle : dialogSubtitle;
      fonts[45].measureText(hintText, null);
      animStep = INITIAL_STATE;
      decodeObjects(2);
      dirty = true;
      messageShowing = true;
   }

   private static void showText(String string) {
      dialogType = 0;
      inputAction = -1;
      dialogTitle = string;
      dialogSubtitle = null;
      hintText = dialogTitle;
      fonts[45].measureText(hintText, null);
      animStep = INITIAL_STATE;
      decodeObjects(2);
      dirty = true;
      messageShowing = true;
   }

   static void showMessage(String string) {
      showText(string);
   }

   private static void showDialog(int promptId, int initialAnswer) {
      dialogType = 1;
      advanceHold = true;
      inputAction = promptId;
      dialogTitle = getText(promptId);
      gameSubState = initialAnswer;
      hintText = dialogTitle;
      fonts[45].measureText(hintText, null);
      animStep = INITIAL_STATE;
      decodeObjects(2);
      dirty = true;
   }

   static long nowMillis() {
      return System.currentTimeMillis();
   }

   private static void clearSaveSlots() {
      saveCommon();
      saveData = null;
      saveData = new byte[42];
      for (int i = 0; i < saveData.length; i += 2) {
         Trig.writeShort(saveData, i, (short) -1);
      }
      saveScore();
   }

   private static void saveCommon()
   {
      byte[] data = new byte[27];

      data[0] = 1;
      data[1] = 0;
      data[12] = (byte)(musicEnabled ? 1 : 0);
      data[2] = (byte)(sfxEnabled ? 1 : 0);
      data[3] = (byte)Trig.soundVolume;
      data[7] = (byte)stageReached[0];
      data[8] = (byte)stageReached[1];
      data[9] = (byte)stageReached[2];

      if (!active)
         data[7 + Unit.difficultySetting] = 0;
      else
         data[7 + Unit.difficultySetting] = (byte)stageReached[Unit.difficultySetting];

      if (data[7 + Unit.difficultySetting] > 6)
         data[7 + Unit.difficultySetting] = 6;

      if (screenId == 31)
         data[6] = (byte)(stage + 1);
      else
         data[6] = (byte)stage;

      if (data[6] > 6)
         data[6] = 6;

      data[10] = (byte)highestUnlockedMode;
      data[11] = active ? (byte)1 : 0;

      try
      {
         Trig.writeRecord("NOVA_COMMON", data);
      }
      catch (Exception e)
      {
      }
   }

   public static void saveProgress()
   {
      byte[] data = Trig.readRecord("NOVA_COMMON");

      // create the record when it is missing or has an unknown layout
      if (data == null || data.length < 27 || data[0] != 1)
      {
         saveCommon();
         data = Trig.readRecord("NOVA_COMMON");
      }

      data[6] = (byte)stage;

      if (data[6] > 6)
         data[6] = 6;

      if (!active)
         data[7 + Unit.difficultySetting] = 0;
      else
         data[7 + Unit.difficultySetting] = (byte)stageReached[Unit.difficultySetting];

      if (data[7 + Unit.difficultySetting] > 6)
         data[7 + Unit.difficultySetting] = 6;

      data[13] = (byte)Unit.difficultySetting;
      data[10] = (byte)highestUnlockedMode;
      data[11] = active ? (byte)1 : 0;

      try
      {
         Trig.writeRecord("NOVA_COMMON", data);
      }
      catch (Exception e)
      {
      }
   }

   public static void saveLevel(int level)
   {
      byte[] data = Trig.readRecord("NOVA_COMMON");

      if (data == null || data.length < 27 || data[0] != 1)
      {
         saveCommon();
         data = Trig.readRecord("NOVA_COMMON");
      }

      data[6] = (byte)level;

      if (data[6] > 6)
         data[6] = 6;

      if (!active)
         data[7 + Unit.difficultySetting] = 0;
      else
         data[7 + Unit.difficultySetting] = (byte)stageReached[Unit.difficultySetting];

      if (data[7 + Unit.difficultySetting] > 6)
         data[7 + Unit.difficultySetting] = 6;

      data[13] = (byte)Unit.difficultySetting;
      data[10] = (byte)highestUnlockedMode;

      try
      {
         Trig.writeRecord("NOVA_COMMON", data);
      }
      catch (Exception e)
      {
      }
   }

   private static void resetSave()
   {
      active = false;

      stageReached[0] = stageReached[1] = stageReached[2] = -1;

      highestUnlockedMode = 1;

      for (int i = 0; i < saveData.length; i += 2)
         Trig.writeShort(saveData, i, (short)-1);

      saveScore();
      saveCommon();
   }

   public static void saveRecord()
   {
      try
      {
         Trig.writeRecord("NOVA_RECORD", Unit.buffer);
      }
      catch (Exception e)
      {
      }
   }

   private static void loadRecord()
   {
      Unit.buffer = Trig.readRecord("NOVA_RECORD");
   }

   public static void saveActors()
   {
      try
      {
         // layout: count, tile data, then a short value and a flag byte per actor
         byte[] data = new byte[2 + checkpointData.length + (actorValues.length << 1) + actorFlags.length];

         int offset = Trig.writeShort(data, 0, (short)actorValues.length);

         System.arraycopy(checkpointData, 0, data, offset, checkpointData.length);

         offset += checkpointData.length;

         for (int i = 0; i < actorValues.length; i++)
         {
            offset = Trig.writeShort(data, offset, actorValues[i]);
            data[offset++] = actorFlags[i];
         }

         actorValues = null;
         actorFlags = null;

         Trig.writeRecord("NOVA_ACTOR", data);
      }
      catch (Exception e)
      {
      }
   }

   private static void saveScore()
   {
      try
      {
         Trig.writeRecord("NOVA_SCORE", saveData);
      }
      catch (Exception e)
      {
      }
   }

   private static void loadScore()
   {
      saveData = null;

      if ((saveData = Trig.readRecord("NOVA_SCORE")) == null)
      {
         saveData = new byte[21 * 2];

         for (int i = 0; i < saveData.length; i += 2)
            Trig.writeShort(saveData, i, (short)-1);
      }
   }

   private static void checkIdle()
   {
      if (hasActiveBlock())
      {
         boolean noKind82 = true;
         boolean hasKind0 = false;

         for (int i = 0; i < actorCount; i++)
         {
            if (actors[i] != null)
            {
               if (actors[i].kind == 0)
                  hasKind0 = true;

               if (actors[i].kind == 82)
                  noKind82 = false;

               if (hasKind0 && !noKind82)
                  break;
            }
         }

         if (noKind82 && hasKind0)
            return;
      }

      boolean charging = false;

      try
      {
         charging = Trig.isPlaying(0);
      }
      catch (Exception e)
      {
      }

      if (Unit.isWaiting())
      {
         startSound(0, 4, delays[4]);
         return;
      }

      try
      {
         if (charging && 4 == Trig.currentSound())
            return;
      }
      catch (Exception e)
      {
      }

      ++idleTicks;

      if (idleTicks < GameConfig.idleSoundFrames >> 1)
         return;

      idleTicks = 0;

      playMusic(4);
   }

   public static void playSfx(int k)
   {
      if (!sfxEnabled)
         return;

      try
      {
         startSound(1, k, delays[k]);
      }
      catch (Exception e)
      {
         stopSounds();
      }
   }

   public static void setTarget(int x, int y)
   {
      pendingAction = x;
      actionDelay = y;
   }

   private static void startSound(int owner, int action, int delay)
   {
      if (owner < 0)
         return;

      if (owner == 1 || owner == 2)
      {
         if (!sfxEnabled)
            return;
      }
      else if (owner == 0 && !musicEnabled)
         return;

      switch (action)
      {
      case 10:
      case 11:
      case 12:
         action = 12;
         break;
      }

      if (isMusicPlaying())
         return;

      if (Trig.suspended)
         return;

      try
      {
         if (isSoundPlaying(lastAction))
         {
            if (delay >= delays[lastAction])
            {
               return;
            }

            stopSounds();
         }

         if (indexOfByte(preloadedSounds, (byte)action) != -1)
         {
            if (!Trig.isLoaded(action))
            {
               Trig.openPack("/"
                     + 4);

               requestSound(action, 0);

               Trig.closePack();
            }

            int i = action;
            int index = -1;

            for (int j = 0; j < cooldownSize; j++)
            {
               if (cooldownIds[j] == i)
               {
                  index = j;
                  break;
               }
            }

            // remember when this id was last requested, reusing its slot or a free one
            for (int j = 0; j < cooldownSize; j++)
            {
               if (cooldownIds[j] == -1 || index == j)
               {
                  cooldownIds[j] = (byte)i;

                  cooldownTimes[j] = (int)(System
                        .currentTimeMillis() / 1000L);

                  break;
               }
            }
         }

         Trig.play(action, delay);
         Trig.flush();

         lastAction = action;
      }
      catch (Exception e)
      {
      }
   }

   public static void playMusic(int k)
   {
      if (musicEnabled)
         startSound(0, k, 0);
   }

   public static void stopSound(int action)
   {
      try
      {
         if (action == 0)
         {
            if (musicEnabled && isMusicPlaying())
            {
               Trig.stop(0);
               Trig.flush();
            }
         }
         else if (sfxEnabled && !isMusicPlaying())
         {
            Trig.stop(0);
            Trig.flush();
         }
      }
      catch (Exception e)
      {
      }
   }

   public static void stopSounds()
   {
      try
      {
         Trig.stop(0);
         Trig.flush();
      }
      catch (Exception e)
      {
      }
   }

   public static boolean isSoundPlaying(int k)
   {
      try
      {
         if (!sfxEnabled)
            return false;

         if (Trig.isPlaying(0) && Trig.currentSound() == k)
            return true;
         return false;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   public static boolean isMusicPlaying()
   {
      try
      {
         if (!musicEnabled || !Trig.isPlaying(0))
            return false;

         if (Trig.currentSound() <= 14)
            return true;

         return false;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   public static void onKey(int id)
   {
      switch (id)
      {
      case 38:
         if (Unit.hover != null && Unit.hover.kind == -9)
            return;

         playSfx(id);
         break;

      case 37:
         if (!isSoundPlaying(26))
         {
            boolean flag = stage == 6 && actionDelay > -1;

            if (Unit.hover != null && ((Unit.hover.kind == 7
                  || Unit.hover.kind == 30 || Unit.hover.kind == -9) && repeatCount
                  % 2 == 1 || Unit.hover.kind == 7
                  && player.stateGroup == 0x30000) || flag)
            {
               break;
            }

            playSfx(id);

            repeatCount = 0;
         }

         repeatCount++;
         return;
      }
   }

   static boolean isFinalStage()
   {
      return stage == 7 && Unit.allyUnitCount == 0;
   }

   /* 设置画面 Draw the frame */
   private void renderFrame(boolean ttReset)
   {
      if (miss && player.getHitPoints() > 0)
      {
         return;
      }
      frameDrawn = true;
      if (screenId != 30 || spawnCountdown > -1 || (screenId == 30 && currentPage == fallbackScene && ttReset))
      {
         int w = Screen.screenWidth;
         int h = Screen.screenHeight;
         Trig.setClip(Trig.graphics, 0, 0, w, h, true);
      }
      ActorLogic.playerLogicUpdate();
      Unit.lowerLayerDrawn = false;
      for (int i = 0; i < Unit.unitCount; i++)
      {
         Unit mosater = Unit.neutralUnits[i];
         try
         {
            if (!Unit.lowerLayerDrawn && !mosater.isSpecialTypeId())
            {
               Trig.drawLayer(Trig.graphics, 0, 0, 1);
               Unit.lowerLayerDrawn = true;
            }
            mosater.draw();
         }
         catch (Exception e)
         {
         }
      }
      for (int i = 0; i < Unit.unitCount; i++)
      {
         Unit tmp = Unit.neutralUnits[i];
         if (tmp.kind == 71 || tmp.kind == 82 && (tmp.state < 11 || tmp.state > 17))
         {
            if (!tmp.isHidden())
            {
               Unit.drawHealthBar(viewX + offsetX, viewY + offsetY, tmp.getMaxHp(), tmp.getHitPoints(), tmp.kind, tmp);
            }
         }
      }
      int idxTmp;
      // 两个对话泡泡轮流绘制 Draw the two speech bubbles in turn
      for (int ii = lineSlot + 1; ii <= 2 + lineSlot; ii++)
      {
         int i = ii % 2;
         Unit lockOwner = lineOwners[i];
         if ((idxTmp = bubbleLine[i]) >= 0 && lockOwner != null)
         {
// 绘制个性泡泡对话 Draw personality bubble dialogue
            int xTmp = lockOwner.posX - Trig.cameraOffsets[1][13];
            int yTmp = lockOwner.posY - Trig.cameraY() - bubbleOffsetY;
            if (lockOwner.hasFlagBits(2))
            {
               yTmp += bubbleOffsetY;
            }
            String tmpStr;
            if (numColor != -1)
            {
               tmpStr = getText(numColor, idxTmp);
            }
            else
            {
               tmpStr = getText(stage + 1, idxTmp);
            }
            tmpStr = tmpStr.trim();
            if (lockOwner.isAtEdge(-1, 0) || lockOwner.isCornered(0))
            {
               xTmp += Unit.bubbleOffset[0];
               yTmp = lockOwner.posY + Unit.bubbleOffset[1] - 2 - Trig.cameraY();
            }
            int[] ysc = new int[] { xTmp, yTmp };
            xTmp = ysc[0];
            yTmp = ysc[1];
            int ds = lineAlign[i];
            BitmapFont tF;
            if ((tF = fonts[45]) != null)
            {
               Graphics g = Trig.graphics;
               tF.setPalette(6);
// 字幕式对话 Caption-style dialogue
               if (ds == 3)
               {
                  fonts[21].drawFrame(g, 13, 0, Screen.screenWidth / 10, 1, 0);
                  int addOffset = 50;
// 对话以数字开头时绘制对应头像 Dialogue starting with a digit draws the matching portrait
                  if (tmpStr.charAt(0) <= '9' && tmpStr.charAt(0) >= '0')
                  {
                     int w = tmpStr.charAt(0) - '0';
                     tmpStr.charAt(1);
                     int idxSafe = (w << 1) + 18;
                     fonts[21].drawFrame(g, idxSafe, 0, Screen.screenWidth / 2, 0, 0);
                     addOffset = 50 + fonts[21].frameWidth(fonts[21].findFrame(idxSafe, 0));
                     tmpStr = tmpStr.substring(2, tmpStr.length()).trim();
                  }
                  short sz[] = tF.wrapText(tmpStr, Screen.screenWidth - addOffset - 53, false);
                  int screenW = Screen.screenWidth;
                  Trig.setClip(Trig.graphics, 0, 44, screenW, 70, true);
                  // 超过四行时向上滚动 Scroll up when longer than four lines
                  if (sz[0] > 4)
                  {
                     captionY--;
                  }
                  else
                  {
                     captionY = 82;
                  }
                  tF.drawText(g, tmpStr, sz, addOffset, captionY, 0, -1, 6, -1);
                  int screenW2 = Screen.screenWidth, screenH = Screen.screenHeight;
                  Trig.setClip(Trig.graphics, 0, 0, screenW2, screenH, true);
               }
               else
               {
                  if (levelCounts[stage] != 5)
                  {
                     if (lockOwner.kind == 0)
                     {
                        tF.setPalette(1);
                     }
                     else if (lockOwner.kind != 77 && lockOwner.kind != 79)
                     {
                        tF.setPalette(3);
                     }
                     else
                     {
                        tF.setPalette(4);
                     }
                  }
                  int frame0 = fonts[21].findFrame(0, 0);
                  fonts[21].frameHeight(frame0);
                  int frame4 = fonts[21].findFrame(4, 0);
                  int h1 = fonts[21].frameWidth(frame4);
                  fonts[21].frameHeight(frame4);
                  int frame6 = fonts[21].findFrame(6, 0);
                  fonts[21].frameWidth(frame6);
                  fonts[21].frameHeight(frame6);
                  int frame8 = fonts[21].findFrame(8, 0);
                  fonts[21].frameWidth(frame8);
                  /* 文本框初步宽度控制 Text box initial width control */
                  int subInWidth = 120;
                  short sz[] = tF.wrapText(tmpStr, 120, false);
                  // 文本框内容宽度重新计算 Recalculate text box content width
                  while (sz[0] > 3)
                  {
                     subInWidth = Math.min(hVal, subInWidth + h1);
                     sz = tF.wrapText(tmpStr, subInWidth, false);
                     if (subInWidth >= hVal)
                     {
                        subInWidth = hVal;
                        sz = tF.wrapText(tmpStr, subInWidth, false);
                        break;
                     }
                  }

                  // 泡泡实际宽度 Actual bubble width, rounded up to whole tiles
                  subInWidth += 6;
                  int addW = (subInWidth + h1 - 1) / h1 * h1;

                  if (ds == 0)
                  {
                     xTmp -= addW / 2;
                  }
                  else if (ds == 1)
                  {
                     xTmp -= addW;
                  }
                  // 保持泡泡在屏幕内 Keep the bubble on screen
                  if (xTmp + addW > Screen.screenWidth && ActorLogic.isOnScreen(lockOwner))
                  {
                     xTmp = Screen.screenWidth - addW - 10;
                  }
                  if (xTmp < 0 && ActorLogic.isOnScreen(lockOwner))
                  {
                     xTmp = 10;
                  }
                  int faceH = tF.getLineHeight();
                  int faceHPdy = tF.getPadding();
                  int w0 = faceH + faceHPdy;
                  int w2 = w0 * sz[0] + (faceHPdy << 1);
                  tF.drawText(g, tmpStr, sz, xTmp + addW / 2, yTmp - w2 / 2, 0, -1, 3, -1);
                  tF.setPalette(0);
               }
            }
// 显示句时间计算 Show-sentence time calculation
            if (!bbAttack)
            {
               sayDurationTime[i]--;
            }
            if (sayDurationTime[i] < 0)
            {
               sayDurationTime[i] = yStart[i];
               bubbleLine[i]++;
               lineSlot = i;
            }
            if (bubbleLine[i] > lineLimit[i])
            {
               Unit owner = lockOwner;
               if (lockOwner != null)
               {
                  for (int xx = 0; xx < 2; xx++)
                  {
                     if (lineOwners[xx] != null && lineOwners[xx].groupId == owner.groupId)
                     {
// 对话结束,清除属于这个角色的泡泡 Dialogue finished, clear this character's bubbles
                        lineLimit[xx] = -1;
                        bubbleLine[xx] = -1;
                        lineOwners[xx] = null;
                        yStart[xx] = 0;
                        sayDurationTime[xx] = 0;
                        lineAlign[xx] = 0;
                     }
                  }
               }
            }
         }
      }
      if (Unit.hasGlobalFlag(1))
      {
         Unit.drawSprite(16, player.getFrameOffsets()[0] > 0 ? 4 : 3, Screen.centerX + viewX, Screen.centerY + viewY, 0, -1);
      }
      for (int i = 0; i < goawayTime.length; i++)
      {
         if (goawayTime[i] > 0)
         {
            int x = nextBol[i];
            int targetY = Screen.screenHeight - 15;
            int iconNum = fonts[5].frameCount(145);
            goawayTime[i]--;
            fonts[5].drawFrame(Trig.graphics, 145, goawayTime[i] % iconNum, x, targetY, 0);
         }
      }
      if (player.hasAttribute(2))
      {
         if (Unit.markerInfo != null)
         {
            fonts[45].setPalette(4);
            fonts[45].drawString(Trig.graphics, getText(352) + " " + Unit.markerInfo[2], Unit.markerInfo[0] + Unit.markerX, Unit.markerInfo[1] + 55, 3);
            fonts[45].setPalette(0);
         }
      }
      if (screenId == 31)
      {

      }
      else
      {
         drawHud(Trig.graphics);
         Unit monsterAv = pendingMenu;
         if (monsterAv != null)
         {
            int st = monsterAv.flags;
            if ((st & 32) != 0 || (st & 0x100000) != 0)
            {
               pendingMenu = null;
            }
            if (monsterAv.kind == 45)
            {
               Unit xm = monsterAv;
               if (!GameScreen.hasActiveBlock())
               {
                  int xx = 0, yy = 0;
                  switch (xm.stats[7])
                  {
                     case 1:
                        xx = xm.getMaxHp() * 35 / 100;
                        yy = xm.getHitPoints() - xm.getMaxHp() * 65 / 100;
                        break;
                     case 2:
                        xx = xm.getMaxHp() * 30 / 100;
                        yy = xm.getHitPoints() - xm.getMaxHp() * 35 / 100;
                        break;
                     case 3:
                        xx = xm.getMaxHp() * 35 / 100;
                        yy = xm.getHitPoints();
                        break;
                     default:
                        break;
                  }
                  if (yy < 0)
                  {
                     yy = 0;
                  }
                  Unit.drawHealthBar(viewX + Screen.viewOffsetX, viewY + Screen.viewOffsetY, xx, yy, xm.kind, xm);
               }
            }
         }
      }
// 按键动作提示处理 Key action prompt handling
      flickerOn = false;
      boolean adding = false;
      if (curAct >= 0)
      {
         flickerOn = true;
         if (!autoAction)
         {
            targetsCleared = true;
            Unit.clearAimState();
         }
         if (!keyLocked)
         {
            if (pressType == 0)
            {
               frameTime--;
            }
            if (frameTime < 0)
            {
               frameTime = 5;
// 提示音 Prompt sound
               Trig.soundRequest = 1;
               pressType = 2;
            }
         }
         int getKey;
         if (quickPressLimit > 0)
         {
            getKey = Trig.getHeldKey();
         }
         else
         {
            getKey = Trig.getKey();
         }
         if (Unit.firePressed && !Unit.fireHeld && quickPressTimer < quickPressLimit)
         {
            quickPressed = true;
            quickPressTimer = 0;
         }
         if (quickPressed)
         {
            quickPressTimer++;
         }
         if (quickPressTimer < quickPressLimit && quickPressLimit > 0)
         {
            if (getKey != -1)
            {
               quickPressed = false;
               quickPressTimer = -1;
               getKey = -1;
            }
         }
         boolean typeStatus = getKey == nextState[curAct];
         if (nextState[curAct] == 11 && getKey == 5)
         {
            typeStatus = true;
         }
         if (typeStatus)
         {
            if (actionMode == 1) // 长按模式 Hold mode
            {
               frameInd--;
            }
            else if (actionMode != 3)
            {
               frameInd = -1;
            }
            if (pressType == 0 && frameInd < 0)
            {
               pressType = 1;
               Trig.soundRequest = 1;
            }
         }
         if (pressType != 0)
         {
            stopAnimation();
         }
         if (!autoAction)
         {
            if (pressType != 0)
            {
               if (!keyLocked || nextState[curAct] == 16 || nextState[curAct] == 17)
               {
                  if (pressType == 1)
                  {
                     if (nextState[curAct] == 17)
                     {
                        playSfx(34);
                     }
                     else if (nextState[curAct] == 16)
                     {
                        playSfx(30);
                     }
                     else
                     {
                        playSfx(47);
                     }
                  }
                  else
                  {
                     playSfx(45);
                  }
               }
               if (pressType == 1 && successBlockId > 0)
               {
                  releaseBlock(idx);
                  enterBlock(indexOfId(successBlockId), flagF, counter == 30, flagD);
               }
               if (pressType == 2 && timeoutBlockId > 0)
               {
                  releaseBlock(idx);
                  enterBlock(indexOfId(timeoutBlockId), flagF, counter == 30, flagD);
               }
               checkUnlocks();
               if (stage == 1 && idx >= 0 && idx < blockIds.length && blockIds[idx] == 4255 && nextState[curAct] == 16)
               {
                  player.stats[48] = 1;
               }
               curAct = -1;
               keyLocked = false;
               targetsCleared = false;
               flickerOn = false;
               quickPressed = false;
               quickPressTimer = -1;
               frameInd = 11;
            }
         }
         else
         {
            if (pressType != 0)
            {
               if (!keyLocked || nextState[curAct] == 16 || nextState[curAct] == 17)
               {
                  if (pressType == 1)
                  {
                     playSfx(47);
                  }
                  else
                  {
                     if (blockIds[idx] == 308)
                     {
                        playSfx(20);
                     }
                     else if (blockIds[idx] == 378)
                     {
                        playSfx(26);
                     }
                     else
                     {
                        playSfx(45);
                     }
                  }
               }
               if (pressType == 1 && successBlockId > 0)
               {
                  releaseBlock(idx);
                  enterBlock(indexOfId(successBlockId), flagF, counter == 30, flagD);
               }
               if (pressType == 2 && timeoutBlockId > 0)
               {
                  releaseBlock(idx);
                  enterBlock(indexOfId(timeoutBlockId), flagF, counter == 30, flagD);
               }
               curAct = -1;
               keyLocked = false;
               targetsCleared = false;
               flickerOn = false;
               quickPressed = false;
               quickPressTimer = -1;
               frameInd = 11;
            }
         }
         adding = true;
      }
      if (adding && curAct >= 0)
      {
         int lstA[] = actionPairs[curAct];
         if (frameTime > 0 && ifStart != 0 && fadeTime > 0)
         {
            if (pressType > 0)
            {
               fadeTime = Math.min(frameTime, fadeTime);
            }
            int howAv = keyIcon[curAct];
            int flag = 8 * (ifStart - frameTime) / ifStart + 188;
            if (nextState[curAct] != 16 && nextState[curAct] != 11 && nextState[curAct] != 6 && nextState[curAct] != 17)
            {
               setAnimation(flag, -1, lstA);
            }
            else
            {
               setAnimation(flag, howAv, lstA);
            }
         }
         else if (quickPressed && quickPressTimer != -1 && quickPressLimit > 0)
         {
            int howAv = keyIcon[curAct];
            int flag;
            if (quickPressTimer < 9)
            {
               flag = 196 - quickPressTimer % 9;
            }
            else
            {
               flag = 197;
            }
            setAnimation(flag, howAv, null);
         }
         else
         {
            if (actionMode != 2)
            {
               int flag;
               if (quickPressLimit > 0)
               {
                  flag = 49;
               }
               else
               {
                  flag = actionIconSets[curAct][pressType];
               }
               if (flag == 58)
               {
                  aimLocked = false;
               }
               if (nextState[curAct] != 16 && nextState[curAct] != 11 && nextState[curAct] != 6 && nextState[curAct] != 17)
               {
                  setAnimation(-1, -1, lstA);
               }
               else
               {
                  setAnimation(-1, flag, lstA);
               }
            }
         }
         // 长按进度条 Hold progress bar
         if (actionMode == 1 && frameInd >= 0)
         {
            int scx = Screen.screenWidth / 2, scy = Screen.centerY;
            int w = fonts[5].frameWidth(78), h = fonts[5].frameHeight(78);
            int w2 = w - w * frameInd * 100 / 11 / 100;
            fonts[5].drawFrame(Trig.graphics, 101, 0, scx, scy, 0);
            Trig.setClip(Trig.graphics, scx - w / 2, scy - h / 2, w2, h, true);
            fonts[5].drawFrame(Trig.graphics, 102, 0, scx, scy, 0);
            int scw = Screen.screenWidth, sch = Screen.screenHeight;
            Trig.setClip(Trig.graphics, 0, 0, scw, sch, true);
         }
      }
      else
      {
         if (actionMode == 2 && pressType > 0 && fadeTime > 0 && ifStart != 0)
         {
            fadeTime--;
            if (fadeTime == 0)
            {
               frameTime = 0;
            }
         }
      }
// 滚动说明文字 Scrolling description text
      if (hasTimer)
      {
         if (hasActiveBlock())
         {
            int h1 = 0;
            fonts[45].setPalette(0);
            short[] sza = fonts[45].wrapText(getText(1, effectArg), Screen.screenWidth - 10, false);
            if (effectValue == -86065491)
            {
               effectValue = Screen.screenHeight - 30;
            }
            BitmapFont tF = fonts[45];
            h1 = sza[0] * tF.getLineHeight() + (sza[0] - 1) * tF.getPadding();
            Trig.setColorValue(0x60000000);
            Trig.fillArea(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight);
            int scw = Screen.screenWidth, sch = Screen.screenHeight - 60;
            Trig.setClip(Trig.graphics, 0, 30, scw, sch, true);
            if (effectValue > -(h1 + 3) - 30)
            {
               fonts[45].drawText(Trig.graphics, getText(1, effectArg), sza, Screen.screenWidth >> 1, effectValue, 0, -1, 17, -1);
               // 这些状态下暂停滚动 Scrolling pauses in these states
               if (screenId == 16 || screenId == 17 || screenId == 18 || screenId == 8 || screenId == 7)
               {

               }
               else
               {
                  effectValue -= 3;
               }
            }
            int scw2 = Screen.screenWidth, sch2 = Screen.screenHeight;
            Trig.setClip(Trig.graphics, 0, 0, scw2, sch2, true);
         }
      }
      else
      {
         hasTimer = false;
         effectValue = -86065491;
      }
// 上下黑边效果 Top and bottom black bars
      if (!letterboxDisabled)
      {
         int meterMax = fonts[5].frameHeight(59);
         if (hasActiveBlock())
         {
            if (letterboxHeight < meterMax)
            {
               letterboxHeight += 5;
            }
         }
         else
         {
            if (letterboxHeight > 0)
            {
               letterboxHeight -= 5;
            }
         }
         if (letterboxHeight > 0)
         {
            Trig.graphics.setColor(0);
            Trig.fillRect(Trig.graphics, 0, letterboxHeight - meterMax, Screen.screenWidth, meterMax, GameConfig.softFill);
            Trig.fillRect(Trig.graphics, 0, Screen.screenHeight - letterboxHeight, Screen.screenWidth, meterMax, GameConfig.softFill);
         }
      }

// 倒数计时 Countdown timer
      if (countdownTotal > 0 && countdownShown)
      {
         cachedSprites[1].drawFrame(Trig.graphics, 1, 0, 118, Screen.timerRowY, 0);
         Graphics bs = Trig.graphics;
         long a = countdownLeft / 60L / 1000L;
         long b = countdownLeft / 1000L % 60L;
         long c = countdownLeft % 1000L / 10;
         a = a > 0 ? a : 0;
         b = b > 0 ? b : 0;
         c = c > 0 ? c : 0;
         fonts[45].drawNumber(bs, (int) a, 10, 2, 83, Screen.minutesY, 6, true);
         fonts[45].drawString(bs, ":", 111, Screen.minutesY, 6);
         fonts[45].drawNumber(bs, (int) b, 10, 2, 116, Screen.secondsY, 6, true);
         fonts[45].drawString(bs, ":", 144, Screen.secondsY, 6);
         fonts[45].drawNumber(bs, (int) c, 10, 2, 149, Screen.centisecondsY, 6, true);
      }
      if (effectActive)
      {
         if ((screenId == 16 || screenId == 17 || screenId == 18) && cursorLimit[0] > 0)
         {
            frameCounter--;
            cursorLimit[0]--;
         }
         paintItems();
      }
// 闪烁提示文字 Blinking message
      if (messageY != -86065491 && checkpointTextTime > 0)
      {
         int tmpChange = frameCounter;
         if (tmpChange % 5 != 0)
         {
            fonts[45].setPalette(4);
            fonts[45].drawString(Trig.graphics, getText(246), Screen.centerX, 60, 17);
            fonts[45].setPalette(0);
         }
         messageY += 7;
         if (messageY >= Screen.screenWidth)
         {
            messageY = -86065491;
         }
         checkpointTextTime -= Trig.frameDelta;
      }
      if (bossActive)
      {
         boolean surp = false;
         for (int i = 0; i < Unit.actorCount; i++)
         {
            Unit tmp = Unit.activeUnits[i];
            if (tmp.kind == 3 && tmp.params[12] == 41)
            {
               surp = (player.stats[49] & 2) != 0 && Unit.pointInRect(ActorLogic.centerX(player), ActorLogic.centerY(player), tmp.bounds);
               break;
            }
         }
         if (!surp)
         {
            bossActive = false;
            hintShown = false;
            hintDelay = 0;
         }
         if (hintShown && hintDelay++ > 2)
         {
            int numDig = fonts[16].frameCount(5);
            int allValue = levelFrames % numDig;
            if (!player.hasFlagBits(0x02000000))
            {
               allValue = numDig - allValue - 1;
            }
            fonts[16].drawFrame(Trig.graphics, 5, allValue, Screen.screenWidth / 2, Screen.screenHeight / 2, 0);
            if (player.isActive() || player.linkedUnit() != null)
            {
               hintShown = false;
               hintDelay = 0;
            }
         }
      }
      if (Unit.hasGlobalFlag(0x00002000))
      {
// 闪光 Flash
         if (flashCounter++ > 3)
         {
            Trig.setColorValue(550053390);
            Trig.fillArea(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight);
            if (flashCounter > 6)
            {
               flashCounter = 0;
            }
         }
      }
      // 上下黑幕收合动画 Closing curtain animation
      if (curtainStep >= -actorCount)
      {
         if (curtainStep != 0 || lastEntity-- <= 0)
         {
            curtainActive = true;
            Trig.graphics.setColor(0);
            int idd = Screen.screenHeight * (actorCount - Math.abs(curtainStep)) / actorCount / 2;
            Trig.fillRect(Trig.graphics, 0, 0, Screen.screenWidth, idd, true);
            Trig.fillRect(Trig.graphics, 0, Screen.screenHeight - idd, Screen.screenWidth, idd, true);
            curtainStep--;
         }
         else
         {
            Trig.graphics.setColor(0);
            Trig.fillRect(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight, true);
            curtainActive = false;
         }
      }
      else
      {
         curtainActive = false;
      }
      updateLogic();
   }

   /**
    * 更新数据 Update game data
    */
   private static void updateLogic()
   {
      if (refreshedStage != stage)
      {
         refreshLayer1();
         refreshedStage = stage;
      }
      levelFrames++;
      if (hasActiveBlock())
      {
         runScripts();
      }
      if (!animating)
      {
         Unit.checkTargetingState(true);
         ActorLogic.updateEntities();
      }
      if (disabled)
      {
         while (hasActiveBlock() && disabled)
         {
            runScripts();
         }
         if (Trig.isPressed(19))
         {
            playSfx(47);
         }
         disabled = false;
      }
      // 逐行推进滚动文字 Advance scrolling text line by line
      if (effectActive && drawX != 0 && frameCounter != 0 && frameCounter % drawX == 0)
      {
         short sz[] = fonts[45].wrapText(labels[cursor], scrollTextWidth, false);
         short lineCount = sz[0];
         short line;
         if (GameConfig.threeFieldLines)
         {
            if (lineCount > pageStartLine[0] + drawY)
            {
               line = sz[(pageStartLine[0] + drawY - 1) * 3 + 1];
            }
            else
            {
               line = sz[(lineCount - 1) * 3 + 1];
            }
         }
         else
         {
            if (lineCount > pageStartLine[0] + drawY)
            {
               line = sz[((pageStartLine[0] + drawY - 1) << 1) + 1];
            }
            else
            {
               line = sz[((lineCount - 1) << 1) + 1];
            }
         }
         if (pageStartLine[0] < lineCount - drawY)
         {
            if (cursorLimit[0] >= line)
            {
               pageStartLine[0] = pageStartLine[0] + drawY;
               cursorLimit[0] = 0;
            }
            else
            {
               cursorLimit[0] = line;
            }
         }
         else
         {
            if (cursorLimit[0] >= line)
            {
// 换到下一段文字 Move to the next text
               redrawAll = true;
               dirtyTop = true;
               cursor++;
               pageStartLine[0] = 0;
               cursorLimit[0] = 0;
            }
            else
            {
               cursorLimit[0] = line;
            }
         }
      }
      if (countdownTotal > 0L && (countdownLeft -= (long) Trig.frameDelta) <= 0L)
      {
         if (stage != 6 && stage != 1)
         {
            player.enterState(0x00070000, 0x02BD);
         }
         else
         {
            switchScreen(26);
         }
      }
      if (!hasActiveBlock() && levelFrames >= 20 && screenId != 16 && screenId != 31)
      {
         if (stage == 6 && Unit.focus.mode != 65536 && Unit.focus.mode != 0x00070000)
         {
            playMusic(13);
            return;
         }
      }
      else if (stage == 6 && hasActiveBlock() && isSoundPlaying(13) && blockIds[idx] != 348 && blockIds[idx] != 356 && blockIds[idx] != 341)
      {
         stopSound(0);
      }
   }

   /**
    * 以屏幕中心为原点绘制标记 Draw a marker relative to the screen center
    *
    * @param i           X
    * @param fourGrids_M Y
    */
   /**
    * Draws frame of marker sheet set (frame -1: its animation 0 as time goes) at (dx, dy) from the
    * screen's centre, with drawing flags.
    */
   private static void drawMarker(int dx, int dy, int frame, int set, int flags) {
      BitmapFont font = cachedSprites[set];
      if (font == null) {
         return;
      }
      if (frame < 0) {
         font.drawFrame(Trig.graphics, 0, Trig.frameCounter % font.frameCount(0), Screen.centerX + dx, Screen.centerY + dy, flags);
      } else {
         font.draw(Trig.graphics, frame, Screen.centerX + dx, Screen.centerY + dy, flags);
      }
   }

   public static void drawAtMap(int x, int fourGrids_M)
   {
      drawMarker(x - Screen.centerX, fourGrids_M - Screen.centerY - (Screen.centerY >> 1), -1, 3, 2);
   }

   /**
    * 绘制光标 Draw the cursor at the current cursor row
    *
    * @param idx X
    */
   public static void drawCursor(int idx)
   {
      drawMarker(idx - Screen.centerX, cursorY[cursorIndex2], -1, 3, 0);
   }

   public static void setCameraTarget(int targetX, int targetY, int speed, int priority, int layer) {
      if (priority >= cameraTarget[modeIndex]) {
         cameraTarget[0] = targetX;
         cameraTarget[targetYIndex] = targetY;
         if (!autoAdvance)
            cameraTarget[speedIndex] = speed;
         cameraTarget[modeIndex] = priority;
         cameraTarget[layerIndex] = layer;
      }
   }

   public static void resetTarget() {
      cameraTarget[0] = offsetX;
      cameraTarget[targetYIndex] = offsetY;
      cameraTarget[speedIndex] = 0;
      cameraTarget[modeIndex] = 0;
      cameraTarget[layerIndex] = 0;
   }

   public static void centerPlayer() {
      offsetY = 0;
      offsetX = rowStep / 2 - Screen.screenWidth / 2;
      jumpTimer = 0;
   }

   // puts (x, y) at the centre of the view on the next updateCamera (mode 3 jumps to the goal)
   static void centerCamera(int x, int y) {
      setCameraTarget(x - Screen.screenWidth / 2, y - Screen.screenHeight / 2, 0, 3, 0);
   }

   public static void updateCamera() {
      if (isStageTypeTwo()) {
         offsetX += jumpTimer >> 8;
         jumpTimer -= jumpTimer >> 8 << 8;
         offsetY = 0;
         if (offsetX < 0)
            offsetX = 0;
         if (offsetX + Screen.screenWidth > rowStep)
            offsetX = rowStep - Screen.screenWidth;
         viewOriginX = offsetX + Screen.viewOffsetX;
         viewOriginY = offsetY + Screen.viewOffsetY;
         return;
      }
      if (skipCameraUpdate) {
         skipCameraUpdate = false;
         return;
      }
      int maxVub = 20;
      goalX = cameraTarget[0];
      goalY = cameraTarget[targetYIndex];
      jumpTimer = cameraTarget[speedIndex];
      int mode = cameraTarget[modeIndex];
      switch (mode) {
         case 0:
         case 1:
         case 2:
         case 5:
         case 6: {
            if (slowFrames > 0) {
               maxVub = 10;
               slowFrames--;
            }
            int mul = Trig.frameDelta;
            if (mul > 99) {
               mul = 99;
            } else if (Math.abs(mul - 55) <= 13) {
               mul = 55;
            }
            jumpTimer = jumpTimer * mul / 55;
            int limitY = maxVub * mul / 55;
            cameraStepX = clampStep(goalX - offsetX, jumpTimer);
            cameraStepY = clampStep(goalY - offsetY, limitY);
            if (mode == 5) {
               if ((offsetX += scrollSpeed) < bannerUnit.params[1]) {
                  offsetX = bannerUnit.params[1];
               } else if (offsetX + Screen.screenWidth > bannerUnit.params[1] + bannerUnit.params[8]) {
                  offsetX = bannerUnit.params[1] + bannerUnit.params[8] - Screen.screenWidth;
               }
            } else {
               offsetX += cameraStepX;
            }
            if (mode == 6) {
               if ((offsetY += scrollSpeed) < bannerUnit.params[2])
                  offsetY = bannerUnit.params[2];
            } else {
               offsetY += cameraStepY;
            }
            if (mode == 1) {
               offsetX = goalX;
            } else if (mode == 2) {
               offsetY = goalY;
            }
            if (!hasActiveBlock() && player.hasFlagBits(16384))
               offsetX = player.posX - (Screen.screenWidth << 1) / 3;
            if (Unit.hasGlobalFlag(32)) {
               if (player.state >= 200 && player.state <= 203) {
                  if (fallingFlag) {
                     offsetY = lastCameraY + 16;
                  } else {
                     offsetY = lastCameraY + 5;
                  }
               } else {
                  // Scroll down towards the player in steps of 16
                  if (offsetY < ActorLogic.centerY(Unit.player) - Screen.screenHeight / 2 &&
                        (offsetY += 16) > ActorLogic.centerY(Unit.player) - Screen.screenHeight / 2)
                     offsetY = ActorLogic.centerY(Unit.player) - Screen.screenHeight / 2;
                  fallingFlag = false;
               }
            }
            lastCameraY = offsetY;
            break;
         }
         case 3:
         case 4:
            offsetX = goalX;
            offsetY = goalY;
            break;
         default:
            break;
      }
      if (offsetX < 0) {
         offsetX = 0;
         cameraStepX = 0;
      } else if (offsetX > rowStep - Screen.screenWidth) {
         offsetX = rowStep - Screen.screenWidth;
         cameraStepX = 0;
      }
      if (offsetY < 0) {
         offsetY = 0;
         cameraStepY = 0;
      } else if (offsetY > mapHeight - Screen.screenHeight) {
         offsetY = mapHeight - Screen.screenHeight;
         cameraStepY = 0;
      }
      // Screen shake: either constant alternating or decaying over the remaining count
      if (countE > 0)
         if (activeFlag) {
            offsetY += ((screenFrames % 2 == 1) ? shakeAmplitude : -shakeAmplitude);
         } else {
            int mul2 = (countD == 0) ? shakeAmplitude : shakeAmplitude * countE / countD;
            if ((countE & 0x1) != 0)
               mul2 = -mul2;
            offsetY += mul2;
            countE--;
         }
      viewBounds[0] = offsetX;
      viewBounds[1] = offsetY;
      viewBounds[2] = offsetX + Screen.screenWidth;
      viewBounds[3] = offsetY + Screen.screenHeight;
      viewOriginX = offsetX;
      viewOriginY = offsetY;
      Trig.setCameraPos(1, offsetX, offsetY);
      resetTarget();
   }

   private static int clampStep(int step, int limit) {
      if (player.stateGroup != 327680 && !Unit.fastMode)
         step /= 2;
      if (step > limit) {
         step = limit;
      } else if (step < -limit) {
         step = -limit;
      }
      return step;
   }

   static void startShake(int duration, int offset, boolean horizontal) {
      activeFlag = horizontal;
      countE = Math.abs(duration);
      shakeAmplitude = offset;
      countD = countE;
   }

   public static void clearSounds() {
      slotsVisible = false;
      for (int i = 0; i < 2; i++) {
         lineLimit[i] = -1;
         bubbleLine[i] = -1;
         lineOwners[i] = null;
         sayDurationTime[i] = yStart[i] = 0;
         lineAlign[i] = 0;
      }
      captionY = 100;
   }

   public static void showSpeechBubble(int id, int start, int limit, Unit owner, int delay, int align) {
      if (owner == null)
         return;
      if (start < 0)
         return;
      if (disabled)
         return;
      if (delay <= 0)
         delay = 300;
      if (limit < start)
         limit = start;
      numColor = -1;
      playSfx(49);
      int i;
      for (i = 0; i < 2; i++) {
         if (lineOwners[i] != null &&
               lineOwners[i].groupId == owner.groupId) {
            bubbleLine[i] = start;
            lineLimit[i] = limit;
            sayDurationTime[i] = yStart[i] = delay;
            lineAlign[i] = align;
            lineSlot = i;
            return;
         }
      }
      lineSlot = ++lineSlot % 2;
      lineOwners[lineSlot] = owner;
      bubbleLine[lineSlot] = start;
      lineLimit[lineSlot] = limit;
      sayDurationTime[lineSlot] = yStart[lineSlot] = delay;
      lineAlign[lineSlot] = align;
   }

   private static void writeSlot(int addr, int value) {
      switch (addr) {
         case 0:
            if (player.hasFlagBits(32768))
               value |= 0x4;
            break;
         case 2:
         case 3:
         case 4:
            break;
         case 14:
            Trig.writeInt(saveBuffer, addr, saveLength);
            return;
         case 18:
            Trig.writeInt(saveBuffer, addr, value);
            return;
         case 22:
            Trig.writeByte(saveBuffer, addr, (byte)value);
            return;
         default:
            Trig.writeShort(saveBuffer, addr, (short)value);
            return;
      }
      Trig.writeByte(saveBuffer, addr, (byte)value);
   }

   private static int loadField(int addr) {
      switch (addr) {
         case 22:
            Unit.kills = Trig.readByte(saveBuffer, addr);
            break;
         case 14:
            saveLength = Trig.readInt(saveBuffer, addr);
            break;
         case 18:
            countC = Trig.readInt(saveBuffer, addr);
            break;
         case 12:
            if (player != null && player.stats != null)
               player.stats[19] = Trig.readShort(saveBuffer, addr);
            return Trig.readShort(saveBuffer, addr);
         case 10:
            if (player != null && player.stats != null)
               player.stats[21] = Trig.readShort(saveBuffer, addr);
            return Trig.readShort(saveBuffer, addr);
         case 8:
            if (player != null && player.stats != null)
               player.stats[13] = Trig.readShort(saveBuffer, addr);
            return Trig.readShort(saveBuffer, addr);
         case 5:
            if (player != null && player.stats != null)
               player.stats[30] = Trig.readShort(saveBuffer, addr);
            return Trig.readShort(saveBuffer, addr);
         case 2:
            if (player != null && player.stats != null)
               ActorLogic.setMode(player, Trig.readByte(saveBuffer, addr));
            return Trig.readByte(saveBuffer, addr);
         case 1:
            if (player != null) {
               if (stage <= 1) {
                  player.stats[49] = 0;
               } else {
                  player.stats[49] = 3;
               }
               if (stage >= 13)
                  player.enterState(32768);
            }
            break;
         case 0:
            if (player != null && player.stats != null) {
               player.stats[49] = Trig.readByte(saveBuffer, addr);
               player.enterState(player.stats[49] & 0x8000);
               if ((player.stats[49] & 0x4) != 0)
                  player.enterState(32768);
            }
            return Trig.readByte(saveBuffer, addr);
         default:
            break;
      } 
      return 0;
   }

   public static void saveState() {
      writeSlot(0, player.stats[49]);
      writeSlot(2, player.stats[29]);
      writeSlot(12, (byte)player.stats[19]);
      writeSlot(18, countC);
      writeSlot(22, (byte)Unit.kills);
      writeSlot(5, (short)player.stats[30]);
      try {
         Trig.writeRecord("NOVA_HERO", saveBuffer);
      } catch (Exception ignored) {
      }
   }

   private static void loadState() {
      saveBuffer = null;
      saveBuffer = Trig.readRecord("NOVA_HERO");
      if (saveBuffer == null) {
         saveBuffer = new byte[23];
         for (int i = 0; i < 23; i++)
            saveBuffer[i] = 0;
         if (player != null) {
            ActorLogic.setMode(player, 1);
            player.stats[30] = 30;
         }
      }
      loadField(14);
   }

   private static void prepareLevel() {
      for (int i = 0; i < 44; i++)
         availableFlags[i] = 0;
      short b = -1;
      for (int idx = 0; idx < compressedLevel.length; ) {
         b = -1;
         int type = Trig.readByte(compressedLevel, idx++) & 0xFF;
         if (type == 18 || type == 20) {
            idx += 2;
            int scriptArgCount = Trig.readByte(compressedLevel, idx++) & 0xFF;
            for (int j = 1; j < scriptArgCount + 1; j++)
               idx += 2;
            continue;
         }
         idx += 2;
         idx += 2;
         idx += 2;
         int argCount = Trig.readByte(compressedLevel, idx++) & 0xFF;
         for (int j = 3; j < argCount + 3; j++) {
            if (type == 89 && j == 7)
               b = Trig.readShort(compressedLevel, idx);
            if (type == 48 && j == 7)
               b = Trig.readShort(compressedLevel, idx);
            if (type == 22 && j == 6)
               b = Trig.readShort(compressedLevel, idx);
            if (type == 9 && j == 7)
               b = Trig.readShort(compressedLevel, idx);
            if (type == 7 && j == 6)
               b = Trig.readShort(compressedLevel, idx);
            if (type == 80 && j == 6)
               b = Trig.readShort(compressedLevel, idx);
            if (type == 23 && j == 6)
               b = Trig.readShort(compressedLevel, idx);
            if (type == 6 && j == 14) {
               b = Trig.readShort(compressedLevel, idx);
            } else if (type == 13 && j == 13) {
               b = Trig.readShort(compressedLevel, idx);
            }
            idx += 2;
         }
         if (type < tileTypes.length && tileTypes[type] != -1)
            b = tileTypes[type];
         if (b != -1)
            availableFlags[b] = (indexOfByte(itemIds, (byte)b) == -1) ? 1 : 0;
      }
      availableFlags[21] = 1;
      availableFlags[4] = 1;
      availableFlags[5] = 1;
      availableFlags[15] = 1;
      availableFlags[42] = 1;
      if (levelCounts[stage] == 3)
         availableFlags[10] = 1;
      availableFlags[31] = 1;
      availableFlags[16] = 1;
      availableFlags[24] = 1;
      availableFlags[22] = 1;
      availableFlags[33] = 1;
      if (stage == 0)
         availableFlags[37] = 1;
      if (levelCounts[stage] == 4)
         availableFlags[35] = 1;
      if (isStageSix()) {
         availableFlags[13] = 1;
         availableFlags[35] = 0;
      }
      for (int i = 0; i < 44; i++) {
         if (availableFlags[i] == 0 && fonts[i] != null)
            requestSprite(i, 65535, 1, 0);
      }
      flushRequests();
      for (int i = 0; i < 44; i++) {
         if (availableFlags[i] == 1 && fonts[i] != null)
            availableFlags[i] = 0;
      }
   }

   private static void reloadLevel() {
      resetCaches();
      if (animLoop)
         ActorLogic.clearEffects();
      checkpointData = null;
      int i = Unit.unitCount;
      for (i--; i > 0; i--) {
         Unit unit = Unit.playerUnits[i];
         if (unit.groupId <= -1000)
            Unit.destroyUnit(unit);
      }
      Trig.openPack(resourceKeys[stage]);
      loadLevel(Trig.readEntry(0));
      Trig.closePack();
   }

   private static void loadLevel(byte[] stream) {
      if (animLoop) {
         int[] res = { -10, 0, 0, -1, 131328, 0 };
         if (needsFirstSpawn())
            Unit.createSprite(502, res);
         if (needsSecondSpawn())
            Unit.createSprite(504, res);
         if (needsThirdSpawn())
            Unit.createSprite(502, res);
         activeGraphics = Unit.createSprite(500, res);
      }
      checkpointData = null;
      Unit[] newUnits = new Unit[Unit.playerUnits.length];
      int newUnitCount = 0;
      if (animTiles != null) {
         animOffsets = new short[4];
         System.arraycopy(animTiles, 0, animOffsets, 0, 4);
         savedActiveTrigger = activeTrigger;
      }
      animTiles = null;
      activeTrigger = -1;
      animGrid = new short[20][];
      triggerCount = 0;
      boolean active2 = false;
      int regionCount = 0;
      short[][] regions = new short[7][];
      int i = 0;
      int activeUnits = 0;
      int estimatedWork = 279;
      int totalRecords = 0;
      while (i < stream.length) {
         int type = Trig.readByte(stream, i++) & 0xFF;
         int entityId = Trig.readShort(stream, i) & 0xFFFF;
         i += 2;
         if (type == 18 || type == 20) {
            int argCount = Trig.readByte(stream, i++) & 0xFF;
            int[] data = new int[argCount + 1];
            data[0] = entityId;
            for (int j = 1; j < argCount + 1; j++) {
               data[j] = Trig.readShort(stream, i);
               i += 2;
            }
            if (animLoop) {
               Unit.addScript(type, data);
               totalRecords++;
            }
            continue;
         }
         short fx = Trig.readShort(stream, i);
         i += 2;
         short fy = Trig.readShort(stream, i);
         i += 2;
         int argCount = Trig.readByte(stream, i++) & 0xFF;
         int arraySize = 3 + argCount;
         if (arraySize < 6)
            arraySize = 6;
         int[] data = new int[arraySize];
         data[0] = entityId;
         data[1] = fx;
         data[2] = fy;
         for (int j = 3; j < argCount + 3; j++) {
            int value = Trig.readShort(stream, i);
            if ((j == 5 || j == 4) && value < 0 &&
                  type != 100)
               value += 65536;
            data[j] = value;
            i += 2;
         }
         if (type == 100) {
            if (lastOperand == data[5]) {
               animTiles = new short[] { fx, fy, (short)(fx + data[3]), (short)(fy + data[4]) };
               activeTrigger = (short)data[6];
            }
            animGrid[triggerCount++] = new short[] { fx, fy, (short)(fx + data[3]), (short)(fy + data[4]), (short)data[0], (short)data[5], (short)data[6] };
            active2 = true;
            continue;
         }
         if (active2) {
            if (animTiles == null && animOffsets != null) {
               animTiles = new short[4];
               System.arraycopy(animOffsets, 0, animTiles, 0, 4);
               animOffsets = null;
               activeTrigger = savedActiveTrigger;
               savedActiveTrigger = -1;
            }
            short trigger2 = activeTrigger;
            regions[regionCount++] = animTiles;
            // Follow the chain of triggers linked from the active one and collect their regions
            while (true) {
               boolean chFound = false;
               for (int gridIndex = 0; gridIndex < triggerCount; gridIndex++) {
                  if (trigger2 != -1 && trigger2 == animGrid[gridIndex][4]) {
                     chFound = true;
                     trigger2 = animGrid[gridIndex][6];
                     regions[regionCount++] = new short[] { animGrid[gridIndex][0], animGrid[gridIndex][1], animGrid[gridIndex][2], animGrid[gridIndex][3] };
                     break;
                  }
               }
               if (!chFound) {
                  for (int k = 0; k < triggerCount; k++)
                     animGrid[k] = null;
                  animGrid = null;
                  active2 = false;
                  break;
               }
            }
         }
         Unit unit = Unit.findUnit(entityId);
         if (animTiles != null) {
            if (type == 11 || type == 12 || type == 3 || type == 2 || type == 21 || type == 7 || type == 89
                  || type == 42 || type == 4 || type == 13 || type == 54 || type == 17 || type == 71 || type == 84
                  || type == 30 || type == 8 || type == 6 || type == 56 || type == 39 || type == 94 || type == 59
                  || type == 22 || type == 53 || type == 34 || type == 82 || type == 58 || type == 90 || type == 44
                  || type == 77 || type == 65 || type == 57 || type == 1) {
               boolean outside = true;
               for (int k = 0; k < regionCount; k++) {
                  short[] region = regions[k];
                  outside &= (fx < region[0] || fx > region[2] || fy < region[1] || fy > region[3]);
               }
               if (outside) {
                  if (unit != null)
                     Unit.destroyUnit(unit);
                  continue;
               }
            }
         }
         try {
            if (unit == null)
               newUnits[newUnitCount++] = unit = Unit.createSprite(type, data);
            if (unit.isActive()) {
               activeUnits++;
               int work = 0;
               short bitmaps = LookupTables.saveMasks[type];
               if ((bitmaps & 0x2) != 0) {
                  if (isStageTypeTwo()) {
                     work += 6;
                  } else {
                     work += 4;
                  }
               }
               if ((bitmaps & 0x10) != 0)
                  work += 8;
               if ((bitmaps & 0x20) != 0)
                  work += 12;
               if ((bitmaps & 0x4) != 0)
                  work += 8;
               if ((bitmaps & 0x8) != 0 && Unit.lookupFirstTable(type, 17) > 0)
                  work += Unit.lookupFirstTable(type, 17) << 2;
               if ((bitmaps & 0x40) != 0)
                  work += 8;
               if ((bitmaps & 0x80) != 0)
                  work++;
               estimatedWork += work;
            }
         } catch (Exception ignored) {
         }
      }
      Trig.closePack();
      boolean required = false;
      boolean pending2 = false;
      boolean needsLayer = false;
      itemFlags = new byte[itemIds.length];
      do {
         for (int unitIndex = 0; unitIndex < Unit.unitCount; unitIndex++) {
            Unit unit = Unit.playerUnits[unitIndex];
            byte b = (byte)((unit.kind == 89) ? (short)unit.params[7] : ((unit.kind == 13) ? (short)unit.params[13] : ((unit.kind != 58 && unit.kind != 44 && unit.kind != 71) ? (short)-1 : tileTypes[unit.kind])));
            int idx = indexOfByte(itemIds, b);
            if (idx != -1)
               if (pending2) {
                  if (itemFlags[idx] == 1)
                     Unit.playerUnits[unitIndex].init(Unit.playerUnits[unitIndex].kind, Unit.playerUnits[unitIndex].params, fonts[b], true);
               } else {
                  itemFlags[idx] = 1;
                  required = true;
               }
         }
         if (pending2)
            break;
         if (required)
            Trig.openPack("/1");
         for (int k = 0; k < itemFlags.length; k++) {
            byte b = itemIds[k];
            if (itemFlags[k] == 1 && fonts[b] == null) {
               requestSprite(b, 1, 0, 1);
               updateSlot(b);
               pending2 = true;
               if (b == 26)
                  needsLayer = true;
            } else if (itemFlags[k] == 0 && fonts[b] != null) {
               fonts[b].release();
               fonts[b] = null;
            } else {
               itemFlags[k] = 0;
            }
         }
      } while (pending2);
      Trig.closePack();
      if (needsLayer) {
         Trig.openPack("/6");
         refreshFont26();
         Trig.closePack();
      }
      for (int k = 0; k < newUnitCount; k++) {
         if (!newUnits[k].hasFlagBits(1048576)) {
            ActorLogic.handleEvent(newUnits[k], -1, 0, 0);
            newUnits[k] = null;
         }
      }
      animLoop = false;
      animSpeed = (short)activeUnits;
      fadeOut = true;
      flashOn = true;
      if (checkpointData == null)
         checkpointData = new byte[estimatedWork];
      if (cachedBytes == null)
         cachedBytes = new byte[totalRecords * 6];
   }

   private static void loadTouchControlSprites() {
      if (cachedSprites[3] == null && loadSteps == layoutA)
         cachedSprites[3] = createLayer(3, 1, true, true);
   }

   private static void loadUiSprites() {
      cachedSprites[1] = createLayer(1, 1, false, false);
   }

   static void decodeObjects(int typ)
   {
      if (layoutData[typ] != null)
         tileData[typ] = new short[layoutData[typ].length][];
      for (int i = layoutData[typ].length - 1; i >= 0; i--)
      {
         int size = 5 + recordSize(layoutData[typ][i][0]);
         tileData[typ][i] = new short[size];
         for (int j = size - 1; j >= 0; j--)
            tileData[typ][i][j] = layoutData[typ][i][j];
      }
   }

   private static int readRecordHeader(byte data[], int pos, short dst[])
   {
      dst[0] = (short) (readByte(data, pos++) & 0xff);
      dst[1] = readShort(data, pos);
      pos += 2;
      dst[2] = readShort(data, pos);
      pos += 2;
      dst[3] = readShort(data, pos);
      pos += 2;
      dst[4] = (short) (readByte(data, pos++) & 0xff);
      return pos;
   }

   private static int recordSize(int tag)
   {
      switch(tag)
      {
         case 201  : return  8;
         case 202  : return  8;
         case 203  : return 12;
         case 204  : return  9;
         case 205  : return 16;
         case 206  : return 11;
         case 207  : return 14;
         case 208  : return  1;
      }
      return 0;
   }

   static void drawLayer(int layerid)
   {
      for (int e = 0; e < tileData[layerid].length; e++)
         if (((redrawMask >> e) & 1) != 0 || redrawAll || redrawMaskLayer != layerid)
            if (tileData[layerid][e] != null)
            {
               short o[] = tileData[layerid][e];
               drawX = drawY = 0;
               if (effectActive)
               {
                  if (effectLastTick != screenFrames)
                  {
                     effectLastTick = screenFrames;
                     if (--effectRemaining <= 0)
                        effectActive = false;
                  }
                  else
                  {
                     drawX = effectRemaining % 2 == 0 ? 1 : -1;
                     drawY = effectRemaining % 2 == 0 ? 1 : -1;
                  }
               }
               switch (o[0])
               {
                  case 202: drawShape(o, drawX, drawY); break;
                  case 204:
                     int ui_id = o[12];
                     if (screenId == 6 && ui_id > -1)
                     {
                        int cap = 0;
                        int s = optionsMain[ui_id];
                        switch(ui_id)
                        {
                           case 0:  cap = 13; if (active) s = 115; break;
                           case 1:  cap = 14; break;
                           case 2:  cap = 15; break;
                           case 3:  cap = 16; break;
                        }
                        if (ui_id == tileData[4][18][12])
                        {
                           cap = 18;
                           s = 79;
                        }
                        if (cap == 0) break;
                        short onscreen = tileData[4][1][8];
                        int roll = menuScrollTop;
                        int offs = 0;
                        if (hasOperatorUrl) offs++;
                        if (currentSong - onscreen < menuScrollTop)
                        {
                           roll = menuScrollTop - offs;
                           if (roll < 0)
                              roll = 0;
                        }
                        int pad = -roll * 41;
                        if (ui_id >= currentSong)
                           pad = 0;
                        else if (ui_id < roll || ui_id >= roll + onscreen) break;
                        if (s != 82)
                           drawTextById(s, 4, cap, drawX, pad + drawY);
                     }
                     break;
                  case 205:
                     if (o[10] == 1)
                     {
                        int seismo = o[19];
                        if (screenId == 6 && seismo > -1)
                        {
                           short onscreen = tileData[4][1][8];
                           int roll = menuScrollTop;
                           int offs = 0;
                           if (hasOperatorUrl) offs++;
                           if (currentSong - onscreen < menuScrollTop)
                           {
                              roll = menuScrollTop - offs;
                              if (roll < 0)
                                 roll = 0;
                           }
                           int pad = -roll * 41;
                           if (seismo >= currentSong)
                              pad = 0;
                           else if (seismo < roll || seismo >= roll + onscreen) break;
                           drawObjectAt(o, drawX, pad + drawY);
                        }
                        else drawObjectAt(o, drawX, drawY);
                     }
                     break;
                  case 206:
                     drawBoardTiles();
                     break;
                  case 208:
                     drawBoardTiles();
                     break;
               }
            }
      lastScroll = menuScrollTop;
      if (redrawMaskLayer == layerid)
         redrawAll = false;
   }

   private static void drawShape(short o[], int ox, int oy)
   {
      int x = o[2] + ox;
      int y = o[3] + oy;
      short w = o[5];
      short h = o[6];
      int r = o[8] & 0xff;
      int g = o[9] & 0xff;
      int b = o[10] & 0xff;
      int a = o[7] & 0xff;
      int c = (a << 24) | ((r) << 16) | ((g) << 8) | (b);
      boolean fill = (o[11] & 0xff) != 0;
      if (!fill) return;
      if (a == 0) return;
      if (a == 255)
      {
         graphics.setColor(c);
         fillRect(graphics, x, y, w, h, true);
      }
      else blendRect(x, y, w, h, c);
   }

   private static void drawTextById(int s, int fnt, int c, int x, int y)
   {
      drawTextAt(getText(s), tileData[fnt][c], x, y, -1);
   }

   static void drawNamedFrame(String str, int fnt, int c, int x, int y)
   {
      drawTextAt(str, tileData[fnt][c], x, y, -1);
   }

   private static void drawMessageLine(String str, int c)
   {
      drawTextAt(str, tileData[2][c], 0, 0, 0);
   }

   private static void drawIndexed(int id, short o[], int x, int y, int h)
   {
      drawEntity(getText(id), o, x, y, h, 0, 0);
   }

   private static void drawTextAt(String str, short o[], int x, int y, int va)
   {
      drawEntity(str, o, x, y, va, -1, 0);
   }

   private static void drawIndexedOffset(int id, short o[], int x, int y, int h)
   {
      drawEntity(getText(id), o, x, y, h, 0, -20);
   }

   private static void drawEntity(String str, short o[], int x, int y, int v, int ah, int w)
   {
      if (screenId == 6)
      {
         v = (cursorIndex == o[12]) ? 4 : (str.equals(getText(79)) || str.equals(getText(82)) ? (int) o[8] : 0);
         if (cursorIndex == o[12] && (str.equals(getText(79)) || str.equals(getText(82)))) v = 4;
      }
      if (screenId == 4 && (loadSteps == layoutA || loadSteps == nextStageLoadSteps))
         drawStyledText(str, o[2] + x, o[3] + y, o[5] + w, o[6], o[10], o[9], (ah == -1) ? (int) o[7] : ah, (v < 0) ? (int) o[8] : v, (o[11] == 1), o, loadBuffer);
      else
         drawStyledText(str, o[2] + x, o[3] + y, o[5] + w, o[6], o[10], o[9], (ah == -1) ? (int) o[7] : ah, (v < 0) ? (int) o[8] : v, (o[11] == 1), o, null);
   }

   private static void drawStyledText(String str, int x, int y, int width, int height, int v, int h, int style, int size, boolean hastab, short a[], short tb[])
   {
      int anchor = 0;
      int xpos = 0;
      int ypos = 0;

      switch (v)
      {
         case 0:
            anchor = 16;
            ypos = y;
            break;
         case 1:
            anchor = 2;
            ypos = y + (height >> 1);
            break;
         case 2:
            anchor = 32;
            ypos = y + height;
            break;
      }
      switch (h)
      {
         case 0:
            anchor |= 4;
            xpos = x;
            break;
         case 1:
            anchor |= 1;
            xpos = x + (width >> 1);
            break;
         case 2:
            anchor |= 8;
            xpos = x + width;
            break;
      }
      int oldstyle = fonts[45].getPalette();
      if (size >= 0) fonts[45].setPalette(size);
      if (str == null)
      {
         graphics.setColor(0xff0000);
         drawRect(graphics, xpos, ypos, width, height, true);
      }
      else if (hastab)
      {
         short b[];
         if (tb == null)
            b = fonts[45].wrapText(str, width, false);
         else b = tb;
         int rx = fonts[45].getLineHeight() + fonts[45].getPadding();
         int ww = rx * b[0];
         if (ww > a[6] && a[13] != 9999)
         {
            int xx = a[2];
            int yy = a[3];
            int ww2 = a[5];
            int hh = a[6];
            int sp = ww;
            if ((anchor & 2) != 0) sp = ww/2;
            a[13] -= (screenId == 39 || screenId == 4 ? 1 : 2);
            if (GameScreen.lowSpeed)
               a[13]--;
            int end = a[13] + sp;
            if (end < yy)
               a[13] = (short) (yy + hh + sp + 10);
            setClip(graphics, xx, yy, ww2, hh, true);
            fonts[45].drawText(graphics, str, b, xpos, a[13], 0, -1, anchor, -1);
            setClip(graphics, 0, 0, screenWidth, screenHeight, true);
            if (end < yy + hh - 20) hintShown2 = true;
         }
         else
         {
            hintShown2 = true;
            fonts[45].drawText(graphics, str, b, xpos, ypos, 0, -1, anchor, -1);
         }
      }
      else
      {
         fonts[45].measureText(str, null);
         int ww = BitmapFont.lastWidth;
         if (lastScroll != menuScrollTop) a[13] = 0;
         if (ww < width  || a[13] == 9999)
            fonts[45].drawString(graphics, str, xpos, ypos, anchor);
         else
         {
            setClip(graphics, x, y, width, height, true);
            fonts[45].drawString(graphics, str, x + width + a[13], ypos, 6);
            a[13] -= 2;
            if (a[13] < -(ww + width + 10))
               a[13] = 0;
            setClip(graphics, 0, 0, screenWidth, screenHeight, true);
         }
      }
      fonts[45].setPalette(oldstyle);
   }

   private static void drawStatusBar()
   {
      drawObjectAt(tileData[5][5], 0, 0);
   }

   private static int[] drawObjectAt(short o[], int x, int y)
   {
      short b = o[5];
      short c = o[6];
      int d = o[7];
      short s = o[19];
      BitmapFont f = cachedSprites[b];
      if (f == null) return null;
      int oldf = f.getPalette();
      if (o[9] == 1)
         f.setPalette(o[8]);
      boolean frs = o[5] == 1 && (o[7] == 25 || o[7] == 26 || o[7] == 34 || o[7] == 33);
      if (frs)
      {
         int av[] = new int[2];
         if (isTouchPressed(2))
         {
            av[0] = 25;
            av[1] = 78;
         }
         else if (isTouchPressed(8))
         {
            av[0] = 26;
            av[1] = 79;
         }
         else if (isTouchPressed(4))
         {
            av[0] = 34;
            av[1] = 81;
         }
         else if (isTouchPressed(6))
         {
            av[0] = 33;
            av[1] = 80;
         }
         if (d == av[0]) d = av[1];
      }
      if (d < 0)
         f.draw(graphics, c, o[2] + x, o[3] + y, 0);
      else
      {
         if (cursorIndex == s)
         {
            int k = 0;
            if (screenId == 6 || screenId == 16)
               k = 1;
            if (gameOver2)
               d = d + k + 1;
            else
               d = d + k;
         }
         int n = f.frameCount(d);
         f.drawFrame(graphics, d, frameTick % n, o[2] + x, o[3] + y, 0);
      }
      f.setPalette(oldf);
      return new int[] { o[2] + x, o[3] + y };
   }

   private static void setupMenuLayout(int k, int l, int objectIndex, int j, int o, int m)
   {
      if (layoutData[l][objectIndex][0] == 206)
      {
         drawBoardFlag = false;
         currentMap = l;
         currentLayer = objectIndex;
         frameGroup = 1;
         frameOffset = 0;
         frameCount = 3;
         short lt[] = tileData[l][objectIndex];
         frameSprites = new short[frameCount][];
         for (int v = 0; v < frameCount; v++)
            frameSprites[v] = tileData[frameGroup][frameOffset + v];
         allocateCells(true);
         int lt2 = lt[8];
         menuScrollTop = 0;
         lastFlags = lt2;
         cursorIndex = -2;
         if (-2 > menuItemCount)
            cursorIndex = 0;
         if (cursorIndex > lastFlags - 1)
            menuScrollTop = cursorIndex - (lastFlags - 1);
         animCell = -1;
         int xx = 0;
         int yy = 0;
         short sx = lt[2];
         short sy = lt[3];
         short sw = lt[6];
         short sh = lt[7];
         short cw = lt[9];
         short sp = lt[10];
         int psz = 0;
         int bw = menuItemCount > lastFlags ? lastFlags : menuItemCount;

         for (int a = 0; a < bw; a++)
            psz += cw + sp;
         psz -= sp;

         switch (lt[11])
         {
            case 0: xx = sx; break;
            case 1: xx = sx + sw/2; break;
            case 2: xx = sx + sw; break;
         }
         switch (lt[12])
         {
            case 0:  yy = sy; break;
            case 1:  yy = sy + sh/2 - psz/2; break;
            case 2:  yy = sy + sh - psz; break;
         }
         for (int a = 0; a < menuItemCount; a++)
         {
            for (int b = 0, len = frameSprites.length; b < len; b++)
            {
               int num = menuItemCount * b + a;
               int cur_y = yy + ((cw + sp) * a) + cw/2;
               int cur_x = xx;
               short pix[] = frameSprites[b];
               short obj[] = createObject(currentMap, num, cur_x, cur_y, pix);
               obj[19] = (short) a;
               cellData[menuItemCount * b + a] = obj;

               int x = sx;
               int y = yy + ((cw + sp) * a);
               int num2 = b;
               int script_id = currentMap;
               short pS[] = tileData[currentMap][currentLayer];
               short ps2[] = frameSprites[num2];
               int script_x = x;
               int script_y = y;
               {
                  int d = 204;
                  int size1 = recordSize(d), size = 5 + size1;
                  obj = new short[size];
                  int v = 0;
                  obj[v++] = (short) d;
                  obj[v++] = (short) script_id;
                  obj[v++] = (short) script_x;
                  obj[v++] = (short) script_y;
                  obj[v++] = (short) size1;
                  obj[v++] = pS[6];
                  obj[v++] = pS[9];
                  obj[v++] = ps2[14];
                  obj[v++] = ps2[15];
                  obj[v++] = pS[13];
                  obj[v++] = pS[14];
               }
               cellData[(menuItemCount * (b + len)) + a] = obj;
            }
         }
         menuItemRects = new int[menuItemCount][4];
         int cnt = 0;
         int rab[] = new int[4];
         for (int a = 0; a < tileData[l].length && cnt < menuItemCount; a++)
         {
            if (tileData[l][a] == null)
               continue;
            if (tileData[l][a][0] != 205)
               continue;
            if (tileData[l][a][19] == -1)
               continue;
            int x = tileData[l][a][2];
            int y = tileData[l][a][3];
            short sid = tileData[l][a][5];
            short son = tileData[l][a][7];

            BitmapFont fio = cachedSprites[sid];
            fio.getBounds(rab, son, 0, x, y, 0);

            rab[2] -= rab[0];
            rab[3] -= rab[1];

            menuItemRects[cnt][0] = rab[0];
            menuItemRects[cnt][1] = rab[1];
            menuItemRects[cnt][2] = rab[2];
            menuItemRects[cnt][3] = rab[3];

            cnt++;
         }
         if (cnt == 0)
         {
            for (int a = 0; a < menuItemCount; a++)
            {
               menuItemRects[a][0] = xx - (sw/2);
               menuItemRects[a][1] = yy + ((cw + sp) * a);
               menuItemRects[a][2] = sw;
               menuItemRects[a][3] = cw;
            }
         }
         if (screenId == 6)
         {
            tileRow = computeBounds(4, 6);
            frameRectB = computeBounds(4, 7);
         }
      }
      else
      {
         int index = objectIndex;
         int layer = l;
         animCell = -1;
         drawBoardFlag = true;
         currentMap = layer;
         currentLayer = index;
         frameGroup = -1;
         frameOffset = -1;
         frameCount = -1;
         int len = tileData[layer].length - 1;
         allocateCells(false);
         for (int a = 0, b; a < len; a++)
         {
            if ((b = (a << 1) + 1) >= tileData[layer].length) break;
            if (tileData[layer][b] == null) break;
            short obj[] = createObject(layer, a << 1, tileData[layer][b][2], tileData[layer][b][3], tileData[layer][b]);
            obj[19] = (short) a;
            cellData[a << 1       ] = obj;
            cellData[(a << 1) + 1] = tileData[layer][b + 1];
         }
      }
   }

   private static int[] computeBounds(int l, int objectIndex)
   {
      int rab[] = new int[4];

      if (tileData[4][objectIndex] == null) return rab;
      if (tileData[4][objectIndex][0] != 205) return rab;
      if (tileData[4][objectIndex][19] == -1) return rab;
      int x = tileData[4][objectIndex][2];
      int y = tileData[4][objectIndex][3];
      short sid = tileData[4][objectIndex][5];
      short son = tileData[4][objectIndex][7];

      BitmapFont fio = cachedSprites[sid];
      fio.getBounds(rab, son, 0, x, y, 0);

      rab[2] -= rab[0];
      rab[3] -= rab[1];
      return rab;
   }

   private static void allocateCells(boolean b)
   {
      if (b) cellData = new short[menuItems.length * 3 + menuItems.length * 3][];
      else  cellData = new short[menuItems.length * 2][];
   }

   private static short[] createObject(int currentMap, int num, int cur_x, int cur_y, short pix[])
   {
      int d = 205;
      int size1 = recordSize(d), size = 5 + size1, v = 0;
      short spriteObject[] = new short[size];
      spriteObject[v++] = (short) d;
      spriteObject[v++] = (short) currentMap;
      spriteObject[v++] = (short) cur_x;
      spriteObject[v++] = (short) cur_y;
      spriteObject[v++] = (short) size1;
      spriteObject[v++] = pix[5];
      spriteObject[v++] = -1;
      spriteObject[v++] = pix[6];
      spriteObject[v++] = pix[9];
      spriteObject[v++] =  1;
      spriteObject[v++] =  1;
      spriteObject[v++] =  0;
      spriteObject[v++] =  0;
      spriteObject[v++] = pix[13];
      spriteObject[v++] =  0;
      spriteObject[v++] =  0;
      spriteObject[v++] =  0;
      spriteObject[v++] = (short) num;
      spriteObject[v++] =  0;
      return spriteObject;
   }

   private static void setObjectExtra(int typ, int m, int id)
   {
      tileData[typ][m][10] = (short) id;
   }

   private static void setSlotValue(int v)
   {
      tileData[6][6][13] = (short) v;
   }

   private static void handleInput()
   {
      if (animCell < 0)
      {
         int key = getKey();
         int i = menuItemCount;
         if (key == 18 || key == 5 || key == 11)
         {
            gameOver2 = true;
         }
         else if (key == 1 || key == 8)
         {
            if (!(screenId == 32 || screenId == 10))
            {
               if (screenId != 41)
                  playSfx(48);
            }
            else
            if (cursorIndex != 0)
            {
               playSfx(48);
            }
            else
            {
               if ((menuItems[cursorIndex + 1] & 0x80000000) == 0x80000000) {/* do nothing */} else
                  playSfx(48);
            }
            menuScrollTop--;
            if (menuScrollTop < 0)
               menuScrollTop = i - lastFlags;
            dirty = true;
         }
         else if (key == 2 || key == 14)
         {
            if (!(screenId == 32 || screenId == 10))
            {
               if (screenId != 41)
                  playSfx(48);
            }
            else
            if (cursorIndex != 0)
            {
               playSfx(48);
            }
            else
            {
               if ((menuItems[cursorIndex + 1] & 0x80000000) == 0x80000000) {/* do nothing */} else
                  playSfx(48);
            }
            menuScrollTop++;
            if (menuScrollTop > i - lastFlags)
               menuScrollTop = 0;
            dirty = true;
         }
      }
   }

   private static void drawBoardTiles() {
      if (screenId == 6 || screenId == 16) return;
      if (drawBoardFlag) {
         int[] positions = menuItems;
         int mapIndex = currentMap;
         int cursor = cursorIndex;
         int count = menuItemCount;
         for (int row = 0; row < count; row++) {
            int slot = row << 1;
            int slotNext = (row << 1) + 1;
            if (cellData[slot] != null) {
               short overrideA = -1;
               int layer = (row << 1) + 1;
               short overrideB;
               if (cursor == row) {
                  overrideA = tileData[mapIndex][layer][10];
                  overrideB = tileData[mapIndex][layer][16];
               } else {
                  if ((positions[row] & 2147483648L) == 2147483648L) {
                     overrideA = tileData[mapIndex][layer][11];
                     overrideB = tileData[mapIndex][layer][17];
                  } else {
                     overrideB = tileData[mapIndex][layer][15];
                  }
               }
               short[] cells = new short[cellData[slot].length];
               int k;
               for (k = 0; k < cellData[slot].length; k++) {
                  cells[k] = cellData[slot][k];
               }
               if (overrideA > -1) {
                  cells[8] = overrideA;
               }
               drawObjectAt(cells, 0, 0);
               if (animCell != row) {
                  short[] cells1 = new short[cellData[slotNext].length];
                  for (k = 0; k < cellData[slotNext].length; k++) {
                     cells1[k] = cellData[slotNext][k];
                  }
                  if (overrideB > -1) {
                     cells1[8] = overrideB;
                  }
                  drawTextAt(getText(positions[row] & 0xfffffff),
                        cells1, 0, 0, -1);
               }
            }
         }
         return;
      }
      int[] positions = menuItems;
      int mapIndex = currentMap;
      int layerRow = currentLayer;
      int cursor = cursorIndex;
      int count = menuItemCount;
      int scroll = menuScrollTop;
      int limit = lastFlags;
      int layerRowCopy = layerRow;
      int countCopy = count;
      int cursorCopy = cursor;
      int mapCopy = mapIndex;
      short speedA = tileData[mapCopy][layerRowCopy][9];
      short speedB = tileData[mapCopy][layerRowCopy][10];
      for (int col = 0; col < (countCopy < limit ? countCopy : limit); col++) {
         int idx = (scroll + col) % countCopy;
         int offsetY = -(scroll * (speedA + speedB));
         int srcIdx;
         int dstIdx;
         if (cursorCopy == idx) {
            srcIdx = idx + countCopy;
            dstIdx = idx + (countCopy << 2);
         } else if ((positions[idx] & 2147483648L) == 2147483648L) {
            srcIdx = idx + (countCopy << 1);
            dstIdx = idx + countCopy * 5;
         } else if ((positions[idx] & 1073741824) == 1073741824) {
            srcIdx = idx + countCopy * 3;
            dstIdx = idx + (countCopy << 2);
         } else {
            srcIdx = idx;
            dstIdx = idx + countCopy * 3;
         }
         int hilite = 0;
         if ((menuItems[idx] & 536870912) == 536870912) hilite = 2;
         if ((menuItems[idx] & 2147483648L) == 2147483648L) hilite = 7;
         if (idx == cursorCopy) hilite = 4;
         if (screenId == 10 && !compactLayout) {
            int[] bounds = drawObjectAt(cellData[srcIdx], 0, offsetY);
            if (idx == cursorCopy) {
               drawIndexed(positions[idx] & 0xfffffff,
                     cellData[dstIdx], 11, offsetY - 2, hilite);
            } else {
               drawIndexed(positions[idx] & 0xfffffff,
                     cellData[dstIdx], 10, offsetY - 1, hilite);
            }
            // three markers per row, filled up to the stored count
            for (int k = 0; k < 3; k++) {
               int bx = bounds[0] - 25 + 45 + k * 25;
               int by = bounds[1] + 5;
               if (k < stageRanks[Unit.difficultySetting][idx]) {
                  fonts[42].setPalette(0);
               } else {
                  fonts[42].setPalette(1);
               }
               fonts[42].drawFrame(Trig.graphics, 0, 0, bx, by, 0);
               fonts[42].setPalette(0);
            }
         } else {
            int limitRow;
            if (screenId != 12 && screenId != 10 && screenId != 17) limitRow = 3;
            else limitRow = 2;
            if (idx <= limitRow) {
               drawObjectAt(cellData[srcIdx], 0, offsetY);
               if (idx == cursorCopy) {
                  drawIndexedOffset(positions[idx] & 0xfffffff,
                        cellData[dstIdx], 11, offsetY - 2, hilite);
               } else {
                  drawIndexedOffset(positions[idx] & 0xfffffff,
                        cellData[dstIdx], 10, offsetY - 1, hilite);
               }
            } else {
               drawObjectAt(cellData[srcIdx], 0, offsetY);
               if (idx == cursorCopy) {
                  drawIndexedOffset(positions[idx] & 0xfffffff,
                        cellData[dstIdx], 11, offsetY - 2, hilite);
               } else {
                  drawIndexedOffset(positions[idx] & 0xfffffff,
                        cellData[dstIdx], 10, offsetY - 1, hilite);
               }
            }
         }
         short spriteA = cellData[srcIdx][5];
         BitmapFont fontA = cachedSprites[spriteA];
         short spriteB = cellData[srcIdx][7];
         fontA.prepareFrame(fontA.findFrame(spriteB, 0));
         fontA.prepareFrame(fontA.findFrame(spriteB, 0));
      }
   }

   public static int[] getObjectBounds(int group, int index) {
      short[] layoutObject;
      short sprite = (layoutObject = layoutData[group][index])[5];
      short type = layoutObject[0];
      int[] bounds = new int[4];
      switch (type) {
         case 201:
            bounds[0] = layoutObject[2];
            bounds[1] = layoutObject[3];
            bounds[2] = layoutObject[5];
            bounds[3] = layoutObject[6];
            break;
         case 204:
            bounds[0] = layoutObject[2];
            bounds[1] = layoutObject[3];
            bounds[2] = layoutObject[5];
            bounds[3] = layoutObject[6];
            break;
         case 205:
            if (layoutObject[7] != -1 && layoutObject[7] != 255) {
               cachedSprites[sprite].getBounds(bounds, layoutObject[7], 0, layoutObject[2], layoutObject[3], 0);
            } else if (layoutObject[6] != -1 && layoutObject[6] != 255) {
               cachedSprites[sprite].getFrameBounds(bounds, layoutObject[6], layoutObject[2], layoutObject[3]);
            }
            // convert corner coordinates to width and height
            bounds[2] -= bounds[0];
            bounds[3] -= bounds[1];
            break;
         case 207:
            bounds[0] = layoutObject[2];
            bounds[1] = layoutObject[3];
            bounds[2] = layoutObject[5];
            bounds[3] = layoutObject[6];
            break;
         default:
            break;
      }
      return bounds;
   }

   private static void setRedrawMaskAfterFullDraw(int code, int arg) {
      redrawAll = true;
      redrawMaskLayer = (byte) code;
      redrawMask = arg;
   }

   private static void setRedrawMask(int code, int arg, boolean pending) {
      redrawAll = pending;
      redrawMaskLayer = (byte) code;
      redrawMask = arg;
   }

   private static void clearRedrawMask() {
      redrawAll = true;
      redrawMaskLayer = -1;
      redrawMask = 0;
   }

   // overrides are stored as pairs: cell offset, value
   private static int findCellIndex(int x, int y) {
      for (int k = 0; k < collisionCount; k += 2) {
         if (cellOverrides[k] == x + y * gridWidth) {
            return k;
         }
      }
      return -1;
   }

   public static int getCellValue(int x, int y) {
      if (x >= 0 && y >= 0 && x < gridWidth && y < gridHeight) {
         int found;
         if ((found = findCellIndex(x, y)) != -1) {
            return cellOverrides[found + 1];
         }
         return cellValues[x + y * gridWidth];
      }
      return 20;
   }

   static void setCellValue(int x, int y, int value) {
      if (x >= 0 && y >= 0 && x < gridWidth && y < gridHeight) {
         int offset;
         if ((offset = x + y * gridWidth) > cellValues.length) {
            return;
         }
         int found;
         if ((found = findCellIndex(x, y)) != -1) {
            cellOverrides[found + 1] = value;
            return;
         }
         if (cellOverrides == null) {
            cellOverrides = new int[1000];
         }
         cellOverrides[collisionCount++] = offset;
         cellOverrides[collisionCount++] = value;
      }
   }

   private static void clearCellOverrides() {
      if (cellOverrides != null) {
         for (int k = 0; k < cellOverrides.length; k++) {
            cellOverrides[k] = 0;
         }
         collisionCount = 0;
      }
   }

   private static void resetTurnState() {
      delayTicks2 = 3;
      messageShowing = false;
      Trig.inputDelay = 0;
   }

   static void closeDialog() {
      resetTurnState();
   }

   private static void openPlatformUrl() {
      String url = operatorUrl;
      try {
         if (Trig.midlet.platformRequest(url)) {
            Trig.runState = -1;
         }
      } catch (Exception e) {
      }
   }

   private static void updateMenuState(int state) {
      int max = Math.max(stageReached[0], stageReached[1]);
      if (state == 0) {
         loadScore();
         decodeObjects(6);
         setRedrawMaskAfterFullDraw(6, 112);
         if (Unit.difficultySetting == 2) {
            max = stageReached[Unit.difficultySetting];
         }
         if (max < 0) max = 0;
         int k;
         if (compactLayout) {
            setMenuItems(2, tileSlotIds, 6);
            for (k = 0; k < tileSlotIds.length; k++) {
               if ((k + 1 << 2) - 1 > max - 1)
                  removeMenuItem(tileSlotIds[k], false);
            }
         } else {
            setMenuItems(2, stageNameIds, 6);
            for (k = 0; k < stageNameIds.length; k++) {
               if (k > max || k > 6 || (stageNameIds[k] & Integer.MIN_VALUE) != 0) {
                  removeMenuItem(stageNameIds[k], false);
               }
            }
         }
         setSoftKeys(-1, -3);
         drawStep = 1;
         drawSubStep = 0;
         dirty = true;
         resetTurnState();
         setupMenuLayout(0, 6, 6, 1, 0, 3);
         animStep = 0;
         stageRanks = new int[titleMenuItems.length][];
         for (k = 0; k < titleMenuItems.length; k++) {
            stageRanks[k] = new int[7];
            for (int j = 0; j < 7; j++) {
               stageRanks[k][j] = Trig.readShort(saveData, (k * 7 << 1) + (j << 1));
            }
         }
      }
      if (state == 3) {
         cursorIndices[2] = cursorIndex;
         clearRedrawMask();
      }
      if (state == 1) {
         int k;
         if (hasInput) {
            hasInput = false;
            drawSubStep = 0;
            drawStep = 1;
            if (inputAction == 285 && gameSubState == 1) {
               menuStage = 1;
               activeMenuIndex = 19;
               loadSteps = layoutA;
               stage = cursorIndex;
               busy = false;
               firstRun = true;
               cursorIndices[1] = 0;
               switchScreen(4);
               return;
            }
         } else {
            boolean prevDisabled = max > 2 && menuScrollTop != 0 && menuItemCount != lastFlags;
            boolean nextDisabled = max > 2 && menuScrollTop != max + 1 - lastFlags && menuItemCount != lastFlags;
            setObjectExtra(6, 2, !prevDisabled ? 0 : 1);
            setObjectExtra(6, 3, !nextDisabled ? 0 : 1);
            if (isTouchPressed(2)) {
               redrawAll = true;
            } else if (isTouchPressed(8)) {
               redrawAll = true;
            }
            if (gameState.isPressed(2) && TouchMenu.released) {
               prevDisabled = max > 2 && menuScrollTop != 1 && menuItemCount != lastFlags;
               setObjectExtra(6, 2, !prevDisabled ? 0 : 1);
               setObjectExtra(6, 3, 1);
               redrawAll = true;
            }
            if (gameState.isPressed(8) && TouchMenu.released) {
               nextDisabled = max > 2 && menuScrollTop != max - lastFlags && menuItemCount != lastFlags;
               setObjectExtra(6, 2, 1);
               setObjectExtra(6, 3, !nextDisabled ? 0 : 1);
               redrawAll = true;
            }
            handleInput();
            if ((k = Trig.getKey()) == 18 || k == 5 || k == 11) {
               if (menuStage == 4) return;
               if (menuStage == 2) return;
               if (entered) {
                  if (compactLayout) {
                     stage = (cursorIndex + 1 << 2) - 1;
                     menuStage = 1;
                     activeMenuIndex = 19;
                     loadSteps = layoutA;
                  } else {
                     menuStage = 2;
                     showDialog(285, 0);
                  }
               } else {
                  entered = true;
                  firstRun = true;
                  menuStage = 1;
                  activeMenuIndex = 19;
                  loadSteps = layoutA;
                  stage = cursorIndex;
                  stageReached[Unit.difficultySetting] = 0;
                  cursorIndices[1] = 0;
               }
               playSfx(47);
            } else if (k == 19) {
               if (menuStage == 4) return;
               menuStage = 4;
               if (compactLayout) {
                  activeMenuIndex = 9;
               } else {
                  activeMenuIndex = 32;
               }
               playSfx(46);
            }
         }
         dirty = true;
         performAction(menuStage, activeMenuIndex, loadSteps);
      }
      if (state == 2 && (dirty || Trig.repaintAll) && !screenChangePending && !busy) {
         drawLayer(6);
         playSfx(45);
         int width = Trig.screenWidth;
         int height = Trig.screenHeight;
         Trig.drawRect(Trig.graphics, 0, 0, width, height, true);
      }
   }

   private static void pollExitState() {
      if (supportUrlPending && !messageShowing) {
         supportUrlPending = false;
         String url;
         try {
            Thread.sleep(300);
            if ((url = delayedUrl) != null) Trig.midlet.platformRequest(url);
         } catch (Exception e) {
         }
      }
   }

   private static void runPauseMenu(int event) {
      if (event == 0) {
         if (stage == 6) {
            stopSounds();
         }
         loadLayoutGroup(4, true, true, false);
         decodeObjects(12);
         if (previousScreen == 30 || previousScreen == 19) {
            lastScreenState = previousScreen;
         }
         if (stage == 7) {
            setMenuItems(8, altActionIds, 6);
         } else {
            setMenuItems(8, pauseMenuItems, 6);
         }
         if (Unit.buffer == null || Trig.readShort(Unit.buffer, 0) == 0) {
            removeMenuItem(117, false);
         }
         setSoftKeys(-1, -1);
         drawStep = 1;
         drawSubStep = 0;
         Trig.resetInput();
         dirty = true;
         resetTurnState();
         cachedFlag = -1;
         setupMenuLayout(8, 12, 15, 1, 0, 3);
         animStep = 0;
         menuStage = 0;
         playSfx(15);
      }
      if (event == 3) {
         cursorIndices[8] = cursorIndex;
         if (nextScreen == 19) {
            loadLayoutGroup(4, false, false, false);
         }
      }
      if (event == 1) {
         if (autoMoveFlag && isSoundPlaying(0)) {
            stopSound(0);
         }
         if (hasInput) {
            int k;
            hasInput = false;
            drawSubStep = 0;
            drawStep = 1;
            if (inputAction == 119 && gameSubState == 1) {
               loadSteps = menuCodesB;
               activeMenuIndex = 6;
               switchScreen(4);
               pendingSelection = -1;
               Unit.resetStatics();
               Unit.resetProgress();
               frameTick = 0;
               selectedTile = -1;
               stopAnimation();
               return;
            }
            if (inputAction == 251 && gameSubState == 1) {
               Unit.resetProgress();
               for (k = 0; k < Unit.buffer.length; k++) {
                  Unit.buffer[k] = 0;
               }
               saveRecord();
               restartLevel(true);
               continuesLeft = Screen.startingItems[Unit.difficultySetting];
               bonus = 0;
               levelPlayTime = 0;
               Unit.lockedInput = false;
               disabled = false;
               switchScreen(19);
               frameTick = 0;
               selectedTile = -1;
               stopAnimation();
               pendingSelection = -1;
               Unit.resetStatics();
               return;
            }
            if (inputAction == 39 && gameSubState == 1) {
               dirty = false;
               if (delayTicks == 0) delayTicks = 5;
               hasInput = true;
               return;
            }
            if (inputAction == 250 && gameSubState == 1) {
               Unit.resetProgress();
               altMode = true;
               switchScreen(19);
               Unit.resetStatics();
               bossActive = false;
               fadeOut = true;
               frameTick = 0;
               selectedTile = -1;
               stopAnimation();
            }
         } else {
            handleInput();
            int key;
            if ((key = Trig.getKey()) == 18 || key == 5 || key == 11) {
               if (menuStage != 0) return;
               playSfx(47);
               if ((menuItems[cursorIndex] & 0xfffffff) == 116) {
                  menuStage = 4;
                  if (lastScreenState == 30) {
                     activeMenuIndex = 30;
                  } else {
                     activeMenuIndex = 19;
                  }
               } else if ((menuItems[cursorIndex] & 0xfffffff) == 118) {
                  menuStage = 2;
                  showDialog(251, 0);
               } else if ((menuItems[cursorIndex] & 0xfffffff) == 117) {
                  menuStage = 2;
                  showDialog(250, 0);
               } else if ((menuItems[cursorIndex] & 0xfffffff) == 333) {
                  menuStage = 4;
                  activeMenuIndex = 38;
                  cursorIndices[6] = 0;
               } else if ((menuItems[cursorIndex] & 0xfffffff) == 402) {
                  menuStage = 4;
                  activeMenuIndex = 41;
               } else if ((menuItems[cursorIndex] & 0xfffffff) == 60) {
                  menuStage = 2;
                  showDialog(119, 0);
               } else if ((menuItems[cursorIndex] & 0xfffffff) == 90) {
                  menuStage = 2;
                  showDialog(39, 0);
               }
               if ((menuItems[cursorIndex] & 0xfffffff) != 292) {}
            } else if (key == 19) {
               if ((menuItems[cursorIndex] & 0xfffffff) == 116) {
                  return;
               }
               if (menuStage == 4) return;
               menuStage = 4;
               if (lastScreenState == 30) {
                  activeMenuIndex = 30;
               } else {
                  activeMenuIndex = 19;
               }
               playSfx(46);
            }
            dirty = true;
            performAction(menuStage, activeMenuIndex, loadSteps);
         }
      }
      if (event == 2 && (dirty || Trig.repaintAll) && !screenChangePending && nextScreen != 19 && !busy) {
         drawLayer(12);
         int width = Trig.screenWidth;
         int height = Trig.screenHeight;
         Trig.drawRect(Trig.graphics, 0, 0, width, height, true);
         for (int k = 8; k < 15; k++) {
            int idx = k - 8;
            int extra = (menuItems[idx] & 2147483648L) == 2147483648L ? 7 : 0;
            drawTextAt(getText(pauseMenuItems[idx]),
                  tileData[12][k], 0, 0, extra);
         }
      }
   }

   private static void restartLevel(boolean keep) {
      while (true) {
         stopSound(0);
         ActorLogic.resetAll();
         Unit.selectedUnit = null;

         resetStates();

         cheatEnabled = false;
         dialogState = 0;

         curAct = -1;
         animating = false;
         levelFrames = 0;

         removeAllEntities();

         if (!keep) {
            break;
         }

         bonus++;

         clearCellOverrides();

         countE = 0;
         activeFlag = false;
         short savedFlag = Trig.readShort(Unit.buffer, 0);
         lastOperand = Trig.readShort(Unit.buffer, 2);
         animLoop = true;
         reloadLevel();

         byte[] actorData;
         if ((actorData = Trig.readRecord("NOVA_ACTOR")) != null) {
            short actorCount = Trig.readShort(actorData, 0);

            checkpointData = new byte[actorData.length - (actorCount << 1) - 2 - actorCount];
            System.arraycopy(actorData, 2, checkpointData, 0, checkpointData.length);

            int offset = 2 + checkpointData.length;
            actorValues = new short[actorCount];
            actorFlags = new byte[actorCount];

            for (int i = 0; i < actorValues.length; i++) {
               actorValues[i] = Trig.readShort(actorData, offset);
               offset += 2;
               actorFlags[i] = actorData[offset++];
            }
         }

         if (actorValues != null) {
            // Move each stored actor back into its saved slot
            for (int i = 0; i < actorValues.length; i++) {
               for (int j = 0; j < Unit.playerUnitCount; j++) {
                  Unit unit;
                  if ((unit = Unit.playerUnits[j]) == null || unit.groupId != actorValues[i]) {
                     continue;
                  }

                  int target = actorFlags[i] - animPhase;
                  Unit swapped = Unit.playerUnits[j];
                  Unit.playerUnits[j] = Unit.playerUnits[target];
                  Unit.playerUnits[target] = swapped;
                  break;
               }
            }

            actorValues = null;
            actorFlags = null;
         }

         if (savedFlag != 0) {
            player.posX = Trig.readShort(Unit.buffer, 4);
            player.posY = Trig.readShort(Unit.buffer, 6);
            player.drawDepth = Trig.readShort(Unit.buffer, 8);
            player.setFlipped(Trig.readShort(Unit.buffer, 12) == 1);
            checkpointOffset = 279;

            for (int i = Unit.playerUnitCount - 1; i >= 0; i--) {
               Unit unit;
               if ((unit = Unit.playerUnits[i]).hasAttribute(268435456) || unit.hasAttribute(2097152) || unit.kind == -9) {
                  unit.remove();
               }
            }

            // Restore each active unit from the saved record, as its save mask allows
            for (int i = 0; i < Unit.playerUnitCount; i++) {
               Unit unit;
               if ((unit = Unit.playerUnits[i]).isActive()) {
                  short mask;
                  if (((mask = LookupTables.saveMasks[unit.kind]) & 2) != 0) {
                     if (!isStageTypeTwo()) {
                        unit.setX(Trig.readShort(checkpointData, checkpointOffset));
                        checkpointOffset += 2;
                        unit.setY(Trig.readShort(checkpointData, checkpointOffset));
                        checkpointOffset += 2;
                     }
                  } else if (!isStageTypeTwo()) {
                     unit.setX(unit.params[1]);
                     unit.setY(unit.params[2]);
                  }

                  if ((mask & 0x10) != 0) {
                     unit.flags = Trig.readInt(checkpointData, checkpointOffset);
                     checkpointOffset += 4;
                     unit.attrFlags = Trig.readInt(checkpointData, checkpointOffset);
                     checkpointOffset += 4;
                  } else {
                     int keptFlags = unit.flags & 0x820100;
                     unit.flags = unit.params[4];
                     unit.attrFlags = unit.params[5];
                     unit.flags |= keptFlags;
                     if (unit.kind == 89 && unit.params[11] == -1 && !unit.hasFlagBits(1) && !unit.hasFlagBits(2) && !unit.hasFlagBits(32)) {
                        unit.flags |= 0x28;
                     }
                  }

                  if ((mask & 4) != 0) {
                     unit.offsetX = Trig.readShort(checkpointData, checkpointOffset) << 8;
                     checkpointOffset += 2;
                     unit.offsetY = Trig.readShort(checkpointData, checkpointOffset) << 8;
                     checkpointOffset += 2;
                     unit.accelerationX = Trig.readShort(checkpointData, checkpointOffset) << 8;
                     checkpointOffset += 2;
                     unit.accelerationY = Trig.readShort(checkpointData, checkpointOffset) << 8;
                     checkpointOffset += 2;
                  } else {
                     unit.computeBounds();
                  }

                  if ((mask & 8) != 0 && unit.stats != null) {
                     for (int j = 0; j < unit.stats.length; j++) {
                        unit.stats[j] = Trig.readInt(checkpointData, checkpointOffset);
                        checkpointOffset += 4;
                     }
                  }

                  if ((mask & 0x40) != 0) {
                     short anim = Trig.readShort(checkpointData, checkpointOffset);
                     checkpointOffset += 2;
                     short frame = Trig.readShort(checkpointData, checkpointOffset);
                     checkpointOffset += 2;
                     int link = Trig.readInt(checkpointData, checkpointOffset);
                     checkpointOffset += 4;
                     int linkHigh = link & ~0xffff;
                     int linkLow = link & 0xffff;
                     if (link != ActorLogic.NO_STATE) {
                        unit.pendingState = link;
                        unit.removeAttribute(536870912);
                        unit.playAnimThen(anim, linkHigh, linkLow);
                        unit.sprite.setFrame(frame);
                     } else {
                        unit.pendingState = link;
                        unit.addAttribute(536870912);
                        unit.playAnim(anim);
                        unit.sprite.setFrame(frame);
                     }
                  } else if (unit.kind == 89) {
                     if (unit.sprite != null && fonts[unit.params[7]] != null) {
                        unit.playAnim(unit.params[3]);
                     }
                     unit.pendingState = ActorLogic.NO_STATE;
                  } else {
                     if (unit.sprite != null) {
                        unit.playAnim(unit.params[3]);
                     }
                     unit.pendingState = ActorLogic.NO_STATE;
                  }

                  unit.stateGroup = 0;
                  unit.state = 0;
                  unit.frame = 0;
                  unit.ticks = 0;

                  if ((mask & 0x20) != 0) {
                     int savedState = Trig.readShort(checkpointData, checkpointOffset) << 16;
                     checkpointOffset += 2;
                     short savedTime = Trig.readShort(checkpointData, checkpointOffset);
                     checkpointOffset += 2;
                     int savedAnimFrame = Trig.readInt(checkpointData, checkpointOffset);
                     checkpointOffset += 4;
                     int savedTicks = Trig.readInt(checkpointData, checkpointOffset);
                     checkpointOffset += 4;
                     if (!unit.hasAttribute(1048576) && !unit.hasAttribute(32)) {
                        unit.enterState(savedState, savedTime);
                        unit.frame = savedAnimFrame;
                        unit.ticks = savedTicks;
                     }
                  }

                  if ((mask & 0x80) != 0 && checkpointData[checkpointOffset++] != 0) {
                     unit.addAttribute(1048576);
                  }

                  if (!unit.hasAttribute(1048576)) {
                     if (!isStageTypeTwo() || unit != player) {
                        ActorLogic.handleEvent(unit, -2, 0, 0);
                     }
                  } else {
                     ActorLogic.handleEvent(unit, -3, 0, 0);
                  }

                  if (unit.kind == 84) {
                     ActorLogic.attach(unit);
                  }
               }
            }

            for (int i = 0; i < Unit.pendingCount; i++) {
               Unit unit;
               if ((unit = Unit.projectiles[i]).groupId > 0 && unit != player || unit == activeGraphics) {
                  byte[] record = new byte[6];
                  for (int j = 0; j < cachedBytes.length; j += 6) {
                     if (cachedBytes[j] == unit.groupId) {
                        System.arraycopy(cachedBytes, j, record, 0, 6);
                        break;
                     }
                  }
                  unit.flags = Trig.readInt(record, 2);
               }
            }

            centerCamera(player.posX, player.posY);
            updateCamera();
            if (previousScreen != 4) {
               altMode = false;
            }
            ActorLogic.handleEvent(player, -2, -1, -1);
            player.computeBounds();
            syncActors();
            loadField(0);
            loadField(2);
            loadField(4);
            loadField(5);
            loadField(12);
            loadField(18);
            loadField(22);
            return;
         }

         keep = false;
      }

      clearCellOverrides();
      Unit.resetProgress();
      ActorLogic.resetFrames();
      ActorLogic.clearState();
      int[] args = { -10, 0, 0, -1, 0x20100, 0 };
      Unit.createSprite(506, args);
      if (needsFirstSpawn()) {
         Unit.createSprite(502, args);
      }
      if (needsSecondSpawn()) {
         Unit.createSprite(504, args);
      }
      if (needsThirdSpawn()) {
         Unit.createSprite(502, args);
      }
      activeGraphics = Unit.createSprite(500, args);
      lastOperand = -1;
      animLoop = true;
      reloadLevel();
      elapsed = 0;
      loadField(1);
      switchScreen(19);
   }

   private void playState(int phase) {
      if (phase == 0) {
         loadSteps = null;
         activeMenuIndex = -1;
         pauseRequested = false;
         inputAction = -1;
         if (previousScreen == 4) {
            timerMs = -1;
            levelPlayTime = 0;
            elapsed = 0;
            bonus = 0;
            hasTimer = false;
            effectValue = -86065491;
            difficulty = 0;
            cheatEnabled = false;
            timeLimit = Screen.levelTimes[Unit.levelIndex];
            counter = 0;
            firstRun = true;
            Unit.restored = false;
            Unit.checkpoint = false;
            frameTick = 0;
         }
         if (altMode) {
            Unit.restored = false;
            if (Unit.buffer != null && Trig.readShort(Unit.buffer, 0) != 0) {
               restartLevel(true);
            } else {
               Unit.buffer = new byte[64];
            }
            altMode = false;
            gameOver2 = false;
         } else if (previousScreen == 4) {
            Unit.buffer = new byte[64];
            clearSaveSlots();
            Unit.resetProgress();
            gameOver2 = false;
            Unit.restored = false;
         }
         if (isFinalStage()) {
            if (disabled) {
               setSoftKeys(-2, 5);
            } else {
               setSoftKeys(-2, -1);
            }
         } else if (player.hasFlagBits(2)) {
            setSoftKeys(-2, -7);
         } else {
            setSoftKeys(-2, -1);
         }
         for (int i = 0; i < cellCounts.length; i++) {
            cellCounts[i] = 0;
         }
         fadeSteps = 4;
         if (fadeOut) {
            eventTime = System.currentTimeMillis() + fadeDuration;
         }
      }
      if (phase == 1) {
         if (!isFinalStage()) {
            if (fadeOut) {
               Unit.setPaused(true);
               ActorLogic.updateEntities();
               return;
            }
         } else {
            fadeOut = false;
         }
         int key = Trig.getKey();
         if (!isFinalStage() || !disabled) {
            levelPlayTime += Trig.frameDelta;
         }
         resetInput();
         if (key == 18) {
            pauseRequested = true;
            renderFrame(false);
            prepareMenu();
            switchScreen(16);
         }
         if (!fadeOut && isFinalStage()) {
            flashOn = false;
         }
      }
      if (phase == 2) {
         if (!isFinalStage()) {
            if (fadeOut) {
               Trig.graphics.setColor(0);
               int width = Screen.screenWidth;
               int height = Screen.screenHeight;
               Trig.fillRect(Trig.graphics, 0, 0, width, height, true);
               if (eventTime - System.currentTimeMillis() < 0L) {
                  fadeOut = false;
               }
               return;
            }
         } else {
            fadeOut = false;
         }
         // Fade in from black over the first frames
         if ((previousScreen == 27 || previousScreen == 29) && screenFrames <= fadeSteps && levelCounts[stage] != 2) {
            renderFrame(false);
            int color = 0 | (255 * (fadeSteps - screenFrames + 1) / fadeSteps & 0xff) << 24;
            fillOverlay(0, 0, Screen.screenWidth, Screen.screenHeight, color);
            return;
         }
         if (levelFrames <= 2) {
            // the level's logic runs at the end of renderFrame: run it alone until it has run thrice
            updateLogic();
            return;
         }
         renderFrame(false);
         if (!fadeOut) {
            flashOn = false;
         }
         if (timerMs > 0) {
            int minutes = timerMs / 1000 / 60;
            int seconds = timerMs / 1000 % 60;
            String minuteText = new StringBuffer().append("").append(minutes).toString();
            if (minutes < 10) {
               minuteText = new StringBuffer().append("0").append(minutes).toString();
            }
            String withColon = new StringBuffer().append(minuteText).append(":").toString();
            String clock;
            if (seconds >= 10) {
               clock = new StringBuffer().append(withColon).append(seconds).toString();
            } else {
               clock = new StringBuffer().append(withColon).append("0").append(seconds).toString();
            }
            fonts[45].drawString(Trig.graphics, clock, 160, 50, 3);
            if ((timerMs -= Trig.frameDelta) < 0) {
               timeoutTicks = 10;
               Unit effect;
               (effect = Unit.spawn(-4, offsetX + Screen.screenWidth / 2, offsetY + Screen.screenHeight / 2, 4, 0, fonts[10])).playAnimThen(13, 0, 0);
               effect.layer = 401;
               playSfx(26);
            }
         } else if (timeoutTicks > -1) {
            if (timeoutTicks == 5) {
               playSfx(26);
            }
            if (timeoutTicks-- == 0) {
               player.setHitPoints(0);
               player.playAnimThen(458752, 701);
            }
         }
         if (endingStarted) {
            Unit.handleEnd();
         } else if (player.hasFlagBits(2) && !isFinalStage()) {
            setSoftKeys(-2, -7);
         }
         if (counter > 0) {
            return;
         }
         int width = Screen.screenWidth;
         int height = Screen.screenHeight;
         Trig.setClip(Trig.graphics, 0, 0, width, height, true);
         try {
            // Name banner that slides in, holds, then slides out
            if (bannerUnit != null && bannerTimer > 0 && bannerUnit.params[14] >= 0) {
               fonts[45].measureText(getText(1 + stage, bannerUnit.params[14]), null);
               int slide = BitmapFont.lastWidth + 10;
               if (bannerTimer >= 3300) {
                  Trig.fillBand(260, Screen.screenWidth, Screen.bandHeight, -16777216);
                  int x = -(slide * (bannerTimer - 3300) / 300);
                  fonts[45].drawString(Trig.graphics, getText(1 + stage, bannerUnit.params[14]), x + 20, 280, 0);
                  Trig.graphics.setColor(16777215);
                  int lineWidth = 20 + BitmapFont.lastWidth + 10;
                  Trig.fillRect(Trig.graphics, x, 295, lineWidth, 2, true);
               } else if (bannerTimer >= 300) {
                  Trig.fillBand(260, Screen.screenWidth, Screen.bandHeight, -16777216);
                  fonts[45].drawString(Trig.graphics, getText(1 + stage, bannerUnit.params[14]), 20, 280, 0);
                  Trig.graphics.setColor(16777215);
                  int lineWidth = 20 + BitmapFont.lastWidth + 10;
                  Trig.fillRect(Trig.graphics, 0, 295, lineWidth, 2, true);
               } else {
                  Trig.fillBand(260 + Screen.bandHeight * (300 - bannerTimer) / 300, Screen.screenWidth, Screen.bandHeight, -16777216);
                  int x = -slide * (300 - bannerTimer) / 300;
                  fonts[45].drawString(Trig.graphics, getText(1 + stage, bannerUnit.params[14]), x + 20, 280, 0);
                  Trig.graphics.setColor(16777215);
                  int lineWidth = 20 + BitmapFont.lastWidth + 10;
                  Trig.fillRect(Trig.graphics, x, 295, lineWidth, 2, true);
               }
               bannerTimer -= Trig.frameDelta;
            }
         } catch (Exception e) {
         }
      }
      if (phase == 4) {
         pauseRequested = false;
         switchScreen(16);
      }
      if (phase == 5) {
         pauseRequested = true;
      }
   }


   public static void fillOverlay(int x, int y, int width, int height, int argb) {
      Trig.setColorValue(argb);
      Trig.fillArea(Trig.graphics, x, y, width, height);
   }

   private void runPageScreen(int phase) {
      try {
         if (phase == 0) {
            if (player.state == 458752) {
               dirtyTop = true;
               dirtyBottom = true;
               cursor = pageLineCount;
               switchScreen(25);
               return;
            }
            if (disabled) {
               setSoftKeys(-2, 5);
            } else {
               setSoftKeys(-2, -1);
            }
            dirty = true;
            dirtyTop = true;
            dirtyBottom = true;
            Unit.messageLine = 0;
         }
         if (phase == 3) {
            if (nextScreen != 16) {
               keepSelection = false;
            }
            cameraCatchUpFrames = 0;
         }
         if (phase == 4) {
            switchScreen(16);
            cameraCatchUpFrames = 10;
         }
         if (phase == 5) {
            cameraCatchUpFrames = 10;
         }
         if (phase == 1) {
            active = true;
            if (!isFinalStage()) {
               drawn = true;
            }
            if (currentPage != pageKind && currentPage != pageLimit) {
               if (currentPage == 0) {
                  // Settle the actors while the dialog is shown
                  for (int i = 0; i < Unit.playerUnitCount; i++) {
                     Unit unit;
                     if ((unit = Unit.playerUnits[i]).isAlive()) {
                        int flags;
                        if (((flags = unit.flags) & 0x100020) != 0) {
                           if ((flags & 8) == 0) {
                              unit.addAttribute(262144);
                           }
                           if ((flags & 0x10200000) != 0) {
                              unit.remove();
                              i--;
                           }
                        } else if (unit.isOnScreen()) {
                           unit.reset();
                           if ((flags & 0x20000) == 0 && !ActorLogic.isHeld(unit)) {
                              unit.addAttribute(262144);
                              ActorLogic.addEntity(unit);
                           }
                           if ((flags & 0x200000) != 0) {
                              if ((flags & 0x400000) != 0) {
                                 unit.removeAttribute(4194304);
                              } else {
                                 unit.remove();
                              }
                           }
                        } else if ((flags & 0x20000) == 0) {
                           unit.addAttribute(262144);
                        }
                     }
                  }
               }
            } else {
               inputLocked = false;
               inputPending = false;
               resetInput();
            }
            if (cameraCatchUpFrames > 0) {
               cameraCatchUpFrames--;
               updateCamera();
            }
            int key;
            if ((key = Trig.getKey()) == 18) {
               pauseRequested = true;
               prepareMenu();
               if (GameConfig.delayPause) {
                  Thread.sleep(500L);
               }
               renderFrame(false);
               switchScreen(16);
               playSfx(15);
            }
            int autoStep = 0;
            if (hasHighlight && kindD-- == 0) {
               autoStep = 1;
               kindD = -1;
            }
            pauseTicks--;
            if ((key == 11 || key == 5) && pauseTicks <= 0 || drawn || autoStep != 0 || countdown > -1 || key == 19 && disabled) {
               drawn = false;
               pauseTicks = countdownReset;
               if (countdown > -1) {
                  if (10 * ++countdown >= Screen.screenHeight / 2) {
                     switchScreen(19);
                     countdown = -1;
                  }
                  return;
               }
               scrollView(0, true);
               short[] lines;
               short lineCount = (lines = fonts[45].wrapText(labels[cursor], pageTextWidth, false))[0];
               // Character position at the end of the current page
               int pageEnd;
               if (GameConfig.fiveFieldLines) {
                  if (lineCount > pageStartLine[0] + linesPerPage) {
                     pageEnd = lines[(pageStartLine[0] + linesPerPage - 1) * 5 + 1] + lines[(pageStartLine[0] + linesPerPage - 1) * 5 + 2];
                  } else {
                     pageEnd = lines[(lineCount - 1) * 5 + 1] + lines[(lineCount - 1) * 5 + 2];
                  }
               } else if (lineCount > pageStartLine[0] + linesPerPage) {
                  pageEnd = lines[(pageStartLine[0] + linesPerPage - 1 << 2) + 1] + lines[(pageStartLine[0] + linesPerPage - 1 << 2) + 2];
               } else {
                  pageEnd = lines[(lineCount - 1 << 2) + 1] + lines[(lineCount - 1 << 2) + 2];
               }
               if (pageStartLine[0] < lineCount - linesPerPage) {
                  if (cursorLimit[0] >= pageEnd) {
                     pageStartLine[0] = pageStartLine[0] + linesPerPage;
                  } else {
                     cursorLimit[0] = pageEnd;
                  }
               } else {
                  if (cursorLimit[0] >= pageEnd) {
                     cursor++;
                     pageStartLine[0] = 0;
                  }
                  cursorLimit[0] = pageEnd;
                  if (cursor == pageLineCount) {
                     hasHighlight = false;
                  }
               }
               playSfx(15);
               dirtyTop = true;
               dirtyBottom = true;
            }
            if (cursor == pageLineCount) {
               if (currentPage == fadeScene && countdown == -1) {
                  countdown = 0;
               } else {
                  switchScreen(19);
               }
            }
            if (cursor != pageLineCount && keepSelection) {
               Unit actor;
               for (int i = 0; i < actors.length && (actor = actors[i]) != null; i++) {
                  if (actor != null) {
                     actor.setX(actor.posX + 15);
                  }
               }
               scrollView(15, false);
            }
         }
         if (phase == 2) {
            dirty = true;
            ActorLogic.collectSortedEntities();
            if (currentPage == fadeScene && countdown == -1 && cursor != pageLineCount) {
               if (dirtyTop) {
                  Trig.graphics.setColor(0);
                  int width = Screen.screenWidth;
                  int height = Screen.screenHeight;
                  Trig.fillRect(Trig.graphics, 0, 0, width, height, true);
               }
            } else {
               boolean fullScreen = isPageActive(cursor);
               int top = 0;
               int width;
               int height;
               if (fullScreen) {
                  width = Screen.screenWidth;
                  if (currentPage == pageLimit) {
                     height = Screen.screenHeight;
                     dirtyBottom = true;
                     dirtyTop = true;
                  } else {
                     height = Screen.screenHeight - 85 - 28;
                  }
               } else {
                  top = 120;
                  width = Screen.screenWidth;
                  height = Screen.screenHeight;
               }
               Trig.setClip(Trig.graphics, 0, top, width, height, true);
               renderFrame(fullScreen);
               if (countdown > -1) {
                  // Black bars closing in from top and bottom
                  Trig.graphics.setColor(0);
                  int barHeight = Screen.screenHeight / 2 - countdown * 10;
                  int topWidth = Screen.screenWidth;
                  Trig.fillRect(Trig.graphics, 0, 0, topWidth, barHeight, true);
                  int bottomY = Screen.screenHeight - barHeight;
                  int bottomWidth = Screen.screenWidth;
                  Trig.fillRect(Trig.graphics, 0, bottomY, bottomWidth, barHeight, true);
                  inputLocked = false;
                  inputPending = false;
                  resetInput();
               }
               int fullWidth = Screen.screenWidth;
               int fullHeight = Screen.screenHeight;
               Trig.setClip(Trig.graphics, 0, 0, fullWidth, fullHeight, true);
            }
            drawDialog();
         }
         if (phase == 4) {
            dirtyTop = true;
            dirtyBottom = true;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private static boolean isPageActive(int index) {
      if (currentPage == fadeScene && itemTypes[index] == 0) {
         return true;
      }
      if (currentPage != kindE && currentPage != fallbackScene && currentPage != pageLimit) {
         return false;
      }
      return true;
   }

   private static void paintItems()
   {
      boolean currentActive = isPageActive(cursor);

      if (currentPage == pageKind && cursor > 0)
      {
         boolean previousActive = isPageActive(cursor - 1);

         boolean pageChanged = (currentActive && !previousActive) || (
               !currentActive && previousActive);

         if (pageChanged)
         {
            cursorItem = cursor - 1;
         }

         if (screenId == 30 && countdown == -1 && dirtyBottom)
         {
            int item = cursorItem;
            boolean highlighted = previousActive;

            if (item >= 0)
            {
               Graphics g = Trig.graphics;
               BitmapFont textFont = fonts[45];
               BitmapFont iconFont = fonts[21];
               String label;

               if ((label = labels[item]) != null && cursor != pageLineCount)
               {
                  int textY = 0;

                  if (cursorIcon == -1)
                  {
                     cursorIcon = iconFont.findFrame(13, 0);
                     playSfx(49);
                  }

                  if (highlighted)
                  {
                     startX = 85;
                  }
                  else
                  {
                     startX = 0;
                  }

                  iconFont.draw(Trig.graphics, cursorIcon, LayoutConstants.panelX, startX, 0);

                  int type;
                  int iconId = ((type = itemTypes[item]) << 1) + 18;
                  int iconFrame = iconFont.findFrame(iconId, 0);

                  if (type < 9)
                  {
                     int iconTop = getBounds(iconFont, iconId)[1];
                     linesPerPage = iconFrame;
                     textY = 43 - iconTop + startX + 5;
                  }

                  if (cursor >= pageLineCount)
                  {
                     cheatEnabled = false;
                     cursorIcon = -1;
                     linesPerPage = -1;
                  }
                  else
                  {
                     int textX = Layout.MARGIN;
                     int iconWidth = iconFont.frameWidth(iconFrame);

                     if (type < 9)
                     {
                        textX = Layout.MARGIN + iconWidth + 2;
                     }

                     if (type < 9)
                     {
                        iconFont.draw(Trig.graphics, linesPerPage, 145, textY + 40, 0);
                     }

                     if (type < 9)
                     {
                        pageTextWidth = Screen.screenWidth - 5 - iconWidth - 7 * Layout.MARGIN;
                     }
                     else
                     {
                        pageTextWidth = Screen.screenWidth - 2 * Layout.MARGIN;
                     }

                     if (itemTypes[item] == 9)
                     {
                        pageTextWidth = Screen.screenWidth - iconWidth - 7 * Layout.MARGIN;
                     }

                     short[] tokens;
                     short lineCount = (tokens = textFont.wrapText(label, pageTextWidth, false))[0];
                     int firstLine = pageStartLine[0];
                     int end;
                     int start;

                     // Line records hold five entries per line in this mode, four otherwise.
                     if (GameConfig.fiveFieldLines)
                     {
                        if (lineCount > firstLine + textBoxLineCount)
                        {
                           end = tokens[(firstLine + textBoxLineCount - 1) * 5 + 1] + tokens[(firstLine + textBoxLineCount - 1) * 5 + 2];
                        }
                        else
                        {
                           end = tokens[(lineCount - 1) * 5 + 1] + tokens[(lineCount - 1) * 5 + 2];
                        }

                        if (firstLine > 0)
                        {
                           start = tokens[(firstLine - 1) * 5 + 1] + tokens[(firstLine - 1) * 5 + 2];
                        }
                        else
                        {
                           start = 0;
                        }
                     }
                     else
                     {
                        if (lineCount > firstLine + textBoxLineCount)
                        {
                           end = tokens[(firstLine + textBoxLineCount - 1 << 2) + 1] + tokens[(firstLine + textBoxLineCount - 1 << 2) + 2];
                        }
                        else
                        {
                           end = tokens[(lineCount - 1 << 2) + 1] + tokens[(lineCount - 1 << 2) + 2];
                        }

                        if (firstLine > 0)
                        {
                           start = tokens[(firstLine - 1 << 2) + 1] + tokens[(firstLine - 1 << 2) + 2];
                        }
                        else
                        {
                           start = 0;
                        }
                     }

                     if (cursorLimit[0] < end)
                     {
                        cursorLimit[0]++;
                     }

                     cursorLimit[0] = end;
                     int textEnd = cursorLimit[0];

                     textFont.setPalette(0);

                     String shown = label.substring(start, textEnd);

                     if (textEnd == start)
                     {
                        shown = label;
                     }

                     if (shown.charAt(0) == ' ')
                     {
                        shown = shown.substring(1, shown.length());
                     }

                     short[] shownTokens = textFont.wrapText(shown, pageTextWidth, false);

                     if (itemTypes[item] == 9)
                     {
                        textFont.drawText(g, shown, shownTokens, textX, textY + 97, 0, textBoxLineCount, 3, -1);
                     }
                     else
                     {
                        textFont.drawText(g, shown, shownTokens, textX, textY + 97, 0, textBoxLineCount, 6, -1);
                     }

                     if (blinkTimer2 <= -1 && hasHighlight && textEnd == lastTextEnd)
                     {
                        blinkTimer2 = 80;
                        lastTextEnd = -1;
                     }
                     else if (textEnd > 0)
                     {
                        lastTextEnd = textEnd;
                     }

                     if (!cheatEnabled && item == cursor)
                     {
                        int frames = iconFont.frameCount(11);
                        iconFont.drawFrame(Trig.graphics, 11, Trig.frameCounter % frames,
                              Screen.screenWidth - 30, textY + 122 + Layout.SPACING, 0);
                     }

                     dirtyBottom = false;
                  }
               }
               else
               {
                  cheatEnabled = false;
               }
            }
         }
      }

      int item;

      if (dirtyTop && (item = cursor) >= 0)
      {
         Graphics g = Trig.graphics;
         BitmapFont textFont = fonts[45];
         BitmapFont iconFont = fonts[21];
         String label;

         if ((label = labels[item]) != null && cursor != pageLineCount)
         {
            int textY = 0;

            if (cursorIcon == -1)
            {
               cursorIcon = iconFont.findFrame(13, 0);
               playSfx(49);
            }

            if (currentActive)
            {
               startX = 85;
            }
            else
            {
               startX = 0;
            }

            iconFont.draw(Trig.graphics, cursorIcon, LayoutConstants.panelX, startX, 0);

            int type;
            int iconId = ((type = itemTypes[item]) << 1) + 18;
            int iconFrame = iconFont.findFrame(iconId, 0);

            if (type < 9)
            {
               int iconTop = getBounds(iconFont, iconId)[1];
               linesPerPage = iconFrame;
               textY = 43 - iconTop + startX + 5;
            }

            if (cursor >= pageLineCount)
            {
               cheatEnabled = false;
               cursorIcon = -1;
               linesPerPage = -1;
            }
            else
            {
               int textX = Layout.MARGIN;
               int iconWidth = iconFont.frameWidth(iconFrame);

               if (type < 9)
               {
                  textX = Layout.MARGIN + iconWidth + 2;
               }

               if (type < 9)
               {
                  iconFont.draw(Trig.graphics, linesPerPage, 145, textY + 40, 0);
               }

               if (type < 9)
               {
                  pageTextWidth = Screen.screenWidth - 5 - iconWidth - 7 * Layout.MARGIN;
               }
               else
               {
                  pageTextWidth = Screen.screenWidth - 2 * Layout.MARGIN;
               }

               if (itemTypes[item] == 9)
               {
                  pageTextWidth = Screen.screenWidth - iconWidth - 7 * Layout.MARGIN;
               }

               short[] tokens;
               short lineCount = (tokens = textFont.wrapText(label, pageTextWidth, false))[0];
               int firstLine = pageStartLine[0];
               int end;
               int start;

               // Line records hold five entries per line in this mode, four otherwise.
               if (GameConfig.fiveFieldLines)
               {
                  if (lineCount > firstLine + textBoxLineCount)
                  {
                     end = tokens[(firstLine + textBoxLineCount - 1) * 5 + 1] + tokens[(firstLine + textBoxLineCount - 1) * 5 + 2];
                  }
                  else
                  {
                     end = tokens[(lineCount - 1) * 5 + 1] + tokens[(lineCount - 1) * 5 + 2];
                  }

                  if (firstLine > 0)
                  {
                     start = tokens[(firstLine - 1) * 5 + 1] + tokens[(firstLine - 1) * 5 + 2];
                  }
                  else
                  {
                     start = 0;
                  }
               }
               else
               {
                  if (lineCount > firstLine + textBoxLineCount)
                  {
                     end = tokens[(firstLine + textBoxLineCount - 1 << 2) + 1] + tokens[(firstLine + textBoxLineCount - 1 << 2) + 2];
                  }
                  else
                  {
                     end = tokens[(lineCount - 1 << 2) + 1] + tokens[(lineCount - 1 << 2) + 2];
                  }

                  if (firstLine > 0)
                  {
                     start = tokens[(firstLine - 1 << 2) + 1] + tokens[(firstLine - 1 << 2) + 2];
                  }
                  else
                  {
                     start = 0;
                  }
               }

               if (cursorLimit[0] < end)
               {
                  cursorLimit[0]++;
               }

               cursorLimit[0] = end;
               int textEnd = cursorLimit[0];

               textFont.setPalette(0);

               String shown = label.substring(start, textEnd);

               if (textEnd == start)
               {
                  shown = label;
               }

               if (shown.charAt(0) == ' ')
               {
                  shown = shown.substring(1, shown.length());
               }

               short[] shownTokens = textFont.wrapText(shown, pageTextWidth, false);

               if (itemTypes[item] == 9)
               {
                  textFont.drawText(g, shown, shownTokens, textX, textY + 97, 0, textBoxLineCount, 3, -1);
               }
               else
               {
                  textFont.drawText(g, shown, shownTokens, textX, textY + 97, 0, textBoxLineCount, 6, -1);
               }

               if (blinkTimer2 <= -1 && hasHighlight && textEnd == lastTextEnd)
               {
                  blinkTimer2 = 80;
                  lastTextEnd = -1;
               }
               else if (textEnd > 0)
               {
                  lastTextEnd = textEnd;
               }

               if (!cheatEnabled && item == cursor)
               {
                  int frames = iconFont.frameCount(11);
                  iconFont.drawFrame(Trig.graphics, 11, Trig.frameCounter % frames,
                        Screen.screenWidth - 30, textY + 122 + Layout.SPACING, 0);
               }

               dirtyTop = false;
            }
         }
         else
         {
            cheatEnabled = false;
         }
      }

      if (cursor == pageLineCount)
      {
         cursorItem = -1;
      }
   }

   public static boolean loadPageLines(int kind, int row, int first, int last)
   {
      if (first == -1)
      {
         return false;
      }
      else
      {
         if (kind == kindC || kind == kindD)
         {
            keepSelection = true;
         }
         else
         {
            keepSelection = false;
         }

         if (kind != kindA && kind != kindB && kind != kindC && kind != kindD && kind != kindE &&
               kind != fallbackScene)
         {
            hasHighlight = false;
         }
         else
         {
            hasHighlight = true;
            blinkTimer2  = -1;
            dirtyTop     = true;
            dirtyBottom  = true;
         }

         currentPage = kind;
         if (last < first)
         {
            last = first;
         }

         pageLineCount = last - first + 1;

         for (int j = 0; j < pageLineCount; j++)
         {
            String text = getText(row, first + j);
            int firstChar = text.charAt(0);
            if (firstChar <= '9' && firstChar >= '0')
            {
               itemTypes[j] = text.charAt(0) - 48;
               itemSubtypes[j] = text.charAt(1) - 48;
               String label = text.substring(2, text.length());
               labels[j] = label.trim();
            }
            else
            {
               itemTypes[j] = 0;
               itemSubtypes[j] = 0;
               labels[j] = text.trim();
            }
         }

         dirtyTop = true;
         dirtyBottom = true;
         cursor = 0;

         for (int i = 0; i < 2; i++)
         {
            cursorLimit[i] = 0;
            pageStartLine[i]   = 0;
         }

         viewY = 0;
         entryBase  = 0;

         return true;
      }
   }

   private static String getText(int row, int index)
   {
      if (row > 0)
         row = stageTextIds[row - 1];

      return getText(row << GameConfig.textTableShift | index);
   }

   private static void scrollView(int delta, boolean force)
   {
      if (hasActiveBlock())
      {
         sceneIndex += delta;
         viewX += delta;
         int limit = Screen.screenWidth << 1;
         if (Math.abs(sceneIndex) >= limit || force)
         {
            viewX -= sceneIndex;
            Unit actor;
            for (int i = 0; i < actors.length && (actor = actors[i]) != null; i++)
            {
               if (actor != null)
               {
                  actor.setX(actor.posX - sceneIndex);
               }
            }
            scrollSteps -= sceneIndex / 10;
            sceneIndex = 0;
         }

         updateCamera();
      }
   }

   private static int[] getBounds(BitmapFont f, int id)
   {
      int[] rawBounds = new int[4];

      if (f != null)
      {
         int frame = f.findFrame(id, 0);
         int xPoint = f.frameX(frame) + f.getOffsetX(id, 0);
         int yPoint = f.frameY(frame) + f.getOffsetY(id, 0);
         rawBounds[0] = xPoint;
         rawBounds[1] = yPoint;
         rawBounds[2] = f.frameWidth(frame);
         rawBounds[3] = f.frameHeight(frame);
      }

      return rawBounds;
   }

   private void runResultsScreen(int keyCode)
   {
      try
      {
         if (keyCode == 0)
         {
            animating = false;
            angle = 0;
            showIntro = true;
            introTimer = 0;
            this.posY = 0;
            scrollPad = 0;
            scrollUp = true;
            scrollBase = 0;

            short savedRank = Trig.readShort(saveData, (stage << 1) + (Unit.difficultySetting * 7 << 1));
            int seconds = levelPlayTime / 1000;
            int rank = 1;

            availableMask = 1;

            switch (stage)
            {
               case 0:
                  if (bonus == 0)
                  {
                     rank++;
                     availableMask |= 2;
                  }
                  if (seconds <= 300)
                  {
                     rank++;
                     availableMask |= 4;
                  }
                  break;
               case 1:
                  if (bonus == 0)
                  {
                     rank++;
                     availableMask |= 2;
                  }
                  if (!Unit.minigameWon)
                  {
                     rank++;
                     availableMask |= 4;
                  }
                  break;
               case 2:
                  if (bonus == 0)
                  {
                     rank++;
                     availableMask |= 2;
                  }
                  if (seconds <= 300)
                  {
                     rank++;
                     availableMask |= 4;
                  }
                  break;
               case 3:
                  if (bonus == 0)
                  {
                     rank++;
                     availableMask |= 2;
                  }
                  if (seconds <= 300)
                  {
                     rank++;
                     availableMask |= 4;
                  }
                  break;
               case 4:
                  if (!Unit.minigameWon)
                  {
                     rank++;
                     availableMask |= 2;
                  }
                  if (Unit.kills >= 2)
                  {
                     rank++;
                     availableMask |= 4;
                  }
                  break;
               case 5:
                  if (seconds <= 240)
                  {
                     rank++;
                     availableMask |= 4;
                  }
                  if (bonus == 0)
                  {
                     rank++;
                     availableMask |= 2;
                  }
                  break;
               case 6:
                  if (!Unit.minigameWon)
                  {
                     rank++;
                     availableMask |= 2;
                  }
                  if (bonus == 0)
                  {
                     rank++;
                     availableMask |= 4;
                  }
                  break;
               default:
                  break;
            }

            int newRank = rank;
            if (rank > savedRank)
            {
               Trig.writeShort(saveData, (stage << 1) + (Unit.difficultySetting * 7 << 1), (short) newRank);
               saveScore();
            }

            if (GameConfig.enableSfx && musicEnabled)
            {
               stopSounds();
               Thread.sleep(500L);
            }

            Trig.flushBuffers();
            introPlaying = true;
            frameTick = 0;
            dirty = true;
            cachedBytes = null;
            checkpointData = null;
            Trig.frameCounter = 0;
            active = true;
            confirmMode = false;
            menuOpened = false;

            if (cachedFlag != 31)
            {
               rankSlideFrame = 0;
               delayTicks2 = 3;
               shakeRequested = false;
            }

            cachedFlag = -1;

            if (stage == 6)
            {
               stopSounds();
               savedValue = tileData[5][1][6];
               hintText = getText(242);
            }

            playMusic(3);
            cachedSprites[5] = fonts[42];

            for (int i = 0; i < 3; i++)
            {
               tileData[11][i + 6][8] = 1;
               tileData[11][i + 9][8] = 7;
            }

            if (stage != 6)
            {
               stage++;
               Unit.buffer = new byte[64];
               saveRecord();
               saveProgress();
               stage--;
            }
         }

         if (keyCode == 4)
         {
            TouchMenu.resetRequested = true;
            clearPending = true;
         }

         if (keyCode == 3)
         {
            cachedSprites[5] = null;
            showIntro = true;
            introTimer = 0;
         }

         if (keyCode == 1)
         {
            int key = Trig.getKey();

            if (confirmMode)
            {
               if (highestUnlockedMode < 2 && Unit.difficultySetting == 1)
               {
                  if (stage == 6 && highestUnlockedMode < 2 && Unit.difficultySetting == 1)
                  {
                     highestUnlockedMode++;
                     newModeUnlocked = true;
                     saveProgress();
                  }

                  showText(getText(248));
                  busy = true;
               }
               else
               {
                  switchScreen(39);
               }

               playSfx(47);
               return;
            }

            if (key == 5 || key == 11 && !menuOpened)
            {
               shakeRequested = true;
               menuOpened = true;
            }

            if (!menuOpened)
            {
               return;
            }

            if (introPlaying || Trig.repaintAll)
            {
               TouchMenu.resetRequested = true;
               setSoftKeys(-5, stage == 6 ? -1 : -3);
               introPlaying = false;
            }

            if (key == 18)
            {
               playSfx(47);
               boolean lastStage = stage == 6;
               assetsReady = false;
               activeMenuIndex = -1;

               if (!lastStage)
               {
                  activeMenuIndex = 19;
                  loadSteps = nextStageLoadSteps;
                  confirmMode = false;
                  stage++;
                  switchScreen(4);
               }
               else
               {
                  confirmMode = true;
               }
            }
            else if (key == 19 && stage < 6)
            {
               playSfx(47);
               loadSteps = menuCodesB;
               activeMenuIndex = 6;
               switchScreen(4);
               refreshedStage = -1;
               Unit.resetStatics();
               Unit.resetPuzzle();
               requestedStart = true;
            }
         }

         if (keyCode == 2)
         {
            if (introTimer > 1)
            {
               showIntro = false;
            }

            introTimer++;

            if (!confirmMode)
            {
               if (!showIntro)
               {
                  if (this.posY > Screen.screenWidth / 8 && angle == 2)
                  {
                     this.posY -= 24;
                     scrollBase = 24;
                     scrollUp = false;
                  }
                  else if (!scrollUp)
                  {
                     this.posY = Screen.screenWidth / 8;
                     scrollBase = 0;
                  }
                  else
                  {
                     this.posY -= 24;
                     scrollBase = 24;
                  }

                  if (this.posY < 0)
                  {
                     this.posY = 0;
                     scrollBase = Screen.screenWidth / 8;
                  }

                  scrollPad = -this.posY + scrollBase;
                  int width = Screen.screenWidth - Screen.screenWidth / 4 + this.posY + scrollPad;
                  int left = this.posY;
                  int top = Screen.screenHeight / 4 - Screen.screenHeight / 16 - 5;
                  int height = Screen.screenHeight / 2 + (Screen.screenHeight / 8 << 1) - 5;
                  Trig.fillRect(Trig.graphics, left, top, width, height, true);
               }

               if (clearPending)
               {
                  Trig.fillRect(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight, true);
                  clearPending = false;
               }

               Trig.drawLayer(Trig.graphics, 0, 0, 1);
            }
            else
            {
               Trig.fillRect(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight, true);
               Trig.graphics.setColor(0);
               Trig.drawRect(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight, true);
            }

            if (!screenChangePending)
            {
               drawLayer(11);
               drawNamedFrame(getText(221), 11, 2, drawX, drawY);

               for (int i = 0; i < 3; i++)
               {
                  drawTextById(LookupTables.STAGE_LABELS[stage][i], 11, i + 9, drawX, drawY);
               }

               if (shakeRequested)
               {
                  rankSlideFrame = 3 * animSteps;

                  for (int i = 0; i < 3; i++)
                  {
                     if ((availableMask & 1 << i) != 0)
                     {
                        tileData[11][i + 6][8] = 0;
                        tileData[11][i + 9][8] = 0;
                     }
                  }
               }

               if (screenFrames % 5 < 3 && !menuOpened)
               {
                  drawNamedFrame(getText(227), 11, 5, drawX, drawY);
               }

               if (rankSlideFrame < 3 * animSteps)
               {
                  angle = rankSlideFrame / animSteps;
                  int fromX = 0;

                  if (angle == 0)
                  {
                     fromX = -20;
                  }
                  else if (angle == 1)
                  {
                     fromX = -20;
                  }
                  else if (angle == 2)
                  {
                     fromX = -20;
                  }

                  int x = fromX;

                  if (rankSlideFrame % animSteps > 0)
                  {
                     int distance = tileData[11][6 + angle][2] - fromX;
                     x = fromX + rankSlideFrame % animSteps * distance / animSteps;
                  }

                  this.posY = x;
                  fonts[42].draw(Trig.graphics, 0, x, tileData[11][6 + angle][3], 0);

                  if (angle == 1 && (availableMask & 2) == 0)
                  {
                     rankSlideFrame += animSteps;
                     return;
                  }

                  if (angle == 2 && (availableMask & 4) == 0)
                  {
                     rankSlideFrame += animSteps;
                     return;
                  }

                  if (rankSlideFrame % animSteps == animSteps - 1)
                  {
                     tileData[11][6 + angle][8] = 0;
                     tileData[11][9 + angle][8] = 0;
                     effectActive = true;
                     effectRemaining = 5;
                  }

                  rankSlideFrame++;
                  return;
               }

               if (!confirmMode)
               {
                  int top = Screen.screenHeight - Screen.screenHeight / 8;
                  int height = Screen.screenHeight / 8;
                  Trig.fillRect(Trig.graphics, 0, top, Screen.screenWidth, height, true);
               }

               menuOpened = true;
            }
         }
      }
      catch (Throwable thrown)
      {
         throw sneakyThrow(thrown);
      }
   }

   // caller: 0 enter, 1 update, 2 draw, 3 leave
   private void runTitleScreen(int caller)
   {
      if(caller==0)
      {
         decodeObjects(13);
         decodeObjects(6);
         alive = false;
         skipLayerRedraw = false;
         TouchMenu.itemChosen = false;
         highlightMask = 0;
         highlightReleaseCount = 0;
         repeatLimit = 1;
         heldKeys = 0;
         blinkPhase = false;
         lastTouch = TouchMenu.focusedItem;

         setRedrawMask(13, highlightMask, true);

         if (!requestedStart) {
            setTitleMode(0);
         } else {
            setTitleMode(1);
         }

         // set up menus
         setMenuItems(4, titleMenuItems, 6);
         setSoftKeys(-1, -3);
         drawStep = 1;
         drawSubStep = 0;
         dirty = true;
         resetTurnState();
         setupMenuLayout(4, 13, 2, 1, 0, 3);
         menuAnim = 0;

         Math.max(stageReached[0],stageReached[1]);
         for(int i=0; i < titleMenuItems.length; i++)
         {
            // options past the unlocked ones are disabled
            if (i > highestUnlockedMode) removeMenuItem(titleMenuItems[i], false);
         }
         cursorIndex = -2;
      }

      if(caller == 3) {
         // cleanup
         cursorIndices[2] = cursorIndex;
         clearRedrawMask();
      }

      if(caller==1) {
         handleInput();

         int jk;
         if((jk = Trig.getKey()) != 18 && jk != 5 && jk != 11) {
            if(jk == 19) {
               if(menuStage==4) {
                  return;
               }
               playSfx(46);
               menuStage = 4;
               activeMenuIndex = 6;
            }
         } else {
            if(menuStage==4) {
               return;
            }
            Unit.difficultySetting = cursorIndex;

            menuStage = 4;
            highlightMask = 4;
            setRedrawMask(13, highlightMask, false);

            if (requestedStart) {
               menuStage = 4;
               activeMenuIndex=10;
            } else {
               activeMenuIndex=32;
            }
            cursorIndices[14]=0;

            playSfx(47);

            if(menuStage!=2)
            {

            }
         }

         currentZ=0;
         previousHighlightMask=0;
         previousHighlightMask=highlightMask;

         if(cursorIndex >= 0)
         {
            alive = true;
            highlightMask = 0;
            if(blinkPhase)
            {
               blinkPhase=false;
               highlightMask=4;
            }
            else if(TouchMenu.focusedItem!=lastTouch)
            {
               highlightMask = 0;
               blinkPhase=true;
               lastTouch=TouchMenu.focusedItem;
            }
            else
            {
               highlightMask=4;
            }
            lastTouch=TouchMenu.focusedItem;
            currentZ=highlightMask;
            skipLayerRedraw = false;
            highlightMask = currentZ | previousHighlightMask;
            setRedrawMask(13, highlightMask, false);
            highlightMask = currentZ;
         }
         else if(alive)
         {
            if(highlightMask!=currentZ)
            {
               highlightMask=0;
               setRedrawMask(13, previousHighlightMask, false);
               highlightReleaseCount++;
               skipLayerRedraw = false;
               heldKeys=previousHighlightMask;
            }
            else if(highlightMask==previousHighlightMask)
            {
               highlightReleaseCount++;
               if(highlightReleaseCount>repeatLimit)
               {
                  setRedrawMask(13, highlightMask, false);
                  alive = false;
                  highlightReleaseCount=0;
               }
               else
               {
                  setRedrawMask(13, heldKeys, false);
               }
            }
         }

         if(highlightMask == previousHighlightMask && highlightMask == currentZ && highlightMask!=0) {
            skipLayerRedraw = true;
         }

         dirty=true;
         performAction(menuStage,activeMenuIndex,loadSteps);
      }

      /**
       * Render frame
       */
      if(caller == 2 && (dirty || Trig.repaintAll) && !screenChangePending && !busy)  {
         if(!skipLayerRedraw || TouchMenu.itemChosen) {
            drawLayer(13);
         }
         if( highlightMask==(highlightMask|previousHighlightMask) && highlightMask != currentZ) {
            highlightMask=0;
         }
         drawOverlay(46);
         Trig.setClip(Trig.graphics,0,0,Screen.screenWidth,Screen.screenHeight,true);
      }
   }

   /**
    * Transition between screens: fading and the dialogs shown after it.
    */
   private void runFadeScreen(int caller)
   {
      if(caller==0)
      {
         if(previousScreen == 19)
         {
            stopSounds();
            playMusic(2);
         }

         fadeTimer = 500;

         if(previousScreen == 25)
         {
            fadeTimer = 50;
         }

         drawStep = 0;
         prepareFade();
      }

      if(caller==1)
      {
         if(fadeTimer >= 0)
         {
            fadeTimer -= 50;
            if(fadeTimer < 0)
            {
               menuStage = 2;
               if(previousScreen == 31)
               {
                  showMessage(247, showBonus ? 248 : -1);
                  showBonus = false;
                  playMusic(2);
               }
               else if(Unit.difficultySetting == 2 && continuesLeft <= 1)
               {
                  for(int i=0; i < Unit.buffer.length; i++) Unit.buffer[i]=0;
                  saveRecord();
                  showMessage(40,278);
               }
               else if(inputAction == 119)   showDialog(119, 0);
               else if(Trig.readInt(Unit.buffer, 0) == 0) showDialog(251, 0);
               else                   showDialog(250, 1);
            }
         }
         else if(hasInput)
         {
            hasInput = false;
            if(inputAction == 119 )
            {
               if(gameSubState!=0 && gameSubState!=2) {
                  if(gameSubState==1) {
                     loadSteps=menuCodesB;
                     activeMenuIndex=6;
                     switchScreen(4);
                     inputAction = -1;
                  }
                  return;
               }
               inputAction = 250;
               return;
            }
            if(inputAction == 250)
            {
               if(gameSubState==0 || gameSubState==2) {
                  inputAction = 119;
                  return;
               }

               if(gameSubState==1) {
                  Unit.resetProgress();
                  continuesLeft--;

                  if(checkpointData != null)
                  {
                     Trig.writeByte(checkpointData, 277, (byte)continuesLeft);
                     saveActors();
                  }

                  altMode = true;
                  switchScreen(19);
                  Unit.resetStatics();
                  inputAction = -1;
                  bossActive = false;
               }
            }
            if(inputAction == 251)
            {
               if(gameSubState==0 || gameSubState==2) {
                  inputAction = 119;
                  return;
               }

               if(gameSubState==1) {
                  Unit.resetProgress();

                  for(int i=0; i < Unit.buffer.length; i++)
                  {
                     Unit.buffer[i]=0;
                  }
                  saveRecord();
                  restartLevel(true);
                  continuesLeft = Screen.continuesPerWorld[Unit.difficultySetting];
                  fadeSteps = 0;
                  lastScreenState = 0;
                  Unit.lockedInput = false;
                  disabled = false;
                  switchScreen(19);
                  levelHitCount = -1;
                  levelStage = 4;
                  Unit.resetStatics();
               }
            }
            if(inputAction == 40)  {
               loadSteps=menuCodesB;
               activeMenuIndex=6;
               Unit.resetStatics();
               Unit.resetProgress();
               switchScreen(4);
               inputAction = -1;
               return;
            }
            if(previousScreen == 31) {
               switchScreen(20);
            }
         }
         else
         {
            if(menuStage!=0 && drawStep==0)
            {
               drawStep = -1;
            }
            if(drawStep > 0)
            {
               drawSubStep += Trig.frameDelta;
               dirty = true;
               if(drawSubStep > 300)
               {
                  drawSubStep = 300;
                  drawStep = 0;
               }
            }
            else if(drawStep < 0)
            {
               drawSubStep -= Trig.frameDelta;
               dirty = true;
               if( drawSubStep <= 0)
               {
                  drawSubStep = 0;
                  drawStep = 0;
                  if(menuStage == 4)   {  switchScreen(activeMenuIndex);  }
                  else if(menuStage == 1)  {  switchScreen(4);  }
                  else if(menuStage == 2)  {  busy = true;   drawStep=1;  }
                  else if(menuStage == 3)  {  busy = false;   drawStep=1; }
                  menuStage = 0;
               }
            }
         }

      }

      if(caller==2 && (dirty || Trig.repaintAll) && previousScreen == 19)
      {
         if (fadeTimer >= 0) {
            ActorLogic.collectSortedEntities();
            renderFrame(false);
         }
         int alpha = 255*(500-fadeTimer)/500;
         alpha &= 0xff;
         int c_ = alpha<<24;
         fillOverlay(0, 0, Screen.screenWidth, Screen.screenHeight, c_);
      }
   }

   private static void runHelpPages(int caller) // Level Select
   {
      if (caller == 0) {
         decodeObjects(17);
         decodeObjects(18);
         setMenuItems(5, extraMode ? extraLevelItems : levelItems, 6);
         setSoftKeys(-1, -3);
         drawStep = 1;
         drawSubStep = 0;
         dirty = true;
         revealCount = 0;
         pageSize = 3;
         // left and right arrows
         setObjectExtra(18, 3, 0);
         setObjectExtra(18, 4, 1);
      }

      if(caller==3) {
         cursorIndices[2] = cursorIndex;
      }

      if (caller == 1) {
         int uc;
         if((uc=Trig.getKey())==3||uc==10){	//left
            revealCount=0;
            playSfx(48);
            do {
               if(--cursorIndex < 0) {
                  cursorIndex = menuItemCount - 1;
                  menuScrollTop = 0 > menuItemCount - lastFlags ? 0 :  menuItemCount - lastFlags;
               }
               setObjectExtra(18,3,cursorIndex==0?0:1);
               setObjectExtra(18,4,cursorIndex==menuItemCount-1?0:1);
               if(cursorIndex < menuScrollTop) {
                  menuScrollTop--;
               }
            } while((menuItems[cursorIndex] & 0x80000000) == 0x80000000);	// skip entries with the high bit set
            dirty = true;
         }
         if (uc == 4||uc==12) {	//right
            revealCount=0;
            playSfx(48);
            do {
               if(++cursorIndex >= menuItemCount) {
                  cursorIndex = 0;
                  menuScrollTop=0;
               }
               setObjectExtra(18,3,cursorIndex==0?0:1);
               setObjectExtra(18,4,cursorIndex==menuItemCount-1?0:1);
               if (cursorIndex > menuScrollTop + lastFlags - 1) {
                  menuScrollTop ++;
               }
            } while((menuItems[cursorIndex] & 0x80000000) == 0x80000000);
            dirty=true;
         }

         if(uc == 19) //CANCEL
         {
            if(menuStage == 4 ) return;
            playSfx(46);
            menuStage=4;
            activeMenuIndex=8;
         }

         dirty=true;
         performAction(menuStage, activeMenuIndex, loadSteps);
      }

      if (caller == 2 && (dirty || Trig.repaintAll) && !busy) {
         if(lastScreenState > 0) {
            Trig.graphics.setColor(0);
            Trig.fillRect(Trig.graphics,0,0,Screen.screenWidth,Screen.screenHeight,true);
         }

         drawLayer(17);

         hintText.substring(0, revealCount);
         hintText=getText(menuItems[cursorIndex]);

         // reveal the text one character per frame
         if(revealCount < hintText.length()-1) {revealCount++;
            if(hintText.charAt(revealCount) == '\\') {
               revealCount+=2;
            }
         }

         drawNamedFrame(hintText, 17,10, 0, 0);

         // update page number
         drawTextById(extraMode ? 279 : 87, 17,3,0,0);
         drawNamedFrame((""+(cursorIndex+1))+"/"+menuItemCount, 17,9, 0, 0);
         Trig.setClip(Trig.graphics,0,0,Screen.screenWidth,Screen.screenHeight,true);
      }
   }

   private static void runSettingsMenu(int caller)
   {
      int uc;
      if(caller==0)
      {
         decodeObjects(8);
         setRedrawMaskAfterFullDraw(8, 4);
         setMenuItems(14, settingsMenuItems, 6);
         if(!active) removeMenuItem(104, !active);

         // set up menus
         setSoftKeys(-1, -3);
         drawStep = 1;
         drawSubStep = 0;
         dirty = true;
         resetTurnState();
         setupMenuLayout(14, 13, 2, 1, 0, 3);
         menuAnim = 0;

         if(stageReached[0] <= 0 && stageReached[1] <= 0 && stageReached[2] <= 0)
         {
            removeMenuItem(61, false);
         }
      }

      if(caller == 3) {
         // cleanup
         cursorIndices[14] = cursorIndex;
         clearRedrawMask();
      }

      if(caller == 1)
      {
         if(hasInput)
         {
            hasInput = false;
            drawSubStep=0;
            drawStep=1;
            if( (inputAction == 107 || inputAction == 108 || inputAction == 285 ) && gameSubState==1 )
            {
               activeMenuIndex=19;
               loadSteps=layoutA;
               stage=0;
               cursorIndices[1]=0;
               busy = false;
               firstRun = true;
               if( Unit.difficultySetting<2)
               {
                  stageReached[0]=0;
                  stageReached[1]=0;
               }
               else   {
                  stageReached[2]=0;
               }
               saveScore();
               saveCommon();
               saveCommon();
               switchScreen(4);
               return;
            }
         }
         else
         {
            handleInput();

            if((uc = Trig.getKey())!=18 && uc!=5 && uc !=11 )
            {
               if(uc == 19) { // X
                  if(menuStage==4) return;
                  menuStage=4;
                  activeMenuIndex=9;
                  playSfx(46);
               }
            }
            else
            {
               playSfx(47); //enter

               if(menuStage==4) return;

               if( (menuItems[cursorIndex] & 0x0fffffff) == 78 )
               {
                  firstRun=false;

                  // check save records of the current world
                  boolean haveGames = false;
                  for(int j=14*Unit.difficultySetting, k=j+14; j < k; j++)
                  {
                     if(saveData[j] != -1)
                     {
                        haveGames=true;
                        break;
                     }
                  }

                  if(active && Unit.difficultySetting<2) haveGames=true;

                  if(haveGames==false)
                  {
                     // no data to clear
                     menuStage=1;
                     activeMenuIndex=19;
                     loadSteps=layoutA;
                     stage=0;
                     cursorIndices[1]=0;
                     busy = false;
                     firstRun = true;

                     return;
                  }
                  menuStage=2;
                  int promptId=107;
                  if( Unit.difficultySetting==2)
                  {
                     promptId=108;
                  }
                  showDialog(promptId, 0);
               }
               else if((menuItems[cursorIndex] & 0x0fffffff) == 45)
               {
                  menuStage=4;
                  activeMenuIndex=10;
                  stage=-1;
               }
               if(menuStage!=2)
               {
               }
            }

            dirty=true;
            performAction(menuStage, activeMenuIndex, loadSteps);
         }

         dirty=true;
      }

      if(caller == 2 && (dirty || Trig.repaintAll) && !screenChangePending && !busy)
      {
         drawLayer(8);
         drawOverlay(61);
         Trig.setClip(Trig.graphics,0,0,Screen.screenWidth,Screen.screenHeight,true);
      }
   }

   private static void runCreditsScroll(int caller)
   {
      if(caller==0)
      {
         loadLayoutGroup(2, true, true, false);
         setSoftKeys(-1, -4);
         hintText = getText(0xf3);
         if(previousScreen == 31)	// from the last stage's results: the ending text, then the credits
            hintText = getText(242);
         fonts[45].setPalette(2);
         decodeObjects(5);
         scrollOffset = tileData[5][1][6];	// start below the text box
         tileData[5][1][13] = -9999;
         setObjectExtra(5, 9, 1);
         setObjectExtra(5, 11, 1);
         setObjectExtra(5, 5, 0);
         tileData[5][8][10] = 0;
         dirty = true;
      }

      if(caller==1)
      {
         int uc;

         uc = Trig.getKey();
         int dy=Updatable.scrollStep;

         // manual scrolling
         if(uc == 19 ) { // X
            switchScreen(20);
            playSfx(47);
         } else if(Trig.isHeld(2) || Trig.isHeld(14)) {
            tileData[5][1][13] -= 15;
         } else if(Trig.isHeld(1) || Trig.isHeld(8)) {
            tileData[5][1][13] += 15;
         }

         // height of the wrapped text
         short fsize[] = fonts[45].wrapText(hintText, tileData[5][1][5]-(10*2), false);
         BitmapFont f = fonts[45];
         int lines = fsize[0]+1;
         int h = lines*f.getLineHeight() + (lines-1)*f.getPadding();

         if(scrollOffset > tileData[5][1][6])
         {
            scrollOffset = -h + 1;
         }
         else if(scrollOffset > -h)
         {
            scrollOffset-=dy;
         }
         else
         {
            scrollOffset = tileData[5][1][6];
            hintText = getText(0xf3);
         }
      }

      if(caller == 2)
      {
         Trig.graphics.setColor(0x0B141F);
         Trig.fillRect(Trig.graphics, 0, 0, Screen.screenWidth,Screen.screenHeight, true);

         drawLayer(5);

         int left = tileData[5][1][2];
         int top = tileData[5][1][3];
         int width = tileData[5][1][5];
         int height = tileData[5][1][6];
         Trig.setClip(Trig.graphics, left,top,width,height, true);
         drawNamedFrame(hintText, 5,1, 0, scrollOffset);
         Trig.setClip(Trig.graphics,0,0,Screen.screenWidth,Screen.screenHeight,true);
      }

      if(caller==3) {
         tileData[5][1][13] = -9999;
         setObjectExtra(5, 9, 0);
         setObjectExtra(5, 11, 0);
      }
   }

   private void runOptionsMenu(int caller)
   {
      int uc;
      if(caller==0)
      {
         flashActive = false;
         flashStart = 0L;
         decodeObjects(0);
         decodeObjects(7);
         setMenuItems(6, optionsMenuItems, 6);
         removeMenuItem(104,true);
         setSoftKeys(-1, -3);

         // show the current sound and music settings
         menuItems[1] = musicEnabled?34:35;
         menuItems[2] = sfxEnabled?29:30;
         String cheat;
         if((cheat=delayedUrl) == null  || cheat.compareTo("0")==0  )    {
            removeMenuItem(292,true);
         }

         tileData[0][1][2] -=60;
         tileData[0][0][2] -=60;

         tileData[7][1][2] -=60;

         if(tileData[7][1][8] <= menuItemCount ) {
            tileData[7][2][10] = 0;
            tileData[7][3][10] = 0;
         }

         // set up menus
         drawStep = 1;
         drawSubStep = 0;
         dirty = true;
         resetTurnState();
         setupMenuLayout(6, 7, 1, 1, 0, 3);
         menuAnim = 0;

         tileData[7][3][10] = 0;
         tileData[7][2][10] = 0;
      }

      if(caller == 3) {
         cursorIndices[6] = cursorIndex;
      }

      if(caller == 1)
      {
         if(hasInput)    {
            hasInput = false;

            drawSubStep=0;
            drawStep=1;
            if(inputAction == 39 && gameSubState==2)
            {
               supportUrlPending = false;
               return;
            }
            if(inputAction == 39 && gameSubState==1)
            {
               dirty = false;
               if(delayTicks == 0)
               {
                  delayTicks = 5;
               }
               hasInput = true;
               pollExitState();
               return;
            }
         }
         else
         {
            handleInput();
            if(!skipIntro)
            {
               pollExitState();
            }

            if((uc = Trig.getKey())!=18 && uc!=5 && uc !=11)
            {
               if(uc == 19) { // X
                  menuStage=4;
                  activeMenuIndex=38;
                  stopSounds();
                  try {
                     Thread.sleep(200L);
                  } catch(Exception e) {}
                  playSfx(46);
               }
            }
            else
            {
               if(menuStage == 4)
               {
                  return;
               }

               if((menuItems[cursorIndex] & 0x0fffffff) == 34 || (menuItems[cursorIndex] & 0x0fffffff) == 35 )
               {
                  musicEnabled = !musicEnabled;
                  flashActive = true;
                  flashStart = System.currentTimeMillis();

                  if(musicEnabled) {
                     playMusic(3);
                  } else {
                     stopSounds();
                     if(sfxEnabled) {
                        try {
                           Thread.sleep(300L);
                        } catch(Exception e) {}
                        playSfx(47);
                     }
                  }
                  menuItems[cursorIndex] = musicEnabled ? 34 : 35;
                  return;
               }
               if((menuItems[cursorIndex] & 0x0fffffff) == 29 || (menuItems[cursorIndex] & 0x0fffffff) ==30)
               {
                  sfxEnabled = !sfxEnabled;
                  flashActive = true;
                  flashStart = System.currentTimeMillis();

                  menuItems[cursorIndex] = sfxEnabled ? 29 : 30;

                  if(sfxEnabled) {
                     stopSounds();
                     try {
                        Thread.sleep(300L);
                     } catch(Exception e) {}
                     playSfx(47);
                  }
                  return;
               }
               if((menuItems[cursorIndex] & 0x0fffffff) == 86)
               {
                  menuStage=4;
                  activeMenuIndex=8;
                  cursorIndices[3]=0;
               }
               else if((menuItems[cursorIndex] & 0x0fffffff) == 292)
               {
                  flashActive = true;
                  flashStart = System.currentTimeMillis();

                  Trig.activateCheat();
                  Trig.resetAll();
                  playSfx(47);	//enter

                  supportUrlPending=true;
                  if(skipIntro)
                  {
                     menuStage=2;
                     showDialog(39, 0);
                  }
                  return;
               }
               playSfx(47);
               if(menuStage!=2)
               {
               }
            }
         }

         // clear the highlight a while after an option was changed
         if(flashActive && System.currentTimeMillis() - flashStart > 700L)
         {
            flashStart = 0L;
            flashActive = false;
            cursorIndex=-2;
         }

         dirty=true;
         performAction(menuStage, activeMenuIndex, loadSteps);
      }

      if(caller == 2 && (dirty || Trig.repaintAll))
      {
         Trig.graphics.setColor(0x0B141F);
         Trig.fillRect(Trig.graphics,0,0,Screen.screenWidth, Screen.screenHeight,true);

         drawLayer(7);

         drawOverlay(85);
         Trig.setClip(Trig.graphics,0,0,Screen.screenWidth,Screen.screenHeight,true);
      }

      if(caller==4 && (menuItems[cursorIndex] & 0x0fffffff) == 292)
      {
         cursorIndex=-2;
      }
   }

   public static void prepareMenu() { animationRequested = true; }

   // Splits the block data into per-entry byte arrays; each copy gets the
   // entry's header size appended as two trailing little-endian bytes.
   private static void loadStageInfo(byte[] data)
   {
      if(data == null)
      {
         return;
      }
      int pos = 0;
      int numBlocks;
      blockScripts = new byte[numBlocks = data[pos++]][][];
      blockIds = new short[numBlocks];
      blockOffsets = new int[numBlocks][];
      for(int i = 0;i < numBlocks;i++)
      {
         blockIds[i] = (short)((data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8));
         pos += 2;
         byte numEntries = data[pos++];
         pos += 2;
         blockScripts[i] = new byte[numEntries][];
         blockOffsets[i] = new int[numEntries];
         for(int j = 0;j < numEntries;j++)
         {
            int entryStart = pos;
            byte subType = data[pos++];
            int numGroups;
            pos++;
            switch(subType)
            {
            case 2:
               pos += 2;
               break;
            case 3:
               pos += 2;
               break;
            default:
               break;
            }
            numGroups = (short)((data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8));
            pos += 2;
            int startOffset = pos;
            for(int k = 0;k < numGroups;k++)
            {
               pos += 2;
               byte numInstructions = data[pos++];
               // Skip over each instruction's operands to find the entry's end
               for(int m = 0;m < numInstructions;m++)
               {
                  byte op;
                  if((op = data[pos++]) >= 100)
                  {
                     pos += operandSize(op);

                  } else
                  {
                     switch(op)
                     {
                     case 11: // '\013'
                     case 12: // '\f'
                     case 21: // '\025'
                     case 31: // '\037'
                     case 41: // ')'
                        pos += 2;
                        pos += 2;
                        break;

                     case 22: // '\026'
                        pos++;
                        pos += 2;
                        break;

                     case 23: // '\027'
                     case 24: // '\030'
                     case 43: // '+'
                     case 44: // ','
                        pos += 4;
                        break;

                     case 25: // '\031'
                        pos += 2;
                        break;

                     case 32: // ' '
                     case 42: // '*'
                     case 99: // 'c'
                        pos++;
                        break;

                     case 34: // '"'
                     case 35: // '#'
                     case 36: // '$'
                        int addr = op - 34;
                        pos += (addr % 3 + 1 << 1) + 2;
                        break;

                     case 37: // '%'
                     case 38: // '&'
                     case 39: // '\''
                        int addr1 = op - 34;
                        pos += addr1 % 3 + 1 << 1;
                        break;

                     default:
                        break;
                     }
                  }
               }

            }

            int size = pos - entryStart;
            blockScripts[i][j] = new byte[size + 2];
            blockOffsets[i][j] = startOffset - entryStart;
            System.arraycopy(data, entryStart, blockScripts[i][j], 0, size);
            blockScripts[i][j][size] = (byte)blockOffsets[i][j];
            blockScripts[i][j][size + 1] = (byte)(blockOffsets[i][j] >> 8);
         }

      }

      blockStates = new short[numBlocks];
      resetStates();
   }

   private static void resetStates()
   {
      exitPending = false;
      countA = -1;
      if(blockStates != null)
      {
         for(int i = 0;i < blockStates.length;i++)
         {
            blockStates[i] = -1;
         }

      }
      if(blockIds != null)
      {
         for(int i = 0;i < blockIds.length;i++)
         {
            byte entries[][] = blockScripts[i];
            for(int j = 0;j < entries.length;j++)
            {
               byte entryData[] = entries[j];
               blockOffsets[i][j] = (entryData[entryData.length - 2] & 0xff) + ((entryData[entryData.length - 1] << 8) & 0xff);
            }

         }

      }
   }

   public static void startBlock(int blockIndex)
   {
      enterBlock(blockIndex, true, false, true);
   }

   public static void enterBlock(int blockIndex, boolean flag, boolean noLetterbox, boolean flag2)
   {
      busy2 = false;
      if(stage == 6 && blockIndex >= 0 && blockIds[blockIndex] == 426)
      {
         gameLoaded = true;
      }
      if(blockIndex < 0)
      {
         return;
      }
      Unit.alarm = 0;
      flagF = flag;
      flagD = flag2;
      if(animating)
      {
         player.accelerationX = 0;
         player.offsetX = 0;
         player.accelerationY = 0;
         player.offsetY = 0;
      }
      letterboxDisabled = noLetterbox;
      blockStates[blockIndex] = 0;
      countB = blockIndex;
      if(countA >= 0 && blockIndex != countA)
      {
         countA = -2;
      }
      if(flagF)
      {
         setSoftKeys(-2, 5);
      } else
      {
         setSoftKeys(-2, -1);
      }
      hasTimer = false;
      runScripts();
   }

   /**
    * Runs the script blocks entered. What the block commands do is not in the code, so a block
    * entered ends at once, as one whose commands have all run.
    */
   private static void runScripts() {
      for (int i = 0; blockStates != null && i < blockStates.length; i++) {
         if (blockStates[i] >= 0) {
            releaseBlock(i);
         }
      }
   }

   public static void releaseBlock(int blockIndex)
   {
      boolean noneRunning = true;
      blockStates[blockIndex] = -2;
      for(int s = 0;s < blockStates.length;s++)
      {
         if(blockStates[s] >= 0)
         {
            noneRunning = false;
         }
      }

      if(noneRunning)
      {
         counter = 0;
      }
      removeAllEntities();
      blockStates[blockIndex] = -1;
      byte entries[][] = blockScripts[blockIndex];
      for(int s = 0;s < entries.length;s++)
      {
         byte entryData[] = entries[s];
         blockOffsets[blockIndex][s] = (entryData[entryData.length - 2] & 0xff) + ((entryData[entryData.length - 1] << 8) & 0xff);
      }

      setSoftKeys(-2, -1);
      activeFlag = false;
   }

   public static int indexOfId(int blockId)
   {
      for(int s = 0;s < blockIds.length;s++)
      {
         if(blockIds[s] == blockId)
         {
            return s;
         }
      }

      return -1;
   }

   public static boolean hasActiveBlock()
   {
      if(player == null)
      {
         return false;
      }
      if(player.getHitPoints() > 0 && player.stateGroup != 0x70000)
      {
         if(exitPending)
         {
            animating = false;
            return false;
         }
         if(blockStates != null)
         {
            for(int i = 0;i < blockStates.length;i++)
            {
               if(blockStates[i] >= 0)
               {
                  return true;
               }
            }

         }
         animating = false;
         return false;
      } else
      {
         player.removeState(0x80000);
         return false;
      }
   }

   public static int[] findTileSet(int flags) {
      if (flags == -1) {
         return null;
      }
      int index = -1;
      if ((flags & 512) != 0 || (flags & 16) != 0 || (flags & 1024) != 0
            || (flags & 2048) != 0) {
         return null;
      }
      if ((flags & 1) != 0) {
         index = 0;
      }
      if ((flags & 2) != 0) {
         index = 1;
      }
      if ((flags & 4) != 0) {
         index = 2;
      }
      if ((flags & 8) != 0) {
         index = 3;
      }
      if ((flags & 32) != 0) {
         index = 5;
      }
      if ((flags & 64) != 0) {
         index = 6;
      }
      if ((flags & 128) != 0) {
         index = 7;
      }
      if ((flags & 256) != 0) {
         index = 8;
      }
      if ((flags & 8) != 0 && (flags & 32) != 0) {
         index = 12;
      }
      return actionPairs[index];
   }

   private static int operandSize(int id) {
      return operandSizes[id - 100];
   }

   private static void checkUnlocks() {
      if (stage != 1) {
         return;
      }
      if (nextState[curAct] == 17) {
         for (int i = 0; i < Unit.unitCount; ++i) {
            Unit unit;
            if ((unit = Unit.neutralUnits[i]).kind == 84
                  && unit.hasFlagBits(128)) {
               player.stats[48] = 2;
               return;
            }
         }
      }
   }

   private static void removeEntity(int entityId) {
      for (int i = 0; i < actorCount; ++i) {
         if (entityIds[i] == entityId) {
            if (actors[i].kind == 71
                  || actors[i].kind == 11) {
               ActorLogic.unlink(actors[i]);
            }
            if (actors[i].kind == 59) {
               if (actors[i].params[6] == 2) {
                  ActorLogic.releaseHeld(actors[i]);
               } else {
                  ActorLogic.releaseCarried(actors[i]);
               }
            }
            actors[i].removeAttribute(16777216);
            // NO_STATE marks an actor without a saved state
            if (actors[i].pendingState != ActorLogic.NO_STATE) {
               boolean flagged = actors[i]
                     .hasAttribute(536870912);
               actors[i].playAnimThen(actors[i].getAnimId(),
                     actors[i].pendingState & -65536,
                     actors[i].pendingState & '\uffff');
               if (actors[i] == Unit.player) {
                  if (flagged) {
                     actors[i].setMode(-1);
                     int offset = ActorLogic.groundOffset(actors[i]);
                     actors[i].setY(actors[i].posY - offset);
                     actors[i].syncPosition();
                     Animation sprite = actors[i].sprite;
                     sprite.setFrame(sprite.currentFrame() - 1);
                  }
                  ActorLogic.resetPlayer(actors[i]);
                  if (Unit.player.stateGroup == 65536
                        || Unit.player.stateGroup == 131072) {
                     actors[i].playAnimThen(65536, 0);
                  }
               }
            } else if (actors[i] == Unit.player
                  && (Unit.player.stateGroup == 65536 || Unit.player.stateGroup == 131072
                        && Unit.player.state != 218)) {
               actors[i].setMode(-1);
               int offset = ActorLogic.groundOffset(actors[i]);
               actors[i].setY(actors[i].posY - offset);
               actors[i].syncPosition();
               actors[i].playAnimThen(65536, 0);
            } else if (actors[i].kind == 34) {
               actors[i].release();
            }
            if (actors[i] == Unit.player) {
               actors[i].unfreeze();
               ActorLogic.updateFollowers(actors[i], false);
               if (26 == Unit.pendingCmd
                     || 26 == Unit.frameCounter2) {
                  if (Unit.frameCounter2 == 26) {
                     actors[i].faceLeft();
                  } else {
                     actors[i].faceRight();
                  }
                  actors[i].stateGroup = 720896;
                  actors[i].state = 1004;
                  actors[i].clearSpeed();
                  actors[i].startTimer(170, 1000);
                  actors[i].setMode(1536);
                  actors[i].setOffset(0, 0);
               }
            }
            if (actors[i].kind == 6) {
               actors[i].children[0 + Unit.slotIndex(actors[i].kind,
                     4)] = null;
               if (player.linkedUnit() == actors[i]) {
                  player.children[0 + Unit.slotIndex(player.kind, 3)] = null;
               }
               player.addAttribute(8388608);
            }
            // shift the remaining entries down
            for (int j = i; j < actorCount; ++j) {
               if (j == entityCapacity - 1) {
                  actors[j] = null;
                  entityIds[j] = 0;
                  break;
               }
               actors[j] = actors[j + 1];
               entityIds[j] = entityIds[j + 1];
            }
            --actorCount;
            actors[actorCount] = null;
            break;
         }
      }
   }

   public static void removeAllEntities() {
      while (actorCount > 0) {
         removeEntity(entityIds[actorCount - 1]);
      }
      actorCount = 0;
   }

   private static Unit findEntityByUid(int uid) {
      for (int i = 0; i < actorCount; ++i) {
         if (actors[i] != null) {
            if (actors[i].groupId == uid) {
               return actors[i];
            }
         }
      }
      return null;
   }

   private static void runGoalsScreen(int step) {
      if (step == 0) {
         decodeObjects(21);
         setSoftKeys(-1, -3);
         dirty = true;
         animStep = 0;
      }
      if (step == 3) {
         cursorIndices[8] = cursorIndex;
      }
      if (step == 1) {
         handleInput();
         if (Trig.getKey() == 19) {
            menuStage = 4;
            activeMenuIndex = 16;
            stopSounds();
            try {
               Thread.sleep(200L);
            } catch (Exception e) {
            }
            playSfx(46);
         }
         dirty = true;
         performAction(menuStage, activeMenuIndex, loadSteps);
      }
      if (step == 2) {
         if (!dirty && !Trig.repaintAll) {
            return;
         }
         Trig.graphics.setColor(726047);
         Trig.fillRect(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight, true);
         drawLayer(21);
         drawTextById(402, 21, 0, 0, 0);
         for (int i = 0; i < 3; ++i) {
            short x1 = tileData[21][3 + i][2];
            short y1 = tileData[21][3 + i][3];
            fonts[42].drawFrame(Trig.graphics, 0, 0, x1, y1, 0);
            drawTextById(LookupTables.STAGE_LABELS[stage][i], 21, 6 + i, drawX, drawY);
         }
         int width = Screen.screenWidth;
         int height = Screen.screenHeight;
         Trig.setClip(Trig.graphics, 0, 0, width, height, true);
      }
   }

   public GameScreen(Object owner, Object data) {
      super(owner, data);
      gameState = TouchMenu.getInstance(this);
      for (int keyCode = 50; keyCode <= 56; keyCode += 2) {
         Trig.mapKey(false, keyCode, 8 + (keyCode - 50));
      }
      Trig.mapKey(false, 53, 11);
      Trig.finishKeyMap();
      Trig.mapKey(false, -6, -32);
      Trig.mapKey(false, -7, -31);
      Trig.mapKey(false, -16, 18);
      Trig.mapKey(false, -50, 19);
      Trig.mapKey(false, -1, -11);
      Trig.mapKey(false, -3, -12);
      Trig.mapKey(false, -4, -13);
      Trig.mapKey(false, -2, -14);
      Trig.mapKey(false, -5, -15);
      Trig.mapKey(true, -20, 6);
      Trig.mapKey(true, -21, 7);
      Trig.mapKey(true, -22, 8);
      Trig.mapKey(true, -23, 9);
      Trig.mapKey(true, -24, 10);
      Trig.mapKey(true, -25, 11);
      Trig.mapKey(true, -26, 12);
      Trig.mapKey(true, -27, 13);
      Trig.mapKey(true, -28, 14);
      Trig.mapKey(true, -29, 15);
      Trig.mapKey(true, -30, 16);
      Trig.mapKey(true, -40, 17);
      BitmapFont.clearCache();
      int offset = 0;
      for (int i = 0; i < levelRanges.length / 2; ++i) {
         if (levelRanges[offset + 1] > 0) {
            BitmapFont.setPage(levelRanges[offset],
                  levelRanges[offset + 1]);
         }
         offset += 2;
      }
      screenId = 1;
      previousScreen = -1;
      nextScreen = -1;
      screenChangePending = false;
      needsInit = true;
      screenFrames = 0;
      screenMillis = 0;
   }

   final void renderScreen() {
      // run the pending action once its delay has elapsed
      if (actionDelay != -1) {

         if (actionDelay > 0) {
            --actionDelay;
         }

         if (actionDelay == 0 && pendingAction > -1) {
            if (screenId != 16) {
               playSfx(pendingAction);
            }
            actionDelay = -1;
         }

      }

      if (delayTicks > 0 && --delayTicks <= 0) {
         Trig.runState = -1;
      }

      if (busy) {
         if (dirty || Trig.repaintAll) {
            runState(2);
            Trig.graphics.setColor(0xFF000000);
            Trig.fillRect(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight, true);
            if (dialogType == 0) {
               drawObjectAt(tileData[2][0], 0, 0);
               if (dialogSubtitle != null) {
                  drawMessageLine(dialogTitle, 1);
                  drawMessageLine(dialogSubtitle, 2);
               } else {
                  int y = 2;
                  drawMessageLine(hintText, y);
               }

               int icon = gameState.isPressed(
                     12) && (TouchMenu.touchAction == 2 || TouchMenu.touchAction == 0)
                     ? 74
                     : 11;
               if (!(Unit.gameLoaded == 2 && continuesLeft == 1)) {
                  cachedSprites[1].drawFrame(Trig.graphics, icon, 0, 0, Screen.screenHeight, 0);

               }
            } else if (dialogType == 1) {

               BitmapFont sprite = cachedSprites[1];
               int s = sprite.frameWidth(sprite.findFrame(10, 0));

               int icon = gameState.isPressed(
                     13) && (TouchMenu.touchAction == 2 || TouchMenu.touchAction == 0)
                     ? 75
                     : 64;
               sprite.drawFrame(Trig.graphics, icon, 0, Screen.screenWidth - s - 6, Screen.screenHeight, 0);

               icon = gameState.isPressed(
                     12) && (TouchMenu.touchAction == 2 || TouchMenu.touchAction == 0)
                     ? 74
                     : 11;
               sprite.drawFrame(Trig.graphics, icon, 0, 0, Screen.screenHeight, 0);
               drawNamedFrame(hintText, 2, 2, 0, 0);
            }
            dirty = false;
         }
      } else {
         runState(2);
         BitmapFont sprite;

         if (!flashOn
               && fonts != null
               && fonts[45] != null) {
            if (dirty) {
               if ((sprite = cachedSprites[1])
                     != null) {
                  fonts[45].setPalette(0);
                  int s = sprite.frameWidth(sprite.findFrame(37,
                        0));
                  if (leftSoftKey != -1) {

                     if (leftSoftKey == -2) {

                        int icon = isTouchPressed(12) ? 73 : 72;
                        int[] location = getObjectBounds(22, 0);
                        int x = location[0] + (location[2] >> 1);
                        if (screenId != 27
                              && screenId != 31) {
                           if (!(previousScreen == 16 && previousScreen == 16
                                 && !(screenFrames > 2))) {
                              sprite.drawFrame(Trig.graphics,
                                    icon, 0, x, 20, 0);
                           }
                        }

                     } else if (leftSoftKey == -5) {

                        int icon = isTouchPressed(12) ? 74 : 11;
                        sprite.drawFrame(Trig.graphics,
                              icon, 0, 0,
                              Screen.screenHeight - 3, 0);

                     } else if (leftSoftKey == -8) {
                        int icon = isTouchPressed(12) ? 83 : 82;
                        sprite.drawFrame(Trig.graphics,
                              icon, 0, 3, Screen.screenHeight, 0);
                     } else {

                        int icon = isTouchPressed(12) ? 77 : 38;
                        sprite.drawFrame(Trig.graphics,
                              icon, 0, 0, Screen.screenHeight, 0);

                     }

                  }
                  if (rightSoftKey != -1) {
                     if (rightSoftKey == -2) {
                        if (player.stateGroup != 458752
                              && screenId != 27) {
                           fonts[15].draw(Trig.graphics, 0,
                                 Screen.screenWidth - Screen.ICON_WIDTH,
                                 20, 0);
                        }
                     } else if (rightSoftKey == -3) {
                        int width = sprite.frameWidth(
                              sprite.findFrame(10, 0));
                        int icon = isTouchPressed(13) ? 76 : 10;
                        if (stage < 6 || screenId != 31) {
                           sprite.drawFrame(Trig.graphics,
                                 icon,
                                 0, Screen.screenWidth - width - 6,
                                 Screen.screenHeight - 3, 0);
                        }
                     } else if (rightSoftKey == -4) {

                        int width = sprite.frameWidth(sprite
                              .findFrame(37, 0));
                        int icon = isTouchPressed(13) ? 77
                              : 37;
                        sprite.drawFrame(Trig.graphics, icon, 0,
                              Screen.screenWidth - width - 6,
                              Screen.screenHeight, 0);

                     } else if (rightSoftKey == -6) {
                        int width = sprite.frameWidth(sprite
                              .findFrame(64, 0));
                        int icon = isTouchPressed(13) ? 75
                              : 64;
                        sprite.drawFrame(Trig.graphics, icon, 0,
                              Screen.screenWidth - width - 6,
                              Screen.screenHeight - 3, 0);
                     } else if (rightSoftKey == -7) {
                        sprite.frameWidth(sprite
                              .findFrame(64, 0));
                     } else {
                        int icon = isTouchPressed(13) ? 77
                              : 37;
                        sprite.drawFrame(Trig.graphics, icon, 0,
                              Screen.screenWidth - s, Screen.screenHeight, 0);
                     }

                  }
               }
            }
         }
      }

      if (Trig.getKey() != -1) {
         lastIdleTick = Trig.currentTime;
      }
      if (Trig.currentTime - lastIdleTick > touchTimeout) {
         lastIdleTick = 0;
      }
   }

   public final void updateGame() {
      if (gameState != null) {
         gameState.update();
      }
      if (screenChangePending) {
         runState(3);
         screenChangePending = false;
         needsInit = true;
         previousScreen = screenId;
         screenId = nextScreen;
         nextScreen = -1;
      }
      if (needsInit) {
         needsInit = false;
         screenFrames = 0;
         screenMillis = 0;
         runState(0);
      }
      if (busy) {

         int key = Trig.getKey();
         TouchMenu.resetRequested = true;
         confirm: {
            if (key == 18
                  || dialogType == 1
                  && (key == 5 || key == 11)) {

               if (inputAction == 119) {
                  requestedStart = true;
               }

               fonts[45].setPalette(0);
               playSfx(47);

               if ((inputAction == 39
                     || inputAction == 250)
                     && GameConfig.pauseOnConfirm) {
                  try {
                     Thread.sleep(500L);
                  } catch (Exception e) {
                  }
               }

               if (menuStage == 3) {
                  break confirm;
               }
               menuStage = 3;
               hasInput = true;
               gameSubState = 1;
               if (menuStage == 3) {
                  TouchMenu.reloadItems = true;
               }
            }

            if (dialogType == 1 && advanceHold && key == 19) {
               if (menuStage != 3) {
                  hasInput = true;
                  menuStage = 3;
                  gameSubState = 2;
                  if (menuStage == 3) {
                     TouchMenu.reloadItems = true;
                  }
                  fonts[45].setPalette(0);
                  playSfx(46);

                  dirty = true;
                  performAction(menuStage, activeMenuIndex, loadSteps);
               }
            } else {
               dirty = true;
               performAction(menuStage, activeMenuIndex, loadSteps);
            }
         }
         if (!busy) {
            Trig.clearKeys();
            closeDialog();
            runState(1);
         }
      } else {
         runState(1);
      }

      // release cooldown slots that have been held for more than 10 seconds
      int now = (int) (System.currentTimeMillis() / 1000L);
      for (int i = 0; i < cooldownSize; ++i) {
         if (cooldownIds[i] != -1
               && now - cooldownTimes[i] > 10) {
            try {
               Trig.unload(cooldownIds[i]);
            } catch (Exception e) {
            }
            cooldownIds[i] = -1;
            cooldownTimes[i] = 0;
         }
      }
      ++screenFrames;
      screenMillis += Trig.frameDelta;
   }

   public final void hideNotify() {
      stopSounds();
      super.hideNotify();
      runState(5);
      if (screenId == 3) {
         cursorIndex = 0;
      }
   }

   public final void showNotify() {
      super.showNotify();
      Trig.frameDelta = 55;
      redrawAll = true;
      runState(4);

      if (screenId == 12) {
         TouchMenu.focusedItem = -2;
      } else {
         if (gameState != null) {
            gameState.resetButtons();
            gameState.clearTouch();
            gameState.clearRegions();
            gameState.clearAreas();
            clearKeys();
            gameState.hideAllButtons();
            TouchMenu.leftSoftKeyVisible = false;
            TouchMenu.rightSoftKeyVisible = false;
            TouchMenu.released = false;
            TouchMenu.itemChosen = false;
            gameState.requestRefresh();
            Trig.clearKeys();
         }
      }
      gameSubState = 0;
   }

   private static void drawHud(Graphics graphics) {
      if (!busy2 && (isStageSix() || screenId == 30)) {
         return;
      }

      Unit current = player;
      if (levelCounts[stage] == 0 && (player.stats[49] & 2)
            != 0 && musicEnabled && !needsRedraw) {
         if (player.hasAttribute(33554432)) {
            fonts[15].draw(graphics, 75, Screen.STATUS_ICON_X, 11, 0);
         } else {
            fonts[15].draw(graphics, 74, Screen.STATUS_ICON_X, 11, 0);
         }
      }

      BitmapFont hud = fonts[15];
      int maxHealth = player.getMaxHealth() / 15;
      int health;
      if ((health = player.getHitPoints() / 15) <= 0 && player.getHitPoints() > 0) {
         health = 1;
      }
      if (Unit.flashTimer > 8 && Unit.flashTimer % 2 == 0) {
         if (screenFrames > 20) {
            blinkOn = false;
         }
         if (Unit.flashTimer > 0
               || blinkOn && screenFrames % 8 < 4) {
            hud.setPalette(1);
         }
      }
      int attrs = player.attrFlags;
      int barFrame = 4;
      boolean showBar = true;
      if ((attrs & 16777216) != 0) {
         barFrame = 6;
         showBar = player.ticks % 3 < 2;
      } else if ((attrs & 4194304) != 0) {
         barFrame = 8;
         showBar = player.ticks % 3 < 2;
      }
      int barX = hud.frameX(barFrame);
      int barY = hud.frameY(barFrame);
      hud.draw(Trig.graphics, 2, 0, 0, 0);

      healthBar: {
         // the bar flickers while health is at or below a quarter
         if (health * 100 / maxHealth <= 25) {
            if (++flickerCount >= 3 && flickerCount < 6) {
               int width = health * hud.frameWidth(barFrame) / maxHealth;
               Trig.setClip(Trig.graphics, barX, barY, width,
                     hud.frameHeight(barFrame), true);
               hud.draw(Trig.graphics, 76, 0, 0, 0);
               Trig.setClip(Trig.graphics, 0, 0, Screen.screenWidth,
                     Screen.screenHeight, true);
               hud.setPalette(0);
               break healthBar;
            }
            if (flickerCount >= 6) {
               flickerCount = 0;
            }
         }
         if (showBar) {
            int width = health * hud.frameWidth(barFrame) / maxHealth;
            Trig.setClip(Trig.graphics, barX, barY, width,
                  hud.frameHeight(barFrame), true);
            hud.draw(Trig.graphics, barFrame, 0, 0, 0);
            hud.setPalette(0);
         }

         Trig.setClip(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight, true);

         if ((attrs & 16777216) != 0) {
            hud.draw(Trig.graphics, 10, 0, 0, 0);
         } else if ((attrs & 4194304) != 0) {
            hud.draw(Trig.graphics, 12, 0, 0, 0);
         }
      }

      if (playTicks > 0) {
         --playTicks;
         fonts[15].drawFrame(graphics, 1, Trig.frameCounter % 16
               , 20, 55, 0);
      }

      BitmapFont.offsetX = -1;
      BitmapFont.offsetY = -1;

      if (current.stateGroup != 851968) {

         if (player.stats[29] != 1) {

            int frame = 0;
            switch (player.stats[29]) {
            case 1:
               frame = 0;
               break;
            case 4:
               frame = 1;
               break;
            case 8:
               frame = 2;
               break;
            case 16:
               frame = 3;
               break;
            default:
               break;
            }
            fonts[22].draw(graphics, frame, 55, 20, 0);
            fonts[22].setPalette(0);
            fonts[45].setPalette(1);
            fonts[45].drawNumber(graphics,
                  player.stats[30], 10, 0,
                  (0 + HudLayout.numberX)
                        * 100
                        / 100,
                  (0 + HudLayout.numberY)
                        * 100
                        / 100,
                  3, true);
            fonts[45].setPalette(0);
         } else {
            fonts[22].draw(graphics, 0, 55, 20, 0);
            fonts[22].setPalette(0);
            fonts[15].draw(graphics, 14, -20, -5, 0);
         }
      }

      fonts[45].setPalette(0);
      if ((player.stats[49]
            & 1)
            != 0) {
         int charge = player.stats[46];
         fonts[15].draw(graphics, 15, 0, 0, 0);
         int level = charge / 30;
         for (int i = 0; i < 3; i++) {

            int frame = i + 18;

            if (i == level) {
               // only the current segment is clipped to its partial fill
               int width = fonts[15].frameWidth(18) * (charge % 30) / 30;
               Trig.setClip(
                     Trig.graphics,
                     fonts[15].frameX(frame),
                     fonts[15].frameY(frame),
                     width, fonts[15].frameHeight(frame), true);

            }
            fonts[15].draw(graphics, frame, 0, 0, 0);
         }
         aimLocked = level > 0;
      }

      fonts[15].setPalette(0);

      Trig.setClip(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight, true);

      fonts[15].draw(graphics, 1, 0, 0, 0);

      if (continuesLeft >= 0 && continuesLeft <= 5) {
         fonts[5].draw(graphics, 119
               + continuesLeft, 20, 47, 0);
      }
   }

   public static void setTarget(Unit target) {
      pendingMenu = target;
   }

   // lets a checked Throwable pass where only unchecked ones may: callers write 'throw sneakyThrow(t)'
   static RuntimeException sneakyThrow(Throwable t) {
      GameScreen.<RuntimeException>throwAs(t);
      return null;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> void throwAs(Throwable t) throws T {
      throw (T) t;
   }

   // the title screen's start: mode 1 when a start was requested
   private static void setTitleMode(int mode) {
      if (mode == 1) {
         playMusic(0);
         requestedStart = false;
      }
   }

   // --- state and calls Unit keeps on GameScreen ---
   static boolean blocked;             // interaction blocked (Unit.update)
   static int bossHp;                  // while above 0 units keep their own frame time (Unit.applyScale)
   static boolean showPowerUp;         // the indicator overlay (kind -6, stateGroup 8) is drawn; script commands 30 and 80
   static int stageMode;               // 0: kind 13 units are not drawn on screens 27 and 30
   static int holdTicks;               // while above 0 the unit overlay draws the hold frame
   static int actionParam;             // x a unit's special action starts from (Unit.handleSpecial)
   static int optionFlags;             // bit 2: auras drawn on the game screen
   static boolean dragActive;
   static boolean statusChanged;       // the player's status 33554432 changed; statusTimer counts from it
   static int statusTimer;
   static boolean fallSafe;            // falls end without a hard landing
   static int promptType;              // condition bits of the trigger prompt shown, 0 for none
   static boolean flipped;             // prompts go below the target while the player has status 33554432
   static boolean effectsMode;         // zone entry plays effect 14 instead of sound 26
   static boolean abilityUnlocked;     // script command 40 unlocked ability bit 1
   static int tutorialStep;
   static boolean transitionPending;   // script command 64 asked for the page screen
   static int transitionType;
   static boolean endingStarted;       // script commands 102-104: the ending
   static boolean creditsActive;
   static boolean gameFinished;
   static boolean ready;
   static boolean linkMode;
   static boolean targetingBlocked;
   static boolean poweredUp;
   static boolean deathSound;

   static boolean isReady() {
      return ready;
   }

   static boolean isLinkMode() {
      return linkMode;
   }

   static boolean isTargetingBlocked() {
      return targetingBlocked;
   }

   static boolean isPoweredUp() {
      return poweredUp;
   }

   static boolean hasDeathSound() {
      return deathSound;
   }

   // the frames a fade lasts, and the page of the page screen that shows the game (read by Unit)
   static int fadeSteps() {
      return fadeSteps;
   }

   static int fallbackScene() {
      return fallbackScene;
   }

   // Unit's message with its three display options, which GameScreen's dialog does not have
   static void showMessage(String string, boolean first, boolean second, boolean third) {
      showText(string);
   }
}
