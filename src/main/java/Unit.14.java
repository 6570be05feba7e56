// Unit behaviour: path following, contact sliding, spawning of effects and shots,
// projectile updates and pickup handling.
final class Unit implements Updatable, Screen, LookupTables {
	// Units
	static Unit[] unitPool;
	static int activeCount;
	static Unit[] activeUnits;
	static int spareCount;
	static Unit[] spareUnits;
	static int extraCount;
	static Unit[] extraUnits;
	static Unit player;
	static Unit focus;
	static int[] spareRect = new int[4];

	// controls
	static boolean paused = false;
	public static boolean enabled;
	public static boolean active;
	public static boolean ready;
	public static boolean locked;
	public static boolean blocked;
	public static boolean frozen;
	public static boolean muted;
	public static boolean started;
	public static boolean finished;
	public static boolean waiting;
	public static boolean smokeSound;

	// Other values
	int lastX;
	int lastY;
	int deltaX;
	int deltaY;
	public boolean marked = false;
	int tag = -86065491;
	public int savedValue = -9999;
	int type;
	int posX;
	int posY;
	int depth;
	int speedX;
	int speedY;
	int anchorX;
	int anchorY;

	// Arrays
	int[] params;
	int[] data = null;
	Unit[] units = null;
	Unit parent = null;
	int[] rect;
	int kind;
	int state;
	public int mode;

	// Animation
	Animation sprite;

	// Scratch buffers
	static int[] slideResult = new int[4];
	static int[] hitPoint = new int[2];
	static int[] tempBounds = new int[4];
	private static int[] otherBounds = new int[4];
	private static int[] worldBounds = new int[4];

	// Other variables
	static int counter;
	static int total;
	static int limit;
	static int cursor;
	static int offset;
	static int stamp;
	static int marker;
	static int difficulty;
	static boolean dirty;
	static boolean pending;
	static boolean hitsDisabled;
	static int phase;
	static Unit hover;
	public static boolean stageTrigger;

