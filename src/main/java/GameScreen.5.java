public final class GameScreen extends Trig implements Updatable, Screen, TimingConstants, LookupTables
{
	public static int[][] levelGrid = null;

	public static int screenId;

	public static int activeSlot = -1;

	public static byte[] tileData2;

	public static int stage;

	public static int[] frameOffsets = new int[] { -1, -1, -1 };

	private static int difficulty2 = 1;

	private static byte[] allowedIds = new byte[] { 0, 1, 2, 3, 4, 5, 12,
			7, 8, 9, 13, 17, 20, 21, 22,
			28, 39, 44, 45, 50, 53, 55, 60 };

	private static byte cooldownSize = 3;

	private static byte[] cooldownIds = new byte[] { -1, -1, -1 };

	private static int[] cooldownTimes = new int[cooldownSize];

	private static int[] delays;

	private static boolean active2;

	public static boolean gameOver;

	public static int frameCounter;

	private static int idleTicks;

	private static int pendingAction;

	private static int actionDelay;

	private static int lastAction;

	public static int repeatCount;

	public static int highScore;

	public static int fadeStep;

	public static int enemyCount;

	public static int bulletCount;

	public static int activeCount;

	public static int[] activeIndices;

	public static boolean autoAdvance;

	public static int flagBits;

	static Unit player;

	public static boolean active;

	static short[] actorValues;

	static byte[] actorFlags;

	private static byte[] saveData;

	private static Unit[] actors;

	private static int actorCount;

	private static void saveCommon()
	{
		byte[] data = new byte[27];

		data[0] = 1;
		data[1] = 0;
		data[12] = (byte)(gameOver ? 1 : 0);
		data[2] = (byte)(active2 ? 1 : 0);
		data[3] = (byte)Animation.level;
		data[7] = (byte)frameOffsets[0];
		data[8] = (byte)frameOffsets[1];
		data[9] = (byte)frameOffsets[2];

		if (!active)
			data[7 + Unit.tickCounter] = 0;
		else
			data[7 + Unit.tickCounter] = (byte)frameOffsets[Unit.tickCounter];

		if (data[7 + Unit.tickCounter] > 6)
			data[7 + Unit.tickCounter] = 6;

		if (screenId == 31)
			data[6] = (byte)(stage + 1);
		else
			data[6] = (byte)stage;

		if (data[6] > 6)
			data[6] = 6;

		data[10] = (byte)difficulty2;
		data[11] = active ? (byte)1 : 0;

		try
		{
			Trig.writeRecord("NOVA_COMMON", data);
		}
		catch (Exception e)
		{
		}
	}

	public static void saveProgress()
	{
		byte[] data = Trig.readRecord("NOVA_COMMON");

		// create the record when it is missing or has an unknown layout
		if (data == null || data.length < 27 || data[0] != 1)
		{
			initCommonRecord();
			data = Trig.readRecord("NOVA_COMMON");
		}

		data[6] = (byte)stage;

		if (data[6] > 6)
			data[6] = 6;

		if (!active)
			data[7 + Unit.tickCounter] = 0;
		else
			data[7 + Unit.tickCounter] = (byte)frameOffsets[Unit.tickCounter];

		if (data[7 + Unit.tickCounter] > 6)
			data[7 + Unit.tickCounter] = 6;

		data[13] = (byte)Unit.tickCounter;
		data[10] = (byte)difficulty2;
		data[11] = active ? (byte)1 : 0;

		try
		{
			Trig.writeRecord("NOVA_COMMON", data);
		}
		catch (Exception e)
		{
		}
	}

	public static void saveLevel(int level)
	{
		byte[] data = Trig.readRecord("NOVA_COMMON");

		if (data == null || data.length < 27 || data[0] != 1)
		{
			initCommonRecord();
			data = Trig.readRecord("NOVA_COMMON");
		}

		data[6] = (byte)level;

		if (data[6] > 6)
			data[6] = 6;

		if (!active)
			data[7 + Unit.tickCounter] = 0;
		else
			data[7 + Unit.tickCounter] = (byte)frameOffsets[Unit.tickCounter];

		if (data[7 + Unit.tickCounter] > 6)
			data[7 + Unit.tickCounter] = 6;

		data[13] = (byte)Unit.tickCounter;
		data[10] = (byte)difficulty2;

		try
		{
			Trig.writeRecord("NOVA_COMMON", data);
		}
		catch (Exception e)
		{
		}
	}

	private static void resetSave()
	{
		active = false;

		frameOffsets[0] = frameOffsets[1] = frameOffsets[2] = -1;

		difficulty2 = 1;

		for (int i = 0; i < saveData.length; i += 2)
			Trig.writeShort(saveData, i, (short)-1);

		saveScore();
		saveCommon();
	}

	public static void saveRecord()
	{
		try
		{
			Trig.writeRecord("NOVA_RECORD", Unit.buffer);
		}
		catch (Exception e)
		{
		}
	}

	private static void loadRecord()
	{
		Unit.buffer = Trig.readRecord("NOVA_RECORD");
	}

	public static void saveActors()
	{
		try
		{
			// layout: count, tile data, then a short value and a flag byte per actor
			byte[] data = new byte[2 + tileData2.length + (actorValues.length << 1) + actorFlags.length];

			int offset = Trig.writeShort(data, 0, (short)actorValues.length);

			System.arraycopy(tileData2, 0, data, offset, tileData2.length);

			offset += tileData2.length;

			for (int i = 0; i < actorValues.length; i++)
			{
				offset = Trig.writeShort(data, offset, actorValues[i]);
				data[offset++] = actorFlags[i];
			}

			actorValues = null;
			actorFlags = null;

			Trig.writeRecord("NOVA_ACTOR", data);
		}
		catch (Exception e)
		{
		}
	}

	private static void saveScore()
	{
		try
		{
			Trig.writeRecord("NOVA_SCORE", saveData);
		}
		catch (Exception e)
		{
		}
	}

	private static void loadScore()
	{
		saveData = null;

		if ((saveData = Trig.readRecord("NOVA_SCORE")) == null)
		{
			saveData = new byte[21 * 2];

			for (int i = 0; i < saveData.length; i += 2)
				Trig.writeShort(saveData, i, (short)-1);
		}
	}

	private static void checkIdle()
	{
		if (hasActiveBlock())
		{
			boolean noKind82 = true;
			boolean hasKind0 = false;

			for (int i = 0; i < actorCount; i++)
			{
				if (actors[i] != null)
				{
					if (actors[i].kind == 0)
						hasKind0 = true;

					if (actors[i].kind == 82)
						noKind82 = false;

					if (hasKind0 && !noKind82)
						break;
				}
			}

			if (noKind82 && hasKind0)
				return;
		}

		boolean charging = false;

		try
		{
			charging = Animation.isPlaying(0);
		}
		catch (Exception e)
		{
		}

		if (Unit.isWaiting())
		{
			performAction(0, 4, delays[4]);
			return;
		}

		try
		{
			if (charging && 4 == Animation.currentSound())
				return;
		}
		catch (Exception e)
		{
		}

		++idleTicks;

		if (idleTicks < GameConfig.lineHeight >> 1)
			return;

		idleTicks = 0;

		sendAction(4);
	}

	public static void sendKey(int k)
	{
		if (!active2)
			return;

		try
		{
			performAction(1, k, delays[k]);
		}
		catch (Exception e)
		{
			release();
		}
	}

	public static void setTarget(int x, int y)
	{
		pendingAction = x;
		actionDelay = y;
	}

	private static void performAction(int owner, int action, int delay)
	{
		if (owner < 0)
			return;

		if (owner == 1 || owner == 2)
		{
			if (!active2)
				return;
		}
		else if (owner == 0 && !gameOver)
			return;

		switch (action)
		{
		case 10:
		case 11:
		case 12:
			action = 12;
			break;
		}

		if (isBusy())
			return;

		if (Trig.suspended)
			return;

		try
		{
			if (isKeyHeld(lastAction))
			{
				if (delay >= delays[lastAction])
				{
					return;
				}

				release();
			}

			if (indexOfByte(allowedIds, (byte)action) != -1)
			{
				if (!Animation.isLoaded(action))
				{
					Trig.openResource("/"
							+ 4);

					applyCommand(action, 0);

					Trig.closeResource();
				}

				int i = action;
				int index = -1;

				for (int j = 0; j < cooldownSize; j++)
				{
					if (cooldownIds[j] == i)
					{
						index = j;
						break;
					}
				}

				// remember when this id was last requested, reusing its slot or a free one
				for (int j = 0; j < cooldownSize; j++)
				{
					if (cooldownIds[j] == -1 || index == j)
					{
						cooldownIds[j] = (byte)i;

						cooldownTimes[j] = (int)(System
								.currentTimeMillis() / 1000L);

						break;
					}
				}
			}

			Animation.play(action, delay);
			Animation.flush();

			lastAction = action;
		}
		catch (Exception e)
		{
		}
	}

	public static void sendAction(int k)
	{
		if (gameOver)
			performAction(0, k, 0);
	}

	public static void releaseAction(int action)
	{
		try
		{
			if (action == 0)
			{
				if (gameOver && isBusy())
				{
					Animation.stop(0);
					Animation.flush();
				}
			}
			else if (active2 && !isBusy())
			{
				Animation.stop(0);
				Animation.flush();
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void release()
	{
		try
		{
			Animation.stop(0);
			Animation.flush();
		}
		catch (Exception e)
		{
		}
	}

	public static boolean isKeyHeld(int k)
	{
		try
		{
			if (!active2)
				return false;

			if (Animation.isPlaying(0) && Animation.currentSound() == k)
				return true;
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean isBusy()
	{
		try
		{
			if (!gameOver || !Animation.isPlaying(0))
				return false;

			if (Animation.currentSound() <= 14)
				return true;

			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static void onKey(int id)
	{
		switch (id)
		{
		case 38:
			if (Unit.hover != null && Unit.hover.kind == -9)
				return;

			sendKey(id);
			break;

		case 37:
			if (!isKeyHeld(26))
			{
				boolean flag = stage == 6 && actionDelay > -1;

				if (Unit.hover != null && ((Unit.hover.kind == 7
						|| Unit.hover.kind == 30 || Unit.hover.kind == -9) && repeatCount
						% 2 == 1 || Unit.hover.kind == 7
						&& player.flags2 == 0x30000) || flag)
				{
					break;
				}

				sendKey(id);

				repeatCount = 0;
			}

			repeatCount++;
			return;
		}
	}

	static boolean isFinalStage()
	{
		return stage == 7 && Unit.allyUnitCount == 0;
	}
}
