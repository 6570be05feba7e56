import javax.microedition.lcdui.Image;

public final class GameScreen extends Trig implements Updatable, Screen, TimingConstants, LookupTables {
	public static int[][] levelGrid = null;
	public static int[] tileRow = null;
	public static int activeSlot = -1;
	public static int hintCodeB = -1;
	private static boolean autoMoveFlag = false;
	private static boolean lowSpeed = false;
	private static boolean skipIntro = false;
	// step codes handled by runStep while loading a stage
	private static int[] loadingScript = { 60, 65, 24, 22, 23, 61, 21, 20, 49, 46, 57, 56, 7, 43, 0, 2, 41, 40, 0, 44,
			6, 140, 0, 9, 50, 0, 42 };
	private static String[] resourceKeys = { "/8", "/9", "/10", "/11", "/12", "/13", "/14" };
	static final int[] levelCounts = { 0, 0, 3, 3, 4, 4, 4 };
	// five entries per stage; a negative entry means the stage has no such layer
	private static byte[] stageFlags = { -1, -1, -1, 0, -1, -1, -1, -1, 0, -1, -1, -1, -1, 1, -1, -1, -1, -1, 1, -1,
			-1, -1, -1, 2, -1, -1, -1, -1, 2, -1, -1, -1, -1, 2, -1 };
	public static byte[] spriteBuffer;
	private static int maxFrames = 279;
	private static byte[] packetBuffer = null;
	private static int packetCount;
	private static int[] activeMenu;
	private static int activeMenuIndex;
	private static int savedValue;
	private static int scriptLength;
	private static boolean assetsReady;
	private static boolean needsRedraw;
	private static boolean waitingForRequests;
	private static int bonusTicks;
	private static int requestTotal;
	private static int totalTicks;
	public static boolean paused2 = false;
	private static boolean inMenu = false;
	private static byte[] compressedLevel;
	public static Sprite[] entityPool = new Sprite[11];
	private static int rowStep;
	public static int mapHeight;
	public static int stage;
	public static int[] frameOffsets = { -1, -1, -1 };
	private static int difficulty2 = 1;
	// sounds that stay loaded; every other sound is requested separately
	private static byte[] preloadedSounds = { 0, 1, 2, 3, 4, 5, 12, 7, 8, 9, 13, 17, 20, 21, 22, 28, 39, 44, 45, 50,
			53, 55, 60 };
	private static int[] stageTextIds = { 1, 2, 10, 11, 13, 14, 15 };
	private static byte[] requestFlags;
	public static int[] cellCounts;
	public static int boardWidth;
	public static int gameSubState;
	private static int fallbackDelay;
	public static int levelTimer;
	private static boolean platformChecked;
	public static boolean platformReady;
	public static int hudMode;
	public static boolean hintShown;
	public static int menuSelection;
	public static boolean gameOver;
	static int frameCounter2;
	public static int bonusScore;
	public static boolean levelComplete;
	public static int[] cellTypes;
	public static int[] cellOffsets;
	public static int viewX;
	public static int viewY;
	public static int viewWidth;
	public static int viewHeight;
	public static int cursorX;
	public static int cursorY;
	public static int cursorState;
	public static int[] cursorPath;
	public static int pathLength;
	public static int scoreTotal;
	public static boolean scoreChanged;
	public static int scoreDelta;
	static boolean soundPending;
	static int soundQueueSize;
	public static boolean blinkOn;
	static Actor player;
	private static boolean firstRun;
	public static boolean active;
	public static boolean altMode;
	private static int[] availableFlags;
	static short lastOperand;
	private static boolean animLoop;
	public static short[][][] tileData;
	private static short[][][] layoutData;
	private static Sprite[] cachedSprites;
	private static short[][] cellData;
	private static short[][] frameSprites;
	private static boolean drawBoardFlag;
	private static int gridWidth;
	private static int gridHeight;
	private static byte[] cellValues;
	private static int[] cellOverrides;
	private static int collisionCount;
	private static byte[][][] animationFrames;
	public static short[] blockIds;
	private static short[] blockStates;
	private static int[][] blockGrid;
	private static Image[] images;
	public static Sprite[] fonts;
	public static boolean dirty;
	private static GameState gameState;

	public static void setPhase(int slot, int hintCode) {
		activeSlot = slot;
		hintCodeB = hintCode;
		if (hintCode == 5) {
			GameState.pendingTimer = true;
			GameState.timerArmed = true;
		} else {
			GameState.timerArmed = false;
		}
	}

