import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Trig implements Updatable,
		Screen, TimingConstants, LookupTables {

	public static int[][] levelGrid = null;
	public static int[] tileRow = null;
	public static boolean aimLocked = false;
	// pairs of (id, size) reserved in the sprite cache on start
	private static int[] levelRanges = { 0, 500, 1, 15, 2, 30, 3, 20 };
	public static int cursorX;
	public static int screenId;
	public static int lastKey;
	public static boolean paused;
	private static boolean needsInit;
	public static int frameCounter3;
	private static int loadCounter;
	public static int activeSlot = -1;
	public static int hintCodeB = -1;
	static final int[] levelCounts = { 0, 0, 3, 3, 4, 4, 4 };
	private static int[] activeMenu;
	private static int activeMenuIndex;
	public static int stage;
	public static int[] frameOffsets = { -1, -1, -1 };
	private static byte focus = 3;
	private static byte[] cooldownIds = { -1, -1, -1 };
	private static int[] cooldownTimes = new int[focus];
	private static int[] cursorIndices;
	public static int[] cameraPos;
	public static int cursorIndex;
	public static int boardWidth;
	public static int lastFlags;
	private static int menuStage;
	public static boolean busy;
	private static boolean hasInput;
	private static int dialogType;
	private static int inputAction;
	private static String dialogTitle;
	private static String dialogSubtitle;
	public static int gameSubState;
	private static boolean advanceHold;
	public static boolean gameOver;
	public static int frameCounter;
	private static int pendingAction;
	private static int actionDelay;
	public static boolean bossActive;
	public static boolean needsRedraw;
	public static int highScore;
	public static int activeCount;
	public static int[] activeIndices;
	public static boolean autoAdvance;
	public static int flagBits;
	public static boolean blinkOn;
	public static Actor activeGraphics;
	static Actor player;
	public static short[][][] tileData;
	private static Sprite[] cachedSprites;
	static int animStep;
	private static int drawX;
	private static int drawY;
	private static boolean actionPending;
	private static int delayTicks;
	private static boolean requestedStart;
	private static boolean flashOn;
	public static int itemIndex;
	public static boolean gameLoaded;
	public static int activeAction;
	public static final int[] actionIds;
	public static final int[][] actionPairs;
	private static int[] speedTable;
	private static int entityCount;
	private static Actor[] actors;
	private static int[] entityIds;
	private static int actorCount;
	public static Sprite[] fonts;
	private static String hintText;
	public static boolean dirty;
	private static TouchInput gameState;
	private static int lastIdleTick;
	private static int idleLimit;
	public static int playTicks;
	public static boolean busy2;
	private static int flickerCount;
	private static Actor pendingMenu;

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

	private static int getWaveEntry(int id) {
		return speedTable[id - 100];
	}

	private static void checkUnlocks() {
		if (stage != 1) {
			return;
		}
		if (actionIds[activeAction] == 17) {
			for (int i = 0; i < Actor.unitCount; ++i) {
				Actor unit;
				if ((unit = Actor.neutralUnits[i]).kind == 84
						&& unit.hasStatus(128)) {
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
				actors[i].clearFlag(16777216);
				// -86065491 marks an actor without a saved state
				if (actors[i].savedState != -86065491) {
					boolean flagged = actors[i]
							.hasFlag(536870912);
					actors[i].changeState(actors[i].getFrame(),
							actors[i].savedState & -65536,
							actors[i].savedState & '\uffff');
					if (actors[i] == Actor.player) {
						if (flagged) {
							actors[i].setMode(-1);
							int offset = ActorLogic.groundOffset(actors[i]);
							actors[i].setY(actors[i].posY - offset);
							actors[i].updatePosition();
							Sprite sprite = actors[i].sprite;
							sprite.setFrame(sprite.getFrame() - 1);
						}
						ActorLogic.resetPlayer(actors[i]);
						if (Actor.player.flags2 == 65536
								|| Actor.player.flags2 == 131072) {
							actors[i].setState(65536, 0);
						}
					}
				} else if (actors[i] == Actor.player
						&& (Actor.player.flags2 == 65536 || Actor.player.flags2 == 131072
								&& Actor.player.state != 218)) {
					actors[i].setMode(-1);
					int offset = ActorLogic.groundOffset(actors[i]);
					actors[i].setY(actors[i].posY - offset);
					actors[i].updatePosition();
					actors[i].setState(65536, 0);
				} else if (actors[i].kind == 34) {
					actors[i].release();
				}
				if (actors[i] == Actor.player) {
					actors[i].resetControl();
					ActorLogic.updateFollowers(actors[i], false);
					if (26 == Actor.pendingCmd
							|| 26 == Actor.frameCounter2) {
						if (Actor.frameCounter2 == 26) {
							actors[i].faceLeft();
						} else {
							actors[i].faceRight();
						}
						actors[i].flags2 = 720896;
						actors[i].state = 1004;
						actors[i].stopMotion();
						actors[i].startTimer(170, 1000);
						actors[i].setMode(1536);
						actors[i].setVelocity(0, 0);
					}
				}
				if (actors[i].kind == 6) {
					actors[i].children[0 + Actor.slotIndex(actors[i].kind,
							4)] = null;
					if (player.findTarget2() == actors[i]) {
						player.children[0 + Actor.slotIndex(player.kind, 3)] = null;
					}
					player.setFlag(8388608);
				}
				// shift the remaining entries down
				for (int j = i; j < actorCount; ++j) {
					if (j == entityCount - 1) {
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

	private static Actor findEntityByUid(int uid) {
		for (int i = 0; i < actorCount; ++i) {
			if (actors[i] != null) {
				if (actors[i].groupId == uid) {
					return actors[i];
				}
			}
		}
		return null;
	}

	private static void onLoadStep(int step) {
		if (step == 0) {
			loadLayout(21);
			setSoftKeys(-1, -3);
			dirty = true;
			animStep = 0;
		}
		if (step == 3) {
			cursorIndices[8] = cursorIndex;
		}
		if (step == 1) {
			resetLoadMenu();
			if (Trig.getKey() == 19) {
				menuStage = 4;
				activeMenuIndex = 16;
				stopActions();
				try {
					Thread.sleep(200L);
				} catch (Exception e) {
				}
				triggerAction(46);
			}
			dirty = true;
			updateMenu(menuStage, activeMenuIndex, activeMenu);
		}
		if (step == 2) {
			if (!dirty && !Trig.forceRepaint) {
				return;
			}
			Trig.graphics.setColor(726047);
			Trig.fillRect(Trig.graphics, 0, 0, Screen.WIDTH, Screen.HEIGHT, true);
			selectLayout(21);
			drawLayoutText(402, 21, 0, 0, 0);
			for (int i = 0; i < 3; ++i) {
				short x1 = tileData[21][3 + i][2];
				short y1 = tileData[21][3 + i][3];
				fonts[42].drawFrame(Trig.graphics, 0, 0, x1, y1, 0);
				drawLayoutText(LookupTables.STAGE_LABELS[stage][i], 21, 6 + i, drawX, drawY);
			}
			int width = Trig.viewWidth;
			int height = Trig.viewHeight;
			Trig.setClip(Trig.graphics, 0, 0, width, height, true);
		}
	}

	public GameScreen(Object owner, Object data) {
		super(owner, data);
		gameState = TouchInput.create(this);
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
		Sprite.clearCache();
		int offset = 0;
		for (int i = 0; i < levelRanges.length / 2; ++i) {
			if (levelRanges[offset + 1] > 0) {
				Sprite.reserve(levelRanges[offset],
						levelRanges[offset + 1]);
			}
			offset += 2;
		}
		screenId = 1;
		cursorX = -1;
		lastKey = -1;
		paused = false;
		needsInit = true;
		frameCounter3 = 0;
		loadCounter = 0;
	}

	final void renderScreen() {
		// run the pending action once its delay has elapsed
		if (actionDelay != -1) {

			if (actionDelay > 0) {
				--actionDelay;
			}

			if (actionDelay == 0 && pendingAction > -1) {
				if (screenId != 16) {
					triggerAction(pendingAction);
				}
				actionDelay = -1;
			}

		}

		if (delayTicks > 0 && --delayTicks <= 0) {
			Trig.highlight = -1;
		}

		if (busy) {
			if (dirty || Trig.forceRepaint) {
				handleEvent(2);
				Trig.graphics.setColor(0xFF000000);
				Trig.fillRect(Trig.graphics, 0, 0, Screen.WIDTH, Screen.HEIGHT, true);
				if (dialogType == 0) {
					drawPanel(tileData[2][0], 0, 0);
					if (dialogSubtitle != null) {
						drawMessageLine(dialogTitle, 1);
						drawMessageLine(dialogSubtitle, 2);
					} else {
						int y = 2;
						drawMessageLine(hintText, y);
					}

					int icon = gameState.isPressed(
							12) && (TouchInput.currentAction == 2 || TouchInput.currentAction == 0)
							? 74
							: 11;
					if (!(Actor.gameLoaded == 2 && itemIndex == 1)) {
						cachedSprites[1].drawFrame(Trig.graphics, icon, 0, 0, Screen.HEIGHT, 0);

					}
				} else if (dialogType == 1) {

					Sprite sprite = cachedSprites[1];
					int s = sprite.frameWidth(sprite.findFrame(10, 0));

					int icon = gameState.isPressed(
							13) && (TouchInput.currentAction == 2 || TouchInput.currentAction == 0)
							? 75
							: 64;
					sprite.drawFrame(Trig.graphics, icon, 0, Screen.WIDTH - s - 6, Screen.HEIGHT, 0);

					icon = gameState.isPressed(
							12) && (TouchInput.currentAction == 2 || TouchInput.currentAction == 0)
							? 74
							: 11;
					sprite.drawFrame(Trig.graphics, icon, 0, 0, Screen.HEIGHT, 0);
					drawMessage(hintText, 2, 2, 0, 0);
				}
				dirty = false;
			}
		} else {
			handleEvent(2);
			Sprite sprite;

			if (!flashOn
					&& fonts != null
					&& fonts[45] != null) {
				if (dirty) {
					if ((sprite = cachedSprites[1])
							!= null) {
						fonts[45].setPalette(0);
						int s = sprite.frameWidth(sprite.findFrame(37,
								0));
						if (activeSlot != -1) {

							if (activeSlot == -2) {

								int icon = isSoftKeyPressed(12) ? 73 : 72;
								int[] location = getLayoutRect(22, 0);
								int x = location[0] + (location[2] >> 1);
								if (screenId != 27
										&& screenId != 31) {
									if (!(cursorX == 16 && cursorX == 16
											&& !(frameCounter3 > 2))) {
										sprite.drawFrame(Trig.graphics,
												icon, 0, x, 20, 0);
									}
								}

							} else if (activeSlot == -5) {

								int icon = isSoftKeyPressed(12) ? 74 : 11;
								sprite.drawFrame(Trig.graphics,
										icon, 0, 0,
										Screen.HEIGHT - 3, 0);

							} else if (activeSlot == -8) {
								int icon = isSoftKeyPressed(12) ? 83 : 82;
								sprite.drawFrame(Trig.graphics,
										icon, 0, 3, Screen.HEIGHT, 0);
							} else {

								int icon = isSoftKeyPressed(12) ? 77 : 38;
								sprite.drawFrame(Trig.graphics,
										icon, 0, 0, Screen.HEIGHT, 0);

							}

						}
						if (hintCodeB != -1) {
							if (hintCodeB == -2) {
								if (player.flags2 != 458752
										&& screenId != 27) {
									fonts[15].draw(Trig.graphics, 0,
											Screen.WIDTH - Screen.ICON_WIDTH,
											20, 0);
								}
							} else if (hintCodeB == -3) {
								int width = sprite.frameWidth(
										sprite.findFrame(10, 0));
								int icon = isSoftKeyPressed(13) ? 76 : 10;
								if (stage < 6 || screenId != 31) {
									sprite.drawFrame(Trig.graphics,
											icon,
											0, Screen.WIDTH - width - 6,
											Screen.HEIGHT - 3, 0);
								}
							} else if (hintCodeB == -4) {

								int width = sprite.frameWidth(sprite
										.findFrame(37, 0));
								int icon = isSoftKeyPressed(13) ? 77
										: 37;
								sprite.drawFrame(Trig.graphics, icon, 0,
										Screen.WIDTH - width - 6,
										Screen.HEIGHT, 0);

							} else if (hintCodeB == -6) {
								int width = sprite.frameWidth(sprite
										.findFrame(64, 0));
								int icon = isSoftKeyPressed(13) ? 75
										: 64;
								sprite.drawFrame(Trig.graphics, icon, 0,
										Screen.WIDTH - width - 6,
										Screen.HEIGHT - 3, 0);
							} else if (hintCodeB == -7) {
								sprite.frameWidth(sprite
										.findFrame(64, 0));
							} else {
								int icon = isSoftKeyPressed(13) ? 77
										: 37;
								sprite.drawFrame(Trig.graphics, icon, 0,
										Screen.WIDTH - s, Screen.HEIGHT, 0);
							}

						}
					}
				}
			}
		}

		if (Trig.getKey() != -1) {
			lastIdleTick = Trig.currentTime;
		}
		if (Trig.currentTime - lastIdleTick > idleLimit) {
			lastIdleTick = 0;
		}
	}

	public final void updateGame() {
		if (gameState != null) {
			gameState.update();
		}
		if (paused) {
			handleEvent(3);
			paused = false;
			needsInit = true;
			cursorX = screenId;
			screenId = lastKey;
			lastKey = -1;
		}
		if (needsInit) {
			needsInit = false;
			frameCounter3 = 0;
			loadCounter = 0;
			handleEvent(0);
		}
		if (busy) {

			int key = Trig.getKey();
			TouchInput.dialogMode = true;
			confirm: {
				if (key == 18
						|| dialogType == 1
						&& (key == 5 || key == 11)) {

					if (inputAction == 119) {
						requestedStart = true;
					}

					fonts[45].reset();
					triggerAction(47);

					if ((inputAction == 39
							|| inputAction == 250)
							&& Config.pauseOnConfirm) {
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
						TouchInput.dialogDone = true;
					}
				}

				if (dialogType == 1 && advanceHold && key == 19) {
					if (menuStage != 3) {
						hasInput = true;
						menuStage = 3;
						gameSubState = 2;
						if (menuStage == 3) {
							TouchInput.dialogDone = true;
						}
						fonts[45].reset();
						triggerAction(46);

						dirty = true;
						updateMenu(menuStage, activeMenuIndex, activeMenu);
					}
				} else {
					dirty = true;
					updateMenu(menuStage, activeMenuIndex, activeMenu);
				}
			}
			if (!busy) {
				Trig.clearKeys();
				closeDialog();
				handleEvent(1);
			}
		} else {
			handleEvent(1);
		}

		// release cooldown slots that have been held for more than 10 seconds
		int now = (int) (System.currentTimeMillis() / 1000L);
		for (int i = 0; i < focus; ++i) {
			if (cooldownIds[i] != -1
					&& now - cooldownTimes[i] > 10) {
				try {
					ResourcePool.free(cooldownIds[i]);
				} catch (Exception e) {
				}
				cooldownIds[i] = -1;
				cooldownTimes[i] = 0;
			}
		}
		++frameCounter3;
		loadCounter += Trig.frameTime;
	}

	public final void hideNotify() {
		stopActions();
		super.hideNotify();
		handleEvent(5);
		if (screenId == 3) {
			cursorIndex = 0;
		}
	}

	public final void showNotify() {
		super.showNotify();
		Trig.frameTime = 55;
		actionPending = true;
		handleEvent(4);

		if (screenId == 12) {
			TouchInput.pendingState = -2;
		} else {
			if (gameState != null) {
				gameState.reset();
				gameState.clearTouches();
				gameState.clearDrag();
				gameState.clearGesture();
				TouchInput.resetAll();
				gameState.clearHold();
				TouchInput.pointerDown = false;
				TouchInput.pointerDown = false;
				TouchInput.dragging = false;
				TouchInput.tapped = false;
				gameState.resync();
				Trig.clearKeys();
			}
		}
		gameSubState = 0;
	}

	private static void drawHud(Graphics graphics) {
		if (!busy2 && (isStageSix() || screenId == 30)) {
			return;
		}

		Actor current = player;
		if (levelCounts[stage] == 0 && (player.stats[49] & 2)
				!= 0 && gameOver && !needsRedraw) {
			if (player.hasFlag(33554432)) {
				fonts[15].draw(graphics, 75, Screen.STATUS_ICON_X, 11, 0);
			} else {
				fonts[15].draw(graphics, 74, Screen.STATUS_ICON_X, 11, 0);
			}
		}

		Sprite hud = fonts[15];
		int maxHealth = player.getMaxHealth() / 15;
		int health;
		if ((health = player.getHealth() / 15) <= 0 && player.getHealth() > 0) {
			health = 1;
		}
		if (Actor.hurtTimer > 8 && Actor.hurtTimer % 2 == 0) {
			if (frameCounter3 > 20) {
				blinkOn = false;
			}
			if (Actor.hurtTimer > 0
					|| blinkOn && frameCounter3 % 8 < 4) {
				hud.setPalette(1);
			}
		}
		int attrs = player.attrFlags;
		int barFrame = 4;
		boolean showBar = true;
		if ((attrs & 16777216) != 0) {
			barFrame = 6;
			showBar = player.animTick % 3 < 2;
		} else if ((attrs & 4194304) != 0) {
			barFrame = 8;
			showBar = player.animTick % 3 < 2;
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
					Trig.setClip(Trig.graphics, 0, 0, Screen.WIDTH,
							Screen.HEIGHT, true);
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

			Trig.setClip(Trig.graphics, 0, 0, Screen.WIDTH, Screen.HEIGHT, true);

			if ((attrs & 16777216) != 0) {
				hud.draw(Trig.graphics, 10, 0, 0, 0);
			} else if ((attrs & 4194304) != 0) {
				hud.draw(Trig.graphics, 12, 0, 0, 0);
			}
		}

		if (playTicks > 0) {
			--playTicks;
			fonts[15].drawFrame(graphics, 1, Trig.tick % 16
					, 20, 55, 0);
		}

		Sprite.offsetX = -1;
		Sprite.offsetY = -1;

		if (current.flags2 != 851968) {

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

		Trig.setClip(Trig.graphics, 0, 0, Screen.WIDTH, Screen.HEIGHT, true);

		fonts[15].draw(graphics, 1, 0, 0, 0);

		if (itemIndex >= 0 && itemIndex <= 5) {
			fonts[5].draw(graphics, 119
					+ itemIndex, 20, 47, 0);
		}
	}

	public static void setTarget(Actor target) {
		pendingMenu = target;
	}
}
