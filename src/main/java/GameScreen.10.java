public final class GameScreen extends Trig implements Updatable, Screen, TimingConstants, LookupTables {

	public static int[][] levelGrid = null;
	public static int[] tileRow = null;
	public static int frameTick;
	public static int cursorX;
	public static int lastKey;
	public static int frameCounter3;
	private static boolean skipIntro = false;
	private static int[] actionCodes2 = { 60, 65, 24, 22, 23, 61, 21, 20, 49, 46, 57, 56, 7, 43, 0, 2, 41, 40, 0, 44, 6, 140, 0, 9, 50, 0, 42 };
	static final int[] levelCounts = { 0, 0, 3, 3, 4, 4, 4 };
	public static byte[] tileData2;
	private static int maxFrames = 279;
	private static byte[] cachedBytes = null;
	private static int[] activeMenu;
	private static int activeMenuIndex;
	private static int cachedFlag;
	public static boolean paused2 = false;
	private static boolean inMenu = false;
	public static int stage;
	public static int[] slotIds = { -1, -1, -1 };
	public static int menuChoice;
	private static int dialogId;
	public static int lives;
	public static boolean gameOver;
	public static boolean bossActive;
	static int frameCounter2;
	private static boolean hasTimer;
	private static int effectValue;
	public static int cellCount;
	public static boolean gameOver2;
	public static int[] cellCounts;
	public static int[] cellTypes;
	public static int offsetX;
	public static int offsetY;
	public static int cursorRow;
	public static int cursorCol;
	public static int scrollSpeed;
	public static int[] savedValues;
	public static int levelValue;
	public static boolean hudVisible;
	static int countE;
	static boolean activeFlag;
	static int activeCount2;
	public static Unit activeGraphics;
	static Unit player;
	static Unit bannerUnit;
	public static boolean freshStart;
	public static boolean resumeRequested;
	static short[] actorValues;
	static byte animPhase;
	static byte[] actorFlags;
	static short lastOperand;
	private static boolean animLoop;
	private static int fadeSteps;
	static boolean fadeOut;
	private static short fadeDuration;
	private static long eventTime;
	private static boolean flashOn;
	public static int bonusTimer;
	private static int delayTicks3;
	private static int countdown;
	private static int countdownReset;
	private static int pauseTicks;
	private boolean drawn = false;
	public static boolean bossActive2;
	public static int lastFlags;
	private static boolean keepSelection;
	private static int linesPerPage;
	private static int wrapWidth;
	private static boolean dirtyTop;
	private static boolean dirtyBottom;
	private static String[] labels;
	private static int[] itemTypes;
	private static int[] pageStartLine;
	private static int[] revealCount;
	public static int currentScene;
	private static int textIndex;
	private static int textCount;
	private static boolean autoAdvance;
	private static int autoDelay;
	private static int openingScene;
	private static int closingScene;
	private static int inputScene;
	private static int fullScreenScene;
	private static int fadeScene;
	public static int playTime;
	public static int elapsed;
	public static int bonus;
	public static int timeLimit;
	private static boolean inputLocked;
	public static boolean inputPending;
	private static int timerMs;
	public static int timeoutTicks;
	static boolean skippable;
	public static boolean gameLoaded;
	public static int activeAction;
	public static boolean barVisible;
	public static boolean overlayShown;
	private static Unit[] actors;
	public static int counter;
	private static boolean pauseRequested;
	public static BitmapFont[] fonts;
	public static boolean dirty;

	private static void loadLevel(boolean keep) {
		while (true) {
			releaseAction(0);
			ActorLogic.resetAll();
			Unit.focusUnit = null;

			resetStates();

			bossActive2 = false;
			levelValue = 0;

			activeAction = -1;
			barVisible = false;
			frameCounter2 = 0;

			removeAllEntities();

			if (!keep) {
				break;
			}

			bonus++;

			clearCellOverrides();

			countE = 0;
			activeFlag = false;
			short savedFlag = Trig.readShort(Unit.buffer, 0);
			if (cursorX != 4) {
				lastOperand = Trig.readShort(Unit.buffer, 2);
				animLoop = true;
				unloadLevel();
			}

			byte[] actorData;
			if ((actorData = Trig.loadResource("NOVA_ACTOR")) != null) {
				short actorCount = Trig.readShort(actorData, 0);

				tileData2 = new byte[actorData.length - (actorCount << 1) - 2 - actorCount];
				System.arraycopy(actorData, 2, tileData2, 0, tileData2.length);

				int offset = 2 + tileData2.length;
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
					for (int j = 0; j < Unit.cCount; j++) {
						Unit unit;
						if ((unit = Unit.playerUnits[j]) == null || unit.groupId != actorValues[i]) {
							continue;
						}

						int target = actorFlags[i] - animPhase;
						Unit temp = Unit.playerUnits[j];
						Unit.playerUnits[j] = Unit.playerUnits[target];
						Unit.playerUnits[target] = temp;
						break;
					}
				}

				actorValues = null;
				actorFlags = null;
			}

			if (savedFlag != 0) {
				player.posX = Trig.readShort(Unit.buffer, 4);
				player.posY = Trig.readShort(Unit.buffer, 6);
				player.layer = Trig.readShort(Unit.buffer, 8);
				player.setFacing(Trig.readShort(Unit.buffer, 12) == 1);
				maxFrames = 279;

				for (int i = Unit.cCount - 1; i >= 0; i--) {
					Unit unit;
					if ((unit = Unit.playerUnits[i]).hasFlag(268435456) || unit.hasFlag(2097152) || unit.type == -9) {
						unit.remove();
					}
				}

				// Restore each active unit from the saved record, as its save mask allows
				for (int i = 0; i < Unit.cCount; i++) {
					Unit unit;
					if ((unit = Unit.playerUnits[i]).isActive()) {
						short mask;
						if (((mask = LookupTables.saveMasks[unit.type]) & 2) != 0) {
							if (!isSpecialStage()) {
								unit.setX(Trig.readShort(tileData2, maxFrames));
								maxFrames += 2;
								unit.setY(Trig.readShort(tileData2, maxFrames));
								maxFrames += 2;
							}
						} else if (!isSpecialStage()) {
							unit.setX(unit.params[1]);
							unit.setY(unit.params[2]);
						}

						if ((mask & 0x10) != 0) {
							unit.flags = Trig.readInt(tileData2, maxFrames);
							maxFrames += 4;
							unit.flags2 = Trig.readInt(tileData2, maxFrames);
							maxFrames += 4;
						} else {
							int keptFlags = unit.flags & 0x820100;
							unit.flags = unit.params[4];
							unit.flags2 = unit.params[5];
							unit.flags |= keptFlags;
							if (unit.type == 89 && unit.params[11] == -1 && !unit.hasStatus(1) && !unit.hasStatus(2) && !unit.hasStatus(32)) {
								unit.flags |= 0x28;
							}
						}

						if ((mask & 4) != 0) {
							unit.boundLeft = Trig.readShort(tileData2, maxFrames) << 8;
							maxFrames += 2;
							unit.boundTop = Trig.readShort(tileData2, maxFrames) << 8;
							maxFrames += 2;
							unit.boundRight = Trig.readShort(tileData2, maxFrames) << 8;
							maxFrames += 2;
							unit.boundBottom = Trig.readShort(tileData2, maxFrames) << 8;
							maxFrames += 2;
						} else {
							unit.resetBounds();
						}

						if ((mask & 8) != 0 && unit.vars != null) {
							for (int j = 0; j < unit.vars.length; j++) {
								unit.vars[j] = Trig.readInt(tileData2, maxFrames);
								maxFrames += 4;
							}
						}

						if ((mask & 0x40) != 0) {
							short anim = Trig.readShort(tileData2, maxFrames);
							maxFrames += 2;
							short frame = Trig.readShort(tileData2, maxFrames);
							maxFrames += 2;
							int link = Trig.readInt(tileData2, maxFrames);
							maxFrames += 4;
							int linkHigh = link & ~0xffff;
							int linkLow = link & 0xffff;
							if (link != -86065491) {
								unit.linkValue = link;
								unit.clearFlag(536870912);
								unit.setAction(anim, linkHigh, linkLow);
								unit.animator.setFrame(frame);
							} else {
								unit.linkValue = link;
								unit.setFlag(536870912);
								unit.playAnim(anim);
								unit.animator.setFrame(frame);
							}
						} else if (unit.type == 89) {
							if (unit.animator != null && fonts[unit.params[7]] != null) {
								unit.playAnim(unit.params[3]);
							}
							unit.linkValue = -86065491;
						} else {
							if (unit.animator != null) {
								unit.playAnim(unit.params[3]);
							}
							unit.linkValue = -86065491;
						}

						unit.state = 0;
						unit.stateTime = 0;
						unit.stateArg1 = 0;
						unit.stateArg2 = 0;

						if ((mask & 0x20) != 0) {
							int savedState = Trig.readShort(tileData2, maxFrames) << 16;
							maxFrames += 2;
							short savedTime = Trig.readShort(tileData2, maxFrames);
							maxFrames += 2;
							int arg1 = Trig.readInt(tileData2, maxFrames);
							maxFrames += 4;
							int arg2 = Trig.readInt(tileData2, maxFrames);
							maxFrames += 4;
							if (!unit.hasFlag(1048576) && !unit.hasFlag(32)) {
								unit.setState(savedState, savedTime);
								unit.stateArg1 = arg1;
								unit.stateArg2 = arg2;
							}
						}

						if ((mask & 0x80) != 0 && tileData2[maxFrames++] != 0) {
							unit.setFlag(1048576);
						}

						if (!unit.hasFlag(1048576)) {
							if (!isSpecialStage() || unit != player) {
								ActorLogic.handleEvent(unit, -2, 0, 0);
							}
						} else {
							ActorLogic.handleEvent(unit, -3, 0, 0);
						}

						if (unit.type == 84) {
							ActorLogic.attach(unit);
						}
					}
				}

				for (int i = 0; i < Unit.allCount; i++) {
					Unit unit;
					if ((unit = Unit.allUnits[i]).groupId > 0 && unit != player || unit == activeGraphics) {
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
				updateView();
				if (cursorX != 4) {
					resumeRequested = false;
				}
				ActorLogic.handleEvent(player, -2, -1, -1);
				player.resetBounds();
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
		ActorLogic.resetState();
		ActorLogic.resetFrames();
		ActorLogic.clearState();
		int[] args = { -10, 0, 0, -1, 0x20100, 0 };
		Unit.createSprite(506, args);
		if (hasCheckOne()) {
			Unit.createSprite(502, args);
		}
		if (hasCheckTwo()) {
			Unit.createSprite(504, args);
		}
		if (hasCheckThree()) {
			Unit.createSprite(502, args);
		}
		activeGraphics = Unit.createSprite(500, args);
		lastOperand = -1;
		animLoop = true;
		unloadLevel();
		elapsed = 0;
		loadField(1);
		drawIcon(19);
	}

	private void playState(int phase) {
		if (phase == 0) {
			activeMenu = null;
			activeMenuIndex = -1;
			pauseRequested = false;
			dialogId = -1;
			if (cursorX == 4) {
				timerMs = -1;
				playTime = 0;
				elapsed = 0;
				bonus = 0;
				hasTimer = false;
				effectValue = -86065491;
				lastFlags = 0;
				bossActive2 = false;
				timeLimit = Screen.levelTimes[Unit.levelIndex];
				counter = 0;
				freshStart = true;
				Unit.restored = false;
				Unit.checkpoint = false;
				frameTick = 0;
			}
			if (resumeRequested) {
				Unit.restored = false;
				if (Unit.buffer != null && Trig.readShort(Unit.buffer, 0) != 0) {
					loadLevel(true);
				} else {
					Unit.buffer = new byte[64];
				}
				resumeRequested = false;
				gameOver2 = false;
			} else if (cursorX == 4) {
				Unit.buffer = new byte[64];
				clearSaveSlots();
				resetProgress();
				gameOver2 = false;
				Unit.restored = false;
			}
			if (isCutscene()) {
				if (skippable) {
					setMode(-2, 5);
				} else {
					setMode(-2, -1);
				}
			} else if (player.hasStatus(2)) {
				setMode(-2, -7);
			} else {
				setMode(-2, -1);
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
			if (!isCutscene()) {
				if (fadeOut) {
					Unit.setPaused(true);
					ActorLogic.tick();
					return;
				}
			} else {
				fadeOut = false;
			}
			int key = Trig.readInput();
			if (!isCutscene() || !skippable) {
				playTime += Trig.frameMillis;
			}
			resetInput();
			if (key == 18) {
				pauseRequested = true;
				renderFrame(false);
				prepareMenu();
				drawIcon(16);
			}
			if (!fadeOut && isCutscene()) {
				flashOn = false;
			}
		}
		if (phase == 2) {
			if (!isCutscene()) {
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
			if ((cursorX == 27 || cursorX == 29) && frameCounter3 <= fadeSteps && levelCounts[stage] != 2) {
				renderFrame(false);
				int color = 0 | (255 * (fadeSteps - frameCounter3 + 1) / fadeSteps & 0xff) << 24;
				fillOverlay(0, 0, Screen.screenWidth, Screen.screenHeight, color);
				return;
			}
			if (frameCounter2 <= 2) {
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
				if ((timerMs -= Trig.frameMillis) < 0) {
					timeoutTicks = 10;
					Unit effect;
					(effect = Unit.spawn(-4, offsetX + Screen.screenWidth / 2, offsetY + Screen.screenHeight / 2, 4, 0, fonts[10])).setAction(13, 0, 0);
					effect.layer = 401;
					playSound(26);
				}
			} else if (timeoutTicks > -1) {
				if (timeoutTicks == 5) {
					playSound(26);
				}
				if (timeoutTicks-- == 0) {
					player.setLife(0);
					player.setState(458752, 701);
				}
			}
			if (Unit.endPending) {
				Unit.handleEnd();
			} else if (player.hasStatus(2) && !isCutscene()) {
				setMode(-2, -7);
			}
			if (counter > 0) {
				return;
			}
			int width = Screen.screenWidth;
			int height = Screen.screenHeight;
			Trig.setClip(Trig.graphics, 0, 0, width, height, true);
			try {
				// Name banner that slides in, holds, then slides out
				if (bannerUnit != null && bonusTimer > 0 && bannerUnit.params[14] >= 0) {
					fonts[45].prepare(getText(1 + stage, bannerUnit.params[14]), null);
					int slide = BitmapFont.lastWidth + 10;
					if (bonusTimer >= 3300) {
						Trig.fillBand(260, Screen.screenWidth, Screen.bandHeight, -16777216);
						int x = -(slide * (bonusTimer - 3300) / 300);
						fonts[45].drawString(Trig.graphics, getText(1 + stage, bannerUnit.params[14]), x + 20, 280, 0);
						Trig.graphics.setColor(16777215);
						int lineWidth = 20 + BitmapFont.lastWidth + 10;
						Trig.fillRect(Trig.graphics, x, 295, lineWidth, 2, true);
					} else if (bonusTimer >= 300) {
						Trig.fillBand(260, Screen.screenWidth, Screen.bandHeight, -16777216);
						fonts[45].drawString(Trig.graphics, getText(1 + stage, bannerUnit.params[14]), 20, 280, 0);
						Trig.graphics.setColor(16777215);
						int lineWidth = 20 + BitmapFont.lastWidth + 10;
						Trig.fillRect(Trig.graphics, 0, 295, lineWidth, 2, true);
					} else {
						Trig.fillBand(260 + Screen.bandHeight * (300 - bonusTimer) / 300, Screen.screenWidth, Screen.bandHeight, -16777216);
						int x = -slide * (300 - bonusTimer) / 300;
						fonts[45].drawString(Trig.graphics, getText(1 + stage, bannerUnit.params[14]), x + 20, 280, 0);
						Trig.graphics.setColor(16777215);
						int lineWidth = 20 + BitmapFont.lastWidth + 10;
						Trig.fillRect(Trig.graphics, x, 295, lineWidth, 2, true);
					}
					bonusTimer -= Trig.frameMillis;
				}
			} catch (Exception e) {
			}
		}
		if (phase == 4) {
			pauseRequested = false;
			drawIcon(16);
		}
		if (phase == 5) {
			pauseRequested = true;
		}
	}

	public static void fillOverlay(int x, int y, int width, int height, int argb) {
		Trig.setArgb(argb);
		Trig.fillArgbRect(Trig.graphics, x, y, width, height);
	}

	private void dialogState(int phase) {
		try {
			if (phase == 0) {
				if (player.state == 458752) {
					dirtyTop = true;
					dirtyBottom = true;
					textIndex = textCount;
					drawIcon(25);
					return;
				}
				if (skippable) {
					setMode(-2, 5);
				} else {
					setMode(-2, -1);
				}
				dirty = true;
				dirtyTop = true;
				dirtyBottom = true;
				Unit.messageIndex = 0;
			}
			if (phase == 3) {
				if (lastKey != 16) {
					keepSelection = false;
				}
				delayTicks3 = 0;
			}
			if (phase == 4) {
				drawIcon(16);
				delayTicks3 = 10;
			}
			if (phase == 5) {
				delayTicks3 = 10;
			}
			if (phase == 1) {
				DialogFlags.active = true;
				if (!isCutscene()) {
					drawn = true;
				}
				if (currentScene != inputScene && currentScene != fullScreenScene) {
					if (currentScene == 0) {
						// Settle the actors while the dialog is shown
						for (int i = 0; i < Unit.cCount; i++) {
							Unit unit;
							if ((unit = Unit.playerUnits[i]).isAlive()) {
								int flags;
								if (((flags = unit.flags) & 0x100020) != 0) {
									if ((flags & 8) == 0) {
										unit.setFlag(262144);
									}
									if ((flags & 0x10200000) != 0) {
										unit.remove();
										i--;
									}
								} else if (unit.isOnScreen()) {
									unit.reset();
									if ((flags & 0x20000) == 0 && !ActorLogic.isHeld(unit)) {
										unit.setFlag(262144);
										Unit.register(unit);
									}
									if ((flags & 0x200000) != 0) {
										if ((flags & 0x400000) != 0) {
											unit.clearFlag(4194304);
										} else {
											unit.remove();
										}
									}
								} else if ((flags & 0x20000) == 0) {
									unit.setFlag(262144);
								}
							}
						}
					}
				} else {
					inputLocked = false;
					inputPending = false;
					resetInput();
				}
				if (delayTicks3 > 0) {
					delayTicks3--;
					scrollStep();
				}
				int key;
				if ((key = Trig.readKey()) == 18) {
					pauseRequested = true;
					prepareMenu();
					if (Config.delayPause) {
						Thread.sleep(500L);
					}
					renderFrame(false);
					drawIcon(16);
					playSound(15);
				}
				int autoStep = 0;
				if (autoAdvance && autoDelay-- == 0) {
					autoStep = 1;
					autoDelay = -1;
				}
				pauseTicks--;
				if ((key == 11 || key == 5) && pauseTicks <= 0 || drawn || autoStep != 0 || countdown > -1 || key == 19 && skippable) {
					drawn = false;
					pauseTicks = countdownReset;
					if (countdown > -1) {
						if (10 * ++countdown >= Screen.screenHeight / 2) {
							drawIcon(19);
							countdown = -1;
						}
						return;
					}
					scrollView(0, true);
					short[] lines;
					short lineCount = (lines = fonts[45].layoutLines(labels[textIndex], wrapWidth, false))[0];
					// Character position at the end of the current page
					int pageEnd;
					if (Config.extendedLineInfo) {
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
						if (revealCount[0] >= pageEnd) {
							pageStartLine[0] = pageStartLine[0] + linesPerPage;
						} else {
							revealCount[0] = pageEnd;
						}
					} else {
						if (revealCount[0] >= pageEnd) {
							textIndex++;
							pageStartLine[0] = 0;
						}
						revealCount[0] = pageEnd;
						if (textIndex == textCount) {
							autoAdvance = false;
						}
					}
					playSound(15);
					dirtyTop = true;
					dirtyBottom = true;
				}
				if (textIndex == textCount) {
					if (currentScene == fadeScene && countdown == -1) {
						countdown = 0;
					} else {
						drawIcon(19);
					}
				}
				if (textIndex != textCount && keepSelection) {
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
				ActorLogic.refresh();
				if (currentScene == fadeScene && countdown == -1 && textIndex != textCount) {
					if (dirtyTop) {
						Trig.graphics.setColor(0);
						int width = Screen.screenWidth;
						int height = Screen.screenHeight;
						Trig.fillRect(Trig.graphics, 0, 0, width, height, true);
					}
				} else {
					boolean fullScreen = isFullScreenScene(textIndex);
					int top = 0;
					int width;
					int height;
					if (fullScreen) {
						width = Screen.screenWidth;
						if (currentScene == fullScreenScene) {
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

	private static boolean isFullScreenScene(int index) {
		if (currentScene == fadeScene && itemTypes[index] == 0) {
			return true;
		}
		if (currentScene != openingScene && currentScene != closingScene && currentScene != fullScreenScene) {
			return false;
		}
		return true;
	}
}
