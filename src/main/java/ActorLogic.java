/**
 * The static helpers that run the actors (Unit): their per-frame update, state changes and event
 * dispatch, their movement against the tile grid and against each other, the lists of units in play,
 * and the geometry the units aim and collide with.
 *
 * Conventions the Unit code relies on:
 * - positions: posX/posY in pixels, fixedPosX/fixedPosY the same in fixed point (8 fraction bits);
 *   offsetX/offsetY the velocity and accelerationX/accelerationY the acceleration (setAcceleration), both fixed point;
 *   lastX/lastY the position before the last step and moveStepX/moveStepY that step (fixed point).
 * - a state is a group (stateGroup, a multiple of 65536) and a state within it (state); a pending
 *   state (pendingState, group | state) follows once the animation playing has ended.
 * - events: -3 restored as removed, -2 restored, -1 placed, 0 every frame, 1 state change asked
 *   (may be refused), 2 state entered, 3 and 4 flag bits added and removed, 7 may be attacked,
 *   8 may be targeted, 9 removed, 11 pushes the player as a solid, 1000 and up: commands.
 * - the tile grid has cells of 20 pixels: 2 and 3 liquid, 12 to 17 slopes, 20 and up solid.
 */
final class ActorLogic {
	// The value of pendingState when no state is pending.
	static final int NO_STATE = -86065491;

	// Surface height of the slope cells 12 to 17 at their left and right edge, from the cell's top.
	private static final int[] SLOPE_LEFT = {20, 0, 20, 10, 0, 10};
	private static final int[] SLOPE_RIGHT = {0, 20, 10, 0, 10, 20};

	private static int[] cellBuffer = new int[64];
	private static final int[] hitPoint = new int[2];
	private static final int[] slopePoint = new int[2];
	private static final int[] attackBox = new int[4];
	// Units one attack has already struck, so that it strikes each of them once.
	private static final Unit[] struck = new Unit[16];
	private static int struckCount;

	private ActorLogic() {
	}

	/*══════════════════════════════════════════════════════════
	 *  Geometry
	 *══════════════════════════════════════════════════════════*/

	/** The horizontal centre of the unit's bounds (its position while it has none). */
	static int centerX(Unit u) {
		if (u.bounds == null) {
			return u.posX;
		}
		return Unit.centerX(u.bounds);
	}

	/** The vertical centre of the unit's bounds (its position while it has none). */
	static int centerY(Unit u) {
		if (u.bounds == null) {
			return u.posY;
		}
		return Unit.centerY(u.bounds);
	}

	/** The length of the line between two points (the approximation the units measure with). */
	static int distance(int x1, int y1, int x2, int y2) {
		return Unit.gridDistance(x2 - x1, y2 - y1);
	}

	/**
	 * The animation that points along (dx, dy): base plus the number of steps of the given size
	 * the direction lies above or below the horizontal, with gravity turned over.
	 */
	static int headingToward(int dx, int dy, int base, int step) {
		return Unit.calcGridOffset(null, dx, dy, base, step);
	}

	/** The horizontal gap between the bounds of two units. */
	static int gapBetween(Unit a, Unit b) {
		return a.gapTo(b);
	}

	/** True when value lies between min and max, both included. */
	static boolean inRange(int value, int min, int max) {
		return value >= min && value <= max;
	}

	/** True when the point lies in the camera's view. */
	static boolean isPointOnScreen(int x, int y) {
		// Both edges count as on screen.
		return x >= GameScreen.offsetX && x <= GameScreen.offsetX + Screen.screenWidth
				&& y >= GameScreen.offsetY && y <= GameScreen.offsetY + Screen.screenHeight;
	}

	/**
	 * The cells a line crosses, from (x1, y1) to (x2, y2): element 0 holds their count, each
	 * other element a cell with its column in the high 16 bits and its row in the low 16 bits.
	 */
	static int[] tracePath(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// Samples the line every 5 pixels or less, a quarter of a cell, so the walk does not jump
		// over a cell along its main axis. From (0, 0) to (40, 10) that is 40 / 5 + 1 = 9 steps,
		// giving the cells in columns 0, 1 and 2 of row 0.
		int steps = Math.max(Math.abs(dx), Math.abs(dy)) / 5 + 1;
		// A line can cross about one cell per 20 pixels of |dx| + |dy|. The 4 spare slots cover
		// slot 0, which holds the count, and the cells at both ends. The loop below still grows
		// the buffer if this estimate falls short.
		int size = (Math.abs(dx) + Math.abs(dy)) / 20 + 4;
		if (cellBuffer.length < size) {
			cellBuffer = new int[size];
		}
		// The array handed back is the shared buffer, so the next call overwrites it. Read the
		// cells before tracing again.
		int[] cells = cellBuffer;
		int count = 0;
		int lastCell = 0;
		for (int i = 0; i <= steps; i++) {
			int x = x1 + dx * i / steps;
			int y = y1 + dy * i / steps;
			// Column 3, row 5 packs as 0x00030005. The row is masked to 16 bits so that it cannot
			// spill into the column.
			int cell = (x / 20 << 16) | (y / 20 & 0xffff);
			if (count == 0 || cell != lastCell) {
				// Grows before writing, because ++count writes one slot past the current count.
				if (count + 1 >= cells.length) {
					int[] grown = new int[cells.length << 1];
					System.arraycopy(cells, 0, grown, 0, cells.length);
					cells = cellBuffer = grown;
				}
				cells[++count] = cell;
				lastCell = cell;
			}
		}
		cells[0] = count;
		return cells;
	}

	/**
	 * Where the line from (x1, y1) to (x2, y2) first reaches the rectangle: its start when it
	 * starts inside, else the nearest point on the rectangle's sides; null when it misses.
	 */
	static int[] findNearestSide(int x1, int y1, int x2, int y2, int[] rect) {
		if (rect == null) {
			return null;
		}
		int dx = x2 - x1;
		int dy = y2 - y1;
		// the part of the line inside the rectangle, as fractions of 1 << 16 of its length
		long enter = 0;
		long leave = 1 << 16;
		int[] p = {-dx, dx, -dy, dy};
		// q is how far the start lies inside each side: left, right, top, bottom. This reads rect
		// as {left, top, right, bottom}.
		int[] q = {x1 - rect[0], rect[2] - x1, y1 - rect[1], rect[3] - y1};
		for (int i = 0; i < 4; i++) {
			// A line parallel to a side misses when its start is outside that side. Otherwise that
			// side sets no limit.
			if (p[i] == 0) {
				if (q[i] < 0) {
					return null;
				}
				continue;
			}
			long t = ((long) q[i] << 16) / p[i];
			if (p[i] < 0) {
				if (t > leave) {
					return null;
				}
				if (t > enter) {
					enter = t;
				}
			} else {
				if (t < enter) {
					return null;
				}
				if (t < leave) {
					leave = t;
				}
			}
		}
		// From (0, 10) to (100, 10) against {20, 0, 60, 20}: enter = (-20 << 16) / -100 = 13107,
		// so x = 100 * 13107 >> 16 = 19. The shift rounds down.
		hitPoint[0] = x1 + (int) (dx * enter >> 16);
		hitPoint[1] = y1 + (int) (dy * enter >> 16);
		// Shared array: the next call overwrites it.
		return hitPoint;
	}

