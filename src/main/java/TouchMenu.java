/**
 * Turns raw touch events into the game's key presses. The touch callbacks only record a pointer
 * position, rotated if needed, and an action code; update, run once per frame, does everything
 * else. When the screen id changes, update wipes all touch targets, and a switch on the screen id
 * then lays out that screen's targets: fixed button rows tied to key codes, up to 20 menu areas
 * mapped to menu items, and on screen 19 up to 20 id-tagged regions. Hit tests run only after the
 * switch, while inUpdate is true. A hit calls pressKey, which stores the key in
 * GameScreen.currentStage and forwards it to the game; a tap's key is released at the start of the
 * next update.
 */
public final class TouchMenu {
	/**
	 * Set by touchReleased and cleared by the other two touch callbacks, so it tells whether the
	 * last event was a lift.
	 */
	public static boolean released = false;
	/**
	 * Scratch bounds {x, y, width, height}, reused by update whenever it fetches layout object
	 * bounds.
	 */
	private int[] rect;
	/**
	 * Number of leading menu items whose areas come from menuItemRects; read from
	 * GameScreen.tileData when screens 6, 10 or 12 are laid out.
	 */
	private int itemLimit;
	/**
	 * Screen id seen by the last update; -1 makes the first update count as a screen change.
	 */
	private int currentState = -1;
	private int stateArgA = -1;
	private int stateArgB = -1;
	private boolean stateChanged = true;
	/**
	 * One flag per button row whose key a tap pressed and which must be released at the start of
	 * the next update; hasPendingRelease lets update skip the scan when no flag is set.
	 */
	private boolean[] pendingRelease = new boolean[15];
	private boolean hasPendingRelease = false;
	/**
	 * While set, update only counts delayTimer down and returns, freezing all other touch
	 * handling; when it ends, delayAction 1 presses delayedButton's key and 2 presses key 0.
	 */
	private static boolean delayActive = false;
	private int delayTimer = -1;
	private int delayAction = 0;
	/**
	 * Gate for handleButtons, handleAreas and handleRegions: they hit-test only while this is
	 * true, and update sets it just for its final calls.
	 */
	private boolean inUpdate = false;
	/**
	 * The per-screen work in update runs only while this is negative; clearTouch sets it to -1,
	 * and update counts it down while it is zero or more.
	 */
	private int inputCooldown = 0;
	/**
	 * Set by requestRefresh so the next update rebuilds the current screen's layout without a
	 * screen change.
	 */
	private boolean refreshRequested = false;
	// each row: x, y, width, height, key code, state (0 hidden, 1 shown, 2 pressed), type, delay
	private int[][] buttons = { { -1, -1, -1, -1, -20, 0, 0, 0 }, { -1, -1, -1, -1, -21, 0, 0, 0 },
			{ -1, -1, -1, -1, -22, 0, 0, 0 }, { -1, -1, -1, -1, -23, 0, 0, 0 }, { -1, -1, -1, -1, -24, 0, 0, 0 },
			{ -1, -1, -1, -1, -25, 0, 0, 0 }, { -1, -1, -1, -1, -26, 0, 0, 0 }, { -1, -1, -1, -1, -27, 0, 0, 0 },
			{ -1, -1, -1, -1, -28, 0, 0, 0 }, { -1, -1, -1, -1, -29, 0, 0, 0 }, { -1, -1, -1, -1, -40, 0, 0, 0 },
			{ -1, -1, -1, -1, -30, 0, 0, 0 }, { -1, -1, -1, -1, -16, 0, 0, 0 }, { -1, -1, -1, -1, -50, 0, 0, 0 } };
	/**
	 * Button row, state value and flag bits replayed when a delay ends: bit 1 clears the touch,
	 * bit 2 writes delayedValue into the row's state and bit 4 queues the key release.
	 */
	private int delayedButton = -1;
	private int delayedValue = -1;
	private int delayedFlags = 0;
	/**
	 * Row last highlighted, plus the calls left for that highlight; isPressed reports the row as
	 * pressed until the next handleButtons call clears it.
	 */
	private int highlightedButton = -1;
	private int highlightTimer = 0;
	/**
	 * Three-value icon entries returned by buttonFramesFor for region ids 10001 to 10003.
	 */
	private static int[][] shortcutIcons = { { 1, 6, 6 }, { 2, 7, 7 }, { 3, 8, 8 }, { 5, 10, 8 }, { 20, 21, 8 } };
	/**
	 * Set by handleAreas when a tap on a menu area is lifted on the same item it started on;
	 * nothing here clears it.
	 */
	static boolean itemChosen = false;
	/**
	 * Number of filled five-int records in areas, capped at 20 by addArea.
	 */
	private int areaCount;
	// each area: x, y, width, height, key code
	private int[] areas = new int[100];
	/**
	 * Menu item under the finger, as an index into GameScreen.menuItems. It is -2 when the pointer
	 * is on no area or the areas were cleared, and -1 when handleButtons ran with no touch.
	 */
	public static int focusedItem;
	// each region: id, x, y, width, height, flags (1 used, 2 enabled, 4 pressed)
	private int[] regions = new int[120];
	/**
	 * Number of live entries in regions, kept sorted by id, capped at 20 and reset on every screen
	 * change.
	 */
	private int regionCount = 0;
	/**
	 * Last action handleRegions acted on, so a run of no-touch frames clears the pressed bits only
	 * once; -9999 means none yet.
	 */
	private int lastAction = -9999;
	/**
	 * Pointer seen by handleRegions and the point where the current drag began. dragDeltaX and
	 * dragDeltaY hold the offset from that start and return to -9999 on a lift, so the next press
	 * starts a new drag.
	 */
	private int regionTouchX = -9999;
	private int dragStartX = -9999;
	private int regionTouchY = -9999;
	private int dragStartY = -9999;
	/**
	 * Index in the sorted regions table of the region under the finger (not its id), or -1.
	 */
	private int hoveredRegion = -1;
	private int lastHoveredRegion = -1;
	/**
	 * Id of the region a touch was lifted on; set by handleRegions and reset to -1 by the next
	 * update.
	 */
	private int releasedRegionId = -1;
	private int dragDeltaX = -9999;
	private int dragDeltaY = -9999;
	/**
	 * Soft key visibility chosen by setSoftKeys; updateSoftKeys turns these flags into button rows
	 * 12 and 13.
	 */
	public static boolean leftSoftKeyVisible = false;
	public static boolean rightSoftKeyVisible = false;
	/**
	 * When rightSoftKeyDelayed is set, the right soft key appears only 500 ms after the time
	 * stamped in rightSoftKeyTime, which is taken on the call that finds rightSoftKeyRestart set.
	 */
	public static boolean rightSoftKeyRestart = false;
	public static boolean rightSoftKeyDelayed = false;
	private long rightSoftKeyTime;
	private long currentTime;
	/**
	 * Computed once at class load from Screen.screenHeight, so it does not follow later changes to
	 * that value.
	 */
	private static int padBaseY = Screen.screenHeight - 50;
	private static int padCenterX;
	private static int padCenterY;
	/**
	 * Top-left corner and size of the pad region, registered as id 10000 on screen 19 and placed
	 * 55 pixels up and left of the pad centre.
	 */
	private int padX;
	private int padY;
	private int padWidth;
	private int padHeight;
	/**
	 * Game screen handed to getInstance; pressKey and releaseKey send their key events to it.
	 */
	private static GameScreen control;
	/**
	 * Last touch action: 0 pressed, 1 released, 2 moved, -1 for no touch or a touch already
	 * consumed.
	 */
	public static int touchAction;
	private static TouchMenu instance;
	/**
	 * Last touch position in screen coordinates, -9999 when there is no touch.
	 */
	private static int pointerX;
	private static int pointerY;
	/**
	 * Set from outside and consumed by update on the menu screens. resetRequested shows both soft
	 * keys and drops the menu areas; reloadItems rebuilds the areas once GameScreen.busy is false.
	 */
	public static boolean resetRequested;
	public static boolean reloadItems;