	private static boolean isReadyForStage(int slot) {
		return gameState.isReady(slot)
				&& (GameState.currentAction == 2 || GameState.currentAction == 0);
	}

	private static void resetPhase() {
		hintCodeB = -1;
		activeSlot = -1;
	}

	private static void initStepper() {
		needsRedraw = false;
		assetsReady = true;
		savedValue = 0;
		scriptLength = activeMenu.length;
		waitingForRequests = false;
		bonusTicks = 0;
		totalTicks = 0;
		for (int i = 0; i < activeMenu.length; i++) {
			if (activeMenu[i] == 140)
				totalTicks = 44;
			if (activeMenu[i] == 141)
				totalTicks = 68;
		}
	}

	// runs the current step of the active script, advancing once it has finished
	private static void runStep() {
		try {
			switch (activeMenu[savedValue]) {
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
				Engine.freeLayer(0);
				if (levelCounts[stage] != 2 || stage != 7) {
					Engine.freeLayer(1);
				}
				cellValues = null;
				cellOverrides = null;
				collisionCount = 0;
				break;
			case 22:
				Effects.clearAll();
				Effects.releaseImages();
				Actor.instances = null;
				player = null;
				break;
			case 23:
				animationFrames = null;
				blockIds = null;
				blockStates = null;
				blockGrid = null;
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
				short[] palette = (short[]) Trig.readObject(2);
				fonts[45].addPalette(palette);
				fonts[45].addPalette(palette);
				fonts[45].addPalette(palette);
				break;
			}
			case 35: {
				inMenu = true;
				String appProperty;
				if ((appProperty = Trig.midlet.getAppProperty("HAS-BLOOD")) != null) {
					paused2 = appProperty.compareTo("1") == 0;
				} else {
					paused2 = true;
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
				Trig.openDataPack("/15");
				Actor.loadTables();
				Actor.loadDefinitions();
				break;
			}
			case 38: {
				byte[] data;
				if ((data = Trig.readRecord("NOVA_COMMON")) != null && data.length >= 27 && data[0] == 1) {
					active = data[11] > 0;
					frameOffsets[0] = data[7];
					frameOffsets[1] = data[8];
					frameOffsets[2] = data[9];
					difficulty2 = data[10];
					try {
						Engine.setVolume(data[3]);
					} catch (Exception ee) {
					}
				} else {
					resetSettings();
				}
				loadScore();
				break;
			}
			case 39:
				Trig.openSoundPack("/0");
				Engine.initSounds(68);
				Engine.setVolume(100);
				Trig.openPack("/4");
				for (int i = 0; i < 68; i++) {
					if (indexOf(preloadedSounds, (byte) i) == -1) {
						requestSound(i, 0);
					}
				}
				break;
			case 40: {
				int currentStage = stage;
				Actor.reset();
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
					if (Actor.buffer != null) {
						lastOperand = Trig.readShort(Actor.buffer, 2);
					}
				}
				loadLevel(compressedLevel);
				loadField(1);
				compressedLevel = null;
				break;
			case 43:
				if (hasFlag3()) {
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
				prepareBank(5, true, true, true);
				break;
			case 46:
				resetCaches();
				if (cellValues != null)
					freeMapData();
				Effects.release();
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
				cachedSprites = new Sprite[6];
				for (int i = 0; i < 6; i++) {
					cachedSprites[i] = null;
				}
				cellData = null;
				frameSprites = null;
				drawBoardFlag = false;
				Trig.openPack("/5");
				prepareBank(0, false, true, true);
				prepareBank(1, false, true, true);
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
							loadCachedSprite1();
							break;
						case 3:
							loadCachedSprite3();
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
				loadCachedSprite1();
				loadCachedSprite3();
				break;
			case 64:
				prepareBank(1, false, false, false);
				prepareBank(2, false, false, false);
				prepareBank(3, false, false, false);
				prepareBank(4, false, false, false);
				if (cachedSprites[2] != null) {
					cachedSprites[2].release();
					cachedSprites[2] = null;
				}
				break;
			case 65:
				for (int i = 1; i < 17; i++) {
					Trig.freeSlot(i);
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

		if (needsRedraw)
			return;
		if (waitingForRequests) {
			bonusTicks++;
			return;
		}
		if (++savedValue >= scriptLength)
			needsRedraw = true;
	}

	private static Sprite createLayer(int resIndex, int flagMask, boolean applyFlags, boolean finish) {
		Sprite layer;
		(layer = new Sprite()).load(Trig.readEntry(resIndex), 0);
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
		Engine.setViewport(Trig.screenWidth, Trig.screenHeight);
		Engine.setupLayer(1, Trig.readEntry(2), Trig.readEntry(3), Trig.readEntry(4), entityPool[4]);
		Engine.setLayerOffset(1, 0, 0);
		Engine.attachBackground(null, 0, 0, 1);
		if (cachedSprites[0] != null) {
			Engine.drawIntoLayer(1, cachedSprites[0], 0, 0, 0, 0);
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

	private static boolean hasFlag1() {
		if (stageFlags[stage * 5 + 1] >= 0) {
			return true;
		}
		return false;
	}

	private static boolean hasFlag2() {
		if (stageFlags[stage * 5 + 2] >= 0) {
			return true;
		}
		return false;
	}

	private static boolean hasFlag3() {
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
		for (int i = 0; i < spriteBuffer.length; i++) {
			spriteBuffer[i] = (byte) 0;
		}
		maxFrames = 279;
	}

	// appends the parts of the unit's state selected by its type's flags
	public static void writeSpriteState(Actor unit) {
		if (!unit.hasFlag(2097152) && !unit.hasFlag(268435456)) {
			short flags;
			if (((flags = LookupTables.stateFlags[unit.type]) & 2) != 0 && !isStageTypeTwo()) {
				Trig.writeShort(spriteBuffer, maxFrames, (short) unit.cellX);
				maxFrames += 2;
				Trig.writeShort(spriteBuffer, maxFrames, (short) unit.cellY);
				maxFrames += 2;
			}
			if ((flags & 16) != 0) {
				Trig.writeInt(spriteBuffer, maxFrames, unit.posX);
				maxFrames += 4;
				Trig.writeInt(spriteBuffer, maxFrames, unit.posY);
				maxFrames += 4;
			}
			if ((flags & 4) != 0) {
				Trig.writeShort(spriteBuffer, maxFrames, (short) (unit.speedX >> 8));
				maxFrames += 2;
				Trig.writeShort(spriteBuffer, maxFrames, (short) (unit.speedY >> 8));
				maxFrames += 2;
				Trig.writeShort(spriteBuffer, maxFrames, (short) (unit.forceX >> 8));
				maxFrames += 2;
				Trig.writeShort(spriteBuffer, maxFrames, (short) (unit.forceY >> 8));
				maxFrames += 2;
			}
			if ((flags & 8) != 0 && unit.extraData != null) {
				for (int i = 0; i < unit.extraData.length; i++) {
					Trig.writeInt(spriteBuffer, maxFrames, unit.extraData[i]);
					maxFrames += 4;
				}
			}
			if ((flags & 64) != 0) {
				Trig.writeShort(spriteBuffer, maxFrames, (short) unit.getAnimation());
				maxFrames += 2;
				Trig.writeShort(spriteBuffer, maxFrames, (short) unit.animator.frame);
				maxFrames += 2;
				Trig.writeInt(spriteBuffer, maxFrames, unit.animTimer);
				maxFrames += 4;
			}
			if ((flags & 32) != 0) {
				Trig.writeShort(spriteBuffer, maxFrames, (short) (unit.statusValue >> 16));
				maxFrames += 2;
				Trig.writeShort(spriteBuffer, maxFrames, (short) unit.statusLevel);
				maxFrames += 2;
				Trig.writeInt(spriteBuffer, maxFrames, (int) (short) unit.statusTimer);
				maxFrames += 4;
				Trig.writeInt(spriteBuffer, maxFrames, (int) (short) unit.statusCooldown);
				maxFrames += 4;
			}
			if ((flags & 128) != 0) {
				spriteBuffer[maxFrames++] = unit.isActive() ? (byte) 1 : (byte) 0;
			}
			return;
		}
	}

	static void clearPacketBuffer() {
		for (int i = 0; i < packetBuffer.length; i++) {
			packetBuffer[i] = 0;
		}
		packetCount = 0;
	}

	public static void writePacket(Actor unit) {
		byte[] data;
		Trig.writeShort(data = new byte[6], 0, (short) unit.id);
		Trig.writeInt(data, 2, (int) (short) unit.posX);
		System.arraycopy(data, 0, packetBuffer, packetCount++ * 6, 6);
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
}
