public final class GameScreen extends Trig implements Updatable , Screen , TimingConstants , LookupTables
{
	public static int[][] levelGrid = null;
    public static int activeSlot = -1;
    static final int[] levelCounts = new int[] {0, 0, 3, 3, 4, 4, 4};
    public static int inMenu;
    public static int[] frameOffsets = new int[] {-1, -1, -1};
    private static boolean hasTimer;
    public static int activeCount;
    static boolean activeFlag;
    static Unit player;
    static short auxValue;
    public static short[][][] tileData;
    private static byte[][][] animationFrames;
    public static short[] blockIds;
    private static short[] blockStates;
    private static int[][] blockOffsets;
    private static boolean exitPending;
    private static int countA;
    private static int countB;
    public static boolean animating;
    static boolean flagF;
    private static boolean flagD;
    public static boolean gameLoaded;
    public static int counter;
    public static boolean meterHidden;
    public static boolean busy2;

    // Splits the block data into per-entry byte arrays; each copy gets the
    // entry's header size appended as two trailing little-endian bytes.
    private static void loadBlocks(byte[] data)
    {
        if(data == null)
        {
            return;
        }
        int pos = 0;
        int numBlocks;
        animationFrames = new byte[numBlocks = data[pos++]][][];
        blockIds = new short[numBlocks];
        blockOffsets = new int[numBlocks][];
        for(int i = 0;i < numBlocks;i++)
        {
            blockIds[i] = (short)((data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8));
            pos += 2;
            byte numEntries = data[pos++];
            pos += 2;
            animationFrames[i] = new byte[numEntries][];
            blockOffsets[i] = new int[numEntries];
            for(int j = 0;j < numEntries;j++)
            {
                int entryStart = pos;
                byte subType = data[pos++];
                int numGroups;
                pos++;
                switch(subType)
                {
                case 2:
                    pos += 2;
                    break;
                case 3:
                    pos += 2;
                    break;
                default:
                    break;
                }
                numGroups = (short)((data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8));
                pos += 2;
                int startOffset = pos;
                for(int k = 0;k < numGroups;k++)
                {
                    pos += 2;
                    byte numInstructions = data[pos++];
                    // Skip over each instruction's operands to find the entry's end
                    for(int m = 0;m < numInstructions;m++)
                    {
                        byte op;
                        if((op = data[pos++]) >= 100)
                        {
                            pos += getWaveEntry(op);

                        } else
                        {
                            switch(op)
                            {
                            case 11: // '\013'
                            case 12: // '\f'
                            case 21: // '\025'
                            case 31: // '\037'
                            case 41: // ')'
                                pos += 2;
                                pos += 2;
                                break;

                            case 22: // '\026'
                                pos++;
                                pos += 2;
                                break;

                            case 23: // '\027'
                            case 24: // '\030'
                            case 43: // '+'
                            case 44: // ','
                                pos += 4;
                                break;

                            case 25: // '\031'
                                pos += 2;
                                break;

                            case 32: // ' '
                            case 42: // '*'
                            case 99: // 'c'
                                pos++;
                                break;

                            case 34: // '"'
                            case 35: // '#'
                            case 36: // '$'
                                int addr = op - 34;
                                pos += (addr % 3 + 1 << 1) + 2;
                                break;

                            case 37: // '%'
                            case 38: // '&'
                            case 39: // '\''
                                int addr1 = op - 34;
                                pos += addr1 % 3 + 1 << 1;
                                break;

                            default:
                                break;
                            }
                        }
                    }

                }

                int size = pos - entryStart;
                animationFrames[i][j] = new byte[size + 2];
                blockOffsets[i][j] = startOffset - entryStart;
                System.arraycopy(data, entryStart, animationFrames[i][j], 0, size);
                animationFrames[i][j][size] = (byte)blockOffsets[i][j];
                animationFrames[i][j][size + 1] = (byte)(blockOffsets[i][j] >> 8);
            }

        }

        blockStates = new short[numBlocks];
        resetStates();
    }

    private static void resetStates()
    {
        exitPending = false;
        countA = -1;
        if(blockStates != null)
        {
            for(int i = 0;i < blockStates.length;i++)
            {
                blockStates[i] = -1;
            }

        }
        if(blockIds != null)
        {
            for(int i = 0;i < blockIds.length;i++)
            {
                byte entries[][] = animationFrames[i];
                for(int j = 0;j < entries.length;j++)
                {
                    byte entryData[] = entries[j];
                    blockOffsets[i][j] = (entryData[entryData.length - 2] & 0xff) + ((entryData[entryData.length - 1] << 8) & 0xff);
                }

            }

        }
    }

    public static void startBlock(int i)
    {
        enterBlock(i, true, false, true);
    }

    public static void enterBlock(int i, boolean flag, boolean flag1, boolean flag2)
    {
        busy2 = false;
        if(inMenu == 6 && i >= 0 && blockIds[i] == 426)
        {
            gameLoaded = true;
        }
        if(i < 0)
        {
            return;
        }
        Unit.alarm = 0;
        flagF = flag;
        flagD = flag2;
        if(animating)
        {
            player.lastHit = 0;
            player.offsetX = 0;
            player.heading = 0;
            player.offsetY = 0;
        }
        meterHidden = flag1;
        blockStates[i] = 0;
        countB = i;
        if(countA >= 0 && i != countA)
        {
            countA = -2;
        }
        if(flagF)
        {
            setPhase(-2, 5);
        } else
        {
            setPhase(-2, -1);
        }
        hasTimer = false;
        runScripts();
    }

    public static void releaseBlock(int i)
    {
        boolean flag = true;
        blockStates[i] = -2;
        for(int s = 0;s < blockStates.length;s++)
        {
            if(blockStates[s] >= 0)
            {
                flag = false;
            }
        }

        if(flag)
        {
            counter = 0;
        }
        removeAllEntities();
        blockStates[i] = -1;
        byte entries[][] = animationFrames[i];
        for(int s = 0;s < entries.length;s++)
        {
            byte entryData[] = entries[s];
            blockOffsets[i][s] = (entryData[entryData.length - 2] & 0xff) + ((entryData[entryData.length - 1] << 8) & 0xff);
        }

        setPhase(-2, -1);
        activeFlag = false;
    }

    public static int indexOfId(int i)
    {
        for(int s = 0;s < blockIds.length;s++)
        {
            if(blockIds[s] == i)
            {
                return s;
            }
        }

        return -1;
    }

    public static boolean hasActiveBlock()
    {
        if(player == null)
        {
            return false;
        }
        if(player.getDelay() > 0 && player.flags2 != 0x70000)
        {
            if(exitPending)
            {
                animating = false;
                return false;
            }
            if(blockStates != null)
            {
                for(int i = 0;i < blockStates.length;i++)
                {
                    if(blockStates[i] >= 0)
                    {
                        return true;
                    }
                }

            }
            animating = false;
            return false;
        } else
        {
            player.removeState(0x80000);
            return false;
        }
    }
}
