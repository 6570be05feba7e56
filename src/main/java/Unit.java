final class Unit implements Updatable, Screen, LookupTables {
	// Holds one entry while two array slots are swapped.
	private static Unit tmpUnit;
	static int playerUnitCount;
	static Unit[] playerUnits;
	static int actorCount;
	static Unit[] activeUnits;
	static int unitCount;
	static Unit[] neutralUnits;
	static int pendingCount;
	static Unit[] projectiles;
	static int allyUnitCount;
	static Unit player;
	static Unit focus;
	static Unit lastUpdated;
	static int[] scratchInts = new int[4];
	static boolean initialized = false;
	private static int savedA;
	private static int savedB;
	private static int savedC = defaultY;
	private static int savedD = defaultZ;
	private static boolean pendingReset = false;
	private static int upLeftButton = 7;
	private static int downLeftButton = 13;
	private static int downRightButton = 15;
	private static int upRightButton = 9;
	private static int buttonUp = 1;
	private static int buttonDown = 2;
	private static int buttonAlt = 6;
	// controls
	static boolean upPressed = false;
	public static boolean downPressed;
	public static boolean upHeld;
	public static boolean downHeld;
	public static boolean leftKey;
	public static boolean rightKey;
	public static boolean altPressed;
	public static boolean leftPressed;
	public static boolean rightPressed;
	public static boolean upLeftPressed;
	public static boolean upRightPressed;
	public static boolean upLeftHeld;
	public static boolean upRightHeld;
	public static boolean downLeftKey;
	public static boolean downRightKey;
	public static boolean fireReleased;
	public static boolean firePressed;
	public static boolean fireHeld;
	public static boolean specialKey;
	public static boolean specialKeyAlt;
	private static int lastKeyCode = -1;
	public static int keyCounter;
	public static int[] frameBox = new int[4];
	// Other values
	int lastX;
	int lastY;
	int moveStepX;
	int moveStepY;
	public static int NONE = -1;
	public boolean marked = false;
	int pendingState = ActorLogic.NO_STATE;
	private static int scratchCount;
	public int anchor = -9999;
	int kind;
	int groupId;
	int posX;
	int posY;
	int drawDepth;
	int vx;
	int vy;
	int targetX;
	int targetY;
	int fixedPosX;
	int fixedPosY;
	int flags;
	int attrFlags;
	int[] stats;
	int[] params = null;
	Unit[] children = null;
	Unit parent = null;
	int[] bounds;
	int stateGroup;
	int state;
	public int displayX;
	public int displayY;
	public int displayZ;
	// Animation
	Animation sprite;
	private static boolean firstPass = true;
	private int lastFrame = -1;
	public boolean hidden = false;
	private static int allocCount;
	private static int spawnCount;
	static Unit[][] pools = new Unit[18][];
	private static int tileCount = GameScreen.tileTypes.length;
	static int[] tempRect = new int[4];
	static int[] tempPoint = new int[2];
	static int[] valueTable = new int[297];
	private static int[] cachedInts = null;
	private static byte[] rawBytes;
	private static byte[] packedBytes;
	static int[] clipRect = new int[4];
	private static int[] srcRect = new int[4];
	private static int[] dstRect = new int[4];
	static int areaX;
	static int areaY;
	static int areaWidth;
	static int areaHeight;
	static int areaLeft;
	static int areaTop;
	static int areaBottom;
	static boolean areaDirty;
	static boolean areaLocked;
	static boolean areaVisible;
	static boolean areaScrolling;
	static int nudgeX;
	static int nudgeY;
	static boolean nudging;
	private static int lastIndex = -1;
	public static boolean soundEnabled = true;
	public static boolean showFps = false;
	public static boolean fastMode = false;
	private static int tickCount;
	static Unit selectedUnit;
	public static int wallHitY = -1;
	static boolean helpShown;
	static boolean shootLocked;
	static boolean clipping;
	static boolean isPaused;
	static boolean pendingAction;
	static boolean selectedOnly;
	static boolean autoFire;
	static boolean frontLineBattle;
	static boolean allowBattleRouting;
	static int difficultySetting;
	static boolean firstBattle;
	private static int playerScale;
	static int lastRange;
	static boolean inBattle;
	static boolean battleOver;
	static int battleTimer;
	static boolean battlePaused;
	static int battleRange;
	static boolean battleLocked;
	static Unit battleTarget;
	static int pendingBattleIndex;
	public static boolean battleStarted;
	static boolean slowMotion;
	static boolean halfSpeed;
	static int speedScale;
	static int speedTimer;
	static int[] markerInfo;
	static int markerX;
	static int markerY;
	public static boolean chargingInitial;
	public static int chargeLevel;
	public static int chargeMax;
	private boolean charged = false;
	static Unit chargeTarget;
	static Unit[] buttonUnits;
	public static boolean buttonsVisible;
	private static boolean buttonsDirty;
	static boolean buttonsLocked;
	private boolean pressed = false;
	public static Unit pressedButton;
	private static Unit[] waypointUnits;
	private static Unit[] sortedUnits;
	private static Unit[] visibleUnits;
	public static int[] pathNodes;
	private static int[] pathCosts;
	private static int[] pathState;
	private static int pathLength;
	private static int pathIndex;
	public static int[] routeNodes;
	private static int routeLength;
	private static int routeFromX;
	private static int routeFromY;
	private static int routeTarget;
	private static int routeCost;
	private static boolean routeFound;
	private static int routeSteps;
	public static boolean messageShown;
	private static String messageText;
	private static boolean messagePending;
	private static int messageTimer;
	static Unit speaker;
	static int speakerX;
	static int speakerY;
	static int speakerTimer;
	static int messageLine;
	public static byte[] messageBuffer;
	static int[] messageRect;
	int layer = GameConfig.defaultLayer;
	private static boolean barDirty;
	public static int barValue;
	public static int healthMeter;
	public static int energyMeter;
	public static int ammoMeter;
	public static int shieldMeter;
	public static int bonusMeter;
	private static int arcStep;
	private static int[] meterLayout;
	private static boolean meterDirty;
	private static int iconSize;
	private static int[] iconSizes;
	public static boolean showGrid;
	public static boolean showBoxes;
	public static Unit selectedTarget;
	public static Unit hoverTarget;
	public static Unit lockedTarget;
	public static int targetCount;
	public static int[] targetIds;
	public static boolean targetLocked;
	public boolean locked = false;
	public static boolean trackingTargets;
	public int range = 450;
	static final int[] defaultLayout;
	public static boolean dragging;
	public static long dragStart;
	public static boolean dragMoved;
	static int dragDistance;
	private int[] cachedBounds;
	boolean touched = false;
	boolean released = false;
	public boolean selected = false;
	public static boolean multiSelect;
	public static boolean autoDeselect;
	private static int touchX;
	private static int touchY;
	private static int touchStartX;
	private static int touchStartY;
	private static int touchId;
	private static boolean touchDown;
	private static boolean touchMoved;
	private static boolean touchUp;
	public static Unit touchedUnit;
	private static boolean touchHandled;
	private boolean highlighted = false;
	private static int hoverX;
	private static int hoverY;
	private boolean hovered = false;
	private static boolean hoverLocked;
	public boolean finished = false;
	int maxDistance = 320;
	static int[] sortKeys;
	static int[] sortOrder;
	static int[] sortBuffer;
	static boolean sorted;
	static boolean sortPending;
	static int sortCount;
	static Unit[] spawnedUnits;
	static int spawnedCount;
	static Unit[] effectUnits;
	static int effectCount;
	static Unit[] overlayUnits;
	static int overlayCount;
	static Unit lastUnit;
	public static boolean sceneFrozen;
	public static boolean arrowsHidden;
	public static boolean limitArrows;
	public static boolean bossMode;
	public static boolean hudHidden;
	public static boolean cameraLocked;
	public static boolean inputBlocked;
	public static boolean autoScroll;
	public static boolean skipIntro;
	public static boolean screenShake;
	public static boolean endingReached;
	int level;
	int maxHp;
	static int flashTimer;
	int baseY;
	int baseX;
	static int[] scratchBounds = new int[4];
	static int handledCount;
	public static boolean clipSaved = false;
	static Unit heldUnit;
	static boolean zoomEnabled;
	static boolean renderPending;
	static boolean wrapEnabled;
	static int bonusValue;
	public static boolean flagged;
	public static Unit spawnAnchor;
	public boolean childrenReady = false;
	private int[] path;
	boolean isRouting = false;
	public static boolean minigameFailed;
	public static boolean armed;
	public static Unit dragTarget;
	private boolean wasRouting = false;
	private static boolean isActive;
	int accelerationX;
	int accelerationY;
	int offsetX;
	int offsetY;
	public int previousState;
	public int frame;
	public int hitPoints;
	public static boolean alwaysAttack;
	public static boolean autoAttack;
	public static boolean autoPlay;
	public static boolean fastForward;
	public static boolean altHeld;
	public static boolean buildMode;
	public static boolean allowMove;
	public static boolean allowBuild;
	public static boolean boostHeld;
	public static boolean cancelHeld;
	public static int frameCounter;
	private static boolean trackingEnabled = true;
	private int lastMotionFrame = -1;
	private static int allocPeak;
	static int[] scratchRect = new int[4];
	private static int[] flagsTable = null;
	private static byte[] table18Flat;
	private static byte[] table19Flat;
	static boolean dirtyFlag;
	static int alarm;
	static int gravity;
	static int targetSlot;
	public boolean dirty = false;
	public boolean dirty2 = false;
	static int[] frameScratch = new int[4];
	public static int maxAttr;
	static Unit[] pool;
	public static boolean stateLocked;
	public static boolean skipUpdate;
	public static boolean skipDraw;
	int variant;
	int posZ;
	int velocityX;
	int velocityY;
	static int hoveredTile;
	static int prevAnimState;
	static int scanRadius;
	static int pendingCmd;
	static int frameCounter2;
	static int frameCounter3;
	static int receiveCount;
	static int globalCounter;
	// Units
	static Unit[] unitPool;
	static Unit[] pendingUnits;
	static int[] drawInts = new int[4];
	public static boolean holdFlag;
	public static boolean lockFlag;
	public static boolean skipFlag;
	public static boolean waitFlag;
	public static boolean readyFlag;
	int depth;
	static int[] pointBuffer = new int[2];
	private static int[] bufferBounds = new int[4];
	static int tick;
	// Vertical camera anchor held while no target is found; -1 when unset.
	private static int lockedAnchorY = -1;
	static boolean alertOn;
	private static int gateLimit;
	static Unit cursor;
	static boolean bonusTimer;
	static boolean orderAvailable;
	static int fireRateScale;
	static int hitCount;
	static int globalFlags;
	static int ignoreMask;
	static int cmdArg1;
	static Unit[] allUnits;
	static Unit[] unitTable;
	static Unit[] spawnQueue;
	static int activeCount;
	static int[] workRect = new int[4];
	public static boolean menuKey;
	public static boolean auxKey;
	int baseHealth;
	int[] extraStats = null;
	public int ticks;
	static int[] tmpPair = new int[2];
	static int sideTile;
	static int frameClock;
	static boolean leftLocked;
	static boolean rightLocked;
	static boolean inputLocked;
	static boolean menuOpen;
	static boolean soundReady;
	static boolean alarmTriggered;
	static int groundTile;
	public static boolean ignoreTarget;
	static Unit hover;
	static boolean pushLeft;
	public static int[] corridor;
	static boolean hasTarget;
	static boolean alarmTimer;
	static int delay;
	private boolean initDone = false;
	static Unit[] allyUnits;
	static int allyCount;
	static Unit secondaryUnit;
	static boolean suspended = false;
	public static boolean keyUp;
	public static boolean keyDown;
	public static boolean keyFire;
	public static boolean keyUpAlt;
	public static boolean keyDownAlt;
	public static boolean keyFireAlt;
	public static boolean keySoft;
	int life;
	int accelX;
	int accelY;
	static int globalTimer;
	static int globalPhase;
	private static int delayAccum;
	static boolean needsRedraw;
	static boolean needsSort;
	static boolean needsCleanup;
	static boolean autoMode;
	static boolean hasPendingWait;
	static int[] mirrorMask;
	static Unit[] candidates;
	public static boolean queuedCommand;
	private static boolean waitingForTarget;
	static Unit[] freeUnits;
	static Unit cameraTarget;
	static int[] rectBuffer = new int[4];
	int fallTime;
	public int markX;
	public int markY;
	public int markState;
	static int currentTile;
	static int leftFootTile;
	static int rightFootTile;
	static boolean scrollLocked;
	public static boolean cameraFollow = false;
	static boolean loaded;
	public static boolean hardLanding;
	static boolean boostLeft;
	private boolean overSpeed = false;
	public static Unit confirmButton;
	private static Unit[] arrowButtons;
	private static Unit[] digitDisplays;
	private static Unit[] lockSlots;
	public static int[] slotIds;
	private static int[] secretCode;
	private static int[] enteredCode;
	private static int selectedSlot;
	private static int anchorId;
	public static int[] puzzleInfo;
	private static int attemptCount;
	private static int successScene;
	private static int failScene;
	private static int resultTimer;
	private static int puzzleMark;
	private static boolean codeCorrect;
	private static int helpScroll;
	public static boolean helpVisible;
	private static String helpText;
	private static boolean codeDistinct;
	public static int multiKills;
	public static boolean puzzleOver;
	public static boolean codeReady;
	static Unit[] pendingObjects;
	static Unit[] drawList;
	public static boolean allowJump;
	public static int[] tempInts = new int[4];
	int width;
	int height;
	int linkedFlags;
	static int scrollX;
	static int scrollY;
	static int shakeTimer;
	public static boolean hudVisible = true;
	public static boolean mapVisible = false;
	public static boolean cutsceneActive = false;
	private static int bonusPoints;
	static Unit fade;
	static int levelIndex;
	static boolean playerFlagSet;
	static boolean promptShown;
	static boolean altPromptShown;
	static boolean frozen;
	static int waveIndex;
	static boolean waveActive;
	static int waveTimer;
	static int scrollDirection;
	static boolean bossDefeated;
	static Unit bossUnit;
	static int bossHealth;
	public static boolean bossVisible;
	static boolean switchOn;
	static boolean fadeRequested;
	static boolean reverseMode;
	public static int[] pendingEvent;
	private static int mappingMode;
	private static int mappingFrom;
	private static int mappingTo;
	private static int waitTicks;
	static Unit lastSender;
	static int lastCommand;
	static int lastArg1;
	static int lastArg2;
	private static int lastArg3;
	public static byte[] saveBuffer;
	public static boolean skipRequested;
	private boolean activated = false;
	public int animIndex;
	public int stateTimer;
	static int[] buffer2 = new int[4];
	static int[] grid = new int[2];
	static boolean fired;
	static boolean alive;
	static int wallCell;
	public static byte[] buffer;
	public static boolean minigameWon;
	static Unit levelOwner;
	public static boolean vibrationEnabled;
	public static boolean cheatsEnabled;
	public static boolean levelComplete;
	static boolean gameOver;
	public static boolean bossActive;
	public static boolean dialogOpen;
	public static int pendingCommand = -1;
	static int[] scratchPair = new int[2];
	static int[] probeRect = new int[4];
	private static int[] tempBounds = new int[4];
	static boolean blockedLeft;
	static boolean blockedRight;
	static boolean settled;
	static boolean triggerAll;
	static Unit partner;
	private static boolean pendingRetreat;
	static int spareCount;
	static Unit[] spareUnits;
	static int extraCount;
	static Unit[] extraUnits;
	static int[] spareRect = new int[4];
	public static boolean enabled;
	public static boolean active;
	public static boolean ready;
	public static boolean blocked;
	public static boolean muted;
	public static boolean started;
	public static boolean waiting;
	public static boolean smokeSound;
	public int mode;
	// Scratch buffers
	static int[] slideResult = new int[4];
	static int[] hitPoint = new int[2];
	private static int[] otherBounds = new int[4];
	private static int[] worldBounds = new int[4];
	// Other variables
	static int counter;
	static int total;
	static int limit;
	static int offset;
	static int stamp;
	static int marker;
	static int difficulty;
	static boolean pending;
	static boolean hitsDisabled;
	static int phase;
	public static boolean stageTrigger;
	static boolean debugDraw;
	static Unit lastAttacker;
	private static int rangeParam;
	private static int[] attackRanges;
	private static boolean rallyMode;
	private static int rallyPoint;
	private static int[] rallyPointByDifficulty;
	static boolean actionDone;
	static int pauseTimer;
	static int cmdArg2;
	private static int cmdArg3;
	public static boolean lockedInput;
	static boolean focusWasHostile;
	public static boolean debugOverlay = false;
	private static boolean wasAttacked;
	private static boolean isLocked;
	private static boolean isPrepared;
	public boolean flash = false;
	static Unit[] unitSlots;
	static Unit[] unitCache;
	public static boolean keyLeft;
	public static boolean keyRight;
	public static boolean keyJump;
	public static boolean keyAction;
	public static boolean keySelect;
	public static boolean keyBack;
	static boolean escapeReady;
	private static int aimAngle;
	private static int aimX;
	private static int aimY;
	private static int pivotX;
	private static int pivotY;
	private static boolean pendingExit;
	private boolean pendingRelease = false;
	private static int homeX;
	private static int homeY;
	private static boolean retreating;

	static {
		int[] steps = {30, 10, 4};
		int[] colors = {-1996488705, -1426063361};
		selectedUnit = null;
		wallHitY = 0;
		helpShown = false;
		shootLocked = false;
		clipping = false;
		isPaused = false;
		pendingAction = false;
		selectedOnly = false;
		autoFire = false;
		frontLineBattle = false;
		allowBattleRouting = false;
		firstBattle = false;
		playerScale = 256;
		lastRange = -1;
		inBattle = false;
		battleOver = false;
		battlePaused = false;
		battleRange = 2048;
		battleLocked = false;
		battleStarted = false;
		slowMotion = false;
		halfSpeed = false;
		speedScale = 256;
		markerInfo = new int[4];
		chargingInitial = false;
		chargeMax = 90;
		chargeTarget = null;
		candidates = new Unit[32];
		buttonsVisible = false;
		buttonsDirty = false;
		buttonsLocked = false;
		pathState = new int[]{0, 0, 0};
		routeFromX = -1;
		routeFromY = -1;
		routeTarget = -1;
		routeCost = Integer.MIN_VALUE;
		routeFound = false;
		messageShown = false;
		messageText = null;
		messagePending = false;
		speaker = null;
		messageBuffer = new byte[64];
		messageRect = new int[4];
		barDirty = false;
		healthMeter = 15;
		energyMeter = 15;
		ammoMeter = 15;
		shieldMeter = 15;
		bonusMeter = 15;
		rangeParam = 30 * Trig.fullTurn / 360;
		attackRanges = new int[]{3, 0, 30, 1, 30, 250, 0, 250, 320};
		iconSize = 36;
		rallyPointByDifficulty = new int[]{36, 28, 21};
		showGrid = false;
		showBoxes = false;
		int[] origin = {0, 0, defaultY};
		targetLocked = false;
		trackingTargets = false;
		defaultLayout = new int[]{3, 0, 50, 1, 0, defaultY};
		multiSelect = false;
		autoDeselect = true;
		touchX = -1;
		touchId = -1;
		touchDown = false;
		touchMoved = false;
		touchUp = false;
		touchedUnit = null;
		touchHandled = false;
		hoverX = -1;
		hoverY = -1;
		hoverLocked = false;
		sorted = false;
		sortPending = false;
	}

	public Unit() {
	}

	final boolean isSpecialType() {
		return kind == -8 || kind == -4;
	}

	public final void update() {
		if (hasFlagBits(524288)) {
			setSolid(false);
			computeBounds();
			ActorLogic.handleEvent(this, 11, -1, -1);
			return;
		}

		removeState(262144);
		lastUpdated = this;

		if (!GameScreen.blocked && GameScreen.animating) {
			Unit unit = this;
			boolean canInteract = (kind == -6 && unit.stateGroup == 25) || unit.kind == 55
					|| unit.kind == 48 || unit.kind == 64 || unit.kind == -14
					|| (unit.kind == 84 && unit.hasAttribute(128));
			if (!canInteract) return;
		}

		if ((null == ActorLogic.findSelectedItem() || kind == 0 || kind == 71 || kind == 17)
				&& (kind != 71 || !GameScreen.hasActiveBlock())) {
			ActorLogic.updateMovement(this);
			this.computeBounds();
			ActorLogic.handleEvent(this, 0, -1, -1);
		}
	}

	final void wakeIfOnScreen() {
		if (hasFlagBits(262144) && ActorLogic.isOnScreen(this))
			removeState(262144);
	}

	// The player uses the pending one-shot scale, which is then reset.
	static void clearSpriteState(Unit unit) {
		if (unit == player) {
			applyScale(unit, playerScale);
			playerScale = 256;
			return;
		}
		applyScale(unit, 256);
	}

	private static void applyScale(Unit unit, int scaleArg) {
		int scale = scaleArg;
		if (GameScreen.bossHp > 0)
			return;
		if (halfSpeed)
			scale = 128;
		else if (slowMotion && unit.isSolid())
			scale = 42;
		else if (speedScale != 256)
			scale = speedScale;
		if (unit.sprite != null)
			if (Trig.frameDelta >= 82 || Trig.frameDelta <= 42) {
				int scaled = (scale == 256) ? Trig.frameDelta : ((Trig.frameDelta * scale) >> 8);
				unit.sprite.update(scaled);
			} else {
				int scaled = (scale == 256) ? Screen.scaleB : ((Screen.scaleB * scale) >> 8);
				unit.sprite.update(scaled);
			}
	}

	/**
	 * Returns the first unit found with the given group ID
	 */
	public static Unit findUnit(int id) {
		if (id >= 0) {
			for (int i = 0; i < playerUnitCount; i++) {
				final Unit unit = playerUnits[i];
				if (unit.groupId == id)
					return unit;
			}
		}
		return null;
	}

	final void remove()
	{
		Unit unit = this;

		ActorLogic.handleEvent(unit, 9, 0, 0);

		if (unit.hasFlagBits(2097152) && unit.groupId < -1000)
			allocCount--;

		unit.flags |= 0x100000;

		Unit self = unit;
		// Drop every reference the player still holds to this unit.
		if (player != null) {
			if (player.children[7] == self)
				player.children[7] = null;
			if (player.children[8] == self)
				player.children[8] = null;
			if (player.children[9] == self)
				player.children[9] = null;
			if (player.children[10] == self)
				player.children[10] = null;
			if (player.children[11] == self)
				player.children[11] = null;
			if (player.parent == self)
				player.parent = null;
		}

		destroyUnit(unit);
	}

	final boolean isVisible() {
		final int fValue = this.flags;

		if (kind == 6 && (fValue & 0x100) != 0) {
			return true;
		}

		if ((fValue & 0x100) == 0 && ((fValue & 0x800000) == 0 || !isTargetVisible(this))
				&& ((fValue & 0x800000) != 0 && GameScreen.bannerUnit != null || !ActorLogic.isOnScreen(this)))
			return false;

		return true;
	}

	static void reset()
	{
		tmpUnit = null;
		playerUnits = new Unit[200];
		playerUnitCount = 0;
		neutralUnits = new Unit[200];
		unitCount = 0;
		activeUnits = new Unit[100];
		actorCount = 0;
		projectiles = new Unit[100];
		pendingCount = 0;
	}

	// Moves the last entry into the freed slot and clears the tail.
	static void destroyUnit(Unit unit) {
		Unit[] list = playerUnits;
		int count = playerUnitCount;
		int idx = -1;
		for (int i = 0; i < count; i++) {
			if (list[i] == unit) {
				idx = i;
				break;
			}
		}
		if (idx != -1) {
			if (count > 0 && idx < count) {
				count--;
				list[idx] = list[count];
			}
			for (int i = count; i < list.length; i++)
				if (list[i] != null)
					list[i] = null;
		}
		playerUnitCount = count;
	}

	/**
	 * Quicksorts the units in [left, right] into drawing order.
	 */
	static void sortUnits(Unit[] units, int left, int right) {
		int last;
		for (; left < right; left = last + 1) {
			last = left;
			for (int k = left + 1; k <= right; k++) {
				Unit currentUnit = units[k];
				Unit pivotUnit = units[left];

				boolean isSmaller;
				if (currentUnit.kind == 502)
					isSmaller = true;
				else if (pivotUnit.kind != 504 && pivotUnit.kind != 502) {
					if (currentUnit.kind == 504)
						isSmaller = true;
					else if (currentUnit.isSpecialTypeId() && !pivotUnit.isSpecialTypeId())
						isSmaller = true;
					else if (!currentUnit.isSpecialTypeId() && pivotUnit.isSpecialTypeId())
						isSmaller = false;
					else
						isSmaller = pivotUnit.computePackedKey() > currentUnit.computePackedKey();
				} else {
					isSmaller = false;
				}

				if (isSmaller) {
					last++;
					swapUnits(units, last, k);
				}
			}
			swapUnits(units, last, left);
			sortUnits(units, left, last - 1);
		}
	}

	private static void swapUnits(Unit[] units, int i, int j) {
		tmpUnit = units[i];
		units[i] = units[j];
		units[j] = tmpUnit;
		tmpUnit = null;
	}

	public final void init(int kind, int[] p) {
		init(kind, p, null);
	}

	public final void init(int kind, int[] p, BitmapFont src) {
		init(kind, p, src, true);
	}

	/**
	 * Initializes a unit from its parameter array: position, flags, scratch storage,
	 * animation and the per-kind timer.
	 */
	public final void init(int kind, int[] p, BitmapFont src, boolean allocScratch) {
		this.kind = kind;
		groupId = p[0];
		lastX = posX = p[1];
		lastY = posY = p[2];
		fixedPosX = posX << 8;
		fixedPosY = posY << 8;
		syncPosition();
		flags = p[4];
		attrFlags = p[5];
		drawDepth = 200;
		params = p;

		if (kind == -17 || kind == -7)
			allocScratch = true;

		if (!isSpecialTypeId()) {
			if (allocScratch) {
				Unit unit = this;
				int num = resolveTableValue(this.kind, 17);
				int num2 = lookupFirstTable(unit.kind, 17);
				if (num > 0) {
					unit.children = new Unit[num];
				}
				if (num2 > 0) {
					unit.stats = new int[num2];
				}
			}
			if (src == null && kind > -1 && kind < 500) {
				int tid = ActorLogic.sheetForKind(kind, p);
				if (tid != -1)
					src = GameScreen.fonts[tid];
			}
			if (src != null) {
				if (!allocScratch && sprite != null)
					sprite.setSpriteSet(src);
				else
					sprite = new Animation(src, posX, posY);
				if (sprite != null)
					playAnim(p[3]);
			}
		}

		computeBounds();
		if (kind > -1 && kind < 500) {
			enterState(0, 0);
		}

		if (GameScreen.isStageTypeTwo()) {
			posX = (p[1] << 8);
			posY = 0;
			drawDepth = (p[2] << 8);
		}

		switch (kind) {
		case -8:
		case -2:
			drawDepth = 202;
			break;
		case -6:
			addState(131328);
			drawDepth = 1000;
			break;
		case -4:
			addState(131328);
			playAnimThen(sprite.animId, -1);
			break;
		case 0:
		case 26:
			GameScreen.player = this;
			player = this;
			drawDepth = 201;
			flags |= 0x20100;
			enterState(65536, 0);
			player.stats[46] = 90;
			ActorLogic.onPlayerCreated(this);
			break;
		case 1:
			break;
		case 6:
			drawDepth = this.params[9];
			break;
		case 7:
			drawDepth = this.params[8];
			break;
		case 9:
			flags |= 0x100;
			break;
		case 11:
			drawDepth = p[12];
			break;
		case 12:
			if (!GameScreen.isStageTypeTwo())
				drawDepth = this.params[12];
			break;
		case 13:
			stats[3] = this.params[11];
			drawDepth = this.params[12];
			break;
		case 22:
			drawDepth = this.params[16];
			break;
		case 30:
			drawDepth = 201;
			break;
		case 31:
			drawDepth = 21;
			break;
		case 45:
			drawDepth = 20;
			break;
		case 48:
			if (this.params[6] != 0)
				drawDepth = this.params[6];
			else
				drawDepth = 202;
			break;
		case 50:
			drawDepth = 11;
			addState(131072);
			break;
		case 59:
			stats[0 + lookupFirstTable(kind, 16)] = 45;
			stats[1 + lookupFirstTable(kind, 16)] = 15;
			break;
		case 62:
			break;
		case 65:
			drawDepth = this.params[7];
			break;
		case 71:
			drawDepth = 202;
			break;
		case 76:
			drawDepth = 31;
			if (this.params[3] == 1)
				drawDepth = 19;
			addState(8388608);
			break;
		case 89:
			if (this.params[6] != 0)
				drawDepth = this.params[6];
			else
				drawDepth = 202;
			if (this.params[9] != 0)
				setSlotValue(this.params[9]);
			if ((!hasAttribute(16) && this.params[11] <= -1
					|| this.params[8] == 0 && !hasAttribute(1) && !hasAttribute(2))
					&& !hasFlagBits(32) && !hasAttribute(32)) {
				addState(40);
			}
			if (this.params[11] > -1)
				removeState(40);
			break;
		case 500:
			drawDepth = 0;
			break;
		case 503:
			drawDepth = 41;
			Trig.setLayerPosition(0, posX, posY);
			break;
		case 504:
			drawDepth = 31;
			Trig.setLayerPosition(1, posX, posY);
			break;
		default:
			break;
		}
	}

	final boolean isSpecialTypeId() {
		return kind == 504 || kind == 502 ||
			(kind == 89 && hasFlagBits(2048));
	}

	private static void loadSettings() {
		savedA = Trig.readA(Trig.stateSlot);
		savedB = Trig.readB(Trig.stateSlot);
		savedC = Trig.readC(Trig.stateSlot);
		savedD = Trig.readD(Trig.stateSlot);
	}

	private static void saveSettings() {
		int a = savedA;
		int b = savedB;
		int c = savedC;
		int d = savedD;
		Trig.writeSlot(Trig.stateSlot, a, b, c, d, true);
	}

	public static void requestReset() {
		pendingReset = true;
	}

	// Samples the input state for this frame, or clears it once after a reset request.
	public static void updateInputs() {

		if (pendingReset) {
			pendingReset = false;
			clearInputs(true);
			return;
		}

		upLeftButton = 7;
		downLeftButton = 13;
		downRightButton = 15;
		upRightButton = 9;
		buttonUp = 1;
		buttonDown = 2;

		upLeftHeld = Trig.isHeld(upLeftButton) || Trig.isHeld(3) && Trig.isHeld(1);
		upRightHeld = Trig.isHeld(upRightButton) || Trig.isHeld(4) && Trig.isHeld(1);
		upPressed = Trig.isPressed(buttonUp) || Trig.isPressed(8);
		downPressed = Trig.isPressed(buttonDown) || Trig.isPressed(14);
		upHeld = Trig.isHeld(buttonUp) || Trig.isHeld(8);
		downHeld = Trig.isHeld(buttonDown) || Trig.isHeld(14);
		altPressed = Trig.isPressed(buttonAlt);
		upLeftPressed = Trig.isPressed(upLeftButton);
		upRightPressed = Trig.isPressed(upRightButton);
		leftKey = Trig.isHeld(3) || Trig.isHeld(10);
		rightKey = Trig.isHeld(4) || Trig.isHeld(12);
		leftPressed = Trig.isPressed(3) || Trig.isPressed(10);
		rightPressed = Trig.isPressed(4) || Trig.isPressed(12);
		fireReleased = Trig.isTapped(5) || Trig.isTapped(11);
		firePressed = Trig.isPressed(5) || Trig.isPressed(11);
		fireHeld = Trig.isHeld(5) || Trig.isHeld(11);
		downLeftKey = Trig.isPressed(downLeftButton);
		downRightKey = Trig.isPressed(downRightButton);
		specialKey = Trig.isHeld(16) || Trig.isPressed(16);
		specialKeyAlt = Trig.isHeld(17) || Trig.isPressed(17);

		int key = Trig.getKey();
		keyCounter++;
		if (key != -1) {
			if (key != lastKeyCode || keyCounter >= 2) {
				lastKeyCode = key;
			}
			keyCounter = 0;
		}
	}

	public static void clearInputs(boolean update) {
		upPressed = false;
		downPressed = false;
		upHeld = false;
		downHeld = false;
		altPressed = false;
		upLeftPressed = false;
		upRightPressed = false;
		upLeftHeld = false;
		upRightHeld = false;
		leftKey = false;
		rightKey = false;
		leftPressed = false;
		rightPressed = false;
		firePressed = false;
		fireReleased = false;
		fireHeld = false;
		downLeftKey = false;
		downRightKey = false;
		specialKey = false;
		if (update)
			Trig.clearKeys();
	}

	/**
	 * Copies the bounds into out, stretched by the current per-frame movement.
	 */
	private int[] toWorldRect(int[] out) {
		int[] b = bounds;
		System.arraycopy(b, 0, out, 0, 4);
		out[0] = Math.min(out[0] + (moveStepX >> 8), out[0]);
		out[2] = Math.max(out[2] + (moveStepX >> 8), out[2]);
		out[1] = Math.min(out[1] + (moveStepY >> 8), out[1]);
		out[3] = Math.max(out[3] + (moveStepY >> 8), out[3]);
		return out;
	}

	/** Copies the bounds into out, moved to the given fixed-point offset. */
	private int[] offsetBounds(int[] out, int x1, int y1) {
		int[] b = bounds;
		System.arraycopy(b, 0, out, 0, 4);
		out[0] += ((x1 + fixedPosX) >> 8) - posX;
		out[2] += ((x1 + fixedPosX) >> 8) - posX;
		out[1] += ((y1 + fixedPosY) >> 8) - posY;
		out[3] += ((y1 + fixedPosY) >> 8) - posY;
		return out;
	}

	/** Mirrors the matched box for the current frame and adds the frame offset. */
	private void applyFrameBoxOffsets(int subFrameX) {
		Unit unit = this;

		int frameNo = unit.sprite.animId;
		int frameSelect = unit.sprite.frameIndex;

		int offsetX = unit.sprite.renderer.getOffsetX(frameNo, frameSelect);
		int offsetY = unit.sprite.renderer.getOffsetY(frameNo, frameSelect);

		final int mirrorFlags = unit.sprite.renderer.getTransform(frameNo, frameSelect, unit.sprite.transform);
		final boolean mirrorX = (mirrorFlags & 1) != 0;
		final boolean mirrorY = (mirrorFlags & 2) != 0;

		for (int i = 0; i < 2; i += 2) {
			frameBox[i] = (frameBox[i]) * 100 / 100;
			frameBox[i + 1] = (frameBox[i + 1]) * 100 / 100;

			if (mirrorX) frameBox[i] = -frameBox[i];
			if (mirrorY) frameBox[i + 1] = -frameBox[i + 1];

			if (unit.hasFlagBits(1)) frameBox[i] -= (offsetX) * 100 / 100;
			else frameBox[i] += (offsetX) * 100 / 100;

			if (unit.hasFlagBits(2)) frameBox[i + 1] -= (offsetY) * 100 / 100;
			else frameBox[i + 1] += (offsetY) * 100 / 100;
		}
	}

	final boolean findFrameBox(int limitFrame) {
		if (sprite.renderer.getFrameBox(sprite.currentFrame(), frameBox, 0, limitFrame) != null) {
			applyFrameBoxOffsets(1);
			return true;
		}
		return false;
	}

	final boolean matchesFrame(int limitFrame, int canCrit) {
		int frame = sprite.renderer.findFrame(sprite.animId, canCrit);
		if (sprite.renderer.getFrameBox(frame, frameBox, 0, -1) != null) {
			if (kind == 58) {
				// Only flips horizontally, without the frame offset.
				if (hasFlagBits(1)) {
					frameBox[0] = -frameBox[0];
					frameBox[2] = -frameBox[2];
				}
			} else {
				applyFrameBoxOffsets(1);
			}
			return true;
		}
		return false;
	}

	static boolean isTwoStage() {
		if (GameScreen.isStageTypeTwo())
			return true;
		return false;
	}

	final boolean enterState(int rangeId) {
		return ActorLogic.moveTo(this, stateGroup, rangeId, -1, ActorLogic.NO_STATE);
	}

	final boolean enterState(int x1, int y1) {
		return ActorLogic.moveTo(this, x1, y1, -1, ActorLogic.NO_STATE);
	}

	final void accelerateForward() {
		if (isMirrored()) {
			setAcceleration(-113, 0);
		} else {
			setAcceleration(+113, 0);
		}
	}

	final void setOffsetDirection(int offsetX, int offsetY) {
		final Unit unit = this;
		if (isMirrored()) {
			offsetX = -offsetX;
		}
		if (unit.hasFlagBits(2)) {
			offsetY = -offsetY;
		}
		unit.setFrameOffsets(offsetX, offsetY);
	}

	public final void draw(){

		if ((this.flags & 1024) != 0) {
			if(!ActorLogic.isDepthKind(this)){
				if(anchor==-9999){
					anchor = this.posX<<1;
				}
				int dist = (GameScreen.offsetX - anchor)/2;
				this.posX = anchor + dist;  // Simulate Parallax Effect
			}
		}
		if (sprite != null) {
			sprite.transform = (flags & 7);
		}

		switch (kind) {
			case -14: {
				for(int p=1;p<this.path.length/2;p++){
					if(this.path[(p-1)<<1] >= 0 && this.path[(p-1)<<1] <= Screen.screenWidth
							&& this.path[((p-1)<<1)+1] >=0 && this.path[((p-1)<<1)+1] <= Screen.screenHeight){
						Trig.graphics.setColor(this.params[4]);
						Trig.drawLine(Trig.graphics, this.path[(p-1)<<1], this.path[((p-1)<<1)+1],
								this.path[p<<1], this.path[(p<<1)+1], true);
						if(p>1){
							Trig.drawLine(Trig.graphics, this.path[(p-2)<<1], this.path[((p-2)<<1)+1],
									this.path[p<<1], this.path[(p<<1)+1], true);
						}
						if(this.params[5]==8){
							ActorLogic.showEffect(( this.path[(p-1)<<1]+this.path[p<<1])/2-5,
									(this.path[((p-1)<<1)+1] + this.path[(p<<1)+1])/2,285211243);
						}else if(this.params[5]==4){
							ActorLogic.showEffect(( this.path[(p-1)<<1]+this.path[p<<1])/2-5,
									(this.path[((p-1)<<1)+1] + this.path[(p<<1)+1])/2,285147136);
						} else{
							ActorLogic.showEffect(( this.path[(p-1)<<1]+this.path[p<<1])/2-5,
									(this.path[((p-1)<<1)+1] + this.path[(p<<1)+1])/2,268435711);
						}
					}
				}
				break;
			}
			case -13: {
				switch (this.stats[13]) {
					case 1:{
						this.sprite.posX=this.posX - GameScreen.offsetX;
						this.sprite.posY=this.posY - GameScreen.offsetY;
						this.sprite.draw();
					}
				}
				break;
			}
			case -10:{

				if(this.stateGroup == 3 || 4==this.stateGroup || (this.getZoom()>>8)!=0) {

					if(this.kind==-10 && GameScreen.screenId == 30){
						this.end();
					}
					if (this.sprite != null) {
						int tempY = this.zoomedY(0);
						int zoomedX = this.zoomedX(0);
						if(this.kind==-10
								&& (this.stateGroup==3 || 4==this.stateGroup  )
						){
							this.sprite.posX = this.posX;
							this.sprite.posY = this.posY;
						}else{
							this.sprite.posX = zoomedX;
							this.sprite.posY = tempY;
						}
						this.sprite.draw();
					}
				}
				break;
			}
			case -8: {
				int frame_temp = this.sprite.animId;
				if ((stats[8] != 7) && (stats[8] != 10 || (frame_temp > 25 && (frame_temp < 0 || frame_temp > 12)))) {
					if (stats[8] != 10 || frame_temp <= 25 || frame_temp >= 39) {
						if (stats[8] == 9) {
							this.prepareRender();
							if (isReversed()) {
								Trig.setClip(Trig.graphics, 0, 0, stats[17] - GameScreen.offsetX,
										Screen.screenHeight, true);
							} else {
								Trig.setClip(Trig.graphics, stats[17] - GameScreen.offsetX, 0,
										Screen.screenWidth, Screen.screenHeight, true);
							}
							ActorLogic.drawSprite(this);
							this.finishRender();
						} else {
							ActorLogic.drawSprite(this);
						}

						break;
					}

					this.prepareRender();
					if (stats[0] < stats[2]) {
						Trig.setClip(Trig.graphics, 0, 0, stats[2] - GameScreen.offsetX, Screen.screenHeight, true);
					} else {
						Trig.setClip(Trig.graphics, stats[2] - GameScreen.offsetX > 0 ? stats[2] - GameScreen.offsetX : 0,
								0, Screen.screenWidth, Screen.screenHeight, true);
					}
					ActorLogic.drawSprite(this);

					this.finishRender();

					if (frame_temp == 32) {
						this.drawSprite(35, 58, this.stats[2], player.posY,
								this.flags & 1, this.sprite.frameIndex);
					}

					break;

				}

				this.prepareRender();
				if (stats[0] < stats[2] && frame_temp>14 && frame_temp < 24) {
					Trig.setClip(Trig.graphics, 0, 0, stats[2] - GameScreen.offsetX, Screen.screenHeight, true);
				} else if (frame_temp>14 && frame_temp < 24) {
					Trig.setClip(Trig.graphics, stats[2] - GameScreen.offsetX > 0 ? stats[2] - GameScreen.offsetX : 0,
							0, Screen.screenWidth, Screen.screenHeight, true);

				}
				if(GameScreen.player.isMirrored() && frame_temp==18){
					frame_temp = 7;
				}
				int tempX = stats[0] - Trig.cameraOffsets[1][13];
				int tempY = stats[1] - Trig.cameraY();
				int countessX = stats[2] - Trig.cameraOffsets[1][13];
				int countessY = stats[3] - Trig.cameraY();
				int mielAngle = stats[6];
				int mielMoveX = 20;
				int mielMoveY = 20;
				if(frame_temp>=0 && frame_temp<=12){
					mielMoveX = 40;
					mielMoveY = 40;
				}

				// Draws the sprite repeatedly along the line towards the target
				while (ActorLogic.distance(tempX,tempY, countessX, countessY) > mielMoveX) {
					this.sprite.posX = tempX;
					this.sprite.posY = tempY;
					this.sprite.draw();
					tempX += mielMoveX * Trig.sine(mielAngle) >> 8;
					tempY += mielMoveY * Trig.sine(Trig.quarterTurn - mielAngle) >> 8;
				}
				this.sprite.posX = tempX;
				this.sprite.posY = tempY;
				this.sprite.draw();

				this.finishRender();
				this.drawSprite(35, 56, this.stats[2], this.stats[3],
						this.flags & 1, GameScreen.frameCounter
								% GameScreen.fonts[35].frameCount(56));

				break;
			}
			case -7: {

				ActorLogic.drawSprite(this);
				break;
			}
			case -6: {
				if (this.stateGroup == 8) {
					if(GameScreen.showPowerUp){
						this.drawSprite(8,1, GameScreen.offsetX+(Screen.screenWidth>>1)
								, (Screen.screenHeight>>1)+ GameScreen.viewBounds[1], 0, -1 );
					}
					break;
				}
				switch (this.stateGroup) {
					case 14:
						if(this.hasAttribute(4)){
							for (int i = 0; i < 5; i++) {
								this.drawSprite(10, 5,
										Trig.randomBetween(GameScreen.viewBounds[0], GameScreen.viewBounds[2])
										, GameScreen.offsetY+Trig.randomBetween(0, 30), 0,
										Trig.randomBetween(0, i + 1));
							}
						}
						if(this.hasAttribute(8)){

							for (int i = 0; i < 5; i++) {
								this.drawSprite(10, 5, Trig.randomBetween(GameScreen.viewBounds[0], GameScreen.viewBounds[2])
										, GameScreen.offsetY+Screen.screenHeight - Trig.randomBetween(0, 30), 0,
										Trig.randomBetween(0, i + 1) );
							}
						}
						if(this.hasAttribute(2)){
							for (int i = 0; i < 5; i++) {
								this.drawSprite(10, 5, GameScreen.offsetX+Screen.screenWidth - Trig.randomBetween(0, 30)
										,  Trig.randomBetween(GameScreen.viewBounds[1], GameScreen.viewBounds[3]), 0,
										Trig.randomBetween(0, i + 1) );
							}
						}
						if(this.hasAttribute(1)){
							for (int i = 0; i < 5; i++) {
								this.drawSprite(10, 5, GameScreen.offsetX+Trig.randomBetween(0, 30)
										, Trig.randomBetween(GameScreen.viewBounds[1], GameScreen.viewBounds[3]), 0,
										Trig.randomBetween(0, i + 1) );
							}
						}
						break;
					case 17:{
						GameScreen.fonts[22]
								.drawFrame(Trig.graphics, this.state, 0,this.posX - GameScreen.offsetX,this.posY - GameScreen.offsetY,0);
						break;
					}
				}
				break;
			}

			case -5: {
					if(this.sprite!=null){
						Unit.minigameFailed=true;
						ActorLogic.drawSprite(this);
					}
				break;
			}
			case -4: {
				if( this.getFont()== GameScreen.fonts[5] && this.sprite.animId==30){
					ActorLogic.drawSprite(this);
					for (int i = 0; i < 4; i++) {
						clearSpriteState(this);
					}
					return;
				}
				ActorLogic.drawSprite(this);

				break;
			}
			case -3:{

				if(this.children[0].kind!=45){
					Unit unit =  this.children[0];
					this.children[0].updateState();
					int tempX = getTargetX(unit);
					int tempY = getTargetY(unit);
					if(unit.hasTileFlag(13)){
						tempX =  GameScreen.offsetX+unit.zoomedX(0);
						tempY = GameScreen.offsetY+unit.zoomedY(10+unit.bounds[1]-unit.posY);

					}
					if(unit.kind!=16 || (unit.state!=10&&unit.state!=3)){
						this.setPosition(tempX,tempY);
					}

					ActorLogic.drawSprite(this);
				}

				break;
			}
			case -2:{

				if (this.stats[4] == 5) {

					if(this.sprite.animId==0) {
						int y_temp = Screen.screenHeight<<1;

						int xPoint = this.posX;
						int yPoint = this.posY;
						y_temp +=GameScreen.offsetY;
						for (int enemy = 0; enemy < Unit.actorCount; enemy++) {
							Unit unit = activeUnits[enemy];

							if(unit.kind==6){
								Unit.scratchBounds[0] = xPoint;
								Unit.scratchBounds[1] = yPoint;
								Unit.scratchBounds[2] = xPoint;
								Unit.scratchBounds[3] = yPoint+(Screen.screenHeight<<1);
								int[] line = Unit.scratchBounds;
								if (Trig.segmentsIntersect(line[0], line[1], line[2], line[3],
										unit.bounds[0], unit.bounds[1], unit.bounds[0], unit.bounds[3]) == 1
										|| Trig.segmentsIntersect(line[0], line[1], line[2], line[3],
										unit.bounds[2], unit.bounds[1], unit.bounds[2], unit.bounds[3]) == 1
										|| Trig.segmentsIntersect(line[0], line[1], line[2], line[3],
										unit.bounds[0], unit.bounds[1], unit.bounds[2], unit.bounds[1]) == 1
										|| Trig.segmentsIntersect(line[0], line[1], line[2], line[3],
										unit.bounds[0], unit.bounds[3], unit.bounds[2], unit.bounds[3]) == 1
								) {

									if(unit.bounds[1]<y_temp){
										y_temp = unit.bounds[1];
									}
								}
							}
						}

						this.drawSprite(13,9,this.posX, y_temp, this.flags & 1,
								GameScreen.frameCounter % GameScreen.fonts[13].frameCount(9));
					}
					ActorLogic.drawSprite(this);
				} else {
					ActorLogic.drawSprite(this);
				}
				break;
			}
			case 0:
			case 26: {
				if (flashTimer % 2 == 0 && flashTimer > 0) {
					this.drawUnitOverlay();
				}
				if (flashTimer > 0) {
					flashTimer--;
					break;
				}
				this.drawUnitOverlay();
				break;
			}
			case 3: {
				if (this.params[12] == 59) {
					this.drawDepth=202;
					int temp_color = (this.params[13]<<24)+(this.params[14]<<16)+(this.params[15]<<8)+(this.params[16]);
					Trig.setColorValue(temp_color);
					Trig.fillArea(Trig.graphics, this.posX - GameScreen.offsetX,
							this.posY - GameScreen.offsetY, this.params[6], this.params[7]);
					break;
				} else {
					ActorLogic.drawSprite(this);
				}
				break;
			}
			case 6: {
				if (this.children[0 + resolveTableValue(this.kind, 5)] != null) {

					int obj_x = this.children[0 + resolveTableValue(this.kind, 5)].posX;
					int obj_y = this.children[0 + resolveTableValue(this.kind, 5)].posY;
					int cam_x = this.posX;
					int cam_y = this.posY;
					if(this.hasAttribute(64)){
						this.path = this.buildPath(obj_x-Trig.cameraOffsets[1][13], obj_y-Trig.cameraY(),
								cam_x-Trig.cameraOffsets[1][13], cam_y-Trig.cameraY());
						Trig.graphics.setColor(14743039);
						for(int p=1;p<this.path.length/2;p++){
							if(this.path[(p-1)<<1] >= 0 && this.path[(p-1)<<1] <= Screen.screenWidth
									&& this.path[((p-1)<<1)+1] >=0 && this.path[((p-1)<<1)+1] <= Screen.screenHeight){
								Trig.drawLine(Trig.graphics, this.path[(p-1)<<1], this.path[((p-1)<<1)+1],
										this.path[p<<1], this.path[(p<<1)+1], true);
								if(p>1){
									Trig.drawLine(Trig.graphics, this.path[(p-2)<<1], this.path[((p-2)<<1)+1],
											this.path[p<<1], this.path[(p<<1)+1], true);
								}
							}
						}
					}
				}

				this.sprite.posX = this.posX - Trig.cameraOffsets[1][13];
				this.sprite.posY = this.posY - Trig.cameraY();
				this.sprite.draw();
				if(GameScreen.isStageSix()){
					Unit parentUnit = this;
					for(int enemy=0;enemy<Unit.actorCount;enemy++){
						if(Unit.activeUnits[enemy].kind==45) {
							parentUnit = Unit.activeUnits[enemy];
							break;
						}
					}
					if(parentUnit!=this && (parentUnit.sprite.animId==16 || parentUnit.sprite.animId==17)){
						Unit.scratchBounds =  parentUnit.offsetBounds(Unit.scratchBounds, 0);
						int aurealTop = (( Unit.scratchBounds[1]+ Unit.scratchBounds[3])>>1);
						Unit.scratchBounds[1]=aurealTop;
						Unit.scratchBounds[3]+=Screen.screenHeight;
						Trig.graphics.setColor(-1979711488);
						int center_x = (( Unit.scratchBounds[0]+ Unit.scratchBounds[2])>>1);
						int wide_temp = ( Unit.scratchBounds[2]- Unit.scratchBounds[0]);
						if(rectsOverlap(this.bounds, Unit.scratchBounds)){
							Trig.fillEllipse(center_x-Trig.cameraOffsets[1][13]-wide_temp/2 , this.bounds[1]-Trig.cameraY()-5, wide_temp, 10);
						}

						Unit.scratchBounds =  parentUnit.offsetBounds(Unit.scratchBounds, 1);
						aurealTop = (( Unit.scratchBounds[1]+ Unit.scratchBounds[3])>>1);
						Unit.scratchBounds[1]=aurealTop;
						Unit.scratchBounds[3]+=Screen.screenHeight;
						center_x = (( Unit.scratchBounds[0]+ Unit.scratchBounds[2])>>1);
						wide_temp = ( Unit.scratchBounds[2]- Unit.scratchBounds[0]);
						if(rectsOverlap(this.bounds, Unit.scratchBounds)){
							Trig.fillEllipse(center_x-Trig.cameraOffsets[1][13]-wide_temp/2 , this.bounds[1]-Trig.cameraY()-5, wide_temp, 10);
						}
					}
				}
				break;
			}

			case 7:
				if(this.params[11]>-1){
					this.sprite.renderer.setOverride(true);
					this.sprite.renderer.setPalette( this.params[11]);
				}
				ActorLogic.drawSprite(this);

				if(this.params[11]>-1){
					this.sprite.renderer.setOverride(false);
				}
				break;

			case 8: {
				if (this.hasAttribute(64)) {
					 int current = this.stats[0];
					 int total = this.stats[1];
					if (current > 0) {
						if (total <= current) {
							int resPumk = 188 + (8 * total / current); // 188-196
							int rand_color_idx = 2;
							if (player.isMirrored()) {
								rand_color_idx = 0;
							}
							GameScreen.setAnimation(resPumk, -1, GameScreen.actionPairs[rand_color_idx]);
						}
					}
				}
				break;
			}
			case 11: {
				int frame_temp = this.sprite.animId;

				if((this.flags & 0x400)==0 && (this.state<114 ||this.state>117)
						&& frame_temp!=24 && frame_temp!=23 && frame_temp!=102 && frame_temp!=86 && frame_temp!=33
						&& !player.hasFlagBits(33554432)){
					this.drawShadow(40, 15);
				}

				if (this.hasAttribute(8192)) {
					this.sprite.renderer.setPalette(1);
				} else if (this.params[6] == 3 && !this.hasAttribute(128)) {
					this.sprite.renderer.setPalette(2);
				} else {
					this.sprite.renderer.setPalette(0);
				}
				if (!this.hasFlagBits(1048576)) {
					ActorLogic.drawSprite(this);
				}
				break;
			}
			case 12: {

				int tempFont =this.params[14];
				if (GameScreen.findTileSet(tempFont) == null) {
					int tempY =this.posY - Trig.cameraY();
					int zoomedX = this.posX - Trig.cameraOffsets[1][13];
					if(this.hasAttribute(2)) {
						if((this.params[13] & 4)!=0){
							zoomedX = this.bounds[0]- Trig.cameraOffsets[1][13];
							tempY = this.bounds[1] - Trig.cameraY() ;
						}else{
							zoomedX = this.children[0].posX - Trig.cameraOffsets[1][13];
							tempY = this.children[0].bounds[1] - 30 - Trig.cameraY() ;
						}

					}else{
						if((this.params[13] & 2)!=0){
							zoomedX = this.children[0].posX-GameScreen.offsetX;
							tempY = this.children[0].bounds[1]-GameScreen.offsetY-20;
						}
					}

					if(player.hasFlagBits(33554432)) {
						tempY = player.bounds[3]-GameScreen.offsetY+20;
					}

					this.sprite.posX = zoomedX;
					this.sprite.posY = tempY;
					this.sprite.draw();
				}

				break;
			}

			case 13: {

				if(GameScreen.stageMode==0 && (GameScreen.screenId==30 && !Unit.flagged ||GameScreen.screenId==27)){
					break;
				}
				int temp_x, temp_y;
				if(GameScreen.isStageTypeTwo()){
					temp_x = this.posX - GameScreen.viewOriginX;
					temp_y = this.posY - GameScreen.viewOriginY;
				}else{
					temp_x = this.posX - Trig.cameraOffsets[1][13];
					temp_y = this.posY - Trig.cameraY();
				}

				this.sprite.posX = temp_x;
				this.sprite.posY = temp_y;
				this.sprite.draw();
				break;
			}
			case 22: {
				if (this.children[1] != null) {
					this.children[1].sprite.posX = this.children[1].posX - Trig.cameraOffsets[1][13];
					this.children[1].sprite.posY = this.children[1].posY - Trig.cameraY();
					if (this.children[1].sprite.animId == 72) {
						this.children[1].sprite.draw();
						if (this.children[1].sprite.frameIndex == this.children[1].sprite.frameCount() - 1) {
							this.children[1].playAnim(0);
						}
						Animation childSprite = this.children[1].sprite;
						if (Trig.frameInterval == 1000) {
							childSprite.update(1);
						} else {
							childSprite.update(Trig.frameDelta);
						}
					} else {
						// Shadow under the child, scaled by its height above this unit
						int width = this.bounds[2] - this.bounds[0];
						int center_x = (this.bounds[0] + this.bounds[2]) >> 1;
						int childY = this.children[1].posY;
						int scale = Math.min(100, Math.max(100 - (childY - this.posY) / 4, 50));
						int shadowWidth = width * scale / 100;
						int shadowHeight = scale * 20 / 100;
						Trig.fillEllipse(center_x - Trig.cameraOffsets[1][13] - shadowWidth / 2,
								childY - Trig.cameraY() - shadowHeight / 2, shadowWidth, shadowHeight);
					}
				}
				ActorLogic.drawSprite(this);
				break;
			}
			case 30: {

				if (this.hasAttribute(32) == false) {
					this.drawShadow(30,12);
				}
				ActorLogic.drawSprite(this);

				break;
			}
			case 40: {
				ActorLogic.drawSprite(this);
				if ((this.flags & 0x20) != 0) {
					return;
				}
				int tempX = this.posX - Trig.cameraOffsets[1][13];
				int tempY = this.posY - Trig.cameraY();
				int endY = this.stats[1] - Trig.cameraY();
				for (; tempY < endY; tempY += 4) {
					GameScreen.fonts[41].drawFrame(Trig.graphics, 3, 0, tempX, tempY, 0);
				}
				this.drawSprite(41, 2, this.stats[0], this.stats[1], 0, -1);
				if (this.hasAttribute(8) && this.state == 1 && !Unit.arrowsHidden
						&& (!Unit.limitArrows || this.stats[1] >= this.posY + this.params[7])) {
					if (this.stats[1] < this.posY + this.params[7]) {
						this.drawSprite(5, 71, player.posX, player.bounds[3] + 40, 0, this.sprite.frameIndex);
					}
					if (this.stats[1] >= this.posY + this.params[8]) {
						this.drawSprite(5, 70, player.posX, player.bounds[1] - 40, 0, this.sprite.frameIndex);
					}
				}
				break;
			}
			case 42: {

					int tempX = this.posX - Trig.cameraOffsets[1][13];
					int tempY = this.posY - Trig.cameraY();
					if(this.sprite!=null) {
						this.sprite.posX = tempX;
						this.sprite.posY = tempY;
						this.sprite.draw();
					}

					boolean is_connected =false;

					if (Unit.dragTarget == this && player.hasGlobalFlag(1)  && !this.isPlayerDead() &&
							(this.state == 4 || this.state == 6 || this.state == 2)) {
						is_connected = true;
					}
					if(isActive){
						if( player.sprite.animId==95 ){
							is_connected = true;
						}else{
							is_connected = false;
						}
						this.wasRouting =true;
					}

					if(GameScreen.isLinkMode() && !is_connected){
						Unit.dragTarget = this;
						is_connected = this.hasAttribute(Integer.MIN_VALUE);
					}

					if (is_connected) {

						int obj_x = GameScreen.player.posX+Unit.frameBox[0];
						int obj_y = GameScreen.player.posY +Unit.frameBox[1];

						int cam_x = Unit.dragTarget.posX;
						int cam_y = Unit.dragTarget.posY;
						this.isRouting = true;

						this.path = this.buildPath(obj_x-Trig.cameraOffsets[1][13], obj_y-Trig.cameraY(),
								cam_x-Trig.cameraOffsets[1][13], cam_y-Trig.cameraY());
						Trig.graphics.setColor(2669055);
						if(this.wasRouting){
							for(int p=1;p<this.path.length/2;p++){
								Trig.drawLine(Trig.graphics, this.path[(p-1)<<1], this.path[((p-1)<<1)+1],
										this.path[p<<1], this.path[(p<<1)+1], true);
								if(p>1){
									Trig.drawLine(Trig.graphics, this.path[(p-2)<<1], this.path[((p-2)<<1)+1],
											this.path[p<<1], this.path[(p<<1)+1], true);
								}
							}
						}
						this.wasRouting=true;
					}else{
						this.wasRouting=false;
					}
					break;
			}
			case 48: {
				this.getFont().setPalette(this.params[8]);
				this.prepareRender();
				if (this.hasAttribute(4)) {
					int clipX = this.params[1] - GameScreen.offsetX;
					int clipY = this.params[2] - GameScreen.offsetY;
					int clipHeight = this.params[10];
					int clipWidth = Screen.screenWidth;
					if (!this.hasAttribute(2)) {
						if (clipX < 0) {
							clipX = 0;
						}
					} else {
						clipWidth = this.params[9];
					}
					Trig.setClip(Trig.graphics, clipX, clipY, clipWidth, clipHeight, true);
				} else {
					Trig.setClip(Trig.graphics, this.params[1] - GameScreen.offsetX, this.params[2] - GameScreen.offsetY,
							this.params[9], this.params[10], true);
				}
				if (!this.hasAttribute(1) || this.state == 1) {
					this.sprite.draw();
				}
				this.finishRender();
				break;
			}
			case 49: {
				if (this.sprite != null) {
					int tempX = this.posX - Trig.cameraOffsets[1][13];
					int tempY = this.posY - Trig.cameraY();
					BitmapFont font = GameScreen.fonts[8];
					int tileWidth = font.frameWidth(font.findFrame(this.params[3], 0));
					this.prepareRender();
					int clipX = this.params[1] - Trig.cameraOffsets[1][13];
					int clipY = this.params[2] - Trig.cameraY();
					int clipWidth = this.params[7];
					int clipHeight = this.params[8];
					// Keep the scrolling start within one tile of the clip area
					int startX = tempX + this.stats[0];
					if (startX > clipX + clipWidth + tileWidth) {
						startX -= tileWidth;
					}
					if (startX < clipX - tileWidth) {
						startX += tileWidth;
					}
					Trig.setClip(Trig.graphics, clipX, clipY, clipWidth, clipHeight, true);
					this.sprite.posX = startX;
					this.sprite.posY = tempY;
					this.sprite.draw();
					for (int tileX = startX + tileWidth; tileX <= clipX + clipWidth; tileX += tileWidth) {
						font.drawFrame(Trig.graphics, this.params[3], this.sprite.frameIndex, tileX, tempY, 0);
					}
					for (int tileX = startX; tileX > clipX; tileX -= tileWidth) {
						font.drawFrame(Trig.graphics, this.params[3], this.sprite.frameIndex, tileX - tileWidth, tempY, 0);
					}
					this.finishRender();
				}
				break;
			}
			case 50 : {
				if (this.sprite != null) {
					int tempY =this.posY - (Trig.cameraY()>>3);
					int zoomedX = this.posX - (Trig.cameraOffsets[1][13]>>3);
					this.sprite.posX = zoomedX;
					this.sprite.posY = tempY;
					this.sprite.draw();
				}

				break;
			}
			case 51:
			case 52:
			case 76:
			case 500:
			case 503:
				break;
			case 53: {

				if(this.hasFlagBits(0x01000000)){
					ActorLogic.drawSprite(this);
					break;
				}
				if(this.stats[0] < this.stats[1]) {
					Trig.setClip(Trig.graphics,this.bounds[0] - GameScreen.offsetX, 0,
							this.bounds[2] - GameScreen.offsetX - (this.bounds[0] - GameScreen.offsetX),
							Screen.screenHeight, true);
					ActorLogic.drawSprite(this);
					Trig.setClip(Trig.graphics,0, 0, Screen.screenWidth, Screen.screenHeight, true);
				}
				if (this.stats[1]-this.stats[0] >= 8) {
					GameScreen.fonts[20].setPalette(this.sprite.partsPalette);
					this.drawSprite(20, 2, this.bounds[0], this.posY, 1, 0);
					this.drawSprite(20, 2, this.bounds[2], this.posY, 0, 0);
					if (this.hasAttribute(2)){
						if(player.isMirrored()) {
							this.drawSprite(31,40,this.bounds[2],this.posY
									,1, GameScreen.frameCounter % GameScreen.fonts[31].frameCount(40));
						}else{
							this.drawSprite(31,40,this.bounds[0],this.posY
									,0, GameScreen.frameCounter % GameScreen.fonts[31].frameCount(40));
						}
					}
				}
				break;
			}
			case 54: {

				int tempAttr =this.attrFlags;
				int frame_temp = 0;
				if((tempAttr & 8)==0){
					if((frame_temp = this.sprite.animId) <=5 && frame_temp >=1){
						this.drawShadow(40,15);
					}
					if((tempAttr & 1)==0){
						if(this.params[14]>0){
							this.drawFrame(0);
						}else{
							ActorLogic.drawSprite(this);
						}
						if(this.childrenReady){
							drawHealthBar(ActorLogic.centerX(this), this.bounds[3] + 10, getMaxHitPoints(), getHitPoints(), this.kind,this);
						}
					}
				}

				break;
			}
			case 59: {

				if(this.params[6]!=6 && this.params[6]!=7) {
					if(this.params[6]==1){
						this.sprite.partsPalette= 3;
					}else if(this.params[6]==3){
						this.sprite.partsPalette= 2;
					}
					this.drawShadow(40,15);

					int maxHp = this.getMaxHp();
					if(this.state!=6){
						ActorLogic.drawSprite(this);
					}
					if(maxHp>0){
						applyScale(this, 128);
					}else{
						clearSpriteState(this);
					}
					if (this.children[0] != null && !this.children[0].hasFlagBits(0x00100000)) {
						this.children[0].sprite.transform = this.children[0].flags & 1;
						ActorLogic.drawSprite(this.children[0]);
						clearSpriteState(this.children[0]);
					}
					break;
				}
				int maxHp = this.getMaxHp();
				this.drawShadow(40,15);

				if(this.state!=6){
					ActorLogic.drawSprite(this);
				}
				if(maxHp>0){
					applyScale(this, 128);
				}else{
					clearSpriteState(this);

				}

				if (this.state == 0x3eb || this.state == 0x3ed || this.state == 0x3ec) {
					int tempX = this.posX;
					int tempY = this.posY;
					int t = 0;
					int tempWidth = this.stats[1];

					if (Unit.spawnAnchor != null && this.posX < Unit.spawnAnchor.bounds[0] + 50) {
						t = 100;
					}
					this.drawSprite(5, 89, tempX + t, tempY, 0, 0);
					int tempClipX = Trig.getClipX(Trig.graphics);
					int tempClipY = Trig.getClipY(Trig.graphics);
					int tempClipWidth = Trig.getClipWidth(Trig.graphics);
					int tempClipHeight = Trig.getClipHeight(Trig.graphics);

					GameScreen.fonts[5].getBounds(Unit.scratchBounds, 90, 0, tempX + t, tempY, 0);
					Unit.scratchBounds[0] -= Trig.cameraOffsets[1][13];
					Unit.scratchBounds[1] -= Trig.cameraY();
					Unit.scratchBounds[2] -= Trig.cameraOffsets[1][13];
					Unit.scratchBounds[3] -= Trig.cameraY();
					// Convert the corners to width and height
					Unit.scratchBounds[2] -= Unit.scratchBounds[0];
					Unit.scratchBounds[3] -= Unit.scratchBounds[1];

					int tempBarHeight = (Unit.scratchBounds[3] * tempWidth / 4);
					if(tempBarHeight==0 && tempWidth!=0){
						tempBarHeight=1;
					}
					Unit.scratchBounds[1] += Unit.scratchBounds[3]-tempBarHeight;

					int retTempWidth = Unit.scratchBounds[0];
					int retTempY = Unit.scratchBounds[1];
					int tempBarWidth = Unit.scratchBounds[2];
					Trig.setClip(Trig.graphics, retTempWidth, retTempY, tempBarWidth, tempBarHeight, true);
					this.drawSprite(5, 90, tempX + t, tempY, 0, 0);
					Trig.setClip(Trig.graphics, tempClipX, tempClipY, tempClipWidth, tempClipHeight, true);
					Unit.armed=false;
				}

				break;
			}
			case 71: {
				if (this.state != 1005 && this.state != 116 ) {
					drawShadow(60,15);
				}

				ActorLogic.drawSprite(this);
				break;
			}
			case 77:
				if(this.sprite.animId!=400){
					Trig.graphics.setColor(0);
					int tempX = this.posX - Trig.cameraOffsets[1][13];
					int tempY = this.posY - Trig.cameraY();

					Trig.fillEllipse(tempX-20,tempY-5,40,10);
				}
				this.sprite.renderer.setOverride(true);
				ActorLogic.drawSprite(this);
				this.sprite.renderer.setOverride(false);

				if(!this.hasAttribute(2)){
					if(this.sprite.animId>=41 && this.sprite.animId <=53){
						this.fireOnShotFrame(0,47);
					}
				}

				break;
			case 89:{

				if(this.drawDepth<20){
					return;
				}

				if((this.flags & 2048)==0){
					this.getFont().setPalette(this.params[10]);
				}

				if((this.flags & 2048)!=0){
					 int frame = this.params[3];
					 int sheetIndex = ActorLogic.sheetForKind( this.kind, this.params);
					 BitmapFont font =null;
					 if(sheetIndex!=-1){
						 font= GameScreen.fonts[sheetIndex];
					 }
					 int tempX=this.posX+font.getOffsetX( frame, 0);
					 int tempY=this.posY+font.getOffsetY( frame, 0);
					 font.setPalette(this.params[10]);
					 Trig.placeSprite(1,font,
							 font.findFrame( frame, 0),
							 tempX,
							 tempY,
							 font.getTransform( frame, 0, this.flags & 0x7));
				}else{
					if(this.hasAttribute(64) ){
						 if(this.params[7]==0){
							 this.drawShadow(40,10);
						 }else{
							 this.drawShadow((this.bounds[2]-this.bounds[0]),10);
						 }
					 }

					ActorLogic.drawSprite(this);
				}

				if((this.flags & 2048)==0){
					this.getFont().setPalette(0);
				}
				break;
			}
			case 94:
				this.drawShadow(40,15);
				// falls through
			default:
				ActorLogic.drawSprite(this);
				break;
			case 504: {
				Trig.setCameraPos(1,GameScreen.offsetX,GameScreen.offsetY);
				if((GameScreen.flagBits & 2) ==0){
					Trig.drawLayer(null,0,0,1);
				}
				break;
			}
			case 506:
				if(GameScreen.entityPool[8] != null){
				}
				break;
		}
		if (null != ActorLogic.findSelectedItem()) {
			if(this.kind==0 || this.kind==71){
				clearSpriteState(this);
			}
			return;
		}
		if (GameScreen.screenId != 19 && GameScreen.screenId != 27) {
			if (GameScreen.screenId == 30 && GameScreen.fallbackScene() != GameScreen.currentPage) {
				clearSpriteState(this);
			}
		} else if (!GameScreen.screenChangePending || GameScreen.nextScreen != 30) {
			clearSpriteState(this);
			return;
		}
	}

	private int computePackedKey() {
		if (GameScreen.isStageTypeTwo()) {
			if (this.kind >= 500 && this.kind <= 506) {
				return this.kind - 268435455;
			} else {
				return this.kind == 12 ? 0 : -this.drawDepth;
			}
		} else {
			return (this.drawDepth << 20) + (this.posY << 10) + this.posX;
		}
	}

	final void setPosition(int x, int y) {
		if (x != this.posX || y != this.posY) {
			this.setX(x);
			this.setY(y);
		}
	}

	final void shiftX(int value, int origin) {
		this.setX(this.posX - origin + value);
	}

	final void shiftY(int value, int origin) {
		this.setY(this.posY - origin + value);
	}

	final void setX(int x) {
		if (x != this.posX) {
			this.posX = this.lastX = x;
			if (!GameScreen.isStageTypeTwo()) {
				this.fixedPosX = x << 8;
			}

			this.onMoved();
		}
	}

	final void setY(int y) {
		if (y != this.posY) {
			this.posY = this.lastY = y;
			if (!GameScreen.isStageTypeTwo()) {
				this.fixedPosY = y << 8;
			}

			this.onMoved();
		}
	}

	public final void centerOn(boolean centerX, boolean centerY) {
		int[] rect = this.getBounds();
		if (trackingEnabled) {
			this.setPosition(rect[0] + rect[2] >> 1, centerY ? rect[1] + rect[3] >> 1 : this.posY);
		}
	}

	public final void stepByFrameOffset(boolean horizontal, boolean vertical) {
		int animRow = this.sprite.animId;
		int unitCount = this.sprite.frameIndex;
		int step = this.getFont().getOffsetX(animRow, unitCount);
		if (this.isMirrored()) {
			step = -step;
		}

		this.setPosition(this.posX + step, this.posY);
	}

	final void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	final void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	private void setFixedPosition(int pixelX, int pixelY) {
		if (pixelX != this.fixedPosX || pixelY != this.fixedPosY) {
			this.posX = pixelX;
			this.fixedPosX = pixelX;
			this.fixedPosY = pixelY;
			this.posX = this.lastX = pixelX >> 8;
			this.posY = this.lastY = pixelY >> 8;
			this.onMoved();
		}
	}

	private void onMoved() {
		if (this.bounds != null) {
			this.computeBounds();
		}
	}

	// The same, under the other names its callers use.
	final void syncPosition() {
		onMoved();
	}

	public final void applyFrameMotion() {
		int animRow = this.sprite.animId;
		int unitCount;
		if ((unitCount = this.sprite.frameIndex) == 0) {
			this.lastMotionFrame = 0;
		}

		if (unitCount != this.lastMotionFrame) {
			int moveX = this.sprite.renderer.getOffsetX(animRow, unitCount) - this.sprite.renderer.getOffsetX(animRow, this.lastMotionFrame);
			int moveY = this.sprite.renderer.getOffsetY(animRow, unitCount) - this.sprite.renderer.getOffsetY(animRow, this.lastMotionFrame);
			this.lastMotionFrame = unitCount;
			int shiftedX;
			if ((shiftedX = moveX << 8) != 0) {
				if (this == player) {
					if (this.state == 207) {
						if (!this.isMirrored()) {
							shiftedX = -shiftedX;
						}
					} else if (this.isMirrored()) {
						shiftedX = -shiftedX;
					}
				} else if (this.isMirrored()) {
					shiftedX = -shiftedX;
				}
			}

			this.setOffset(shiftedX, moveY << 8);
		}
	}

	final void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	final void setAcceleration(int speedX, int speedY) {
		this.accelerationX = speedX;
		this.accelerationY = speedY;
	}

	final void clearSpeedX() {
		this.offsetX = this.accelerationX = 0;
	}

	final void clearSpeedY() {
		this.offsetY = this.accelerationY = 0;
	}

	final void clearSpeed() {
		this.offsetX = this.accelerationX = 0;
		this.offsetY = this.accelerationY = 0;
	}

	final int getPreviousGroup() {
		return this.previousState & -65536;
	}

	final int getPreviousState() {
		return this.previousState & '\uffff';
	}

	public static Unit createSprite(int kind, int[] params) {
		return newSprite(kind, 1, params, (BitmapFont)null);
	}

	public static Unit spawn(int kind, int value2, int value3, int value4, int value5, BitmapFont font) {
		if (allocCount == 0 || allocPeak > 1024) {
			allocPeak = allocCount;
		}

		int value0 = -1000 - allocPeak;
		int value1 = 6291456;
		BitmapFont font1 = font;
		int largePool;
		int poolIndex = (largePool = kind == 32 ? 1 : 0) != 0 ? 0 : -kind;

		if (pools[poolIndex] == null) {
			if (largePool == 0 && kind != -17) {
				if (kind != -2 && kind != -8) {
					pools[poolIndex] = new Unit[16];
				} else {
					pools[poolIndex] = new Unit[64];
				}
			} else {
				pools[poolIndex] = new Unit[64];
			}
		}

		int poolSize = largePool != 0 ? 64 : 16;
		if (kind == -2 || kind == -8) {
			poolSize = 64;
		}

		Unit found = null;
		int usedCount = 0;

		// reuse the first pooled unit that was released
		for(int slot = 0; slot < poolSize; ++slot) {
			if (pools[poolIndex][slot] != null) {
				++usedCount;
				if (pools[poolIndex][slot].hasFlagBits(1048576)) {
					found = pools[poolIndex][slot];
					break;
				}
			}
		}

		Unit result;
		if (found == null) {
			if (usedCount < poolSize) {
				Unit created = newSprite(kind, 1, new int[]{value0, value2, value3, value4, value1, value5}, font1);
				result = created;
				pools[poolIndex][usedCount] = created;
			} else {
				result = newSprite(kind, 1, new int[]{value0, value2, value3, value4, value1, value5}, font1);
			}
		} else {
			resetSprite(found);
			int[] params;
			(params = found.params)[0] = value0;
			params[1] = value2;
			params[2] = value3;
			params[3] = value4;
			params[4] = value1;
			params[5] = value5;
			found.init(kind, params, font1, false);
			ActorLogic.addEntity(found);
			result = found;
		}

		Unit obtained = result;
		++allocCount;
		++allocPeak;
		return obtained;
	}

	private static void resetSprite(Unit unit) {
		unit.drawDepth = 0;
		unit.clearSpeed();
		unit.moveStepY = 0;
		unit.moveStepX = 0;
		unit.hitPoints = 0;
		unit.frame = 0;
		unit.previousState = 0;
		unit.state = 0;
		unit.stateGroup = 0;
		unit.pendingState = ActorLogic.NO_STATE;
		if (unit.stats != null) {
			for(int i = 0; i < unit.stats.length; ++i) {
				unit.stats[i] = 0;
			}
		}

		if (unit.children != null) {
			for(int i = 0; i < unit.children.length; ++i) {
				unit.children[i] = null;
			}
		}

		if (unit.sprite != null) {
			unit.sprite.reset();
		}

	}

	private static Unit newSprite(int kind, int count, int[] values, BitmapFont font) {
		Unit unit;
		(unit = new Unit()).init(kind, values, font);
		ActorLogic.addEntity(unit);
		return unit;
	}

	final void resetThis() {
		resetSprite(this);
	}

	public final boolean hasAttribute(int bit) {
		return (this.attrFlags & bit) != 0;
	}

	public final void addAttribute(int bit) {
		this.attrFlags |= bit;
	}

	public final void removeAttribute(int bit) {
		this.attrFlags &= ~bit;
	}

	public final boolean hasFlagBits(int bits) {
		return (this.flags & bits) != 0;
	}

	public final void addState(int bits) {
		this.flags |= bits;
		if (bits == 32) {
			ActorLogic.handleEvent(this, 3, bits, 0);
		} else if (bits == 1048576) {
			ActorLogic.handleEvent(this, 3, bits, 0);
		}

	}

	public final void removeState(int bits) {
		this.flags &= ~bits;
		if (bits == 32) {
			ActorLogic.handleEvent(this, 4, bits, 0);
		}

	}

	public static Unit addScript(int kind, int[] params) {
		Unit unit;
		(unit = new Unit()).kind = kind;
		switch (kind) {
			case 18:
			case 20:
				unit.groupId = params[0];
				unit.params = params;
			default:
				projectiles[pendingCount++] = unit;
				return unit;
		}
	}

	public static Unit findEvent(int groupId) {
		if (groupId < 0) {
			return null;
		} else {
			for(int i = 0; i < pendingCount; ++i) {
				if (projectiles[i].groupId == groupId) {
					return projectiles[i];
				}
			}

			return null;
		}
	}

	public static int toTileCoord(int pixel) {
		return pixel >> 8;
	}

	public static int toPixelCoord(int tile) {
		return tile << 8;
	}

	public final boolean isFlipped() {
		return this.hasFlagBits(1);
	}

	public final void setFlipped(boolean visible) {
		if (visible) {
			this.addState(1);
		} else {
			this.removeState(1);
		}

	}

	public final void faceRight() {
		if (this.kind != 1 && this.kind != 10) {
			this.removeState(1);
		} else {
			this.addState(1);
		}

	}

	public final void faceLeft() {
		if (this.kind != 1 && this.kind != 10) {
			this.addState(1);
		} else {
			this.removeState(1);
		}

	}

	public final boolean isReversed() {
		if (this.kind != 1 && this.kind != 10) {
			return !this.hasFlagBits(1);
		} else {
			return this.hasFlagBits(1);
		}
	}

	public final boolean isMirrored() {
		return !this.isReversed();
	}

	// true when the other unit faces toward this one
	private boolean isFacedBy(Unit other) {
		if (other.kind == 16) {
			if (other.isReversed() && other.bounds[2] <= this.bounds[2]) {
				return true;
			}

			if (other.isMirrored() && other.bounds[0] >= this.bounds[0]) {
				return true;
			}
		} else {
			if (other.isReversed() && ActorLogic.centerX(other) <= ActorLogic.centerX(this)) {
				return true;
			}

			if (other.isMirrored() && ActorLogic.centerX(other) >= ActorLogic.centerX(this)) {
				return true;
			}
		}

		return false;
	}

	public final boolean isFacing(Unit other) {
		return other.isFacedBy(this);
	}

	final void faceTowards(Unit other) {
		if (this == player && hasGlobalFlag(32)) {
			return;
		}

		if (!other.isFacedBy(this)) {
			this.setFlipped(!this.hasFlagBits(1));
		}
	}

	public final boolean isFacingEachOther(Unit other) {
		if (this.isMirrored() && other.isReversed() && ActorLogic.centerX(this) > ActorLogic.centerX(other)) {
			return true;
		}

		if (other.isMirrored() && this.isReversed() && ActorLogic.centerX(other) > ActorLogic.centerX(this)) {
			return true;
		}

		return false;
	}

	final void flip() {
		this.setFlipped(!this.hasFlagBits(1));
	}

	public final void setSolid(boolean solid) {
		if (solid) {
			this.addState(524288);
		} else {
			this.removeState(524288);
		}

	}

	public final boolean isRemoved() {
		return this.hasFlagBits(1048576);
	}

	public final void recordUse() {
		if (this.groupId > 0) {
			++GameScreen.elapsed;
		}

	}

	public final void end() {
		this.addState(1048576);
		this.addState(262144);
		switch (this.kind) {
			case 11:
			case 29:
			case 30:
			case 54:
			case 59:
				if (this.params[3] == 1) {
					break;
				}

				return;
			case 71:
				if (GameScreen.musicEnabled) {
					GameScreen.playSfx(12);
				}

				return;
			case 94:
				break;
			default:
				return;
		}

		this.recordUse();
	}

	public final void unfreeze() {
		this.removeState(32);
	}

	public final void freeze() {
		this.addState(32);
	}

	public final void setHoldFlag() {
		if (!this.hasFlagBits(1048576)) {
			this.addState(4194304);
		}

	}

	public final boolean isDead() {
		return this.hasFlagBits(16777216);
	}

	public static boolean isSolidAt(int a, int b) {
		return cellOf(a, b) >= 12;
	}

	public final boolean isOnGround() {
		if (gravity >= 0) {
			if (this.state == 1003) {
				return isSolidAt(ActorLogic.centerX(this), this.bounds[3] + 1);
			} else {
				return isSolidAt(this.posX, this.bounds[3] + 1);
			}
		} else if (this.kind == 71) {
			return !isSolidAt(this.posX, this.bounds[1] - 1) && !isSolidAt(this.posX, targetSlot - 1) ? false : true;
		} else if (!isSolidAt(this.posX, this.bounds[1] - 1) && !isSolidAt(this.bounds[0] + 5, this.bounds[1] - 1) && !isSolidAt(this.bounds[2] - 5, this.bounds[1] - 1)) {
			return false;
		} else {
			return true;
		}
	}

	public final int[] getFrameOffsets() {
		int[] offsets = scratchRect;
		int index = 0 + lookupFirstTable(this.kind, 10);
		offsets[0] = this.stats[index];
		offsets[1] = this.stats[index + 1];
		return offsets;
	}

	private void setFrameOffsets(int x, int y) {
		if (this.hasFlagBits(134217728) && GameScreen.levelCounts[GameScreen.stage] != 2) {
			x += this.getFrameOffsets()[0];
			y = 0 + this.getFrameOffsets()[1];
		}

		int index = 0 + lookupFirstTable(this.kind, 10);
		this.stats[index] = x;
		this.stats[index + 1] = y;
		this.addState(134217728);
	}

	private int[] fillRelativeBounds(int[] out) {
		int dx = this.posX - this.lastX;
		int dy = this.posY - this.lastY;
		out[0] = this.bounds[0] - dx;
		out[2] = this.bounds[2] - dx;
		out[1] = this.bounds[1] - dy;
		out[3] = this.bounds[3] - dy;
		return out;
	}

	public static boolean loadTables() {
		if (flagsTable == null) {
			flagsTable = new int[tileCount + 17];
		}

		for(int tile = -17; tile < tileCount; ++tile) {
			// negative type ids are stored after the non-negative ones
			int index = tile >= 0 ? tile : -tile + tileCount - 1;

			for(int rule = 0; rule < 17; ++rule) {
				for(int i = 0; i < LookupTables.ruleTable[rule].length; ++i) {
					if (LookupTables.ruleTable[rule][i] == tile) {
						flagsTable[index] |= 1 << rule;
					}
				}
			}
		}

		return false;
	}

	public final boolean hasTileFlag(int bit) {
		int index;
		if ((index = this.kind >= 0 ? this.kind : -this.kind + tileCount - 1) < tileCount + 17) {
			return (flagsTable[index] & 1 << bit) != 0;
		} else {
			return false;
		}
	}

	// per tile type: start offset of each rule group's slots (-1 when absent), last entry holds the total size
	public static void loadDefinitions() {
		int stride = (LookupTables.tableFlags.length + 1) / 2 + 1;
		table18Flat = new byte[(tileCount + 17) * stride];
		table19Flat = new byte[(tileCount + 17) * stride];

		for(int tile = -17; tile < tileCount; ++tile) {
			int id = tile;
			int index = tile >= 0 ? id : -id + tileCount - 1;
			int base = 0;
			int searchId = id;
			int total = 0;

			for(int op = 0; op < LookupTables.opcodes.length; op += 3) {
				if (searchId == LookupTables.opcodes[op]) {
					total = 0 + LookupTables.opcodes[op + 1];
					break;
				}
			}

			int groupCount = (LookupTables.tableFlags.length + 1) / 2;

			for(int group = 0; group < groupCount; ++group) {
				int rule = group + 1;
				if (17 > rule) {
					for(int entry = 0; entry < LookupTables.ruleTable[rule].length; ++entry) {
						if (LookupTables.ruleTable[rule][entry] == searchId) {
							total += LookupTables.tableFlags[group << 1];
							break;
						}
					}
				}
			}

			int size = total;

			for(int op = 0; op < LookupTables.opcodes.length; op += 3) {
				if (id == LookupTables.opcodes[op]) {
					base = 0 + LookupTables.opcodes[op + 1];
					break;
				}
			}

			int offset = 0;
			int groups = (LookupTables.tableFlags.length + 1) / 2;

			for(int group = 0; group < groups; ++group) {
				int rule = group + 1;
				table18Flat[index * stride + rule - 1] = -1;

				for(int entry = 0; entry < LookupTables.ruleTable[rule].length; ++entry) {
					if (LookupTables.ruleTable[rule][entry] == id) {
						table18Flat[index * stride + rule - 1] = (byte)(base + offset);
						offset += LookupTables.tableFlags[group << 1];
						break;
					}
				}
			}

			table18Flat[index * stride + stride - 1] = (byte)size;
		}

		for(int tile = -17; tile < tileCount; ++tile) {
			int id = tile;
			int index = tile >= 0 ? id : -id + tileCount - 1;
			int base = 0;
			int searchId = id;
			int total = 0;

			for(int op = 0; op < LookupTables.opcodes.length; op += 3) {
				if (searchId == LookupTables.opcodes[op]) {
					total = LookupTables.opcodes[op + 2];
					break;
				}
			}

			int groupCount = (LookupTables.tableFlags.length + 1) / 2;

			for(int group = 0; group < groupCount; ++group) {
				int rule = group + 1;
				if (17 > rule) {
					for(int entry = 0; entry < LookupTables.ruleTable[rule].length; ++entry) {
						if (LookupTables.ruleTable[rule][entry] == searchId) {
							total += LookupTables.tableFlags[(group << 1) + 1];
							break;
						}
					}
				}
			}

			int size = total;

			for(int op = 0; op < LookupTables.opcodes.length; op += 3) {
				if (id == LookupTables.opcodes[op]) {
					base = LookupTables.opcodes[op + 2];
					break;
				}
			}

			int offset = 0;
			int groups = (LookupTables.tableFlags.length + 1) / 2;

			for(int group = 0; group < groups; ++group) {
				int rule = group + 1;
				table19Flat[index * stride + rule - 1] = -1;

				for(int entry = 0; entry < LookupTables.ruleTable[rule].length; ++entry) {
					if (LookupTables.ruleTable[rule][entry] == id) {
						table19Flat[index * stride + rule - 1] = (byte)(base + offset);
						offset += LookupTables.tableFlags[(group << 1) + 1];
						break;
					}
				}
			}

			table19Flat[index * stride + stride - 1] = (byte)size;
		}

	}

	private static int resolveTableValue(int tile, int offset) {
		int index;
		if ((index = tile >= 0 ? tile : -tile + tileCount - 1) < tileCount + 17) {
			int stride = (LookupTables.tableFlags.length + 1) / 2 + 1;
			return table19Flat[index * stride + offset - 1];
		} else {
			return 0;
		}
	}

	static int slotIndex(int tile, int offset) {
		return resolveTableValue(tile, offset);
	}

	public static int lookupFirstTable(int tile, int offset) {
		int index;
		if ((index = tile >= 0 ? tile : -tile + tileCount - 1) < tileCount + 17) {
			int stride = (LookupTables.tableFlags.length + 1) / 2 + 1;
			return table18Flat[index * stride + offset - 1];
		} else {
			return 0;
		}
	}

	public static final int gridDistance(int a, int b) {
		if (a < 0) {
			a = -a;
		}

		if (b < 0) {
			b = -b;
		}

		int minor;
		if (a < b) {
			minor = a;
			a = b;
		} else {
			minor = b;
		}

		// approximate length: about 0.96 * larger + 0.4 * smaller component
		return (a << 8) + (a << 3) - (a << 4) - (a << 1) + (minor << 7) - (minor << 5) + (minor << 3) - (minor << 1) >> 8;
	}

	final boolean tryMove(int x, int y, int dist) {
		return this.tryMoveTo(x, y, dist, (Math.abs(dist) >> 1) + (Math.abs(dist) >> 3) + 1, true, true, this.fixedPosX, this.fixedPosY);
	}

	final boolean moveToward(int x, int y, int dist, boolean moveX) {
		return this.tryMoveTo(x, y, dist, (Math.abs(dist) >> 1) + (Math.abs(dist) >> 3) + 1, moveX, true, this.fixedPosX, this.fixedPosY);
	}

	final boolean tryMoveWithLimit(int x, int y, int dist, int limit) {
		return this.tryMoveTo(x, y, dist, limit, true, true, this.fixedPosX, this.fixedPosY);
	}

	private boolean tryMoveTo(int x, int y, int dist, int limit, boolean moveX, boolean moveY, int curX, int curY) {
		y -= curY;
		x -= curX;
		int ix = moveX ? x : 0;
		int iy = y;
		int len = gridDistance(ix, iy);
		boolean blocked = len <= limit;
		if (!blocked) {
			// stop once the target has been passed since the last step
			if (this.hasFlagBits(67108864) && (moveX ? (curX >> 8) - (x + curX >> 8) : 0) * (this.lastX - (this.fixedPosX >> 8)) + ((curY >> 8) - (y + curY >> 8)) * (this.lastY - (this.fixedPosY >> 8)) < 0) {
				blocked = true;
			}

			this.addState(67108864);
		}

		if (blocked) {
			this.removeState(67108864);
		}

		if (blocked) {
			switch(this.kind) {
			case 6:
				if (moveX) {
					this.offsetX = x;
				}

				this.offsetY = y;
				break;
			default:
				this.clearSpeed();
				if (moveX) {
					this.setFixedPosition(this.fixedPosX + x, this.fixedPosY);
				}

				this.setFixedPosition(this.fixedPosX, this.fixedPosY + y);
			}

			return true;
		} else {
			if (x != 0 && moveX) {
				this.offsetX = (int)(((long)(int)((long)dist * x + (long)(1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift) << GameConfig.fixedShift << 1) / (long)len + 1L) >> 1;
			}

			if (y != 0) {
				this.offsetY = (int)(((long)(int)((long)dist * y + (long)(1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift) << GameConfig.fixedShift << 1) / (long)len + 1L) >> 1;
			}

			return false;
		}
	}

	final int gapTo(Unit other) {
		if (other == null) {
			return 0;
		} else {
			int gap;
			if ((gap = this.posX - other.posX) > 0) {
				gap = this.bounds[0] - other.bounds[2];
			} else if (gap < 0) {
				int right = this.bounds[2];
				gap = other.bounds[0] - right;
			}

			return gap;
		}
	}

	private void clampHorizontal() {
		if (this.posX < this.params[7] + this.params[1]) {
			this.setX(this.params[7] + this.params[1]);
		} else if (this.posX > this.params[8] + this.params[1]) {
			this.setX(this.params[8] + this.params[1]);
		}

	}

	final boolean isOutsideRange(int x) {
		if (x >= this.params[7] + this.params[1] && x <= this.params[8] + this.params[1]) {
			return false;
		} else {
			return true;
		}
	}

	final boolean isOutside() {
		if (this.posX >= this.params[7] + this.params[1] && this.posX <= this.params[8] + this.params[1]) {
			return false;
		} else {
			return true;
		}
	}

	public final int getHitPoints() {
		int index = 0 + lookupFirstTable(this.kind, 9);
		return this.stats[index];
	}

	public final void setHitPoints(int value) {
		int index = 0 + lookupFirstTable(this.kind, 9);
		this.stats[index] = value;
	}

	public final void addHitPoints(int delta) {
		int index = 0 + lookupFirstTable(this.kind, 9);
		if (this == player) {
			if (delta < 0) {
				if ((this.hasFlagBits(524288) || GameScreen.animating) && this.stats[index] + delta < 80) {
					return;
				}

				if (this.kind == 26 && this.stats[25] > 0) {
					--this.stats[25];
					alarm = 0;
					return;
				}

				this.stats[24] = GameScreen.levelFrames;
			}

			this.stats[index] += delta;
		} else {
			this.stats[index] += delta;
		}
	}

	public static void boostAttribute(int amount) {
		if (player.stats[49] != 0) {
			player.stats[46] = Math.min(maxAttr, player.stats[46] + amount);
		}
	}

	public final int getMaxHitPoints() {
		int index = 1 + lookupFirstTable(kind, 9);
		return stats[index];
	}

	public final void setFullHitPoints(int level) {
		int index = 1 + lookupFirstTable(kind, 9);
		stats[index] = level;
		setHitPoints(level);
	}

	public final int getMaxHp() {
		int index = 0 + lookupFirstTable(kind, 11);
		return stats[index];
	}

	public final void setMaxHp(int maxHp) {
		int index = 0 + lookupFirstTable(kind, 11);
		stats[index] = maxHp;
	}

	public final int getMana() {
		int index = 0 + lookupFirstTable(kind, 12);
		return stats[index];
	}

	public final void setMana(int mana) {
		int index = 0 + lookupFirstTable(kind, 12);
		stats[index] = mana;
	}

	private int getZoom() {
		try {
			int index = 0 + lookupFirstTable(kind, 13);
			return stats[index];
		} catch (Exception ex) {
			return 200 << 8;
		}
	}

	private int zoomedY(int offset) {
		int scale;
		if ((scale = getZoom() >> 8) == 0) {
			return posY;
		}
		int factor = 10000 / scale;
		int origin = Trig.cameraY() + Screen.viewOffsetY;
		return ((posY + offset - origin) * factor / 100 * 240 >> 8) + Screen.viewOffsetY;
	}

	private int zoomedX(int offset) {
		int scale;
		if ((scale = getZoom() >> 8) == 0) {
			return posX;
		}
		int factor = 10000 / scale;
		int origin = Trig.cameraOffsets[0x1][0xD] + Screen.viewOffsetX;
		return ((posX - origin) * factor / 100 << 8 >> 8) + Screen.viewOffsetX;
	}

	private void resetScale(int value) {
		int index = 1 + lookupFirstTable(kind, 13);
		stats[index] = 2560;
	}

	static boolean rectInside(int[] rect, int[] outer) {
		if (rect[0] != rect[2] && outer[0] != outer[2]) {
			if (rect[0] >= outer[0] && rect[1] >= outer[1] && rect[2] <= outer[2] && rect[3] <= outer[3]) {
				return true;
			}
			return false;
		}
		return false;
	}

	static boolean rectsOverlap(int[] rectA, int[] rectB) {
		if (rectA == null || rectB == null) {
			return false;
		}
		if (rectA[0] >= rectB[2]) {
			return false;
		}
		if (rectA[2] <= rectB[0]) {
			return false;
		}
		if (rectA[1] >= rectB[3]) {
			return false;
		}
		if (rectA[3] <= rectB[1]) {
			return false;
		}
		if (rectA[0] == rectA[2] && rectA[1] == rectA[3]) {
			return false;
		}
		if (rectB[0] == rectB[2] && rectB[1] == rectB[3]) {
			return false;
		}
		return true;
	}

	static boolean pointInRect(int x, int y, int[] rect) {
		if (rect == null) {
			return false;
		}
		if (x < rect[0]) {
			return false;
		}
		if (x > rect[2]) {
			return false;
		}
		if (y < rect[1]) {
			return false;
		}
		if (y > rect[3]) {
			return false;
		}
		return true;
	}

	static boolean rectOnScreen(int[] rect) {
		if (rect == null) {
			return false;
		}
		scratchBounds[0] = GameScreen.offsetX;
		scratchBounds[1] = GameScreen.offsetY;
		scratchBounds[2] = scratchBounds[0] + Screen.screenWidth;
		scratchBounds[3] = scratchBounds[1] + Screen.screenHeight;
		return rectInside(rect, scratchBounds);
	}

	static boolean overlapsScreen(int[] rect) {
		scratchBounds[0] = GameScreen.offsetX;
		scratchBounds[1] = GameScreen.offsetY;
		scratchBounds[2] = scratchBounds[0] + Screen.screenWidth;
		scratchBounds[3] = scratchBounds[1] + Screen.screenHeight;
		return rectsOverlap(rect, scratchBounds);
	}

	static boolean cornersOnScreen(int[] rect) {
		if (rect == null) {
			return false;
		}
		scratchBounds[0] = GameScreen.offsetX;
		scratchBounds[1] = GameScreen.offsetY;
		scratchBounds[2] = scratchBounds[0] + Screen.screenWidth;
		scratchBounds[3] = scratchBounds[1] + Screen.screenHeight;
		if (!pointInRect(rect[0], rect[1], scratchBounds)) {
			return false;
		}
		if (!pointInRect(rect[0], rect[3], scratchBounds)) {
			return false;
		}
		if (!pointInRect(rect[2], rect[1], scratchBounds)) {
			return false;
		}
		if (!pointInRect(rect[2], rect[3], scratchBounds)) {
			return false;
		}
		return true;
	}

	private static int screenAngle(int x1, int y1, int x2, int y2) {
		return Trig.angleOf(x2 - x1, -(y2 - y1));
	}

	public static int angleBetween(int x1, int y1, int x2, int y2) {
		return Trig.angleOf(x2 - x1, y2 - y1);
	}

	private static int[] computeOffsetVector(int radius, int angle) {
		int[] out = frameScratch;
		int dx = radius * Trig.cos(angle) >> 8;
		int dy = -(radius * Trig.cos(Trig.quarterTurn - angle)) >> 8;
		out[0] = dx;
		out[1] = dy;
		return out;
	}

	public static int[] polarOffset(int radius, int angle) {
		int[] out = frameScratch;
		int dx = radius * Trig.cos(angle) >> 8;
		int dy = radius * Trig.cos(Trig.quarterTurn - angle) >> 8;
		out[0] = dx;
		out[1] = dy;
		return out;
	}

	final int getAnimId() {
		return sprite.animId;
	}

	final int getFrameIndex() {
		return sprite.frameIndex;
	}

	final void playAnim(int value) {
		try {
			playAnimThen(value, ActorLogic.NO_STATE, ActorLogic.NO_STATE);
			return;
		} catch (Exception ex) {
			return;
		}
	}

	public final void playAnimThen(int value, int flagValue) {
		if (flagValue != ActorLogic.NO_STATE) {
			playAnimThen(value, stateGroup, flagValue);
			return;
		}
		playAnim(value);
	}

	public final void playAnimThen(int newState, int flagA, int flagB) {
		int previous = sprite.animId;
		int result = -1;
		dirty2 = false;
		if (newState != previous) {
			lastMotionFrame = 0;
		}
		if (flagA != ActorLogic.NO_STATE && flagB != ActorLogic.NO_STATE) {
			sprite.setAction(-1, -1);
			pendingState = flagA | flagB & 0xffff;
			result = 1;
		}
		if (previous == newState && !hasFlagBits(0x20000000) && result == -1) {
			sprite.setAction(-1, -1);
		}
		if (result == -1) {
			addState(0x20000000);
		} else {
			removeState(0x20000000);
		}
		if (sprite != null) {
			sprite.setAction(newState, result);
		}
		if (previous != newState && newState != -1) {
			if (this == player && (newState == 0xb || newState == 0x5f || newState == 0xa)) {
				sprite.setMode(sprite.getMode());
			} else {
				sprite.setMode(Screen.defaultMode);
			}
		}
		if (previous != newState && newState != -1) {
			onMoved();
		}
	}

	public final void restartAnim(int value) {
		pendingState = ActorLogic.NO_STATE;
		playAnim(-1);
		playAnim(value);
	}

	public final void restartAnimThen(int value, int flagValue) {
		pendingState = ActorLogic.NO_STATE;
		playAnim(-1);
		playAnimThen(value, flagValue);
	}

	public final BitmapFont getFont() {
		if (sprite != null) {
			return sprite.renderer;
		}
		return null;
	}

	public static void drawSprite(int fontIndex, int glyphSet, int x, int y, int style, int frame) {
		int count;
		if ((count = GameScreen.fonts[fontIndex].frameCount(glyphSet)) == 0) {
			return;
		}
		int glyphIndex = frame == -1 ? GameScreen.levelFrames % count : frame % count;
		GameScreen.fonts[fontIndex].drawFrame(Trig.graphics, glyphSet, glyphIndex, x - Trig.cameraOffsets[0x1][0xD], y - Trig.cameraY(), style);
	}

	public static int centerX(int[] rect) {
		return rect[0] + rect[2] >> 1;
	}

	public static int centerY(int[] rect) {
		return rect[1] + rect[3] >> 1;
	}

	public final int[] getBounds() {
		switch (this.kind) {
			case -10: {
				int zoomX = zoomedX(0);
				int zoomY = zoomedY(0);
				int x = posX;
				int y = posY;
				if ((GameScreen.bannerUnit != null && pointInRect(x, y, GameScreen.bannerUnit.bounds) ? 0 : 1) == 0 && zoomX >= -20 && zoomX <= Screen.screenWidth + 20 && zoomY >= -20 && zoomY <= Screen.screenHeight + 20) {
					return GameScreen.viewBounds;
				}
				return bounds;
			}
			case 0x28:
			case 0x30:
			case 0x31:
			case 0x4c:
				return bounds;
			case 0x2a:
				if (state != 4 && state != 3 && state != 2) {
					return computeBounds(scratchBounds);
				}
				return GameScreen.viewBounds;
			case 0x3b: {
				int[] result = computeBounds(scratchBounds);
				if (children[0] != null && !children[0].hasFlagBits(0x100000)) {
					result[0] = Math.min(result[0], children[0].posX);
					result[2] = Math.max(result[2], children[0].posX);
					result[1] = Math.min(result[1], children[0].posY);
					result[3] = Math.max(result[3], children[0].posY);
				}
				return result;
			}
			default:
				return computeBounds(scratchBounds);
		}
	}

	private int[] computeBounds(int[] rect) {
		BitmapFont font;
		if ((font = getFont()) != null) {
			setBoundsFromTile(font, rect, sprite.animId, sprite.frameIndex, -1, flags & 7);
			rect[0] += posX;
			rect[1] += posY;
			rect[2] += posX;
			rect[3] += posY;
			return rect;
		}
		return null;
	}

	// Computes the world-space hit rectangle of this unit, or null when it has none.
	public final int[] computeBounds() {
		Unit unit = this;
		if(this.bounds == null) {
			unit.bounds = new int[4];
		}

		boolean found;
		kindSwitch:
		switch(unit.kind) {
		case -8:
			if(unit.stats[8] == 0) {
				if(Math.abs(unit.offsetX) > Math.abs(unit.offsetY)) {
					unit.bounds[0] = -25;
					unit.bounds[1] = -3;
					unit.bounds[2] = 15;
					unit.bounds[3] = 3;
				} else {
					unit.bounds[0] = -5;
					unit.bounds[1] = -15;
					unit.bounds[2] = 5;
					unit.bounds[3] = 25;
				}

				found = true;
				break;
			}
			found = false;
			break;
		case -2:
			unit.bounds[0] = unit.stats[0];
			unit.bounds[1] = unit.stats[1];
			unit.bounds[2] = unit.stats[2];
			unit.bounds[3] = unit.stats[3];
			found = true;
			break;
		case 0:
			if(unit.hasFlagBits(16777216) && unit.sprite.animId != 0 && !GameScreen.isStageSix() || unit.sprite.animId == 95 || unit.sprite.animId == 390 || unit.stateGroup == 1114112) {
				unit.setBoundsFromTile(unit.getFont(), unit.bounds, unit.sprite.animId, unit.sprite.frameIndex, -1, 0);
				found = true;
				break;
			}
			if(unit.sprite.animId == 97) {
				unit.setBoundsFromTile(unit.getFont(), unit.bounds, unit.sprite.animId, unit.sprite.frameIndex, -1, 0);
				unit.bounds[0] += 5;
				unit.bounds[2] -= 10;
				found = true;
				break;
			}
			groupBlock: {
				switch(unit.stateGroup) {
				case 65536:
				case 196608:
				case 1179648:
					switch(unit.state) {
					case 6:
						found = false;
						break;
					case 10:
					case 11:
						unit.bounds[0] = -16;
						unit.bounds[1] = -34;
						unit.bounds[2] = 16;
						unit.bounds[3] = 0;
						found = true;
						break;
					case 14:
					case 16:
						unit.bounds[0] = -18;
						unit.bounds[1] = -46;
						unit.bounds[2] = 18;
						unit.bounds[3] = 0;
						found = true;
						break;
					case 42:
					case 43:
						unit.bounds[0] = -9;
						unit.bounds[1] = -116;
						unit.bounds[2] = 9;
						unit.bounds[3] = -70;
						break groupBlock;
					case 301:
					case 302:
					case 304:
					case 305:
						if(unit.sprite.animId != 98 && unit.state != 302 && unit.state != 305) {
							if(unit.sprite.animId != 95 && unit.sprite.animId != 96) {
								unit.bounds[0] = -9;
								unit.bounds[1] = -58;
								unit.bounds[2] = 9;
								unit.bounds[3] = 0;
								found = true;
								break;
							}

							unit.bounds[0] = -14;
							unit.bounds[1] = -28;
							unit.bounds[2] = 14;
							unit.bounds[3] = 0;
							found = true;
							break;
						}

						unit.bounds[0] = -24;
						unit.bounds[1] = -58;
						unit.bounds[2] = -8;
						unit.bounds[3] = 0;
						found = true;
						break;
					default:
						unit.bounds[0] = -15;
						unit.bounds[1] = -60;
						unit.bounds[2] = 15;
						unit.bounds[3] = 0;
						found = true;
						break;
					}
					break kindSwitch;
				case 131072:
					switch(unit.state) {
					case 200:
						unit.bounds[0] = -15;
						unit.bounds[2] = 15;
						unit.bounds[1] = -48;
						unit.bounds[3] = 0;
						found = true;
						break;
					case 201:
					case 212:
						unit.bounds[0] = -15;
						unit.bounds[2] = 15;
						unit.bounds[1] = unit.sprite.animId == 244?-88:-68;
						unit.bounds[3] = unit.sprite.animId == 244?-30:0;
						found = true;
						break;
					case 218:
						unit.bounds[0] = -25;
						unit.bounds[1] = -55;
						unit.bounds[2] = 20;
						unit.bounds[3] = -10;
						found = true;
						break;
					default:
						unit.bounds[0] = -15;
						unit.bounds[2] = 15;
						unit.bounds[1] = -60;
						unit.bounds[3] = 0;
						found = true;
						break;
					}
					break kindSwitch;
				case 393216: {
					unit.bounds[0] = -11;
					unit.bounds[1] = 0;
					unit.bounds[2] = 11;
					unit.bounds[3] = 78;
					if(unit.sprite.animId != 135 && unit.sprite.animId != 136) {
						break;
					}
					unit.setBoundsFromTile(unit.getFont(), unit.bounds, unit.sprite.animId, unit.sprite.frameIndex, -1, 0);
					int centerX = ActorLogic.centerX(unit);
					unit.bounds[0] = centerX - 11;
					unit.bounds[2] = centerX + 11;
					unit.bounds[1] = 0;
					unit.bounds[3] = 58;
					break;
				}
				case 458752:
					break groupBlock;
				case 720896:
					unit.bounds[0] = -24;
					unit.bounds[1] = -58;
					unit.bounds[2] = 0;
					unit.bounds[3] = 0;
					if(unit.state == 1003) {
						unit.bounds[0] = -44;
						unit.bounds[1] = -75;
						unit.bounds[2] = -20;
						unit.bounds[3] = -30;
					}

					found = true;
					break kindSwitch;
				default:
					unit.bounds[0] = -9;
					unit.bounds[1] = -55;
					unit.bounds[2] = 9;
					unit.bounds[3] = 0;
					break;
				}
				found = true;
				break;
			}

			switch(unit.state) {
			case 703:
			case 707:
				unit.bounds[0] = -9;
				unit.bounds[1] = -58;
				unit.bounds[2] = 9;
				unit.bounds[3] = 0;
				found = true;
				break;
			default: {
				BitmapFont font = unit.getFont();
				if(font != null) {
					unit.setBoundsFromTile(font, unit.bounds, unit.sprite.animId, unit.sprite.frameIndex, -1, 0);
				}

				found = true;
				break;
			}
			}
			break;
		case 1:
			if(unit.getFont().boxCount(unit.getFont().findFrame(unit.sprite.animId, unit.sprite.frameIndex)) == 0) {
				unit.bounds[0] = -10;
				unit.bounds[1] = -100;
				unit.bounds[2] = 15;
				unit.bounds[3] = -10;
				found = true;
				break;
			}
			found = false;
			break;
		case 2:
		case 3:
		case 4:
		case 10:
		case 31:
		case 46:
		case 47:
		case 57:
		case 62:
		case 76:
			unit.bounds[0] = 0;
			unit.bounds[1] = 0;
			unit.bounds[2] = unit.params[6];
			unit.bounds[3] = unit.params[7];
			found = true;
			break;
		case 8:
			if(!unit.hasAttribute(16)) {
				unit.bounds[0] = 0;
				unit.bounds[1] = 0;
				unit.bounds[2] = 1;
				unit.bounds[3] = 1;
			} else {
				unit.bounds[0] = -10;
				unit.bounds[1] = 0;
				unit.bounds[2] = 40;
				unit.bounds[3] = 20;
			}

			found = true;
			break;
		case 11:
			unit.bounds[0] = -24;
			unit.bounds[1] = -58;
			unit.bounds[2] = 24;
			unit.bounds[3] = 0;
			if(unit.kind == 11 && unit.hasAttribute(32)) {
				unit.bounds[1] = -42;
			}

			found = true;
			break;
		case 12: {
			if(GameScreen.isStageTypeTwo()) {
				unit.bounds[0] = unit.params[6];
				unit.bounds[1] = unit.params[7];
				unit.bounds[2] = unit.params[8];
				unit.bounds[3] = unit.params[9];
				found = true;
				break;
			}
			if((unit.params[13] & 8) == 0) {
				unit.bounds[0] = unit.params[6];
				unit.bounds[1] = unit.params[7];
				unit.bounds[2] = unit.params[6] + unit.params[8];
				unit.bounds[3] = unit.params[7] + unit.params[9];
				if(unit.children[1] != null && unit.children[1] != player) {
					Unit parent = unit.children[1];
					int dx = parent.posX - parent.params[1];
					int dy = parent.posY - parent.params[2];
					unit.bounds[0] += dx;
					unit.bounds[1] += dy;
					unit.bounds[2] += dx;
					unit.bounds[3] += dy;
				}

				found = true;
				break;
			}
			BitmapFont font = unit.getFont();
			if(font != null) {
				unit.setBoundsFromTile(font, unit.bounds, unit.sprite.animId, unit.sprite.frameIndex, -1, 0);
			}

			found = true;
			break;
		}
		case 16:
			if(unit.state != 10 && unit.state != 8) {
				unit.bounds[0] = -40;
				unit.bounds[1] = -70;
				unit.bounds[2] = 40;
				unit.bounds[3] = 0;
				found = true;
				break;
			}
			found = false;
			break;
		case 17:
			unit.bounds[0] = unit.params[6];
			unit.bounds[1] = unit.params[7];
			unit.bounds[2] = unit.params[8];
			unit.bounds[3] = unit.params[9];
			found = true;
			break;
		case 24:
			if(!GameScreen.isStageSix()) {
				unit.bounds[0] = -10;
				unit.bounds[1] = -10;
				unit.bounds[2] = 10;
				unit.bounds[3] = 10;
				found = true;
				break;
			}
			found = false;
			break;
		case 30:
			unit.bounds[0] = -10;
			unit.bounds[1] = -8;
			unit.bounds[2] = 10;
			unit.bounds[3] = 8;
			found = true;
			break;
		case 40:
			unit.bounds[0] = -10;
			unit.bounds[1] = 0;
			unit.bounds[2] = unit.stats[0] - unit.posX + 10;
			unit.bounds[3] = unit.stats[1] - unit.posY + 40;
			found = true;
			break;
		case 42:
			unit.bounds[0] = -10;
			unit.bounds[1] = -10;
			unit.bounds[2] = 10;
			unit.bounds[3] = 10;
			found = true;
			break;
		case 45: {
			BitmapFont font = unit.getFont();
			if(font != null) {
				unit.setBoundsFromTile(font, unit.bounds, 0, 0, 0, 0);
				int[] box = unit.bounds;
				box[3] = box[3];
			} else {
				unit.bounds[0] = -20;
				unit.bounds[1] = -80;
				unit.bounds[2] = 20;
				unit.bounds[3] = 0;
			}

			found = true;
			break;
		}
		case 48:
			unit.bounds[0] = 0;
			unit.bounds[1] = 0;
			unit.bounds[2] = unit.params[9];
			unit.bounds[3] = unit.params[10];
			found = true;
			break;
		case 49:
			unit.bounds[0] = 0;
			unit.bounds[1] = 0;
			unit.bounds[2] = unit.params[7];
			unit.bounds[3] = unit.params[8];
			found = true;
			break;
		case 51:
			if(GameScreen.entityPool[8] != null) {
				GameScreen.entityPool[8].getBounds(unit.bounds, unit.stats[0], 0, 0, 0, 0);
			}

			found = true;
			break;
		case 52:
			if(GameScreen.entityPool[10] != null) {
				GameScreen.entityPool[10].getBounds(unit.bounds, 0, 0, 0, 0, 0);
			}

			found = true;
			break;
		case 53:
			if(unit.stats[0] == 0 && unit.stats[1] == 0) {
				found = false;
				break;
			}
			unit.bounds[0] = unit.stats[0];
			unit.bounds[2] = unit.stats[1];
			unit.bounds[1] = unit.bounds[1] - unit.posY;
			unit.bounds[3] = unit.bounds[3] - unit.posY;
			found = true;
			break;
		case 54:
			if(unit.sprite.animId < 13) {
				if(unit.childrenReady) {
					unit.setBoundsFromTile(unit.getFont(), unit.bounds, unit.sprite.animId, unit.sprite.frameIndex, -1, 0);
					found = true;
					break;
				}
				unit.bounds[0] = -4;
				unit.bounds[1] = -100;
				unit.bounds[2] = 4;
				unit.bounds[3] = 0;
				found = true;
				break;
			}
			found = false;
			break;
		case 59:
			if(unit.params[6] == 3) {
				unit.bounds[0] = -20;
				unit.bounds[2] = 20;
				unit.bounds[1] = -38;
				unit.bounds[3] = 6;
				found = true;
				break;
			}
			found = false;
			break;
		case 71:
			unit.bounds[0] = -28;
			unit.bounds[1] = -74;
			unit.bounds[2] = 28;
			unit.bounds[3] = 0;
			found = true;
			break;
		case 89: {
			if(unit.isSpecialTypeId()) {
				int tileAnim = unit.params[3];
				int fontIndex = ActorLogic.sheetForKind(unit.kind, unit.params);
				BitmapFont tableFont = null;
				if(fontIndex != -1) {
					tableFont = GameScreen.fonts[fontIndex];
				}

				if(tableFont != null) {
					unit.setBoundsFromTile(tableFont, unit.bounds, tileAnim, 0, -1, 0);
				}

				found = true;
				break;
			}
			BitmapFont font = unit.getFont();
			if(font != null) {
				int animId = unit.sprite.animId;
				int frameIndex = unit.sprite.frameIndex;
				if(font.boxCount(font.findFrame(animId, frameIndex)) <= 0) {
					unit.setBoundsFromTile(font, unit.bounds, animId, frameIndex, -1, 0);
				} else {
					unit.setBoundsFromTile(font, unit.bounds, animId, frameIndex, 0, unit.flags & 7);
				}
			}

			found = true;
			break;
		}
		case 94:
			unit.bounds[0] = -15;
			unit.bounds[1] = -60;
			unit.bounds[2] = 15;
			unit.bounds[3] = 0;
			found = true;
			break;
		default:
			found = false;
			break;
		}

		if(found) {
			if(this.kind != 10 && this.hasFlagBits(1)) {
				int left = this.bounds[0];
				this.bounds[0] = -this.bounds[2];
				this.bounds[2] = -left;
			}

			if(this.hasFlagBits(2)) {
				int top = this.bounds[1];
				this.bounds[1] = -this.bounds[3];
				this.bounds[3] = -top;
			}
		} else {
			// Fall back to the bounds of the current animation frame.
			Unit self = this;
			boolean fromFrame;
			if(this.sprite != null && self.getFont() != null) {
				if(self.bounds == null) {
					self.bounds = new int[4];
				}

				BitmapFont font = self.getFont();
				int animId = self.sprite.animId;
				int frameIndex = self.sprite.frameIndex;
				if(animId >= 0 && frameIndex >= 0) {
					if(font.boxCount(font.findFrame(animId, frameIndex)) > 0 && self.kind != 29 && (self.kind != 89 || self.hasAttribute(2))) {
						self.setBoundsFromTile(font, self.bounds, animId, frameIndex, 0, self.flags & 7);
					} else {
						self.setBoundsFromTile(font, self.bounds, animId, frameIndex, -1, self.flags & 7);
					}
					fromFrame = true;
				} else {
					self.end();
					fromFrame = false;
				}
			} else {
				fromFrame = false;
			}

			if(!fromFrame) {
				return null;
			}
		}

		if(!GameScreen.isStageTypeTwo()) {
			if(this.kind == -10 && this.stateGroup == 0) {
				int dy = this.zoomedY(0);
				int dx = this.zoomedX(0);
				this.bounds[0] += dx + GameScreen.offsetX;
				this.bounds[1] += dy + GameScreen.offsetY;
				this.bounds[2] += dx + GameScreen.offsetX;
				this.bounds[3] += dy + GameScreen.offsetY;
			} else {
				this.bounds[0] += this.posX;
				this.bounds[1] += this.posY;
				this.bounds[2] += this.posX;
				this.bounds[3] += this.posY;
			}
		}

		if(ActorLogic.isDepthKind(this) || this == player) {
			int percent = this.getHitboxScalePercent();
			this.scaleBounds(this.bounds, percent);
		}

		normalizeRect(this.bounds);
		if(this.kind == -7 && this.sprite.renderer == GameScreen.fonts[42]) {
			this.scaleBounds(this.bounds, 50);
		}

		if(this == player && (this.sprite.animId == 14 || this.sprite.animId == 15)) {
			this.bounds[0] = this.posX - 1;
			this.bounds[1] = this.posY - 1;
			this.bounds[2] = this.posX + 1;
			this.bounds[3] = this.posY + 1;
		}

		return this.bounds;
	}

	static void normalizeRect(int[] rect) {
		if(rect[0] > rect[2]) {
			int swap = rect[0];
			rect[0] = rect[2];
			rect[2] = swap;
		}

		if(rect[1] > rect[3]) {
			int swap = rect[1];
			rect[1] = rect[3];
			rect[3] = swap;
		}

	}

	public final int[] offsetBounds(int[] rect, int layer) {
		this.setBoundsFromTile(this.getFont(), rect, this.sprite.animId, this.sprite.frameIndex, layer, this.flags & 7);
		rect[0] += this.posX;
		rect[1] += this.posY;
		rect[2] += this.posX;
		rect[3] += this.posY;
		return rect;
	}

	public final int[] offsetBoundsAt(int[] rect, int animId, int frameIndex, int layer) {
		this.setBoundsFromTile(this.getFont(), rect, animId, frameIndex, layer, this.flags & 7);
		rect[0] += this.posX;
		rect[1] += this.posY;
		rect[2] += this.posX;
		rect[3] += this.posY;
		return rect;
	}

	public final boolean isLastFrame() {
		return this.sprite.frameIndex == this.sprite.frameCount() - 1;
	}

	static int[] copyRect(int[] rect) {
		int[] copy;
		(copy = new int[4])[0] = rect[0];
		copy[1] = rect[1];
		copy[2] = rect[2];
		copy[3] = rect[3];
		return copy;
	}

	// Scales the rectangle about (posX, posY) by the given percentage, using 8-bit fixed point.
	private void scaleBounds(int[] rect, int percent) {
		if(percent > 0 && percent != 100) {
			rect[0] <<= 8;
			rect[1] <<= 8;
			rect[2] <<= 8;
			rect[3] <<= 8;
			int left = (this.posX << 8) - rect[0];
			int right = rect[2] - (this.posX << 8);
			int top = (this.posY << 8) - rect[1];
			int bottom = rect[3] - (this.posY << 8);
			int leftDelta;
			int rightDelta;
			int topDelta;
			int bottomDelta;
			if(percent == 50) {
				leftDelta = (left >> 1) - left;
				rightDelta = (right >> 1) - right;
				topDelta = (top >> 1) - top;
				bottomDelta = (bottom >> 1) - bottom;
			} else {
				leftDelta = left * percent / 100 - left;
				rightDelta = right * percent / 100 - right;
				topDelta = top * percent / 100 - top;
				bottomDelta = bottom * percent / 100 - bottom;
			}

			rect[0] -= leftDelta;
			rect[2] += rightDelta;
			rect[1] -= topDelta;
			rect[3] += bottomDelta;
			rect[0] >>= 8;
			rect[1] >>= 8;
			rect[2] >>= 8;
			rect[3] >>= 8;
		}

	}

	private void setBoundsFromTile(BitmapFont font, int[] rect, int animId, int frameIndex, int layer, int transform) {
		if(font.boxCount(font.findFrame(animId, frameIndex)) <= layer) {
			for(int i = 0; i < 4; ++i) {
				rect[i] = 0;
			}

		} else {
			if(layer != -1) {
				if(GameConfig.enableAds) {
					font.getStepBox(animId, frameIndex, layer, rect, transform);
				}

				int x = rect[0];
				int y = rect[1];
				int width = rect[2];
				int height = rect[3];
				int tileFlags = font.getTransform(animId, frameIndex, 0);
				int shiftX = font.getOffsetX(animId, frameIndex);
				int shiftY = font.getOffsetY(animId, frameIndex);
				if(this.hasFlagBits(1)) {
					shiftX = -shiftX;
				}

				if(this.hasFlagBits(2)) {
					shiftY = -shiftY;
				}

				if((tileFlags & 4) != 0) {
					// Rotated tile: turn the rectangle by a quarter before mirroring.
					rect[0] = x;
					rect[2] = x + width;
					rect[1] = y;
					rect[3] = y + height;
					int bottom = rect[3];
					rect[3] = rect[2];
					rect[2] = -rect[1];
					rect[1] = rect[0];
					rect[0] = -bottom;
					if(this.hasFlagBits(1)) {
						int left = rect[0];
						rect[0] = -(rect[2] - x) - x;
						rect[2] = -(left - x) - x;
					}

					if(this.hasFlagBits(2)) {
						int top = rect[1];
						rect[1] = -(rect[3] - y) - y;
						rect[3] = -(top - y) - y;
					}

					rect[0] += shiftX;
					rect[2] += shiftX;
					rect[1] += shiftY;
					rect[3] += shiftY;
				} else {
					rect[0] = x + shiftX;
					rect[2] = x + width + shiftX;
					rect[1] = y + shiftY;
					rect[3] = y + height + shiftY;
				}
			} else {
				font.getBounds(rect, animId, frameIndex, 0, 0, transform);
			}

		}
	}

	public static int snapToTileGrid(int value) {
		return value / 20 * 20;
	}

	public static int cellOf(int x, int y) {
		return GameScreen.getCellValue(x / 20, y / 20);
	}

	static void resetProgress() {
		hoveredTile = 0;
		prevAnimState = 0;
		scanRadius = 0;
		pendingCmd = 0;
		frameCounter2 = 0;
		frameCounter3 = 0;
		receiveCount = 0;
	}

	public static void refreshView() {
		GameScreen.setCameraTarget(GameScreen.offsetX, GameScreen.offsetY, 0, 4, 3);
	}

	public final void focusOn(Unit other) {
		this.focusOn(other, 0);
	}

	// Moves the camera towards the given unit, avoiding nearby obstacles when it is the camera's player.
	public final void focusOn(Unit other, int layer) {
		if (other == GameScreen.player) {
			int n = layer;
			Unit player = GameScreen.player;
			if (GameScreen.activeGraphics != null) {
				boolean mirrored = player.isMirrored();
				Unit focusUnit = player.linkedUnit();

				int anchorX = player.posX - (Screen.screenWidth >> 1);

				if (Unit.player.hasAttribute(512)) {
					anchorX = player.posX - (mirrored? Screen.screenWidth * 3/4 : Screen.screenWidth / 4);
				}
				int anchorY = player.posY - (Screen.screenHeight * 3 / 4);

				if (GameScreen.stage == 7) {
					anchorX = player.posX - (Screen.screenWidth >> 1);
				}

				boolean followFrame;
				switch (Unit.player.state) {
					case 59:
						followFrame = true;
						break;
					default:
						followFrame = false;
						break;
				}
				if (followFrame) {
					int frame = player.sprite.animId;
					int cell = player.sprite.frameIndex;
					int frameX = player.getFont().getOffsetX(frame, cell);
					int frameY = player.getFont().getOffsetY(frame, cell);
					if (mirrored) {
						frameX = -frameX;
					}
					anchorX = player.posX + frameX - (mirrored ? Screen.screenWidth * 3 / 4 : Screen.screenWidth / 4);
					anchorY = player.posY + frameY - (gravity > 0 ? Screen.screenHeight * 3 / 4 : Screen.screenHeight >> 2);
				}

				int step;
				if (GameScreen.bonusCount != player.posX) {
					int delta = player.hasAttribute(268435456) ? 16 : 1;
					if (Math.abs(player.offsetX) > Screen.scrollThreshold) {
						delta = 2;
					}
					step = rampSpeed(delta);
				} else {
					step = 10;
				}

				switch (player.stateGroup) {
					case 262144: {
						anchorX = player.posX - (Screen.screenWidth >> 1);
						break;
					}
					case 393216: {
						if (player.hasAttribute(512)) {
							anchorY = player.bounds[1] - (Screen.screenHeight >> 1);
						} else {
							anchorY = GameScreen.goalY;
						}
						break;
					}
					case 524288:
						break;
					case 589824: {
						anchorX = player.posX - Screen.screenWidth / 2;
						break;
					}
					case 720896: {
						anchorY = player.posY - (Screen.screenHeight >> 1);
						break;
					}
					default: {
						switch (player.state) {
							case 32:
							case 33: {
								anchorX = player.posX - (Screen.screenWidth >> 1);
								break;
							}
							case 218: {
								anchorX = GameScreen.offsetX;
								anchorY = player.posY - ((Screen.screenHeight << 1) / 3);
								n = 3;
								break;
							}
							case 219: {
								anchorX = player.posX - (Unit.player.offsetX < 0 ? Screen.screenWidth * 3 / 4 : Screen.screenWidth / 4);
								break;
							}
							case 222: {
								anchorY = player.bounds[1] - Screen.screenHeight / 4;
								break;
							}
							case 302:
							case 303:
							case 304:
							case 305:
								anchorY -= 8;
								break;
						}
						break;
					}
				}
				if (hasGlobalFlag(0x20)) {
					anchorX = player.posX - (mirrored ? Screen.screenWidth * 7 / 8 : Screen.screenWidth / 8);
				}

				if (focusUnit == null && lockedAnchorY != -1) {
					if (!Unit.player.isOnGround()) {
						anchorY = lockedAnchorY;
					} else {
						lockedAnchorY = -1;
					}
				} else if (focusUnit != null && focusUnit.kind == 6) {
					if (focusUnit.hasAttribute(1)) {
						lockedAnchorY = anchorY = player.posY - (Screen.screenHeight >> 1);
					}
					step = 20;
				}

				Unit leftNear = null;
				Unit leftFar = null;
				Unit rightNear = null;
				Unit rightFar = null;
				int[] viewRect;
				(viewRect = drawInts)[0] = GameScreen.offsetX;
				viewRect[1] = GameScreen.offsetY;
				viewRect[2] = GameScreen.offsetX + Screen.screenWidth;
				viewRect[3] = GameScreen.offsetY + Screen.screenHeight;
				int[] targetRect;
				(targetRect = bufferBounds)[0] = anchorX;
				targetRect[1] = anchorY;
				targetRect[2] = anchorX + Screen.screenWidth;
				targetRect[3] = anchorY + Screen.screenHeight;

				for (int i = 0; (player.stateGroup != 589824 && focusUnit == null) && i < unitCount; ++i) {
					Unit candidate = neutralUnits[i];
					if ((candidate.kind == 11 || candidate.kind == 71 || candidate.kind == 94) && candidate.canBeTargeted()) {
						candidate.computeBounds();
						if (candidate.posX < Unit.player.posX) {
							targetRect[0] = player.posX - Screen.screenWidth * 3/4;
						} else {
							targetRect[0] = player.posX - Screen.screenWidth / 4;
						}

						targetRect[2] = targetRect[0] + Screen.screenWidth;
						boolean inView = rectsOverlap(viewRect, candidate.bounds);
						boolean inTarget = rectsOverlap(targetRect, candidate.bounds);
						if (inView || inTarget) {
							if (Math.abs(candidate.posY - player.posY) < 100) {
								if (candidate.posX > player.posX) {
									if (rightNear == null || rightNear.bounds[0] > candidate.bounds[0]) {
										rightNear = candidate;
									}

									if (rightFar == null || rightFar.bounds[2] < candidate.bounds[2]) {
										rightFar = candidate;
									}
								} else {
									if (leftNear == null || leftNear.bounds[2] < candidate.bounds[2]) {
										leftNear = candidate;
									}

									if (leftFar == null || leftFar.bounds[0] > candidate.bounds[0]) {
										leftFar = candidate;
									}
								}
							}
						}
					}
				}

				Unit pick = rightFar == null? leftFar : (leftFar == null? rightFar : null);

				if (rightNear != null && leftNear != null) {
					if (rightNear.bounds[0] + 10 - (leftNear.bounds[2] - 10) > Screen.screenWidth) {
						pick = ActorLogic.gapBetween(rightNear, player) < ActorLogic.gapBetween(leftNear, player) ? (rightFar == null? rightNear : rightFar) : (leftFar == null? leftNear : leftFar);
					} else {
						pick = null;
						if (rectsOverlap(viewRect, rightNear.bounds) && rectsOverlap(viewRect, leftNear.bounds)) {
							anchorX = GameScreen.offsetX;
						} else if (rectsOverlap(targetRect, rightNear.bounds) && rectsOverlap(targetRect, leftNear.bounds)) {
							step = rampSpeed(1);
						} else if (Screen.screenWidth - (rightNear.bounds[2] - leftNear.bounds[0]) >= 40) {
							anchorX = player.isReversed()? leftNear.bounds[0] - 20 : rightNear.bounds[2] + 20 - Screen.screenWidth;
							step = rampSpeed(1);
						} else {
							anchorX = (rightNear.bounds[0] + leftNear.bounds[2] >> 1) - Screen.halfGap;
							step = rampSpeed(1);
						}
					}
				}

				if (pick != null) {
					int pickX = player.posX - (Screen.screenWidth >> 1);
					if (spawnAnchor != null && spawnAnchor.hasAttribute(2048) || Unit.player.hasAttribute(512)) {
						pickX = pick.posX > player.posX ? player.posX - Screen.screenWidth/4 : player.posX - Screen.screenWidth*3/4;
					}
					anchorX = pickX;
					step = rampSpeed(1);
				}

				GameScreen.bonusCount = player.posX;
				int rate = Trig.frameDelta;
				if (rate > 99) {
					rate = 99;
				}

				int speed = step * rate / 55;
				if (rate < 55) {
					speed = step;
				}

				GameScreen.setCameraTarget(anchorX, anchorY, speed, n, 0);
			}
		} else if (GameScreen.activeGraphics != null) {
			this.posX = other.posX - Screen.screenWidth * 3 / 4;
			this.posY = other.posY - Screen.screenHeight * 3 / 4;
			int cameraSpeed;
			if (GameScreen.bonusCount != other.posX) {
				cameraSpeed = (GameScreen.highScore < 20)? ++GameScreen.highScore : 20;
			} else {
				cameraSpeed = 10;
			}

			if (other.kind == -13) {
				this.posX = other.posX - (other.isMirrored() ? Screen.screenWidth * 3/4 : Screen.screenWidth / 4);
			}

			GameScreen.bonusCount = other.posX;
			GameScreen.setCameraTarget(this.posX, this.posY, cameraSpeed, layer, 0);
		}
	}

	// Raises the camera step by the given amount, capped at 20.
	private static int rampSpeed(int amount) {
		int step;
		if (GameScreen.highScore < 20) {
			step = GameScreen.highScore += amount;
		} else {
			step = 20;
		}
		return step;
	}

	static boolean canAct() {
		if (player.stateGroup == 458752) {
			return false;
		} else {
			cursor = lastUpdated;
			alertOn = true;
			return true;
		}
	}

	static void rampGravity() {
		if (player.kind == 26) {
			return;
		}
		int target = player.stats[50];
		if (gravity != target && target != 0) {
			player.clearSpeed();
			gravity += target >> 2;
			player.setAcceleration(0, gravity);
		}
	}

	static boolean hasGlobalFlag(int mask) {
		return (globalFlags & mask) != 0;
	}

	static void setGlobalFlag(int mask) {
		globalFlags |= mask;
		if ((mask & ignoreMask) == 0) {
			Unit unit = player;

			if ((mask & 128) != 0) {
				orderAvailable = true;
			}

			if ((mask & 512) != 0) {
				bonusTimer = true;
			}

			if ((mask & 1) != 0) {
				if (unit.sprite.animId == 7) {
					unit.playAnim(6);
				} else if (unit.state == 0) {
					unit.playAnim(3);
				}
			}

			if ((mask & 2) != 0) {
				if (cmdArg1 < 0) {
					if (!unit.hasFlagBits(2)) {
						unit.setY(unit.bounds[1] - 1);

						unit.addState(2);
						unit.computeBounds();
					}
				} else if (unit.hasFlagBits(2)) {
					unit.setY(unit.bounds[3] + 10);
					unit.removeState(2);
					unit.computeBounds();
				}

				gravity = Math.abs(cmdArg1) <= 32 ? cmdArg1 << 8 : (cmdArg1 << 8)/100;
				if (unit.stateGroup == 131072) {
					unit.setAcceleration(0, gravity);
				} else if (unit.state == 4) {
					unit.enterState(0);
				}
			}
		}

		if ((mask & 8) != 0) {
			if (player.state == 501 || player.state == 507) {
				++hitCount;
			}

			fireRateScale = Math.max(256 - (hitCount << 5), 64);
		} else if ((mask & 4) != 0) {
			if (player.stateGroup != 327680 && player.state != 1 && player.state != 0 && player.state != 10 && player.state != 11 && player.state != 12) {
				gateLimit = 256;
			} else {
				gateLimit = 128;
			}
		}
	}

	// Re-registers the unit in the world after its bounds changed.
	final void refreshPlacement() {
		if (dirty2) {
			freeze();
			ActorLogic.remove(this);
			computeBounds();
			ActorLogic.insert(this, true);
			unfreeze();
		}
	}

	final boolean isAlertState() {
		if (alarm > 0) {
			return true;
		}

		switch (state) {
			case 58:
			case 60:
				return true;
			default:
				return false;
		}
	}

	final boolean isIdle() {
		if (stateGroup != 65536) {
			return false;
		} else {
			switch (this.state) {
				case 10:
				case 11:
				case 12:
					return true;
				default:
					return false;
			}
		}
	}

	final void updateMode() {
		switch (state) {
			case 0:
			case 5:
			case 29:
				break;
			case 1:
				{
					Unit unit = this;
					limitSpeed();
					if (unit.dirty) {
						unit.clearSpeed();
						unit.applyFrameMotion();
					}
					if (focus != null && focus.kind == 16 && (focus.state == 10 || focus.state == 11) && (upPressed || upLeftPressed || upRightPressed || rightKey || leftKey || downPressed || downLeftKey || downRightKey)) {
						unit.clearSpeed();
						return;
					}
					if (unit.stats[29] == 8 && (fireHeld || fireReleased)) {
						unit.enterState(0);
						return;
					}
					if (!upPressed && !upLeftPressed && !upRightPressed) {
						if (!firePressed && !fireHeld) {
							if (!downPressed && (!downRightKey || !unit.isReversed()) && (!downLeftKey || !unit.isMirrored())) {
								if ((!rightKey || !unit.isReversed()) && (!leftKey || !unit.isMirrored()) && !unit.hasAttribute(16384)) {
									if (!hasGlobalFlag(16) && !hasGlobalFlag(4096) || Math.abs(unit.offsetX) <= 284) {
										if (!hasGlobalFlag(1) && unit.children[9] == null && unit.frame > unit.getFont().frameCount(unit.sprite.animId) >> 1) {
											unit.enterState(65536, 29);
										} else {
											unit.enterState(65536, 0);
										}
									} else {
										unit.enterState(65536, 209);
									}
								}
							} else {
								unit.enterState(10);
							}
						} else {
							if (inputLocked) {
								return;
							}
							if (hover != null) {
								unit.faceTowards(hover);
							}
							boolean targeting = checkTargetingState(false);
							if (ActorLogic.canGrab(unit)) {
								unit.enterState(21);
							} else if (targeting) {
								if (unit.isLastFrame()) {
									unit.enterState(27);
								}
							} else if (unit.stats[29] == 16) {
								if (rightKey && unit.isReversed() || leftKey && unit.isMirrored() || unit.hasAttribute(16384)) {
									unit.addAttribute(536870912);
									if (GameScreen.levelFrames - unit.stats[34] >= unit.fireInterval(3) && !inputLocked) {
										int aim = unit.aimDirection(73);
										unit.stats[3] = aim;
										unit.attack(0, 73, aim, 0, 12);
									}
								} else if (GameScreen.levelFrames - unit.stats[34] > unit.fireInterval(0)) {
									unit.enterState(65536, 4);
								} else {
									unit.enterState(65536, 0);
								}
							} else if (rightKey && unit.isReversed() || leftKey && unit.isMirrored() || unit.hasAttribute(16384)) {
								unit.addAttribute(536870912);
								if (GameScreen.levelFrames - unit.stats[34] >= unit.fireInterval(3) && !inputLocked) {
									int aim = unit.aimDirection(73);
									unit.stats[3] = aim;
									unit.attack(0, 73, aim, 0, 12);
								}
							} else if (unit.stats[29] != 1 && GameScreen.levelFrames - unit.stats[34] <= unit.fireInterval(0)) {
								unit.enterState(65536, 0);
							} else {
								unit.enterState(65536, 4);
							}
							unit.stats[2]++;
						}
						if (hasGlobalFlag(1) && unit.state == 1) {
							int animation;
							if ((animation = unit.getFrameOffsets()[0] > 0 && unit.isMirrored() || unit.getFrameOffsets()[0] < 0 && unit.isReversed() ? 6 : 7) != unit.sprite.animId) {
								unit.playAnim(animation);
							}
						} else if (unit.hasAttribute(16384) && unit.state == 1) {
							unit.playAnim(443);
						}
						if (!unit.isOnGround() && unit.linkedUnit() == null) {
							if (ActorLogic.isHighKind(groundTile)) {
								if (gravity >= 0) {
									unit.setY((unit.bounds[3] + 20 - 1) / 20 * 20);
								} else {
									unit.setY((unit.bounds[1] - 20 + 1) / 20 * 20 + 20);
								}
							}
							if (!unit.isOnGround() && !flagged) {
								unit.enterState(131072, 204);
							}
							return;
						}
						if (unit.linkedUnit() == null) {
							ActorLogic.attach(unit);
						}
						ActorLogic.tryClimb(unit);
						return;
					}
					if (unit.hasAttribute(32768)) {
						unit.enterState(1179648, 1400);
						GameScreen.playSfx(42);
						return;
					}
					unit.enterState(131072, 200);
					GameScreen.playSfx(43);
					return;
				}
			case 4:
				{
					Unit unit = this;
					standing: {
						if (!isOnGround() && unit.linkedUnit() == null && !flagged) {
							unit.enterState(131072, 204);
						} else {
							if ((unit.accelerationX == 0 || Math.abs(unit.offsetX) > 284) && (unit.isMirrored() ? !leftLocked : !rightLocked)) {
								int velocity = unit.offsetX;
								int inputDir = unit.accelerationX;
								if ((velocity >= 0 && inputDir >= 0 || velocity <= 0 && inputDir <= 0 ? 1 : 0) != 0) {
									unit.setAcceleration(0, unit.accelerationY);
									unit.clearSpeed();
								}
							} else {
								unit.setAcceleration(0, unit.accelerationY);
								unit.clearSpeed();
							}
							if (hasGlobalFlag(32) && (hover == null || ignoreTarget) && (firePressed || fireHeld || fireReleased)) {
								unit.playAnim(47);
							}
							if (hover != null) {
								unit.faceTowards(hover);
							}
							if (unit.stats[29] == 16) {
								if (fireHeld) {
									unit.aimTowardHover(47);
									unit.attack(0, 47, unit.sprite.animId, unit.sprite.frameIndex, 12);
								} else {
									unit.enterState(0);
								}
							}
							if (unit.stats[29] == 8) {
								if (!fireHeld && !fireReleased) {
									if (unit.children[11] != null) {
										if (unit.children[11].hasFlagBits(1048576)) {
											unit.enterState(0);
										}
									} else {
										unit.enterState(0);
									}
								} else {
									unit.aimTowardHover(47);
									unit.attack(0, 47, unit.sprite.animId, unit.sprite.frameIndex, 12);
									if (unit.children[11] != null) {
										if (unit.children[11].sprite.animId == 55) {
											unit.children[11].setHoldFlag();
										}
										break standing;
									}
								}
								if (fireReleased) {
									decrementCharge();
								}
							}
							if (!upPressed && !upLeftPressed && !upRightPressed) {
								if (!rightKey && !rightPressed || hasGlobalFlag(32)) {
									if (!leftKey && !leftPressed || hasGlobalFlag(32)) {
										if (checkTargetingState(false)) {
											unit.enterState(65536, 27);
											break standing;
										}
										if (downPressed && !unit.hasAttribute(268435456)) {
											unit.enterState(65536, 13);
											break standing;
										}
										if (unit.handleCommandKeys()) {
											break standing;
										}
									} else if ((hover == null || ActorLogic.centerX(hover) <= ActorLogic.centerX(unit)) && unit.isLastFrame()) {
										unit.faceLeft();
										if (unit.enterState(65536, 1)) {
											break standing;
										}
									}
								} else if ((hover == null || ActorLogic.centerX(hover) >= ActorLogic.centerX(unit)) && unit.isLastFrame()) {
									unit.faceRight();
									if (unit.enterState(65536, 1)) {
										break standing;
									}
								}
								if (unit.sprite.animId != 249 && unit.stats[29] == 1) {
									int chained = !pendingAction && !fireHeld ? 0 : 1;
									if (hover != null) {
										unit.faceTowards(hover);
									}
									unit.aimTowardHover(47);
									unit.attack(0, 47, unit.sprite.animId, unit.sprite.frameIndex, 12);
									if (chained != 0 && unit.frame >= 2) {
										pendingAction = false;
										unit.frame = 0;
										unit.stats[37]++;
									} else if (chained == 0) {
										if (unit.stats[29] == 8) {
											if (unit.children[11] != null) {
												if (unit.children[11].isLastFrame()) {
													unit.enterState(0);
												}
											} else {
												unit.enterState(0);
											}
										} else {
											unit.enterState(62);
										}
									}
								}
							} else if (unit.hasAttribute(32768)) {
								unit.enterState(1179648, 1400);
								GameScreen.playSfx(42);
							} else {
								GameScreen.playSfx(43);
								unit.enterState(131072, 200);
							}
						}
					}
					if (stats[29] == 4 && sprite.animId == 408 && frame == 2) {
						attack(0, 47, 47, 0, 12);
						sprite.setFrame(sprite.lastFrame());
						return;
					}
					return;
				}
			case 6:
				{
					Unit child;
					if ((child = children[0 + resolveTableValue(kind, 3)]) != null && child.kind == -16) {
						setPosition(posX, child.posY);
					}
					alarmTriggered = true;
					return;
				}
			case 8:
				{
					Unit unit = this;
					if (ticks > 250) {
						unit.playAnimThen(270, unit.stateGroup, unit.state);
						unit.clearSpeed();
						unit.enterState(53);
					}
					return;
				}
			case 10:
			case 11:
			case 12:
				{
					Unit unit = this;
					if (state == 11) {
						int aboveY = gravity >= 0 ? unit.bounds[3] + 1 - 60 : unit.bounds[1] - 1 + 60;
						int cell = cellOf(unit.posX, aboveY);
						if (unit.frame > 0) {
							if (!ActorLogic.isHighKind(cell)) {
								unit.enterState(12);
							} else if (corridor != null && pointInRect(player.fixedPosX - player.moveStepX >> 8, player.fixedPosY - player.moveStepY >> 8, corridor)
									&& (unit.offsetX > 0 && unit.bounds[2] >= corridor[2] || unit.offsetX < 0 && unit.bounds[0] <= corridor[0])) {
								unit.enterState(14);
							}
						}
					}
					int atWall = unit.isMirrored() && ActorLogic.isLeftWall(sideTile) || unit.isReversed() && ActorLogic.isRightWall(sideTile) ? 1 : 0;
					int startX = unit.posX;
					int wallY = gravity >= 0 ? unit.posY - 10 : unit.posY + 10;
					if (unit.isMirrored()) {
						for (int x = unit.posX; x > unit.bounds[0] - 1; x -= 20) {
							if (ActorLogic.isLeftWall(cellOf(x, wallY))) {
								return;
							}
						}
					} else if (unit.isReversed()) {
						for (int x = unit.posX; x < unit.bounds[2] + 1; x += 20) {
							if (ActorLogic.isRightWall(cellOf(x, wallY))) {
								return;
							}
						}
					}
					if (atWall == 0 && unit.offsetY == 0) {
						if (unit.moveStepX > 0) {
							for (int x = unit.stats[41]; x <= unit.bounds[2] / 20 * 20; x += 20) {
								if (cellOf(x, unit.stats[42]) >= 20) {
									unit.shiftX(x / 20 * 20 - 1, unit.bounds[2]);
									return;
								}
							}
						} else if (unit.moveStepX < 0) {
							for (int x = unit.stats[41]; x >= unit.bounds[0] / 20 * 20; x -= 20) {
								if (cellOf(x, unit.stats[42]) >= 20) {
									unit.shiftX(x / 20 * 20 + 20, unit.bounds[0]);
									return;
								}
							}
						}
					}
					if (atWall != 0) {
						unit.clearSpeed();
						unit.shiftX(unit.isReversed() ? startX / 20 * 20 : startX / 20 * 20 + 20, unit.isReversed() ? unit.bounds[2] : unit.bounds[0]);
						return;
					}
					if (unit.linkedUnit() == null) {
						if (!unit.isOnGround() && !flagged) {
							if (!isSolidAt(unit.posX, gravity >= 0 ? unit.bounds[3] + 20 : unit.bounds[1] - 20)) {
								unit.offsetX >>= 2;
								unit.enterState(131072, 204);
								return;
							}
							unit.offsetY = gravity >= 0 ? 2048 : -2048;
							return;
						}
						if (unit.offsetY > 0 && !ActorLogic.isFloorTile(sideTile)) {
							unit.setY((gravity >= 0 ? unit.bounds[3] + 1 : unit.bounds[1] - 1) / 20 * 20);
							unit.clearSpeedY();
						}
					}
					return;
				}
			case 13:
			case 14:
			case 15:
			case 16:
				{
					Unit unit = this;
					Unit support = linkedUnit();
					if (!unit.isOnGround() && support == null && !flagged) {
						unit.enterState(131072, 204);
						return;
					}
					if (hover != null) {
						unit.faceTowards(hover);
					}
					unit.clearSpeedX();
					switch (unit.state) {
						case 13:
							return;
						case 14:
							{
								if (specialKey && (unit.stats[49] & 1) != 0 && unit.stats[46] >= 30) {
									unit.enterState(0);
									unit.stats[48] = 1;
									return;
								}
								if (GameScreen.musicEnabled && !GameScreen.needsRedraw && specialKeyAlt && (unit.stats[49] & 2) != 0) {
									unit.enterState(0);
									unit.stats[48] = 2;
									GameScreen.playSfx(34);
									return;
								}
								if (GameScreen.screenId == 19 && unit.pendingState == ActorLogic.NO_STATE) {
									if (hover != null && hover.isFacedBy(unit) && hover.canBeTargeted()) {
										if (checkTargetingState(false)) {
											unit.playAnim(24);
										} else {
											int angle = ActorLogic.headingToward(getTargetX(hover) - ActorLogic.centerX(unit), getTargetY(hover) - getCenterY(player), 308, 15 * Trig.fullTurn / 360);
											if (unit.stats[29] == 4) {
												angle = 308 + (aimAngleFacing(getTargetX(hover) - ActorLogic.centerX(unit), getTargetY(hover) - getCenterY(player), 308, 45 * Trig.fullTurn / 360,
														unit.isReversed()) - 308) * 3;
											}
											unit.playAnim(angle);
										}
									}
									if (checkTargetingState(false)) {
										unit.playAnim(24);
									}
								}
								if (leftPressed) {
									unit.faceLeft();
									return;
								}
								if (rightPressed) {
									unit.faceRight();
									return;
								}
								if (!inputLocked && (firePressed || fireHeld) && (unit.stats[29] == 1 || GameScreen.levelFrames - unit.stats[34] > unit.fireInterval(0))) {
									if (hover != null) {
										unit.faceTowards(hover);
									}
									boolean targeting = checkTargetingState(false);
									if (ActorLogic.canGrab(unit)) {
										unit.enterState(21);
										return;
									}
									if (targeting) {
										unit.enterState(27);
										return;
									}
									unit.enterState(65536, 16);
									return;
								}
								if (upPressed) {
									unit.enterState(15);
									if (unit.hasAttribute(32768) && GameScreen.isReady()) {
										unit.enterState(1179648, 1400);
										GameScreen.playSfx(42);
										return;
									}
									break;
								}
								if (!upLeftPressed && !upRightPressed) {
									if (!rightKey && !leftKey) {
										unit.handleCommandKeys();
										break;
									}
									unit.enterState(65536, 1);
									return;
								}
								if (unit.hasAttribute(32768)) {
									unit.enterState(1179648, 1400);
									GameScreen.playSfx(42);
									return;
								}
								unit.enterState(131072, 200);
								GameScreen.playSfx(43);
								return;
							}
						case 16:
							if (!unit.handleCommandKeys()) {
								if (upPressed) {
									unit.enterState(15);
									if (unit.hasAttribute(32768) && GameScreen.isReady()) {
										unit.enterState(1179648, 1400);
										GameScreen.playSfx(42);
									}
									return;
								}
								if (!upLeftPressed && !upRightPressed) {
									if (unit.stats[29] == 16) {
										if (fireHeld) {
											unit.aimTowardHover(295);
											unit.attack(0, 295, unit.sprite.animId, unit.sprite.frameIndex, 12);
										} else {
											unit.enterState(14);
										}
									}
									if (unit.stats[29] == 8) {
										if (fireHeld) {
											unit.aimTowardHover(295);
											unit.attack(0, 295, unit.sprite.animId, unit.sprite.frameIndex, 12);
										} else if (unit.children[11] != null) {
											if (unit.children[11].isLastFrame()) {
												unit.enterState(14);
											}
										} else {
											unit.enterState(14);
										}
									}
									if (unit.sprite.animId != 249 && unit.stats[29] == 1) {
										int chained = !pendingAction && !fireHeld ? 0 : 1;
										unit.aimTowardHover(295);
										unit.attack(0, 295, unit.sprite.animId, unit.sprite.frameIndex, 12);
										if (chained != 0 && unit.frame >= 2) {
											pendingAction = false;
											unit.frame = 0;
											unit.stats[37]++;
											return;
										}
										if (chained == 0 || inputLocked) {
											unit.enterState(14);
										}
										return;
									}
									break;
								}
								if (unit.hasAttribute(32768)) {
									unit.enterState(1179648, 1400);
									GameScreen.playSfx(42);
									return;
								}
								unit.enterState(131072, 200);
								GameScreen.playSfx(43);
								GameScreen.playSfx(43);
								return;
							}
							break;
						default:
							break;
					}
					return;
				}
			case 20:
				return;
			case 21:
				{
					Unit unit = this;
					if (hover != null && unit.sprite.animId == 283 && ActorLogic.distance(unit.posX, unit.posY, hover.posX, hover.posY) <= 40) {
						unit.playAnimThen(282, 0);
						unit.clearSpeed();
					}
					return;
				}
			case 27:
				{
					checkTargetingState(false);
					if (fireHeld && hover != null) {
						spawnBeam(0);
						return;
					}
					enterState(0);
					return;
				}
			case 32:
				{
					accelerateForward();
					return;
				}
			case 33:
				{
					accelerateForward();
					ActorLogic.strikeTargets(this);
					return;
				}
			case 37:
			case 38:
				{
					accelerateForward();
					ActorLogic.strikeTargets(this);
					return;
				}
			case 39:
				{
					accelerateForward();
					return;
				}
			case 42:
				{
					alarmTriggered = true;
					accelerateForward();
					return;
				}
			case 44:
				if (isLastFrame()) {
					enterState(65536, 0);
					clearSpeed();
				}
				return;
			case 48:
				{
					int velocity = this.offsetX;
					int inputDir = accelerationX;
					if ((velocity >= 0 && inputDir >= 0 || velocity <= 0 && inputDir <= 0 ? 1 : 0) == 0 && this.offsetX != 0) {
						return;
					}
					enterState(0);
					return;
				}
			case 54:
				{
					enterState(0);
					return;
				}
			case 56:
				{
					int targetX = stats[7];
					int targetY = stats[8];
					if ((ActorLogic.distance(targetX, targetY, posX, posY) > Math.abs(this.offsetX >> 8) && (!isMirrored() || targetX - posX <= 0) && (!isReversed() || targetX - posX >= 0)
							? 0 : 1) != 0) {
						setPosition(targetX, targetY);
						enterState(stats[9], stats[10]);
					}
					return;
				}
			case 57:
				return;
			case 58:
				if (isLastFrame() && getHitPoints() <= 0) {
					enterState(458752, 702);
					return;
				}
				return;
			case 59:
				if (isLastFrame() && getHitPoints() <= 0) {
					pendingState = ActorLogic.NO_STATE;
					enterState(458752, 701);
					return;
				}
				return;
			case 61:
				ActorLogic.strikeTargets(this);
				return;
			case 62:
				{
					if (handleCommandKeys()) {
						return;
					}
					if (!isLastFrame() && Trig.getKey() == -1) {
						return;
					}
					enterState(0);
					return;
				}
			case 208:
				clearSpeed();
				if (isLastFrame()) {
					enterState(65536, 0);
					return;
				}
				return;
			case 209:
			case 219:
				{
					Unit unit = this;
					if (isReversed() != unit.offsetX > 0) {
						unit.setAcceleration(unit.offsetX > 0 ? -226 : 226, unit.accelerationY);
					}
					if (unit.pendingState != ActorLogic.NO_STATE && unit.isLastFrame()) {
						unit.restartAnim(0);
					}
					sliding: {
						if (hasGlobalFlag(4096)) {
							if (pushLeft) {
								unit.setAcceleration(-226, unit.accelerationY);
							} else {
								unit.setAcceleration(226, unit.accelerationY);
							}
							unit.limitSpeed();
						} else {
							if (Math.abs(unit.offsetX) > 284 && (unit.isMirrored() ? !leftLocked : !rightLocked)) {
								int velocity = unit.offsetX;
								int inputDir = unit.accelerationX;
								if ((velocity >= 0 && inputDir >= 0 || velocity <= 0 && inputDir <= 0 ? 1 : 0) == 0 && (unit.state != 209 || hasGlobalFlag(16))) {
									break sliding;
								}
							}
							unit.setAcceleration(0, unit.accelerationY);
							unit.clearSpeed();
							unit.playAnim(-1);
							unit.enterState(0);
						}
					}
					if (!upPressed && !upLeftPressed && !upRightPressed) {
						break;
					}
					unit.clearSpeed();
					unit.setAcceleration(0, unit.accelerationY);
					break;
				}
			case 213:
				{
					Unit unit = this;
					if (findFrameBox(0) || player.stats[48] == 2) {
						unit.useSpecialAbility(player.stats[48], unit.posX + frameBox[0], unit.posY + frameBox[1]);
					}
					return;
				}
			default:
				return;
		}
		if (state == 0 && hasGlobalFlag(32) && cellOf(posX, bounds[3] + 20) == 20 && ActorLogic.isFloorTile(groundTile)) {
			clearSpeedX();
			setOffset(1792, 0);
			playAnimThen(21, 219);
		}
		Unit unit = this;
		Unit support = linkedUnit();
		if (!unit.isOnGround() && support == null && !flagged) {
			if (unit.hasAttribute(268435456) && isSolidAt(unit.posX, unit.bounds[3] + 10)) {
				ActorLogic.fallToGround(unit);
			} else if (!isSolidAt(unit.posX, gravity >= 0 ? unit.bounds[3] + 2 : unit.bounds[1] - 2)) {
				unit.enterState(131072, 204);
				return;
			}
		}
		if (!unit.hasAttribute(1) && unit.state == 0 && GameScreen.screenId == 19 && unit.pendingState == ActorLogic.NO_STATE) {
			if (unit.sprite.animId == 13 && !unit.isLastFrame()) {
				return;
			}
			if (hover != null && (hover.isFacedBy(unit) || hover.kind == 30 && Math.abs(player.posX - hover.posX) < 10 || hover.hasTileFlag(13) || hover.hasFlagBits(1024))
					&& hover.canBeTargeted() && !hasGlobalFlag(1) && !unit.hasAttribute(268435456)) {
				if (!hover.hasTileFlag(13) && !hover.hasFlagBits(1024)) {
					int angle;
					if ((angle = ActorLogic.headingToward(getTargetX(hover) - ActorLogic.centerX(unit), getTargetY(hover) - getCenterY(player), 60, 15 * Trig.fullTurn / 360)) < 60) {
						int edge = 3;
						if (unit.hasFlagBits(33554432)) {
							edge = 1;
						}
						if ((hover != null && hover.bounds[edge] / 20 * 20 == unit.bounds[edge] / 20 * 20 ? 1 : 0) != 0) {
							angle += 33;
						}
					}
					if (angle >= 54 && angle <= 59) {
						angle = unit.findBestHeading(angle);
					}
					if (unit.stats[29] == 4) {
						angle = 60 + (aimAngleFacing(Math.abs(getTargetX(hover) - ActorLogic.centerX(unit)), getTargetY(hover) - getCenterY(player), 60, 45 * Trig.fullTurn / 360, unit.isReversed()) - 60) * 3;
					}
					unit.playAnim(angle);
				} else {
					if (hover.zoomedX(0) + Trig.cameraOffsets[1][13] > unit.posX) {
						unit.faceRight();
					} else {
						unit.faceLeft();
					}
					if (checkTargetingState(false)) {
						unit.playAnim(24);
					}
				}
			} else if (unit.hasAttribute(268435456)) {
				unit.playAnim(154);
			} else {
				unit.playAnim(hasGlobalFlag(1) && (unit.getFrameOffsets()[0] > 0 && unit.isMirrored() || unit.getFrameOffsets()[0] < 0 && unit.isReversed()) ? 3 : 0);
			}
			if (checkTargetingState(false)) {
				unit.playAnim(24);
			}
		}
		if (unit.hasAttribute(1024) && Trig.cameraOffsets[1][13] + Screen.viewX - unit.posX < 100) {
			player.sendCommand(1003, 160, 0, 0, unit);
		}
		if (unit.children[10] != null) {
			unit.children[10].addAttribute(16);
		}
		if (specialKey && (unit.stats[49] & 1) != 0 && unit.stats[46] >= 30) {
			unit.stats[48] = 1;
			GameScreen.playSfx(30);
		}
		if (GameScreen.musicEnabled && !GameScreen.needsRedraw && specialKeyAlt && (unit.stats[49] & 2) != 0) {
			unit.stats[48] = 2;
			GameScreen.playSfx(34);
		}
		if (focus != null && focus.kind == 16 && (focus.state == 10 || focus.state == 11) && (upPressed || upLeftPressed || upRightPressed || rightKey || leftKey || downPressed || downLeftKey || downRightKey)) {
			unit.clearSpeed();
			return;
		}
		if (unit.stats[48] >= 1) {
			if (!unit.enterState(213)) {
				unit.stats[48] = -1;
			}
		} else if (!firePressed && !fireHeld || unit.stats[29] != 1 && GameScreen.levelFrames - unit.stats[34] <= unit.fireInterval(0)) {
			if (!upPressed && !upLeftPressed && !upRightPressed) {
				if (rightKey && unit.state != 5) {
					if (unit.isMirrored() && unit.sprite.animId != 24) {
						unit.faceRight();
					} else if (!ActorLogic.tryClimb(unit)) {
						unit.enterState(65536, 1);
					}
				} else if (leftKey && unit.state != 5) {
					if (unit.isReversed() && unit.sprite.animId != 24) {
						unit.faceLeft();
					} else if (!ActorLogic.tryClimb(unit)) {
						unit.enterState(65536, 1);
					}
				} else if (!downPressed && !downHeld || unit.hasAttribute(268435456)) {
					if (unit.handleCommandKeys()) {
						return;
					}
				} else {
					unit.enterState(65536, 13);
				}
			} else if (unit.hasAttribute(32768)) {
				unit.enterState(1179648, 1400);
				GameScreen.playSfx(42);
			} else {
				unit.enterState(131072, 200);
				if (!flagged) {
					GameScreen.playSfx(43);
				}
			}
		} else {
			if (hover != null && !hasGlobalFlag(32)) {
				unit.faceTowards(hover);
			}
			boolean targeting = checkTargetingState(false);
			if (ActorLogic.canGrab(unit)) {
				unit.enterState(21);
			} else if (targeting) {
				unit.enterState(27);
			} else {
				if (armed) {
					unit.enterState(65536, 4);
				}
				armed = true;
			}
		}
		if (unit.state == 0 && hasGlobalFlag(4096)) {
			unit.enterState(65536, 209);
		}
	}

	/*══════════════════════════════════════════════════════════
	 *  updateState  –  per-frame state dispatch
	 *══════════════════════════════════════════════════════════*/
	final void updateState() {
		switch (state) {
			case 600:
				if (!initDone) {
					initDone = true;
					if (!GameScreen.isSoundPlaying(17)) {
						GameScreen.playSfx(17);
					}
				}
				if (GameScreen.screenId == 19 && pendingState == ActorLogic.NO_STATE
						&& hover != null
						&& hover.canBeTargeted()) {
					aimAt(false);
				}
				if (firePressed || fireHeld) {
					enterState(602);
				} else if (rightKey) {
					faceRight();
					int tx = bounds[2] + 40 + 1;
					if (isMirrored()) tx = bounds[0] - 40 - 1;
					if (cellOf(tx, bounds[1] - 2) == 24) {
						enterState(601);
					}
				} else if (leftKey) {
					faceLeft();
					int tx = bounds[2] + 40 + 1;
					if (isMirrored()) tx = bounds[0] - 40 - 1;
					if (cellOf(tx, bounds[1] - 2) == 24) {
						enterState(601);
					}
				} else if (downPressed &&
						(hoveredTile == 24 || cellOf(posX, bounds[1] - 10) == 24)) {
					if (!player.hasAttribute(8)) {
						enterState(131072, 204);
					}
				}
				break;

			case 601:
				if (isLastFrame()) {
					GameScreen.playSfx(17);
					if (rightKey && isReversed() || (leftKey && isMirrored())) {
						int tx2 = bounds[2] + 40 + 1;
						if (isMirrored()) tx2 = bounds[0] - 40 - 1;
						if (cellOf(tx2, bounds[1] - 2) == 24) {
							centerOn(true, false);
							if (sprite.animId == 135) playAnimThen(136, 600);
							else playAnimThen(135, 600);
						} else {
							enterState(600);
						}
					} else {
						enterState(600);
					}
				}
				// Continue stepping toward the next tile
				{
					int tx3 = bounds[2] + 1;
					if (isMirrored()) tx3 = bounds[0] - 1;
					if (cellOf(tx3, bounds[1] - 10) != 24) {
						clearSpeed();
						shiftX(isMirrored() ? ((bounds[0] - 1 + 20) / 20) * 20 : ((bounds[2] + 1 - 20) / 20) * 20 + 20, isMirrored() ? bounds[0] - 1 : bounds[2] + 1);
					}
				}
				break;

			case 602:
				if (stats[29] == 1 || stats[29] == 8
						|| GameScreen.levelFrames - stats[34] > fireInterval(0)) {
					aimAt(true);
					fire();
				}

				if (!fireHeld) {
					if (children[11] != null) {
						if (children[11].isLastFrame()) {
							enterState(600);
							decrementCharge();
						}
					} else {
						enterState(604);
					}
				}
				break;

			case 604:
				if (isLastFrame()) {
					enterState(600);
				}
				break;
		}
	} // end updateState

	public static boolean isPlayerDead() {
		return player.stateGroup == 458752;
	}
	static boolean isDirectionKey(int k) {
		switch (k) {
			case 200:
			case 201:
				return gravity > 0 && player.offsetY <= 0 || gravity <= 0 && player.offsetY >= 0;
			default: return false;
		}
	}
	static boolean isSpecialCode(int v) { return v >= 10 && v <= 12; }

	/* ──────────── helper ────────────
	 * X coordinate to aim at on the given target
	 */
	public static int getTargetX(Unit t) {
		switch (t.kind) {
			case 1:
				return t.isReversed() ? t.bounds[2] - 10 : t.bounds[0] + 10;
			case 7:
				if (GameScreen.offsetX + Screen.scrollX > t.bounds[0] && GameScreen.offsetX + Screen.scrollX < t.bounds[2])
					return (t.bounds[0] + GameScreen.offsetX + Screen.scrollX) / 2;
				else if (GameScreen.offsetX > t.bounds[0] && GameScreen.offsetX < t.bounds[2])
					return (t.bounds[2] + GameScreen.offsetX) / 2;
				return ActorLogic.centerX(t);
			case 11:
				return (t.params[6] == 4) ? (t.isMirrored() ? t.bounds[0] : t.bounds[2]) : ActorLogic.centerX(t);
			case 16:
				return ActorLogic.centerX(t);
			default:
				return ActorLogic.centerX(t);
		}
	}

	/* ──────────── helper ────────────
	 * Y coordinate to aim at on the given target
	 */
	public static int getTargetY(Unit t) {
		switch (t.kind) {
			case -9:
			case 7:
			case 16:
			case 24:
			case 30:
			case 36:
			case 45:
			case 54:
			case 59:
			case 82:
				return ActorLogic.centerY(t);
			case 71:
				return (gravity >= 0) ?
						t.bounds[1] + 30 :
						t.bounds[3] - 30;
			case 1:
				return (isSolidAt(t.posX, t.bounds[3]) ?
						t.bounds[3] :
						t.bounds[3] + 20) / 20 * 20 + (getCenterY(player) - player.bounds[3]);
			default:
				if (t.hasFlagBits(1024)) return ActorLogic.centerY(t);
				if (player.stateGroup == 65536 &&
						(player.state == 16 ||
								player.state == 14 || player.state == 15 ||
								player.state == 13)) {
					if (gravity >= 0) return t.bounds[1] + 20;
					else return t.bounds[3] - 20;
				}
				if (gravity >= 0) return t.bounds[1] + 14;
				else return t.bounds[3] - 14;
		}
	}

	static int getCenterY(Unit u) {
		if (u.stateGroup == 393216) return u.bounds[1] + 20;
		if (u == player && hover != null) {
			if (hover.isAirborne()) {
				if (gravity >= 0) return u.bounds[1] - 10;
				return u.bounds[3] - 10;
			}
		}
		if (gravity >= 0) return u.bounds[1] + 10;
		return u.bounds[3] - 10;
	}

	/*══════════════════════════════════════════════════════════
	 *  Targeting & combat helpers
	 *══════════════════════════════════════════════════════════*/
	final int aimDirection(int k) {
		/* returns turret heading index toward hover target */
		int cx = ActorLogic.centerX(this), cy = getCenterY(this);
		int tx = isReversed() ? cx + 200 : cx - 200;
		int ty = cy;
		if (hover != null) {
			tx = Unit.getTargetX(hover);
			ty = Unit.getTargetY(hover);
		}
		return ActorLogic.headingToward(tx - cx, ty - cy, k, 15 * Trig.fullTurn / 360);
	}

	final void aimAt(boolean attack) {
		/* point turret toward hover target */
		int cx = ActorLogic.centerX(this), cy = ActorLogic.centerY(this) - 20;
		int tx = isMirrored() ? cx - 200 : cx + 200;
		int ty = cy;
		if (hover != null) {
			tx = Unit.getTargetX(hover);
			ty = Unit.getTargetY(hover);
		}
		int rad = Trig.angleOf(tx - cx, ty - cy);
		if (isMirrored()) {
			rad = Trig.halfTurn - rad;
			if (rad < 0) rad += Trig.fullTurn;
		}
		int dir = rad / (15 * Trig.fullTurn / 360);
		if (dir >= 24) dir = 0; // wrap to the first turret frame
		/* jump to aim frame */
		playAnim((attack ? 337 : 362) + dir);
	}

	final void fire() {
		/* spawn a projectile or update a beam for hover target */
		if (findFrameBox(0)) {
			int dir24 = sprite.animId - 337;
			int rad = dir24 * (15 * Trig.fullTurn / 360);
			if (isMirrored()) rad = Trig.halfTurn - rad;
			int ox = posX + Unit.frameBox[0], oy = posY + Unit.frameBox[1];
			switch (stats[29]) {
				case 4:
				{
					Unit missile = spawnDust(ox, oy);
					missile.placeAt(2, rad, 45 * Trig.fullTurn / 360);
					missile.playAnimThen(missile.sprite.animId, -1);
					Unit.decrementCharge();
					GameScreen.playSfx(38);
				}
				break;
				case 8:
				{
					int lx = ox - (30 * Trig.sine(rad) >> 8);
					int ly = oy - (30 * Trig.sine(Trig.quarterTurn - rad) >> 8);
					Unit laser;
					if (children[11] == null) {
						laser = ActorLogic.spawn(35, lx, ly);
						laser.placeAt(53, rad, 180 * Trig.fullTurn / 360);
						children[11] = laser;
					} else {
						laser = children[11];
						laser.setPosition(lx, ly);
					}
					if (!laser.hasAttribute(1))
						children[11].stats[6] = rad;    // sync angle
				}
				break;
				case 16: {
					if (children[10] != null) {
						children[10].stats[6] = rad;
						children[10].setPosition(ox, oy);
						if (children[10].frame > 10) {
							Unit.decrementCharge();
							children[10].frame = 0;
						}
					} else {
						Unit bolt = spawnBolt(31, ox, oy, 0, 0);
						bolt.placeAt(6, rad, 180 * Trig.fullTurn / 360);
						children[10] = bolt;
						children[10].stats[6] = rad;
						GameScreen.playSfx(33);
						Unit.decrementCharge();
					}
				}
				break;
				default: {     // regular projectile
					Unit shot = spawnShot(ox, oy, rad, 12);
					shot.playAnim(dir24 + 31);
					Unit.decrementCharge();
					if (isMirrored()) shot.faceLeft();
					shot.lastX = ActorLogic.centerX(this);
					shot.lastY = oy;
					GameScreen.playSfx(37);
				}
				break;
			}
		}
	}

	/*══════════════════════════════════════════════════════════
	 *  issueCommand  –  turn toward the hover target
	 *══════════════════════════════════════════════════════════*/
	final void issueCommand(int key, int beamState) {
		int cx = ActorLogic.centerX(this), cy = Unit.getCenterY(this);
		int tx = isReversed() ? cx + 200 : cx - 200;
		int ty = cy;
		if (hover != null) {
			tx = Unit.getTargetX(hover);
			ty = Unit.getTargetY(hover);
		}
		if (stateGroup == 65536 ||
				stateGroup == 393216) {
			if (!firePressed) {
				/* keep the current heading animation where one is playing */
				if (sprite.animId >= 54 && sprite.animId <= 66) {
					int mod = sprite.animId;
					if (mod >= 54 && mod <= 59) mod = findBestHeading(mod);
					playAnimThen(mod + 47 - 60, beamState);
					return;
				}
				if (sprite.animId >= 41 && sprite.animId <= 53) {
					playAnimThen(sprite.animId, beamState);
					return;
				}
				if (sprite.animId <= 368 && sprite.animId >= 362) {
					playAnimThen(sprite.animId + 337 - 362, beamState);
					return;
				}
				if (sprite.animId <= 343 && sprite.animId >= 337) {
					playAnimThen(sprite.animId, beamState);
					return;
				}
			}
		}
		int heading = ActorLogic.headingToward(tx - cx, ty - cy, key, 15 * Trig.fullTurn / 360);
		if (heading + 60 - 47 >= 54 && heading + 60 - 47 <= 59)
			heading = findBestHeading(heading + 60 - 47) - 60 + 47;
		/* same floor row as the target: use the alternate heading set */
		if (key == 47 && heading < 47 && ((hover != null && (hover.bounds[3] + 1) / 20 * 20 == (bounds[3] + 1) / 20 * 20))
		) {
			heading += 40;
		}
		playAnimThen(heading, beamState);
	}

	/*══════════════════════════════════════════════════════════
	 *  spawnBeam
	 *══════════════════════════════════════════════════════════*/
	final void spawnBeam(int poolKey) {
		stats[34] = GameScreen.levelFrames;
		int[] btb = player.offsetBoundsAt(scratchBounds, 25, 0, 0);
		int cx = btb[0] + btb[2] >> 1,
				cy = btb[1] + btb[3] >> 1;
		int ang = Screen.angleTable[difficultySetting];
		Unit beam = spawn(-10, cx, cy, 0, 0, GameScreen.fonts[4]);
		beam.playAnim(24);
		beam.stats[4] = -10;
		beam.stats[5] = ang;
		beam.enterState(0);
		beam.resetScale(2560);
		/* pick target point */
		if (hover.kind != -10) {
			beam.resetScale(2560);
			int zoom = 25600;
			if (hover.kind != 11) zoom = hover.getZoom() - 25600;
			int aimX = ActorLogic.centerX(hover), aimY = ActorLogic.centerY(hover);
			if (hover.kind == 16 && hover.state == 10) {
				int partIdx = resolveTableValue(hover.kind, 2);
				Unit part = hover.children[partIdx];
				if (part != null) {
					aimX = ActorLogic.centerX(part);
					aimY = ActorLogic.centerY(part);
				}
			}
			int baseX = Trig.cameraOffsets[1][13] + Screen.cameraOffsetX;
			int dx = ((aimX - Trig.cameraOffsets[1][13] - Screen.cameraOffsetX << 8 << 8) / 256 >> 8) * 100 / 50 + baseX - cx;
			int baseY = Trig.cameraY() + Screen.cameraOffsetY;
			int dy = ((aimY - Trig.cameraY() - Screen.cameraOffsetY << 8 << 8) / 240 >> 8) * 100 / 50 + baseY - cy;
			beam.setOffset(zoom != 0 ? (dx * 2560 << 8) / zoom : 0,
					zoom != 0 ? (dy * 2560 << 8) / zoom : 0);
		} else {
			/* lead the moving target */
			Unit target = hover;
			int speedIdx = 1 + lookupFirstTable(target.kind, 13);
			int speed = target.stats[speedIdx];
			int zoom = hover.getZoom() - 25600;
			int step = speed - 2560;
			int ticks = zoom / step + (zoom % step != 0 ? 1 : 0);
			int endX = hover.posX + (hover.offsetX * ticks >> 8);
			int endY = hover.posY + (hover.offsetY * ticks >> 8);
			beam.setOffset(zoom != 0 ? ((endX - cx) * 2560 << 8) / zoom : 0,
					zoom != 0 ? ((endY - cy) * 2560 << 8) / zoom : 0);
			beam.state = hover.groupId;
		}

		int frames = lookupFirstTable(beam.kind, 13);
		beam.stats[frames] = 25600;      // start growing beam
		beam.drawDepth = 200;
		GameScreen.onKey(37);
	}

	/*══════════════════════════════════════════════════════════
	 *  attack  –  main attack handler
	 *========================================================*/
	final Unit attack(int aRange, int screenBottom, int py, int col, int beamRole) {
		if (hover != null && stateGroup == 131072) {
			player.faceTowards(hover);
		}
		if (fireRateScale != 256 && GameScreen.levelFrames % 4 != 0 && !firePressed)
			return null;
		if (orderAvailable && (GameScreen.levelFrames & 1) == 1 && !firePressed)
			return null;
		Unit shot = null;
		if (py >= 81 && py <= 86)
			screenBottom = 87;
		if (hasAttribute(268435456)) {
			screenBottom += 115;
			py += 115;
		}
		if (sprite.renderer.boxCount(sprite.renderer.findFrame(py, col)) <= aRange)
			return null;
		int[] bt = player.offsetBoundsAt(scratchBounds, py, col, aRange);
		int cx = bt[0] + bt[2] >> 1, cy = bt[1] + bt[3] >> 1;
		int ang = (screenBottom - py) * (15 * Trig.fullTurn / 360);
		if (gravity < 0)
			ang = -ang;
		if (isMirrored() && player.stateGroup != 720896 ||
				(cx < ActorLogic.centerX(this) && player.stateGroup == 720896))
			ang = Trig.halfTurn - ang;
		if (stats[29] == 4 || stats[29] == 8) {
			cx -= 30 * Trig.sine(ang) >> 8;
			cy -= 30 * Trig.sine(Trig.quarterTurn - ang) >> 8;
		} else if (stats[29] == 16) {
			cx -= 25 * Trig.sine(ang) >> 8;
			cy -= 30 * Trig.sine(Trig.quarterTurn - ang) >> 8;
		}
		stats[34] = GameScreen.levelFrames;               // update fire timer
		switch (stats[29]) {
			case 4: {
				shot = spawnDust(cx, cy);
				shot.placeAt(2, ang, 45 * Trig.fullTurn / 360);
				shot.playAnimThen(shot.sprite.animId, -1);
				Unit.decrementCharge();
				GameScreen.onKey(38);
			}
			break;
			case 8: {
				if (children[11] == null) {
					shot = ActorLogic.spawn(35, cx, cy);
					shot.placeAt(53, ang, 180 * Trig.fullTurn / 360);
					children[11] = shot;
				} else {
					shot = children[11];
					shot.setPosition(cx, cy);
				}
				if (chargingInitial) {
					if (chargeMax > 0) {
						if (shot.sprite.animId != 54 && chargeLevel <= chargeMax / 2)
							shot.placeAt(54, ang, 180 * Trig.fullTurn / 360);
						if (shot.sprite.animId != 55 && chargeLevel > chargeMax / 2)
							shot.placeAt(55, ang, 180 * Trig.fullTurn / 360);
					} else shot.placeAt(53, ang, 180 * Trig.fullTurn / 360);
					shot.setHoldFlag();
				}
				if (!shot.hasAttribute(1))
					children[11].stats[6] = ang;
			}
			break;
			case 16: {
				if (children[10] != null) {
					children[10].stats[6] = ang;
					children[10].setPosition(cx, cy);
					if (children[10].frame > 10) {
						Unit.decrementCharge();
						children[10].frame = 0;
					}
				} else {
					shot = spawnBolt(31, cx, cy, offsetX, offsetY);
					shot.placeAt(6, ang, 15 * Trig.fullTurn / 360);
					children[10] = shot;
					children[10].stats[6] = ang;
					GameScreen.playSfx(33);
					Unit.decrementCharge();
				}
			}
			break;
			default: {
				cx -= offsetX >> 8;
				shot = spawnShot(cx, cy, ang, beamRole);
				shot.placeAt(6, ang, 15 * Trig.fullTurn / 360);
				shot.lastX = ActorLogic.centerX(this);
				shot.lastY = cy;
				ActorLogic.updateActor(shot);
				if (GameScreen.curAct == 8 && GameScreen.stage != 0) {
					GameScreen.playSfx(45);
				} else GameScreen.onKey(37);
			}
			break;
		}
		return shot;
	}

	static void decrementCharge() {
		player.stats[30]--;
		if (player.stats[30] <= 0) {
			if (player.stats[29] != 1 && player.isOnGround()) {
				player.sendCommand(1034, -1, -1, -1, player);
			} else {
				ActorLogic.setMode(player, 1);
			}
			Unit.clearFlagBits(16384);
		}
	}

	/*══════════════════════════════════════════════════════════
	 *  attackAt  –  attack from the current animation frame
	 *========================================================*/
	final void attackAt(int aRange, int screenBottom) {
		attack(aRange, screenBottom, sprite.animId, sprite.frameIndex, 0);
	}

	private void aimTowardHover(int rad) {
		int beamState = -86065491;
		int dir = rad;
		Unit unit = this;
		if (hover != null && hover.canBeTargeted()) {
			if (Unit.checkTargetingState(false)) {
				unit.playAnim(24);
			} else {
				int chosen = ActorLogic.headingToward(getTargetX(hover) - ActorLogic.centerX(unit), getTargetY(hover) - Unit.getCenterY(player), dir, 15 * Trig.fullTurn / 360);
				if (chosen < 47
						&& ((hover != null && !hover.isAirborne()
						&& (hover.bounds[3] + 1) / 20 * 20 == (unit.bounds[3] + 1) / 20 * 20)
				)) {
					chosen += 40;
				}
				unit.playAnimThen(chosen, beamState);
			}
		}
		if (Unit.checkTargetingState(false)) {
			unit.playAnim(24);
		}
	}

	//================================================================
	// Targeting and hover
	//================================================================

	final void chooseTarget(boolean prioritizeRight) {
		if (GameScreen.isTargetingBlocked()) {
			if ((player.state == 14 || player.state == 16 || player.state == 15 || player.state == 13) && !fireHeld) {
				hover = null;
				return;
			}
		}
		// Drop the hover once the hovered unit is dead
		if (hover != null && ActorLogic.isDead(hover) && hover.getHitPoints() <= 0){
			hover = null;
			return;
		}
		int previousHover = 0;
		if (fireHeld && hover != null && hover.kind != 71 && overlapsScreen(hover.bounds) && !hover.hasFlagBits(1048576) && hover.canBeTargeted()) {
			previousHover = 1;
		}

		int closestDist = 51984;
		Unit closestTarget = null;
		Unit formationTarget = null;
		int highlightCount = 0;
		for (int i = 0; i < unitCount; i++) {
			Unit target = neutralUnits[i];

			boolean canTarget = target.canBeTargeted();

			// A kind-54 unit whose fourth child is still active is skipped
			if (target.kind == 54
					&& target.children[3] != null
					&& !target.children[3].hasFlagBits(1048576)) {
				continue;
			}

			int distance = 0;
			boolean validTarget = true;

			if (player.hasAttribute(1 << 27)){
				canTarget = false;
			}

			if (hasGlobalFlag(1 << 5) && canTarget) {
				if (!target.isFacedBy(player)) {
					canTarget = false;
				}
			}

			if (canTarget) {
				// In this mode only targets inside the facing angle are allowed
				if (stateGroup == 393216 && !target.hasTileFlag(13) && !player.hasAttribute(1 << 27)) {
					boolean myFacing = isReversed();
					if (!prioritizeRight) {
						myFacing = !myFacing;
					}

					int targetPosX = ActorLogic.centerX(target);

					if (myFacing && ActorLogic.centerX(this) > targetPosX) {
						int angle = angleBetween(ActorLogic.centerX(this), getCenterY(this), getTargetX(target), getTargetY(target));
						if (angle < (Trig.fullTurn * 262) / 360 || angle > (Trig.fullTurn * 270) / 360) {
							validTarget = false;
						}
					}
					else if (!myFacing && ActorLogic.centerX(this) < targetPosX) {
						int angle = angleBetween(ActorLogic.centerX(this), getCenterY(this), getTargetX(target), getTargetY(target));
						if (angle > (Trig.fullTurn * 278) / 360 || angle < (Trig.fullTurn * 270) / 360) {
							validTarget = false;
						}
					}
				}

				if (!validTarget) {
					int subIndex = resolveTableValue(target.kind, 2); // index of the target marker
					if (target.children[subIndex] != null) {
						target.children[subIndex] = null;
					}
					continue;
				}

				boolean canBeAttacked = ActorLogic.handleEvent(target, 7, -1, -1);

				//distance to target along x and y
				int deltaX = ActorLogic.centerX(target) - ActorLogic.centerX(this);
				int deltaY = ActorLogic.centerY(target) - ActorLogic.centerY(this);
				distance = deltaX * deltaX + deltaY * deltaY;
				boolean checkAllCells = true;

				if (canBeAttacked) {
					if (player.stateGroup != 524288) {
						canTarget = cornersOnScreen(target.bounds);

						if (target.kind == 11) {
							canTarget = ActorLogic.isPointOnScreen(ActorLogic.centerX(target), ActorLogic.centerY(target));
						}
					} else {
						canTarget = rectOnScreen(target.bounds);
					}
				}
				else {
					canTarget = !canBeAttacked && ActorLogic.handleEvent(target, 8, distance, -1);
				}

				if (NONE != -1) {
					if ((NONE & 2) != 0) {
						distance = -100;
					}
					if ((NONE & 4) != 0) {
						checkAllCells = false;
					}
				}

				if (stats.length > 29 && stats[29] == 4 && !checkTargetingState(false)){
					canTarget = canTarget && distance <= 150*150;
				}

				if (!canTarget) {
					int subIndex = resolveTableValue(target.kind, 2); // index of the target marker
					if (target.children[subIndex] != null) {
						target.children[subIndex] = null;
					}
					continue;
				}

				if (target.canBeTargeted()) {
					// Check whether a blocking cell lies on the line to the target
					boolean blocked = false;
					int[] path = ActorLogic.tracePath(ActorLogic.centerX(this), getCenterY(this), getTargetX(target), getTargetY(target));
					for (int tile = 1; tile <= path[0]; tile++) {
						final int cellX = path[tile] >> 16;
						final int cellY = path[tile] & 65535;

						int cellValue = GameScreen.getCellValue(cellX, cellY);

						if (cellValue >= 20 || (player.stateGroup == 524288 && cellValue == 1) ){
							if (checkAllCells || !pointInRect(cellX * 20 + 10, cellY * 20 + 10, target.bounds)){
								blocked = true;
								break;
							}
						}
					}

					if (!blocked || target.hasTileFlag(13)
						|| target.kind == 16 && target.state == 8) {
						if (closestTarget == null) {
							closestTarget = target;
							closestDist = distance;
						}
						else if (distance < closestDist) {
							closestTarget = target;
							closestDist = distance;
						}

						candidates[highlightCount++] = target;

						if (target.kind == 7 && target.state == 0 && target.hasAttribute(32768)) {
							formationTarget = target;
						}

						if (formationTarget != null) {
							closestTarget = formationTarget;
						}
					}
				}
			}
		}

		// Create or refresh the target marker of every candidate
		for (int i = 0; i < highlightCount; i++) {
			boolean selected = (candidates[i] == closestTarget);
			if (previousHover != 0) {
				selected = (candidates[i] == hover);
			}
			final Unit unit = candidates[i];
			int slot = resolveTableValue(unit.kind, 2);
			if (unit.children[slot] != null && unit.children[slot].hasFlagBits(1048576)) {
				unit.children[slot] = null;
			}
			if (unit.children[slot] != null && (unit.children[slot].children[0] == null || unit.children[slot].children[0].groupId != unit.groupId)) {
				unit.children[slot] = null;
			}
			if (unit.children[slot] == null) {
				int markerState = 167;
				if (GameScreen.isStageTypeTwo()) {
					if (selected) {
						markerState = 164;
					} else {
						markerState = 167;
					}
				}
				unit.computeBounds();
				Unit marker = spawn(-3, getTargetX(unit), getTargetY(unit), markerState, 0, GameScreen.fonts[5]);
				if (unit.hasTileFlag(13)) {
					marker.setPosition(GameScreen.viewOriginX + unit.zoomedX(0), GameScreen.viewOriginY + unit.zoomedY(unit.bounds[1] + 10 - unit.posY));
				}
				if (unit.kind == 16 && unit.state == 10) {
					marker.setPosition(GameScreen.viewOriginX + Screen.MARKER_OFFSET_X, GameScreen.viewOriginY + Screen.MARKER_OFFSET_Y);
				}
				marker.playAnimThen(markerState, 1);
				marker.children[0] = unit;
				if (isMirrored()) {
					marker.faceLeft();
				}
				if (selected) {
					marker.addAttribute(2);
					marker.setHoldFlag();
				}
				unit.children[resolveTableValue(unit.kind, 2)] = marker;
				if (!GameScreen.isStageTypeTwo()) {
					marker.drawDepth = 400;
				}
			} else {
				if (selected) {
					unit.children[slot].addAttribute(2);
				}
				if (kind != 54 || childrenReady) {
					unit.children[slot].setHoldFlag();
				}
			}
		}

		// keep the previous hover
		if (previousHover != 0) {
			return;
		}

		hover = closestTarget;
	}

	final void updateMarker() {
		final boolean selected = hasAttribute(2);

		removeAttribute(2);

		final Unit owner = children[0];
		switch (state) {
			case 0:
				if (selected && !hasAttribute(1 << 0)) {
					if (GameScreen.isStageTypeTwo()) {
						playAnimThen(164, 1);
					} else if (owner.hasTileFlag(13)) {
						playAnimThen(164, 1);
					} else if(owner.kind != 1){
						playAnimThen(164, 1);
					}
					addAttribute(1 << 0);
				} else if (!selected && hasAttribute(1 << 0)) {
					playAnimThen(167, 1);
					removeAttribute(1 << 0);
				}

				if (isLastFrame()) {
					enterState(1);
				}
				return;
			case 1:
				if (selected && !hasAttribute(1 << 0)) {
					if (GameScreen.isStageTypeTwo()) {
						playAnim(165);
					} else if (owner.hasTileFlag(13)) {
						playAnim(165);
					} else if(owner.kind != 1) {
						playAnim(165);
					}
					addAttribute(1 << 0);
				} else if (!selected && hasAttribute(1 << 0)) {
					playAnim(165);
					removeAttribute(1 << 0);
				}
				return;
			case 3: {
				final int curSpriteIndex = getFont().findFrame(sprite.animId, 0);
				final int spriteWidth = getFont().frameWidth(curSpriteIndex) >> 1;
				final int spriteHeight = getFont().frameHeight(curSpriteIndex) >> 1;

				if (rightPressed || rightKey) {
					offsetX = 2560;
				}
				else if (leftPressed || leftKey) {
					offsetX = -2560;
				}

				ActorLogic.updateMovement(this);

				//set velocity to 0
				clearSpeed();

				// keep the sprite inside the view bounds
				if (posX + spriteWidth > GameScreen.viewBounds[2]) {
					posX = GameScreen.viewBounds[2] - spriteWidth - 1;
				}
				if (posX - spriteWidth < GameScreen.viewBounds[0]) {
					posX = GameScreen.viewBounds[0] + spriteWidth + 1;
				}

				if (posY + spriteHeight > player.bounds[1]) {
					posY = player.bounds[1] - spriteHeight - 1;
				}

				if (posY - spriteHeight < GameScreen.viewBounds[1]) {
					posY = GameScreen.viewBounds[1] + spriteHeight + 1;
				}
				if (owner.children[5] == this){
					setHoldFlag();
				}
			}
			return;
			case 2:
				if (isLastFrame()) {
					playAnim(165);
					state = 3;
				}
				setHoldFlag();
				return;
		}
	}

	final Unit createTargetMarker(Unit target, int x, int y) {
		if (target.kind == 2) {
			return null;
		}
		Unit marker = null;
		if (stats[8] == 9) {
			if (target.hasTileFlag(2)) {
				if (target.kind == 11 && target.params[6] == 4) {
					return null;
				}
				int slot = resolveTableValue(target.kind, 2) + 1;
				marker = target.children[slot];
			}
		} else if (target.kind == 71) {
			marker = spawn(-4, x, y, 33, 0, GameScreen.fonts[26]);
			marker.playAnimThen(33, 0, 0);
			marker.drawDepth = 401;
		}
		if (target.hasTileFlag(2)) {
			int slot = resolveTableValue(target.kind, 2) + 1;
			target.children[slot] = marker;
		}
		return marker;
	}

	private int findBestHeading(int startSag) {
		if (hover == null) {
			return startSag;
		}
		int sagERR0 = Integer.MAX_VALUE;
		int best = startSag;
		// the upper limit follows the best index found so far
		for (int i = Math.max(54, startSag - 1); i <= Math.min(59, best + 1); i++) {
			final int[] frameRect = player.offsetBoundsAt(
					scratchBounds, i + 47 - 60, 0, 0);
			int angle = angleBetween(
					(frameRect[0] + frameRect[2]) >> 1, (frameRect[1] + frameRect[3]) >> 1, getTargetX(hover),
					getTargetY(hover));
			int sag = (60 - i) * ((15 * Trig.fullTurn) / 360);
			if (isMirrored()) {
				sag = Trig.halfTurn - sag;
				if (angle > Trig.threeQuarterTurn) {
					angle = Trig.halfTurn;
				}
			} else if (angle > Trig.halfTurn) {
				angle = 0;
			}
			final int tempERR = Math.abs(angle - sag);
			if (tempERR < sagERR0) {
				sagERR0 = tempERR;
				best = i;
			}
		}
		return best;
	}

	static int calcGridOffset(int[] bounds, int angle, int r, int coord, int size) {
		int r2 = -r;

		if (bounds == null) {
			if (Unit.gravity < 0) {
				r2 = -r2;
			}
		}
		else if (Unit.gravity < 0 && rectsOverlap(bounds, Unit.mirrorMask)) {
			r2 = -r2;
		}

		boolean negative = false;
		if (r2 < 0) {
			r2 = -r2;
			negative = true;
		}
		int rr = 0;
		if (angle != 0) {
			if (r2 > 0) {
				rr = Trig.angleOf(angle, r2);
			}
		} else {
			rr = r2 >= 0 ? Trig.quarterTurn : Trig.threeQuarterTurn;
		}
		if (rr >= Trig.quarterTurn + size) {
			rr = Trig.halfTurn - rr;
		}
		int ret = (rr + (rr > 0 ? (size >> 1) : (-size >> 1))) / size;
		if (ret == (Trig.quarterTurn / size) + 1) {
			ret = Trig.quarterTurn / size;
		}
		if (negative) {
			ret = -ret;
		}
		return coord + ret;
	}

	private static int aimAngleFacing(int angle, int rr, int edge, int size, boolean flag) {
		rr = -rr;
		if (gravity < 0) {
			rr = -rr;
		}
		int heading = Trig.angleOf(angle, rr);
		if (angle == 0) {
			heading = rr >= 0 ? Trig.quarterTurn : Trig.threeQuarterTurn;
		}
		if (flag) {
			if ((heading >= Trig.quarterTurn + (size >> 1)) & (heading < Trig.threeQuarterTurn - (size >> 1))) {
				flag = false;
			}
		} else if (!((heading > Trig.quarterTurn - (size >> 1)) & (heading <= Trig.threeQuarterTurn + (size >> 1)))) {
			flag = true;
		}
		if (flag) {
			if (heading > Trig.quarterTurn) {
				heading -= Trig.fullTurn;
			}
			return edge
					+ ((heading + (heading > 0 ? (size >> 1) : (-size >> 1))) / size);
		}
		heading -= Trig.halfTurn;
		return edge - ((heading + (heading > 0 ? (size >> 1) : (-size >> 1))) / size);
	}

	private static int wrapCoordinate(int angle, int edge, int size) {
		if (angle < 0) {
			angle += Trig.fullTurn;
		}
		final boolean r = angle > Trig.halfTurn;
		if (r) {
			angle = Trig.fullTurn - angle;
		}
		if (angle > Trig.quarterTurn) {
			angle = Trig.halfTurn - angle;
		}
		int ret = (angle + (angle > 0 ? (size >> 1) : (-size >> 1))) / size;
		if (r) {
			ret = -ret;
		}
		return edge + ret;
	}

	private void drawUnitOverlay() {
		sprite.renderer.setLevel(stats[32]);
		Unit focus;
		if (GameScreen.levelCounts[GameScreen.stage] != 2 && ((focus = linkedUnit()) == null || focus.kind != 13)) {
			final Unit self = this;
			final int spriteIndex = player.sprite.animId;
			// Draw the ground shadow below the unit
			if (((spriteIndex < 170) || (spriteIndex > 199)) &&
					(spriteIndex != 420) &&
					!player.hasAttribute(1024) && (player.state != 6)
					&& (player.state != 302)
					&& (player.state != 304) &&
					(player.stateGroup != 393216) &&
					(player.stateGroup != 1114112) && (gravity >= 0)
					&& ((self.stats[28] <= 0) || (self.stats[28] == 100))) {
				int x = self.posX;
				int shadowColor = 1509949440;
				int groundY = ((self.bounds[3] + 1) / 20) * 20;
				boolean hidden = false;
				if (self.isOnGround() && (self.stateGroup != 131072)
						&& (self.stateGroup != 196608) && (gravity >= 0)) {
					groundY = self.posY;
				} else if (self.stats[16] == -86065491) {
					while (cellOf(x, groundY) < 12) {
						groundY += 20;
						if (!ActorLogic.inRange(groundY, GameScreen.viewBounds[1],
								GameScreen.viewBounds[3])
								&& (GameScreen.stage < 6)) {
							hidden = true;
							break;
						}
					}
					final int tbId = cellOf(x, groundY);
					if ((tbId >= 12) && (tbId <= 17)) {
						final int[] tileRect = scratchBounds;
						tileRect[0] = (x / 20) * 20;
						tileRect[1] = groundY - 1;
						tileRect[2] = tileRect[0] + 20;
						tileRect[3] = groundY + 20;
						final int[] ret = ActorLogic.intersectSlope(tbId, x, groundY, x, groundY
								+ 20, tileRect);
						if (ret != null) {
							groundY = ret[1];
						}
					}
				} else {
					groundY = self.stats[16] + 4;
					self.stats[16] = -86065491;
				}
				if (self.initDone) {
					hidden = true;
					self.initDone = false;
				}
				if ((!hidden)
						&& (player.state != 38) && (player.state != 39)
						&& (spriteIndex != 395) && (spriteIndex != 138)
						&& (spriteIndex != 99)) {
					Trig.graphics.setColor(shadowColor);
					int drawX = x;
					int drawY = groundY;
					if ((GameScreen.stage == 6) && GameScreen.gameLoaded) {
						drawX = self.posX;
						drawY = self.posY;
					}
					Trig.fillEllipse(
							drawX - Trig.cameraOffsets[1][13] - 20,
							drawY - Trig.cameraY() - 5, 40, 10);
				}
			}
		}
		sprite.renderer.setEnabled(true);
		sprite.paletteOverride = 0;
		int comparedValue = stats[20];
		if (comparedValue > 0) {
			sprite.renderer.setEnabled(true);
			sprite.paletteOverride = comparedValue & 0x1;
			stats[20]--;
		}

		switch (state) {
			case 19:
				if (hasGlobalFlag(64) && ((frame & 0x1) == 0)) {
					sprite.paletteOverride = 2;
				}
				break;
		}

		int biasX, rectY;
		final int attrFlags = this.attrFlags;
		if (0 != (attrFlags & 0x20000000) && (stateGroup == 131072) && (stats[4] != -86065491)) {
			if (GameScreen.isStageTypeTwo()) {
				biasX = posX - GameScreen.viewOriginX;
				rectY = posY - GameScreen.viewOriginY;
			} else {
				biasX = posX - Trig.cameraOffsets[1][13];
				rectY = posY - Trig.cameraY();
			}
			if (sprite.paletteOverride != -1) {
				final int ts = getFont().getPalette();
				getFont().setPalette(sprite.paletteOverride);
				getFont().drawFrame(Trig.graphics, stats[4], GameScreen.frameCounter & 1,
						biasX, rectY, sprite.transform);
				getFont().setPalette(ts);
			} else {
				getFont().drawFrame(Trig.graphics, stats[4], GameScreen.frameCounter & 1,
						biasX, rectY, sprite.transform);
			}
			removeAttribute(536870912);
		}

		if (Unit.queuedCommand && (getHitPoints() > 0) && (stateGroup == 65536)) {
			if (state == 0) {
				Unit.queuedCommand = false;
				removeAttribute(268435456);
			} else if (sprite.animId != 19) {
				playAnimThen(19, 0);
				if ((attrFlags & 0x10000000) == 0) {
					offsetX = (isMirrored() ? -Screen.KNOCKBACK_SPEED
							: Screen.KNOCKBACK_SPEED);
				}
				Unit.queuedCommand = false;
			}
		}

		if ((attrFlags & 0x10000000) != 0 && !Unit.queuedCommand) {
			if (state == 4) {
				drawFrame(115);
			} else if (state == 200) {
				drawFrame(155 - sprite.animId);
			} else if (state == 0) {
				drawFrame(154 - sprite.animId);
			} else {
				drawFrame(0);
			}

			removeAttribute(268435456);
		} else {
			biasX = posX - Trig.cameraOffsets[1][13];
			rectY = posY - Trig.cameraY();
			if (dirty2) {
				drawFrame(0);
			} else {
				sprite.posX = biasX;
				sprite.posY = rectY;
				if (0 != (attrFlags & 0x400)) {
					final int x1 = Screen.screenWidth;
					final int y1 = rectY;
					Trig.setClip(Trig.graphics, 0, 0, x1, y1, true);
				}
				if ((attrFlags & 0x20000000) != 0 && (state == 1)) {
					drawFrame(stats[3] - sprite.animId);
					removeAttribute(536870912);
				} else if (GameScreen.holdTicks > 0) {
					drawFrame(60 - sprite.animId);
				} else {
					drawFrame(0);
				}

				if (GameScreen.isStageTypeTwo() && GameScreen.frameCounter % 3 == 0) {
					if (sprite.animId == 254) {
						attack(0, 256, 254, sprite.frameIndex, 0);
					} else if (sprite.animId == 47) {
						attackAt(0, sprite.animId);
					}
				}

				if (GameScreen.curAct > 0) {
					if (sprite.animId == 47
							|| sprite.animId == 86
							|| sprite.animId == 457) {
						attackAt(0, sprite.animId);
					}
				}
				if (GameScreen.holdTicks > 0 && fireHeld) {
					attack(0, 47, 47, 0, 0);
				}
				if (0 != (attrFlags & 0x400)) {
					int x1 = Screen.screenWidth;
					int y1 = Screen.screenHeight;
					Trig.setClip(Trig.graphics, 0, 0, x1, y1, true);
					drawSprite(10, 11, Trig.cameraOffsets[1][13]
							+ Screen.screenWidth - delayAccum, posY, 0, -1);
				}
				if (0 != (attrFlags & 0x800)) {
					drawSprite(8, 2, posX, posY, sprite.transform, -1);
					removeAttribute(2048);
				}
			}
		}

		switch (stateGroup) {
			case 589824: {
				final Unit linked = (stateGroup == 589824) ? children[1] : children[3];
				final Animation sprite2 = linked.sprite;
				biasX = linked.posX - Trig.cameraOffsets[1][13];
				rectY = linked.posY - Trig.cameraY();
				sprite2.posX = biasX;
				sprite2.posY = rectY;
				linked.sprite.draw();
				if (GameScreen.screenId == 19) {
					clearSpriteState(linked);
				}
				break;
			}
		}

		if (hasPendingWait) {
			switch (delay) {
				case 0:
					GameScreen.startWithTarget(32);
					break;
				case 1:
					GameScreen.startWithTarget(GameScreen.actionPairs[6]);
					break;
				case 2:
					GameScreen.startWithTarget(GameScreen.actionPairs[8]);
					break;
			}
		}

		sprite.renderer.setLevel(-1);
	}

	private boolean handleCommandKeys() {
		if (hasAttribute(1024) || hasAttribute(268435456)) {
			return false;
		}

		if (!downLeftKey && !downRightKey) {
			return false;
		}

		if (downLeftKey) {
			addState(1);
		}
		if (downRightKey) {
			removeState(1);
		}
		enterState(10);
		return true;
	}

	public static boolean isTargetingActive() {
		return checkTargetingState(false);
	}

	public static boolean checkTargetingState(boolean processEnd) {
		if (hover == null) {
			waitingForTarget = false;
			return false;
		}

		if (hover != null) {
			if (!hover.hasFlagBits(1024)) {
				waitingForTarget = false;
				player.stats[51] = -1;
				if (player.state == 0x1b) {
					player.enterState(4);
				}
				return false;
			}
		}

		if (processEnd) {
			waitingForTarget = false;
			if (hover != null) {
				if (hover.hasTileFlag(13) || hover.hasFlagBits(1024)) {
					waitingForTarget = true;
				}
			}
			if (player.stats[51] > 0) {
				for (int i = 0; i < unitCount; i++) {
					final Unit unit = neutralUnits[i];
					if (unit.kind == 54) {
						if (ActorLogic.isBusy(unit)) {
							waitingForTarget = true;
						}
					}
				}
			}
			// keep the targeting state alive for 30 more calls
			if (!waitingForTarget) {
				if (player.stats[51] > 0) {
					player.stats[51]--;
				}
			} else {
				player.stats[51] = 30;
			}
		}
		if (player.stats[51] > 0) {
			return true;
		}
		return waitingForTarget;
	}

	private void limitSpeed() {
		if (!hasGlobalFlag(16) && !hasGlobalFlag(4096) && !overSpeed) {
			int limit = hasGlobalFlag(4) ? Screen.MAX_WALK_SPEED >> 1 : Screen.MAX_WALK_SPEED;
			if (offsetX >= limit) {
				offsetX = limit;
				setAcceleration(0, 0);
				return;
			}
			if (offsetX <= -limit) {
				offsetX = -limit;
				setAcceleration(0, 0);
			}
			return;
		}
		int maxSpeed = Screen.MAX_RUN_SPEED;
		if (hasGlobalFlag(4096) && (boostLeft && isMirrored() || !boostLeft && isReversed())) {
			maxSpeed = 1280;
		}
		if (offsetX >= maxSpeed) {
			overSpeed = true;
			offsetX = maxSpeed;
			setAcceleration(0, accelerationY);
		} else if (offsetX <= -maxSpeed) {
			overSpeed = true;
			offsetX = -maxSpeed;
			setAcceleration(0, accelerationY);
		}
		if (offsetX <= (hasGlobalFlag(4) ? Screen.MAX_WALK_SPEED >> 1 : Screen.MAX_WALK_SPEED)
				&& offsetX >= -(hasGlobalFlag(4) ? Screen.MAX_WALK_SPEED >> 1 : Screen.MAX_WALK_SPEED)) {
			overSpeed = false;
		}
	}

	final void checkLanding() {
		if (!ActorLogic.isOnGround(this) && linkedUnit() == null) {
			if (state == 212) {
				boolean right = isReversed() && upRightHeld;
				boolean left = isMirrored() && upLeftHeld;
				if (!right && !left) {
					enterState(204);
					setAcceleration(accelerationX, gravity);
				}
			}
			if (state == 206) {
				finishFall();
			}
			return;
		}
		if (rightFootTile >= 12 && rightFootTile <= 17 || leftFootTile >= 12 && leftFootTile <= 17 || GameScreen.fallSafe
				|| stats[17] <= Screen.screenHeight - 20) {
			if (!GameScreen.fallSafe && stats[17] > Screen.screenWidth / 2 && getHitPoints() > 0) {
				hardLanding = true;
			}
			int groundY = gravity >= 0 ? bounds[3] : bounds[1];
			if (fallTime < 8640) {
				if (sprite.animId == 394) {
					enterState(207);
				} else {
					enterState(65536, 5);
				}
			} else if (sprite.animId == 394) {
				enterState(207);
			} else {
				enterState(65536, 5);
			}
			shiftY(groundY, gravity >= 0 ? bounds[3] : bounds[1]);
			return;
		}
		addHitPoints(-240);
		enterState(458752, 701);
	}

	final void checkHeadroom() {
		int speedY = this.offsetY;
		int currentGravity = gravity;
		if ((speedY >= 0 && currentGravity >= 0 || speedY <= 0 && currentGravity <= 0) && state == 201) {
			boolean right = isReversed() && upRightHeld;
			boolean left = isMirrored() && upLeftHeld;
			if (hasAttribute(64) && (right || left)) {
				enterState(212);
				return;
			}
			enterState(202);
			return;
		}
		// blocked above and on both sides: the unit is crushed
		if (currentTile == 24 || cellOf(posX, bounds[1] - 10) == 24) {
			int leftX = bounds[0] - 10 - 1;
			int rightX = bounds[2] + 10 + 1;
			boolean blockedLeft = cellOf(leftX, bounds[1] - 10) == 24 || cellOf(leftX, bounds[1]) == 24;
			boolean blockedRight = cellOf(rightX, bounds[1] - 10) == 24 || cellOf(rightX, bounds[1]) == 24;
			if (blockedLeft && blockedRight) {
				GameScreen.playSfx(17);
				player.addAttribute(512);
				enterState(393216, 600);
			}
		}
	}

	final void spawnDebris() {
		for (int i = 0; i < 8; i++) {
			Unit debris = spawn(-8, ActorLogic.centerX(this), ActorLogic.centerY(this), 5, 0, GameScreen.fonts[10]);
			debris.stats[4] = -8;
			debris.stats[5] = 400;
			debris.stats[8] = 3;
			debris.setOffset(Trig.randomBetween(-20, 20) << 8, Trig.randomBetween(-12, 12) << 8);
			debris.playAnimThen(debris.sprite.animId, -1);
			debris.drawDepth = 200;
		}
	}

	final boolean isAttacking() {
		if (state != 38 && state != 37 && state != 39 && state != 43 && state != 42) {
			return false;
		}
		return true;
	}

	public static void detachPlayerLink() {
		if (player.children[11] != null) {
			player.children[11].remove();
			player.children[11] = null;
		}
	}

	public final void updatePuzzle() {
		if (stateGroup != 65536) {
			stateGroup = 65536;
			state = 0;
			clearSpeed();
			ActorLogic.resetPhysics(this);
		}
		if (slotIds == null) {
			setControlMode(2);
			return;
		}
		if (secretCode == null) {
			// three distinct digits taken from the clock
			int first;
			int second;
			int third;
			do {
				first = (int) (System.currentTimeMillis() / 3L % 10L);
				second = (int) (System.currentTimeMillis() / 5L % 10L);
				third = (int) (System.currentTimeMillis() / 7L % 10L);
			} while (first == second || first == third || second == third);
			secretCode = new int[3];
			secretCode[0] = first;
			secretCode[1] = second;
			secretCode[2] = third;
		}
		if (lockSlots == null) {
			codeDistinct = false;
			if (puzzleInfo == null) {
				puzzleInfo = new int[3];
				for (int i = 0; i < actorCount; i++) {
					if (activeUnits[i].groupId == anchorId) {
						puzzleInfo[0] = ActorLogic.centerX(activeUnits[i]) - GameScreen.viewOriginX;
						puzzleInfo[1] = ActorLogic.centerY(activeUnits[i]) - GameScreen.viewOriginY;
						break;
					}
				}
				if (GameScreen.gameMode == 5) {
					puzzleInfo[2] = 5;
				} else {
					puzzleInfo[2] = 7;
				}
				attemptCount = 0;
			}
			player.playAnim(93);
			lockSlots = new Unit[3];
			for (int i = 0; i < actorCount; i++) {
				if (activeUnits[i].groupId == slotIds[0]) {
					lockSlots[0] = activeUnits[i];
				}
				if (activeUnits[i].groupId == slotIds[1]) {
					lockSlots[1] = activeUnits[i];
				}
				if (activeUnits[i].groupId == slotIds[2]) {
					lockSlots[2] = activeUnits[i];
				}
			}
			int x0 = ActorLogic.centerX(lockSlots[0]);
			int y0 = ActorLogic.centerY(lockSlots[0]);
			digitDisplays = new Unit[3];
			digitDisplays[0] = spawn(-16, x0, y0, 91, 0, GameScreen.fonts[5]);
			digitDisplays[0].drawDepth = 201;
			digitDisplays[0].addAttribute(puzzleMark);
			int x1 = ActorLogic.centerX(lockSlots[1]);
			int y1 = ActorLogic.centerY(lockSlots[1]);
			digitDisplays[1] = spawn(-16, x1, y1, 91, 0, GameScreen.fonts[5]);
			digitDisplays[1].drawDepth = 201;
			digitDisplays[1].addAttribute(puzzleMark);
			int x2 = ActorLogic.centerX(lockSlots[2]);
			int y2 = ActorLogic.centerY(lockSlots[2]);
			digitDisplays[2] = spawn(-16, x2, y2, 91, 0, GameScreen.fonts[5]);
			digitDisplays[2].drawDepth = 201;
			digitDisplays[2].addAttribute(puzzleMark);
			arrowButtons = new Unit[4];
			arrowButtons[0] = spawn(-16, ActorLogic.centerX(lockSlots[0]), lockSlots[0].bounds[1] - 5, 109, 0, GameScreen.fonts[5]);
			arrowButtons[0].drawDepth = 201;
			arrowButtons[0].addAttribute(puzzleMark);
			arrowButtons[1] = spawn(-16, ActorLogic.centerX(lockSlots[0]), lockSlots[0].bounds[3] + 5, 110, 0, GameScreen.fonts[5]);
			arrowButtons[1].drawDepth = 201;
			arrowButtons[1].addAttribute(puzzleMark);
			arrowButtons[2] = spawn(-16, lockSlots[0].bounds[0] - 5, ActorLogic.centerY(lockSlots[0]), 0, 0, GameScreen.fonts[5]);
			arrowButtons[2].drawDepth = 201;
			arrowButtons[2].addAttribute(puzzleMark);
			arrowButtons[3] = spawn(-16, lockSlots[2].bounds[2] + 5, ActorLogic.centerY(lockSlots[2]), 1, 0, GameScreen.fonts[5]);
			arrowButtons[3].drawDepth = 201;
			arrowButtons[3].addAttribute(puzzleMark);
			confirmButton = spawn(-16, ActorLogic.centerX(player) + 3, player.bounds[1] - 40, 186, 0, GameScreen.fonts[5]);
			confirmButton.drawDepth = 201;
			confirmButton.addState(128);
		}
		arrowButtons[0].playAnim(109);
		arrowButtons[1].playAnim(110);
		arrowButtons[2].playAnim(0);
		arrowButtons[3].playAnim(1);
		if (codeDistinct) {
			codeReady = true;
		}
		int key = Trig.getKey();
		int step = 2;
		if (key == 19) {
			if (!helpVisible) {
				helpScroll = GameScreen.tileData[20][2][6];
				GameScreen.playSfx(49);
			} else {
				GameScreen.playSfx(46);
			}
			helpVisible = !helpVisible;
			if (helpVisible) {
				GameScreen.decodeObjects(20);
				if (helpText == null) {
					helpText = "";
					for (int i = 0; i < LookupTables.HELP_TEXT_IDS.length; i++) {
						String page = Trig.getText(LookupTables.HELP_TEXT_IDS[i]);
						helpText = new StringBuffer().append(helpText).append(i == 0 ? "" : "\n\n").append(page).toString();
					}
				}
			}
		} else if (!Trig.isHeld(2) && !Trig.isHeld(14)) {
			if (Trig.isHeld(1) || Trig.isHeld(8)) {
				step = -8;
			}
		} else {
			step = 8;
		}
		if (helpVisible) {
			short[] lines = GameScreen.fonts[45].wrapText(helpText, GameScreen.tileData[20][2][5] - 20, false);
			BitmapFont font = GameScreen.fonts[45];
			int lineCount = lines[0] + 1;
			int textHeight = lineCount * font.getLineHeight() + (lineCount - 1) * font.getPadding();
			if (helpScroll > GameScreen.tileData[20][2][6]) {
				helpScroll = -textHeight + 1;
			} else if (helpScroll > -textHeight) {
				helpScroll -= step;
			} else {
				helpScroll = GameScreen.tileData[20][2][6];
			}
		}
		if (helpVisible) {
			return;
		}
		if (resultTimer > -1) {
			if (++resultTimer < 20) {
				return;
			}
			if (codeCorrect) {
				GameScreen.enterBlock(GameScreen.indexOfId(successScene), false, false, true);
				setControlMode(2);
				releaseControl();
				clearPuzzle(true, false);
			} else {
				resultTimer = -1;
				puzzleInfo[2]--;
				attemptCount++;
				lockSlots[0].playAnim(0);
				lockSlots[1].playAnim(0);
				lockSlots[2].playAnim(0);
				if (puzzleInfo[2] > 0) {
					confirmButton.removeState(128);
					arrowButtons[0].removeState(128);
					arrowButtons[1].removeState(128);
					arrowButtons[2].removeState(128);
					arrowButtons[3].removeState(128);
				}
			}
			if (puzzleInfo != null && puzzleInfo[2] <= 0) {
				setControlMode(2);
				clearPuzzle(true, true);
				GameScreen.enterBlock(GameScreen.indexOfId(failScene), false, false, true);
				if (GameScreen.gameMode == 5) {
					puzzleOver = true;
					return;
				}
			}
		} else {
			if (upPressed || downPressed || leftPressed || rightPressed) {
				if (upPressed) {
					arrowButtons[0].playAnim(111);
					enteredCode[selectedSlot]++;
					if (enteredCode[selectedSlot] > 9) {
						enteredCode[selectedSlot] = 0;
					}
					digitDisplays[selectedSlot].playAnim(91 + enteredCode[selectedSlot]);
				} else if (downPressed) {
					arrowButtons[1].playAnim(112);
					enteredCode[selectedSlot]--;
					if (enteredCode[selectedSlot] < 0) {
						enteredCode[selectedSlot] = 9;
					}
					digitDisplays[selectedSlot].playAnim(91 + enteredCode[selectedSlot]);
				} else if (leftPressed) {
					arrowButtons[2].playAnim(113);
					if (--selectedSlot < 0) {
						selectedSlot = 2;
					}
					arrowButtons[0].setX(ActorLogic.centerX(lockSlots[selectedSlot]));
					arrowButtons[1].setX(ActorLogic.centerX(lockSlots[selectedSlot]));
				} else if (rightPressed) {
					arrowButtons[3].playAnim(114);
					if (++selectedSlot > 2) {
						selectedSlot = 0;
					}
					arrowButtons[0].setX(ActorLogic.centerX(lockSlots[selectedSlot]));
					arrowButtons[1].setX(ActorLogic.centerX(lockSlots[selectedSlot]));
				}
				// the code can only be confirmed when all three digits differ
				if (enteredCode[0] != enteredCode[1] && enteredCode[2] != enteredCode[1] && enteredCode[2] != enteredCode[0]) {
					codeDistinct = true;
					confirmButton.removeState(128);
				} else {
					codeDistinct = false;
					confirmButton.addState(128);
				}
				GameScreen.playSfx(48);
				return;
			}
			if (firePressed) {
				if (confirmButton.hasFlagBits(128)) {
					return;
				}
				resultTimer = 0;
				codeCorrect = true;
				// per slot: 2 = right digit in place, 3 = digit elsewhere in the code, 1 = not in the code
				for (int i = 0; i < 3; i++) {
					int otherA = i == 0 ? 1 : 0;
					int otherB = i == 0 ? 2 : i == 1 ? 2 : 1;
					if (enteredCode[i] == secretCode[i]) {
						lockSlots[i].playAnim(2);
					} else if (enteredCode[i] != secretCode[otherA] && enteredCode[i] != secretCode[otherB]) {
						lockSlots[i].playAnim(1);
						codeCorrect = false;
					} else {
						lockSlots[i].playAnim(3);
						codeCorrect = false;
					}
				}
				GameScreen.playSfx(47);
				confirmButton.addState(128);
				arrowButtons[0].addState(128);
				arrowButtons[1].addState(128);
				arrowButtons[2].addState(128);
				arrowButtons[3].addState(128);
			}
		}
	}

	public static void resetPuzzle() {
		clearPuzzle(true, false);
	}

	private static void clearPuzzle(boolean closing, boolean keepCode) {
		enteredCode[0] = 0;
		enteredCode[1] = 0;
		enteredCode[2] = 0;
		selectedSlot = 0;
		resultTimer = -1;
		codeCorrect = false;
		for (int i = 0; i < actorCount; i++) {
			if (activeUnits[i].kind == -16 && activeUnits[i].hasAttribute(puzzleMark)) {
				activeUnits[i].remove();
			}
		}
		if (arrowButtons != null) {
			for (int i = 0; i < arrowButtons.length; i++) {
				arrowButtons[i].remove();
			}
		}
		if (lockSlots != null) {
			for (int i = 0; i < lockSlots.length; i++) {
				lockSlots[i].playAnim(0);
				digitDisplays[i].remove();
			}
		}
		if (confirmButton != null) {
			confirmButton.remove();
		}
		arrowButtons = null;
		lockSlots = null;
		digitDisplays = null;
		slotIds = null;
		if (!keepCode) {
			secretCode = null;
		}
		puzzleInfo = null;
		player.playAnim(0);
		player.setControlMode(2);
	}

	public static void drawHelp() {
		GameScreen.drawLayer(20);
		if (helpText != null) {
			short left = GameScreen.tileData[20][2][2];
			short top = GameScreen.tileData[20][2][3];
			short width = GameScreen.tileData[20][2][5];
			short height = GameScreen.tileData[20][2][6];
			Trig.setClip(Trig.graphics, left, top, width, height, true);
			GameScreen.drawNamedFrame(helpText, 20, 2, 0, helpScroll);
			int screenWidth = Screen.screenWidth;
			int screenHeight = Screen.screenHeight;
			Trig.setClip(Trig.graphics, 0, 0, screenWidth, screenHeight, true);
		}
	}

	final boolean isPassive() {
		if (ActorLogic.isEnemy(this) && isDead()) {
			return true;
		}
		switch (kind) {
			case -16:
			case -14:
			case -2:
			case 6:
			case 13:
			case 22:
				return true;
			case -5:
				if (-10 == groupId) {
					return true;
				}
				return false;
			default:
				if (kind == -10 && (state == 1 || state == 4)) {
					return true;
				}
				return false;
		}
	}

	public final void useSpecialAbility(int effect, int x, int y) {
		switch (effect) {
			case 1:
				{
					Unit blast = spawn(-13, x, y, 0, player.flags & 7, GameScreen.fonts[24]);
					blast.playAnimThen(blast.sprite.animId, 1);
					blast.drawDepth = player.drawDepth + 10;
					blast.stats = new int[14];
					blast.stats[13] = effect;
					blast.addState(262144);
					if (player.isReversed()) {
						blast.faceRight();
					}
					int[] area = fillRelativeBounds(rectBuffer);
					area[0] = posX - 75;
					area[1] = posY - 37;
					area[2] = posX + 75;
					area[3] = posY + 37;
					break;
				}
			case 2:
				if (!player.hasFlagBits(33554432)) {
					player.addState(33554432);
					GameScreen.statusChanged = true;
					GameScreen.statusTimer = 0;
					break;
				}
				player.removeState(33554432);
				GameScreen.statusChanged = true;
				GameScreen.statusTimer = 0;
				break;
			default:
				break;
		}
		stats[48] = -1;
	}

	final boolean handleBlast(int event) {
		switch (event) {
			case 0:
				switch (stats[13]) {
					case 1:
						{
							int knockouts = 0;
							if (!isAnimating()) {
								startAnimation();
							}
							for (int i = 0; i < neutralUnits.length; i++) {
								Unit target = neutralUnits[i];
								boolean hittable;
								if (target != null && !target.hasFlagBits(16777216)) {
									if (target.kind != 2 && target.kind != 7) {
										switch (player.stats[48]) {
											case 1:
												hittable = ActorLogic.isEligibleTarget(target) && target.isDead();
												break;
											default:
												hittable = true;
												break;
										}
									} else {
										hittable = true;
									}
								} else {
									hittable = false;
								}
								if (hittable && rectsOverlap(bounds, target.bounds)) {
									if (target.kind == 2) {
										target.sendCommand(1037, 1500, 0, 0, this);
									} else if (target.kind == 16) {
										if (target.state != 116) {
											target.sendCommand(1006, 1500, 0, 0, this);
										}
									} else {
										target.sendCommand(1002, 1500, 0, 0, this);
									}
									if (ActorLogic.isEnemy(target) && target.getHitPoints() <= 0 && !target.isDead()) {
										knockouts++;
									}
								}
							}
							if (knockouts >= 3) {
								multiKills++;
							}
							return true;
						}
					default:
						return true;
				}
			default:
				break;
		}
		return true;
	}

	final boolean handleDoor(int event) {
		if (event != -1 && event != -2) {
			if (event == 2) {
				return true;
			}
			if (event == 0 && player.stateGroup != 458752) {
				Unit controlled = GameScreen.player;
				Unit target = children[0];
				Unit partner = children[1];
				switch (this.state) {
					case 0:
						if (!hasAttribute(16) && target != null && (!controlled.hasFlagBits(33554432) || !hasAttribute(1))) {
							if (rectsOverlap(controlled.bounds, bounds) && hasAttribute(2) && stats[0]-- > 0) {
								return true;
							}
							if (params[9] != -1 && rectsOverlap(GameScreen.player.bounds, bounds) && controlled.state != 54
									&& controlled.state != 10 && controlled.state != 11 && controlled.state != 53) {
								boolean targetLeft = target.isMirrored();
								int exitX = targetLeft ? target.bounds[2] / 20 * 20 + 20 : target.bounds[0] / 20 * 20;
								int exitY = target.bounds[3] / 20 * 20 - 1;
								if (hasAttribute(64)) {
									controlled.setPosition(exitX, exitY);
									focusOn(controlled, 0);
								} else {
									if (params[9] == -1) {
										controlled.enterState(65536, 54);
									} else {
										controlled.enterState(65536, 53);
									}
									if (params[9] != -1) {
										controlled.clearSpeed();
									}
									if (targetLeft) {
										controlled.faceLeft();
									} else {
										controlled.faceRight();
									}
									if (params[9] == -1) {
										int offset = (target.bounds[2] - target.bounds[0] >> 1) + (controlled.bounds[2] - controlled.bounds[0] >> 1);
										controlled.setPosition(controlled.isMirrored() ? exitX + offset : exitX - offset, exitY);
										controlled.clearSpeed();
									} else {
										controlled.playAnim(5);
										controlled.setPosition(exitX, exitY);
									}
									GameScreen.resetTarget();
									GameScreen.setCameraTarget(exitX - Screen.centerX, exitY - Screen.centerY - (Screen.centerY >> 1), -1, 3, 2);
									GameScreen.switchScreen(27);
									cameraFollow = false;
								}
								target.enterState(1);
								if (partner != null) {
									partner.enterState(7);
								}
								if (target.children[1] != null) {
									target.children[1].enterState(4);
								}
								break;
							}
							if (params[9] == -1 && rectsOverlap(GameScreen.player.bounds, bounds)) {
								GameScreen.lastOperand = (short) groupId;
								controlled.setSlotValue(0);
								boolean targetLeft = target.isMirrored();
								int exitX = targetLeft ? target.bounds[2] + 20 : target.bounds[0] - 20;
								int exitY = target.bounds[3] / 20 * 20 - 1;
								controlled.setPosition(exitX, exitY);
								if (hasAttribute(64)) {
									focusOn(controlled, 0);
									break;
								}
								if (params[9] == -1) {
									controlled.enterState(65536, 54);
								} else {
									controlled.enterState(65536, 53);
								}
								if (targetLeft) {
									controlled.faceLeft();
								} else {
									controlled.faceRight();
								}
								if (params[9] == -1) {
									// break the link between the unit and whatever it was tied to
									Unit linked;
									if ((linked = controlled.children[resolveTableValue(controlled.kind, 3)]) != null
											&& controlled == linked.children[resolveTableValue(linked.kind, 4)]) {
										controlled.children[resolveTableValue(controlled.kind, 3)] = null;
										linked.children[resolveTableValue(linked.kind, 4)] = null;
									}
									controlled.clearSpeed();
								}
								GameScreen.resetTarget();
								GameScreen.setCameraTarget(targetLeft ? exitX - (Screen.centerX >> 1) : exitX - Screen.screenWidth + (Screen.centerX >> 1),
										exitY - Screen.centerY - (Screen.centerY >> 1), -1, 3, 2);
								GameScreen.switchScreen(27);
								cameraFollow = false;
							}
							break;
						}
						return true;
					case 1:
						if (controlled.state != 8) {
							enterState(0);
							if (children[1] != null && children[1].state != 8) {
								children[1].enterState(3);
							}
						}
						break;
					default:
						break;
				}
				return true;
			}
			return true;
		}
		stats[0] = 3;
		if (children[0] == null && params[8] > 0) {
			children[0] = findUnit(params[8]);
		}
		if (children[1] == null && params[9] > 0) {
			children[1] = findUnit(params[9]);
		}
		addAttribute(params[5]);
		return true;
	}

	public final boolean handleTrigger(int event) {
		switch (event) {
		case -1:
			if (children[0] == null) {
				if (params[8] > 0) {
					children[0] = findUnit(params[8]);
				} else {
					children[0] = GameScreen.player;
				}
			}
			return true;
		case 0: {
			if (player.stateGroup == 458752) {
				return true;
			}
			if (params[13] > -1) {
				int passed = 0;
				if (player.isIdle() && rectsOverlap(player.bounds, bounds)) {
					waitTicks++;
					if (ActorLogic.checkCondition(params[12], true)) {
						passed = 1;
					}
					GameScreen.busy = true;
				}
				if (passed != 0) {
					waitTicks = 0;
					GameScreen.busy = false;
					end();
				} else if (waitTicks > 20) {
					// gave up waiting for the condition: show the failure message instead
					waitTicks = 0;
					GameScreen.busy = false;
					GameScreen.showMessage(Trig.getText(params[13]), false, true, false);
					end();
				}
			}
			Unit target = children[0];
			boolean needsIdle = hasAttribute(32);
			switch (state) {
			case 0: {
				GameScreen.promptType = 0;
				boolean inside = false;
				boolean result;
				if (params[3] == 5) {
					if (rectsOverlap(GameScreen.viewBounds, bounds)) {
						result = true;
						inside = result;
					}
				} else if (rectsOverlap(target.bounds, bounds)) {
					if (needsIdle) {
						result = player.isIdle();
					} else {
						result = true;
					}
					inside = result;
				}
				if (inside) {
					enterState(1);
				}
				break;
			}
			case 1: {
				GameScreen.promptType = params[12];
				if (params[3] != 5 && (needsIdle && !player.isIdle() || !rectsOverlap(target.bounds, bounds))) {
					enterState(0);
					return true;
				}
				if ((params[12] & 0x10) != 0) {
					promptShown = true;
				} else if ((params[12] & 0x200) != 0) {
					altPromptShown = true;
				}
				if ((1 & (needsIdle && !target.isIdle() ? 0 : 1) & (params[12] != 0 && !ActorLogic.checkCondition(params[12], false) ? 0 : 1)) != 0) {
					sendCommand(1004, 0, 0, 0, this);
					break;
				}
				if (!hasAttribute(64) && !hasAttribute(128)) {
					break;
				}
				if (hasAttribute(64)) {
					clearInputs(false);
				}
				Unit child;
				if ((child = getChild(0)) != null) {
					int y = children[0].bounds[1] - 30;
					if (GameScreen.flipped && player.hasFlagBits(33554432)) {
						y = children[0].bounds[3] + 30;
					}
					child.setPosition(children[0].posX, y);
					child.setHoldFlag();
				}
				break;
			}
			case 2:
				if (!hasAttribute(256) && !rectsOverlap(target.bounds, bounds) || hasAttribute(256) && !switchOn) {
					enterState(0);
				}
				break;
			default:
				break;
			}
			break;
		}
		case 2:
			switch (state) {
			case 1: {
				if (!hasAttribute(64) && !hasAttribute(128)) {
					break;
				}
				if (hasAttribute(64)) {
					clearInputs(false);
				}
				// index of the lowest set bit among the first nine condition bits
				int bit = 1;
				int index = 0;
				for (; index < 9 && (params[12] & bit) == 0; bit <<= 1, index++) {}
				int y = children[0].bounds[1] - 30;
				if (GameScreen.flipped && player.hasFlagBits(33554432)) {
					y = children[0].bounds[3] + 30;
				}
				index += 2;
				if (bit == 512) {
					index = 186;
				}
				spawnAt(children[0].posX, y, index, 0);
				break;
			}
			default:
				break;
			}
			break;
		case 1004:
			if (params[11] > 0) {
				GameScreen.promptType = 0;
				Unit next;
				if ((next = findEvent(params[11])) != null) {
					next.runEventChain(this);
				} else {
					boolean first = hasAttribute(2);
					if (hasAttribute(1)) {
						GameScreen.closeDialog();
					}
					boolean second = hasAttribute(4);
					boolean third = hasAttribute(8);
					GameScreen.showMessage(Trig.getText(params[11]), first, second, third);
				}
			}
			if (hasAttribute(16)) {
				enterState(2);
			} else {
				end();
			}
			return true;
		default:
			break;
		}
		return true;
	}

	public final boolean handleEnterZone(int event) {
		switch (event) {
		case 0:
			break;
		case 2:
			switch (state) {
			case 2:
				end();
				break;
			default:
				break;
			}
			break;
		default:
			return true;
		}
		switch (state) {
		case 0: {
			int touched = 0;
			if (params[3] == 0 && rectsOverlap(player.bounds, bounds)) {
				if (GameScreen.effectsMode) {
					GameScreen.playSfx(14);
				} else {
					GameScreen.playSfx(26);
				}
				touched = 1;
			}
			if ((touched & (player.stateGroup != 458752 ? 1 : 0)) != 0) {
				player.enterState(1);
				player.addAttribute(16384);
				enterState(2);
				return true;
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	public final boolean handleExitZone(int event) {
		switch (event) {
		case 0:
			break;
		case 2:
			switch (state) {
			case 2:
				end();
				break;
			default:
				break;
			}
			break;
		default:
			return true;
		}
		switch (state) {
		case 0: {
			int touched = 0;
			if (params[3] == 0 && rectsOverlap(player.bounds, bounds)) {
				touched = 1;
			}
			if ((touched & (player.stateGroup != 458752 ? 1 : 0)) != 0) {
				if (player.isIdle()) {
					player.enterState(65536, 0);
				}
				player.removeAttribute(16384);
				enterState(2);
				return true;
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	public final boolean sendCommand(int command, int arg1, int arg2, int arg3, Unit sender) {
		return runCommand(command, arg1, arg2, arg3, -1, sender);
	}

	public final boolean runCommand(int command, int arg1, int arg2, int arg3, int extra, Unit sender) {
		lastCommand = command;
		lastArg1 = arg1;
		lastArg2 = arg2;
		lastArg3 = arg3;
		lastSender = sender;
		special: {
			switch (command) {
			case 0:
			case 16:
			case 34:
			case 44:
			case 59:
			case 65:
			case 78:
			case 79:
			case 87:
				return true;
			case 1:
				kill();
				return true;
			case 2:
				removeState(32);
				return true;
			case 3:
				addState(32);
				if (sender != null && sender.kind == 13 && sender.state == 2) {
					Unit first = getChild(0);
					Unit second = getChild(1);
					if (first != null) {
						first.remove();
					}
					if (second != null) {
						second.remove();
						return true;
					}
				}
				return true;
			case 4: {
				ActorLogic.handleEvent(this, 1029, -1, -1);
				return true;
			}
			case 5: {
				ActorLogic.handleEvent(this, 1022, -1, -1);
				return true;
			}
			case 6:
				removeState(128);
				return true;
			case 7:
				addState(128);
				return true;
			case 8: {
				int closeFirst = arg2 != 0 ? 1 : 0;
				boolean first = (arg3 & 1) != 0;
				if (closeFirst != 0) {
					GameScreen.closeDialog();
				}
				GameScreen.showMessage(Trig.getText(arg1), first, (arg3 & 2) != 0, true);
				return true;
			}
			case 9: {
				cutsceneActive = true;
				Unit overlay = ActorLogic.spawn(-6, 0, 0);
				overlay.setPosition(GameScreen.viewOriginX, GameScreen.viewOriginY);
				overlay.playAnimThen(14, ActorLogic.NO_STATE);
				overlay.stats = new int[14];
				overlay.addAttribute(1 << arg1);
				if (arg2 == 1) {
					overlay.addAttribute(32);
				} else if (GameScreen.screenId != 19) {
					GameScreen.playSfx(26);
					overlay.addAttribute(16);
				}
				if (arg1 <= 1) {
					overlay.stats[4] = arg3 << 8;
					return true;
				}
				overlay.stats[5] = arg3 << 8;
				return true;
			}
			case 10:
				if (!GameScreen.disabled) {
					if (fade != null) {
						fade.remove();
					}
					Unit newFade = ActorLogic.spawn(-6, 0, 0);
					newFade.stateGroup = 1;
					newFade.state = arg1 == 0 ? 1 : arg1;
					newFade.stats = new int[14];
					newFade.stats[10] = arg2;
					newFade.stats[9] = (arg2 << 8) / newFade.state;
					newFade.stats[8] = switchOn ? -86065491 : -1;
					newFade.drawDepth = arg3;
					fade = newFade;
				}
				return true;
			case 11:
				if (fade != null) {
					fade.stateGroup = 2;
					fade.state = arg1;
					fade.ticks = 0;
					int level = fade.stats[10];
					fade.stats[9] = (level << 8) / fade.state;
				}
				return true;
			case 12:
				if (ActorLogic.isRegistered(this)) {
					ActorLogic.handleEvent(this, -1, 0, 0);
					playAnimThen(0, 1);
				}
				removeState(1310880);
				return true;
			case 13:
			case 91:
				GameScreen.gameOver2 = true;
				if (GameScreen.stageReached[difficultySetting] <= GameScreen.stage) {
					GameScreen.stageReached[difficultySetting] = GameScreen.stage + 1 > 6 ? 6 : GameScreen.stage + 1;
				}
				if (GameScreen.stage < 6) {
					for (int index = 0; index < buffer.length; index++) {
						buffer[index] = 0;
					}
					GameScreen.lastOperand = -1;
					Trig.writeByte(buffer, 2, (byte) GameScreen.lastOperand);
					GameScreen.saveProgress();
				}
				GameScreen.saveLevel(GameScreen.stage < 6 ? GameScreen.stage + 1 : 6);
				reset();
				GameScreen.switchScreen(31);
				return true;
			case 14:
				if (arg1 == -1) {
					GameScreen.scrollSpeed = 0;
					GameScreen.bannerUnit.removeAttribute(linkedFlags);
					clearSpeed();
					removeAttribute(46);
					return true;
				}
				if (arg1 == 0) {
					GameScreen.scrollSpeed = -3;
					if (arg2 != 0) {
						GameScreen.scrollSpeed = -arg2;
					}
					addAttribute(4);
				} else if (arg1 == 3) {
					GameScreen.scrollSpeed = 3;
					if (arg2 != 0) {
						GameScreen.scrollSpeed = arg2;
					}
					addAttribute(2);
				} else if (arg1 == 6) {
					GameScreen.scrollSpeed = 3;
					if (arg2 != 0) {
						GameScreen.scrollSpeed = arg2;
					}
					addAttribute(4);
				} else if (arg1 == 9) {
					GameScreen.scrollSpeed = -3;
					if (arg2 != 0) {
						GameScreen.scrollSpeed = -arg2;
					}
					addAttribute(2);
				}
				if (arg3 == 1) {
					addAttribute(8);
					return true;
				}
				removeAttribute(8);
				return true;
			case 15: {
				ActorLogic.handleEvent(player, 1012, 0, 0);
				return true;
			}
			case 18:
				findUnit(arg1).activated = true;
				return true;
			case 19:
				player.addAttribute(16);
				return true;
			case 20:
				player.addAttribute(32);
				return true;
			case 21:
				player.addAttribute(64);
				return true;
			case 22: {
				if (!fadeRequested && fade == null) {
					return true;
				}
				stats[39] = 360;
				sendCommand(11, GameScreen.fadeSteps(), 0, 0, null);
				return true;
			}
			case 24:
				cutsceneActive = false;
				return true;
			case 28:
				if (player.stateGroup != 65536 || player.state != 52) {
					player.setOffset(lastArg1 << 8, 0);
				}
				setGlobalFlag(1);
				return true;
			case 29:
				if (!hasFlagBits(16777216) && arg1 < 5 && GameScreen.levelCounts[GameScreen.stage] != 5 && findUnit(arg2) != null) {
					GameScreen.goawayTime[arg1] = GameScreen.fonts[5].getDuration(145) * 5;
					GameScreen.nextBol[arg1] = ActorLogic.centerX(findUnit(arg2)) - GameScreen.viewOriginX;
				}
				return true;
			case 30:
				GameScreen.showPowerUp = arg1 > 0;
				return true;
			case 31:
				addAttribute(1 << arg1);
				if (this == player && 1 << arg1 == 2097152) {
					playerFlagSet = true;
				}
				return true;
			case 32:
				removeAttribute(1 << arg1);
				return true;
			case 35:
				if (player.hasFlagBits(33554432)) {
					player.removeState(33554432);
					scrollDirection = 2048;
					return true;
				}
				player.addState(33554432);
				scrollDirection = -2048;
				return true;
			case 36:
				player.unfreeze();
				return true;
			case 37:
				player.freeze();
				return true;
			case 38:
				pendingEvent = new int[3];
				pendingEvent[0] = arg1;
				pendingEvent[1] = arg2;
				pendingEvent[2] = arg3;
				return true;
			case 39:
				mappingMode = arg1;
				for (int index = 0; index < GameScreen.nextState.length; index++) {
					if (GameScreen.nextState[index] == arg2) {
						mappingFrom = index;
					}
					if (GameScreen.nextState[index] == arg3) {
						mappingTo = index;
					}
				}
				return true;
			case 40: {
				int bit = 1 << arg1;
				player.stats[49] |= bit;
				if (bit == 1) {
					GameScreen.abilityUnlocked = true;
					GameScreen.tutorialStep = 0;
				}
				return true;
			}
			case 41: {
				ActorLogic.handleEvent(player, 1014, arg1 << 8, arg2);
				return true;
			}
			case 42: {
				ActorLogic.handleEvent(player, 1019, arg1 << 8, 0);
				return true;
			}
			case 43:
				if (!GameScreen.disabled) {
					Unit spawned = ActorLogic.spawn(-6, 0, 0);
					spawned.playAnimThen(5, 0);
					spawned.state = arg1;
				}
				return true;
			case 45:
				for (int index = 0; index < unitCount; index++) {
					Unit unit;
					if ((unit = neutralUnits[index]).kind == 11 || unit.kind == 77) {
						unit.drawDepth = 100;
						unit.enterState(65536, 116);
					}
				}
				return true;
			case 46: {
				ActorLogic.handleEvent(player, 1020, arg1 << 8, 0);
				return true;
			}
			case 47: {
				ActorLogic.spawn(-6, 0, 0).playAnimThen(9, 65535);
				return true;
			}
			case 48:
				for (int index = 0; index < playerUnitCount; index++) {
					Unit unit;
					if ((unit = playerUnits[index]).kind == -6 && unit.kind == -6 && unit.stateGroup == 9) {
						unit.addState(32);
					}
				}
				return true;
			case 49:
				if (hudVisible = !hudVisible) {
					return true;
				}
				return true;
			case 50:
				mapVisible = !mapVisible;
				return true;
			case 51:
				respawn();
				return true;
			case 52: {
				player.enterState(65536, 4);
				return true;
			}
			case 53:
				if (player.stateGroup == 65536 && player.state != 5) {
					enterState(131072, 201);
					GameScreen.bossActive = true;
				}
				return true;
			case 54:
				setGlobalFlag(8192);
				return true;
			case 56:
				setGlobalFlag(4096);
				reverseMode = arg1 == 1;
				return true;
			case 57:
				skipRequested = true;
				setGlobalFlag(32);
				return true;
			case 60:
				player.removeAttribute(16384);
				break special;
			case 63:
				break special;
			case 64:
				if (!GameScreen.disabled) {
					GameScreen.transitionPending = true;
					GameScreen.transitionType = arg1;
					GameScreen.tutorialStep = 0;
					GameScreen.loadPageLines(extra, 1 + GameScreen.stage, arg2, arg3);
				}
				return true;
			case 66: {
				clearSpeed();
				enterState(65536, 115);
				return true;
			}
			case 68: {
				player.enterState(65536, 0);
				return true;
			}
			case 69:
				if (arg1 == 1) {
					player.enterState(65536, 0);
					return true;
				}
				if (arg1 == 0) {
					player.enterState(524288, 0);
					hudVisible = true;
				}
				return true;
			case 70:
				setGlobalFlag(128);
				return true;
			case 71: {
				player.sendCommand(1033, arg1, state == 0 ? 20 : lastArg2, 0, this);
				return true;
			}
			case 72:
				setAcceleration(arg1, 0);
				return true;
			case 75:
				if (player.stats[39] == 0) {
					setGlobalFlag(512);
				}
				return true;
			case 76: {
				enterState(1);
				return true;
			}
			case 77: {
				Unit effect = spawn(-4, player.posX, player.posY, arg1, 0, GameScreen.fonts[4]);
				effect.drawDepth = 400;
				effect.setHoldFlag();
				effect.setOffset(arg2 << 8, arg3 << 8);
				return true;
			}
			case 80:
				if (arg1 > 0) {
					Unit overlay = ActorLogic.spawn(-6, 0, 0);
					overlay.setPosition(GameScreen.viewOriginX, GameScreen.viewOriginY);
					overlay.playAnimThen(8, ActorLogic.NO_STATE);
					GameScreen.showPowerUp = true;
					return true;
				}
				GameScreen.showPowerUp = false;
				return true;
			case 81: {
				if (arg1 > 0) {
					player.sendCommand(1003, arg1, 0, 0, this);
					return true;
				}
				player.sendCommand(1003, 80, 0, 0, this);
				return true;
			}
			case 82:
				if (arg1 == 1) {
					GameScreen.bannerUnit.addAttribute(8);
					return true;
				}
				GameScreen.bannerUnit.removeAttribute(8);
				return true;
			case 83:
				bonusPoints += arg1;
				return true;
			case 84:
				GameScreen.showMessage(Trig.getText(arg1));
				return true;
			case 85:
				break;
			case 86:
				if (!hasAttribute(1024)) {
					player.addAttribute(1024);
					break;
				}
				player.removeAttribute(1024);
				break;
			case 88: {
				player.sendCommand(1034, -1, -1, -1, player);
				return true;
			}
			case 90:
				GameScreen.switchScreen(25);
				return true;
			case 92: {
				player.sendCommand(1036, -1, -1, -1, player);
				return true;
			}
			case 93: {
				player.stats[45] = arg1;
				player.enterState(131072, 218);
				return true;
			}
			case 94: {
				player.enterState(65536, 0);
				return true;
			}
			case 95:
				for (int index = 0; index <= arg1; index++) {
					player.stats[49] |= 1 << index;
				}
				return true;
			case 97:
				if (GameScreen.fonts[0] != null) {
					player.sprite.setSpriteSet(GameScreen.fonts[0]);
					player.playAnim(0);
					player.enterState(65536, 0);
					player.removeAttribute(256);
					player.setHitPoints(stats[25] * player.getMaxHp() / 4800);
				}
				return true;
			case 100:
				runEventChain(this);
				return true;
			case 101:
				addState(1 << arg1);
				return true;
			case 102:
				GameScreen.endingStarted = true;
				GameScreen.setSoftKeys(-2, 5);
				return true;
			case 103:
				GameScreen.creditsActive = true;
				GameScreen.scrollOffset = 0;
				return true;
			case 104:
				GameScreen.gameFinished = true;
				return true;
			default:
				if (command >= 1000) {
					if (sender != null && sender.kind == -13 && kind == 71) {
						ActorLogic.handleEvent(this, command, -1, -1);
						return true;
					}
					return ActorLogic.handleEvent(this, command, -1, -1);
				}
				return true;
			}
			// commands 85 and 86 also start the countdown
			GameScreen.countdownLeft = arg1 * 1000;
			GameScreen.countdownShown = true;
			if (arg1 > 0) {
				GameScreen.countdownTotal = GameScreen.countdownLeft;
			}
			if (arg2 > 0) {
				GameScreen.countdownShown = false;
			}
			return true;
		}
		if (kind == 3) {
			ActorLogic.handleEvent(this, command, -1, -1);
		}
		return true;
	}

	// Runs this event and every event linked after it through params[7].
	private void runEventChain(Unit source) {
		Unit current = this;
		int nextId;
		while (true) {
			if (!current.hasFlagBits(1048576)) {
				int receiverId = current.params[2];
				Unit receiver = receiverId == -1 ? null : findUnit(receiverId);
				if (receiver == null) {
					receiver = source;
				}
				receiver.sendCommand(current.params[3], current.params[4], current.params[5], current.params[6], source);
				// one-shot events are marked as done
				if ((current.params[1] & 1) != 0) {
					current.addState(1048576);
				}
			}
			nextId = current.params[7];
			if (nextId <= 0) {
				return;
			}
			Unit next;
			if ((next = findEvent(nextId)) == null) {
				break;
			}
			current = next;
		}
		Unit linked;
		if ((linked = findUnit(nextId)) != null) {
			if (linked.kind == 2) {
				linked.sendCommand(1004, 0, 0, 0, source);
				return;
			}
			if (linked.kind == 3 && linked.hasAttribute(1)) {
				if (linked.hasFlagBits(32)) {
					linked.removeState(32);
					return;
				}
				linked.addState(32);
				return;
			}
			GameScreen.showMessage(Trig.getText(nextId));
		}
	}

	// Writes the current game state into the save buffers once this unit's save trigger fires.
	final boolean writeSave(int event)
	{
		switch (event) {
			case -2:
			case -1:
				return true;
			default:
				{
					if (hasFlagBits(1048576)) {
						return true;
					}
					if (event != 0) {
						return true;
					}
					switch (params[3]) {
						case 5:
							if (!rectsOverlap(GameScreen.viewBounds, bounds)) {
								return true;
							}
							break;
						default:
							if (!rectsOverlap(bounds, GameScreen.player.bounds)) {
								return true;
							}
							break;
					}

					GameScreen.playTicks = 16;
					Trig.writeShort(buffer, 0, (short)groupId);
					Trig.writeShort(buffer, 2, GameScreen.lastOperand);
					Trig.writeShort(buffer, 10, (short)params[7]);
					Trig.writeShort(buffer, 12, (short)(GameScreen.player.hasFlagBits(1) ? 1 : 0));
					Trig.writeShort(buffer, 33, (short)GameScreen.frameCounter);
					if (!GameScreen.hasDeathSound())
					{
						Trig.writeShort(buffer, 4, (short)GameScreen.player.posX);
						Trig.writeShort(buffer, 6, (short)GameScreen.player.posY);
						Trig.writeShort(buffer, 8, (short)GameScreen.player.drawDepth);
					}

					end();
					GameScreen.playSfx(15);
					GameScreen.clearSpriteBuffer();
					GameScreen.saveState();
					player.stats[55] = minigameWon ? 1 : 0;
					player.stats[47] = player.getHitPoints();
					for (int i = 0; i < 63; i++)
						Trig.writeInt(GameScreen.checkpointData, 0 + (i << 2), player.stats[i]);

					for (int i = 0; i < unitCount; i++) {
						if (neutralUnits[i].kind == 32)
						{
							short count = Trig.readShort(GameScreen.checkpointData, 52);
							Trig.writeInt(GameScreen.checkpointData, 52, count + 1);
						}
					}

					Trig.writeInt(GameScreen.checkpointData, 252, player.flags);
					Trig.writeInt(GameScreen.checkpointData, 256, player.attrFlags);
					Trig.writeInt(GameScreen.checkpointData, 260, globalFlags);
					Trig.writeInt(GameScreen.checkpointData, 268, GameScreen.levelPlayTime);
					Trig.writeShort(GameScreen.checkpointData, 272, (short)GameScreen.elapsed);
					Trig.writeByte(GameScreen.checkpointData, 274, (byte)GameScreen.bonus);
					Trig.writeShort(GameScreen.checkpointData, 275, (short)(GameScreen.bannerUnit == null ? -1 : GameScreen.bannerUnit.groupId));
					Trig.writeByte(GameScreen.checkpointData, 277, (byte)GameScreen.levelFrames);
					Trig.writeByte(GameScreen.checkpointData, 278, (byte)(player.stateGroup >> 16));
					GameScreen.actorValues = new short[GameScreen.animSpeed];
					GameScreen.actorFlags = new byte[GameScreen.animSpeed];
					int slot = 0;
					for (int index = 0; index < playerUnitCount; index++)
					{
						Unit u;
						if ((u = playerUnits[index]).isActive())
						{
							GameScreen.actorValues[slot] = (short)u.groupId;
							GameScreen.actorFlags[slot++] = (byte)(index + GameScreen.animPhase);
							GameScreen.writeSpriteState(u);
						}
					}

					GameScreen.clearPacketBuffer();

					for (int index = 0; index < pendingCount; index++)
					{
						Unit u;
						if ((u = projectiles[index]).isActive()) {
							GameScreen.writePacket(u);
						}
					}

					GameScreen.active = true;
					GameScreen.saveProgress();
					if (GameScreen.checkpointData != null)
						GameScreen.saveActors();

					GameScreen.saveRecord();
					GameScreen.fonts[45].measureText(Trig.getText(246), null);
					GameScreen.messageY = -BitmapFont.lastWidth;
					GameScreen.checkpointTextTime = 1800;
					return true;
				}
		}
	}

	final boolean isActive() {
		if (groupId > 0 && (this != GameScreen.player || kind == 26) && !hasFlagBits(2097152)) {
			return true;
		}
		return false;
	}

	public final Unit linkedUnit() {
		int slot = 0 + resolveTableValue(kind, 3);
		return children[slot];
	}

	private void collideAll() {
		ActorLogic.linkNearbyTarget(this, true, true, true, 0);
	}

	// Separates this unit vertically from overlapping blockers of kind 11.
	private void pushBlockers(int blockerKind) {
		for (int i = 0; i < unitCount; i++) {
			Unit blocker;
			if ((blocker = neutralUnits[i]).kind == 11) {
				int[] ownBounds;
				int ownCenterY = centerY(ownBounds = this.bounds);
				int blockerCenterY = blocker.bounds[1] + blocker.bounds[3] >> 1;
				if (ownBounds[1] != ownBounds[3]) {
					boolean overlapping;
					int[] slide;
					if (!(overlapping = rectsOverlap(ownBounds, blocker.bounds)) && Trig.frameDelta >= 82
							&& (slide = computeSlide(blocker)) != null) {
						setY(slide[1]);
						overlapping = true;
					}
					if (overlapping) {
						int oldY = blocker.posY;
						if (blockerCenterY > ownCenterY && (blocker.lastY == blocker.posY || blocker.lastY > ownBounds[1] + 1)
								|| blocker.moveStepY <= 0) {
							if (blockerCenterY >= ownCenterY) {
								if (GameScreen.getCellValue(
												blocker.bounds[0] / 20,
												(blocker.bounds[3] + (ownBounds[3] - blocker.bounds[1])) / 20)
										>= 12
										&& offsetY > 0) {
									posY += blocker.bounds[3] - ownBounds[1];
								} else {
									blocker.posY -= blocker.bounds[3] - ownBounds[1];
								}
							}
						} else {
							blocker.posY -= blocker.bounds[3] - ownBounds[1];
						}

						if (cellOf(blocker.posX, blocker.posY) >= 12) {
							blocker.setY(oldY);
						}

						blocker.computeBounds();
						computeBounds();
					}
				}
			}
		}
	}

	final void separateFromPlayer() {
		separateFromPlayer(true);
	}

	final void separateFromPlayer(boolean pushEither) {
		moveAndCollide(false, pushEither, bounds, false);
	}

	// Resolves horizontal overlap between the given rect and the player, moving one or the other.
	final void moveAndCollide(boolean pushSelf, boolean pushEither, int[] rect, boolean allowSlide) {
		if (player.isDead() && (kind == 11 || kind == 59)) {
			return;
		}

		int rectCenterX = centerX(rect);
		int playerCenterX = player.bounds[0] + player.bounds[2] >> 1;
		if (rect[0] != rect[2]) {
			boolean overlapping;
			int[] slide;
			if (!(overlapping = rectsOverlap(rect, player.bounds)) && allowSlide && Trig.frameDelta >= 82
					&& (slide = computeSlide(player)) != null) {
				setX(slide[0]);
				overlapping = true;
			}

			if (overlapping) {
				if (player.state == 6) {
					player.posY = player.bounds[3] - 20;
					player.enterState(65536, 0);
					clearInputs(true);
				}

				int oldX = player.posX;
				if (playerCenterX > rectCenterX && (player.lastX == player.posX || player.lastX > rect[0] + 1)
						|| player.moveStepX <= 0) {
					if (playerCenterX < rectCenterX && (player.lastX == player.posX || player.lastX < rect[2] - 1)
							|| player.moveStepX >= 0) {
						if (pushSelf) {
							if (playerCenterX <= rectCenterX) {
								posX += player.bounds[2] - rect[0];
							} else {
								posX -= rect[2] - player.bounds[0];
							}
						} else if (pushEither) {
							if (playerCenterX <= rectCenterX) {
								if (GameScreen.getCellValue(
												(player.bounds[0] - (player.bounds[2] - rect[0])) / 20,
												player.bounds[1] / 20)
										>= 12
										&& offsetX < 0) {
									posX += player.bounds[2] - rect[0];
								} else {
									player.posX -= player.bounds[2] - rect[0];
								}
							} else if (playerCenterX >= rectCenterX) {
								if (GameScreen.getCellValue(
												(player.bounds[2] + (rect[2] - player.bounds[0])) / 20,
												player.bounds[1] / 20)
										>= 12
										&& offsetX > 0) {
									posX -= rect[2] - player.bounds[0];
								} else {
									player.posX += rect[2] - player.bounds[0];
								}
							}
						}
					} else {
						player.posX += rect[2] - player.bounds[0] + 1;
						if (GameScreen.getCellValue(
										(player.bounds[2] + (rect[2] - player.bounds[0])) / 20,
										player.bounds[1] / 20)
								>= 12
								&& offsetX > 0) {
							setX(lastX);
						}
					}
				} else {
					player.posX -= player.bounds[2] - rect[0] + 1;
					if (GameScreen.getCellValue(
									(player.bounds[0] - (player.bounds[2] - rect[0])) / 20,
									player.bounds[1] / 20)
							>= 12
							&& offsetX < 0) {
						setX(lastX);
					}
				}

				if (cellOf(player.posX, player.posY) >= 12) {
					if (player.posX > posX) {
						player.posX = bounds[0] - (player.bounds[2] - player.bounds[0] >> 1) - 1;
					} else {
						player.posX = bounds[2] + (player.bounds[2] - player.bounds[0] >> 1) + 1;
					}
				}

				if (cellOf(player.posX, player.posY) >= 12) {
					player.setX(oldX);
				}

				player.computeBounds();
				computeBounds();
			}
		}
	}

	public final boolean handleAction(int event, int arg) {
		dispatch: switch (event) {
			case -2:
			case -1:
				this.children[0 + resolveTableValue(this.kind, 5)] = findUnit(this.params[6]);
				if (event == -2) {
					this.children[0 + resolveTableValue(this.kind, 4)] = null;
				}
				if (this.hasAttribute(64)) {
					this.addState(8388608);
				}
				this.playAnim(this.params[3]);
				if (this.params[10] > -1) {
					this.children[0] = findUnit(this.params[10]);
					this.children[0].addAttribute(67108864);
				}
				break;
			case 0:
				{
					if (this.children[0] != null) {
						this.children[0].setPosition(this.posX, this.posY);
						this.children[0].clearSpeed();
					}
					switch (state) {
						case 0:
							{
								this.clearSpeed();
								if (!this.hasAttribute(1) && this.params[3] != 33) {
									switch (this.frame % 4) {
									case 0:
										this.offsetY = -256;
										break;
									case 1:
										this.offsetY = 0;
										break;
									case 2:
										this.offsetY = 256;
										break;
									case 3:
										this.offsetY = 0;
										break;
									default:
										break;
									}
								}
								ActorLogic.linkNearbyTarget(this, true, true, false, 0);
								Unit rider;
								if ((rider = this.children[0 + resolveTableValue(this.kind, 4)]) == player && (player
											.hasAttribute(4096) || rectsOverlap(rider.bounds, this.bounds) && rider.state != 6)) {
									player.removeAttribute(4096);
									rider.setY(rider.posY - rider.bounds[3] + this.bounds[1] + 3);
								}

								if (this.hasAttribute(64)) {
									if (this.hasAttribute(128)) {
										break;
									}
									this.enterState(8);
								}

								if (rider == player && !this.hasAttribute(32)) {
									this.enterState(1);
								}

								if (this.hasAttribute(16) && rider != player) {
									this.removeAttribute(32);
									this.enterState(6);
								}

								if (this.hasAttribute(2)) {
									this.removeAttribute(32);
									this.enterState(7);
									GameScreen.playSfx(22);
								}

								pushBlockers(11);
								break;
							}
						case 1:
							{
								if (this.children[0 + resolveTableValue(this.kind, 5)] != null) {
									if (this.children[0 + resolveTableValue(this.kind, 4)] == player) {
										if (this.hasAttribute(1)) {
											if (Math.abs(this.posY - this.children[0 + resolveTableValue(this.kind, 5)].posY) < 5) {
												this.addAttribute(32);
												this.enterState(0);
											}
										} else if (Math.abs(this.posX - this.children[0 + resolveTableValue(this.kind, 5)].posX) < 5) {
											this.addAttribute(32);
											this.enterState(0);
										}
										stepByFrameOffset(true, true);
									} else if (this.children[0 + resolveTableValue(this.kind, 4)] != player) {
										this.enterState(6);
									}
								}

								if (!this.hasAttribute(4)) {
									ActorLogic.updateHorizontalMotion(this, true);
								}

								if (!this.hasAttribute(1) && this.params[3] != 33) {
									switch (this.frame % 4) {
									case 0:
										this.offsetY = -256;
										break;
									case 1:
										this.offsetY = 0;
										break;
									case 2:
										this.offsetY = 256;
										break;
									case 3:
										this.offsetY = 0;
										break;
									default:
										break;
									}
								}
								ActorLogic.linkNearbyTarget(this, true, true, false, 0);
								Unit rider;
								if ((rider = this.children[0 + resolveTableValue(this.kind, 4)]) == player) {
									if (player.hasAttribute(4096) || rectsOverlap(rider.bounds, this.bounds)
											&& rider.state != 6) {
										player.removeAttribute(4096);
										rider.setY(rider.posY - rider.bounds[3] + this.bounds[1] + 3);
									}

									if (this.params[8] > 0) {
										this.enterState(2);
									}
								}

								pushBlockers(11);
								break;
							}
						case 2:
							{
								if (this.stateTimer > this.params[8]) {
									this.enterState(3);
								}

								if (this.children[0 + resolveTableValue(this.kind, 5)] != null) {
									if (this.children[0 + resolveTableValue(this.kind, 4)] == player) {
										if (this.hasAttribute(1)) {
											if (Math.abs(this.posY - this.children[0 + resolveTableValue(this.kind, 5)].posY) < 5) {
												this.addAttribute(32);
												this.enterState(0);
											}
										} else if (Math.abs(this.posX - this.children[0 + resolveTableValue(this.kind, 5)].posX) < 5) {
											this.addAttribute(32);
											this.enterState(0);
										}

										stepByFrameOffset(true, true);
									} else if (this.children[0 + resolveTableValue(this.kind, 4)] != player) {
										this.playAnim(7);
										this.enterState(6);
									}
								}

								if (!this.hasAttribute(4)) {
									ActorLogic.updateHorizontalMotion(this, true);
								}

								if (!this.hasAttribute(1) && this.params[3] != 33) {
									switch (this.frame % 4) {
									case 0:
										this.offsetY = -256;
										break;
									case 1:
										this.offsetY = 0;
										break;
									case 2:
										this.offsetY = 256;
										break;
									case 3:
										this.offsetY = 0;
										break;
									default:
										break;
									}
								}
								ActorLogic.linkNearbyTarget(this, true, true, false, 0);
								Unit rider;
								if ((rider = this.children[0 + resolveTableValue(this.kind, 4)]) == player
										&& (player.hasAttribute(4096) || rectsOverlap(rider.bounds, this.bounds)
												&& rider.state != 6)) {
									player.removeAttribute(4096);
									rider.setY(rider.posY - rider.bounds[3] + this.bounds[1] + 3);
								}

								pushBlockers(11);
								break;
							}
						case 3:
							ActorLogic.linkNearbyTarget(this, true, true, false, 0);
							if (this.children[0 + resolveTableValue(this.kind, 4)] == player) {
								this.children[0 + resolveTableValue(this.kind, 4)] = null;
								player.children[0 + resolveTableValue(player.kind, 3)] = null;
							}

							this.children[0] = null;
							if (this.isLastFrame()) {
								this.enterState(3);
							}

							if (this.params[12] > -1) {
								Unit linked;
								(linked = findUnit(this.params[12])).addState(128);
								if (linked.offsetY != 0) {
									linked.posY += linked.offsetY >> 8;
									linked.offsetY = 0;
								}
							}

							ActorLogic.releaseSlots(this);
							break;
						case 4:
							if (this.frame > 40 && this.groupId != 3862) {
								this.enterState(9);
							}
							break;
						case 5:
							ActorLogic.releaseSlots(this);
							break;
						case 6:
							{
								ActorLogic.linkNearbyTarget(this, true, true, false, 0);
								Unit rider;
								if ((rider = this.children[0 + resolveTableValue(this.kind, 4)]) == player) {
									if (player.hasAttribute(4096) || rectsOverlap(rider.bounds, this.bounds)
											&& rider.state != 6) {
										player.removeAttribute(4096);
										rider.setY(rider.posY - rider.bounds[3] + this.bounds[1] + 3);
									}

									if (this.params[8] > 0) {
										this.enterState(2);
									}
								}

								if (this.children[0 + resolveTableValue(this.kind, 4)] == player) {
									this.enterState(1);
									GameScreen.playSfx(22);
								}

								if (this.children[0 + resolveTableValue(this.kind, 5)].groupId == this.params[6]) {
									stepByFrameOffset(true, true);
								} else {
									if (this.hasAttribute(32)) {
										this.removeAttribute(32);
									}

									this.enterState(0);
								}

								if (!this.hasAttribute(4)) {
									ActorLogic.updateHorizontalMotion(this, true);
								}

								pushBlockers(11);
								break;
							}
						case 7:
							{
								ActorLogic.linkNearbyTarget(this, true, true, false, 0);
								stepByFrameOffset(true, true);
								break;
							}
						case 8:
							{
								// Orbit around the pivot unit, steering outward/inward by 95 degrees past the radius.
								int pivotX = this.children[0 + resolveTableValue(this.kind, 5)].posX;
								int pivotY = this.children[0 + resolveTableValue(this.kind, 5)].posY;
								int selfX = this.posX;
								int selfY = this.posY;
								int radius = this.params[11];
								int angle = angleBetween(pivotX, pivotY, selfX, selfY);
								int dx = pivotX - selfX;
								int dxSquared = 1;
								for (int n = 0; n < 2; n++) {
									dxSquared *= dx;
								}
								int dy = pivotY - selfY;
								int dySquared = 1;
								for (int n = 0; n < 2; n++) {
									dySquared *= dy;
								}
								int distance = Trig.sqrt(dxSquared + dySquared);
								int speed;
								int velX = (speed = this.params[13]) * Trig.sine(angle + 90 * Trig.fullTurn / 360) >> 8;
								int turned = angle + 90 * Trig.fullTurn / 360;
								int velY = speed * Trig.sine(Trig.halfTurn - turned) >> 8;
								if (this.params[7] != 0) {
									velX = speed * Trig.sine(angle + -90 * Trig.fullTurn / 360) >> 8;
									int turnedBack = angle + -90 * Trig.fullTurn / 360;
									velY = speed * Trig.sine(Trig.halfTurn - turnedBack) >> 8;
								}
								if (distance > radius) {
									if (this.params[7] != 0) {
										velX = speed * Trig.sine(angle + -95 * Trig.fullTurn / 360) >> 8;
										int turnedBack = angle + -95 * Trig.fullTurn / 360;
										velY = speed * Trig.sine(Trig.halfTurn - turnedBack) >> 8;
									} else {
										velX = speed * Trig.sine(angle + 95 * Trig.fullTurn / 360) >> 8;
										int turnedOut = angle + 95 * Trig.fullTurn / 360;
										velY = speed * Trig.sine(Trig.halfTurn - turnedOut) >> 8;
									}
								}
								this.setOffset(velX, velY);

								if (this.params[10] >= 0 && this.children[0].isInPlay()) {
									separateFromPlayer(true);
									if (rectsOverlap(player.bounds, this.bounds)) {
										player.clearSpeedX();
									}
								} else {
									ActorLogic.linkNearbyTarget(this, true, true, false, 0);
								}

								Unit rider;
								if ((rider = this.children[0 + resolveTableValue(this.kind, 4)]) == player) {
									if (player.hasAttribute(4096) || rectsOverlap(rider.bounds, this.bounds)
											&& rider.state != 6) {
										player.removeAttribute(4096);
										rider.setY(rider.posY - rider.bounds[3] + this.bounds[1] + 3);
									}

									if (this.children[0] != null && rectsOverlap(this.children[0].bounds, player.bounds)
											&& !this.children[0].hasFlagBits(1048576) && this.children[0].state != 114) {
										if (alarm > 0) {
											alarm = 0;
										} else {
											player.sendCommand(
													1006,
													Screen.damageTable[difficultySetting],
													ActorLogic.centerX(this.children[0]) > ActorLogic.centerX(player) ? -12800 : 12800,
													-7680,
													this.children[0]);
										}
									}
								}

								pushBlockers(11);
								break;
							}
						case 9:
							this.setX(this.params[1]);
							this.setY(this.params[2]);
							if (this.isLastFrame()) {
								this.enterState(0);
								if (this.params[12] > -1) {
									findUnit(this.params[12]).removeState(128);
								}
							}
							break;
						case 10:
							if (this.children[0 + resolveTableValue(this.kind, 4)] == player) {
								this.children[0 + resolveTableValue(this.kind, 4)] = null;
								player.children[0 + resolveTableValue(player.kind, 3)] = null;
							}

							if (this.isLastFrame()) {
								this.end();
							}
							break;
						default:
							if (!this.hasAttribute(1) && this.params[3] != 33) {
								switch (this.frame % 4) {
								case 0:
									this.offsetY = -256;
									break;
								case 1:
									this.offsetY = 0;
									break;
								case 2:
									this.offsetY = 256;
									break;
								case 3:
									this.offsetY = 0;
									break;
								default:
									break;
								}
							}
							break;
					}

					if (this.params[12] > -1) {
						Unit linked;
						if (!(linked = findUnit(this.params[12])).hasFlagBits(128)) {
							linked.setOffset(this.offsetX, this.offsetY);
						}
					}
					break;
				}
			case 2:
				switch (state) {
					case 0:
						break;
					case 1:
						if (this.children[0 + resolveTableValue(this.kind, 5)] != null) {
							this.children[0 + resolveTableValue(this.kind, 5)] = findUnit(this.children[0 + resolveTableValue(this.kind, 5)].params[6]);
						}
						break dispatch;
					case 2:
						this.playAnim(38);
						break dispatch;
					case 3:
						if (this.params[3] == 32) {
							this.createSprite(4, true).offsetY = -3072;
							Unit second;
							(second = this.createSprite(4, true)).offsetY = -3072;
							second.offsetX = 3072;
							second.setX(second.posX + 20);
							Unit third;
							(third = this.createSprite(4, true)).offsetY = -3072;
							third.offsetX = -3072;
							third.setX(third.posX - 20);
						} else {
							this.createSprite(4, true);
						}
						this.playAnimThen(4, 4);
						break dispatch;
					case 4:
						this.offsetY = 0;
						this.playAnim(5);
						break dispatch;
					case 5:
						this.children[0 + resolveTableValue(this.kind, 4)] = null;
						if (player.linkedUnit() == this) {
							player.children[0 + resolveTableValue(player.kind, 3)] = null;
						}
						this.playAnimThen(4, 1);
						this.addAttribute(1073741824);
						break dispatch;
					case 6:
						this.removeState(67108864);
						this.children[0 + resolveTableValue(this.kind, 5)] = findUnit(this.params[6]);
						break dispatch;
					case 7:
						this.removeState(67108864);
						this.addState(256);
						this.children[0 + resolveTableValue(this.kind, 5)] = findUnit(this.children[0 + resolveTableValue(this.kind, 5)].params[6]);
						break;
					case 8:
						{
							this.removeState(67108864);
							int pivotX = this.children[0 + resolveTableValue(this.kind, 5)].posX;
							int pivotY = this.children[0 + resolveTableValue(this.kind, 5)].posY;
							int selfX = this.posX;
							int selfY = this.posY;
							if (this.params[11] <= 0) {
								this.params[11] = Math.abs(pivotX - selfX);
							}
							int radius = this.params[11];
							int angle = angleBetween(pivotX, pivotY, selfX, selfY);
							this.setPosition(pivotX + (radius * Trig.sine(angle) >> 8), pivotY + (radius * Trig.sine(Trig.halfTurn - angle) >> 8));
							break dispatch;
						}
					case 9:
						this.offsetY = 0;
						this.playAnim(37);
						break dispatch;
					case 10:
						this.playAnim(this.sprite.animId + 1);
						break dispatch;
					default:
						break dispatch;
				}
				if (this.params[8] > 0) {
					this.playAnim(this.params[3]);
				}
				this.removeState(67108864);
				this.children[0 + resolveTableValue(this.kind, 5)] = findUnit(this.params[6]);
				this.clearSpeed();
				break;
			case 3:
				if (arg == 32) {
					ActorLogic.linkNearbyTarget(this, true, true, false, 0);
				}
				break;
			case 1017:
				if (ActorLogic.sheetForKind(this.kind, this.params) == 39 && this.state != 10) {
					this.enterState(10);
				}
				break;
			default:
				break;
		}

		return true;
	}

	/** Links itself to a neighbor unit. */
	final boolean handleConveyor(int eventCode) {
		switch (eventCode) {
			case -2:
			case -1:
				drawDepth = 50;
				playAnim(params[3]);
				addState(8388608);
				if (eventCode == -2) {
					children[0 + resolveTableValue(kind, 4)] = null;
				}
				break;
			case 0:
				{
					stats[0] += params[6];
					BitmapFont font = GameScreen.fonts[8];
					int i = font.frameWidth(font.findFrame(params[3], 0));
					if (stats[0] > Screen.wrapLimit << 2) {
						stats[0] -= i;
					}
					Unit previous = children[0 + resolveTableValue(kind, 4)];
					ActorLogic.linkNearbyTarget(this, true, false, false, 0);
					Unit linked;
					if ((linked = children[0 + resolveTableValue(kind, 4)]) == player) {
						player.setFrameOffsets(params[6] << 8, 0);
						if (rectsOverlap(linked.bounds, bounds) && linked.state != 6) {
							if (gravity > 0) {
								linked.setY(linked.posY - linked.bounds[3] + bounds[1] + 3);
							} else {
								linked.setY(linked.posY - linked.bounds[1] + bounds[3] - 3);
							}
						}
						if (previous == null) {
							GameScreen.playSfx(20);
						}
						player.addAttribute(2048);
					}
					break;
				}
			default:
				break;
		}
		return true;
	}

	/** Pushes overlapping pickups out of this unit's bounds. */
	private void pushOthers() {
		for (int i = 0; i < playerUnitCount; i++) {
			Unit other;
			if (((other = playerUnits[i]).kind == -2 || other.kind == -8 && other.stats[8] == 0) && rectsOverlap(other.bounds, this.bounds)) {
				other.remove();
			}
			if (ActorLogic.isDepthKind(other)) {
				int[] bounds;
				int centerX = Unit.centerX(bounds = this.bounds);
				int otherCenterX = other.bounds[0] + other.bounds[2] >> 1;
				if (bounds[0] != bounds[2]) {
					boolean hit;
					int[] slide;
					if (!(hit = rectsOverlap(bounds, other.bounds)) && Trig.frameDelta >= 82 && (slide = computeSlide(other)) != null) {
						setX(slide[0]);
						hit = true;
					}
					if (hit) {
						int savedX = other.posX;
						if (otherCenterX > centerX && (other.lastX == other.posX || other.lastX > bounds[0] + 1) || other.moveStepX <= 0) {
							if (otherCenterX < centerX && (other.lastX == other.posX || other.lastX < bounds[2] - 1) || other.moveStepX >= 0) {
								if (otherCenterX <= centerX) {
									if (GameScreen.getCellValue((other.bounds[0] - (other.bounds[2] - bounds[0])) / 20, other.bounds[1] / 20) >= 12 && offsetX < 0) {
										posX += other.bounds[2] - bounds[0];
									} else {
										other.posX -= other.bounds[2] - bounds[0];
									}
								} else if (otherCenterX >= centerX) {
									if (GameScreen.getCellValue((other.bounds[2] + (bounds[2] - other.bounds[0])) / 20, other.bounds[1] / 20) >= 12 && offsetX > 0) {
										posX -= bounds[2] - other.bounds[0];
									} else {
										other.posX += bounds[2] - other.bounds[0];
									}
								}
							} else {
								other.posX += bounds[2] - other.bounds[0];
								if (GameScreen.getCellValue((other.bounds[2] + (bounds[2] - other.bounds[0])) / 20, other.bounds[1] / 20) >= 12 && offsetX > 0) {
									setX(lastX);
								}
							}
						} else {
							other.posX -= other.bounds[2] - bounds[0];
							if (GameScreen.getCellValue((other.bounds[0] - (other.bounds[2] - bounds[0])) / 20, other.bounds[1] / 20) >= 12 && offsetX < 0) {
								setX(lastX);
							}
						}
						/* A pickup pushed into a wall goes back. */
						if (cellOf(other.posX, other.posY) >= 12) {
							other.setX(savedX);
						}
						other.clearSpeed();
						other.computeBounds();
						computeBounds();
					}
				}
			}
		}
	}

	public final boolean handleEvent(int eventCode, int param) {
		if (GameScreen.hasActiveBlock()) {
			clearSpeed();
		}
		if (params[3] != 1 && params[3] != 2 && params[3] != 34 && params[3] != 39) {
			if (eventCode == 11) {
				moveAndCollide(false, true, this.bounds, true);
			}
			return false;
		}
		switch (eventCode) {
			case -2:
				setFullHitPoints(500);
				playAnim(params[3]);
				if (params[3] == 39 && hasFlagBits(4096)) {
					playAnim(38);
					enterState(2);
					setHitPoints(-1);
				}
				break;
			case -1:
				if (!hasAttribute(2) && !isAllowedKind(sprite.animId)) {
					setX((posX + 10) / 20 * 20);
					setY((posY + 10) / 20 * 20);
				}
				if (params[3] == 1 || params[3] == 34 || params[3] == 39) {
					setFullHitPoints(500);
					playAnim(params[3]);
				}
				if (params[3] == 1 || params[3] == 34 || params[3] == 39) {
					drawDepth = params[8];
				}
				break;
			case 0:
				switch (state) {
					case 0:
						{
							if (player.state == 26 && rectsOverlap(this.bounds, player.offsetBounds(probeRect, 0))) {
								sendCommand(1005, 1000, 0, 0, null);
								return true;
							}
							if (params[3] == 1 || params[3] == 34 || params[3] == 39) {
								separateFromPlayer(true);
							}
							if (!hasAttribute(2) && !isAllowedKind(sprite.animId)) {
								break;
							}
							if (cellOf(posX, posY) == 2) {
								enterState(1);
								break;
							}
							boolean linkDown = true;
							boolean grounded = isOnGround();
							Unit self = this;
							boolean stacked = false;
							/* Step out of another block that this one rests on. */
							for (int i = 0; i < playerUnitCount; i++) {
								if (playerUnits[i].kind == 7 && playerUnits[i] != self && isAllowedKind(playerUnits[i].sprite.animId)) {
									int[] rect;
									int half = ((rect = self.bounds)[3] - rect[1]) / 2;
									if (player.hasFlagBits(33554432)) {
										rect[3] -= half;
									} else {
										rect[1] += half;
									}
									if (rectsOverlap(playerUnits[i].bounds, rect)) {
										while (rectsOverlap(playerUnits[i].bounds, self.bounds)) {
											if (player.hasFlagBits(33554432)) {
												self.posY++;
												self.bounds[1]++;
												self.bounds[3]++;
												continue;
											}
											self.posY--;
											self.bounds[1]--;
											self.bounds[3]--;
										}
										stacked = true;
										break;
									}
								}
							}
							if (player.hasFlagBits(33554432)) {
								if (offsetY > 0) {
									offsetY = -offsetY;
								}
							} else if (offsetY < 0) {
								offsetY = -offsetY;
							}
							boolean highCell = ActorLogic.isHighKind(cellOf(ActorLogic.centerX(this), lastY + (gravity >= 0 ? 1 : -1)));
							if (!grounded && !stacked) {
								setAcceleration(0, gravity);
							} else {
								clearSpeedY();
							}
							if (gravity > 0) {
								probeRect[0] = this.bounds[0];
								probeRect[1] = this.bounds[1] + 10;
								probeRect[2] = this.bounds[2];
								probeRect[3] = this.bounds[3] + 10;
							} else {
								probeRect[0] = this.bounds[0];
								probeRect[1] = this.bounds[1] - 10;
								probeRect[2] = this.bounds[2];
								probeRect[3] = this.bounds[3] - 10;
							}
							if (!grounded || !highCell) {
								if (!ActorLogic.isHighKind(cellOf(ActorLogic.centerX(this), posY + (gravity > 0 ? 10 : -10))) && !ActorLogic.isHighKind(cellOf(ActorLogic.centerX(this), posY))
										&& (GameScreen.bannerUnit == null || posY < GameScreen.bannerUnit.bounds[3])) {
									linkDown = false;
									if (rectsOverlap(player.bounds, this.bounds) && player.linkedUnit() != this && ActorLogic.centerY(player) > ActorLogic.centerY(this)) {
										player.sendCommand(1003, Screen.damageTable[difficultySetting], 0, 0, this);
										enterState(1);
									}
								} else {
									setY(lastY);
									if (gravity > 0) {
										ActorLogic.fallToGround(this);
									} else {
										ActorLogic.seekCeiling(this);
										setY(posY - 1);
									}
									clearSpeedY();
								}
							}
							ActorLogic.updateHorizontalMotion(this, true);
							clearSpeedX();
							ActorLogic.linkNearbyTarget(this, linkDown, false, true, 0);
							pushOthers();
							break;
						}
					case 1:
						if (triggerAll || variant == 2 && !hasAttribute(4)) {
							GameScreen.startShake(15, 7, false);
						}
						if (triggerAll || variant == 3) {
							for (int i = 0; i < playerUnitCount; i++) {
								if (playerUnits[i].kind == 7 && playerUnits[i].state == 0 && gridDistance(playerUnits[i].posX - posX, playerUnits[i].posY - posY) <= 70 && !playerUnits[i].isContainer()) {
									playerUnits[i].enterState(1);
								}
								if (ActorLogic.isDepthKind(playerUnits[i]) && gridDistance(ActorLogic.centerX(playerUnits[i]) - ActorLogic.centerX(this), ActorLogic.centerY(playerUnits[i]) - ActorLogic.centerY(this)) <= 70) {
									playerUnits[i].sendCommand(1017, playerUnits[i].getHitPoints(), ActorLogic.centerX(playerUnits[i]) > ActorLogic.centerX(this) ? 2560 : -2560, -3840, this);
								}
							}
							if (gridDistance(player.posX - posX, player.posY - posY) <= 50) {
								player.sendCommand(1003, Screen.damageTable[difficultySetting], 0, 0, this);
							}
						}
						ActorLogic.updateActor(this);
						break;
					default:
						break;
				}
				break;
			case 2:
				switch (state) {
					case 1:
						{
							GameScreen.playSfx(26);
							createSprite(5, false);
							clearSpeed();
							if (hasAttribute(2) && player.linkedUnit() == this) {
								children[0 + resolveTableValue(kind, 4)] = null;
								player.children[0 + resolveTableValue(player.kind, 3)] = null;
							}
							if (params[3] == 39) {
								playAnimThen(38, 2);
								break;
							}
							playAnimThen(3, 2);
							break;
						}
					case 2:
						if (params[3] != 39) {
							if (hasAttribute(128)) {
								dropItem(2, params[7]);
							} else if (hasAttribute(8)) {
								dropItem(3, params[7]);
							} else if (hasAttribute(8192)) {
								dropItem(4, params[7]);
							}
							remove();
							break;
						}
						addState(4096);
						playAnim(38);
						break;
					default:
						break;
				}
				break;
			case 7:
				pendingCommand = 4;
				return true;
			case 8:
				return false;
			case 1002:
			case 1005:
			case 1006:
			case 1027:
				addHitPoints(-cmdArg1);
				if (getHitPoints() <= 0 && !isContainer()) {
					enterState(1);
				}
				break;
			default:
				break;
		}
		return true;
	}

	public final boolean handleContainer(int eventCode) {
		switch (eventCode) {
			case -1:
				{
					if (!hasAttribute(2)) {
						setX((posX + 10) / 20 * 20);
						setY((posY + 10) / 20 * 20);
					}
					if (params[3] != 14 && params[3] != 31) {
						playAnim(params[3]);
						break;
					}
					enterState(3);
					break;
				}
			case 0:
				switch (state) {
					case 0:
					case 120:
					case 121:
						if (ActorLogic.sheetForKind(kind, params) == 22) {
							if (rectsOverlap(player.bounds, bounds)) {
								enterState(5);
							}
							return false;
						}
						ActorLogic.linkNearbyTarget(this, true, false, true, 0);
						GameScreen.activeGraphics.focusOn(player, 0);
						tempBounds[0] = bounds[0] - 20;
						tempBounds[1] = bounds[1];
						tempBounds[2] = bounds[2] + 20;
						tempBounds[3] = bounds[3];
						if (player.isOnGround() && rectsOverlap(player.bounds, tempBounds)) {
							ActorLogic.updateVerticalMotion(this);
							if (children[0] != null && !children[0].hasFlagBits(1048576) && children[0].getFont() == GameScreen.fonts[5] && children[0].sprite.animId == 6) {
								children[0].setPosition(player.posX, player.bounds[1] - 20);
								children[0].setHoldFlag();
							} else {
								children[0] = spawn(-5, player.posX, player.bounds[1] - 20, 6, 0, GameScreen.fonts[5]);
								children[0].drawDepth = 400;
							}
							if (firePressed && player.stateGroup == 65536) {
								GameScreen.playSfx(47);
								player.faceTowards(this);
								player.enterState(44);
								enterState(4);
							}
						}
						break;
					case 6:
						if (!rectsOverlap(bounds, GameScreen.viewBounds)) {
							removeState(128);
							removeAttribute(65536);
							enterState(0);
						}
						break;
					default:
						ActorLogic.updateActor(this);
						break;
				}
				break;
			case 2:
				switch (state) {
					case 0:
						if (params[3] == 31) {
							playAnim(30);
							break;
						}
						playAnim(9);
						break;
					case 3:
						if (params[3] == 31) {
							playAnimThen(30, 0);
							break;
						}
						playAnimThen(14, 0);
						break;
					case 4:
						if (params[3] == 31) {
							playAnimThen(31, 5);
						}
						if (params[3] == 51) {
							enterState(5);
							break;
						}
						playAnimThen(12, 5);
						break;
					case 5:
						if (ActorLogic.sheetForKind(kind, params) != 22) {
							if (params[3] == 31) {
								playAnimThen(32, 6);
							}
							if (params[3] == 51) {
								playAnimThen(52, 6);
							} else {
								playAnimThen(13, 6);
							}
						} else {
							remove();
						}
						if (hasAttribute(128)) {
							dropItem(2, params[7]);
						}
						if (hasAttribute(8)) {
							dropItem(3, params[7]);
						} else if (hasAttribute(8192)) {
							dropItem(4, params[7]);
						}
						addAttribute(65536);
						break;
					case 6:
						if (isLastFrame()) {
							if (hasAttribute(1024)) {
								addState(128);
							} else {
								remove();
							}
						}
						break;
					default:
						break;
				}
				break;
			case 7:
			case 8:
				if (state == 0) {
					return true;
				}
				return false;
			default:
				break;
		}
		return true;
	}

	public final boolean handleSlide(int eventCode) {
		int mode = params[3];
		switch (eventCode) {
			case -1:
				if (hasAttribute(1)) {
					boolean lifted = false;
					while (cellOf(posX, posY) == 2) {
						lifted = true;
						setY(posY / 20 * 20 - 1);
					}
					if (lifted) {
						enterState(8);
						return true;
					}
				} else {
					ActorLogic.fallToGround(this);
				}
				if (hasAttribute(1)) {
					addAttribute(1024);
				}
				addState(8388608);
				break;
			case 0:
				switch (state) {
					case 0:
					case 120:
					case 121:
						{
							ActorLogic.updateHorizontalMotion(this, true);
							clearSpeedX();
							if (player.hasFlagBits(33554432)) {
								if (!hasFlagBits(2)) {
									addState(2);
								}
							} else if (hasFlagBits(2)) {
								removeState(2);
							}
							ActorLogic.updateVerticalMotion(this);
							boolean carried = hasAttribute(2048) | hasAttribute(4096);
							boolean found = false;
							int column = bounds[0] / 20;
							int lastColumn = bounds[2] / 20;
							int topRow = bounds[1] / 20;
							/* Look for a cell of kind 20 within three rows beyond this unit. */
							if (player.hasFlagBits(33554432)) {
								int bottomRow = bounds[3] / 20;
								for (; column <= lastColumn; column++) {
									for (int row = bottomRow; row <= bottomRow + 3; row++) {
										if (GameScreen.getCellValue(column, row) == 20) {
											found = true;
											break;
										}
									}
								}
							} else {
								for (; column <= lastColumn; column++) {
									for (int row = topRow; row >= topRow - 3; row--) {
										if (GameScreen.getCellValue(column, row) == 20) {
											found = true;
											break;
										}
									}
								}
							}
							boolean supported;
							if (player.hasFlagBits(33554432)) {
								supported = isSolidAt(posX, bounds[1] - 1);
							} else {
								supported = isSolidAt(posX, bounds[3] + 1);
							}
							if (!found && !hasAttribute(16)) {
								ActorLogic.linkNearbyTarget(this, !carried && supported, true, true, -10);
							} else {
								ActorLogic.linkNearbyTarget(this, false, false, true, -10);
							}
							pushOthers();
							break;
						}
					case 7:
						{
							for (int i = 0; i < playerUnitCount; i++) {
								Unit other;
								if ((other = playerUnits[i]).kind == 7) {
									if (other != this && rectsOverlap(bounds, other.bounds)) {
										if (offsetX > 0 && posX < other.posX) {
											posX -= bounds[2] - other.bounds[0];
										} else if (offsetX < 0 && posX > other.posX) {
											posX += other.bounds[2] - bounds[0];
										}
										if (other.offsetX == 0) {
											clearSpeedX();
										}
									}
								} else if (other.kind == 11 && rectsOverlap(bounds, other.bounds)) {
									other.sendCommand(1002, other.getHitPoints(), 0, 0, this);
								}
							}
							if (!rectsOverlap(bounds, GameScreen.viewBounds) && !hasAttribute(1024)) {
								remove();
								return true;
							}
							if (!isOnGround()) {
								setAcceleration(accelerationX, gravity);
							} else {
								clearSpeedY();
							}
							boolean sinking = false;
							int edge = player.hasFlagBits(33554432) ? 1 : 3;
							if (cellOf(posX, bounds[edge]) == 2 || cellOf(posX, bounds[edge]) == 3) {
								int previousEdge = bounds[edge] - (posY - lastY);
								if (cellOf(posX, previousEdge) == 2 || cellOf(posX, previousEdge) == 3) {
									sinking = true;
								}
							}
							if (sinking) {
								offsetX >>= 1;
							}
							ActorLogic.linkNearbyTarget(this, !(hasAttribute(2048) | hasAttribute(4096)), false, true, -10);
							GameScreen.activeGraphics.focusOn(player, 0);
							ActorLogic.updateHorizontalMotion(this, true);
							if (blockedLeft || blockedRight) {
								if (wallCell >= 20) {
									setY(lastY);
									if (gravity > 0) {
										ActorLogic.fallToGround(this);
									} else {
										ActorLogic.seekCeiling(this);
										setY(posY - 1);
									}
									clearSpeedY();
								}
								int shift = 0;
								computeBounds();
								/* Back out of the wall cell by cell. */
								if (blockedRight && offsetX > 0) {
									while (cellOf(bounds[2], wallHitY) >= 12) {
										shift += bounds[2] % 20 + 1;
										bounds[2] -= bounds[2] % 20 + 1;
									}
									setX(posX - shift);
								} else if (blockedLeft && offsetX < 0) {
									while (cellOf(bounds[0], wallHitY) >= 12) {
										shift += 20 - bounds[0] % 20 + 1;
										bounds[0] += 20 - bounds[0] % 20 + 1;
									}
									setX(posX + shift);
								}
								clearSpeedX();
								computeBounds();
								if (isOnGround()) {
									clearSpeedY();
								}
							}
							if (offsetX == 0) {
								if (offsetY != 0) {
									ActorLogic.resolveCollisions(this);
								}
								if (offsetX == 0 && offsetY == 0 && (stats[4] == 0 || !hasAttribute(16384))) {
									if (offsetY == 0) {
										enterState(0);
									}
								} else if (!rectsOverlap(bounds, GameScreen.viewBounds) && !hasAttribute(1024)) {
									remove();
									return true;
								}
								if (params[9] > 0) {
									Unit target;
									GameScreen.setCellValue((target = findUnit(params[9])).posX / 20, target.posY / 20, 20);
								}
								break;
							}
							if (!hasAttribute(64) || isOnGround() || cellOf(posX, posY + 1) == 2) {
								setAcceleration(offsetX > 0 ? -256 : 256, accelerationY);
							}
							if (Math.abs(offsetX) < 284) {
								enterState(0);
							}
							break;
						}
					case 8:
						{
							Unit carrier;
							if ((carrier = children[0 + resolveTableValue(kind, 4)]) == null) {
								ActorLogic.linkNearbyTarget(this, !hasAttribute(4096), false, false, -10);
								if (children[0 + resolveTableValue(kind, 4)] != null) {
									playAnim(mode + 2);
								}
								break;
							}
							inputLocked = true;
							carrier.setY(bounds[1] + 3);
							if (player.state != 201 && rectsOverlap(player.bounds, bounds) && carrier.posX <= bounds[2] && carrier.posX >= bounds[0]) {
								player.stats[16] = player.posY;
								break;
							}
							children[0 + resolveTableValue(kind, 4)] = null;
							if (player.linkedUnit() == this) {
								player.children[0 + resolveTableValue(player.kind, 3)] = null;
							}
							playAnim(mode + 1);
							break;
						}
					default:
						break;
				}
				break;
			case 2:
				switch (state) {
					case 0:
					case 120:
					case 121:
						if (!hasAttribute(16)) {
							playAnim(mode);
						}
						clearSpeed();
						break;
					case 7:
						player.faceTowards(this);
						if (hasAttribute(16)) {
							playAnim(params[3]);
						} else if (!hasAttribute(1)) {
							playAnim(params[3] + 1);
							pendingRetreat = true;
						}
						if (hasAttribute(64)) {
							offsetX = player.isReversed() ? params[7] << 8 : -(params[7] << 8);
							break;
						}
						offsetX = player.isReversed() ? 3840 : -3840;
						break;
					case 8:
						clearSpeed();
						playAnim(mode + 1);
						params[1] = posX;
						params[2] = posY;
						break;
					default:
						break;
				}
				break;
			case 7:
			case 8:
				return false;
			case 11:
				ActorLogic.linkNearbyTarget(this, true, false, true, -10);
				break;
			case 1001:
				if (hasAttribute(64)) {
					if (partner.posX < posX) {
						offsetX = 256;
						break;
					}
					offsetX = -256;
				}
				break;
			case 1002:
				if (params[3] != 24 && params[3] != 28 && params[3] != 26 && params[3] != 49 && !hasAttribute(64)) {
					enterState(7);
					break;
				}
				if (partner.kind == -13 && stats[4] != partner.groupId) {
					enterState(7);
					removeAttribute(4096);
					stats[4] = partner.groupId;
					break;
				}
				if (partner.kind == -8 && partner.stats[8] == 10) {}
				break;
			default:
				break;
		}
		return true;
	}

	private static boolean isAllowedKind(int id) {
		if (id != 34 && id != 39 && id != 6) {
			return false;
		}
		return true;
	}

	public final boolean isContainer() {
		if (kind == 7) {
			if (params[3] != 9 && params[3] != 14 && params[3] != 31 && params[3] != 51 && ActorLogic.sheetForKind(kind, params) != 22) {
				return false;
			}
			return true;
		}
		return false;
	}

	// Walks the unit towards its current waypoint and moves on to the next one when it arrives.
	private boolean followPath(boolean primary, boolean secondary) {
		Unit self = this;
		int slot = 0 + slotIndex(self.kind, 5);
		Unit waypoint;
		if ((waypoint = self.children[slot]) == null) {
			return true;
		}
		if (waypoint.hasFlagBits(32)) {
			return true;
		}
		if (waypoint.state == 4) {
			if (this.kind == 6 && this.hasAttribute(4)) {
				Unit next = findUnit(waypoint.params[6]);
				this.setFixedPosition(next.fixedPosX, next.fixedPosY);
				this.removeAttribute(1073741824);
			} else {
				waypoint = findUnit(waypoint.params[6]);
				this.children[0 + slotIndex(this.kind, 5)] = waypoint;
			}
		}
		if (waypoint != null && !waypoint.hasFlagBits(32)) {
			if (waypoint.state != 1 && waypoint.state != 2) {
				int stepX = (waypoint.params[8] << 8) / 18;
				int stepY = (waypoint.params[9] << 8) / 18;
				if (this.moveToward(waypoint.fixedPosX, waypoint.fixedPosY, stepX + stepY * this.mode, true)) {
					if (waypoint.params[7] != 0 || this.kind == 6 && this.hasAttribute(4)) {
						if (this.hasTileFlag(4)) {
							int keptX = this.lastX;
							this.setPosition(keptX, waypoint.posY);
							this.lastX = keptX;
							if (player.children[0 + slotIndex(player.kind, 3)] == this && !isSpecialCode(player.state) && player.state != 6) {
								player.setY(player.posY - player.bounds[3] + this.bounds[1] + 1);
							}
						} else {
							this.setPosition(waypoint.posX, waypoint.posY);
						}
						if (this.kind != 6) {
							waypoint.enterState(2);
						}
						this.clearSpeed();
						return false;
					}
					Unit next;
					if ((next = findUnit(waypoint.params[6])) != null) {
						this.children[0 + slotIndex(this.kind, 5)] = next;
					}
					if (next == null || next.hasFlagBits(32)) {
						this.clearSpeed();
						return true;
					}
				}
				return false;
			}
			return false;
		}
		return true;
	}

	// This returns a int[] for sliding in the direction which bounding boxes overlap.
	public final int[] computeSlide(Unit other) {
		if (other == null) {
			other = GameScreen.player;
		}

		int[] result = slideResult;
		int found = 0;
		this.fillRelativeBounds(this.bounds);
		other.fillRelativeBounds(other.bounds);
		int[] ownWorld = this.toWorldRect(worldBounds);
		int[] otherWorld = other.toWorldRect(tempBounds);
		if (rectsOverlap(this.bounds, other.bounds)) {
			result[0] = ActorLogic.centerX(this);
			result[1] = ActorLogic.centerY(this);
			found = 1;
		} else if (rectsOverlap(ownWorld, otherWorld)) {
			if (this.moveStepX >> 8 == other.moveStepX >> 8) {
				int diff;
				int gap;
				if ((gap = (diff = this.moveStepY - other.moveStepY) > 0 ? other.bounds[1] - this.bounds[3] : this.bounds[1] - other.bounds[3]) > 0
						&& Math.abs(gap) <= Math.abs(diff >> 8)) {
					result[0] = this.lastX;
					result[1] = this.lastY + (diff > 0 ? gap : -gap);
					found = 1;
				}
			} else if (this.moveStepY >> 8 != other.moveStepY >> 8) {
				int stepX = this.moveStepX >> 4;
				int stepY = this.moveStepY >> 4;
				int otherStepX = other.moveStepX >> 4;
				int otherStepY = other.moveStepY >> 4;

				for (int step = 1; step <= 16; ++step) {
					if (rectsOverlap(this.offsetBounds(tempBounds, stepX * step, stepY * step), other.offsetBounds(otherBounds, otherStepX * step, otherStepY * step))) {
						result[0] = this.lastX + (stepX * step >> 8);
						result[1] = this.lastY + (stepY * step >> 8);
						found = 1;
						break;
					}
				}
			} else {
				int diff;
				int gap;
				if ((gap = (diff = this.moveStepX - other.moveStepX) > 0 ? other.bounds[0] - this.bounds[2] : this.bounds[0] - other.bounds[2]) > 0
						&& Math.abs(gap) <= Math.abs(diff >> 8)) {
					result[0] = this.lastX + (diff > 0 ? gap : -gap);
					result[1] = this.lastY;
					found = 1;
				}
			}
		}

		this.computeBounds();
		other.computeBounds();
		if (found != 0) {
			return result;
		}
		return null;
	}

	public final Unit spawnProjectile(int kind, int speed, int x, int y, int angle) {
		int velocityX = speed * Trig.cos(angle) >> 8;
		int velocityY = speed * Trig.cos(Trig.quarterTurn - angle) >> 8;
		int damage = 80;
		switch (this.kind) {
			case 11:
				switch (this.params[6]) {
					case 10:
						damage = Screen.SHOT_DAMAGE_ALT[difficulty];
						break;
					default:
						damage = Screen.SHOT_DAMAGE[difficulty];
						break;
				}
				break;
			case 30:
				damage = Screen.HEAVY_SHOT_DAMAGE[difficulty];
				break;
			default:
				break;
		}

		int template = 4;
		switch (kind) {
			case 1:
				template = 13;
				damage = Screen.SWEEP_DAMAGE[difficulty];
				break;
			case 5:
				template = 13;
				damage = Screen.THRUST_DAMAGE[difficulty];
				break;
			case 14:
			case 15:
			case 17:
				if (GameScreen.isPoweredUp()) {
					template = 13;
					damage = Screen.BLAST_DAMAGE[difficulty];
				}
				break;
			case 16:
				template = 4;
				break;
			case 19:
				template = 38 - 1;
				break;
			case 21:
				template = 32 - 1;
				break;
			default:
				break;
		}

		Unit effect;
		(effect = spawn(-2, this.posX, this.posY, 0, 0, GameScreen.fonts[template])).offsetX = velocityX;
		effect.offsetY = velocityY;
		effect.stats[4] = kind;
		effect.stats[5] = damage;
		effect.stats[18] = this.kind;
		effect.stats[0] = -4;
		effect.stats[1] = -4;
		effect.stats[2] = 4;
		effect.stats[3] = 4;
		switch (kind) {
			case 0:
				effect.sprite.frameDelay = 1;
				effect.placeAt(6, angle, 15 * Trig.fullTurn / 360);
				break;
			case 1:
				effect.offsetY = 0;
				effect.playAnim(6);
				effect.faceTowards(player);
				effect.stats[0] = -20;
				effect.stats[1] = -5;
				effect.stats[2] = -5;
				effect.stats[3] = 10;
				break;
			case 5:
				effect.playAnim(0);
				effect.faceTowards(player);
				effect.stats[0] = -20;
				effect.stats[1] = -2;
				effect.stats[2] = -5;
				effect.stats[3] = 6;
				break;
			case 14:
				if (GameScreen.isPoweredUp()) {
					effect.playAnim(7);
				}
				break;
			case 16:
				effect.playAnim(37);
				break;
			case 18:
				effect.playAnim(0);
				break;
			case 19:
				effect.playAnim(2);
				break;
			case 21:
				effect.playAnim(19);
				break;
			default:
				break;
		}

		effect.setPosition(x, y);
		return effect;
	}

	// Picks the animation for the given angle and mirrors the unit when it faces left.
	final void placeAt(int base, int angle, int step) {
		this.playAnim(wrapCoordinate(angle, base, step));
		if (angle < 0) {
			angle += Trig.fullTurn;
		}

		if (angle > Trig.quarterTurn && angle < Trig.threeQuarterTurn) {
			this.flip();
		}
	}

	public final void updateProjectile() {
		if (this.stats[4] == 8 && this.sprite.animId == 26) {
			this.faceTowards(player);
			this.setPosition(this.lastX, this.lastY);
			if (this.isLastFrame()) {
				this.playAnim(25);
			}

			int anim = this.sprite.animId;
			int animParam = this.sprite.frameIndex;
			this.setBoundsFromTile(this.getFont(), this.stats, anim, animParam, -1, 0);
			this.computeBounds();
		}
		if (this.stats[4] == 5) {
			boolean landed = false;
			boolean touchingPlayer = false;

			for (int index = 0; index < actorCount; ++index) {
				Unit other;
				if ((other = activeUnits[index]).kind == 6) {
					if (rectsOverlap(player.bounds, this.bounds)) {
						touchingPlayer = true;
					} else {
						touchingPlayer = false;
					}

					if (rectsOverlap(other.bounds, this.bounds)) {
						landed = true;
						this.posY = other.bounds[1];
						break;
					}
				}
			}
			if (cellOf(this.posX, this.posY) == 20 || landed) {
				this.clearSpeed();

				if (this.sprite.animId == 0) {
					this.playAnim(1);
				}

				if (this.sprite.animId == 1 && this.isLastFrame()) {
					this.playAnimThen(2, 0);
					if (touchingPlayer) {
						GameScreen.playSfx(41);
					}
				}

				if (this.sprite.animId == 2 && this.sprite.isFinished()) {
					if (focus.stats[7] == 2) {
						this.sprite.setAction(3, 2);
					} else {
						this.sprite.setAction(3, 3);
					}
				}

				if (this.sprite.animId == 3 && this.sprite.isFinished()
						|| this.parent.stateGroup == 1179648 || this.parent.stateGroup == 1376256) {
					this.playAnim(4);
				}

				if (this.sprite.animId == 4 && this.isLastFrame()) {
					this.playAnim(5);
				}
			}

			if (rectsOverlap(this.bounds, player.bounds) && this.sprite.animId != 5) {
				player.sendCommand(1003, this.stats[5], 0, 0, this);
				if (GameScreen.stage == 6) {
					stageTrigger = true;
				}
			}

			if (this.sprite.animId != 5 || !this.isLastFrame()) {
				this.separateFromPlayer();
			}
			return;
		}
		if (this.stats[4] == 1) {
			if (rectsOverlap(this.bounds, player.bounds)) {
				player.sendCommand(1003, this.stats[5], 0, 0, this);
			}
			this.separateFromPlayer();
			return;
		}
		if (hitsDisabled) {
			return;
		}
		if (this.stats[4] == 19) {
			this.separateFromPlayer();
			if (rectsOverlap(this.offsetBounds(tempBounds, 0), player.bounds)) {
				player.sendCommand(1003, 80, 0, 0, this);
			}

			if (this.isLastFrame()) {
				this.addState(1048576);
			}
			return;
		}

		if (this.stats[4] == 21) {
			if (rectsOverlap(this.offsetBounds(tempBounds, 0), player.bounds)) {
				player.sendCommand(1003, 80, 0, 0, this);
			}

			if (!this.isLastFrame()) {
				this.separateFromPlayer();
			}

			return;
		}

		if (this.stats[4] == 14) {
			if (rectsOverlap(this.bounds, player.bounds)) {
				player.sendCommand(1003, this.stats[5], 0, 0, this);
				this.remove();
				return;
			}

			for (int index = 0; index < actorCount; ++index) {
				Unit other;
				if ((other = activeUnits[index]).kind == 6 && rectsOverlap(this.bounds, other.bounds)) {
					this.removeState(4194304);
					return;
				}
			}
		}

		if (this.stats[4] == 20 && this.stats[8] > 0) {
			this.stats[8]--;
			if (this.stats[8] == 0) {
				this.removeState(4194304);
				return;
			}
			this.separateFromPlayer();
			return;
		}

		if (this.checkWallHit(false)) {
			return;
		}

		if (!this.hasFlagBits(262144)) {
			this.separateFromPlayer();
		}

		boolean hit = false;
		// shrink the player's bounds while testing contact
		player.bounds[3] -= 10;
		player.bounds[0] += 3;
		player.bounds[2] -= 3;

		if (rectsOverlap(this.bounds, player.bounds)) {
			hit = true;
			player.bounds[3] += 10;
			player.bounds[0] -= 3;
			player.bounds[2] += 3;
		} else {
			int[] slide;
			if ((slide = this.computeSlide(player)) != null) {
				this.setPosition(slide[0], slide[1]);
				hit = true;
			}
		}

		Unit target = player;
		if (hit) {
			switch (this.stats[4]) {
				case 8:
					target.sendCommand(1028, this.stats[5], 0, 0, this);
					this.clearSpeed();
					this.addState(1048576);
					return;
				default:
					target.sendCommand(1003, this.stats[5], 0, 0, this);
					this.clearSpeed();
					this.addState(1048576);
					break;
			}
		}
	}

	// Looks for a solid tile under the unit's center, or along its last move.
	final boolean findSolidTile(boolean alongPath, int[] out) {
		boolean found = false;
		int targetX = 0;
		int targetY = 0;
		if (alongPath && this.mode != 0) {
			int[] cells = ActorLogic.tracePath(this.lastX + ActorLogic.centerX(this) - this.posX,
					this.lastY + ActorLogic.centerY(this) - this.posY, ActorLogic.centerX(this), ActorLogic.centerY(this));

			for (int index = 1; index <= cells[0]; ++index) {
				int cellX = cells[index] >> 16;
				int cellY = cells[index] & 0xffff;
				if (GameScreen.getCellValue(cellX, cellY) >= 20) {
					found = true;
					targetX = cellX * 20 + 10;
					targetY = cellY * 20 + 10;
					break;
				}
			}
		} else {
			int centerX = ActorLogic.centerX(this);
			int centerY = ActorLogic.centerY(this);
			if (cellOf(centerX, centerY) >= 20) {
				found = true;
				targetX = centerX;
				targetY = centerY;
			}
		}

		out[0] = targetX;
		out[1] = targetY;
		return found;
	}

	// Called when the unit has reached a solid tile.
	final void onArrive(int[] point) {
		int pointX = point[0];
		int pointY = point[1];
		this.removeState(4194304);
		switch (this.stats[4]) {
			case -8:
				if (this.stats[8] == 5) {
					this.setPosition(pointX, pointY);
					this.spawnSmoke();
				}
				break;
			default:
				break;
		}
	}

	// True if the tile you are interacting with is solid
	final boolean checkWallHit(boolean alongPath) {
		if (this.findSolidTile(alongPath, hitPoint)) {
			if (this.hasFlagBits(262144)) {
				this.removeState(4194304);
			} else {
				this.onArrive(hitPoint);
			}
			return true;
		}
		return false;
	}

	final int fireInterval(int fallback) {
		int variant;
		if ((variant = this.stats[29]) == 4) {
			return 9;
		}
		if (variant == 8) {
			return 0;
		}
		return fallback;
	}

	static Unit spawnBurst(int kind, int x, int y) {
		Unit burst;
		(burst = spawn(-8, x, y, 0, 0, GameScreen.fonts[35])).stats[4] = -8;
		burst.stats[5] = Screen.BURST_DAMAGE[difficulty];
		burst.stats[8] = 10;
		burst.offsetX = 0;
		burst.offsetY = 0;
		burst.drawDepth = player.drawDepth + 1;
		burst.parent = null;
		if (GameScreen.musicEnabled && smokeSound) {
			GameScreen.playSfx(61);
		}
		return burst;
	}

	// Spawns a cloud effect at the unit's center.
	final void spawnSmoke() {
		for (int index = 6; index < 7; ++index) {
			Unit smoke;
			(smoke = spawn(-8, ActorLogic.centerX(this), ActorLogic.centerY(this), 4, 0, GameScreen.fonts[10])).stats[4] = -8;
			smoke.stats[5] = 400;
			smoke.stats[8] = 6;
			int[] velocity = polarOffset(1280, 60 * Trig.fullTurn / 360 * 6);
			smoke.setOffset(velocity[0], velocity[1]);
			smoke.playAnim(5);
			smoke.clearSpeed();
			smoke.playAnimThen(smoke.sprite.animId, -1);
			smoke.drawDepth = 200;
		}
	}

	private Unit spawnDust(int x, int y) {
		int damage = Screen.DUST_DAMAGE[difficulty];
		Unit dust;
		(dust = spawn(-8, x, y, 0, 0, GameScreen.fonts[37])).stats[4] = -8;
		dust.stats[5] = damage;
		dust.stats[8] = 4;
		dust.offsetX = 0;
		dust.offsetY = 0;
		dust.drawDepth = player.drawDepth + 10;
		dust.setFlipped(player.isFlipped());
		return dust;
	}

	// Spawns a bullet towards the given angle, or towards the hovered unit if there is one.
	public final Unit spawnShot(int x, int y, int angle, int spread) {
		if (hover != null) {
			angle = angleBetween(x, y, ActorLogic.centerX(hover), ActorLogic.centerY(hover));
		}
		int[] velocity = polarOffset(9216, Trig.randomBetween(angle - spread, angle + spread));
		int velocityX = velocity[0];
		int velocityY = velocity[1];
		int damage = Screen.BULLET_DAMAGE[difficulty];
		Unit shot;
		(shot = spawn(-8, x, y, 0, 0, GameScreen.fonts[4])).stats[4] = -8;
		shot.stats[5] = damage;
		if (this != player) {
			shot.stats[5] = damage >> 2;
		}

		shot.stats[8] = 0;
		shot.offsetX = velocityX;
		shot.offsetY = velocityY;
		shot.drawDepth = player.drawDepth - 1;
		return shot;
	}

	private static Unit spawnBolt(int kind, int x, int y, int speedX, int speedY) {
		int damage = Screen.BOLT_DAMAGE[difficulty];
		Unit bolt;
		(bolt = spawn(-8, x, y, 0, 0, GameScreen.fonts[31])).stats[4] = -8;
		bolt.stats[5] = damage;
		bolt.stats[8] = 9;
		bolt.offsetX = speedX;
		bolt.offsetY = speedY;
		bolt.drawDepth = player.drawDepth - 1;
		return bolt;
	}

	final void dropItem() {
		dropItem(0, 0);
	}

	final void dropItem(int actionId, int arg) {
		Unit action;
		(action = spawn(-7, this.posX, this.posY, actionId, 0, GameScreen.fonts[22])).drawDepth = this.drawDepth - 1;
		if (actionId == 2) {
			action.setX(action.posX - 10);
		}

		action.enterState(actionId, arg);
		action.stats = new int[2];
		switch (actionId) {
			case 0:
				action.offsetY = 512;
				action.drawDepth = player.drawDepth + 1;
				if (this.kind == 30) {
					action.stats[0] = this.params[15];
					action.stats[1] = this.params[16];
				}
				break;
			default:
				if (this.kind == 7 && !this.hasAttribute(Integer.MIN_VALUE)) {
					action.stats[0] = this.params[10];
					this.addAttribute(Integer.MIN_VALUE);
					break;
				}
				action.stats[0] = -1;
				break;
		}

		action.addState(262144);
		player.stats[56] = action.posX;
		player.stats[57] = action.posY;
		player.stats[58] = actionId;
		player.stats[59] = 22;
		player.stats[60] = action.stats[0];
		player.stats[61] = actionId;
		player.stats[62] = arg;
	}

	// Handles the player touching this pickup.
	public final boolean handleTouch(int phase) {
		switch (phase) {
			case 0:
				this.addState(8388608);
				switch (this.stateGroup) {
					case 0:
						if (isSolidAt(this.posX, this.bounds[3] + 10) && this.stats[1] > -1 && ActorLogic.isVisible(this)) {
							GameScreen.enterBlock(GameScreen.indexOfId(this.stats[1]), false, false, true);
							this.stats[1] = -1;
						}
						if (this.isOnGround()) {
							this.clearSpeed();
						}
						if (player.isOnGround() && rectsOverlap(this.bounds, player.bounds) && this.isOnGround()) {
							if (player.sprite.animId != 264) {
								player.playAnim(264);
								player.addAttribute(32768);
							}
							player.clearSpeed();
							if (this.stats[0] > -1) {
								GameScreen.enterBlock(GameScreen.indexOfId(this.stats[0]), false, false, true);
							}
							player.stats[56] = 0;
							this.remove();
							break;
						}
						if (this.hasFlagBits(2097152)) {
							this.separateFromPlayer();
						}
						break;
					case 1:
						if (player.isOnGround() && rectsOverlap(this.bounds, player.bounds)) {
							player.sendCommand(1026, this.stateGroup, -1, -1, this);
							GameScreen.playSfx(31);
							if (!this.hasFlagBits(2097152)) {
								this.remove();
							}
							ActorLogic.spawn(-6, this.posX, this.posY).enterState(21, (this.posX << 16) + this.posY);
							player.stats[56] = 0;
							break;
						}
						if (this.hasFlagBits(2097152)) {
							this.separateFromPlayer();
						}
						break;
					case 5:
						if (player.isOnGround() && rectsOverlap(this.bounds, player.bounds)) {
							if (player.sprite.animId != 264) {
								player.playAnim(264);
							}
							player.clearSpeed();
							if (player.sprite.animId == 264 && player.isLastFrame()) {
								player.playAnim(0);
								player.stats[49] |= 2;
								this.remove();
							}
							player.stats[56] = 0;
							break;
						}
						if (this.hasFlagBits(2097152)) {
							this.separateFromPlayer();
						}
						break;
					default:
						if (rectsOverlap(this.bounds, player.bounds) && this.mode != 1) {
							if (!player.isOnGround()) {
								player.enterState(65536, 0);
								ActorLogic.fallToGround(player);
							}
							player.sendCommand(1033, this.stateGroup, this.state == 0 ? 20 : this.state, 0, this);
							if (!this.hasFlagBits(2097152)) {
								this.remove();
							}
							ActorLogic.spawn(-6, this.posX, this.posY).enterState(17, this.sprite.animId);
							if (this.stats[0] > -1) {
								GameScreen.enterBlock(GameScreen.indexOfId(this.stats[0]), false, false, true);
							}
							player.stats[56] = 0;
							break;
						}
						if (this.hasFlagBits(2097152)) {
							this.separateFromPlayer();
						}
						break;
				}
				break;
			default:
				break;
		}
		return true;
	}

	public final boolean isDefeatedTarget() {
		if (!this.hasFlagBits(16777216)) {
			return false;
		}
		if (this.kind != 11 && this.kind != 59 || this.getHitPoints() > 0) {
			return false;
		}
		return true;
	}

	final boolean isHittable() {
		if (ActorLogic.isEngaged(this)) {
			if (this.kind == 59) {
				if (this.state != 6 && this.state != 5) {
					return true;
				}
				return false;
			}
			if (this.kind == 71) {
				if (this.state != 1005 && this.state != 115 && this.state != 116) {
					return true;
				}
				return false;
			}
			if (this.state != 115 && this.state != 116 && this.state != 114) {
				return true;
			}
			return false;
		}
		return true;
	}

	private boolean isMarkerType() {
		if (this.kind == 63) {
			return true;
		}
		return false;
	}

	final boolean canBeTargeted() {
		if (this.isRemoved()) {
			return false;
		}
		if (this.kind == 45) {
			return true;
		}
		if (!this.isHittable()) {
			return false;
		}
		if (this.kind != -10 && this.kind != 1) {
			if (this.hasTileFlag(9) && this.getHitPoints() <= 0) {
				return false;
			}
			if (this.kind == 36 && this.state != 1) {
				return false;
			}
			if (this.kind == 81 && this.state != 0) {
				return false;
			}
			return this.hasTileFlag(2);
		}
		return false;
	}

	public final int getSlotValue() {
		if (this == player) {
			return this.stats[28];
		}
		if (!this.hasTileFlag(14)) {
			return -1;
		}
		int index = 1 + lookupFirstTable(this.kind, 14);
		return this.stats[index];
	}

	public final void setSlotValue(int value) {
		if (this == player) {
			this.stats[28] = value;
			return;
		}
		if (!this.hasTileFlag(14)) {
			return;
		}
		int index = 1 + lookupFirstTable(this.kind, 14);
		this.stats[index] = value;
	}

	// Sweeps rays to both sides looking for a line to the player that no solid cell blocks.
	final boolean hasOpenView() {
		Unit target = GameScreen.player;
		int originX = ActorLogic.centerX(this);
		int originY;
		if(gravity > 0) {
			originY = this.bounds[1] + 5;
		} else {
			originY = this.bounds[3] - 5;
		}

		int angle = this.isMirrored()?90:270;
		int step = 0;
		boolean found = false;

		while(true) {
			if(step <= 18) {
				int endX = originX + (320 * Trig.sine(angle * Trig.fullTurn / 360) >> 8);
				int scaledAngle = angle * Trig.fullTurn / 360;
				int endY = originY - (320 * Trig.sine(Trig.quarterTurn - scaledAngle) >> 8);
				boolean blocked = false;
				int[] hit;
				if((hit = ActorLogic.findNearestSide(originX, originY, endX, endY, target.bounds)) != null) {
					int[] path = ActorLogic.tracePath(originX, originY, hit[0], hit[1]);

					for(int index = 1; index <= path[0]; ++index) {
						int cell = GameScreen.getCellValue(path[index] >> 16, path[index] & '\uffff');
						if(cell >= 20) {
							blocked = true;
							break;
						}
					}

					if(!blocked) {
						found = true;
						break;
					}
				}

				angle += 5;
				++step;
				continue;
			}
			break;
		}

		angle = this.isMirrored()?270:90;

		for(step = 0; !found && step <= 18; ++step) {
			int endX = originX + (320 * Trig.sine(angle * Trig.fullTurn / 360) >> 8);
			int scaledAngle = angle * Trig.fullTurn / 360;
			int endY = originY - (320 * Trig.sine(Trig.quarterTurn - scaledAngle) >> 8);
			boolean blocked = false;
			int[] hit;
			if((hit = ActorLogic.findNearestSide(originX, originY, endX, endY, target.bounds)) != null) {
				int[] path = ActorLogic.tracePath(originX, originY, hit[0], hit[1]);

				for(int index = 1; index <= path[0]; ++index) {
					int cell = GameScreen.getCellValue(path[index] >> 16, path[index] & '\uffff');
					if(cell >= 20) {
						blocked = true;
						break;
					}
				}

				if(!blocked) {
					found = true;
					break;
				}
			}

			angle -= 5;
		}

		return found;
	}

	private void issueOrder(int order, boolean canAct) {
		this.clearSpeed();
		if(!canAct) {
			if(order < 0) {
				this.enterState(0, 1);
			} else {
				this.faceTowards(player);
			}
		} else {
			if(this.params[6] != 1 && (order == 2 || order == 110)) {
				order = 1;
			}

			if(!gameOver) {
				if(order == 3 && !this.hasFlagBits(1024)) {
					this.enterState(105);
					return;
				}

				if(order == 2) {
					if(this.isOutsideRange(this.isMirrored()?this.posX + 1:this.posX - 1)) {
						this.enterState(109);
					} else {
						this.enterState(107);
						int[] box = this.offsetBounds(scratchBounds, 0);
						int midX = box[0] + box[2] >> 1;
						int midY = box[1] + box[3] >> 1;
						this.spawnProjectile(0, 3072, midX, midY, this.isMirrored()?Trig.halfTurn:0);
					}

					return;
				}

				if(order == 1) {
					int lowFlags;
					if((lowFlags = this.getPreviousState()) != 110 && lowFlags != 107) {
						if(isPatroller(this)) {
							if(Trig.randomBetween(0, 100) > 30 && !this.hasFlagBits(1024)) {
								this.enterState(2);
								return;
							}

							this.enterState(109);
							return;
						}

						this.enterState(109);
						return;
					}

					this.enterState(106);
					return;
				}

				if(order == 0) {
					if(this.isOutsideRange(this.isMirrored()?this.posX - 1:this.posX + 1)) {
						this.enterState(109);
						return;
					}

					if(this.hasFlagBits(1024)) {
						return;
					}

					this.enterState(110);
					return;
				}
			} else {
				this.enterState(111);
			}
		}

	}

	final int getRangeValue(int[] ranges) {
		Unit target = GameScreen.player;
		int gap = ActorLogic.gapBetween(this, target);
		int verticalGap = Math.abs(this.posY - target.posY);

		for(int index = 0; index < ranges.length / 3; ++index) {
			if(gap >= ranges[index * 3 + 1] && gap < ranges[index * 3 + 2]) {
				if(verticalGap > (this.bounds[3] - this.bounds[1]) / 2 && index == 0 && ranges.length > 3) {
					return ranges[(index + 1) * 3];
				}

				return ranges[index * 3];
			}
		}

		return 1;
	}

	private static boolean isPatroller(Unit unit) {
		if(unit != null && unit.params != null) {
			if(unit.params[6] == 1) {
				return true;
			}

			return false;
		} else {
			return false;
		}
	}

	public final void keepInView() {
		if(!ActorLogic.isOnScreen(this)) {
			if(this.posX > GameScreen.offsetX + Screen.screenWidth) {
				this.setX(GameScreen.offsetX + Screen.screenWidth - 20);
			}

			if(this.posX < GameScreen.offsetX) {
				this.setX(GameScreen.offsetX + 20);
			}

			if(this.posY > GameScreen.offsetY + Screen.screenHeight) {
				this.setX(GameScreen.offsetX + Screen.screenHeight);
			}

			if(this.posY < GameScreen.offsetY) {
				this.setX(GameScreen.offsetY + 20);
			}
		}

	}

	private boolean handleBlocked() {
		int gap;
		if(GameScreen.player.isOnGround() && Math.abs(GameScreen.player.posY - this.posY) < 5 && GameScreen.player.isFacedBy(this) && (gap = ActorLogic.gapBetween(this, GameScreen.player)) > 30 && (this.hasAttribute(65536) || gap < 80)) {
			if(30 != this.sprite.animId) {
				this.playAnim(30);
			}

			this.setAcceleration(1920, 0);
		}

		Unit blocker = null;

		for(int index = 0; index < unitCount; ++index) {
			Unit other;
			if((other = neutralUnits[index]).kind == 7 && ActorLogic.isOnScreen(other) && other.hasAttribute(1)) {
				blocker = other;
				break;
			}
		}

		if(blocker != null && rectsOverlap(this.bounds, blocker.bounds)) {
			if(this.isMirrored()) {
				this.setX(this.posX + 20);
			} else if(this.isReversed()) {
				this.setX(this.posX - 20);
			}

			this.clearSpeedX();
			this.playAnim(0);
		}

		// Checks for floor below and no wall ahead at the left and then the right edge.
		Unit self = this;
		int below = GameScreen.getCellValue((this.bounds[0] + (self.offsetX >> 8)) / 20, (self.bounds[3] + 1) / 20);
		int beside = GameScreen.getCellValue((self.bounds[0] + (self.offsetX >> 8)) / 20, self.bounds[3] / 20);
		int ahead = GameScreen.getCellValue((self.bounds[0] - 20 + (self.offsetX >> 8)) / 20, self.bounds[3] / 20 - 2);
		int canMove;
		if((below == 20 || below == 25 || below == 22) && beside != 20 && (!self.hasFlagBits(1) || ahead != 20)) {
			canMove = 1;
		} else {
			self.offsetX = 0;
			canMove = 0;
		}

		if(canMove != 0) {
			below = GameScreen.getCellValue((self.bounds[2] + (self.offsetX >> 8)) / 20, (self.bounds[3] + 1) / 20);
			beside = GameScreen.getCellValue((self.bounds[2] + (self.offsetX >> 8)) / 20, self.bounds[3] / 20);
			ahead = GameScreen.getCellValue((self.bounds[2] + 20 + (self.offsetX >> 8)) / 20, self.bounds[3] / 20 - 2);
			if((below == 20 || below == 25 || below == 22) && beside != 20 && (self.hasFlagBits(1) || ahead != 20)) {
				canMove = 1;
			} else {
				self.offsetX = 0;
				canMove = 0;
			}
		}

		if(canMove == 0) {
			this.clearSpeedX();
			if(this.hasFlagBits(1024)) {
				if(this.hasAttribute(1)) {
					this.playAnim(82);
				} else {
					this.playAnim(55);
				}
			} else {
				this.playAnim(0);
			}

			return false;
		} else {
			return true;
		}
	}

	public final boolean performAction(int event, int arg, int action) {
		if(this.state != 128 && (!GameScreen.hasActiveBlock() || event != 1001 && event != 1002 && event != 1027 && event != 1017) && player.state != 33) {
			switch(event) {
			case -2:
				if(this.getHitPoints() <= 0) {
					this.remove();
				}

				this.stats[0] = 10;
				return true;
			case -1:
				this.stats[0] = 10;
				if(this.params[13] == -1) {
					ActorLogic.fallToGround(this);
				}

				this.setFullHitPoints(this.params[10] * 3);
				if(this.params[9] > 0) {
					this.sprite.pendingCount = this.params[9];
				} else {
					this.sprite.pendingCount = 0;
				}

				rallyMode = difficultySetting != 0;
				rallyPoint = rallyPointByDifficulty[difficultySetting];
				return true;
			case 1:
				if(action == 112) {
					if(!this.canBeTargeted() || this.state == 112 || this.getMaxHp() > 0) {
						return false;
					}

					if(this.state == 109 && this.getHitPoints() - cmdArg1 > 0) {
						return false;
					}
				} else if(this.state == 113) {
					if(action == 116) {
						return true;
					}

					return false;
				}

				return true;
			case 11:
				if(this.hasFlagBits(16777216)) {
					this.separateFromPlayer(true);
				}
				break;
			case 1001:
			case 1002:
			case 1017:
			case 1027:
				if(this.hasFlagBits(1024)) {
					if(lastAttacker.kind != -13) {
						this.addHitPoints(-cmdArg1);
						if(this.getHitPoints() <= 0 && this.state != 117 && this.state != 115) {
							this.stateGroup = 65536;
							this.state = 115;
							if(this.hasAttribute(1)) {
								this.playAnimThen(84, 117);
								break;
							}

							this.playAnimThen(54, 117);
						}
					}
					break;
				}

				if(this.state != 116 && this.state != 115 && this.state != 117 && this.state != 114) {
					this.addHitPoints(-cmdArg1);
					if(this.getHitPoints() <= 0) {
						this.clearSpeed();
						if(this.state != 114 && this.state != 115) {
							if(event == 1002) {
								if(lastAttacker.kind == -8 && lastAttacker.stats[8] == 9) {
									this.addAttribute(536870912);
								}

								this.enterState(65536, 114);
							} else {
								this.enterState(65536, 115);
							}

							if(this.hasAttribute(32768)) {
								this.dropItem(5, 0);
							}

							if(this.params[6] != 3 && !this.hasAttribute(128)) {
								break;
							}

							this.dropItem(3, 30);
						}
						break;
					}

					this.enterState(65536, 112);
				}
				break;
			default:
				break;
			}

			if(event != 0 && event != 2) {
				return true;
			}

			Unit target = GameScreen.player;
			int range = this.getRangeValue(attackRanges);
			boolean canAct = !this.hasAttribute(2) && range >= 0;
			if(target.stateGroup == 851968) {
				if(canAct = cornersOnScreen(this.bounds)) {
					if(range == 3) {
						range = 1;
					}

					if(event == 0 && this.state != 122) {
						this.faceTowards(target);
					}
				}
			} else {
				if(canAct) {
					canAct = this.hasOpenView();
				}

				if(!target.isFacedBy(this) && range <= 1 && target.state == 4) {
					if(isPatroller(this)) {
						if(isPatroller(this)) {
							Unit self = this;
							boolean inPatrolRange = this.posX >= self.params[7] + self.params[1] / 3 && self.posX <= self.params[8] + 2 * self.params[1] / 3;
							if(inPatrolRange) {
								this.faceTowards(target);
							} else {
								canAct = false;
							}
						} else {
							canAct = false;
						}
					} else {
						this.faceTowards(target);
					}
				}
			}

			if(this.getHitPoints() > 0 && !this.hasAttribute(2) && this.state != 127) {
				canAct = true;
				this.faceTowards(target);
			}

			switch(event) {
			case 2:
				switch(arg) {
				case 65536:
					switch(action) {
					case 112:
						if(rallyMode) {
							this.setMana(rallyPoint);
						}
						break;
					default:
						this.faceTowards(target);
						break;
					}
					break;
				default:
					break;
				}

				switch(action) {
				case 1: {
					this.clearSpeed();
					int anim = this.params[3];
					if(this.hasAttribute(32)) {
						anim = 27;
					}

					if(this.params[6] == 1) {
						this.enterState(2);
						break;
					}

					this.playAnimThen(anim, this.stateGroup, 1);
					break;
				}
				case 2:
					this.playAnim(2);
					break;
				case 3:
					this.clearSpeed();
					this.playAnimThen(3, 4);
					break;
				case 4:
					this.flip();
					this.playAnim(0);
					break;
				case 5:
					this.clearSpeed();
					if(!this.hasFlagBits(1024)) {
						if(GameScreen.player.isFacedBy(this)) {
							if(this.hasAttribute(8192)) {
								this.enterState(65536, 106);
								break;
							}

							this.playAnimThen(37, 65536, 106);
							break;
						}

						this.playAnimThen(4, 65536, 106);
					}
					break;
				case 105:
					if(target.getHitPoints() <= 0) {
						this.enterState(106);
					} else {
						this.restartAnimThen(21, 106);
					}

					this.faceTowards(target);
					break;
				case 106: {
					if(target.sprite.animId != 8 && target.sprite.animId != 9 && (target.sprite.animId < 289 || target.sprite.animId > 314)) {
						this.removeAttribute(65536);
					} else {
						this.addAttribute(65536);
					}

					int anim = 29;
					if(range == 1 || this.getPreviousState() == 109 || this.getPreviousState() == 126) {
						anim = ActorLogic.headingToward(ActorLogic.centerX(target) - ActorLogic.centerX(this), ActorLogic.centerY(target) - ActorLogic.centerY(this), 8, rangeParam);
					}

					if(this.hasAttribute(32)) {
						anim = 27;
					}

					if(this.hasAttribute(8192)) {
						this.playAnim(anim);
					}

					this.clearSpeed();
					break;
				}
				case 107:
					this.playAnim(20);
					this.setAcceleration(-1280, 0);
					break;
				case 109: {
					int anim = calcGridOffset(this.bounds, ActorLogic.centerX(target) - ActorLogic.centerX(this), ActorLogic.centerY(target) - ActorLogic.centerY(this), 15, 30 * Trig.fullTurn / 360);
					if(this.hasAttribute(32)) {
						anim = 28;
					}

					if(this.hasAttribute(8192)) {
						GameScreen.playSfx(38);
					} else {
						GameScreen.playSfx(23);
					}

					this.playAnimThen(anim, 126);
					break;
				}
				case 110:
					this.playAnim(19);
					this.setAcceleration(1280, 0);
					break;
				case 111:
					this.playAnim(29);
					this.clearSpeed();
					break;
				case 112:
					this.clearSpeed();
					this.restartAnimThen(this.hasAttribute(32)?this.sprite.animId:22, 106);
					this.faceTowards(target);
					this.setMaxHp(8);
					break;
				case 114:
					this.playAnimThen(38, 117);
					break;
				case 115:
					if(this.sprite.animId != 23) {
						this.playAnimThen(23, 117);
						if(GameScreen.bloodEnabled && !this.hasAttribute(1)) {
							int anim = 44;
							if(this.hasFlagBits(1024)) {
								anim = 65 + Trig.randomBetween(0, 3);
							}

							this.spawn(-4, this.posX, this.posY, anim, 0, this.getFont()).addState(this.flags & 3);
						}
					}
					break;
				case 116:
					if(this.sprite.animId != 23) {
						this.playAnimThen(23, 117);
						if(GameScreen.bloodEnabled && !this.hasAttribute(1)) {
							int anim = 44;
							if(this.hasFlagBits(1024)) {
								anim = 65 + Trig.randomBetween(0, 3);
							}

							this.spawn(-4, this.posX, this.posY, anim, 0, this.getFont()).addState(this.flags & 3);
						}
					}
					break;
				case 119: {
					this.clearSpeed();
					Unit self = this;
					this.setHitPoints(-1);
					self.setMaxHp(8);
					if(self.getHitPoints() <= 0) {
						if(self.params[6] == 3 || self.hasAttribute(128)) {
							self.dropItem(3, 30);
						}

						self.enterState(115);
					}
					break;
				}
				case 120:
					this.setY(this.bounds[1]);
					this.addState(2);
					break;
				case 121:
					this.setY(this.bounds[3]);
					this.removeState(2);
					break;
				case 122:
					this.playAnim(35);
					break;
				case 126:
					this.playAnimThen(32, 106);
					break;
				default:
					break;
				}

				return true;
			default: {
				if(event != 0) {
					return true;
				}

				if(this.getHitPoints() <= 0) {
					this.addState(256);
				}

				if(this.state != 112 && this.getMaxHp() > 0) {
					this.setMaxHp(this.getMaxHp() - 1);
				}

				if(this.canBeTargeted() && !this.hasFlagBits(1024)) {
					if(this.hasAttribute(2)) {
						this.moveAndCollide(false, false, this.bounds, true);
					} else {
						this.separateFromPlayer(true);
					}
				}

				ActorLogic.updateVerticalMotion(this);
				Unit self = this;
				// Another unit between this one and the player on the same row shields it from being grabbed.
				boolean grabbed = false;
				if(this.canBeTargeted()) {
					boolean shielded = false;
					if(player.state == 21) {
						for(int index = 0; index < unitCount; ++index) {
							Unit other;
							if((other = neutralUnits[index]).kind == 11 && other.groupId != self.groupId && (Math.abs(self.posY - other.posY) < 5 && self.posX > player.posX && other.posX > player.posX && other.posX < self.posX || Math.abs(self.posY - other.posY) < 5 && self.posX < player.posX && other.posX < player.posX && other.posX > self.posX)) {
								shielded = true;
								break;
							}
						}
					}

					if(!shielded && (player.state == 21 || player.state == 26 || player.state == 5) && rectsOverlap(self.bounds, player.offsetBounds(scratchBounds, 0)) && self.enterState(65536, 119)) {
						self.faceTowards(player);
						grabbed = true;
					}
				}

				if(grabbed) {
					return true;
				}

				stateSwitch:
				switch(this.stateGroup) {
				case 0:
					if(this.hasFlagBits(1024)) {
						this.enterState(65536, 106);
						break;
					}

					switch(this.state) {
					case 0:
						if(overlapsScreen(this.bounds)) {
							this.enterState(1);
						}

						return false;
					case 2:
						if(this.isOutside()) {
							this.clampHorizontal();
							this.flip();
						}

						this.setAcceleration(1280, 0);
						break;
					case 4:
						this.enterState(2);
						break;
					case 114:
					case 115:
					case 116:
					case 117:
						canAct = false;
						if(this.sprite.isFinished()) {
							this.remove();
						}
						break;
					case 120: {
						if(this.isOnGround()) {
							this.enterState(this.stateGroup == 0?0:106);
						}

						int[] path = ActorLogic.tracePath(this.lastX, this.lastY + this.bounds[1] - this.posY, this.posX, this.bounds[1]);

						for(int index = 1; index <= path[0]; ++index) {
							if(GameScreen.getCellValue(path[index] >> 16, path[index] & '\uffff') == 2) {
								this.enterState(116);
								return true;
							}
						}
						break;
					}
					case 121:
						if(this.isOnGround()) {
							this.enterState(this.stateGroup == 0?0:106);
						}
						break;
					case 122:
						if(rectOnScreen(this.bounds)) {
							this.setAcceleration(2560, 0);
						}

						return true;
					default:
						ActorLogic.applyPendingMove(this);
						break;
					}

					if(canAct && this.stateGroup == 0 && this.state != 5 && this.state != 127) {
						this.enterState(5);
					}
					break;
				case 65536:
					if(range == 3 && canAct && this.state != 119 && this.canBeTargeted() && this.state != 105 && !this.hasFlagBits(1024) && this.enterState(105)) {
						this.clearSpeed();
						break;
					}

					switch(this.state) {
					case 2:
						if(30 != this.sprite.animId) {
							this.playAnim(2);
						}

						this.setAcceleration(1280, 0);
						if(!this.handleBlocked()) {
							this.issueOrder(range, canAct);
						}
						break stateSwitch;
					case 105: {
						int[] box;
						if((box = this.offsetBounds(scratchBounds, 0))[0] != box[2] && rectsOverlap(box, target.bounds)) {
							target.sendCommand(1006, Screen.damageTable[difficultySetting], ActorLogic.centerX(this) > ActorLogic.centerX(target)?-2560:2560, -7680, this);
						}

						ActorLogic.applyPendingMove(this);
						break stateSwitch;
					}
					case 106: {
						if(this.hasAttribute(256) && this.stats[0]-- > 0) {
							break stateSwitch;
						}

						if(this.hasAttribute(65536) && this.handleBlocked()) {
							if(this.offsetX == 0) {
								this.enterState(109);
							}
							break stateSwitch;
						}

						int slot = 0 + this.lookupFirstTable(11, 1);
						int minMana = this.params[11];
						if(this.getMana() < minMana && (this.getPreviousState() != 5 || this.getMana() >= minMana)) {
							this.handleBlocked();
							break;
						}

						scratchBounds[0] = GameScreen.offsetX;
						scratchBounds[1] = GameScreen.offsetY;
						scratchBounds[2] = scratchBounds[0] + Screen.screenWidth;
						scratchBounds[3] = scratchBounds[1] + Screen.screenHeight;
						if(rectsOverlap(scratchBounds, this.bounds)) {
							this.issueOrder(range, canAct);
							this.setMana(0);
							this.stats[slot] = (this.stats[slot] + 1) % 3;
						}
						break;
					}
					case 107: {
						int gap = ActorLogic.gapBetween(this, target);
						if(this.isOutside()) {
							this.clampHorizontal();
							this.issueOrder(range, canAct);
							break stateSwitch;
						}

						if(gap >= 150) {
							this.issueOrder(range, canAct);
						}
						break stateSwitch;
					}
					case 109:
						if(this.hasAttribute(8192)) {
							if(this.sprite.isFinished()) {
								this.spawnShot(15, true);
							}
						} else if(this.isLastFrame()) {
							this.spawnShot(15, true);
						}

						if(this.hasAttribute(8192)) {
							if(this.sprite.isFinished()) {
								this.enterState(106);
							}
							break stateSwitch;
						}

						ActorLogic.applyPendingMove(this);
						break stateSwitch;
					case 110:
						if(this.isOutside()) {
							this.clampHorizontal();
							this.issueOrder(range, canAct);
							break stateSwitch;
						}

						if(range > 0) {
							this.issueOrder(range, canAct);
						}
						break stateSwitch;
					case 112:
						break;
					case 114:
					case 115:
					case 116:
					case 117:
						if(pendingRetreat) {
							GameScreen.playSfx(50);
							if(!GameScreen.isSoundPlaying(50)) {
								pendingRetreat = false;
							}
						}

						if(this.sprite.isFinished()) {
							this.remove();
							if(this.hasAttribute(8192)) {
								this.dropItem(2, 30);
							}
						}
						break stateSwitch;
					case 119: {
						Unit grabbedUnit = this;
						if(this.frame == 5) {
							grabbedUnit.enterState(106);
							grabbedUnit.clearSpeed();
						}

						ActorLogic.holdUnit(grabbedUnit, true);
						break stateSwitch;
					}
					case 120: {
						if(this.isOnGround()) {
							this.enterState(this.stateGroup == 0?0:106);
						}

						int[] path = ActorLogic.tracePath(this.lastX, this.lastY + this.bounds[1] - this.posY, this.posX, this.bounds[1]);

						for(int index = 1; index <= path[0]; ++index) {
							if(GameScreen.getCellValue(path[index] >> 16, path[index] & '\uffff') == 2) {
								this.enterState(116);
								return true;
							}
						}
						break stateSwitch;
					}
					case 121:
						if(this.isOnGround()) {
							this.enterState(this.stateGroup == 0?0:106);
						}
						break stateSwitch;
					case 126:
						this.setMana(this.getMana() + 1);
						// falls through
					default:
						ActorLogic.applyPendingMove(this);
						break stateSwitch;
					}

					if(!rallyMode && this.state == 112) {
						this.setMana(rallyPoint >> 1);
					} else {
						this.setMana(this.getMana() + 1);
					}

					ActorLogic.applyPendingMove(this);
					break;
				default:
					break;
				}

				return true;
			}
			}
		}

		return true;
	}

	public final void fireHarmlessShot() {
		switch (kind) {
			case 11:
				spawnShot(15, true).stats[5] = 0;
				break;
			default:
				break;
		}
	}

	private Unit spawnShot(int i, boolean z) {
		int shotY;
		int shotAngle;
		int[] offsetBounds = offsetBounds(scratchBounds, 0);
		int midY = (offsetBounds[3] + offsetBounds[1]) >> 1;
		int midX = (offsetBounds[2] + offsetBounds[0]) >> 1;
		if (player.stateGroup == 393216 || player.stateGroup == 1114112) {
			shotY = midY;
			shotAngle = angleBetween(midX, midY, ActorLogic.centerX(player), ActorLogic.centerY(player));
		} else {
			int aimStep = 15 - sprite.animId;
			int frameAngle = rangeParam * aimStep;
			if (isMirrored()) {
				frameAngle = frameAngle >= 0 ? Trig.halfTurn - frameAngle : -Trig.halfTurn - frameAngle;
			}
			shotY = midY;
			shotAngle = frameAngle;
		}
		if (hasAttribute(32)) {
			shotAngle = isMirrored() ? Trig.halfTurn : 0;
		}
		if (hasAttribute(8192)) {
			shotAngle = isMirrored() ? Trig.halfTurn : 0;
		}
		if (player.hasFlagBits(33554432)) {
			shotAngle = -shotAngle;
		}
		Unit spawnEffect = hasAttribute(8192) ? spawnProjectile(19, 0, midX, shotY, shotAngle) : spawnProjectile(0, 3072, midX, shotY, shotAngle);
		if ((hasAttribute(32) || params[6] == 3 || hasAttribute(8192)) && isMirrored()) {
			spawnEffect.faceLeft();
		}
		return spawnEffect;
	}

	private void drawFrame(int animOffset) {
		int palette;
		int screenX = posX - Trig.cameraOffsets[1][13];
		int screenY = posY - Trig.cameraY();
		if (hasTileFlag(13)) {
			screenX = zoomedX(0);
			screenY = zoomedY(0);
		}
		BitmapFont canvas = getFont();
		if (sprite.paletteOverride != -1) {
			int colorFrame = canvas.getPalette();
			if (this == player) {
				if ((this.attrFlags & 16777216) != 0) {
					palette = 5;
					canvas.setPalette(5);
				} else if ((this.attrFlags & 4194304) != 0) {
					palette = 4;
					canvas.setPalette(4);
				} else {
					palette = 0;
					canvas.setPalette(0);
				}
				if (alarm <= 4 || alarm % 2 != 0) {
					canvas.drawFrame(Trig.graphics, sprite.animId + animOffset, sprite.frameIndex, screenX, screenY, sprite.transform);
				} else {
					canvas.drawFrame(Trig.graphics, sprite.animId + animOffset, sprite.frameIndex, screenX, screenY, sprite.transform);
					canvas.setPalette(palette);
				}
			} else {
				canvas.setPalette(sprite.paletteOverride);
				canvas.drawFrame(Trig.graphics, sprite.animId + animOffset, sprite.frameIndex, screenX, screenY, sprite.transform);
			}
			canvas.setPalette(colorFrame);
			return;
		}
		canvas.drawFrame(Trig.graphics, sprite.animId + animOffset, sprite.frameIndex, screenX, screenY, sprite.transform);
	}

	private boolean hasNearbyEnemy() {
		if (allyUnitCount == 0) {
			return false;
		}
		for (int i = 0; i < actorCount; i++) {
			Unit unit = activeUnits[i];
			if (ActorLogic.isDepthKind(unit) && unit.canBeTargeted() && Math.abs(unit.posY - bounds[1]) <= 10) {
				return true;
			}
		}
		return false;
	}

	private void updateAnchors() {
		offsetBounds(scratchBounds, 0);
		int boundsHeight = scratchBounds[3] - scratchBounds[1];
		params[2] = posY;
		if (params[7] != 0) {
			params[7] = params[7] + params[2] + boundsHeight - params[2];
		}
		if (params[9] != 0) {
			params[9] = params[9] + params[2] + boundsHeight - params[2];
		}
	}

	private void updateTarget(boolean advanceStop) {
		if (stats[3] > 0) {
			Unit findUnitById = findUnit(stats[3]);
			if (advanceStop) {
				if (offsetY > 0) {
					stats[3] = findUnitById.params[7];
				} else {
					stats[3] = findUnitById.params[6];
				}
				findUnitById = findUnit(stats[3]);
				params[2] = posY;
			}
			if (findUnitById.params[6] > 0) {
				params[7] = findUnit(findUnitById.params[6]).posY - posY;
			} else {
				params[7] = 0;
			}
			if (findUnitById.params[7] > 0) {
				params[9] = findUnit(findUnitById.params[7]).posY - posY;
			} else {
				params[9] = 0;
			}
			updateAnchors();
		}
	}

	public final boolean handleElevator(int event, int arg) {
		Unit playerUnit = GameScreen.player;
		int upperStopY = params[7] + params[2];
		int lowerStopY = params[9] + params[2];
		if (event == -1 || event == -2) {
			flagged = false;
			if (sprite.animId == 8) {
				enterState(0);
			} else {
				enterState(1);
			}
			if (!hasFlagBits(32)) {
				offsetBounds(bounds, 0);
				int probeY = bounds[1];
				boolean z = false;
				int probeRightX = bounds[2] + 20;
				int probeLeftX = bounds[0] - 20;
				for (int row = 0; row < 4; row++) {
					if (cellOf(probeLeftX, probeY) >= 20 || cellOf(probeRightX, probeY) >= 20) {
						params[2] = posY;
						z = true;
						break;
					}
					probeY += 20;
				}
				if (!z) {
					params[2] = posY;
				}
				updateTarget(false);
				if (stats[3] == -1) {
					updateAnchors();
				}
			}
		}
		if (event == 4) {
			if (arg == 32 && GameScreen.hasActiveBlock()) {
				ActorLogic.handleEvent(this, -1, 0, 0);
			}
			return true;
		}
		if (event == 1022) {
			enterState(0);
			return true;
		}
		if (event == 1029) {
			enterState(1);
			return true;
		}
		if (event == 6) {
			if (sprite.animId == 0) {
				enterState(1);
			}
			return true;
		}
		if (event == 1031) {
			Unit elevator = this;
			offsetY = 2560;
			elevator.enterState(8);
			elevator.setPosition(cmdArg1, cmdArg2);
			elevator.stats[1] = elevator.params[9] + elevator.params[2];
			playerUnit.setPosition(elevator.posX, elevator.posY);
			playerUnit.playAnim(263);
			elevator.refreshView();
			GameScreen.bannerUnit = findUnit(cmdArg3);
			playerUnit.focusOn(playerUnit, 0);
			return true;
		}
		if (event == 2) {
			switch (this.state) {
				case 1:
					playAnim(0);
					offsetY = 0;
					break;
				case 2:
					setChild(0, (Unit) null);
					setChild(1, (Unit) null);
					if (params[7] != 0 && posY == params[2] || posY > params[2]) {
						spawnAt(posX, Math.max(posY - 100, GameScreen.offsetY + 50), 70, 0);
					}
					if ((params[9] != 0 && posY == params[2] || posY < params[2]) && !hasAttribute(16)) {
						boolean inLowerHalf = posY - GameScreen.offsetY > Screen.centerY;
						int downIconY = posY + 20;
						int playerHeight = playerUnit.bounds[3] - playerUnit.bounds[1];
						if (inLowerHalf) {
							downIconY = bounds[1] + 3 - playerHeight - 35;
						}
						spawnAt(posX, downIconY, 71, 1);
					}
					actionDone = true;
					playerUnit.setY(bounds[1] + 3);
					break;
				case 3:
					GameScreen.playSfx(21);
					break;
				case 4:
					// -86065491 marks a stop position that is not set
					if (stats[1] != -86065491) {
						offsetY = stats[1] >= posY ? 2560 : -2560;
					} else if (stats[0] != -86065491) {
						offsetY = stats[0] >= posY ? 2560 : -2560;
					}
					if (offsetY > 0) {
						playAnim(2);
					} else {
						playAnim(1);
					}
					if (!lockedInput) {
						GameScreen.player.enterState(65536, 0);
						playerUnit.playAnim(263);
					}
					break;
				case 5:
					if (!lockedInput) {
						requestReset();
						refreshView();
						playerUnit.playAnimThen(239, 65536, 0);
					}
					setPosition(posX, offsetY < 0 ? stats[0] : stats[1]);
					updateTarget(true);
					offsetY = 0;
					playAnimThen(3, 6);
					if (flagged && !lockedInput) {
						playerUnit.setY(bounds[1] + 3);
						playerUnit.offsetY = 0;
					}
					break;
				case 7:
				case 9:
					if (!lockedInput) {
						requestReset();
					}
					addState(256);
					break;
				case 8:
				case 10: {
					if (!lockedInput) {
						requestReset();
					}
					removeState(256);
					int prevY = posY;
					int prevX = posX;
					int stopX = posX;
					if (offsetY < 0) {
						stopX = (stats[0] == params[2] ? 0 : params[6]) + params[1];
						setPosition(stopX, stats[0] + 30);
					}
					if (offsetY > 0) {
						stopX = (stats[1] == params[2] ? 0 : params[8]) + params[1];
						setPosition(stopX, stats[1] - 30);
					}
					if (GameScreen.bannerUnit != null) {
						setPosition(stopX, offsetY > 0 ? GameScreen.bannerUnit.bounds[1] + 30 + 30 : GameScreen.bannerUnit.bounds[3] - 30 + 10);
						playerUnit.setPosition(playerUnit.posX + posX - prevX, playerUnit.posY + posY - prevY);
						ActorLogic.handleEvent(GameScreen.bannerUnit, 0, -1, -1);
						refreshView();
					}
					return true;
				}
				default:
					break;
			}
		}
		if (event != 0) {
			return true;
		}
		computeBounds();
		Unit unit4 = children[0 + resolveTableValue(kind, 4)];
		switch (this.state) {
			case 1:
				if (rectsOverlap(playerUnit.bounds, bounds)) {
					playerUnit.setY(bounds[1] + 3);
					flagged = true;
				} else {
					flagged = false;
				}
				if (unit4 != null && Math.abs(GameScreen.player.posX - posX) < 20 && !hasNearbyEnemy() && playerUnit.state != 213) {
					stats[4] = stats[4] + 1;
					boolean enemyOnScreen = false;
					if (hover == null) {
						for (int unitIndex = 0; unitIndex < unitCount; unitIndex++) {
							Unit neutralUnit = neutralUnits[unitIndex];
							if ((ActorLogic.isDepthKind(neutralUnit) || neutralUnit.kind == 9) && neutralUnit.posX >= GameScreen.offsetX
									&& neutralUnit.posX <= GameScreen.offsetX + Screen.screenWidth && neutralUnit.posY >= GameScreen.offsetY
									&& neutralUnit.posY <= GameScreen.offsetY + Screen.screenHeight) {
								enemyOnScreen = true;
								break;
							}
						}
					}
					if (hover == null && !enemyOnScreen) {
						if (posY != upperStopY && stats[4] <= 0) {
							break;
						}
						stats[4] = 0;
						enterState(2);
						playerUnit.clearSpeed();
						playerUnit.enterState(65536, 0);
						break;
					}
					stats[4] = -3;
					break;
				}
				if (posY != upperStopY && params[10] == 1 && unit4 == null && playerUnit.state == 0 && Math.abs(GameScreen.player.posX - posX) > 60) {
					lockedInput = true;
					GameScreen.stopSound(1);
					if (params[11] != -1 || posY <= params[2]) {
						if (params[7] != 0 && posY > upperStopY) {
							stats[0] = upperStopY;
							stats[1] = -86065491;
						}
					} else {
						stats[0] = params[2];
					}
					if (stats[1] != -86065491 || stats[0] != -86065491) {
						enterState(3);
						clearSpeed();
						playerUnit.clearSpeed();
					}
				}
				break;
			case 2:
				if (!hasNearbyEnemy() && unit4 != null && Math.abs(GameScreen.player.posX - posX) < 20 && playerUnit.state != 213) {
					actionDone = true;
					Unit child = getChild(0);
					if (child != null) {
						child.setHoldFlag();
					}
					Unit child2 = getChild(1);
					if (child2 != null) {
						child2.setHoldFlag();
					}
					stats[0] = -86065491;
					stats[1] = -86065491;
					if (posY != upperStopY) {
						if (upPressed) {
							GameScreen.stopSound(1);
							if (params[11] != -1 || posY <= params[2]) {
								if (params[7] != 0 && posY > upperStopY) {
									stats[0] = upperStopY;
								}
							} else {
								stats[0] = params[2];
							}
						}
					} else if (upPressed || upLeftPressed || upRightPressed) {
						GameScreen.playSfx(43);
					}
					if (posY != lowerStopY) {
						if (downPressed && !isSpecialCode(playerUnit.state)) {
							if (params[11] != -1 || posY >= params[2]) {
								if (params[9] != 0 && posY < lowerStopY) {
									stats[1] = lowerStopY;
								}
							} else {
								stats[1] = params[2];
							}
						}
					} else if (upLeftPressed || upRightPressed) {
						GameScreen.playSfx(43);
					}
					if (stats[1] != -86065491 || stats[0] != -86065491) {
						if (!lockedInput) {
							requestReset();
						}
						enterState(3);
						playerUnit.clearSpeed();
					}
					break;
				}
				enterState(1);
				break;
			case 3:
				if (!lockedInput) {
					requestReset();
				}
				enterState(4);
				if (unit4 != null) {
					gameOver = true;
				}
				break;
			case 4:
				if (!lockedInput) {
					requestReset();
				}
				if (offsetY < 0 && posY <= stats[0]) {
					enterState(5);
					clearSpeed();
				}
				if (offsetY > 0 && (posY >= stats[1] || playerUnit.isOnGround())) {
					enterState(5);
					clearSpeed();
				}
				if (unit4 != null) {
					gameOver = true;
				}
				break;
			case 5:
				if (!lockedInput) {
					requestReset();
				}
				if (isLastFrame() && ((!playerUnit.hasFlagBits(536870912) && playerUnit.isLastFrame()) || playerUnit.sprite.animId != 263)) {
					enterState(6);
				}
				break;
			case 6:
				lockedInput = false;
				enterState(1);
				break;
			default:
				break;
		}
		if (!lockedInput) {
			if (GameScreen.hasActiveBlock()) {
				return true;
			}
			int[] offsetBounds = offsetBounds(scratchBounds, 0);
			boolean z;
			if (offsetBounds[1] != offsetBounds[3] && player != null && player.offsetY < 0 && rectsOverlap(player.bounds, offsetBounds)
					&& (player.bounds[0] >= offsetBounds[0] && player.bounds[2] <= offsetBounds[2] || player.offsetX == 0)
					&& player.lastY > offsetBounds[3]) {
				player.shiftY(offsetBounds[3] + 1, player.bounds[1]);
				player.offsetY = 0;
				z = true;
			} else {
				z = false;
			}
			if (z && isDirectionKey(playerUnit.state)) {
				playerUnit.enterState(202);
			}
			if (playerUnit.bounds[3] > bounds[3] + 5) {
				moveAndCollide(false, false, offsetBounds, false);
			}
			if (state != 4) {
				ActorLogic.linkNearbyTarget(this, true, false, false, 0);
			}
			if (offsetY != 0 && cursor == this) {
				playerUnit.setY(playerUnit.posY - playerUnit.bounds[3] + bounds[1]);
			}
		}
		return true;
	}

	final boolean handleKeyAction(int event, int arg) {
		int currentAnim = sprite.animId;
		switch (event) {
			case -2:
				switch (state) {
					case 3:
					case 4:
					case 7:
						enterState(2);
						break;
					default:
						break;
				}
				break;
			case -1:
				if (currentAnim == 4) {
					enterState(0, 8);
					break;
				}
				enterState(0, 2);
				break;
			case 1:
				switch (arg) {
					case 3:
						return state != 8;
					case 4:
						return state != 8;
					default:
						return true;
				}
			case 2:
				switch (state) {
					case 2:
						playAnim(0);
						break;
					case 3:
						enterState(2);
						break;
					case 4:
						addAttribute(Integer.MIN_VALUE);
						playAnim(3);
						break;
					case 7:
						playAnimThen(1, 2);
						break;
					case 9:
						playAnim(4);
						break;
					case 10:
						playAnim(7);
						break;
					case 11:
						playAnimThen(2, 10);
						break;
					default:
						break;
				}
				break;
			case 6:
				if (currentAnim == 4) {
					enterState(0, 8);
					break;
				}
				if (currentAnim == 3) {
					if (player.isOnGround() && (!player.hasFlagBits(33554432) || !hasAttribute(1))) {
						enterState(4);
					}
					break;
				}
				enterState(2);
				break;
			case 7:
				return false;
			case 8:
				return false;
			case 1001:
			case 1002:
				if (state != 9 && (!hasAttribute(2) || state <= 3)) {
					enterState(3);
				}
				return true;
			case 1022:
				enterState(8);
				break;
			case 1029:
				enterState(2);
				break;
			default:
				break;
		}
		if (event != 0) {
			return true;
		}
		switch (state) {
			case 2:
				if (Math.abs(ActorLogic.centerX(player) - ActorLogic.centerX(this)) <= 20 && Math.abs(ActorLogic.centerY(player) - ActorLogic.centerY(this)) <= 100) {
					enterState(11);
				}
				break;
			case 3:
				requestReset();
				break;
			case 5:
				player.clearSpeed();
				player.playAnimThen(269, player.stateGroup, player.state);
				enterState(12);
				break;
			case 6:
				player.playAnimThen(0, 65536, 0);
				player.clearSpeed();
				player.enterState(65536, 0);
				enterState(13);
				break;
			case 10:
				if (player.state == 53) {
					enterState(6);
				} else {
					spawnAt(posX, posY - 90, 3, 0);
				}
				if (upPressed) {
					player.enterState(65536, 51);
					enterState(5);
				}
				if (Math.abs(ActorLogic.centerX(player) - ActorLogic.centerX(this)) > 20) {
					enterState(7);
				}
				break;
			case 13:
				if (Math.abs(ActorLogic.centerX(player) - ActorLogic.centerX(this)) > 20) {
					enterState(2);
				}
				break;
			default:
				break;
		}
		ActorLogic.applyPendingMove(this);
		return true;
	}

	final boolean handleAction(int event) {
		switch (event) {
			case -2:
				switch (state) {
					case 0:
					case 3:
					case 7:
						enterState(2);
						break;
					case 4:
						if (params[6] == 2) {
							return true;
						}
						enterState(2);
						break;
				}
				return true;
			case -1:
				if (params[6] == 2) {
					enterState(0, 4);
					return true;
				}
				enterState(0, 2);
				return true;
			case 1:
				return true;
			case 2:
				switch (state) {
					case 2:
						playAnim(10);
						return true;
					case 3:
						requestReset();
						playAnimThen(12, 4);
						return true;
					case 4:
						addAttribute(Integer.MIN_VALUE);
						playAnim(13);
						return true;
					case 7:
						if (player.state != 302) {
							player.playAnim(0);
						}
						if (!hasAttribute(2)) {
							playAnimThen(11, 2);
						}
						return true;
					case 10:
						player.playAnim(5);
						player.enterState(52);
						if (player.isMirrored()) {
							player.offsetX = (-Screen.scrollStep) >> 2;
						} else {
							player.offsetX = Screen.scrollStep >> 2;
						}
						requestReset();
						return true;
					case 11:
						playAnimThen(12, 10);
						requestReset();
						return true;
					default:
						return true;
				}
			default:
				break;
		}
		if (event != 0) {
			return true;
		}
		int[] viewRect = scratchInts;
		viewRect[0] = GameScreen.offsetX - 5;
		viewRect[1] = GameScreen.offsetY - 5;
		viewRect[2] = GameScreen.offsetX + Screen.screenWidth + 5;
		viewRect[3] = GameScreen.offsetY + Screen.screenHeight + 5;
		if (!pointInRect(posX, posY, viewRect)) {
			return true;
		}
		if (player.hasFlagBits(33554432) && hasAttribute(1)) {
			return true;
		}
		switch (state) {
			case 2:
				if (rectsOverlap(player.bounds, bounds)) {
					if (player.stateGroup != 458752 && player.state != 10 && player.state != 11 && player.state != 12 && player.state != 53 && !hasAttribute(Integer.MIN_VALUE)) {
						requestReset();
						player.faceTowards(this);
						enterState(3);
						break;
					}
				}
				break;
			case 3:
				if (player.isOnGround()) {
					requestReset();
				}
				ActorLogic.applyPendingMove(this);
				break;
			case 4:
				if (params[6] == 1) {
					if (player.isOnGround()) {
						player.playAnim(5);
						requestReset();
						if (player.isMirrored()) {
							player.offsetX = (-Screen.scrollStep) >> 2;
						} else {
							player.offsetX = Screen.scrollStep >> 2;
						}
					}
				} else if (params[6] == 2) {
					player.clearSpeed();
					enterState(7);
				}
				break;
			case 7:
				if (sprite.isFinished()) {
					player.clearSpeed();
					player.enterState(65536, 0);
					enterState(2);
					break;
				}
				break;
			case 10:
				if (Math.abs(ActorLogic.centerX(player) - ActorLogic.centerX(this)) > 20) {
					addAttribute(Integer.MIN_VALUE);
					enterState(7);
				}
				break;
			case 11:
				requestReset();
				break;
		}
		ActorLogic.applyPendingMove(this);
		return true;
	}

	private void markTiles(int cellValue) {
		int cellX = posX / 20;
		int cellY = posY / 20;
		GameScreen.setCellValue(cellX - 2, cellY, cellValue);
		GameScreen.setCellValue(cellX - 1, cellY, cellValue);
		GameScreen.setCellValue(cellX, cellY, cellValue);
		GameScreen.setCellValue(cellX + 1, cellY, cellValue);
		GameScreen.setCellValue(cellX + 2, cellY, cellValue);
	}

	public final boolean handleCrumblingFloor(int i) {
		switch (i) {
			case -2:
			case -1:
				drawDepth = params[7];
				markTiles(25);
				playAnim(0);
				enterState(0);
				stats[0] = params[6];
				break;
			case 0:
				switch (state) {
					case 0:
						if (!hasAttribute(2) && (!hasAttribute(4) || !player.isOnGround() || ActorLogic.centerX(player) <= bounds[0] || ActorLogic.centerX(player) >= bounds[2])) {
							break;
						}
						enterState(2);
						playAnim(1);
						break;
					case 2:
						if (stats[0]-- < 0) {
							enterState(3);
							playAnim(2);
							stats[0] = 3;
						}
						break;
					case 3:
						if (stats[0]-- < 0) {
							end();
							markTiles(0);
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		return true;
	}

	static boolean isTargetVisible(Unit unit) {
		if (GameScreen.levelCounts[GameScreen.stage] == 2) {
			return ActorLogic.isOnScreen(unit);
		}
		if (GameScreen.bannerUnit == null || !rectsOverlap(unit.bounds, GameScreen.bannerUnit.bounds)) {
			return false;
		}
		return true;
	}

	public final int findOpenRow(int x, boolean upward) {
		if (upward) {
			int y = bounds[3/* maxY */] + 1;
			while (y > 0 && !ActorLogic.isHighKind(cellOf(x, y))) {
				y -= 20;
			}
			while (y > 0 && ActorLogic.isHighKind(cellOf(x, y))) {
				y -= 20;
			}
			return y + 20;
		} else {
			int y = bounds[1/* minY */] + 1;
			while (y < bounds[3/* maxY */] && !ActorLogic.isHighKind(cellOf(x, y))) {
				y += 20;
			}
			return y;
		}
	}

	public static void clampPlayerToAnchor() {
		if (spawnAnchor == null || (player.bounds[0/* minX */] >= spawnAnchor.bounds[0/* minX */] || (spawnAnchor.params[11] & 1) == 0) && (player.bounds[2/* maxX */] <= spawnAnchor.bounds[2/* maxX */] || (spawnAnchor.params[11] & 4) == 0)) {
			return;
		}
		if (player.bounds[0/* minX */] <= spawnAnchor.bounds[0/* minX */]) {
			player.shiftX(spawnAnchor.bounds[0/* minX */], player.bounds[0/* minX */]);
		} else if (player.bounds[2/* maxX */] >= spawnAnchor.bounds[2/* maxX */]) {
			player.shiftX(spawnAnchor.bounds[2/* maxX */], player.bounds[2/* maxX */]);
		}
	}

	final Unit getChild(int slot) {
		int index = 0;
		index += lookupFirstTable(kind, slot + 6);
		return children[index];
	}

	final void setChild(int slot, Unit child) {
		int index = 0;
		index += lookupFirstTable(kind, slot + 6);
		children[index] = child;
	}

	public final Unit spawnAt(int x, int y, int type, int slot) {
		Unit item = spawn(-5, x, y, type, 0, GameScreen.fonts[5]);
		setChild(slot, item);
		item.drawDepth = 400;
		return item;
	}

	final Unit spawnSprite4() {
		return createSprite(4, true);
	}

	final Unit spawnSprite1() {
		return createSprite(1, true);
	}

	final Unit createSprite(int type, boolean withSound) {
		Unit effect;
		(effect = spawn(-4, posX, posY, type, 0, GameScreen.fonts[10])).drawDepth = 401;
		int[] area;
		if ((area = getBounds()) == null) {
			area = bounds;
		}
		effect.setPosition((area[0/* minX */] + area[2/* maxX */]) >> 1, (area[1/* minY */] + area[3/* maxY */]) >> 1);
		if (withSound) {
			GameScreen.playSfx(26);
		}
		return effect;
	}

	private Unit spawnHitEffect() {
		Unit effect;
		(effect = spawn(-4, posX, posY, 16, 0, GameScreen.fonts[20])).drawDepth = 401;
		int[] area;
		if ((area = getBounds()) == null) {
			area = bounds;
		}
		effect.setPosition((area[0/* minX */] + area[2/* maxX */]) >> 1, (area[1/* minY */] + area[3/* maxY */]) >> 1);
		GameScreen.playSfx(32);
		return effect;
	}

	final void handleSpecial(int side) {
		setX(GameScreen.actionParam);
		if (gameOver) {
			enterState(111);
			return;
		}
		switch (side) {
			case -1:
				enterState(106);
				break;
			case 1:
				enterState(109);
				return;
			case 3:
				enterState(105);
				return;
		}
	}

	public final boolean onAction(int event) {
		switch (event) {
			case 0:
				if (rectsOverlap(bounds, player.bounds)) {
					if (sprite.renderer.getPalette() == 0) {
						GameScreen.playSfx(26);
						createSprite(4, false);
					} else if (sprite.renderer.getPalette() == 2) {
						Unit effect;
						(effect = createSprite(4, true)).sprite.setSpriteSet(GameScreen.fonts[19]);
						effect.sprite.setAction(23, 1);
						player.addAttribute(16777216);
						player.frame = 0;
					} else if (sprite.renderer.getPalette() == 1) {
						spawnHitEffect();
						player.addAttribute(4194304);
						pauseTimer = 0;
					}
					player.sendCommand(1003, Screen.damageTable[difficultySetting], 0, 0, this);
					if (GameScreen.stage == 1) {
						minigameWon = true;
					}
					addState(2097152);
					end();
				} else {
					boolean found = false;
					int hitX = 0;
					int hitY = 0;
					int[] cells = ActorLogic.tracePath(lastX + ActorLogic.centerX(this) - posX, lastY + ActorLogic.centerY(this) - posY, ActorLogic.centerX(this), ActorLogic.centerY(this));
					// each entry packs the cell column in the high 16 bits and the row in the low 16 bits
					for (int c = 1; c <= cells[0]; c++) {
						int cellX = cells[c] >> 16;
						int cellY = cells[c] & 0xFFFF;
						if (GameScreen.getCellValue(cellX, cellY) >= 20) {
							found = true;
							hitX = cellX * 20 + 10;
							hitY = cellY * 20 + 10;
							break;
						}
					}
					if (found) {
						addState(2097152);
						removeState(268435456);
						end();
						setPosition(hitX, hitY);
						if (sprite.renderer.getPalette() == 1) {
							spawnHitEffect();
						} else {
							Unit effect = createSprite(4, true);
							if (sprite.renderer.getPalette() == 2) {
								effect.sprite.setSpriteSet(GameScreen.fonts[19]);
								effect.sprite.setAction(23, 1);
							}
						}
					}
				}
				break;
			case 1002:
			case 1005:
			case 1027:
				addHitPoints(-cmdArg1);
				if (getHitPoints() <= 0) {
					addState(2097152);
					removeState(268435456);
					end();
					GameScreen.playSfx(18);
					if (sprite.renderer.getPalette() == 1) {
						spawnHitEffect();
					} else {
						Unit effect = createSprite(5, false);
						if (sprite.renderer.getPalette() == 2) {
							effect.sprite.setSpriteSet(GameScreen.fonts[19]);
							effect.sprite.setAction(23, 1);
						}
					}
				} else {
					setMaxHp(4);
				}
		}
		return true;
	}

	private void drawShadow(int width, int height) {
		if (player.hasFlagBits(33554432)) {
			return;
		}
		int blocked = 0;
		int y = posY / 20 * 20;
		int x = posX;
		if (matchesFrame(-1, sprite.frameIndex)) {
			x += frameBox[0];
		}
		int savedGravity = gravity;
		if (gravity < 0 && !rectsOverlap(bounds, mirrorMask)) {
			gravity = -gravity;
		}
		if (!isOnGround() || gravity < 0) {
			while (gravity >= 0 && cellOf(x, y) < 12) {
				y += 20;
				if (!ActorLogic.inRange(y, GameScreen.viewBounds[1/* minY */], GameScreen.viewBounds[3/* maxY */])) {
					blocked = 1;
					break;
				}
			}
			while (gravity < 0 && cellOf(x, y) < 12) {
				y -= 20;
				if (!ActorLogic.inRange(y, GameScreen.viewBounds[1/* minY */], GameScreen.viewBounds[3/* maxY */])) {
					blocked = 1;
					break;
				}
			}
			if (kind == 11 && gravity >= 0 && !isOnGround()) {
				if (accelerationY == 0) {
					blocked = 0;
					y = posY;
				}
			}
			if (blocked != 0) {
				gravity = savedGravity;
				return;
			}
			if (gravity < 0) {
				y += height;
			}
		} else {
			y = posY;
		}
		gravity = savedGravity;
		int tile;
		// cells 12 to 17 refine the y position by intersecting the cell's shape
		if ((tile = cellOf(x, y)) >= 12 && tile <= 17) {
			int[] rect = scratchBounds;
			rect[0/* minX */] = x / 20 * 20;
			rect[1/* minY */] = y - 1;
			rect[2/* maxX */] = rect[0/* minX */] + 20;
			rect[3/* maxY */] = y + 20;
			int[] hit;
			if ((hit = ActorLogic.intersectSlope(tile, x, y, x, y + 20, rect)) != null) {
				y = hit[1];
			}
		}
		Trig.graphics.setColor(1509949440/*0x5A000000*/);
		if (!GameConfig.drawAllShadows && sprite.isHidden()) {
			return;
		}
		Trig.fillEllipse(x - Trig.cameraOffsets[1][13] - width / 2, y - Trig.cameraY() - height / 2, width, height);
	}

	static void drawHealthBar(int x, int y, int max, int value, int type, Unit unit) {
		if (value <= 0) {
			return;
		}
		if (type != 54) {
			int setIndex = 15;
			int frameIndex = 9;
			if (type == 71) {
				frameIndex = 8;
			} else if (type == 45) {
				setIndex = 14;
				frameIndex = 35;
			}
			if (type == 71 && GameScreen.levelCounts[GameScreen.stage] == 1) {
				if (unit.flash && unit.frame % 2 == 0) {
					GameScreen.fonts[setIndex].setPalette(5);
					unit.flash = false;
				} else {
					GameScreen.fonts[setIndex].setPalette(2);
				}
			} else if (type == 71 && GameScreen.levelCounts[GameScreen.stage] == 3) {
				if (unit.flash && unit.frame % 2 == 0) {
					GameScreen.fonts[setIndex].setPalette(4);
					unit.flash = false;
				} else {
					GameScreen.fonts[setIndex].setPalette(3);
				}
			} else if (type == 82 && GameScreen.levelCounts[GameScreen.stage] == 3) {
				if (unit.flash && unit.frame % 2 == 0) {
					GameScreen.fonts[setIndex].setPalette(5);
					unit.flash = false;
				} else {
					GameScreen.fonts[setIndex].setPalette(2);
				}
			} else if (unit.flash && unit.frame % 2 == 0) {
				GameScreen.fonts[setIndex].setPalette(1);
				unit.flash = false;
			}
			GameScreen.fonts[setIndex].drawFrame(Trig.graphics, frameIndex, 0, Screen.screenWidth - 50, Screen.screenHeight - 193, 0);
			if (type == 71 && GameScreen.levelCounts[GameScreen.stage] == 1) {
				GameScreen.fonts[setIndex].setPalette(3);
			} else {
				GameScreen.fonts[setIndex].setPalette(0);
			}
		}
		int backFrame = 156;
		if (type == 16 && unit != null && (unit.state == 10 || unit.state == 3) && unit.stats[12] > 0) {
			unit.stats[12]--;
		}
		if (type == 71) {
			int hp;
			if ((hp = unit.getMaxHp()) > 0) {
				unit.setMaxHp(hp - 1);
			}
			if (unit.state == 1005) {
				unit.addHitPoints(-unit.stats[4]);
			}
		}
		int barFrame = 159;
		if (type == 54) {
			backFrame = 119;
			barFrame = 118;
		}
		drawSprite(5, backFrame, x, y, 0, (type == 16 || type == 71) ? -1 : 0);
		if (type == 45) {
			if (focus.stats[7] == 1) {
				barFrame = 159;
				drawSprite(5, 157, x, y, 0, 0);
			} else if (focus.stats[7] == 2) {
				barFrame = 157;
				drawSprite(5, 158, x, y, 0, 0);
			} else {
				barFrame = 158;
			}
		}
		int savedClipX = Trig.getClipX(Trig.graphics);
		int savedClipY = Trig.getClipY(Trig.graphics);
		int savedClipWidth = Trig.getClipWidth(Trig.graphics);
		int savedClipHeight = Trig.getClipHeight(Trig.graphics);
		GameScreen.fonts[5].getBounds(scratchBounds, barFrame, 0, x, y, 0);
		scratchBounds[0] -= Trig.cameraOffsets[1][13];
		scratchBounds[1] -= Trig.cameraY();
		scratchBounds[2] -= Trig.cameraOffsets[1][13];
		scratchBounds[3] -= Trig.cameraY();
		scratchBounds[2] -= scratchBounds[0];
		scratchBounds[3] -= scratchBounds[1];
		int fill;
		if ((fill = scratchBounds[2] * value / max) == 0 && value != 0) {
			fill = 1;
		}
		if (value == 1) {
			return;
		}
		if (type == 45 || type == 71 || type == 16 || type == 82) {
			int left = scratchBounds[0] + scratchBounds[2] - fill;
			int top = scratchBounds[1];
			int right = scratchBounds[0] + scratchBounds[2];
			int barHeight = scratchBounds[3];
			Trig.setClip(Trig.graphics, left, top, right, barHeight, true);
		} else {
			int left = scratchBounds[0];
			int top = scratchBounds[1];
			int barHeight = scratchBounds[3];
			Trig.setClip(Trig.graphics, left, top, fill, barHeight, true);
		}
		drawSprite(5, barFrame, x, y, 0, 0);
		if (unit.kind == 71) {
			if (unit.hasAttribute(32)) {
				GameScreen.fonts[5].getBounds(scratchBounds, 147, 0, x, y, 0);
				scratchBounds[0] -= Trig.cameraOffsets[1][13];
				scratchBounds[1] -= Trig.cameraY();
				scratchBounds[2] -= Trig.cameraOffsets[1][13];
				scratchBounds[3] -= Trig.cameraY();
				scratchBounds[2] -= scratchBounds[0];
				scratchBounds[3] -= scratchBounds[1];
				int part = scratchBounds[2] * (2 - unit.stats[5]) / 2;
				int left = scratchBounds[0];
				int top = scratchBounds[1];
				int barHeight = scratchBounds[3];
				Trig.setClip(Trig.graphics, left, top, part, barHeight, true);
				drawSprite(5, 147, x, y, 0, 0);
			}
		}
		Trig.setClip(Trig.graphics, savedClipX, savedClipY, savedClipWidth, savedClipHeight, true);
	}

	private void fireOnShotFrame(int variant, int baseFrame) {
		if (GameScreen.gameMode == 19 && (GameScreen.optionFlags & 2) != 0) {
			if (sprite.renderer.boxCount(sprite.renderer.findFrame(sprite.animId, sprite.frameIndex)) > 0) {
				int[] area;
				int centerX = (area = offsetBounds(scratchBounds, 0))[0/* minX */] + area[2/* maxX */] >> 1;
				int centerY = area[1/* minY */] + area[3/* maxY */] >> 1;
				int angle = (47 - sprite.animId) * (15 * Trig.fullTurn / 360);
				if (gravity < 0) {
					angle = -angle;
				}
				if (isMirrored()) {
					angle = Trig.halfTurn - angle;
				}
				int wrapped = angle % Trig.fullTurn;
				Unit shot = spawnShot(centerX, centerY, wrapped, 0);
				GameScreen.playSfx(37);
				shot.placeAt(6, wrapped, 15 * Trig.fullTurn / 360);
			}
			return;
		}
	}

	public final boolean onEvent(int event) {
		switch (event) {
			case -1:
				drawDepth = params[7];
				sprite.frameDelay = params[6];
				if (hasAttribute(2)) {
					enterState(1);
				}
				break;
			case 0:
				if (hasAttribute(2)) {
					switch (state) {
						case 1:
							if (hover != null) {
								enterState(3);
							}
							break;
						case 3:
							if (hover == null) {
								enterState(1);
							} else {
								faceTowards(hover);
								aimTowardHover(47);
								fireOnShotFrame(0, 47);
							}
							break;
					}
				}
				ActorLogic.updateActor(this);
				break;
			case 2:
				if (hasAttribute(2)) {
					switch (state) {
						case 1:
							playAnim(0);
							break;
						case 2:
							end();
					}
				} else {
					switch (state) {
						case 115:
							playAnimThen(23, 116);
							break;
						case 116:
						case 117:
							end();
							break;
					}
				}
				break;
		}
		return true;
	}

	public static Unit createBeam(int startX, int startY, int endX, int endY, int style, boolean option, int mode) {
		Unit beam;
		(beam = ActorLogic.spawn(-14, startX, startY)).kind = -14;
		beam.params = new int[15];
		beam.params[0] = startX;
		beam.params[1] = startY;
		beam.params[2] = endX;
		beam.params[3] = endY;
		beam.params[4] = style;
		beam.params[5] = 0;
		beam.isRouting = true;
		beam.updateBounds();
		beam.params[5] = mode;
		return beam;
	}

	private int[] buildPath(int startX, int startY, int endX, int endY) {
		int[] points = new int[(Trig.distance(endX - startX, endY - startY) / 4 << 1) + 4];
		int angle = Trig.angleOf(endX - startX, endY - startY);
		points[0] = startX;
		points[1] = startY;
		int bend = (Trig.random.nextInt() % 2 == 0 ? 1 : -1) * Trig.fullTurn * 10 / Trig.randomBetween(points.length / 4, points.length << 1);
		int i = 1;
		while (i < points.length / 2 - 1) {
			points[i << 1] = startX + ((Trig.sine(angle) << 2) * i + (1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift);
			points[(i << 1) + 1] = startY + ((Trig.sine(Trig.quarterTurn - angle) << 2) * i + (1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift);
			if (isRouting) {
				points[i << 1] += Trig.random.nextInt() % 5;
				points[(i << 1) + 1] += Trig.random.nextInt() % 5;
			} else {
				int phase = bend * i / 10;
				int offset = Trig.sine(Trig.quarterTurn - phase) * 10 + (1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift;
				points[i << 1] += (Trig.sine(Trig.quarterTurn - angle) * offset + (1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift) + Trig.random.nextInt() % 4;
				points[(i << 1) + 1] += (Trig.sine(angle) * offset + (1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift) + Trig.random.nextInt() % 4;
			}
			i++;
		}
		points[points.length - 2] = endX;
		points[points.length - 1] = endY;
		return points;
	}

	final void updateBounds() {
		if (bounds == null) {
			bounds = new int[4];
		}
		int left = params[0] + Trig.cameraOffsets[1][13];
		int top = params[1] + Trig.cameraY();
		int right = params[2] + Trig.cameraOffsets[1][13];
		int bottom = params[3] + Trig.cameraY();
		bounds[0/* minX */] = left - 10;
		bounds[1/* minY */] = top;
		bounds[2/* maxX */] = right + 10;
		bounds[3/* maxY */] = bottom;
		normalizeRect(bounds);
		posX = left;
		posY = top;
	}

	final boolean tickPath(int event) {
		switch (event) {
			case 0:
				params[8] -= Trig.frameDelta;
				if (params[8] <= 0) {
					path = buildPath(params[0], params[1], params[2], params[3]);
					params[8] = 166;
				}
				break;
		}
		return true;
	}

	final void setBounds(int startX, int startY, int endX, int endY) {
		if (params[0] != startX || params[1] != startY || params[2] != endX || params[3] != endY) {
			params[8] = 0;
		}
		params[0] = startX;
		params[1] = startY;
		params[2] = endX;
		params[3] = endY;
		if (isRouting) {
			updateBounds();
		}
	}

	static boolean isBlocking(Unit unit) {
		if (ActorLogic.isActive(unit)) {
			return true;
		}
		switch (unit.kind) {
			case -13:
				return true;
			case 0:
				if (unit.stateGroup != 458752) {
					return true;
				}
				break;
			case 7:
				if (unit.hasAttribute(64) && unit.state == 0) {
					return true;
				}
				break;
		}
		return false;
	}

	static boolean isPlatformOrBlock(Unit unit) {
		switch (unit.kind) {
			case 6:
			case 7:
				return true;
			default:
				return false;
		}
	}

	static boolean overlaps(int tile, int x1, int y1, int x2, int y2, int[] rect) {
		return ActorLogic.overlapsTile(tile, x1, y1, x2, y2, rect, true);
	}

	public static void resetStatics() {
		wasAttacked = false;
		isLocked = false;
		isPrepared = false;
		dragTarget = null;
		GameScreen.dragActive = false;
	}

	public final void findDragTarget() {
		if (player.sprite.animId >= 94 && player.sprite.animId <= 102) {
			return;
		}
		dragTarget = null;
		for (int n = 0; n < unitCount; n++) {
			if (ActorLogic.isActive(neutralUnits[n])) {
				if (hover != null) {
					return;
				}
			}
		}
		for (int n = 0; n < actorCount; n++) {
			Unit candidate;
			if (!(candidate = activeUnits[n]).hasFlagBits(32) && candidate.kind == 42) {
				if (candidate.state == 0 || candidate.state == 1 || candidate.state == 2 || candidate.state == 4) {
					int[] rect;
					(rect = scratchBounds)[0/* minX */] = candidate.params[8] + candidate.posX;
					rect[1/* minY */] = candidate.params[9] + candidate.posY;
					rect[2/* maxX */] = candidate.params[8] + candidate.params[6] + candidate.posX;
					rect[3/* maxY */] = candidate.params[9] + candidate.params[7] + candidate.posY;
					normalizeRect(rect);
					if (rectsOverlap(rect, bounds)) {
						dragTarget = candidate;
						return;
					}
				}
			}
		}
	}

	final boolean handleGrapplePoint(int inputState, int inputType) {
		if (player.getHitPoints() <= 0) {
			return false;
		}
		if (!GameScreen.hasActiveBlock() && !GameScreen.animating) {
			if (pendingExit) {
				pendingExit = false;
				if (pendingRelease) {
					pendingRelease = false;
					dragTarget = this;
					enterState(2);
					player.stats[17] = 0;
					GameScreen.playSfx(17);
				} else {
					player.enterState(65536, 0);
					player.clearSpeed();
				}
			}

			Unit target = GameScreen.player;
			if (inputState == 1) {
				switch(inputType) {
				case 1:
					return true;
				default:
					switch(state) {
					case 1:
						setChild(0, (Unit)null);
						setChild(1, (Unit)null);
						break;
					case 5:
						setChild(0, (Unit)null);
						break;
					default:
						break;
					}
					return true;
				}
			}

			if (inputState != -1 && inputState != -2) {
				if (inputState == 2) {
					switch(state) {
					case 1:
						if (!isLocked && !hasAttribute(1) && target.stateGroup != 131072) {
							if (target.stateGroup == 393216) {
								if (isFacedBy(target)) {
									spawnAt(target.bounds[0], target.bounds[1] + 20, 11, 0);
								}
							} else {
								spawnAt(target.posX, target.bounds[1] - 40, 11, 0);
							}

							GameScreen.vibrateOn = true;
						}

						spawnAt(posX, posY, 167, 1);
						break;
					case 2:
						target.clearSpeed();
						canAct();
						if (target.enterState(196608, 300)) {
							Unit self = this;
							int deg = screenAngle(ActorLogic.centerX(player), ActorLogic.centerY(player), self.posX, self.posY);
							if (player.hasFlagBits(1)) {
								deg = 180 * Trig.fullTurn / 360 - deg;
							}

							if (deg > 60 * Trig.fullTurn / 360) {
								player.playAnim(100);
							} else if (deg > 45 * Trig.fullTurn / 360) {
								player.playAnim(101);
							} else if (deg > 30 * Trig.fullTurn / 360) {
								player.playAnim(102);
							} else {
								player.playAnim(98);
							}

							target.playAnimThen(target.sprite.animId, 196608, 301);
							break;
						}

						enterState(0);
						break;
					case 4:
						canAct();
						hasTarget = true;
						target.clearSpeed();
						break;
					case 5:
						if (hasAttribute(2)) {
							target.addAttribute(4);
							if (hasAttribute(4)) {
								break;
							}

							target.playAnim(97);
							target.setPosition(ActorLogic.centerX(this), posY);
							if ((params[10] & 128) != 0) {
								target.faceLeft();
							} else {
								target.faceRight();
							}
						} else {
							target.playAnim(98);
							if (target.findFrameBox(1)) {
								target.shiftX(ActorLogic.centerX(this), target.posX + frameBox[0]);
								target.shiftY(ActorLogic.centerY(this), target.posY + frameBox[1]);
							}
						}

						int[] box = target.offsetBounds(scratchBounds, 0);
						int centerOffset = target.posY - box[1] - (box[3] - box[1]) / 2;
						target.posY = posY + centerOffset;
						GameScreen.activeGraphics.focusOn(target, 0);
						break;
					case 7:
						GameScreen.playSfx(43);
						target.stats[17] = 0;
						break;
					default:
						break;
					}
				}
			} else {
				enterState(0);
				aimAngle = -1;
			}

			if (inputState != 0) {
				return true;
			}

			int selfIsFocus = dragTarget == this ? 1 : 0;
			boolean inFront = isFacedBy(target);
			boolean selfCanRetreat = target.stateGroup != 458752 && (target.stateGroup == 65536 && target.state != 31 && target.state != 48 && target.state != 30 || target.stateGroup == 131072 || target.stateGroup == 524288);
			switch(state) {
			case 0:
				if (selfCanRetreat && selfIsFocus != 0 && (inFront || target.stateGroup == 65536) || target.sprite.animId == 97 && findNearestTarget() == this && !hasEnemyInRange() || selfIsFocus != 0 && canEscape()) {
					GameScreen.vibrateOn = true;
					enterState(1);
					break;
				}

				if (target.state == 304) {
					int[] box = target.offsetBounds(scratchBounds, 0);
					if (rectsOverlap(bounds, target.bounds) && gridDistance(ActorLogic.centerX(this) - (box[0] + box[2]) / 2, ActorLogic.centerY(this) - (box[1] + box[3]) / 2) <= 45) {
						enterState(5);
						target.enterState(196608, 302);
					}
				}
				break;
			case 1: {
				if (target.sprite.animId == 97) {
					dragTarget = this;
				}

				Unit marker;
				if (!isLocked && target.stateGroup != 131072 && (marker = getChild(0)) != null) {
					if (target.stateGroup == 393216) {
						if (isFacedBy(target)) {
							marker.setPosition(target.bounds[0], target.bounds[1] + 20);
						}
					} else {
						marker.setPosition(target.posX, target.bounds[1] - 40);
					}

					marker.setHoldFlag();
				}

				Unit effect;
				(effect = getChild(1)).setPosition(posX, posY);
				if (effect != null) {
					effect.setHoldFlag();
					if (effect.sprite.frameIndex == effect.sprite.frameCount() - 1) {
						effect.playAnim(165);
					}
				}

				wasAttacked = true;
				if (selfCanRetreat && selfIsFocus != 0 && (inFront || target.stateGroup == 65536) || (target.sprite.animId == 99 || target.sprite.animId == 97) && findNearestTarget() == this || selfIsFocus != 0 && canEscape()) {
					if (downPressed) {
						if (!inFront) {
							target.faceTowards(this);
						}

						if (retreating) {
							enterState(9);
							pivotX = 0;
						} else {
							enterState(2);
						}

						target.stats[17] = 0;
						GameScreen.playSfx(17);
					}
					break;
				}

				enterState(0);
				break;
			}
			case 2:
				if (target.stateGroup == 196608) {
					canAct();
					if (target.isLastFrame()) {
						target.playAnimThen(94, 196608, 301);
						enterState(4);
					}
					break;
				}

				enterState(0);
				break;
			case 4:
				if (canAct()) {
					if (target.sprite.animId == 94 && target.isLastFrame()) {
						target.enterState(301);
						target.playAnim(95);
						if (!hasAttribute(2)) {
							isPrepared = true;
						}
					}

					if (isPrepared) {
						int speedX = target.isMirrored() ? -3072 : 3072;
						int speedY = 1280;
						if (pivotX == 0) {
							pivotX = ActorLogic.centerX(this) + (speedX >> 8);
							pivotY = target.posY;
						} else if (target.offsetX > 0 && target.posX > pivotX || target.offsetX < 0 && target.posX < pivotX) {
							Unit landing = findUnit(params[11]);
							if (pivotY >= target.posY || landing != null && Math.abs(ActorLogic.centerX(target) - ActorLogic.centerX(landing)) < 100) {
								target.clearSpeed();
								pivotX = 0;
								if (landing != null) {
									target.enterState(131072, 220);
									target.setOffset((landing.posX - ActorLogic.centerX(target) + (target.isMirrored() ? 40 : -40)) * 3840 / (landing.posY - ActorLogic.centerY(target)), 3840);
								} else {
									target.posX += frameBox[0];
									target.enterState(131072, 204);
								}

								GameScreen.autoAdvance = false;
								isPrepared = false;
								enterState(0);
								return false;
							}

							speedY = -1280;
						}

						target.setOffset(speedX, speedY);
						return false;
					}

					hasTarget = true;
					int[] box = target.offsetBounds(scratchBounds, 0);
					int boxCenterX = box[0] + box[2] >> 1;
					int boxCenterY = box[1] + box[3] >> 1;
					if (Math.abs(ActorLogic.centerX(this) - ActorLogic.centerX(target)) < 40) {
						GameScreen.autoAdvance = true;
					}

					int fromX = ActorLogic.centerX(this) << 8;
					int fromY = ActorLogic.centerY(this) << 8;
					int rSpeed = 3072 + 512 * frame;
					if (target.tryMoveTo(fromX, fromY, rSpeed, (Math.abs(rSpeed) >> 1) + (Math.abs(rSpeed) >> 3) + 1, true, true, boxCenterX << 8, boxCenterY << 8) && hasAttribute(2)) {
						target.enterState(196608, 302);
						enterState(5);
					}
				}
				break;
			case 5: {
				int cellX = ActorLogic.centerX(this) / 20 + (target.isMirrored() ? 1 : 0);
				int cellY = ActorLogic.centerY(this) / 20 - 1;
				int cellValue = GameScreen.getCellValue(cellX, cellY);
				if (target.sprite.animId != 22 && target.sprite.animId != 17) {
					if (cellValue != 21 && !hasAttribute(4)) {
						GameScreen.autoAdvance = false;
						isLocked = true;
						chooseTarget(true);
						Unit spawnedUnit = getChild(0);
						if (hasEnemyInRange()) {
							if (target.state == 302 && lockedTarget != null && frame > 3) {
								if (spawnedUnit != null && !spawnedUnit.hasFlagBits(1048576) && spawnedUnit.sprite.animId == 6) {
									spawnedUnit.setHoldFlag();
								} else {
									spawnAt(ActorLogic.centerX(target), target.bounds[1] - 40, 6, 0);
								}

								GameScreen.vibrateOn = false;
							}

							if (firePressed || fireReleased) {
								enterState(8);
							}
						} else {
							if (firePressed || fireReleased) {
								enterState(8);
							}

							if (frame > 3) {
								// 0: attacked, 1: up-left key, 3: up-right key
								int jumpDirection = -1;
								if (wasAttacked) {
									if (spawnedUnit != null && !spawnedUnit.hasFlagBits(1048576) && spawnedUnit.sprite.animId == 11) {
										spawnedUnit.setHoldFlag();
									} else {
										spawnAt(ActorLogic.centerX(target), target.bounds[1] - 40, 11, 0);
									}

									jumpDirection = 0;
									GameScreen.vibrateOn = true;
								} else {
									if ((params[10] & 2) != 0) {
										if (spawnedUnit != null && !spawnedUnit.hasFlagBits(1048576) && spawnedUnit.sprite.animId == 4) {
											spawnedUnit.setHoldFlag();
										} else {
											spawnAt(ActorLogic.centerX(target), target.bounds[1] - 40, 4, 0);
										}

										jumpDirection = 3;
									} else if ((params[10] & 128) != 0) {
										if (spawnedUnit != null && !spawnedUnit.hasFlagBits(1048576) && spawnedUnit.sprite.animId == 2) {
											spawnedUnit.setHoldFlag();
										} else {
											spawnAt(ActorLogic.centerX(target), target.bounds[1] - 40, 2, 0);
										}

										jumpDirection = 1;
									}

									GameScreen.vibrateOn = false;
								}

								if ((upRightHeld && jumpDirection == 3 || upLeftHeld && jumpDirection == 1) && hasAttribute(2)) {
									if (wasAttacked) {
										target.playAnim(99);
									} else {
										dragTarget = null;
										enterState(6);
										target.playAnimThen(95, 304);
										target.setPosition(ActorLogic.centerX(this), ActorLogic.centerY(this) + 20);
										clearAimState();
									}

									isLocked = false;
								}
							}
						}

						wasAttacked = false;
						if (target.state != 302 && target.state != 305) {
							enterState(0);
							break;
						}

						hasTarget = true;
						homeX = posX;
						homeY = posY;
						canAct();
						target.setX(ActorLogic.centerX(this));
						Unit heldUnit;
						if ((heldUnit = getChild(0)) != null) {
							heldUnit.setHoldFlag();
						}
						break;
					}

					GameScreen.autoAdvance = true;
					setChild(0, (Unit)null);
					hasTarget = true;
					if (hasAttribute(4)) {
						target.playAnim(17);
						target.posY = (cellY + 1) * 20 - 1;
						break;
					}

					if (target.isMirrored()) {
						target.faceRight();
					} else {
						target.faceLeft();
					}

					target.playAnim(22);
					target.posY = cellY * 20 - 1;
					break;
				}

				if (target.isLastFrame()) {
					if (target.isMirrored()) {
						target.posX -= 20;
					} else {
						target.posX += 20;
					}

					target.enterState(65536, 0);
					clearAimState();
					enterState(0);
					GameScreen.autoAdvance = false;
				}
				break;
			}
			case 6: {
				canAct();
				hasTarget = true;
				if (dragTarget == null) {
					if ((params[10] & 128) != 0) {
						aimAngle = 135 * Trig.fullTurn / 360;
					} else if ((params[10] & 1) != 0) {
						aimAngle = 90 * Trig.fullTurn / 360;
					} else if ((params[10] & 2) != 0) {
						aimAngle = 45 * Trig.fullTurn / 360;
					} else if ((params[10] & 4) != 0) {
						aimAngle = 0 * Trig.fullTurn / 360;
					} else if ((params[10] & 8) != 0) {
						aimAngle = -45 * Trig.fullTurn / 360;
					} else if ((params[10] & 16) != 0) {
						aimAngle = -90 * Trig.fullTurn / 360;
					} else if ((params[10] & 32) != 0) {
						aimAngle = -135 * Trig.fullTurn / 360;
					} else if ((params[10] & 64) != 0) {
						aimAngle = 180 * Trig.fullTurn / 360;
					}
				} else {
					aimAngle = screenAngle(ActorLogic.centerX(this), ActorLogic.centerY(this), ActorLogic.centerX(dragTarget), ActorLogic.centerY(dragTarget));
				}

				if (!hasAttribute(2)) {
					if (target.hasFlagBits(1) && aimAngle == 0) {
						aimAngle = 180 * Trig.fullTurn / 360;
					} else if (!target.hasFlagBits(1) && aimAngle == 180 * Trig.fullTurn / 360) {
						aimAngle = 0;
					}
				}

				target.playAnim(95);
				int[] launchVector = computeOffsetVector(5632, aimAngle);
				target.setOffset(launchVector[0], launchVector[1]);
				int[] dragVector = computeOffsetVector(-512, aimAngle);
				target.setAcceleration(dragVector[0], dragVector[1]);
				target.enterState(196608, 304);
				enterState(7);
				if (target.offsetX < 0) {
					target.faceLeft();
					break;
				}

				if (target.offsetX > 0) {
					target.faceRight();
				}
				break;
			}
			case 7: {
				if (target.stateGroup == 196608 && target.state == 304) {
					if (canAct()) {
						Unit self = this;
						if (player.stats[17] >= (Screen.screenHeight << 1) / 3) {
							player.enterState(458752, 702);
						} else {
							player.stats[17] += player.posY - player.lastY;
						}

						if (!ActorLogic.isOnGround(player) && player.offsetY > 0 && player.sprite.animId == 95) {
							player.offsetX = player.isMirrored() ? -2560 : 2560;
							player.setAcceleration(0, 768);
							break;
						}

						if (!ActorLogic.isOnGround(player) && player.linkedUnit() == null || player.sprite.animId == 0) {
							break;
						}

						self.enterState(0);
						player.playAnim(0);
						ActorLogic.fallToGround(player);
						player.enterState(65536, 0);
						player.clearSpeed();
					}
					break;
				}

				enterState(0);
				break;
			}
			case 8: {
				chooseTarget(true);
				int aimFrame = wrapCoordinate(0, 109, 15 * Trig.fullTurn / 360);
				if (lockedTarget != null) {
					aimFrame = ActorLogic.headingToward(getTargetX(lockedTarget) - ActorLogic.centerX(target), getTargetY(lockedTarget) - getCenterY(target), 109, 15 * Trig.fullTurn / 360);
				}

				if (aimFrame > 103 && aimFrame < 128) {
					if ((params[10] & 128) == 0) {
						target.addState(1);
					} else {
						target.removeState(1);
					}

					target.playAnim(aimFrame);
					int shotAngle = (109 - aimFrame) * (15 * Trig.fullTurn / 360);
					if (!target.hasFlagBits(1)) {
						shotAngle = 180 * Trig.fullTurn / 360 - shotAngle;
					}

					int animFrame = target.sprite.frameIndex;
					int jitterX = Trig.random.nextInt() % 5 - 3;
					int jitterY = Trig.random.nextInt() % 5 - 3;
					if (animFrame == 0) {
						int[] box = target.offsetBounds(scratchBounds, 1);
						aimX = (box[0] + box[2]) / 2 + jitterX;
						aimY = (box[1] + box[3]) / 2 + jitterY;
					}

					if (target.stats[29] == 4) {
						if (frame % 5 == 0) {
							frame = 1;
							Unit shot;
							(shot = spawnDust(aimX, aimY)).placeAt(2, shotAngle, 45 * Trig.fullTurn / 360);
							shot.playAnimThen(shot.sprite.animId, -1);
							if (shot.hasFlagBits(1)) {
								shot.setFlipped(false);
							} else {
								shot.setFlipped(true);
							}

							decrementCharge();
							GameScreen.playSfx(38);
						}
					} else {
						Unit shot;
						(shot = target.spawnShot(aimX, aimY, shotAngle, 15)).placeAt(6, shotAngle, 15 * Trig.fullTurn / 360);
						shot.lastX = aimX;
						shot.lastY = aimY;
						ActorLogic.updateActor(shot);
						GameScreen.playSfx(37);
						GameScreen.onKey(37);
					}
				}

				if (!fireReleased && target.isLastFrame()) {
					enterState(5);
				}
				break;
			}
			case 9:
				dragTarget = this;
				if (target.sprite.animId != 95) {
					target.playAnimThen(95, 603);
					target.playAnim(95);
					target.offsetX = target.isMirrored() ? -2560 : 2560;
					target.stateGroup = 196608;
					pivotY = target.posY;
					target.posY += 30;
				}

				if (pivotX == 0) {
					pivotX = ActorLogic.centerX(this);
					target.offsetY = 1280;
					break;
				}

				if (target.offsetX > 0 && target.posX > pivotX || target.offsetX < 0 && target.posX < pivotX) {
					if (pivotY >= target.posY - 30) {
						pivotX = 0;
						enterState(0);
						target.posY = pivotY;
						target.addAttribute(512);
						target.enterState(393216, 600);
						retreating = false;
						break;
					}

					target.offsetY = -1280;
				}
				break;
			default:
				break;
			}

			return true;
		}

		if (state == 4) {
			state = 0;
		}

		pendingExit = true;
		return false;
	}

	// Nearest on-screen targetable unit of kind 42 lying above the stored home point.
	private static Unit findNearestTarget() {
		Unit targetUnit = null;
		int bestDist = -1;

		for(int i = 0; i < unitCount; ++i) {
			Unit u;
			if ((u = neutralUnits[i]).kind == 42) {
				int dx = u.posX - homeX;
				int dy = u.posY - homeY;
				if (dx != 0 || dy != 0) {
					int halfHeight = (u.bounds[3] - u.bounds[1]) / 2;
					if (u.posY + halfHeight >= GameScreen.viewY && u.posY - halfHeight <= GameScreen.viewY + Screen.screenHeight) {
						int distSq = dx * dx + dy * dy;
						if (ActorLogic.isEligibleTarget(u) && u.posY - homeY < 0 && (bestDist > distSq || bestDist == -1)) {
							bestDist = distSq;
							targetUnit = u;
						}
					}
				}
			}
		}

		return targetUnit;
	}

	private static boolean hasEnemyInRange() {
		int[] box = player.offsetBounds(scratchBounds, 0);
		int originY = player.posY - box[1] - (box[3] - box[1]) / 2;
		int x = ActorLogic.centerX(player);
		int y = player.posY - originY;

		for(int i = 0; i < unitCount; ++i) {
			if (ActorLogic.isHostile(neutralUnits[i])) {
				int dx = x - neutralUnits[i].posX;
				int dy = y - neutralUnits[i].posY;
				int distSq = dx * dx + dy * dy;
				int maxDist = (Screen.screenWidth / 2 + Screen.screenWidth / 3) / 2;
				if (maxDist * maxDist >= distSq) {
					return true;
				}
			}
		}

		if (lockedTarget != null) {
			return true;
		}
		return false;
	}

	private static boolean canEscape() {
		if (player.stateGroup == 393216 && (player.state == 600 || player.state == 601)) {
			retreating = true;
			return true;
		} else {
			return retreating;
		}
	}

	public final boolean handleEvent(int event) {
		switch(event) {
		case -1:
			this.sprite.pendingCount = 0;
		case -2:
			this.stats[1] = this.stats[0] = 0;
			this.computeBounds();
			this.stats[0] = this.bounds[0] - this.posX;
			this.stats[1] = this.bounds[2] - this.posX;
			this.stats[2] = this.sprite.animId;
			break;
		case 0:
			if (this.sprite.animId != this.stats[2]) {
				this.handleEvent(-2);
				return true;
			}

			if (GameScreen.hasActiveBlock()) {
				return true;
			} else {
				this.removeAttribute(2);
				if (rectsOverlap(this.bounds, player.bounds) && player.stateGroup == 65536) {
					ActorLogic.fallToGround(player);
				}

				scratchBounds[0] = this.bounds[0];
				scratchBounds[1] = this.bounds[1];
				scratchBounds[2] = this.bounds[2];
				scratchBounds[3] = this.bounds[3];
				if (player.stats[29] == 16) {
					if (player.posX < this.bounds[0]) {
						scratchBounds[0] -= 25;
					} else if (player.posX > this.bounds[2]) {
						scratchBounds[2] += 25;
					}
				}

				this.moveAndCollide(false, true, scratchBounds, false);
				break;
			}
		case 1002:
			if (lastAttacker.stats[8] == 9) {
				if (GameScreen.hasActiveBlock()) {
					return true;
				}

				this.addAttribute(2);
				if (player.isMirrored() && !this.hasFlagBits(1)) {
					this.stats[1] -= 4;
				} else {
					this.stats[0] += 4;
				}

				if (this.stats[0] > this.stats[1] - 10) {
					if (this.hasAttribute(1)) {
						player.sendCommand(1034, -1, -1, -1, this);
					}

					this.end();
				}
			}
			break;
		default:
			break;
		}

		return true;
	}
	// Control modes are ActorLogic's (ActorLogic.setMode(Unit, int)); the puzzle code calls it on the unit.
	final void setControlMode(int mode) {
		ActorLogic.setMode(this, mode);
	}

	// Clears bits of the player's attributes (16384 is the one the commands set and clear on the player).
	static void clearFlagBits(int mask) {
		player.removeAttribute(mask);
	}

	// The state bit that setSolid sets.
	final boolean isSolid() {
		return hasFlagBits(524288);
	}

	// Saves the clip before a clipped draw; finishRender puts it back.
	final void prepareRender() {
		clipRect[0] = Trig.getClipX(Trig.graphics);
		clipRect[1] = Trig.getClipY(Trig.graphics);
		clipRect[2] = Trig.getClipWidth(Trig.graphics);
		clipRect[3] = Trig.getClipHeight(Trig.graphics);
		clipSaved = true;
	}

	final void finishRender() {
		if (clipSaved) {
			Trig.setClip(Trig.graphics, clipRect[0], clipRect[1], clipRect[2], clipRect[3], true);
			clipSaved = false;
		}
	}

	// A unit that is not standing on solid ground (the ground test of isOnGround) is aimed at by its edge.
	final boolean isAirborne() {
		return !isOnGround();
	}

	// Percentage the hit box is scaled by: the inverse of the unit's depth zoom, as zoomedX and zoomedY place it.
	final int getHitboxScalePercent() {
		int zoom = getZoom() >> 8;
		if (zoom == 0) {
			return 100;
		}
		return 10000 / zoom;
	}

	// Takes all hit points; the unit's own update then plays its death.
	final void kill() {
		setHitPoints(0);
	}

	// Puts the unit back where and as its level parameters place it, keeping its stats.
	final void respawn() {
		init(kind, params, getFont(), false);
	}

	// The code was accepted: the keys still down from entering it must not act in the scene that follows.
	final void releaseControl() {
		requestReset();
	}

	// The landing animation 206 played out in the air: fall on.
	final void finishFall() {
		if (isLastFrame()) {
			enterState(204);
		}
	}

	final boolean isAnimating() {
		return !sprite.isFinished();
	}

	final void startAnimation() {
		sprite.reset();
	}

	// Ends what canAct began when the carried player is let go: no unit carries it any more.
	static void clearAimState() {
		cursor = null;
		alertOn = false;
	}

	// A carried unit is moved along while it is still in play (not removed).
	final boolean isInPlay() {
		return !isRemoved();
	}

	// --- what GameScreen keeps in Unit ---

	// the map of units drawn this frame has drawn its layer below them
	static boolean lowerLayerDrawn;
	// the player's kills, saved with the hero record
	static int kills;
	// set when a level is restored from a checkpoint record
	static boolean restored;
	static boolean checkpoint;
	// 2 once the game's last chapter is loaded
	static int gameLoaded;
	// where a speech bubble goes when its speaker stands against a wall
	static int[] bubbleOffset = {16, -16};

	/** A wait keeps the idle sound going. */
	static boolean isWaiting() {
		return hasPendingWait;
	}

	static void setPaused(boolean paused) {
		isPaused = paused;
	}

	/** The ending the script started goes on to the credits. */
	static void handleEnd() {
		GameScreen.endingStarted = false;
		GameScreen.switchScreen(39);
	}

	// the second of the hit-point slots: the most hit points
	final int getMaxHealth() {
		return stats[lookupFirstTable(kind, 9) + 1];
	}

	final boolean isAlive() {
		return !isDead();
	}

	final boolean isOnScreen() {
		return bounds != null && overlapsScreen(bounds);
	}

	final boolean isHidden() {
		return sprite == null || sprite.isHidden();
	}

	/** A solid cell next to the unit, dx cells across and dy down. */
	final boolean isAtEdge(int dx, int dy) {
		return cellOf(posX + dx * 20, posY - 10 + dy * 20) >= 12;
	}

	/** Solid cells on both sides. */
	final boolean isCornered(int dy) {
		return isAtEdge(-1, dy) && isAtEdge(1, dy);
	}

	// the animation's play mode: 0 runs it, any other holds it
	final void setMode(int mode) {
		sprite.setMode(mode);
	}

	final void release() {
		ActorLogic.releaseSlots(this);
	}

	/** Counts delay frames in this state, step at a time. */
	final void startTimer(int delay, int step) {
		stateTimer = delay;
		ticks = step;
	}
}