	// Walks the unit towards its current waypoint and moves on to the next one when it arrives.
	private boolean followPath(boolean primary, boolean secondary) {
		Unit self = this;
		int slot = 0 + slotIndex(self.type, 5);
		Unit waypoint;
		if ((waypoint = self.units[slot]) == null) {
			return true;
		}
		if (waypoint.hasFlag(32)) {
			return true;
		}
		if (waypoint.state == 4) {
			if (this.type == 6 && this.hasStatus(4)) {
				Unit next = findUnit(waypoint.data[6]);
				this.setDestination(next.anchorX, next.anchorY);
				this.clearStatus(1073741824);
			} else {
				waypoint = findUnit(waypoint.data[6]);
				this.units[0 + slotIndex(this.type, 5)] = waypoint;
			}
		}
		if (waypoint != null && !waypoint.hasFlag(32)) {
			if (waypoint.state != 1 && waypoint.state != 2) {
				int stepX = (waypoint.data[8] << 8) / 18;
				int stepY = (waypoint.data[9] << 8) / 18;
				if (this.moveToward(waypoint.anchorX, waypoint.anchorY, stepX + stepY * this.mode, true)) {
					if (waypoint.data[7] != 0 || this.type == 6 && this.hasStatus(4)) {
						if (this.hasTrait(4)) {
							int keptX = this.lastX;
							this.setPosition(keptX, waypoint.posY);
							this.lastX = keptX;
							if (player.units[0 + slotIndex(player.type, 3)] == this && !isBusyState(player.state) && player.state != 6) {
								player.setY(player.posY - player.rect[3] + this.rect[1] + 1);
							}
						} else {
							this.setPosition(waypoint.posX, waypoint.posY);
						}
						if (this.type != 6) {
							waypoint.markVisited(2);
						}
						this.stop();
						return false;
					}
					Unit next;
					if ((next = findUnit(waypoint.data[6])) != null) {
						this.units[0 + slotIndex(this.type, 5)] = next;
					}
					if (next == null || next.hasFlag(32)) {
						this.stop();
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
			other = GameScreen.defaultTarget;
		}

		int[] result = slideResult;
		int found = 0;
		this.updateBounds(this.rect);
		other.updateBounds(other.rect);
		int[] ownWorld = this.toWorldRect(worldBounds);
		int[] otherWorld = other.toWorldRect(tempBounds);
		if (overlaps(this.rect, other.rect)) {
			result[0] = ActorLogic.centerX(this);
			result[1] = ActorLogic.centerY(this);
			found = 1;
		} else if (overlaps(ownWorld, otherWorld)) {
			if (this.deltaX >> 8 == other.deltaX >> 8) {
				int diff;
				int gap;
				if ((gap = (diff = this.deltaY - other.deltaY) > 0 ? other.rect[1] - this.rect[3] : this.rect[1] - other.rect[3]) > 0
						&& Math.abs(gap) <= Math.abs(diff >> 8)) {
					result[0] = this.lastX;
					result[1] = this.lastY + (diff > 0 ? gap : -gap);
					found = 1;
				}
			} else if (this.deltaY >> 8 != other.deltaY >> 8) {
				int stepX = this.deltaX >> 4;
				int stepY = this.deltaY >> 4;
				int otherStepX = other.deltaX >> 4;
				int otherStepY = other.deltaY >> 4;

				for (int step = 1; step <= 16; ++step) {
					if (overlaps(this.offsetBounds(tempBounds, stepX * step, stepY * step), other.offsetBounds(otherBounds, otherStepX * step, otherStepY * step))) {
						result[0] = this.lastX + (stepX * step >> 8);
						result[1] = this.lastY + (stepY * step >> 8);
						found = 1;
						break;
					}
				}
			} else {
				int diff;
				int gap;
				if ((gap = (diff = this.deltaX - other.deltaX) > 0 ? other.rect[0] - this.rect[2] : this.rect[0] - other.rect[2]) > 0
						&& Math.abs(gap) <= Math.abs(diff >> 8)) {
					result[0] = this.lastX + (diff > 0 ? gap : -gap);
					result[1] = this.lastY;
					found = 1;
				}
			}
		}

		this.resetBounds();
		other.resetBounds();
		if (found != 0) {
			return result;
		}
		return null;
	}

	public final Unit spawnEffect(int kind, int speed, int x, int y, int angle) {
		int velocityX = speed * Trig.cos(angle) >> 8;
		int velocityY = speed * Trig.cos(Trig.quarterTurn - angle) >> 8;
		int damage = 80;
		switch (this.type) {
			case 11:
				switch (this.data[6]) {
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
		(effect = spawn(-2, this.posX, this.posY, 0, 0, GameScreen.templates[template])).speedX = velocityX;
		effect.speedY = velocityY;
		effect.params[4] = kind;
		effect.params[5] = damage;
		effect.params[18] = this.type;
		effect.params[0] = -4;
		effect.params[1] = -4;
		effect.params[2] = 4;
		effect.params[3] = 4;
		switch (kind) {
			case 0:
				effect.sprite.speed = 1;
				effect.placeAt(6, angle, 15 * Trig.fullTurn / 360);
				break;
			case 1:
				effect.speedY = 0;
				effect.setAnimation(6);
				effect.faceTowards(player);
				effect.params[0] = -20;
				effect.params[1] = -5;
				effect.params[2] = -5;
				effect.params[3] = 10;
				break;
			case 5:
				effect.setAnimation(0);
				effect.faceTowards(player);
				effect.params[0] = -20;
				effect.params[1] = -2;
				effect.params[2] = -5;
				effect.params[3] = 6;
				break;
			case 14:
				if (GameScreen.isPoweredUp()) {
					effect.setAnimation(7);
				}
				break;
			case 16:
				effect.setAnimation(37);
				break;
			case 18:
				effect.setAnimation(0);
				break;
			case 19:
				effect.setAnimation(2);
				break;
			case 21:
				effect.setAnimation(19);
				break;
			default:
				break;
		}

		effect.setPosition(x, y);
		return effect;
	}

	// Picks the animation for the given angle and mirrors the unit when it faces left.
	final void placeAt(int base, int angle, int step) {
		this.setAnimation(directionAnimation(angle, base, step));
		if (angle < 0) {
			angle += Trig.angleWrap;
		}

		if (angle > Trig.quarterTurn && angle < Trig.threeQuarterTurn) {
			this.flip();
		}
	}

	public final void updateAi() {
		if (this.params[4] == 8 && this.sprite.anim == 26) {
			this.faceTowards(player);
			this.setPosition(this.lastX, this.lastY);
			if (this.isLastFrame()) {
				this.setAnimation(25);
			}

			int anim = this.sprite.anim;
			int animParam = this.sprite.animParam;
			this.renderEffect(this.getFont(), this.params, anim, animParam, -1, 0);
			this.resetBounds();
		}
		if (this.params[4] == 5) {
			boolean landed = false;
			boolean touchingPlayer = false;

			for (int index = 0; index < activeCount; ++index) {
				Unit other;
				if ((other = activeUnits[index]).type == 6) {
					if (overlaps(player.rect, this.rect)) {
						touchingPlayer = true;
					} else {
						touchingPlayer = false;
					}

					if (overlaps(other.rect, this.rect)) {
						landed = true;
						this.posY = other.rect[1];
						break;
					}
				}
			}
			if (tileValueAt(this.posX, this.posY) == 20 || landed) {
				this.stop();

				if (this.sprite.anim == 0) {
					this.setAnimation(1);
				}

				if (this.sprite.anim == 1 && this.isLastFrame()) {
					this.playAnimation(2, 0);
					if (touchingPlayer) {
						GameScreen.playSound(41);
					}
				}

				if (this.sprite.anim == 2 && this.sprite.finished()) {
					if (focus.params[7] == 2) {
						this.sprite.playAnim(3, 2);
					} else {
						this.sprite.playAnim(3, 3);
					}
				}

				if (this.sprite.anim == 3 && this.sprite.finished()
						|| this.parent.kind == 1179648 || this.parent.kind == 1376256) {
					this.setAnimation(4);
				}

				if (this.sprite.anim == 4 && this.isLastFrame()) {
					this.setAnimation(5);
				}
			}

			if (overlaps(this.rect, player.rect) && this.sprite.anim != 5) {
				player.sendEvent(1003, this.params[5], 0, 0, this);
				if (GameScreen.stage == 6) {
					stageTrigger = true;
				}
			}

			if (this.sprite.anim != 5 || !this.isLastFrame()) {
				this.updateMovement();
			}
			return;
		}
		if (this.params[4] == 1) {
			if (overlaps(this.rect, player.rect)) {
				player.sendEvent(1003, this.params[5], 0, 0, this);
			}
			this.updateMovement();
			return;
		}
		if (hitsDisabled) {
			return;
		}
		if (this.params[4] == 19) {
			this.updateMovement();
			if (overlaps(this.attackBounds(tempBounds, 0), player.rect)) {
				player.sendEvent(1003, 80, 0, 0, this);
			}

			if (this.isLastFrame()) {
				this.setFlag(1048576);
			}
			return;
		}

		if (this.params[4] == 21) {
			if (overlaps(this.attackBounds(tempBounds, 0), player.rect)) {
				player.sendEvent(1003, 80, 0, 0, this);
			}

			if (!this.isLastFrame()) {
				this.updateMovement();
			}

			return;
		}

		if (this.params[4] == 14) {
			if (overlaps(this.rect, player.rect)) {
				player.sendEvent(1003, this.params[5], 0, 0, this);
				this.destroy();
				return;
			}

			for (int index = 0; index < activeCount; ++index) {
				Unit other;
				if ((other = activeUnits[index]).type == 6 && overlaps(this.rect, other.rect)) {
					this.clearFlag(4194304);
					return;
				}
			}
		}

		if (this.params[4] == 20 && this.params[8] > 0) {
			this.params[8]--;
			if (this.params[8] == 0) {
				this.clearFlag(4194304);
				return;
			}
			this.updateMovement();
			return;
		}

		if (this.tryAttackTarget(false)) {
			return;
		}

		if (!this.hasFlag(262144)) {
			this.updateMovement();
		}

		boolean hit = false;
		// shrink the player's bounds while testing contact
		player.rect[3] -= 10;
		player.rect[0] += 3;
		player.rect[2] -= 3;

		if (overlaps(this.rect, player.rect)) {
			hit = true;
			player.rect[3] += 10;
			player.rect[0] -= 3;
			player.rect[2] += 3;
		} else {
			int[] slide;
			if ((slide = this.computeSlide(player)) != null) {
				this.setPosition(slide[0], slide[1]);
				hit = true;
			}
		}

		Unit target = player;
		if (hit) {
			switch (this.params[4]) {
				case 8:
					target.sendEvent(1028, this.params[5], 0, 0, this);
					this.stop();
					this.setFlag(1048576);
					return;
				default:
					target.sendEvent(1003, this.params[5], 0, 0, this);
					this.stop();
					this.setFlag(1048576);
					break;
			}
		}
	}

	// Looks for a solid tile under the unit's center, or along its last move.
	final boolean findTarget(boolean alongPath, int[] out) {
		boolean found = false;
		int targetX = 0;
		int targetY = 0;
		if (alongPath && this.mode != 0) {
			int[] cells = ActorLogic.findNearestSide(this.lastX + ActorLogic.centerX(this) - this.posX,
					this.lastY + ActorLogic.centerY(this) - this.posY, ActorLogic.centerX(this), ActorLogic.centerY(this));

			for (int index = 1; index <= cells[0]; ++index) {
				int cellX = cells[index] >> 16;
				int cellY = cells[index] & 0xffff;
				if (GameScreen.tileAt(cellX, cellY) >= 20) {
					found = true;
					targetX = cellX * 20 + 10;
					targetY = cellY * 20 + 10;
					break;
				}
			}
		} else {
			int centerX = ActorLogic.centerX(this);
			int centerY = ActorLogic.centerY(this);
			if (tileValueAt(centerX, centerY) >= 20) {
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
		this.clearFlag(4194304);
		switch (this.params[4]) {
			case -8:
				if (this.params[8] == 5) {
					this.setPosition(pointX, pointY);
					this.spawnSmoke();
				}
				break;
			default:
				break;
		}
	}

	// True if the tile you are interacting with is solid
	final boolean tryAttackTarget(boolean alongPath) {
		if (this.findTarget(alongPath, hitPoint)) {
			if (this.hasFlag(262144)) {
				this.clearFlag(4194304);
			} else {
				this.onArrive(hitPoint);
			}
			return true;
		}
		return false;
	}

	final int resolveVariant(int fallback) {
		int variant;
		if ((variant = this.params[29]) == 4) {
			return 9;
		}
		if (variant == 8) {
			return 0;
		}
		return fallback;
	}

	static Unit spawnBurst(int kind, int x, int y) {
		Unit burst;
		(burst = spawn(-8, x, y, 0, 0, GameScreen.templates[35])).params[4] = -8;
		burst.params[5] = Screen.BURST_DAMAGE[difficulty];
		burst.params[8] = 10;
		burst.speedX = 0;
		burst.speedY = 0;
		burst.depth = player.depth + 1;
		burst.parent = null;
		if (GameScreen.soundOn && smokeSound) {
			GameScreen.playSound(61);
		}
		return burst;
	}

	// Spawns a cloud effect at the unit's center.
	final void spawnSmoke() {
		for (int index = 6; index < 7; ++index) {
			Unit smoke;
			(smoke = spawn(-8, ActorLogic.centerX(this), ActorLogic.centerY(this), 4, 0, GameScreen.templates[10])).params[4] = -8;
			smoke.params[5] = 400;
			smoke.params[8] = 6;
			int[] velocity = polarOffset(1280, 60 * Trig.fullTurn / 360 * 6);
			smoke.setVelocity(velocity[0], velocity[1]);
			smoke.setAnimation(5);
			smoke.stop();
			smoke.playAnimation(smoke.sprite.anim, -1);
			smoke.depth = 200;
		}
	}

	private Unit spawnDust(int x, int y) {
		int damage = Screen.DUST_DAMAGE[difficulty];
		Unit dust;
		(dust = spawn(-8, x, y, 0, 0, GameScreen.templates[37])).params[4] = -8;
		dust.params[5] = damage;
		dust.params[8] = 4;
		dust.speedX = 0;
		dust.speedY = 0;
		dust.depth = player.depth + 10;
		dust.applyDirection(player.getDirection());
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
		(shot = spawn(-8, x, y, 0, 0, GameScreen.templates[4])).params[4] = -8;
		shot.params[5] = damage;
		if (this != player) {
			shot.params[5] = damage >> 2;
		}

		shot.params[8] = 0;
		shot.speedX = velocityX;
		shot.speedY = velocityY;
		shot.depth = player.depth - 1;
		return shot;
	}

	private static Unit spawnBolt(int kind, int x, int y, int speedX, int speedY) {
		int damage = Screen.BOLT_DAMAGE[difficulty];
		Unit bolt;
		(bolt = spawn(-8, x, y, 0, 0, GameScreen.templates[31])).params[4] = -8;
		bolt.params[5] = damage;
		bolt.params[8] = 9;
		bolt.speedX = speedX;
		bolt.speedY = speedY;
		bolt.depth = player.depth - 1;
		return bolt;
	}

	final void startIdle() {
		beginAction(0, 0);
	}

	final void beginAction(int actionId, int arg) {
		Unit action;
		(action = spawn(-7, this.posX, this.posY, actionId, 0, GameScreen.templates[22])).depth = this.depth - 1;
		if (actionId == 2) {
			action.setX(action.posX - 10);
		}

		action.setArgs(actionId, arg);
		action.params = new int[2];
		switch (actionId) {
			case 0:
				action.speedY = 512;
				action.depth = player.depth + 1;
				if (this.type == 30) {
					action.params[0] = this.data[15];
					action.params[1] = this.data[16];
				}
				break;
			default:
				if (this.type == 7 && !this.hasStatus(Integer.MIN_VALUE)) {
					action.params[0] = this.data[10];
					this.setStatus(Integer.MIN_VALUE);
					break;
				}
				action.params[0] = -1;
				break;
		}

		action.setFlag(262144);
		player.params[56] = action.posX;
		player.params[57] = action.posY;
		player.params[58] = actionId;
		player.params[59] = 22;
		player.params[60] = action.params[0];
		player.params[61] = actionId;
		player.params[62] = arg;
	}

	// Handles the player touching this pickup.
	public final boolean handleTouch(int phase) {
		switch (phase) {
			case 0:
				this.setFlag(8388608);
				switch (this.kind) {
					case 0:
						if (isSolidAt(this.posX, this.rect[3] + 10) && this.params[1] > -1 && ActorLogic.isVisible(this)) {
							GameScreen.enterBlock(GameScreen.indexOfId(this.params[1]), false, false, true);
							this.params[1] = -1;
						}
						if (this.isOnGround()) {
							this.stop();
						}
						if (player.isOnGround() && overlaps(this.rect, player.rect) && this.isOnGround()) {
							if (player.sprite.anim != 264) {
								player.setAnimation(264);
								player.setStatus(32768);
							}
							player.stop();
							if (this.params[0] > -1) {
								GameScreen.enterBlock(GameScreen.indexOfId(this.params[0]), false, false, true);
							}
							player.params[56] = 0;
							this.destroy();
							break;
						}
						if (this.hasFlag(2097152)) {
							this.updateMovement();
						}
						break;
					case 1:
						if (player.isOnGround() && overlaps(this.rect, player.rect)) {
							player.sendEvent(1026, this.kind, -1, -1, this);
							GameScreen.playSound(31);
							if (!this.hasFlag(2097152)) {
								this.destroy();
							}
							ActorLogic.spawnMarker(-6, this.posX, this.posY).setArgs(21, (this.posX << 16) + this.posY);
							player.params[56] = 0;
							break;
						}
						if (this.hasFlag(2097152)) {
							this.updateMovement();
						}
						break;
					case 5:
						if (player.isOnGround() && overlaps(this.rect, player.rect)) {
							if (player.sprite.anim != 264) {
								player.setAnimation(264);
							}
							player.stop();
							if (player.sprite.anim == 264 && player.isLastFrame()) {
								player.setAnimation(0);
								player.params[49] |= 2;
								this.destroy();
							}
							player.params[56] = 0;
							break;
						}
						if (this.hasFlag(2097152)) {
							this.updateMovement();
						}
						break;
					default:
						if (overlaps(this.rect, player.rect) && this.mode != 1) {
							if (!player.isOnGround()) {
								player.setArgs(65536, 0);
								ActorLogic.fallToGround(player);
							}
							player.sendEvent(1033, this.kind, this.state == 0 ? 20 : this.state, 0, this);
							if (!this.hasFlag(2097152)) {
								this.destroy();
							}
							ActorLogic.spawnMarker(-6, this.posX, this.posY).setArgs(17, this.sprite.anim);
							if (this.params[0] > -1) {
								GameScreen.enterBlock(GameScreen.indexOfId(this.params[0]), false, false, true);
							}
							player.params[56] = 0;
							break;
						}
						if (this.hasFlag(2097152)) {
							this.updateMovement();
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
		if (!this.hasFlag(16777216)) {
			return false;
		}
		if (this.type != 11 && this.type != 59 || this.getHealth() > 0) {
			return false;
		}
		return true;
	}

	final boolean isHittable() {
		if (ActorLogic.isEngaged(this)) {
			if (this.type == 59) {
				if (this.state != 6 && this.state != 5) {
					return true;
				}
				return false;
			}
			if (this.type == 71) {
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
		if (this.type == 63) {
			return true;
		}
		return false;
	}

	final boolean canBeTargeted() {
		if (this.isRemoved()) {
			return false;
		}
		if (this.type == 45) {
			return true;
		}
		if (!this.isHittable()) {
			return false;
		}
		if (this.type != -10 && this.type != 1) {
			if (this.hasTrait(9) && this.getHealth() <= 0) {
				return false;
			}
			if (this.type == 36 && this.state != 1) {
				return false;
			}
			if (this.type == 81 && this.state != 0) {
				return false;
			}
			return this.hasTrait(2);
		}
		return false;
	}

	public final int getSlotValue() {
		if (this == player) {
			return this.params[28];
		}
		if (!this.hasTrait(14)) {
			return -1;
		}
		int index = 1 + traitIndex(this.type, 14);
		return this.params[index];
	}

	public final void setSlotValue(int value) {
		if (this == player) {
			this.params[28] = value;
			return;
		}
		if (!this.hasTrait(14)) {
			return;
		}
		int index = 1 + traitIndex(this.type, 14);
		this.params[index] = value;
	}
}