	static {
		int[] digits = { 54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54 };
		// The pad centre starts 50 pixels from the left at padBaseY until screen 19 reads it from
		// layout bounds.
		padCenterX = 50;
		padCenterY = padBaseY;
		touchAction = -1;
		resetRequested = false;
		reloadItems = false;
	}

	/**
	 * Records a drag: the point goes through toScreen and is stored with action 2, and the hit
	 * tests wait for the next update.
	 */
	final void touchMoved(int x, int y) {
		int[] point;
		int px = (point = toScreen(x, y))[0];
		int py = point[1];
		pointerX = px;
		pointerY = py;
		touchAction = 2;
		released = false;
	}

	/**
	 * Records a lift with action 1 and sets released.
	 */
	final void touchReleased(int x, int y) {
		int[] point;
		int px = (point = toScreen(x, y))[0];
		int py = point[1];
		pointerX = px;
		pointerY = py;
		touchAction = 1;
		released = true;
	}

	/**
	 * Records a touch-down with action 0.
	 */
	final void touchPressed(int x, int y) {
		int[] point;
		int px = (point = toScreen(x, y))[0];
		int py = point[1];
		released = false;
		pointerX = px;
		pointerY = py;
		touchAction = 0;
	}

	/**
	 * Drops the current touch, so handlers later in the same update see no action. It also sets
	 * inputCooldown to -1, which lets the per-screen work in update run.
	 */
	public final void clearTouch() {
		pointerX = -9999;
		pointerY = -9999;
		touchAction = -1;
		inputCooldown = -1;
	}

