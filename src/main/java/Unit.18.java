final class Unit implements Updatable, Screen, LookupTables {
	static Unit[] unitPool;
	static Unit[] unitSlots;
	static int unitCount;
	static Unit[] neutralUnits;
	static Unit[] unitCache;
	static Unit player;
	static Unit selectedUnit;
	static boolean suspended = false;
	public static boolean keyUp;
	public static boolean keyDown;
	public static boolean keyLeft;
	public static boolean keyRight;
	public static boolean attacking;
	public static boolean keyFire;
	public static boolean keyUpLeft;
	public static boolean keyUpRight;
	public static boolean keyJump;
	public static boolean keyAction;
	public static boolean keySelect;
	public static boolean keyBack;
	public static boolean alertHeld;
	public static boolean confirmPressed;
	public static int[] offsets = new int[4];
	int lastX;
	int lastY;
	int sentinel = -86065491;
	int kind;
	int posX;
	int posY;
	int lastHit;
	int offsetX;
	int offsetY;
	int anchorY;
	int[] stats;
	int[] params = null;
	int[] bounds;
	int flags2;
	int state;
	public int frame;
	Animation sprite;
	static int[] buffer2 = new int[2];
	static int[] scratchBounds = new int[4];
	public static boolean soundEnabled = true;
	static boolean inputLocked;
	static boolean hasTarget;
	static boolean hasPendingWait;
	static int delay;
	static boolean escapeReady;
	static Unit lockedTarget;
	static Unit lastAttacker;
	private static int aimAngle;
	private static int aimX;
	private static int aimY;
	private static int pivotX;
	private static int pivotY;
	private static boolean wasAttacked;
	private static boolean isLocked;
	private static boolean isPrepared;
	public static Unit dragTarget;
	private static boolean pendingExit;
	private boolean pendingRelease = false;
	private static int homeX;
	private static int homeY;
	private static boolean retreating;

	final boolean isDragging(int inputState, int inputType) {
		if (player.getDelay() <= 0) {
			return false;
		}
		if (!GameScreen.hasActiveBlock() && !GameScreen.barVisible) {
			if (pendingExit) {
				pendingExit = false;
				if (pendingRelease) {
					pendingRelease = false;
					dragTarget = this;
					switchState(2);
					player.stats[17] = 0;
					GameScreen.sendKey(17);
				} else {
					player.setAnimState(65536, 0);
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
						if (!isLocked && !hasAttribute(1) && target.flags2 != 131072) {
							if (target.flags2 == 393216) {
								if (isBehind(target)) {
									spawnAt(target.bounds[0], target.bounds[1] + 20, 11, 0);
								}
							} else {
								spawnAt(target.posX, target.bounds[1] - 40, 11, 0);
							}

							GameScreen.vibrateOn = true;
						}

						spawnItem(posX, posY, 167, 1);
						break;
					case 2:
						target.clearSpeed();
						canAct();
						if (target.setAnimState(196608, 300)) {
							Unit self = this;
							int deg = screenAngle(UnitOps.centerX(player), UnitOps.centerY(player), self.posX, self.posY);
							if (player.hasFlagBits(1)) {
								deg = 180 * Trig.fullTurn / 360 - deg;
							}

							if (deg > 60 * Trig.fullTurn / 360) {
								player.setStateOnly(100);
							} else if (deg > 45 * Trig.fullTurn / 360) {
								player.setStateOnly(101);
							} else if (deg > 30 * Trig.fullTurn / 360) {
								player.setStateOnly(102);
							} else {
								player.setStateOnly(98);
							}

							target.playAnimation(target.sprite.animId, 196608, 301);
							break;
						}

						switchState(0);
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

							target.setStateOnly(97);
							target.setPosition(UnitOps.centerX(this), posY);
							if ((params[10] & 128) != 0) {
								target.faceLeft();
							} else {
								target.faceRight();
							}
						} else {
							target.setStateOnly(98);
							if (target.isActiveFlag(1)) {
								target.shiftX(UnitOps.centerX(this), target.posX + offsets[0]);
								target.shiftY(UnitOps.centerY(this), target.posY + offsets[1]);
							}
						}

						int[] box = target.offsetBounds(scratchBounds, 0);
						int centerOffset = target.posY - box[1] - (box[3] - box[1]) / 2;
						target.posY = posY + centerOffset;
						GameScreen.activeGraphics.add(target, 0);
						break;
					case 7:
						GameScreen.sendKey(43);
						target.stats[17] = 0;
						break;
					default:
						break;
					}
				}
			} else {
				switchState(0);
				aimAngle = -1;
			}

			if (inputState != 0) {
				return true;
			}

			int selfIsFocus = dragTarget == this ? 1 : 0;
			boolean inFront = isBehind(target);
			boolean selfCanRetreat = target.flags2 != 458752 && (target.flags2 == 65536 && target.state != 31 && target.state != 48 && target.state != 30 || target.flags2 == 131072 || target.flags2 == 524288);
			switch(state) {
			case 0:
				if (selfCanRetreat && selfIsFocus != 0 && (inFront || target.flags2 == 65536) || target.sprite.animId == 97 && findNearestTarget() == this && !hasEnemyInRange() || selfIsFocus != 0 && canEscape()) {
					GameScreen.vibrateOn = true;
					switchState(1);
					break;
				}

				if (target.state == 304) {
					int[] box = target.offsetBounds(scratchBounds, 0);
					if (rectsOverlap(bounds, target.bounds) && gridDistance(UnitOps.centerX(this) - (box[0] + box[2]) / 2, UnitOps.centerY(this) - (box[1] + box[3]) / 2) <= 45) {
						switchState(5);
						target.setAnimState(196608, 302);
					}
				}
				break;
			case 1: {
				if (target.sprite.animId == 97) {
					dragTarget = this;
				}

				Unit marker;
				if (!isLocked && target.flags2 != 131072 && (marker = getChild(0)) != null) {
					if (target.flags2 == 393216) {
						if (isBehind(target)) {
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
						effect.setStateOnly(165);
					}
				}

				wasAttacked = true;
				if (selfCanRetreat && selfIsFocus != 0 && (inFront || target.flags2 == 65536) || (target.sprite.animId == 99 || target.sprite.animId == 97) && findNearestTarget() == this || selfIsFocus != 0 && canEscape()) {
					if (attacking) {
						if (!inFront) {
							target.faceTowards(this);
						}

						if (retreating) {
							switchState(9);
							pivotX = 0;
						} else {
							switchState(2);
						}

						target.stats[17] = 0;
						GameScreen.sendKey(17);
					}
					break;
				}

				switchState(0);
				break;
			}
			case 2:
				if (target.flags2 == 196608) {
					canAct();
					if (target.isLastFrame()) {
						target.playAnimation(94, 196608, 301);
						switchState(4);
					}
					break;
				}

				switchState(0);
				break;
			case 4:
				if (canAct()) {
					if (target.sprite.animId == 94 && target.isLastFrame()) {
						target.switchState(301);
						target.setStateOnly(95);
						if (!hasAttribute(2)) {
							isPrepared = true;
						}
					}

					if (isPrepared) {
						int speedX = target.isMirrored() ? -3072 : 3072;
						int speedY = 1280;
						if (pivotX == 0) {
							pivotX = UnitOps.centerX(this) + (speedX >> 8);
							pivotY = target.posY;
						} else if (target.offsetX > 0 && target.posX > pivotX || target.offsetX < 0 && target.posX < pivotX) {
							Unit landing = getUnitById(params[11]);
							if (pivotY >= target.posY || landing != null && Math.abs(UnitOps.centerX(target) - UnitOps.centerX(landing)) < 100) {
								target.clearSpeed();
								pivotX = 0;
								if (landing != null) {
									target.setAnimState(131072, 220);
									target.setOffset((landing.posX - UnitOps.centerX(target) + (target.isMirrored() ? 40 : -40)) * 3840 / (landing.posY - UnitOps.centerY(target)), 3840);
								} else {
									target.posX += offsets[0];
									target.setAnimState(131072, 204);
								}

								GameScreen.autoAdvance = false;
								isPrepared = false;
								switchState(0);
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
					if (Math.abs(UnitOps.centerX(this) - UnitOps.centerX(target)) < 40) {
						GameScreen.autoAdvance = true;
					}

					int fromX = UnitOps.centerX(this) << 8;
					int fromY = UnitOps.centerY(this) << 8;
					int rSpeed = 3072 + 512 * frame;
					if (target.tryMoveTo(fromX, fromY, rSpeed, (Math.abs(rSpeed) >> 1) + (Math.abs(rSpeed) >> 3) + 1, true, true, boxCenterX << 8, boxCenterY << 8) && hasAttribute(2)) {
						target.setAnimState(196608, 302);
						switchState(5);
					}
				}
				break;
			case 5: {
				int cellX = UnitOps.centerX(this) / 20 + (target.isMirrored() ? 1 : 0);
				int cellY = UnitOps.centerY(this) / 20 - 1;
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
									spawnAt(UnitOps.centerX(target), target.bounds[1] - 40, 6, 0);
								}

								GameScreen.vibrateOn = false;
							}

							if (alertHeld || confirmPressed) {
								switchState(8);
							}
						} else {
							if (alertHeld || confirmPressed) {
								switchState(8);
							}

							if (frame > 3) {
								// 0: attacked, 1: up-left key, 3: up-right key
								int jumpDirection = -1;
								if (wasAttacked) {
									if (spawnedUnit != null && !spawnedUnit.hasFlagBits(1048576) && spawnedUnit.sprite.animId == 11) {
										spawnedUnit.setHoldFlag();
									} else {
										spawnAt(UnitOps.centerX(target), target.bounds[1] - 40, 11, 0);
									}

									jumpDirection = 0;
									GameScreen.vibrateOn = true;
								} else {
									if ((params[10] & 2) != 0) {
										if (spawnedUnit != null && !spawnedUnit.hasFlagBits(1048576) && spawnedUnit.sprite.animId == 4) {
											spawnedUnit.setHoldFlag();
										} else {
											spawnAt(UnitOps.centerX(target), target.bounds[1] - 40, 4, 0);
										}

										jumpDirection = 3;
									} else if ((params[10] & 128) != 0) {
										if (spawnedUnit != null && !spawnedUnit.hasFlagBits(1048576) && spawnedUnit.sprite.animId == 2) {
											spawnedUnit.setHoldFlag();
										} else {
											spawnAt(UnitOps.centerX(target), target.bounds[1] - 40, 2, 0);
										}

										jumpDirection = 1;
									}

									GameScreen.vibrateOn = false;
								}

								if ((keyUpRight && jumpDirection == 3 || keyUpLeft && jumpDirection == 1) && hasAttribute(2)) {
									if (wasAttacked) {
										target.setStateOnly(99);
									} else {
										dragTarget = null;
										switchState(6);
										target.setState(95, 304);
										target.setPosition(UnitOps.centerX(this), UnitOps.centerY(this) + 20);
										clearAimState();
									}

									isLocked = false;
								}
							}
						}

						wasAttacked = false;
						if (target.state != 302 && target.state != 305) {
							switchState(0);
							break;
						}

						hasTarget = true;
						homeX = posX;
						homeY = posY;
						canAct();
						target.setX(UnitOps.centerX(this));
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
						target.setStateOnly(17);
						target.posY = (cellY + 1) * 20 - 1;
						break;
					}

					if (target.isMirrored()) {
						target.faceRight();
					} else {
						target.faceLeft();
					}

					target.setStateOnly(22);
					target.posY = cellY * 20 - 1;
					break;
				}

				if (target.isLastFrame()) {
					if (target.isMirrored()) {
						target.posX -= 20;
					} else {
						target.posX += 20;
					}

					target.setAnimState(65536, 0);
					clearAimState();
					switchState(0);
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
					aimAngle = screenAngle(UnitOps.centerX(this), UnitOps.centerY(this), UnitOps.centerX(dragTarget), UnitOps.centerY(dragTarget));
				}

				if (!hasAttribute(2)) {
					if (target.hasFlagBits(1) && aimAngle == 0) {
						aimAngle = 180 * Trig.fullTurn / 360;
					} else if (!target.hasFlagBits(1) && aimAngle == 180 * Trig.fullTurn / 360) {
						aimAngle = 0;
					}
				}

				target.setStateOnly(95);
				int[] launchVector = computeOffsetVector(5632, aimAngle);
				target.setOffset(launchVector[0], launchVector[1]);
				int[] dragVector = computeOffsetVector(-512, aimAngle);
				target.setSpeed(dragVector[0], dragVector[1]);
				target.setAnimState(196608, 304);
				switchState(7);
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
				if (target.flags2 == 196608 && target.state == 304) {
					if (canAct()) {
						Unit self = this;
						if (player.stats[17] >= (Screen.viewHeight << 1) / 3) {
							player.setAnimState(458752, 702);
						} else {
							player.stats[17] += player.posY - player.lastY;
						}

						if (!UnitOps.isOnGround(player) && player.offsetY > 0 && player.sprite.animId == 95) {
							player.offsetX = player.isMirrored() ? -2560 : 2560;
							player.setSpeed(0, 768);
							break;
						}

						if (!UnitOps.isOnGround(player) && player.findPlatform() == null || player.sprite.animId == 0) {
							break;
						}

						self.switchState(0);
						player.setStateOnly(0);
						UnitOps.snapToGround(player);
						player.setAnimState(65536, 0);
						player.clearSpeed();
					}
					break;
				}

				switchState(0);
				break;
			}
			case 8: {
				chooseTarget(true);
				int aimFrame = wrapCoordinate(0, 109, 15 * Trig.fullTurn / 360);
				if (lockedTarget != null) {
					aimFrame = UnitOps.testPoint(getTargetX(lockedTarget) - UnitOps.centerX(target), getTargetY(lockedTarget) - getCenterY(target), 109, 15 * Trig.fullTurn / 360);
				}

				if (aimFrame > 103 && aimFrame < 128) {
					if ((params[10] & 128) == 0) {
						target.addState(1);
					} else {
						target.removeState(1);
					}

					target.setStateOnly(aimFrame);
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
							(shot = spawnAtCell(aimX, aimY)).launch(2, shotAngle, 45 * Trig.fullTurn / 360);
							shot.setState(shot.sprite.animId, -1);
							if (shot.hasFlagBits(1)) {
								shot.setVisible(false);
							} else {
								shot.setVisible(true);
							}

							onShotFired();
							GameScreen.sendKey(38);
						}
					} else {
						Unit shot;
						(shot = target.spawnShot(aimX, aimY, shotAngle, 15)).launch(6, shotAngle, 15 * Trig.fullTurn / 360);
						shot.lastX = aimX;
						shot.lastY = aimY;
						UnitOps.updateActor(shot);
						GameScreen.sendKey(37);
						GameScreen.onKey(37);
					}
				}

				if (!confirmPressed && target.isLastFrame()) {
					switchState(5);
				}
				break;
			}
			case 9:
				dragTarget = this;
				if (target.sprite.animId != 95) {
					target.setState(95, 603);
					target.setStateOnly(95);
					target.offsetX = target.isMirrored() ? -2560 : 2560;
					target.flags2 = 196608;
					pivotY = target.posY;
					target.posY += 30;
				}

				if (pivotX == 0) {
					pivotX = UnitOps.centerX(this);
					target.offsetY = 1280;
					break;
				}

				if (target.offsetX > 0 && target.posX > pivotX || target.offsetX < 0 && target.posX < pivotX) {
					if (pivotY >= target.posY - 30) {
						pivotX = 0;
						switchState(0);
						target.posY = pivotY;
						target.addAttribute(512);
						target.setAnimState(393216, 600);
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
					if (u.posY + halfHeight >= GameScreen.viewY && u.posY - halfHeight <= GameScreen.viewY + Screen.viewHeight) {
						int distSq = dx * dx + dy * dy;
						if (UnitOps.isTargetable(u) && u.posY - homeY < 0 && (bestDist > distSq || bestDist == -1)) {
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
		int x = UnitOps.centerX(player);
		int y = player.posY - originY;

		for(int i = 0; i < unitCount; ++i) {
			if (UnitOps.isHostile(neutralUnits[i])) {
				int dx = x - neutralUnits[i].posX;
				int dy = y - neutralUnits[i].posY;
				int distSq = dx * dx + dy * dy;
				int maxDist = (Screen.viewWidth / 2 + Screen.viewWidth / 3) / 2;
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
		if (player.flags2 == 393216 && (player.state == 600 || player.state == 601)) {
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
				if (rectsOverlap(this.bounds, player.bounds) && player.flags2 == 65536) {
					UnitOps.snapToGround(player);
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

				this.overlapsShape(false, true, scratchBounds, false);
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
						player.dispatchEvent(1034, -1, -1, -1, this);
					}

					this.finished();
				}
			}
			break;
		default:
			break;
		}

		return true;
	}
}
