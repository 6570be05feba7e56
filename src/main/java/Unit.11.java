final class Unit implements Updatable, Screen, LookupTables {
	static int objectCount;
	static Unit[] objects;
	static Unit[] pendingObjects;
	static int activeCount;
	static Unit[] activeObjects;
	static Unit[] drawList;
	static Unit player;
	static Unit focus;
	static int[] scratchInts = new int[4];
	static boolean initialized = false;
	public static boolean paused;
	public static boolean alwaysAttack;
	public static boolean attackMode;
	public static boolean autoAttack;
	public static boolean autoPlay;
	public static boolean autoSave;
	public static boolean altHeld;
	public static boolean buildMode;
	public static boolean allowMove;
	public static boolean confirmPressed;
	public static boolean allowJump;
	public static boolean boostHeld;
	public static int frameCounter;
	public static int[] tempInts = new int[4];
	int offsetX;
	int offsetY;
	int width;
	int height;
	public static int selectedIndex = -1;
	public boolean dirty = false;
	int marker = -86065491;
	int kind;
	int posX;
	int posY;
	int timer;
	int depth;
	int linkedFlags;
	int[] vars;
	int[] params = null;
	Unit[] targets = null;
	int[] bounds;
	int state;
	int subState;
	public int ticks;
	Sprite sprite;
	static int[] cursor = new int[2];
	static int scrollX;
	static int scrollY;
	static int shakeTimer;
	static boolean locked;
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

	public final boolean handleTrigger(int event) {
		switch (event) {
		case -1:
			if (targets[0] == null) {
				if (params[8] > 0) {
					targets[0] = findById(params[8]);
				} else {
					targets[0] = Game.defaultTarget;
				}
			}
			return true;
		case 0: {
			if (player.state == 458752) {
				return true;
			}
			if (params[13] > -1) {
				int passed = 0;
				if (player.isIdle() && intersects(player.bounds, bounds)) {
					waitTicks++;
					if (World.checkCondition(params[12], true)) {
						passed = 1;
					}
					Game.busy = true;
				}
				if (passed != 0) {
					waitTicks = 0;
					Game.busy = false;
					complete();
				} else if (waitTicks > 20) {
					// gave up waiting for the condition: show the failure message instead
					waitTicks = 0;
					Game.busy = false;
					Game.showMessage(Game.getMessage(params[13]), false, true, false);
					complete();
				}
			}
			Unit target = targets[0];
			boolean needsIdle = hasFlag(32);
			switch (subState) {
			case 0: {
				Game.promptType = 0;
				boolean inside = false;
				boolean result;
				if (params[3] == 5) {
					if (intersects(Game.viewBounds, bounds)) {
						result = true;
						inside = result;
					}
				} else if (intersects(target.bounds, bounds)) {
					if (needsIdle) {
						result = player.isIdle();
					} else {
						result = true;
					}
					inside = result;
				}
				if (inside) {
					setSubState(1);
				}
				break;
			}
			case 1: {
				Game.promptType = params[12];
				if (params[3] != 5 && (needsIdle && !player.isIdle() || !intersects(target.bounds, bounds))) {
					setSubState(0);
					return true;
				}
				if ((params[12] & 0x10) != 0) {
					promptShown = true;
				} else if ((params[12] & 0x200) != 0) {
					altPromptShown = true;
				}
				if ((1 & (needsIdle && !target.isIdle() ? 0 : 1) & (params[12] != 0 && !World.checkCondition(params[12], false) ? 0 : 1)) != 0) {
					sendCommand(1004, 0, 0, 0, this);
					break;
				}
				if (!hasFlag(64) && !hasFlag(128)) {
					break;
				}
				if (hasFlag(64)) {
					setInputEnabled(false);
				}
				Unit child;
				if ((child = getChild(0)) != null) {
					int y = targets[0].bounds[1] - 30;
					if (Game.flipped && player.hasStatus(33554432)) {
						y = targets[0].bounds[3] + 30;
					}
					child.setPosition(targets[0].posX, y);
					child.activate();
				}
				break;
			}
			case 2:
				if (!hasFlag(256) && !intersects(target.bounds, bounds) || hasFlag(256) && !switchOn) {
					setSubState(0);
				}
				break;
			default:
				break;
			}
			break;
		}
		case 2:
			switch (subState) {
			case 1: {
				if (!hasFlag(64) && !hasFlag(128)) {
					break;
				}
				if (hasFlag(64)) {
					setInputEnabled(false);
				}
				// index of the lowest set bit among the first nine condition bits
				int bit = 1;
				int index = 0;
				for (; index < 9 && (params[12] & bit) == 0; bit <<= 1, index++) {}
				int y = targets[0].bounds[1] - 30;
				if (Game.flipped && player.hasStatus(33554432)) {
					y = targets[0].bounds[3] + 30;
				}
				index += 2;
				if (bit == 512) {
					index = 186;
				}
				spawnAt(targets[0].posX, y, index, 0);
				break;
			}
			default:
				break;
			}
			break;
		case 1004:
			if (params[11] > 0) {
				Game.promptType = 0;
				Unit next;
				if ((next = findEvent(params[11])) != null) {
					next.runEventChain(this);
				} else {
					boolean first = hasFlag(2);
					if (hasFlag(1)) {
						Game.closeDialog();
					}
					boolean second = hasFlag(4);
					boolean third = hasFlag(8);
					Game.showMessage(Game.getMessage(params[11]), first, second, third);
				}
			}
			if (hasFlag(16)) {
				setSubState(2);
			} else {
				complete();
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
			switch (subState) {
			case 2:
				complete();
				break;
			default:
				break;
			}
			break;
		default:
			return true;
		}
		switch (subState) {
		case 0: {
			int touched = 0;
			if (params[3] == 0 && intersects(player.bounds, bounds)) {
				if (Game.effectsMode) {
					Game.playEffect(14);
				} else {
					Game.playSound(26);
				}
				touched = 1;
			}
			if ((touched & (player.state != 458752 ? 1 : 0)) != 0) {
				player.setSubState(1);
				player.setFlag(16384);
				setSubState(2);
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
			switch (subState) {
			case 2:
				complete();
				break;
			default:
				break;
			}
			break;
		default:
			return true;
		}
		switch (subState) {
		case 0: {
			int touched = 0;
			if (params[3] == 0 && intersects(player.bounds, bounds)) {
				touched = 1;
			}
			if ((touched & (player.state != 458752 ? 1 : 0)) != 0) {
				if (player.isIdle()) {
					player.setState(65536, 0);
				}
				player.clearFlag(16384);
				setSubState(2);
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
				clearStatus(32);
				return true;
			case 3:
				setStatus(32);
				if (sender != null && sender.kind == 13 && sender.subState == 2) {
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
				World.handleEvent(this, 1029, -1, -1);
				return true;
			}
			case 5: {
				World.handleEvent(this, 1022, -1, -1);
				return true;
			}
			case 6:
				clearStatus(128);
				return true;
			case 7:
				setStatus(128);
				return true;
			case 8: {
				int closeFirst = arg2 != 0 ? 1 : 0;
				boolean first = (arg3 & 1) != 0;
				if (closeFirst != 0) {
					Game.closeDialog();
				}
				Game.showMessage(Game.getMessage(arg1), first, (arg3 & 2) != 0, true);
				return true;
			}
			case 9: {
				cutsceneActive = true;
				Unit overlay = World.spawn(-6, 0, 0);
				overlay.setPosition(Game.cameraX, Game.cameraY);
				overlay.setState(14, -86065491);
				overlay.vars = new int[14];
				overlay.setFlag(1 << arg1);
				if (arg2 == 1) {
					overlay.setFlag(32);
				} else if (Game.stageId != 19) {
					Game.playSound(26);
					overlay.setFlag(16);
				}
				if (arg1 <= 1) {
					overlay.vars[4] = arg3 << 8;
					return true;
				}
				overlay.vars[5] = arg3 << 8;
				return true;
			}
			case 10:
				if (!Game.skipping) {
					if (fade != null) {
						fade.remove();
					}
					Unit newFade = World.spawn(-6, 0, 0);
					newFade.state = 1;
					newFade.subState = arg1 == 0 ? 1 : arg1;
					newFade.vars = new int[14];
					newFade.vars[10] = arg2;
					newFade.vars[9] = (arg2 << 8) / newFade.subState;
					newFade.vars[8] = switchOn ? -86065491 : -1;
					newFade.timer = arg3;
					fade = newFade;
				}
				return true;
			case 11:
				if (fade != null) {
					fade.state = 2;
					fade.subState = arg1;
					fade.ticks = 0;
					int level = fade.vars[10];
					fade.vars[9] = (level << 8) / fade.subState;
				}
				return true;
			case 12:
				if (World.isRegistered(this)) {
					World.handleEvent(this, -1, 0, 0);
					setState(0, 1);
				}
				clearStatus(1310880);
				return true;
			case 13:
			case 91:
				Game.levelComplete = true;
				if (Game.unlockedLevels[levelIndex] <= Game.level) {
					Game.unlockedLevels[levelIndex] = Game.level + 1 > 6 ? 6 : Game.level + 1;
				}
				if (Game.level < 6) {
					for (int index = 0; index < saveBuffer.length; index++) {
						saveBuffer[index] = 0;
					}
					Game.saveSlot = -1;
					Storage.write(saveBuffer, 2, Game.saveSlot);
					Game.saveProgress();
				}
				Game.setLevel(Game.level < 6 ? Game.level + 1 : 6);
				Game.reset();
				Game.setScreen(31);
				return true;
			case 14:
				if (arg1 == -1) {
					Game.scrollSpeed = 0;
					Game.scroller.clearFlag(linkedFlags);
					stopMoving();
					clearFlag(46);
					return true;
				}
				if (arg1 == 0) {
					Game.scrollSpeed = -3;
					if (arg2 != 0) {
						Game.scrollSpeed = -arg2;
					}
					setFlag(4);
				} else if (arg1 == 3) {
					Game.scrollSpeed = 3;
					if (arg2 != 0) {
						Game.scrollSpeed = arg2;
					}
					setFlag(2);
				} else if (arg1 == 6) {
					Game.scrollSpeed = 3;
					if (arg2 != 0) {
						Game.scrollSpeed = arg2;
					}
					setFlag(4);
				} else if (arg1 == 9) {
					Game.scrollSpeed = -3;
					if (arg2 != 0) {
						Game.scrollSpeed = -arg2;
					}
					setFlag(2);
				}
				if (arg3 == 1) {
					setFlag(8);
					return true;
				}
				clearFlag(8);
				return true;
			case 15: {
				World.handleEvent(player, 1012, 0, 0);
				return true;
			}
			case 18:
				findById(arg1).activated = true;
				return true;
			case 19:
				player.setFlag(16);
				return true;
			case 20:
				player.setFlag(32);
				return true;
			case 21:
				player.setFlag(64);
				return true;
			case 22: {
				if (!fadeRequested && fade == null) {
					return true;
				}
				vars[39] = 360;
				sendCommand(11, Settings.fadeTime, 0, 0, null);
				return true;
			}
			case 24:
				cutsceneActive = false;
				return true;
			case 28:
				if (player.state != 65536 || player.subState != 52) {
					player.push(lastArg1 << 8, 0);
				}
				requestAction(1);
				return true;
			case 29:
				if (!hasStatus(16777216) && arg1 < 5 && Game.levelModes[Game.level] != 5 && findById(arg2) != null) {
					Game.markerTimes[arg1] = Game.sprites[5].getDuration(145) * 5;
					Game.markerOffsets[arg1] = World.getScreenX(findById(arg2)) - Game.cameraX;
				}
				return true;
			case 30:
				Game.showIndicator = arg1 > 0;
				return true;
			case 31:
				setFlag(1 << arg1);
				if (this == player && 1 << arg1 == 2097152) {
					playerFlagSet = true;
				}
				return true;
			case 32:
				clearFlag(1 << arg1);
				return true;
			case 35:
				if (player.hasStatus(33554432)) {
					player.clearStatus(33554432);
					scrollDirection = 2048;
					return true;
				}
				player.setStatus(33554432);
				scrollDirection = -2048;
				return true;
			case 36:
				player.enableControl();
				return true;
			case 37:
				player.disableControl();
				return true;
			case 38:
				pendingEvent = new int[3];
				pendingEvent[0] = arg1;
				pendingEvent[1] = arg2;
				pendingEvent[2] = arg3;
				return true;
			case 39:
				mappingMode = arg1;
				for (int index = 0; index < Game.keyCodes.length; index++) {
					if (Game.keyCodes[index] == arg2) {
						mappingFrom = index;
					}
					if (Game.keyCodes[index] == arg3) {
						mappingTo = index;
					}
				}
				return true;
			case 40: {
				int bit = 1 << arg1;
				player.vars[49] |= bit;
				if (bit == 1) {
					Game.abilityUnlocked = true;
					Game.tutorialStep = 0;
				}
				return true;
			}
			case 41: {
				World.handleEvent(player, 1014, arg1 << 8, arg2);
				return true;
			}
			case 42: {
				World.handleEvent(player, 1019, arg1 << 8, 0);
				return true;
			}
			case 43:
				if (!Game.skipping) {
					Unit spawned = World.spawn(-6, 0, 0);
					spawned.setState(5, 0);
					spawned.subState = arg1;
				}
				return true;
			case 45:
				for (int index = 0; index < activeCount; index++) {
					Unit unit;
					if ((unit = activeObjects[index]).kind == 11 || unit.kind == 77) {
						unit.timer = 100;
						unit.setState(65536, 116);
					}
				}
				return true;
			case 46: {
				World.handleEvent(player, 1020, arg1 << 8, 0);
				return true;
			}
			case 47: {
				World.spawn(-6, 0, 0).setState(9, 65535);
				return true;
			}
			case 48:
				for (int index = 0; index < objectCount; index++) {
					Unit unit;
					if ((unit = objects[index]).kind == -6 && unit.kind == -6 && unit.state == 9) {
						unit.setStatus(32);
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
				player.setState(65536, 4);
				return true;
			}
			case 53:
				if (player.state == 65536 && player.subState != 5) {
					setState(131072, 201);
					Game.bossMode = true;
				}
				return true;
			case 54:
				requestAction(8192);
				return true;
			case 56:
				requestAction(4096);
				reverseMode = arg1 == 1;
				return true;
			case 57:
				skipRequested = true;
				requestAction(32);
				return true;
			case 60:
				player.clearFlag(16384);
				break special;
			case 63:
				break special;
			case 64:
				if (!Game.skipping) {
					Game.transitionPending = true;
					Game.transitionType = arg1;
					Game.tutorialStep = 0;
					Game.startTransition(extra, 1 + Game.level, arg2, arg3);
				}
				return true;
			case 66: {
				stopMoving();
				setState(65536, 115);
				return true;
			}
			case 68: {
				player.setState(65536, 0);
				return true;
			}
			case 69:
				if (arg1 == 1) {
					player.setState(65536, 0);
					return true;
				}
				if (arg1 == 0) {
					player.setState(524288, 0);
					hudVisible = true;
				}
				return true;
			case 70:
				requestAction(128);
				return true;
			case 71: {
				player.sendCommand(1033, arg1, subState == 0 ? 20 : lastArg2, 0, this);
				return true;
			}
			case 72:
				setSpeed(arg1, 0);
				return true;
			case 75:
				if (player.vars[39] == 0) {
					requestAction(512);
				}
				return true;
			case 76: {
				setSubState(1);
				return true;
			}
			case 77: {
				Unit effect = create(-4, player.posX, player.posY, arg1, 0, Game.sprites[4]);
				effect.timer = 400;
				effect.activate();
				effect.setVelocity(arg2 << 8, arg3 << 8);
				return true;
			}
			case 80:
				if (arg1 > 0) {
					Unit overlay = World.spawn(-6, 0, 0);
					overlay.setPosition(Game.cameraX, Game.cameraY);
					overlay.setState(8, -86065491);
					Game.showIndicator = true;
					return true;
				}
				Game.showIndicator = false;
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
					Game.scroller.setFlag(8);
					return true;
				}
				Game.scroller.clearFlag(8);
				return true;
			case 83:
				bonusPoints += arg1;
				return true;
			case 84:
				Game.showHint(Game.getMessage(arg1));
				return true;
			case 85:
				break;
			case 86:
				if (!hasFlag(1024)) {
					player.setFlag(1024);
					break;
				}
				player.clearFlag(1024);
				break;
			case 88: {
				player.sendCommand(1034, -1, -1, -1, player);
				return true;
			}
			case 90:
				Game.setScreen(25);
				return true;
			case 92: {
				player.sendCommand(1036, -1, -1, -1, player);
				return true;
			}
			case 93: {
				player.vars[45] = arg1;
				player.setState(131072, 218);
				return true;
			}
			case 94: {
				player.setState(65536, 0);
				return true;
			}
			case 95:
				for (int index = 0; index <= arg1; index++) {
					player.vars[49] |= 1 << index;
				}
				return true;
			case 97:
				if (Game.sprites[0] != null) {
					player.sprite.copyFrom(Game.sprites[0]);
					player.setAnimation(0);
					player.setState(65536, 0);
					player.clearFlag(256);
					player.setEnergy(vars[25] * player.getMaxEnergy() / 4800);
				}
				return true;
			case 100:
				runEventChain(this);
				return true;
			case 101:
				setStatus(1 << arg1);
				return true;
			case 102:
				Game.endingStarted = true;
				Game.changeMode(-2, 5);
				return true;
			case 103:
				Game.creditsActive = true;
				Game.creditsScroll = 0;
				return true;
			case 104:
				Game.gameFinished = true;
				return true;
			default:
				if (command >= 1000) {
					if (sender != null && sender.kind == -13 && kind == 71) {
						World.handleEvent(this, command, -1, -1);
						return true;
					}
					return World.handleEvent(this, command, -1, -1);
				}
				return true;
			}
			// commands 85 and 86 also start the countdown
			Game.countdown = arg1 * 1000;
			Game.countdownActive = true;
			if (arg1 > 0) {
				Game.countdownStart = Game.countdown;
			}
			if (arg2 > 0) {
				Game.countdownActive = false;
			}
			return true;
		}
		if (kind == 3) {
			World.handleEvent(this, command, -1, -1);
		}
		return true;
	}

	// Runs this event and every event linked after it through params[7].
	private void runEventChain(Unit source) {
		Unit current = this;
		int nextId;
		while (true) {
			if (!current.hasStatus(1048576)) {
				int receiverId = current.params[2];
				Unit receiver = receiverId == -1 ? null : findById(receiverId);
				if (receiver == null) {
					receiver = source;
				}
				receiver.sendCommand(current.params[3], current.params[4], current.params[5], current.params[6], source);
				// one-shot events are marked as done
				if ((current.params[1] & 1) != 0) {
					current.setStatus(1048576);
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
		if ((linked = findById(nextId)) != null) {
			if (linked.kind == 2) {
				linked.sendCommand(1004, 0, 0, 0, source);
				return;
			}
			if (linked.kind == 3 && linked.hasFlag(1)) {
				if (linked.hasStatus(32)) {
					linked.clearStatus(32);
					return;
				}
				linked.setStatus(32);
				return;
			}
			Game.showNotice(Game.getMessage(nextId));
		}
	}
}