	/**
	 * Where the line from (x1, y1) to (x2, y2) meets the surface of the tile in the cell under
	 * (x1, y1), as long as that point lies in rect; null when it does not.
	 */
	static int[] intersectSlope(int tile, int x1, int y1, int x2, int y2, int[] rect) {
		int left = x1 / 20 * 20;
		int top = y1 / 20 * 20;
		int ax = left;
		// The surface runs from the cell's left edge to its right edge. A tile that is not a slope
		// has both heights 0, so its surface is the top of the cell.
		int ay = top + surfaceLeft(tile);
		int bx = left + 20;
		int by = top + surfaceRight(tile);
		long rx = x2 - x1;
		long ry = y2 - y1;
		long sx = bx - ax;
		long sy = by - ay;
		long denom = rx * sy - ry * sx;
		// A line parallel to the surface never meets it.
		if (denom == 0) {
			return null;
		}
		// t is the fraction along the line and u the fraction along the surface, both scaled by 1
		// << 16. The point lies on both segments only when both fall in 0 to 1 << 16.
		long t = ((long) (ax - x1) * sy - (long) (ay - y1) * sx << 16) / denom;
		long u = ((long) (ax - x1) * ry - (long) (ay - y1) * rx << 16) / denom;
		if (t < 0 || t > 1 << 16 || u < 0 || u > 1 << 16) {
			return null;
		}
		int x = x1 + (int) (rx * t >> 16);
		int y = y1 + (int) (ry * t >> 16);
		if (rect != null && !Unit.pointInRect(x, y, rect)) {
			return null;
		}
		slopePoint[0] = x;
		slopePoint[1] = y;
		// Shared array: the next call overwrites it.
		return slopePoint;
	}

	/**
	 * True when the line from (x1, y1) to (x2, y2) meets the tile's surface in rect, or, with
	 * inside, when it ends under that surface.
	 */
	static boolean overlapsTile(int tile, int x1, int y1, int x2, int y2, int[] rect, boolean inside) {
		if (intersectSlope(tile, x1, y1, x2, y2, rect) != null) {
			return true;
		}
		if (!inside || tile < 12 || (rect != null && !Unit.pointInRect(x2, y2, rect))) {
			return false;
		}
		// The row comes from y2, so the surface is measured in the cell where the line ends.
		return y2 >= surfaceAt(tile, x2, y2 / 20);
	}

	/*══════════════════════════════════════════════════════════
	 *  Tiles
	 *══════════════════════════════════════════════════════════*/

	/** True for a cell a unit cannot pass: a slope or a solid cell. */
	static boolean isHighKind(int tile) {
		// Every tile from 12 up counts, 18 and 19 included.
		return tile >= 12;
	}

	/** True for the slope cells, whose floor lies inside the cell. */
	static boolean isFloorTile(int tile) {
		return tile >= 12 && tile <= 17;
	}

	/** True for a cell that stops a unit moving left into it: solid, or a slope high on its right. */
	static boolean isLeftWall(int tile) {
		// A height of 0 puts that edge at the top of the cell, which makes the edge full height. A
		// unit moving left meets the tile's right edge.
		return tile >= 20 || isFloorTile(tile) && surfaceRight(tile) == 0;
	}

	/** True for a cell that stops a unit moving right into it: solid, or a slope high on its left. */
	static boolean isRightWall(int tile) {
		return tile >= 20 || isFloorTile(tile) && surfaceLeft(tile) == 0;
	}

	private static int surfaceLeft(int tile) {
		return isFloorTile(tile) ? SLOPE_LEFT[tile - 12] : 0;
	}

	private static int surfaceRight(int tile) {
		return isFloorTile(tile) ? SLOPE_RIGHT[tile - 12] : 0;
	}

	// The height of the tile's surface at x, in the given row of cells.
	private static int surfaceAt(int tile, int x, int row) {
		// For tile 15 (10 on the left, 0 on the right) at x = 45 in row 2: inCell 5, giving 40 +
		// 10 + (0 - 10) * 5 / 20 = 48.
		int inCell = x - x / 20 * 20;
		int l = surfaceLeft(tile);
		return row * 20 + l + (surfaceRight(tile) - l) * inCell / 20;
	}

	/*══════════════════════════════════════════════════════════
	 *  Kinds of units
	 *══════════════════════════════════════════════════════════*/

	/** Units seen in depth: they place themselves by their zoom and are scaled by it. */
	static boolean isDepthKind(Unit u) {
		return u.hasTileFlag(13);
	}

	/** Units that fight the player: they can be targeted and have hit points. */
	static boolean isEnemy(Unit u) {
		return u != Unit.player && u.kind != 7 && u.hasTileFlag(2) && u.hasTileFlag(9);
	}

	/** An enemy still alive. */
	static boolean isHostile(Unit u) {
		return isEnemy(u) && !u.isDead() && u.getHitPoints() > 0;
	}

	/** A unit the player's attacks may pick. */
	static boolean isEligibleTarget(Unit u) {
		return u.canBeTargeted();
	}

	/** A unit in its fighting group, where its hurt and dying states lie. */
	static boolean isEngaged(Unit u) {
		return u.stateGroup == 65536;
	}

	/** A unit still being worked on (its meter is shown). */
	static boolean isBusy(Unit u) {
		return u.childrenReady;
	}

	static boolean isActive(Unit u) {
		return u.isActive();
	}

	static boolean isDead(Unit u) {
		return u.isDead();
	}

	static boolean isVisible(Unit u) {
		return u.isVisible();
	}

	static boolean isOnGround(Unit u) {
		return u.isOnGround();
	}

	/** True when the unit's bounds reach into the camera's view. */
	static boolean isOnScreen(Unit u) {
		return Unit.overlapsScreen(u.bounds);
	}

