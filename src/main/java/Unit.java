final class Unit implements Updatable, Screen, AnimationDelegate {
	// Holds one entry while two array slots are swapped.
	private static Unit tmpUnit;
	static int playerUnitCount;
	static Unit[] playerUnits;
	static int actorCount;
	static Unit[] enemyUnits;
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
	private static int buttonLeft = 7;
	private static int buttonFire = 13;
	private static int buttonSpecial = 15;
	private static int buttonBack = 9;
	private static int buttonUp = 1;
	private static int buttonDown = 2;
	private static int buttonAlt = 6;
	public static boolean upPressed;
	public static boolean downPressed;
	public static boolean upHeld;
	public static boolean downHeld;
	public static boolean leftHeld;
	public static boolean rightHeld;
	public static boolean altPressed;
	public static boolean leftPressed;
	public static boolean rightPressed;
	public static boolean buttonLeftPressed;
	public static boolean buttonBackPressed;
	public static boolean leftComboHeld;
	public static boolean backComboHeld;
	public static boolean firePressed;
	public static boolean specialPressed;
	public static boolean actionTapped;
	public static boolean actionPressed;
	public static boolean actionHeld;
	public static boolean key16Active;
	public static boolean key17Active;
	// Last held key code; a repeat is only accepted after two samples.
	private static int lastKeyCode = -1;
	public static int keyCounter;
	public static int[] costTable = new int[4];
	int startX;
	int startY;
	int anchorX;
	int ageTicks;
	public static int NONE = -1;
	public boolean marked = false;
	int signature = -86065491;
	private static int scratchCount;
	public int anchor = -9999;
	int kind;
	int groupId;
	int posX;
	int posY;
	int timer;
	int vx;
	int vy;
	int targetX;
	int targetY;
	int offsetX;
	int offsetY;
	int flags;
	int attrFlags;
	int[] stats;
	int[] params = null;
	Unit[] children = null;
	Unit parent = null;
	int[] bounds;
	int action;
	int substate;
	public int displayX;
	public int displayY;
	public int displayZ;
	Animation sprite;
	private static boolean firstPass = true;
	private int lastFrame = -1;
	public boolean hidden = false;
	private static int allocCount;
	private static int spawnCount;
	static Unit[][] groups = new Unit[18][];
	private static int levelCount = GameScreen.levelTable.length;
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
	static int selectedIndex;
	static boolean helpShown;
	static boolean shootLocked;
	static boolean clipping;
	static boolean isPaused;
	static boolean pendingAction;
	static boolean selectedOnly;
	static boolean autoFire;
	static boolean frontLineBattle;
	static boolean allowBattleRouting;
	static int tickCounter;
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
	static int[] markerRect;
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
	private static int messageLine;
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
	public boolean selected;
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

	static {
		int[] steps = {30, 10, 4};
		int[] colors = {-1996488705, -1426063361};
		selectedUnit = null;
		selectedIndex = 0;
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
		markerRect = new int[4];
		chargingInitial = false;
		chargeMax = 90;
		chargeTarget = null;
		buttonUnits = new Unit[32];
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
		arcStep = 30 * Trig.circleSteps / 360;
		meterLayout = new int[]{3, 0, 30, 1, 30, 250, 0, 250, 320};
		iconSize = 36;
		iconSizes = new int[]{36, 28, 21};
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

	public final void interact() {
		if (hasFlagBits(524288)) {
			setSolid(false);
			computeBounds();
			ActorLogic.handleEvent(this, 11, -1, -1);
			return;
		}

		clearFlags(262144);
		lastUpdated = this;

		if (!GameScreen.blocked && GameScreen.barVisible) {
			Unit unit = this;
			boolean canInteract = (kind == -6 && unit.action == 25) || unit.kind == 55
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

	final void checkExpired() {
		if (hasFlagBits(262144) && ActorLogic.collidesWithEntity(this))
			clearFlags(262144);
	}

	// The player uses the pending one-shot scale, which is then reset.
	static void updateFrameTime(Unit unit) {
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
			if (Trig.volumeA >= 82 || Trig.volumeA <= 42) {
				int scaled = (scale == 256) ? Trig.volumeA : ((Trig.volumeA * scale) >> 8);
				unit.sprite.setFrameTime(scaled);
			} else {
				int scaled = (scale == 256) ? Screen.scaleB : ((Screen.scaleB * scale) >> 8);
				unit.sprite.setFrameTime(scaled);
			}
	}

	/**
	 * Returns the first unit found with the given group ID
	 */
	public static Unit findById(int id) {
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

		removeUnit(unit);
	}

	final boolean isVisible() {
		final int fValue = this.flags;

		if (kind == 6 && (fValue & 0x100) != 0) {
			return true;
		}

		if ((fValue & 0x100) == 0 && ((fValue & 0x800000) == 0 || !isTargetVisible(this))
				&& ((fValue & 0x800000) != 0 && GameScreen.activeFont != null || !ActorLogic.isSolidTarget(this)))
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
		enemyUnits = new Unit[100];
		actorCount = 0;
		projectiles = new Unit[100];
		pendingCount = 0;
	}

	// Moves the last entry into the freed slot and clears the tail.
	static void removeUnit(Unit unit) {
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

	public final void init(int kind, int[] p, AnimationSource src) {
		init(kind, p, src, true);
	}

	/**
	 * Initializes a unit from its parameter array: position, flags, scratch storage,
	 * animation and the per-kind timer.
	 */
	public final void init(int kind, int[] p, AnimationSource src, boolean allocScratch) {
		this.kind = kind;
		groupId = p[0];
		startX = posX = p[1];
		startY = posY = p[2];
		offsetX = posX << 8;
		offsetY = posY << 8;
		syncPosition();
		flags = p[4];
		attrFlags = p[5];
		timer = 200;
		params = p;

		if (kind == -17 || kind == -7)
			allocScratch = true;

		if (!isSpecialTypeId()) {
			if (allocScratch) {
				Unit unit = this;
				int num = childCount(this.kind, 17);
				int num2 = lookupFirstTable(unit.kind, 17);
				if (num > 0) {
					unit.children = new Unit[num];
				}
				if (num2 > 0) {
					unit.stats = new int[num2];
				}
			}
			if (src == null && kind > -1 && kind < 500) {
				int tid = ActorLogic.resolveTableValue(kind, p);
				if (tid != -1)
					src = GameScreen.animationSources[tid];
			}
			if (src != null) {
				if (!allocScratch && sprite != null)
					sprite.setSource(src);
				else
					sprite = new Animation(src, posX, posY);
				if (sprite != null)
					setStateOnly(p[3]);
			}
		}

		computeBounds();
		if (kind > -1 && kind < 500) {
			tryMoveAbs(0, 0);
		}

		if (GameScreen.isStageTypeTwo()) {
			posX = (p[1] << 8);
			posY = 0;
			timer = (p[2] << 8);
		}

		switch (kind) {
		case -8:
		case -2:
			timer = 202;
			break;
		case -6:
			addState(131328);
			timer = 1000;
			break;
		case -4:
			addState(131328);
			setAnimation(sprite.frameNo, -1);
			break;
		case 0:
		case 26:
			GameScreen.playerUnit = this;
			player = this;
			timer = 201;
			flags |= 0x20100;
			tryMoveAbs(65536, 0);
			player.stats[46] = 90;
			ActorLogic.onPlayerCreated(this);
			break;
		case 1:
			break;
		case 6:
			timer = this.params[9];
			break;
		case 7:
			timer = this.params[8];
			break;
		case 9:
			flags |= 0x100;
			break;
		case 11:
			timer = p[12];
			break;
		case 12:
			if (!GameScreen.isStageTypeTwo())
				timer = this.params[12];
			break;
		case 13:
			stats[3] = this.params[11];
			timer = this.params[12];
			break;
		case 22:
			timer = this.params[16];
			break;
		case 30:
			timer = 201;
			break;
		case 31:
			timer = 21;
			break;
		case 45:
			timer = 20;
			break;
		case 48:
			if (this.params[6] != 0)
				timer = this.params[6];
			else
				timer = 202;
			break;
		case 50:
			timer = 11;
			addState(131072);
			break;
		case 59:
			stats[0 + lookupFirstTable(kind, 16)] = 45;
			stats[1 + lookupFirstTable(kind, 16)] = 15;
			break;
		case 62:
			break;
		case 65:
			timer = this.params[7];
			break;
		case 71:
			timer = 202;
			break;
		case 76:
			timer = 31;
			if (this.params[3] == 1)
				timer = 19;
			addState(8388608);
			break;
		case 89:
			if (this.params[6] != 0)
				timer = this.params[6];
			else
				timer = 202;
			if (this.params[9] != 0)
				setSlotValue(this.params[9]);
			if ((!hasAttribute(16) && this.params[11] <= -1
					|| this.params[8] == 0 && !hasAttribute(1) && !hasAttribute(2))
					&& !hasFlagBits(32) && !hasAttribute(32)) {
				addState(40);
			}
			if (this.params[11] > -1)
				clearFlags(40);
			break;
		case 500:
			timer = 0;
			break;
		case 503:
			timer = 41;
			Animation.spawnAt(0, posX, posY);
			break;
		case 504:
			timer = 31;
			Animation.spawnAt(1, posX, posY);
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

		buttonLeft = 7;
		buttonFire = 13;
		buttonSpecial = 15;
		buttonBack = 9;
		buttonUp = 1;
		buttonDown = 2;

		leftComboHeld = Trig.isHeld(buttonLeft) || Trig.isHeld(3) && Trig.isHeld(1);
		backComboHeld = Trig.isHeld(buttonBack) || Trig.isHeld(4) && Trig.isHeld(1);
		upPressed = Trig.isPressed(buttonUp) || Trig.isPressed(8);
		downPressed = Trig.isPressed(buttonDown) || Trig.isPressed(14);
		upHeld = Trig.isHeld(buttonUp) || Trig.isHeld(8);
		downHeld = Trig.isHeld(buttonDown) || Trig.isHeld(14);
		altPressed = Trig.isPressed(buttonAlt);
		buttonLeftPressed = Trig.isPressed(buttonLeft);
		buttonBackPressed = Trig.isPressed(buttonBack);
		leftHeld = Trig.isHeld(3) || Trig.isHeld(10);
		rightHeld = Trig.isHeld(4) || Trig.isHeld(12);
		leftPressed = Trig.isPressed(3) || Trig.isPressed(10);
		rightPressed = Trig.isPressed(4) || Trig.isPressed(12);
		actionTapped = Trig.isTapped(5) || Trig.isTapped(11);
		actionPressed = Trig.isPressed(5) || Trig.isPressed(11);
		actionHeld = Trig.isHeld(5) || Trig.isHeld(11);
		firePressed = Trig.isPressed(buttonFire);
		specialPressed = Trig.isPressed(buttonSpecial);
		key16Active = Trig.isHeld(16) || Trig.isPressed(16);
		key17Active = Trig.isHeld(17) || Trig.isPressed(17);

		int key = Trig.pollKey();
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
		buttonLeftPressed = false;
		buttonBackPressed = false;
		leftComboHeld = false;
		backComboHeld = false;
		leftHeld = false;
		rightHeld = false;
		leftPressed = false;
		rightPressed = false;
		actionPressed = false;
		actionTapped = false;
		actionHeld = false;
		firePressed = false;
		specialPressed = false;
		key16Active = false;
		if (update)
			Trig.clearKeys();
	}

	/**
	 * Copies the bounds into out, stretched by the current per-frame movement.
	 */
	private int[] expandBounds(int[] out) {
		int[] b = bounds;
		System.arraycopy(b, 0, out, 0, 4);
		out[0] = Math.min(out[0] + (anchorX >> 8), out[0]);
		out[2] = Math.max(out[2] + (anchorX >> 8), out[2]);
		out[1] = Math.min(out[1] + (ageTicks >> 8), out[1]);
		out[3] = Math.max(out[3] + (ageTicks >> 8), out[3]);
		return out;
	}

	/** Copies the bounds into out, moved to the given fixed-point offset. */
	private int[] offsetBoundsAt(int[] out, int x1, int y1) {
		int[] b = bounds;
		System.arraycopy(b, 0, out, 0, 4);
		out[0] += ((x1 + offsetX) >> 8) - posX;
		out[2] += ((x1 + offsetX) >> 8) - posX;
		out[1] += ((y1 + offsetY) >> 8) - posY;
		out[3] += ((y1 + offsetY) >> 8) - posY;
		return out;
	}

	/** Mirrors the matched box for the current frame and adds the frame offset. */
	private void applyKeyOffsets(int subFrameX) {
		Unit unit = this;

		int frameNo = unit.sprite.frameNo;
		int frameSelect = unit.sprite.frameIndex;

		int offsetX = unit.sprite.data.offsetXOf(frameNo, frameSelect);
		int offsetY = unit.sprite.data.offsetYOf(frameNo, frameSelect);

		final int mirrorFlags = unit.sprite.data.flagsOf(frameNo, frameSelect, unit.sprite.argument);
		final boolean mirrorX = (mirrorFlags & 1) != 0;
		final boolean mirrorY = (mirrorFlags & 2) != 0;

		for (int i = 0; i < 2; i += 2) {
			costTable[i] = (costTable[i]) * 100 / 100;
			costTable[i + 1] = (costTable[i + 1]) * 100 / 100;

			if (mirrorX) costTable[i] = -costTable[i];
			if (mirrorY) costTable[i + 1] = -costTable[i + 1];

			if (unit.hasFlagBits(1)) costTable[i] -= (offsetX) * 100 / 100;
			else costTable[i] += (offsetX) * 100 / 100;

			if (unit.hasFlagBits(2)) costTable[i + 1] -= (offsetY) * 100 / 100;
			else costTable[i + 1] += (offsetY) * 100 / 100;
		}
	}

	final boolean checkFrameHit(int limitFrame) {
		if (sprite.data.matchAt(sprite.currentFrame(), costTable, 0, limitFrame) != null) {
			applyKeyOffsets(1);
			return true;
		}
		return false;
	}

	final boolean tryHitFrame(int limitFrame, int canCrit) {
		int frame = sprite.data.indexOf(sprite.frameNo, canCrit);
		if (sprite.data.matchAt(frame, costTable, 0, -1) != null) {
			if (kind == 58) {
				// Only flips horizontally, without the frame offset.
				if (hasFlagBits(1)) {
					costTable[0] = -costTable[0];
					costTable[2] = -costTable[2];
				}
			} else {
				applyKeyOffsets(1);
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

	final boolean tryMoveByFlags(int rangeId) {
		return ActorLogic.moveTo(this, action, rangeId, -1, -86065491);
	}

	final boolean tryMoveAbs(int x1, int y1) {
		return ActorLogic.moveTo(this, x1, y1, -1, -86065491);
	}

	final void updateSpeed() {
		if (isMirrored()) {
			setSpeed(-113, 0);
		} else {
			setSpeed(+113, 0);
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
}