	/**
	 * Runs one frame of touch handling in a fixed order: a pending delay suppresses all else; taps
	 * from the previous frame release their keys; a screen change resets all targets; the screen's
	 * case lays out targets; last, the hit tests run with inUpdate set. Releases must come before
	 * new presses, and layout must come before hit testing.
	 */
	public final void update() {
		// While a delayed tap is pending nothing else runs. When delayTimer falls below zero the
		// deferred key is pressed; for example, a delay of 3 fires on the fourth update, as the
		// timer goes 2, 1, 0, -1.
		if (delayActive) {
			delayTimer--;
			if (delayTimer < 0) {
				delayActive = false;
				if (delayAction == 1) {
					int button = this.delayedButton;
					pressKey(buttons[button][4]);
					if ((delayedFlags & 1) != 0) {
						clearTouch();
					}
					if ((delayedFlags & 2) != 0) {
						buttons[button][5] = delayedValue;
					}
					if ((delayedFlags & 4) != 0) {
						markRelease(buttons[button][4]);
					}
					// Returns here so this frame does no other touch handling.
					return;
				}
				if (delayAction == 2) {
					pressKey(0);
					markRelease(0);
				}
			}
			return;
		}
		// Releases the keys that taps pressed in the previous update, so each tap holds its key
		// across one frame; touchAction is cleared too, so the same touch is not handled twice.
		if (hasPendingRelease) {
			hasPendingRelease = false;
			for (int i = 0; i < 15; i++) {
				if (pendingRelease[i]) {
					releaseKey(buttons[i][4]);
					touchAction = -1;
					pendingRelease[i] = false;
				}
			}
		}
		int state;
		boolean changed;
		// The screen counts as changed when screenId differs from the stored id, or when stateArgA
		// or stateArgB holds anything but -1.
		if ((state = GameScreen.screenId) == currentState && -1 == stateArgB && -1 == stateArgA) {
			changed = false;
		} else {
			currentState = state;
			stateArgA = -1;
			stateArgB = -1;
			changed = true;
		}
		stateChanged = changed;
		// A screen change wipes every target and key: the touch, the areas, the button rows (all
		// but their key codes), the regions, the keys held in Trig and both soft keys. The case
		// below then builds the new layout.
		if (stateChanged) {
			clearTouch();
			clearAreas();
			resetButtons();
			regionCount = 0;
			Trig.clearKeys();
			setSoftKeys(false, false);
			hideAllButtons();
		} else if (inputCooldown >= 0) {
			inputCooldown--;
		}
		// Each case builds its layout only on the first frame of a screen or after requestRefresh,
		// and runs its per-frame calls whenever inputCooldown is negative. updateButtons,
		// updateAreas and handleRegions called inside the switch find inUpdate false, so they only
		// tick the button highlight; the real hit tests happen after the switch.
		switch (currentState) {
		case 3:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				setSoftKeys(true, true);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateButtons();
				updateAreas();
				// These closing steps, repeated in each case, copy the current hover into
				// lastHoveredRegion and drop last frame's released region id.
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 4:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				// A full-screen area sends key -25 for a tap anywhere; buttons 2 and 8 are hold
				// buttons (type 0) placed from layout object 5.
				addArea(0, 0, Screen.screenWidth, Screen.screenHeight, -25);
				rect = GameScreen.getObjectBounds(5, 10);
				setButton(2, rect[0], rect[1], rect[2], rect[3], 0);
				rect = GameScreen.getObjectBounds(5, 12);
				setButton(8, rect[0], rect[1], rect[2], rect[3], 0);
				setSoftKeys(false, false);
				updateSoftKeys();
				// The first call may only consume rightSoftKeyRestart and stamp the time; this
				// second call then checks the 500 ms wait.
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 5:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				addArea(0, 0, Screen.screenWidth, Screen.screenHeight, -25);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 6:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				// Items before itemLimit use menuItemRects. Later items use a fixed rectangle
				// chosen by the code in their low 28 bits: 79 gives tileRow and 82 gives
				// frameRectB.
				itemLimit = GameScreen.tileData[4][1][8];
				clearAreas();
				rect = GameScreen.getObjectBounds(4, 8);
				setButton(2, rect[0], rect[1], rect[2], rect[3]);
				rect = GameScreen.getObjectBounds(4, 9);
				setButton(8, rect[0], rect[1], rect[2], rect[3]);
				for (int i = 0; i < GameScreen.menuItemCount; i++) {
					if (i >= itemLimit) {
						if ((GameScreen.menuItems[i] & 0xfffffff) == 79) {
							rect = GameScreen.tileRow;
						} else if ((GameScreen.menuItems[i] & 0xfffffff) == 82) {
							rect = GameScreen.frameRectB;
						}
					} else {
						rect = GameScreen.menuItemRects[i];
					}
					addArea(rect);
				}
				setSoftKeys(false, true);
				updateSoftKeys();
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				// resetRequested shows both soft keys and removes the menu areas, so taps reach
				// only the buttons until reloadItems rebuilds the list.
				if (resetRequested) {
					setSoftKeys(true, true);
					updateSoftKeys();
					clearAreas();
					resetRequested = false;
				}
				// The list is rebuilt only after GameScreen.busy turns false; until then
				// reloadItems stays set and the rebuild is tried again each frame.
				if (!GameScreen.busy && reloadItems) {
					clearAreas();
					for (int i = 0; i < GameScreen.menuItemCount; i++) {
						if (i >= itemLimit) {
							if ((GameScreen.menuItems[i] & 0xfffffff) == 79) {
								rect = GameScreen.tileRow;
							} else if ((GameScreen.menuItems[i] & 0xfffffff) == 82) {
								rect = GameScreen.frameRectB;
							}
						} else {
							rect = GameScreen.menuItemRects[i];
						}
						addArea(rect);
					}
					setSoftKeys(false, true);
					updateSoftKeys();
					reloadItems = false;
				}
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 7:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				setSoftKeys(false, true);
				// Buttons 4 and 6 are added only if GameScreen.busy is false at layout time.
				int[] okRect = GameScreen.getObjectBounds(17, 11);
				if (!GameScreen.busy) {
					setButton(4, okRect[0], okRect[1], okRect[2], okRect[3]);
					int[] cancelRect = GameScreen.getObjectBounds(17, 12);
					setButton(6, cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3]);
				}
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 8:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				setSoftKeys(false, true);
				for (int i = 0; i < GameScreen.menuItemCount; i++) {
					addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
							GameScreen.menuItemRects[i][3], -25);
				}
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 9:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				if (GameScreen.busy) {
					setSoftKeys(true, true);
				} else {
					for (int i = 0; i < GameScreen.menuItemCount; i++) {
						// Items with the sign bit set get no area, so they cannot be tapped.
						if ((GameScreen.menuItems[i] & 0x80000000) != Integer.MIN_VALUE) {
							addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1],
									GameScreen.menuItemRects[i][2], GameScreen.menuItemRects[i][3], -25);
						}
					}
					setSoftKeys(false, true);
				}
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 10:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				itemLimit = GameScreen.tileData[6][6][8];
				clearAreas();
				for (int i = 0; i < itemLimit; i++) {
					if ((GameScreen.menuItems[i] & 0x80000000) != Integer.MIN_VALUE) {
						addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
								GameScreen.menuItemRects[i][3], -25);
					}
				}
				setSoftKeys(false, true);
				setButton(2, 0, 0, 0, 0);
				setButton(8, 0, 0, 0, 0);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				int max;
				// The arrows are worked out every frame. Button 2 shows only when the larger
				// stageReached value is above 2, the list is scrolled off the top and
				// menuItemCount differs from lastFlags. Button 8 needs the same, but with
				// menuScrollTop short of max + 1 - lastFlags. Example: max 5 and lastFlags 3 hide
				// button 8 at menuScrollTop 3.
				boolean hidePrevious = !((max = Math.max(GameScreen.stageReached[0], GameScreen.stageReached[1])) > 2
						&& GameScreen.menuScrollTop != 0 && GameScreen.menuItemCount != GameScreen.lastFlags);
				boolean hideNext = !(max > 2 && GameScreen.menuScrollTop != max + 1 - GameScreen.lastFlags
						&& GameScreen.menuItemCount != GameScreen.lastFlags);
				if (hidePrevious) {
					setButton(2, 0, 0, 0, 0);
				} else {
					rect = GameScreen.getObjectBounds(6, 7);
					setButton(2, rect[0], rect[1], rect[2], rect[3]);
				}
				if (hideNext) {
					setButton(8, 0, 0, 0, 0);
				} else {
					rect = GameScreen.getObjectBounds(6, 8);
					setButton(8, rect[0], rect[1], rect[2], rect[3]);
				}
				if (resetRequested) {
					setSoftKeys(true, true);
					updateSoftKeys();
					clearAreas();
					resetRequested = false;
				}
				if (!GameScreen.busy && reloadItems) {
					clearAreas();
					for (int i = 0; i < itemLimit; i++) {
						if ((GameScreen.menuItems[i] & 0x80000000) != Integer.MIN_VALUE) {
							addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1],
									GameScreen.menuItemRects[i][2], GameScreen.menuItemRects[i][3], -25);
						}
					}
					setSoftKeys(false, true);
					updateSoftKeys();
					reloadItems = false;
				}
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 12:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				// rect is fetched before the loop so button 2 can use it; both buttons appear only
				// when menuItemCount is above lastFlags.
				this.rect = GameScreen.getObjectBounds(7, 7);
				itemLimit = GameScreen.tileData[7][1][8];
				clearAreas();
				for (int i = 0; i < itemLimit; i++) {
					addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
							GameScreen.menuItemRects[i][3], -25);
				}
				if (GameScreen.menuItemCount > GameScreen.lastFlags) {
					setButton(2, rect[0], rect[1], rect[2], rect[3]);
					rect = GameScreen.getObjectBounds(7, 6);
					setButton(8, rect[0], rect[1], rect[2], rect[3]);
				}
				setSoftKeys(false, true);
				updateSoftKeys();
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				if (resetRequested) {
					setSoftKeys(true, true);
					updateSoftKeys();
					clearAreas();
					resetRequested = false;
				}
				if (!GameScreen.busy && reloadItems) {
					clearAreas();
					for (int i = 0; i < itemLimit; i++) {
						addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
								GameScreen.menuItemRects[i][3], -25);
					}
					setSoftKeys(false, true);
					updateSoftKeys();
					reloadItems = false;
				}
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 13:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				int[] okRect = GameScreen.getObjectBounds(14, 16);
				clearAreas();
				setSoftKeys(false, true);
				if (!GameScreen.busy) {
					setButton(4, okRect[0], okRect[1], okRect[2], okRect[3]);
					int[] cancelRect = GameScreen.getObjectBounds(14, 19);
					setButton(6, cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3]);
					int[] upRect = GameScreen.getObjectBounds(14, 17);
					setButton(2, upRect[0], upRect[1], upRect[2], upRect[3]);
					int[] downRect = GameScreen.getObjectBounds(14, 18);
					setButton(8, downRect[0], downRect[1], downRect[2], downRect[3]);
				}
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 14:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 15:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				for (int i = 0; i < GameScreen.menuItemCount; i++) {
					addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
							GameScreen.menuItemRects[i][3], -25);
				}
				setSoftKeys(false, true);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 16:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				for (int i = 0; i < GameScreen.menuItemCount; i++) {
					addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
							GameScreen.menuItemRects[i][3], -25);
				}
				setSoftKeys(false, false);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				if (resetRequested) {
					setSoftKeys(true, true);
					updateSoftKeys();
					clearAreas();
					resetRequested = false;
				}
				if (!GameScreen.busy && reloadItems) {
					clearAreas();
					for (int i = 0; i < GameScreen.menuItemCount; i++) {
						addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
								GameScreen.menuItemRects[i][3], -25);
					}
					setSoftKeys(false, false);
					updateSoftKeys();
					reloadItems = false;
				}
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 17:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				setSoftKeys(false, true);
				for (int i = 0; i < GameScreen.menuItemCount; i++) {
					addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
							GameScreen.menuItemRects[i][3], -25);
				}
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 18:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				for (int i = 0; i < GameScreen.menuItemCount; i++) {
					addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
							GameScreen.menuItemRects[i][3], -25);
				}
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 19:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				// Soft keys follow whether GameScreen.leftSoftKey and rightSoftKey are set.
				// Buttons 1 to 9 become hold buttons (type 0) and 0, 10 and 11 become tap buttons
				// (type 1), all with zero bounds; the pad loop below then gives 1 to 9 their real
				// bounds.
				setSoftKeys(GameScreen.leftSoftKey != -1, GameScreen.rightSoftKey != -1);
				rect = GameScreen.getObjectBounds(22, 0);
				setButton(1, 0, 0, 0, 0, 0);
				setButton(2, 0, 0, 0, 0, 0);
				setButton(3, 0, 0, 0, 0, 0);
				setButton(4, 0, 0, 0, 0, 0);
				setButton(5, 0, 0, 0, 0, 0);
				setButton(6, 0, 0, 0, 0, 0);
				setButton(7, 0, 0, 0, 0, 0);
				setButton(8, 0, 0, 0, 0, 0);
				setButton(9, 0, 0, 0, 0, 0);
				setButton(11, 0, 0, 0, 0, 1);
				setButton(10, 0, 0, 0, 0, 1);
				setButton(0, 0, 0, 0, 0, 1);
				clearButtonBounds(8);
				clearButtonBounds(2);
				clearButtonBounds(4);
				clearButtonBounds(6);
				clearButtonBounds(1);
				clearButtonBounds(3);
				clearButtonBounds(7);
				clearButtonBounds(9);
				// lays out the 3x3 direction pad
				int top = 140;
				int index = 1;
				// Tracing the loop: row 0 places buttons 1, 2 and 3 at x -3, 42 and 67 with y 140.
				// Row 1 places buttons 4 to 6, each 25 high, at y 185. Row 2 places buttons 7 to 9
				// at y 210, with button 8 55 high.
				for (int row = 0; row < 3; row++) {
					int left = -13;
					for (int col = 0; col < 3; col++) {
						if (row != 0 && row != 2) {
							if (row == 1) {
								if (col == 0) {
									setButton(index, left + 10, top, 45, 25, 0);
									left += 55;
								} else if (col == 1) {
									setButton(index, left, top, 25, 25, 0);
									left += 25;
								} else if (col == 2) {
									setButton(index, left, top, 45, 25, 0);
								}
							}
						} else if (col == 0) {
							setButton(index, left + 10, top, 45, 45, 0);
							left += 55;
						} else if (col == 1) {
							if (row == 0) {
								setButton(index, left, top - 30 + 30, 25, 45, 0);
							} else {
								setButton(index, left, top, 25, 55, 0);
							}
							left += 25;
						} else if (col == 2) {
							setButton(index, left, top, 45, 45, 0);
						}
						index++;
					}
					// The middle row is only 25 high, so the next row starts 25 below it instead
					// of 45.
					if (row == 1) {
						top = top + 45 - 20;
					} else {
						top += 45;
					}
				}
				int[] padRect;
				// The pad centre is the middle of layout object 22/5. Example: an x of 20 and a
				// width of 100 give a centre of 70 and a padX of 15.
				padCenterX = (padRect = GameScreen.getObjectBounds(22, 5))[0] + (padRect[2] >> 1);
				padCenterY = padRect[1] + (padRect[3] >> 1);
				padX = padCenterX - 55;
				padY = padCenterY - 55;
				// setRegion re-sorts the table after each call; these ids are the ones
				// isRegionPressed and buttonFramesFor are asked about.
				setRegion(10000, padX, padY, padWidth, padHeight);
				rect = GameScreen.getObjectBounds(22, 3);
				setRegion(10001, rect);
				rect = GameScreen.getObjectBounds(22, 2);
				setRegion(10003, rect);
				rect = GameScreen.getObjectBounds(22, 1);
				setRegion(10002, rect);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				setSoftKeys(GameScreen.leftSoftKey != -1, GameScreen.rightSoftKey != -1);
				updateSoftKeys();
				// Button 5 moves every frame: it uses object 22/1 when the player has attribute 2
				// and no block is active, and 22/3 otherwise.
				if (GameScreen.player.hasAttribute(2) && !GameScreen.hasActiveBlock()) {
					rect = GameScreen.getObjectBounds(22, 1);
				} else {
					rect = GameScreen.getObjectBounds(22, 3);
				}
				setButtonBounds(5, rect);
				if (GameScreen.isFinished() && GameScreen.player.state != 302) {
					rect = GameScreen.getObjectBounds(22, 1);
					setButtonBounds(10, rect);
				} else {
					setButtonBounds(10, 0, 0, 0, 0);
				}
				// Button 0 uses the same bounds as button 10, so button 10 is zeroed here. Hit
				// tests go from the highest row down and take only the first hit, so button 10
				// would otherwise catch the touch.
				if (Unit.dragTarget != null && GameScreen.vibrateOn && GameScreen.player.stateGroup != 131072
						&& GameScreen.player.state != 4 && GameScreen.player.state != 6
						&& GameScreen.player.state != 2 || GameScreen.tickStep == 512) {
					rect = GameScreen.getObjectBounds(22, 1);
					setButtonBounds(0, rect);
					setButtonBounds(10, 0, 0, 0, 0);
				} else {
					setButtonBounds(0, 0, 0, 0, 0);
				}
				// Button 11 gets bounds only under this aim condition, or when action 16 is
				// active, or when tickStep is 1024.
				if (GameScreen.aimLocked && (GameScreen.player.stats[49] & 1) != 0
						&& GameScreen.player.stateGroup == 65536 && GameScreen.player.state != 44
						&& !GameScreen.battleActive && GameScreen.player.getAnimId() != 463
						&& GameScreen.tickStep != 512 && !GameScreen.flickerOn && GameScreen.activeEvent == null
						|| GameScreen.isAction(16) || GameScreen.tickStep == 1024) {
					rect = GameScreen.getObjectBounds(22, 2);
					setButtonBounds(11, rect);
				} else {
					setButtonBounds(11, 0, 0, 0, 0);
				}
				updateButtons();
				handleRegions(pointerX, pointerY, touchAction);
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 20:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				int[] upRect = GameScreen.getObjectBounds(15, 6);
				clearAreas();
				// Coming from screen 39 shows only the left soft key; any other previous screen
				// shows only the right one.
				if (GameScreen.previousScreen == 39) {
					setSoftKeys(true, false);
				} else {
					setSoftKeys(false, true);
				}
				setButton(2, upRect[0], upRect[1], upRect[2], upRect[3], 0);
				int[] downRect = GameScreen.getObjectBounds(15, 7);
				setButton(8, downRect[0], downRect[1], downRect[2], downRect[3], 0);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 25:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				// In mode 2 with pauseState 1, a full-screen area sends key -16 instead of showing
				// the soft keys.
				if (GameScreen.mode == 2 && GameScreen.pauseState == 1) {
					addArea(0, 0, Screen.screenWidth, Screen.screenHeight, -16);
				} else {
					setSoftKeys(true, true);
				}
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 30:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				setSoftKeys(true, true);
				setButton(5, 0, 0, 0, 0);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				if (resetRequested) {
					setSoftKeys(true, true);
					updateSoftKeys();
					clearAreas();
					resetRequested = false;
				}
				// Button 5 is placed every frame relative to Layout.centerX and
				// GameScreen.offsetY; with a centerX of 160 it spans x 2 to 319.
				int[] selectRect = { -158, 43, 317, 75 };
				setButtonBounds(5, selectRect[0] + Layout.centerX, selectRect[1] + GameScreen.offsetY, selectRect[2],
						selectRect[3]);
				updateButtons();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 31:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				// A full-screen hold button sends key -25 for as long as the finger is down.
				setButton(5, 0, 0, Screen.screenWidth, Screen.screenHeight, 0);
				setSoftKeys(false, false);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				if (resetRequested) {
					// On a reset, subState 14 shows only the left soft key.
					if (GameScreen.subState == 14) {
						setSoftKeys(true, false);
						updateSoftKeys();
					} else {
						setSoftKeys(true, true);
						updateSoftKeys();
					}
					clearAreas();
					resetRequested = false;
				}
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 32:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				for (int i = 0; i < GameScreen.menuItemCount; i++) {
					if ((GameScreen.menuItems[i] & 0x80000000) != Integer.MIN_VALUE) {
						addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
								GameScreen.menuItemRects[i][3], -25);
					}
				}
				setSoftKeys(false, true);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				if (resetRequested) {
					setSoftKeys(true, true);
					updateSoftKeys();
					clearAreas();
					resetRequested = false;
				}
				if (!GameScreen.busy && reloadItems) {
					clearAreas();
					for (int i = 0; i < GameScreen.menuItemCount; i++) {
						if ((GameScreen.menuItems[i] & 0x80000000) != Integer.MIN_VALUE) {
							addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1],
									GameScreen.menuItemRects[i][2], GameScreen.menuItemRects[i][3], -25);
						}
					}
					setSoftKeys(false, true);
					updateSoftKeys();
					reloadItems = false;
				}
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 35:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				setSoftKeys(true, false);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 36:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 37:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 38:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				for (int i = 0; i < GameScreen.menuItemCount; i++) {
					addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
							GameScreen.menuItemRects[i][3], -25);
				}
				setSoftKeys(false, true);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 39:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				clearAreas();
				rect = GameScreen.getObjectBounds(5, 10);
				setButton(2, rect[0], rect[1], rect[2], rect[3], 0);
				rect = GameScreen.getObjectBounds(5, 12);
				setButton(8, rect[0], rect[1], rect[2], rect[3], 0);
				setSoftKeys(false, true);
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 40:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				for (int i = 0; i < GameScreen.menuItemCount; i++) {
					addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
							GameScreen.menuItemRects[i][3], -25);
				}
				setSoftKeys(false, true);
				updateSoftKeys();
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				if (resetRequested) {
					setSoftKeys(true, false);
					updateSoftKeys();
					clearAreas();
					resetRequested = false;
				}
				if (!GameScreen.busy && reloadItems) {
					clearAreas();
					for (int i = 0; i < GameScreen.menuItemCount; i++) {
						addArea(GameScreen.menuItemRects[i][0], GameScreen.menuItemRects[i][1], GameScreen.menuItemRects[i][2],
								GameScreen.menuItemRects[i][3], -25);
					}
					setSoftKeys(false, true);
					updateSoftKeys();
					reloadItems = false;
				}
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		case 41:
			if (stateChanged || refreshRequested) {
				refreshRequested = false;
				setSoftKeys(false, true);
				updateSoftKeys();
				updateSoftKeys();
			}
			if (inputCooldown < 0) {
				updateButtons();
				updateAreas();
				if (lastHoveredRegion != hoveredRegion) {
					lastHoveredRegion = hoveredRegion;
				}
				if (releasedRegionId >= 0) {
					releasedRegionId = -1;
				}
			}
			break;
		default:
			break;
		}
		// Hit tests run last, on the layout just built. Buttons and areas are skipped when there
		// is no touch, while regions run whenever any exist, so handleRegions can clear pressed
		// bits after the finger lifts.
		inUpdate = true;
		if (touchAction != -1) {
			handleButtons(pointerX, pointerY, touchAction);
			handleAreas(pointerX, pointerY, touchAction);
		}
		if (regionCount > 0) {
			handleRegions(pointerX, pointerY, touchAction);
		}
		inUpdate = false;
	}

	public final void requestRefresh() {
		refreshRequested = true;
	}

	/**
	 * Queues the key of the first button row whose key code equals key, for release at the start
	 * of the next update.
	 */
	private void markRelease(int key) {
		for (int i = 0; i < 15; i++) {
			if (buttons[i][4] == key) {
				hasPendingRelease = true;
				pendingRelease[i] = true;
				return;
			}
		}
	}

	/**
	 * State 0 takes the row out of hit testing; its bounds are kept.
	 */
	private void hideButton(int index) {
		buttons[index][5] = 0;
	}

	/**
	 * Places a row and shows it (state 1), leaving its key code and delay column alone. Type 0
	 * holds the key while touched, type 1 fires on the lift and type 2 fires on a move inside.
	 */
	private void setButton(int index, int x, int y, int width, int height, int type) {
		buttons[index][0] = x;
		buttons[index][1] = y;
		buttons[index][2] = width;
		buttons[index][3] = height;
		buttons[index][5] = 1;
		buttons[index][6] = type;
	}

	/**
	 * Uses type 1, so the key fires on the lift.
	 */
	private void setButton(int index, int x, int y, int width, int height) {
		setButton(index, x, y, width, height, 1);
	}

	public final void hideAllButtons() {
		for (int i = 0; i < buttons.length; i++) {
			hideButton(i);
		}
	}

	/**
	 * Passes the stored pointer on; outside update's final step this only ticks the highlight
	 * timer.
	 */
	private void updateButtons() {
		handleButtons(pointerX, pointerY, touchAction);
	}

	/**
	 * Hit-tests shown rows from the last to the first, so later rows such as the soft keys (12 and
	 * 13) beat earlier ones. Only the first row containing the point counts, and every other shown
	 * row goes back to state 1. Both edges of a button's bounds count as inside.
	 */
	private void handleButtons(int x, int y, int action) {
		// The highlight ends on the next call, even one that does no hit test.
		if (highlightTimer > 0) {
			highlightTimer--;
			if (highlightTimer == 0) {
				highlightedButton = -1;
			}
		}
		if (!inUpdate) {
			return;
		}
		// With no touch only the focus is reset; the button rows stay as they are.
		if (action == -1) {
			focusedItem = -1;
			return;
		}
		boolean hit = false;
		for (int i = buttons.length - 1; i >= 0; i--) {
			int type = buttons[i][6];
			if (buttons[i][5] > 0) {
				switch (type) {
				// Hold button: the key is pressed once when the finger lands or slides in (state
				// 2), and released when the finger lifts inside or moves off.
				case 0:
					if (!hit && x >= buttons[i][0] && x <= buttons[i][0] + buttons[i][2] && y >= buttons[i][1]
							&& y <= buttons[i][1] + buttons[i][3]) {
						hit = true;
						if (action == 1) {
							releaseKey(buttons[i][4]);
							action = -1;
							buttons[i][5] = 1;
							clearTouch();
							break;
						}
						if (action != 2 && action != 0) {
							break;
						}
						if (buttons[i][5] != 2) {
							pressKey(buttons[i][4]);
						}
						highlightButton(i);
						buttons[i][5] = 2;
						break;
					}
					// Reached for a row the touch misses, or for any row after the first hit: a
					// held key is released when the finger slides off.
					if (buttons[i][5] == 2) {
						releaseKey(buttons[i][4]);
					}
					buttons[i][5] = 1;
					break;
				// Tap button: touching only highlights it. Lifting inside presses the key, clears
				// the touch and queues the release for the next update, or defers all of that when
				// the row's delay column is positive.
				case 1:
					if (!hit && x >= buttons[i][0] && x <= buttons[i][0] + buttons[i][2] && y >= buttons[i][1]
							&& y <= buttons[i][1] + buttons[i][3]) {
						hit = true;
						if (action == 1) {
							if (buttons[i][7] > 0) {
								delayActive = true;
								delayAction = 1;
								delayTimer = buttons[i][7];
								delayedButton = i;
								delayedValue = 1;
								// Flags 7 replay all three steps when the delay ends: clear the
								// touch, set state 1 and queue the release.
								delayedFlags = 7;
								break;
							}
							pressKey(buttons[i][4]);
							clearTouch();
							buttons[i][5] = 1;
							markRelease(buttons[i][4]);
							highlightButton(i);
							break;
						}
						if (action != 2 && action != 0) {
							break;
						}
						highlightButton(i);
						buttons[i][5] = 2;
						break;
					}
					buttons[i][5] = 1;
					break;
				// Drag button: a move inside fires the key or starts its delay, and the row still
				// ends in state 2. A press only highlights it, and a lift does nothing.
				case 2:
					if (!hit && x >= buttons[i][0] && x <= buttons[i][0] + buttons[i][2] && y >= buttons[i][1]
							&& y <= buttons[i][1] + buttons[i][3]) {
						hit = true;
						if (action == 2) {
							if (buttons[i][7] > 0) {
								delayActive = true;
								delayAction = 1;
								delayTimer = buttons[i][7];
								delayedButton = i;
								delayedValue = 1;
								delayedFlags = 7;
							} else {
								pressKey(buttons[i][4]);
								clearTouch();
								markRelease(buttons[i][4]);
								buttons[i][5] = 1;
							}
						}
						if (action != 2 && action != 0) {
							break;
						}
						highlightButton(i);
						buttons[i][5] = 2;
						break;
					}
					buttons[i][5] = 1;
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * True while the row is held (state 2), or while it is the highlighted row back in state 1
	 * with the timer still running, so a tap button still reads as pressed just after the lift.
	 */
	public final boolean isPressed(int index) {
		if (buttons[index][5] != 2 && (index != highlightedButton || buttons[index][5] != 1 || highlightTimer <= 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Moves a row without changing its state or type.
	 */
	private void setButtonBounds(int index, int x, int y, int width, int height) {
		buttons[index][0] = x;
		buttons[index][1] = y;
		buttons[index][2] = width;
		buttons[index][3] = height;
	}

	private void setButtonBounds(int index, int[] bounds) {
		buttons[index][0] = bounds[0];
		buttons[index][1] = bounds[1];
		buttons[index][2] = bounds[2];
		buttons[index][3] = bounds[3];
	}

	private void clearButtonBounds(int index) {
		setButtonBounds(index, 0, 0, 0, 0);
	}

	/**
	 * Zeroes every column except the key code, so each row ends hidden, with type 0 and no delay.
	 */
	public final void resetButtons() {
		for (int i = 0; i < buttons.length; i++) {
			for (int j = 0; j < buttons[i].length; j++) {
				if (j != 4) {
					buttons[i][j] = 0;
				}
			}
		}
		highlightTimer = 0;
	}

	/**
	 * A timer of 1 lasts until the next handleButtons call, which clears highlightedButton.
	 */
	private void highlightButton(int index) {
		highlightedButton = index;
		highlightTimer = 1;
	}

	/**
	 * Picks the icon entry for region 10001, 10002 or 10003 from game state, or null when that
	 * shortcut should not show; any other id gives null. The first test for 10002 repeats the drag
	 * test update uses for button 0, and the 10003 test matches the one that places button 11.
	 */
	public static int[] buttonFramesFor(int id) {
		boolean statusReady = GameScreen.player.hasAttribute(2) && !GameScreen.hasActiveBlock();
		boolean objectUsable = GameScreen.activeObject != null && !GameScreen.activeObject.hasAttribute(128);
		switch (id) {
		case 10001:
			return shortcutIcons[0];
		case 10002:
			if (Unit.dragTarget != null && GameScreen.vibrateOn && GameScreen.player.stateGroup != 131072
					&& GameScreen.player.state != 4 && GameScreen.player.state != 6
					&& GameScreen.player.state != 2) {
				return shortcutIcons[2];
			}
			// Reached when the drag test fails. A tickStep of 512, or a ready status with a usable
			// active object, gives shortcutIcons[4]. Otherwise a finished game with player state
			// other than 302 gives shortcutIcons[3], and anything else gives null.
			if (GameScreen.tickStep != 512 && (!statusReady || !objectUsable)) {
				if (GameScreen.isFinished() && GameScreen.player.state != 302) {
					return shortcutIcons[3];
				}
				break;
			}
			return shortcutIcons[4];
		case 10003:
			if (GameScreen.aimLocked && (GameScreen.player.stats[49] & 1) != 0
					&& GameScreen.player.stateGroup == 65536 && GameScreen.player.state != 44
					&& !GameScreen.battleActive && GameScreen.player.getAnimId() != 463
					&& GameScreen.tickStep != 512 && !GameScreen.flickerOn && GameScreen.activeEvent == null
					&& GameScreen.tickStep != 512 || GameScreen.isAction(16) || GameScreen.tickStep == 1024) {
				return shortcutIcons[1];
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Drops all areas and sets focusedItem to -2, meaning no item.
	 */
	public final void clearAreas() {
		areaCount = 0;
		focusedItem = -2;
	}

	/**
	 * Appends one area; calls beyond 20 areas are ignored without error.
	 */
	private void addArea(int x, int y, int width, int height, int key) {
		if (areaCount < 20) {
			int offset = areaCount * 5;
			areas[offset] = x;
			areas[offset + 1] = y;
			areas[offset + 2] = width;
			areas[offset + 3] = height;
			areas[offset + 4] = key;
			areaCount++;
		}
	}

	private void addArea(int[] bounds) {
		// Uses key -25, like the menu list areas built in update.
		addArea(bounds[0], bounds[1], bounds[2], bounds[3], -25);
	}

	private int updateAreas() {
		return handleAreas(pointerX, pointerY, touchAction);
	}

	/**
	 * Returns the menu item under the point, -2 for none, or -1 outside update's final step or
	 * when the item is disabled (sign bit set). A press or move focuses the item; a lift fires the
	 * area's key only if it lands on the focused item, inside the area's strict bounds.
	 */
	private int handleAreas(int x, int y, int action) {
		if (!inUpdate) {
			return -1;
		}
		if (action == -1) {
			focusedItem = -2;
			return -2;
		}
		int item = -2;
		int offset = 0;
		boolean special = false;
		int i = 0;
		while (i < areaCount) {
			int areaX = areas[offset];
			int areaY = areas[offset + 1];
			int areaWidth = areas[offset + 2];
			int areaHeight = areas[offset + 3];
			offset += 5;
			// Areas are half-open: the right and bottom edges count as outside, unlike buttons.
			if (x < areaX || y < areaY || x >= areaX + areaWidth || y >= areaY + areaHeight) {
				i++;
				continue;
			}
			// On screen 6, items with codes 79 and 82 map straight to their area index; the other
			// areas are offset by menuScrollTop. Example: with a scroll of 3, area 1 gives item 4.
			if (GameScreen.screenId == 6) {
				special = (GameScreen.menuItems[i] & 0xfffffff) == 79 || (GameScreen.menuItems[i] & 0xfffffff) == 82;
			}
			item = special ? i : i + GameScreen.menuScrollTop;
			break;
		}
		if (item >= 0) {
			if ((GameScreen.menuItems[item] & 0x80000000) == Integer.MIN_VALUE) {
				return -1;
			}
			switch (action) {
			case 0:
			case 2:
				focusedItem = item;
				selectItem(item);
				break;
			case 1:
				if (focusedItem == item) {
					// Undoes the offset to find the area again: item 4 with a scroll of 3 is area
					// 1.
					int area = special ? item : item - GameScreen.menuScrollTop;
					int areaX = areas[area * 5];
					int areaY = areas[area * 5 + 1];
					int areaWidth = areas[area * 5 + 2];
					int areaHeight = areas[area * 5 + 3];
					// Uses the static pointer, which matches x and y when called from update, with
					// strict edges.
					if (pointerX > areaX && pointerY > areaY && pointerX < areaX + areaWidth
							&& pointerY < areaY + areaHeight) {
						if (GameScreen.busy) {
							// In the busy two-choice mode, item 0 maps to choice 1 and item 1 to
							// choice 0, the same mapping selectItem uses.
							GameScreen.choiceIndex = (item + 1) % 2;
						}
						itemChosen = true;
						pressKey(areas[area * 5 + 4]);
						markRelease(areas[area * 5 + 4]);
					}
					break;
				}
				// Lifting over an item other than the focused one cancels the touch without
				// firing.
				clearTouch();
				break;
			default:
				break;
			}
		} else if (focusedItem >= 0) {
			focusedItem = -2;
			selectItem(-2);
		}
		return item;
	}

	private void setRegion(int id, int[] bounds) {
		setRegion(id, bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	/**
	 * Inserts or updates a region by id. An entry with the same id is overwritten; failing that,
	 * the first entry without the used bit is reused; failing that, one is appended while fewer
	 * than 20 exist, and otherwise nothing is stored. Written entries get flags 3 (used and
	 * enabled), which also clears any pressed bit.
	 */
	private void setRegion(int id, int x, int y, int width, int height) {
		int slot = -1;
		int offset = 0;
		for (int i = 0; i < regionCount; i++) {
			if (regions[offset] == id) {
				slot = i;
				break;
			}
			offset += 6;
		}
		if (slot == -1) {
			int freeOffset = 0;
			for (int i = 0; i < regionCount; i++) {
				if ((regions[freeOffset + 5] & 1) == 0) {
					slot = i;
					break;
				}
				freeOffset += 6;
			}
		}
		if (slot == -1 && regionCount < 20) {
			slot = regionCount;
			regionCount++;
		}
		if (slot >= 0) {
			int base = slot * 6;
			regions[base] = id;
			regions[base + 1] = x;
			regions[base + 2] = y;
			regions[base + 3] = width;
			regions[base + 4] = height;
			regions[base + 5] = 3;
		}
		// keeps regions sorted by id for the lookup in isRegionPressed
		int first = 0;
		int[] swap = new int[6];
		// Exchange sort over the live entries, swapping whole six-int records; with at most 20
		// entries the quadratic cost stays small.
		for (int i = 0; i < regionCount - 1; i++) {
			int second = first + 6;
			for (int j = i + 1; j < regionCount; j++) {
				if (regions[first] > regions[second]) {
					System.arraycopy(regions, first, swap, 0, 6);
					System.arraycopy(regions, second, regions, first, 6);
					System.arraycopy(swap, 0, regions, second, 6);
				}
				second += 6;
			}
			first += 6;
		}
	}

	public final void clearRegions() {
		regionCount = 0;
	}

	/**
	 * Updates each region's pressed bit from the touch. Only regions with both the used and
	 * enabled bits take part, and the first one containing the point wins.
	 */
	private void handleRegions(int x, int y, int action) {
		if (!inUpdate) {
			return;
		}
		if (regionCount == 0) {
			return;
		}
		int offset = 0;
		regionTouchX = x;
		regionTouchY = y;
		hoveredRegion = -1;
		releasedRegionId = -1;
		switch (action) {
		case -1:
			// Pressed bits are cleared once when the touch ends; later no-touch frames do nothing.
			if (lastAction != -1) {
				lastAction = -1;
				for (int i = 0; i < regionCount; i++) {
					regions[offset + 5] &= ~4;
					offset += 6;
				}
				return;
			}
			break;
		case 0:
		case 2: {
			lastAction = action;
			boolean found = false;
			for (int i = 0; i < regionCount; i++) {
				if ((regions[offset + 5] & 1) != 0 && (regions[offset + 5] & 2) != 0) {
					int regionX = regions[offset + 1];
					int regionY = regions[offset + 2];
					int regionWidth = regions[offset + 3];
					int regionHeight = regions[offset + 4];
					if (!found && contains(x, y, regionX, regionY, regionWidth, regionHeight)) {
						// The first contact of a drag stores the start point, and later moves keep
						// it, so the delta is the offset since the finger landed. Example: landing
						// at x 100 and moving to 130 gives a dragDeltaX of 30.
						if (dragDeltaX == -9999 || dragDeltaY == -9999) {
							dragStartX = regionTouchX;
							dragStartY = regionTouchY;
						}
						dragDeltaX = regionTouchX - dragStartX;
						dragDeltaY = regionTouchY - dragStartY;
						regions[offset + 5] |= 4;
						found = true;
						hoveredRegion = i;
					} else {
						regions[offset + 5] &= ~4;
					}
				}
				offset += 6;
			}
			return;
		}
		case 1:
			dragDeltaX = -9999;
			dragDeltaY = -9999;
			lastAction = action;
			for (int i = 0; i < regionCount; i++) {
				if (releasedRegionId < 0 && (regions[offset + 5] & 1) != 0 && (regions[offset + 5] & 2) != 0
						&& contains(x, y, regions[offset + 1], regions[offset + 2], regions[offset + 3],
								regions[offset + 4])) {
					// Only the first region under the lift point is reported. Every pressed bit is
					// cleared, and the touch is consumed if any region was hit.
					releasedRegionId = regions[offset];
				}
				regions[offset + 5] &= ~4;
				offset += 6;
			}
			if (releasedRegionId >= 0) {
				clearTouch();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Binary search by id over the sorted table, then a test of the pressed bit; an unknown id
	 * gives false. Example with ids 10000 to 10003: asking for 10002 checks index 2 first and
	 * matches.
	 */
	public final boolean isRegionPressed(int id) {
		int low = 0;
		int high = regionCount;
		int found;
		while (true) {
			if (high <= low) {
				found = -1;
				break;
			}
			int mid = low + (high - low >> 1);
			int midId = regions[mid * 6];
			if (id > midId) {
				low = mid + 1;
				continue;
			}
			if (id >= midId) {
				found = mid;
				break;
			}
			high = mid;
		}
		if (found >= 0 && (regions[found * 6 + 5] & 4) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Turns the soft key flags into rows 12 and 13, both tap buttons. The left key uses layout
	 * object 2/5, or 22/0 on screens 19 and 30 when not busy. The right key uses 2/7; when
	 * rightSoftKeyDelayed is set and the game is not busy, it waits until 500 ms after the stamp,
	 * and row 13 is left as it was while waiting.
	 */
	private void updateSoftKeys() {
		if (leftSoftKeyVisible) {
			if (GameScreen.busy) {
				int[] softKeyRect = GameScreen.getObjectBounds(2, 5);
				setButton(12, softKeyRect[0], softKeyRect[1], softKeyRect[2], softKeyRect[3], 1);
			} else if (GameScreen.screenId != 19 && GameScreen.screenId != 30) {
				int[] softKeyRect = GameScreen.getObjectBounds(2, 5);
				setButton(12, softKeyRect[0], softKeyRect[1], softKeyRect[2], softKeyRect[3], 1);
			} else {
				int[] softKeyRect = GameScreen.getObjectBounds(22, 0);
				setButton(12, softKeyRect[0], softKeyRect[1], softKeyRect[2], softKeyRect[3], 1);
			}
		} else {
			hideButton(12);
		}
		if (rightSoftKeyVisible) {
			if (GameScreen.busy) {
				int[] softKeyRect = GameScreen.getObjectBounds(2, 7);
				setButton(13, softKeyRect[0], softKeyRect[1], softKeyRect[2], softKeyRect[3]);
				return;
			}
			if (!rightSoftKeyDelayed) {
				int[] softKeyRect = GameScreen.getObjectBounds(2, 7);
				setButton(13, softKeyRect[0], softKeyRect[1], softKeyRect[2], softKeyRect[3], 1);
				return;
			}
			// The call that consumes rightSoftKeyRestart only stamps the time and returns, so the
			// key can appear only on a later call at least 500 ms after it.
			if (rightSoftKeyRestart) {
				currentTime = System.currentTimeMillis();
				rightSoftKeyTime = currentTime;
				rightSoftKeyRestart = false;
				return;
			}
			currentTime = System.currentTimeMillis();
			if (currentTime - rightSoftKeyTime >= 500L) {
				int[] softKeyRect = GameScreen.getObjectBounds(2, 7);
				setButton(13, softKeyRect[0], softKeyRect[1], softKeyRect[2], softKeyRect[3], 1);
				return;
			}
		} else {
			hideButton(13);
		}
	}

	private static void setSoftKeys(boolean left, boolean right) {
		leftSoftKeyVisible = left;
		rightSoftKeyVisible = right;
	}

	/**
	 * Strict on all four edges, so a point on the border counts as outside.
	 */
	private static boolean contains(int px, int py, int x, int y, int width, int height) {
		if (px > x && py > y && px < x + width && py < y + height) {
			return true;
		}
		return false;
	}

	/**
	 * Maps the key recorded by pressKey to a pad frame number: -21 to -24 give 12 to 15, and -26
	 * to -29 give 16 to 19, skipping -25. Anything else, including -1 after releaseKey, gives 0.
	 */
	public static int pressedPadFrame() {
		switch (GameScreen.currentStage) {
		case -29:
			return 19;
		case -28:
			return 18;
		case -27:
			return 17;
		case -26:
			return 16;
		case -24:
			return 15;
		case -23:
			return 14;
		case -22:
			return 13;
		case -21:
			return 12;
		default:
			return 0;
		}
	}

	/**
	 * When GameConfig.rotated is set, the point is turned a quarter: (x, y) becomes (y,
	 * screenWidth - x). Example: with a width of 240, a touch at (10, 50) gives (50, 230).
	 */
	private static int[] toScreen(int x, int y) {
		int[] point = { x, y };
		if (GameConfig.rotated) {
			int rotatedX = point[1];
			point[1] = GameConfig.screenWidth - point[0];
			point[0] = rotatedX;
		}
		return point;
	}

	/**
	 * Stores the key in GameScreen.currentStage, which pressedPadFrame reads, before passing it to
	 * the game's keyPressed.
	 */
	private static void pressKey(int key) {
		GameScreen.currentStage = key;
		((Trig) control).keyPressed(key);
	}

	/**
	 * Resets currentStage to -1 whichever key is released.
	 */
	private static void releaseKey(int key) {
		GameScreen.currentStage = -1;
		((Trig) control).keyReleased(key);
	}

	/**
	 * Moves the selection to item unless GameScreen.inputLock is set. When busy, items 0 and 1 map
	 * to choices 1 and 0, and choiceChanged is raised only when the choice really changes;
	 * otherwise cursorIndex follows the item.
	 */
	private static void selectItem(int item) {
		if (GameScreen.inputLock != 0) {
			return;
		}
		if (GameScreen.busy) {
			if (GameScreen.choiceIndex != (item + 1) % 2) {
				GameScreen.choiceChanged = true;
				GameScreen.choiceIndex = (item + 1) % 2;
				return;
			}
		} else {
			GameScreen.cursorIndex = item;
		}
	}

	/**
	 * The right soft key stamp starts 500 ms in the past, so a delayed key whose time was never
	 * restamped shows on the first check; the pad region is 110 by 110.
	 */
	private TouchMenu(GameScreen gameControl) {
		int[] firstRect = { 0, 0, 0, 0 };
		int[] secondRect = { 0, 0, 0, 0 };
		rightSoftKeyTime = System.currentTimeMillis() - 500L;
		padWidth = 110;
		padHeight = 110;
		control = gameControl;
		pointerX = -9999;
		pointerY = -9999;
	}

	/**
	 * Creates the instance on the first call; later calls return it and ignore their argument.
	 */
	public static TouchMenu getInstance(GameScreen gameControl) {
		if (instance == null) {
			instance = new TouchMenu(gameControl);
		}
		return instance;
	}
}