	/**
	 * The sheet of animations a unit of the given kind is drawn from, as the level gives it: the
	 * kind's own sheet, else the sheet its parameters name; -1 for none.
	 */
	static int sheetForKind(int kind, int[] params) {
		int sheet = -1;
		if (params != null) {
			switch (kind) {
				case 9:
				case 48:
				case 89:
					sheet = params[7];
					break;
				case 7:
				case 22:
				case 23:
				case 80:
					sheet = params[6];
					break;
				case 6:
					sheet = params[14];
					break;
				case 13:
					sheet = params[13];
					break;
				default:
					break;
			}
		}
		// A sheet in tileTypes outranks the one the parameters name.
		if (kind >= 0 && kind < GameScreen.tileTypes.length && GameScreen.tileTypes[kind] != -1) {
			sheet = GameScreen.tileTypes[kind];
		}
		return sheet;
	}

	/** The unit selected now (only the player and a few kinds act while there is one), or null. */
	static Unit findSelectedItem() {
		// Clears a selection that has since been removed.
		if (Unit.selectedUnit != null && Unit.selectedUnit.hasFlagBits(1048576)) {
			Unit.selectedUnit = null;
		}
		return Unit.selectedUnit;
	}

	/**
	 * True when the condition bits are set among the global flags: all of them when strict,
	 * any of them when not.
	 */
	static boolean checkCondition(int mask, boolean strict) {
		// A mask of 0 is always true when strict and always false when not.
		if (strict) {
			return (Unit.globalFlags & mask) == mask;
		}
		return (Unit.globalFlags & mask) != 0;
	}

	/*══════════════════════════════════════════════════════════
	 *  Units in play
	 *══════════════════════════════════════════════════════════*/

	/** Puts the unit in play: in the list of all units, once. */
	static void addEntity(Unit u) {
		for (int i = 0; i < Unit.playerUnitCount; i++) {
			if (Unit.playerUnits[i] == u) {
				return;
			}
		}
		// A full list drops the unit.
		if (Unit.playerUnitCount < Unit.playerUnits.length) {
			Unit.playerUnits[Unit.playerUnitCount++] = u;
		}
	}

	/** Puts a unit taken out with remove back in play; revive clears the removed flag remove set. */
	static void insert(Unit u, boolean revive) {
		// Without revive the removed flag stays, so isRegistered still answers false.
		if (revive) {
			u.removeState(1048576);
		}
		addEntity(u);
	}

	static void remove(Unit u) {
		u.remove();
	}

	/** True while the unit is in play. */
	static boolean isRegistered(Unit u) {
		// The removed flag outranks being listed.
		if (u.hasFlagBits(1048576)) {
			return false;
		}
		for (int i = 0; i < Unit.playerUnitCount; i++) {
			if (Unit.playerUnits[i] == u) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A new unit of the given kind at (x, y), in play: the kinds with a pool of spare units take
	 * one from it, the others are made new.
	 */
	static Unit spawn(int kind, int x, int y) {
		// Kinds -17 to 0 and 32 come from Unit.spawn; every other kind is made with a fresh set of
		// 20 parameters.
		if (kind <= 0 && kind >= -17 || kind == 32) {
			return Unit.spawn(kind, x, y, -1, 0, null);
		}
		int[] params = new int[20];
		params[0] = -1;
		params[1] = x;
		params[2] = y;
		params[3] = -1;
		return Unit.createSprite(kind, params);
	}

	/** Sets up what goes with a new player: gravity, no target, nothing held, the first weapon. */
	static void onPlayerCreated(Unit u) {
		// A gravity already set is kept. 768 is 3 pixels per frame per frame in fixed point.
		if (Unit.gravity == 0) {
			Unit.gravity = 768;
		}
		Unit.hover = null;
		Unit.heldUnit = null;
		if (u.stats[29] == 0) {
			setMode(u, 1);
		}
		// a new player starts with full hit points
		if (u.getMaxHealth() == 0) {
			u.setFullHitPoints(PLAYER_HIT_POINTS);
		}
	}

	static final int PLAYER_HIT_POINTS = 300;

	// The speed a jump leaves the ground with (fixed-point): about 48 px high under a gravity of 3 px per frame.
	static final int JUMP_SPEED = 17 << 8;

	/** The player's weapon (1 the first; 4, 8 and 16 the others): drops what the old one left out. */
	static void setMode(Unit u, int mode) {
		if (u.stats[29] != mode && u.children != null) {
			// Slots 10 and 11 are cleared only when the weapon changes.
			for (int slot = 10; slot <= 11 && slot < u.children.length; slot++) {
				if (u.children[slot] != null) {
					u.children[slot].remove();
					u.children[slot] = null;
				}
			}
		}
		u.stats[29] = mode;
	}

	/**
	 * Builds the drawing list (all units in play, in drawing order) and the list of units near the
	 * view, and counts the units seen in depth that can still be targeted.
	 */
	static void collectSortedEntities() {
		// The near area reaches half a screen past each edge. With a 240-pixel view at offsetX
		// 1000, it spans x 880 to 1360.
		int left = GameScreen.offsetX - (Screen.screenWidth >> 1);
		int top = GameScreen.offsetY - (Screen.screenHeight >> 1);
		int right = GameScreen.offsetX + Screen.screenWidth + (Screen.screenWidth >> 1);
		int bottom = GameScreen.offsetY + Screen.screenHeight + (Screen.screenHeight >> 1);
		Unit.unitCount = 0;
		Unit.actorCount = 0;
		Unit.allyUnitCount = 0;
		for (int i = 0; i < Unit.playerUnitCount; i++) {
			Unit u = Unit.playerUnits[i];
			if (u == null || u.hasFlagBits(1048576)) {
				continue;
			}
			// Units beyond the list's length are left out of drawing and of the near list.
			if (Unit.unitCount < Unit.neutralUnits.length) {
				Unit.neutralUnits[Unit.unitCount++] = u;
			}
			boolean near = u.bounds == null ? u.posX >= left && u.posX <= right && u.posY >= top && u.posY <= bottom
					: u.bounds[2] >= left && u.bounds[0] <= right && u.bounds[3] >= top && u.bounds[1] <= bottom;
			if (near && Unit.actorCount < Unit.activeUnits.length) {
				Unit.activeUnits[Unit.actorCount++] = u;
			}
			if (isDepthKind(u) && u.canBeTargeted()) {
				Unit.allyUnitCount++;
			}
		}
		// The bounds are inclusive. With no units, the last index is -1.
		Unit.sortUnits(Unit.neutralUnits, 0, Unit.unitCount - 1);
	}

	/**
	 * One frame of the world: reads the keys, then updates every unit in play that is awake, and
	 * takes out of play the spare units that ended or were let go; then rebuilds the lists.
	 */
	static void updateEntities() {
		Unit.updateInputs();
		for (int i = 0; i < Unit.playerUnitCount; i++) {
			Unit u = Unit.playerUnits[i];
			if (u == null) {
				continue;
			}
			// 1048576 marks a removed unit. 2097152 marks a spare one, which stays in play only
			// while it holds 4194304. Only the spare ones are taken out here.
			if (u.hasFlagBits(1048576) || u.hasFlagBits(2097152) && !u.hasFlagBits(4194304)) {
				if (u.hasFlagBits(2097152)) {
					u.remove();
					// Steps back so the same slot is read again after remove.
					i--;
				}
				continue;
			}
			// The wake check comes before the sleep test, so its outcome counts in this same
			// frame.
			u.wakeIfOnScreen();
			if (u.hasFlagBits(262144) || u.hasFlagBits(32)) {
				continue;
			}
			u.update();
			// The counters advance after update, so a state entered during update is seen at frame
			// 0.
			u.frame++;
			u.ticks++;
			u.stateTimer++;
		}
		collectSortedEntities();
	}

	/** What the player does before the frame is drawn: the camera follows it. */
	static void playerLogicUpdate() {
		if (GameScreen.activeGraphics != null && Unit.player != null) {
			GameScreen.activeGraphics.focusOn(Unit.player, 0);
		}
	}

	/** Empties the units of a level: the lists, the pools of spare units, the links to units. */
	static void resetAll() {
		Unit.reset();
		clearEffects();
		clearState();
	}

	/** Lets go of the pools of spare units (effects, shots, markers): the next level makes new ones. */
	static void clearEffects() {
		for (int i = 0; i < Unit.pools.length; i++) {
			Unit.pools[i] = null;
		}
	}

	/** Starts the units in play on their states anew: no frames spent in them yet. */
	static void resetFrames() {
		for (int i = 0; i < Unit.playerUnitCount; i++) {
			Unit u = Unit.playerUnits[i];
			if (u != null) {
				u.frame = 0;
				u.ticks = 0;
				u.stateTimer = 0;
			}
		}
	}

	/** Clears the keys and every link to a unit of the level that ended: target, held, selected. */
	static void clearState() {
		Unit.clearInputs(true);
		Unit.clearAimState();
		Unit.hover = null;
		Unit.heldUnit = null;
		Unit.selectedUnit = null;
	}

	/*══════════════════════════════════════════════════════════
	 *  States and events
	 *══════════════════════════════════════════════════════════*/

	/**
	 * Changes the unit to state (group, state): asks its logic first (event 1, which may refuse),
	 * keeps the state left in previousState, starts the frame counters anew, plays anim when it is
	 * not -1, sets next as the pending state when it is given, then enters the state (event 2).
	 * Returns false when the change was refused.
	 */
	static boolean moveTo(Unit u, int group, int state, int anim, int next) {
		// & binds tighter than |, so this is group | (state & 0xffff). The logic is asked before
		// anything changes, so a refusal leaves the unit exactly as it was.
		if (!handleEvent(u, 1, group | state & 0xffff, state)) {
			return false;
		}
		// Saved before the fields are overwritten. It packs the old group and state the same way
		// as pendingState.
		u.previousState = u.stateGroup & -65536 | u.state & 0xffff;
		u.stateGroup = group;
		u.state = state;
		// The counters are cleared before event 2, so the logic of the new state sees frame 0.
		u.frame = 0;
		u.ticks = 0;
		u.stateTimer = 0;
		if (anim != -1) {
			u.playAnim(anim);
		}
		// With NO_STATE, a state already pending stays pending.
		if (next != NO_STATE) {
			u.pendingState = next;
		}
		handleEvent(u, 2, group, state);
		return true;
	}

	/**
	 * Moves to the pending state once the animation playing has ended; a pending state of -1
	 * (0xffff) ends the unit instead.
	 */
	static void applyPendingMove(Unit u) {
		if (u.pendingState == NO_STATE) {
			return;
		}
		if (u.sprite != null && !u.sprite.isFinished()) {
			return;
		}
		int next = u.pendingState;
		// Cleared before moveTo, so a pending state set while entering the next state is kept. A
		// move that is refused is not tried again.
		u.pendingState = NO_STATE;
		if ((next & 0xffff) == 0xffff) {
			u.end();
			return;
		}
		// The high bits hold the group and the low 16 bits the state.
		moveTo(u, next & -65536, next & 0xffff, -1, NO_STATE);
	}

	/**
	 * Settles the unit for this frame where it stands: a shot checks the line it came along
	 * (lastX, lastY to here) for a wall, and a pending state follows its ended animation.
	 */
	static void updateActor(Unit u) {
		if (u.kind == -2 || u.kind == -8) {
			if (u.checkWallHit(true)) {
				return;
			}
		}
		applyPendingMove(u);
	}

	/**
	 * Hands an event to the logic of the unit's kind; returns what that logic answers (true when
	 * it has none). Commands (1000 and up) find their arguments and sender where runCommand kept
	 * them, as the unit logic reads them.
	 */
	static boolean handleEvent(Unit u, int event, int a, int b) {
		// No unit: answered as refused.
		if (u == null) {
			return false;
		}
		// Copied before dispatch, so every command handler reads the values of the latest
		// runCommand.
		if (event >= 1000) {
			Unit.cmdArg1 = Unit.lastArg1;
			Unit.cmdArg2 = Unit.lastArg2;
			Unit.partner = Unit.lastSender;
			Unit.lastAttacker = Unit.lastSender;
		}
		if (Unit.player == null && u.kind != 0 && u.kind != 26) {
			// the logic of the units works with the player: none acts before there is one
			return true;
		}
		switch (u.kind) {
			case 0:
			case 26:
				return playerEvent(u, event);
			case -2:
				if (event == 0) {
					u.updateProjectile();
				}
				return true;
			case -3:
				if (event == 0) {
					updateMarker(u);
				}
				return true;
			case -7:
				return u.handleTouch(event);
			case -8:
				if (event == 0) {
					updateShot(u);
				}
				return true;
			case -9:
				return u.onAction(event);
			case -13:
				return u.handleBlast(event);
			case -14:
				return u.tickPath(event);
			case 2:
				return u.handleTrigger(event);
			case 3:
				return u.handleEnterZone(event);
			case 4:
				return u.handleExitZone(event);
			case 6:
				return u.handleAction(event, a);
			case 7: {
				int code = u.params[3];
				if (code == 1 || code == 2 || code == 34 || code == 39) {
					return u.handleEvent(event, a);
				}
				if (u.isContainer()) {
					return u.handleContainer(event);
				}
				return u.handleSlide(event);
			}
			case 10:
				return u.handleDoor(event);
			case 11:
			case 71:
			case 94:
				return u.performAction(event, a, b);
			case 13:
				return u.handleElevator(event, a);
			case 42:
				return u.handleGrapplePoint(event, a);
			case 47:
				// the save point: its box (params[6], params[7]) touched, the checkpoint is written
				return u.writeSave(event);
			case 49:
				return u.handleConveyor(event);
			case 53:
				return u.handleEvent(event);
			case 77:
				return u.onEvent(event);
			default:
				if (event == 0) {
					applyPendingMove(u);
				}
				return true;
		}
	}

	/**
	 * Holds a grabbed unit at the player's front, facing the player (held), or lets it go.
	 */
	static boolean holdUnit(Unit u, boolean held) {
		Unit p = Unit.player;
		// A unit without bounds cannot be placed, so it is let go.
		if (!held || p == null || u.bounds == null) {
			if (Unit.heldUnit == u) {
				Unit.heldUnit = null;
			}
			return false;
		}
		Unit.heldUnit = u;
		u.clearSpeed();
		int half = u.bounds[2] - u.bounds[0] >> 1;
		u.setPosition(p.isMirrored() ? p.bounds[0] - half : p.bounds[2] + half, p.posY);
		u.faceTowards(p);
		return true;
	}

	/** True while the player holds the unit. */
	static boolean isHeld(Unit u) {
		return Unit.heldUnit == u;
	}

	// The player: its logic by the group of its state, and the commands that hurt it.
	private static boolean playerEvent(Unit u, int event) {
		switch (event) {
			case 0:
				updatePlayer(u);
				return true;
			case 2:
				enterPlayerState(u);
				return true;
			case -2:
				// restored at the checkpoint (GameScreen.restartLevel): it stands where the checkpoint put it
				resetPlayer(u);
				return true;
			case 1003:
			case 1006:
				u.addHitPoints(-Unit.cmdArg1);
				// The group test keeps repeated hits from restarting the death state.
				if (u.getHitPoints() <= 0 && u.stateGroup != 458752) {
					u.enterState(458752, 701);
				}
				return true;
			case 1034:
				// the weapon ran out on the ground: back to the first one
				setMode(u, 1);
				return true;
			default:
				return true;
		}
	}

	private static void updatePlayer(Unit u) {
		// The cells are probed before any state logic, so that logic reads this frame's
		// surroundings.
		probeTiles(u);
		checkCarrier(u);
		// While slots are set, the puzzle takes the whole frame: no target, no state logic, no
		// pending state.
		if (Unit.slotIds != null) {
			u.updatePuzzle();
			return;
		}
		u.chooseTarget(true);
		switch (u.stateGroup) {
			case 65536:
				u.updateMode();
				break;
			case 131072:
				// the fall so far, for the landing
				if (u.posY != u.lastY && (Unit.gravity >= 0) == (u.posY > u.lastY)) {
					u.stats[17] += Math.abs(u.posY - u.lastY);
				}
				// gravity while in the air; moving into the ground puts the feet on it
				updateVerticalMotion(u);
				u.checkHeadroom();
				u.checkLanding();
				break;
			case 393216:
				u.updateState();
				break;
			case 458752:
				// dead: once its animation has played, the screen of the player's death
				if (u.isLastFrame() && GameScreen.screenId == 19) {
					GameScreen.switchScreen(25);
				}
				break;
			default:
				break;
		}
		applyPendingMove(u);
	}

	// What a state of the player starts with: gravity in the air (a jump, 200, leaves the ground
	// against it), none on the ground.
	private static void enterPlayerState(Unit u) {
		switch (u.stateGroup) {
			case 131072:
				if (u.state == 200) {
					// The jump speed always points against gravity, 17 << 8 = 4352 fixed-point
					// units.
					u.offsetY = Unit.gravity >= 0 ? -JUMP_SPEED : JUMP_SPEED;
				}
				u.setAcceleration(u.accelerationX, Unit.gravity);
				break;
			case 65536:
				u.clearSpeedY();
				u.stats[17] = 0;
				if (u.state == 1) {
					// walking: speeds up the way it faces
					u.accelerateForward();
				} else if (u.state == 0 || u.state == 29) {
					u.clearSpeedX();
				}
				if (u.state == 5 || u.state == 29) {
					// landing and stopping: the animation shown plays once more, then the player stands
					u.playAnimThen(u.sprite.animId, 65536, 0);
				}
				break;
			case 458752:
				u.clearSpeed();
				break;
			default:
				break;
		}
	}

	// The cells around the player that its logic reads: under its feet, above its head, ahead.
	private static void probeTiles(Unit u) {
		boolean down = Unit.gravity >= 0;
		// With gravity turned over, the feet are at the top of the bounds and the head at the
		// bottom.
		int feet = down ? u.bounds[3] + 1 : u.bounds[1] - 1;
		int head = down ? u.bounds[1] - 1 : u.bounds[3] + 1;
		// The side cells are read 10 pixels above posY, on the head side.
		int sideY = down ? u.posY - 10 : u.posY + 10;
		Unit.groundTile = Unit.cellOf(u.posX, feet);
		Unit.leftFootTile = Unit.cellOf(u.bounds[0], feet);
		Unit.rightFootTile = Unit.cellOf(u.bounds[2], feet);
		Unit.currentTile = Unit.cellOf(u.posX, head);
		Unit.hoveredTile = Unit.currentTile;
		Unit.sideTile = Unit.cellOf(u.isMirrored() ? u.bounds[0] - 1 : u.bounds[2] + 1, sideY);
		Unit.leftLocked = isLeftWall(Unit.cellOf(u.bounds[0] - 1, sideY));
		Unit.rightLocked = isRightWall(Unit.cellOf(u.bounds[2] + 1, sideY));
	}

	// The player lets go of the carrier it was linked to once it no longer stands on it.
	private static void checkCarrier(Unit u) {
		int own = Unit.slotIndex(u.kind, 3);
		if (own < 0 || u.children == null || u.children[own] == null) {
			return;
		}
		Unit carrier = u.children[own];
		// Tolerance -10 accepts feet from 12 above the carrier's top down to 8 below it. This is
		// looser than attaching.
		if (!carrier.hasFlagBits(1048576) && standsOn(u, carrier, -10)) {
			return;
		}
		int slot = Unit.slotIndex(carrier.kind, 4);
		// The carrier side is cleared only while it still points back at this unit.
		if (slot >= 0 && carrier.children != null && carrier.children[slot] == u) {
			carrier.children[slot] = null;
		}
		u.children[own] = null;
	}

	// A target marker lives while the unit it marks still points at it.
	private static void updateMarker(Unit u) {
		Unit owner = u.children[0];
		// The marker ends (loses 4194304) as soon as its owner is removed or points at another
		// marker.
		int slot = owner == null ? -1 : Unit.slotIndex(owner.kind, 2);
		if (owner == null || owner.hasFlagBits(1048576) || slot < 0 || owner.children == null
				|| owner.children[slot] != u) {
			u.removeState(4194304);
			return;
		}
		u.updateMarker();
	}

	// A shot of the player: stops at walls, strikes the first unit it meets that can be attacked.
	private static void updateShot(Unit u) {
		if (u.stats[8] == 3 || u.stats[8] == 6) {
			// debris and smoke strike nothing
			return;
		}
		if (u.checkWallHit(false)) {
			return;
		}
		// Only the first unit met is struck. Event 7 is asked last because it runs the target's
		// logic.
		for (int i = 0; i < Unit.unitCount; i++) {
			Unit t = Unit.neutralUnits[i];
			if (t == u || t == Unit.player || t.kind == -2 || t.kind == -8 || t.bounds == null
					|| !Unit.rectsOverlap(u.bounds, t.bounds) || !t.canBeTargeted() || !handleEvent(t, 7, -1, -1)) {
				continue;
			}
			// The push goes away from the shot's centre.
			t.sendCommand(1002, u.stats[5], centerX(t) > centerX(u) ? 2560 : -2560, 0, u);
			// Shots of type 10 go on after striking.
			if (u.stats[8] != 10) {
				u.removeState(4194304);
			}
			return;
		}
	}

	/**
	 * The player's attack on the frame shown: every unit the frame's attack box reaches, that
	 * may be attacked, is struck once in this state.
	 */
	static void strikeTargets(Unit u) {
		// The list is reset on frame 0 of each state, before any early return, so every state
		// starts a fresh attack.
		if (u.frame == 0) {
			struckCount = 0;
		}
		if (u.getFont() == null) {
			return;
		}
		int[] box = u.offsetBounds(attackBox, 0);
		// A frame whose box has no width carries no attack.
		if (box[0] == box[2]) {
			return;
		}
		outer:
		for (int i = 0; i < Unit.unitCount; i++) {
			Unit t = Unit.neutralUnits[i];
			if (t == u || t.bounds == null || !Unit.rectsOverlap(box, t.bounds) || !t.canBeTargeted()) {
				continue;
			}
			for (int j = 0; j < struckCount; j++) {
				if (struck[j] == t) {
					continue outer;
				}
			}
			if (!handleEvent(t, 7, -1, -1)) {
				continue;
			}
			// The list is shared by all attackers and holds 16. Units past that are not recorded.
			if (struckCount < struck.length) {
				struck[struckCount++] = t;
			}
			t.sendCommand(1002, Screen.SWEEP_DAMAGE[Unit.difficulty], centerX(t) > centerX(u) ? 2560 : -2560, 0, u);
		}
	}

	/*══════════════════════════════════════════════════════════
	 *  Movement
	 *══════════════════════════════════════════════════════════*/

	/**
	 * One step of the unit's motion: the acceleration is added to the velocity and the velocity
	 * to the position; lastX/lastY keep where it was and moveStepX/moveStepY the step it made.
	 */
	static void updateMovement(Unit u) {
		u.lastX = u.posX;
		u.lastY = u.posY;
		// Velocity is updated before position. From rest with acceleration 768, the first step
		// moves 768 fixed-point units, which is 3 pixels.
		u.offsetX += u.accelerationX;
		u.offsetY += u.accelerationY;
		u.moveStepX = u.offsetX;
		u.moveStepY = u.offsetY;
		// lastX/lastY are still updated, so a unit that stands still reports a step of 0.
		if (u.moveStepX == 0 && u.moveStepY == 0) {
			return;
		}
		u.fixedPosX += u.moveStepX;
		u.fixedPosY += u.moveStepY;
		// Pixel positions are always taken from the fixed-point ones. resetPhysics brings them
		// back in line.
		u.posX = u.fixedPosX >> 8;
		u.posY = u.fixedPosY >> 8;
		u.syncPosition();
	}

	/**
	 * Checks the edge the unit moved towards for a wall. Unit.blockedLeft/blockedRight tell which
	 * side met one, Unit.wallCell the wall's cell and Unit.wallHitY the height it was met at;
	 * with stop, the unit is put back against the wall and stops.
	 */
	static void updateHorizontalMotion(Unit u, boolean stop) {
		Unit.blockedLeft = false;
		Unit.blockedRight = false;
		if (u.bounds == null) {
			return;
		}
		int dx = u.posX - u.lastX;
		if (dx == 0) {
			// A unit pushing against a wall without moving still tests the side it heads for.
			dx = u.offsetX;
		}
		if (dx == 0) {
			return;
		}
		boolean right = dx > 0;
		int edge = right ? u.bounds[2] : u.bounds[0];
		int top = u.bounds[1] + 1;
		int bottom = u.bounds[3] - 1;
		// Samples the edge every 20 pixels and always tests the last row, bottom - 1.
		for (int y = top; ; y += 20) {
			if (y > bottom) {
				y = bottom;
			}
			int tile = Unit.cellOf(edge, y);
			if (right ? isRightWall(tile) : isLeftWall(tile)) {
				if (right) {
					Unit.blockedRight = true;
				} else {
					Unit.blockedLeft = true;
				}
				Unit.wallCell = tile;
				Unit.wallHitY = y;
				break;
			}
			if (y >= bottom) {
				break;
			}
		}
		if (stop && (Unit.blockedLeft || Unit.blockedRight)) {
			// The edge is set just outside the wall's cell. Moving right with edge 105 puts it at
			// 99, a move of -6. Moving left with edge 95 puts it at 100, a move of +5.
			int wall = right ? edge / 20 * 20 - 1 : edge / 20 * 20 + 20;
			u.setX(u.posX + wall - edge);
			u.clearSpeedX();
		}
	}

	/**
	 * The vertical part of the unit's motion: off the ground gravity pulls it; moving into the
	 * ground it lands on it.
	 */
	static void updateVerticalMotion(Unit u) {
		if (!u.isOnGround()) {
			u.setAcceleration(u.accelerationX, Unit.gravity);
			return;
		}
		boolean down = Unit.gravity >= 0;
		// Only when still or moving into the ground. Vertical speed is cleared whether or not the
		// feet needed moving.
		if (down ? u.offsetY >= 0 : u.offsetY <= 0) {
			if (Unit.isSolidAt(u.posX, down ? u.bounds[3] - 1 : u.bounds[1] + 1)) {
				if (down) {
					fallToGround(u);
				} else {
					seekCeiling(u);
				}
			}
			u.clearSpeedY();
		}
	}

	/**
	 * How far the unit's feet are below the ground surface under it (negative: above it); 0 when
	 * there is no ground within a few cells.
	 */
	static int groundOffset(Unit u) {
		int x = u.posX;
		int feet = u.bounds[3];
		// Positive means sunk in. Feet at 105 on a solid cell spanning 100 to 119, with free space
		// above, give 5.
		int row = (feet - 1) / 20;
		int tile = Unit.cellOf(x, feet - 1);
		if (isHighKind(tile)) {
			// sunk in: up to the top of the solid cells
			for (int steps = 0; steps < 8 && row > 0 && isHighKind(Unit.cellOf(x, (row - 1) * 20)); steps++) {
				row--;
				tile = Unit.cellOf(x, row * 20);
			}
			return feet - surfaceAt(tile, x, row);
		}
		// Searches 16 rows down. A 0 result can mean the unit stands exactly on the surface as
		// well as that no ground was found.
		for (int r = feet / 20; r < feet / 20 + 16; r++) {
			tile = Unit.cellOf(x, r * 20);
			if (isHighKind(tile)) {
				return feet - surfaceAt(tile, x, r);
			}
		}
		return 0;
	}

	/** Puts the unit's feet on the ground surface under it (or lifts them out of the ground). */
	static void fallToGround(Unit u) {
		if (u.bounds == null) {
			return;
		}
		int offset = groundOffset(u);
		if (offset != 0) {
			u.setY(u.posY - offset);
		}
	}

	/** Puts the unit's top against the ceiling above it (or moves it down out of the ceiling). */
	static void seekCeiling(Unit u) {
		if (u.bounds == null) {
			return;
		}
		int x = u.posX;
		int top = u.bounds[1];
		int row = top / 20;
		int ceiling;
		if (isHighKind(Unit.cellOf(x, top))) {
			for (int steps = 0; steps < 8 && isHighKind(Unit.cellOf(x, (row + 1) * 20)); steps++) {
				row++;
			}
			ceiling = (row + 1) * 20;
		} else {
			int r = row;
			// Searches 16 rows up. With no ceiling found, the unit is left where it is.
			while (r > row - 16 && !isHighKind(Unit.cellOf(x, r * 20))) {
				r--;
			}
			if (r == row - 16) {
				return;
			}
			ceiling = (r + 1) * 20;
		}
		u.setY(u.posY + ceiling - top);
	}

	/**
	 * A unit moving only up or down stops on what it meets: another block, or the ground or
	 * ceiling of the tiles.
	 */
	static void resolveCollisions(Unit u) {
		if (u.offsetY == 0 || u.bounds == null) {
			return;
		}
		boolean down = u.offsetY > 0;
		for (int i = 0; i < Unit.playerUnitCount; i++) {
			Unit other = Unit.playerUnits[i];
			// Blocks (kind 7) are tested before the tiles, and only the first one overlapped.
			if (other == u || other.kind != 7 || other.bounds == null || !Unit.rectsOverlap(u.bounds, other.bounds)) {
				continue;
			}
			if (down) {
				u.setY(u.posY - (u.bounds[3] - other.bounds[1]));
			} else {
				u.setY(u.posY + (other.bounds[3] - u.bounds[1]));
			}
			u.clearSpeedY();
			return;
		}
		if (down && Unit.isSolidAt(u.posX, u.bounds[3])) {
			fallToGround(u);
			u.clearSpeedY();
		} else if (!down && Unit.isSolidAt(u.posX, u.bounds[1])) {
			seekCeiling(u);
			u.clearSpeedY();
		}
	}

	/** Resets the unit's motion: no velocity, no acceleration, no step, standing where it is. */
	static void resetPhysics(Unit u) {
		u.clearSpeed();
		u.moveStepX = 0;
		u.moveStepY = 0;
		u.lastX = u.posX;
		u.lastY = u.posY;
		u.fixedPosX = u.posX << 8;
		u.fixedPosY = u.posY << 8;
		u.fallTime = 0;
	}

	/*══════════════════════════════════════════════════════════
	 *  Carriers and riders
	 *══════════════════════════════════════════════════════════*/

	// True when the rider stands on the top of the carrier, within tolerance above it.
	private static boolean standsOn(Unit rider, Unit carrier, int tolerance) {
		if (rider.bounds == null || carrier.bounds == null) {
			return false;
		}
		// Touching edges do not count as overlap.
		if (rider.bounds[2] <= carrier.bounds[0] || rider.bounds[0] >= carrier.bounds[2]) {
			return false;
		}
		if (Unit.gravity >= 0) {
			int feet = rider.bounds[3];
			int top = carrier.bounds[1];
			// The rider must not be moving away. With tolerance 0 and top 100, feet from 98 to 108
			// count.
			return rider.offsetY >= 0 && feet >= top + tolerance - 2 && feet <= top + 8;
		}
		int head = rider.bounds[1];
		int bottom = carrier.bounds[3];
		return rider.offsetY <= 0 && head <= bottom - tolerance + 2 && head >= bottom - 8;
	}

	/**
	 * The player as the rider of a carrier (a platform, a block): the rider moves with the
	 * carrier's last step (carry), is linked while it stands on the carrier (link; tolerance how
	 * far above its top still counts) and unlinked when not, and, with solid, the carrier's
	 * sides push the player while it does not ride.
	 */
	static void linkNearbyTarget(Unit u, boolean link, boolean carry, boolean solid, int tolerance) {
		Unit p = Unit.player;
		int slot = Unit.slotIndex(u.kind, 4);
		if (p == null || slot < 0 || u.children == null || slot >= u.children.length) {
			return;
		}
		int own = Unit.slotIndex(p.kind, 3);
		Unit rider = u.children[slot];
		// Moves the rider of the last frame, before the links are made anew.
		if (carry && rider != null) {
			int dx = u.posX - u.lastX;
			int dy = u.posY - u.lastY;
			if (dx != 0 || dy != 0) {
				rider.setPosition(rider.posX + dx, rider.posY + dy);
			}
		}
		boolean on = link && standsOn(p, u, tolerance);
		if (on) {
			u.children[slot] = p;
			if (own >= 0) {
				p.children[own] = u;
			}
		} else if (rider == p) {
			u.children[slot] = null;
			if (own >= 0 && p.children[own] == u) {
				p.children[own] = null;
			}
		}
		// The sides push only while the player does not ride.
		if (solid && !on && u.bounds != null) {
			u.moveAndCollide(false, true, u.bounds, false);
		}
	}

	/** The carrier lets go of its rider. */
	static void releaseSlots(Unit u) {
		int slot = Unit.slotIndex(u.kind, 4);
		if (slot < 0 || u.children == null || u.children[slot] == null) {
			return;
		}
		Unit rider = u.children[slot];
		int own = Unit.slotIndex(rider.kind, 3);
		if (own >= 0 && rider.children != null && rider.children[own] == u) {
			rider.children[own] = null;
		}
		u.children[slot] = null;
	}

	/** Links the unit to the carrier it stands on, if there is one. */
	static void attach(Unit u) {
		for (int i = 0; i < Unit.playerUnitCount; i++) {
			Unit carrier = Unit.playerUnits[i];
			if (carrier == u || carrier.children == null || carrier.hasFlagBits(1048576)) {
				continue;
			}
			int slot = Unit.slotIndex(carrier.kind, 4);
			// Tolerance 0, and only the first carrier found.
			if (slot < 0 || !standsOn(u, carrier, 0)) {
				continue;
			}
			carrier.children[slot] = u;
			int own = Unit.slotIndex(u.kind, 3);
			if (own >= 0 && u.children != null) {
				u.children[own] = carrier;
			}
			return;
		}
	}

	/** Takes the unit out of every link to the player: what it carries of the player, held, grabbed. */
	static void unlink(Unit u) {
		Unit p = Unit.player;
		if (Unit.heldUnit == u) {
			Unit.heldUnit = null;
		}
		if (p == null || p.children == null) {
			return;
		}
		// Clears every slot of the player that points at the unit.
		for (int i = 0; i < p.children.length; i++) {
			if (p.children[i] == u) {
				p.children[i] = null;
			}
		}
		if (p.parent == u) {
			p.parent = null;
		}
		releaseSlots(u);
	}

	/** The unit lets go of the player it holds. */
	static void releaseHeld(Unit u) {
		Unit p = Unit.player;
		if (p != null && p.parent == u) {
			p.parent = null;
		}
		if (u.children != null && u.children.length > 0 && u.children[0] == p) {
			u.children[0] = null;
		}
	}

	/** The unit drops what it carries. */
	static void releaseCarried(Unit u) {
		if (u.children == null || u.children.length == 0 || u.children[0] == null) {
			return;
		}
		Unit carried = u.children[0];
		if (carried.parent == u) {
			carried.parent = null;
		}
		u.children[0] = null;
	}

	/** Sets the player back to standing still: no motion, no carrier, nothing held, no keys. */
	static void resetPlayer(Unit u) {
		resetPhysics(u);
		u.pendingState = NO_STATE;
		int own = Unit.slotIndex(u.kind, 3);
		if (own >= 0 && u.children != null && u.children[own] != null) {
			Unit carrier = u.children[own];
			int slot = Unit.slotIndex(carrier.kind, 4);
			if (slot >= 0 && carrier.children != null && carrier.children[slot] == u) {
				carrier.children[slot] = null;
			}
			u.children[own] = null;
		}
		Unit.heldUnit = null;
		Unit.requestReset();
	}

	/**
	 * Brings along the units that follow u (whose parent it is) and the unit it holds: moved by
	 * its last step (carry), or put where it is.
	 */
	static void updateFollowers(Unit u, boolean carry) {
		// Taken once from u's last step, so every follower moves by the same amount.
		int dx = u.posX - u.lastX;
		int dy = u.posY - u.lastY;
		for (int i = 0; i < Unit.playerUnitCount; i++) {
			Unit f = Unit.playerUnits[i];
			if (f == u || f.parent != u) {
				continue;
			}
			if (carry) {
				f.setPosition(f.posX + dx, f.posY + dy);
			} else {
				f.setPosition(u.posX, u.posY);
				f.clearSpeed();
			}
		}
		// The held unit is placed after the followers, and only for the player.
		if (Unit.heldUnit != null && u == Unit.player) {
			holdUnit(Unit.heldUnit, true);
		}
	}

	/*══════════════════════════════════════════════════════════
	 *  The player's moves
	 *══════════════════════════════════════════════════════════*/

	/** True when the player's target is an enemy close enough in front of it to be grabbed. */
	static boolean canGrab(Unit u) {
		Unit h = Unit.hover;
		// Only kind 11, less than 10 pixels apart vertically and less than 40 apart horizontally.
		return h != null && h.kind == 11 && h.canBeTargeted() && !h.isDead() && u.isFacing(h)
				&& Math.abs(h.posY - u.posY) < 10 && u.gapTo(h) < 40;
	}

	/**
	 * Steps the unit up onto a wall one cell high in front of it, when there is room above;
	 * returns false when there is none to climb.
	 */
	static boolean tryClimb(Unit u) {
		if (u.bounds == null) {
			return false;
		}
		boolean left = u.isMirrored();
		int x = left ? u.bounds[0] - 1 : u.bounds[2] + 1;
		int feet = u.bounds[3] - 1;
		int tile = Unit.cellOf(x, feet);
		if (!(left ? isLeftWall(tile) : isRightWall(tile))) {
			return false;
		}
		int stepTop = feet / 20 * 20;
		int height = u.bounds[3] - u.bounds[1];
		// Tests the cells above the step, up to the unit's height, in front of it and in its own
		// column.
		for (int y = stepTop - 1; y > stepTop - height; y -= 20) {
			if (isHighKind(Unit.cellOf(x, y)) || isHighKind(Unit.cellOf(u.posX, y))) {
				return false;
			}
		}
		// Feet at 119 give stepTop 100, so the unit rises 20 and moves 4 forwards.
		u.setPosition(u.posX + (left ? -4 : 4), u.posY - (u.bounds[3] - stepTop));
		return true;
	}

	/*══════════════════════════════════════════════════════════
	 *  Drawing
	 *══════════════════════════════════════════════════════════*/

	/** Draws the unit's animation at its place in the camera's view. */
	static void drawSprite(Unit u) {
		if (u.sprite == null) {
			return;
		}
		// Screen position is the world position minus the camera offset.
		u.sprite.posX = u.posX - GameScreen.offsetX;
		u.sprite.posY = u.posY - GameScreen.offsetY;
		u.sprite.draw();
	}

	/** A glow of the given colour (with its alpha) at (x, y) on the screen. */
	static void showEffect(int x, int y, int color) {
		Trig.setColorValue(color);
		// Spans 10 pixels, starting at x and centred on y.
		Trig.fillArea(Trig.graphics, x, y - 5, 10, 10);
	}
}
