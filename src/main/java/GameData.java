/*
 * Holds the loaded game data and the player's saved progress. Construction reads the bonus records
 * from /bonus.dat. load(int) then reads the chosen game's object, back and level files, and each
 * loader replaces only its own arrays. levelIndex picks the row that the per-level getters and
 * getDevice return. save() and load() keep score, counters, slot bytes and the session's read
 * flags in a record store, and both use the same field order. getStarRating and getBonusLines read
 * CarnivalStage.instance.levelData rather than only this object.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

// Contains level properties for the game's core mechanics.

public final class GameData {
	/**
	 * Together with fileSuffixes this builds resource paths "/<prefix>_<suffix>.dat", so game
	 * index 2 with suffix 1 gives "/bp_back.dat". The index passed to load must therefore be 0 to
	 * 4.
	 */
	String[] levelPrefixes = {
			"et", "rt", "bp", "bb", "sd"
	};
	String[] fileSuffixes = {
			"object", "back", "level"
	};

	public byte[] buffer;
	/**
	 * One row per part type holding x, y, w, h in fixed point, filled by loadObjectData.
	 */
	public int[][] hitBoxes;
	public byte[][] zones;
	public byte[][] flags;
	/**
	 * Indexed [type][entry], each entry a fixed-point x,y pair.
	 */
	public int[][][] tileData;
	public int[][][] spawnRects;		// spawn rectangles. [x1,y1,x2,y2]
	public int[][][] triggerPoints;		// triggers. [x1,y1]
	public int[][][] exitPoints;
	/**
	 * One fixed-point value per target type, converted from a single short.
	 */
	public int[] timers;
	public byte[][] spriteIds;
	/**
	 * Indexed [type][point] as fixed-point x,y pairs; its count is the only two-byte count in the
	 * back file.
	 */
	public int[][][] movePoints;
	/**
	 * Row used by every per-level getter and by getDevice, so it must stay below the level count
	 * read in loadLevelSettings.
	 */
	public int levelIndex = 0;
	// Minimum score
	int[] targets;
	/**
	 * Minimum goal progress that getStarRating requires before it awards any stars.
	 */
	byte[] pars;
	// Level time
	short[] times;
	// Level unlock conditions
	private byte[] unlocks;
	private byte[] permits;
	int[] coins;
	// each level's device set
	EntityDef[][] devices;
	/**
	 * bonuses, bonusDetails and bonusPopups are parallel arrays indexed by bonus number.
	 */
	String[] bonuses;
	String[] bonusDetails;
	String[] bonusPopups;
	public short[] bonusCosts;
	private byte[] bonusFlags;
	/**
	 * Five unlock bytes per bonus, in file order.
	 */
	public byte[][] bonusUnlocks;
	
	/**
	 * Twenty bytes that are saved and restored byte for byte; resetProgress zeroes them.
	 */
	byte[] slotData = new byte[20];
	public int score;
	/**
	 * Five counters, each saved as a four-byte int directly after the score.
	 */
	public int[] counters = new int[5];
	/**
	 * Record store name shared by save() and load().
	 */
	private String saveStoreName = "ToyStoryMania";
	/**
	 * Set to true only after load() reads every field without an IOException.
	 */
	private boolean loaded;
	

	public GameData() {
		// Bonus arrays exist from construction on, before any game's files are loaded.
		loadBonuses();
	}

	/**
	 * Reads game index's three files: part types ("object"), target types ("back") and levels
	 * ("level").
	 */
	public final void load(int index)
	{
		loadObjectData(index);
		loadTargetData(index);
		loadLevelSettings(index);
	}

	/**
	 * Reads "/<prefix>_object.dat", one record per part type: hit box x, y, w, h as shorts, then
	 * counted lists of sprite id bytes, score code bytes and per-frame x,y short pairs. Counts are
	 * one signed byte; box and pairs become fixed point.
	 */
	private void loadObjectData(int index)
	{
		DataInputStream stream =
				MainCanvas.openDataStream("/" + levelPrefixes[index] + "_" + fileSuffixes[0] + ".dat");
		// Counts are signed bytes, so the file must keep them within 0 to 127, because a larger
		// value would give a negative array size. If the data runs short, readByte yields 0 and
		// the remaining arrays come out empty.
		int numTypes = StreamUtil.readByte(stream);
		hitBoxes = new int[numTypes][4];
		zones = new byte[numTypes][];
		flags = new byte[numTypes][];
		tileData = new int[numTypes][][];
		for(int i = 0; i < numTypes; i++)
		{
			for(int k = 0; k < 4; k++)
				hitBoxes[i][k] = FixedPoint.fromInt(StreamUtil.readShort(stream));
			zones[i] = new byte[StreamUtil.readByte(stream)];
			for(int k = 0; k < zones[i].length; k++)
				zones[i][k] = StreamUtil.readByte(stream);
			flags[i] = new byte[StreamUtil.readByte(stream)];
			for(int k = 0; k < flags[i].length; k++)
				flags[i][k] = StreamUtil.readByte(stream);
			tileData[i] = new int[StreamUtil.readByte(stream)][2];
			for(int k = 0; k < tileData[i].length; k++)
			{
				tileData[i][k][0] = FixedPoint.fromInt(StreamUtil.readShort(stream));
				tileData[i][k][1] = FixedPoint.fromInt(StreamUtil.readShort(stream));
			}
		}
		StreamUtil.closeStream(stream);
	}

	public final void loadTargetData(int index)
	{
		DataInputStream stream = 
				MainCanvas.openDataStream("/" + levelPrefixes[index] + "_" + fileSuffixes[1] + ".dat");
		// Each target type is read in this order: spawn rectangles, triggers, exits, timer, sprite
		// ids, move points. The order must match the file exactly, because no field carries a tag.
		int numTypes = StreamUtil.readByte(stream);
		spawnRects = new int[numTypes][][];
		triggerPoints = new int[numTypes][][];
		exitPoints = new int[numTypes][][];
		timers = new int[numTypes];
		spriteIds = new byte[numTypes][];
		movePoints = new int[numTypes][][];
		for(int i = 0; i < numTypes; i++)
		{
			int numSpawnRects = StreamUtil.readByte(stream);
			spawnRects[i] = new int[numSpawnRects][];
			for(int j = 0; j < numSpawnRects; j++)
			{
				spawnRects[i][j] = new int[4];
				for(int k = 0; k < 4; k++)
					spawnRects[i][j][k] = FixedPoint.fromInt(StreamUtil.readShort(stream));

			}

			int numTriggers = StreamUtil.readByte(stream);
			triggerPoints[i] = new int[numTriggers][2];
			for(int l = 0; l < numTriggers; l++)
			{
				triggerPoints[i][l][0] = FixedPoint.fromInt(StreamUtil.readShort(stream));
				triggerPoints[i][l][1] = FixedPoint.fromInt(StreamUtil.readShort(stream));
			}

			int numExits = StreamUtil.readByte(stream);
			exitPoints[i] = new int[numExits][2];
			for(int i1 = 0; i1 < numExits; i1++)
			{
				exitPoints[i][i1][0] = FixedPoint.fromInt(StreamUtil.readShort(stream));
				exitPoints[i][i1][1] = FixedPoint.fromInt(StreamUtil.readShort(stream));
			}

			timers[i] = FixedPoint.fromInt(StreamUtil.readShort(stream));
			int numSpriteIds = StreamUtil.readByte(stream);
			spriteIds[i] = new byte[numSpriteIds];
			for(int j1 = 0; j1 < numSpriteIds; j1++)
				spriteIds[i][j1] = StreamUtil.readByte(stream);

			// Unlike the other counts, the move point count is a two-byte value.
			int numMovePoints = StreamUtil.readShort(stream);
			movePoints[i] = new int[numMovePoints][2];
			for(int k1 = 0; k1 < numMovePoints; k1++)
			{
				movePoints[i][k1][0] = FixedPoint.fromInt(StreamUtil.readShort(stream));
				movePoints[i][k1][1] = FixedPoint.fromInt(StreamUtil.readShort(stream));
			}

		}
		StreamUtil.closeStream(stream);
	}

	/**
	 * Adds one to the index but takes one away past index 5. Index 4 gives 5, index 6 gives 6 and
	 * index 11 gives 11.
	 */
	public final int getLevelNumber() {
		int ret;
		ret = 1 + levelIndex;
		if(levelIndex > 5)
			ret--;
		return ret;
	}

	public final boolean isFinalLevel() {
		if(levelIndex == 11)
			return true;
		else
			return false;
	}

	public final int getTargetScore() {
		return targets[levelIndex];
	}

	public final int getPar() {
		return pars[levelIndex];
	}

	public final short getTime() {
		return times[levelIndex];
	}

	public final byte getUnlockFlag() {
		return unlocks[levelIndex];
	}

	public final int getCoins() {
		return coins[levelIndex];
	}

	/**
	 * Index 11 is also the level that isFinalLevel reports.
	 */
	public final boolean isCheckpoint() {
		if(levelIndex == 5 || levelIndex == 11)
			return true;
		else
			return false;
	}

	/**
	 * Each level record holds an int target, a byte par, a short time, unlock and permit bytes, an
	 * int coin value and a byte device count, followed by the device records.
	 */
	public final void loadLevelSettings(int index)
	{
		DataInputStream stream = 
				MainCanvas.openDataStream("/" + levelPrefixes[index] + "_" + fileSuffixes[2] + ".dat");
		int selectedLevelNum = (int) StreamUtil.readByte(stream);
		System.out.println("level num " + selectedLevelNum);
		targets = new int[selectedLevelNum];
		pars = new byte[selectedLevelNum];
		times = new short[selectedLevelNum];
		unlocks = new byte[selectedLevelNum];
		permits = new byte[selectedLevelNum];
		coins = new int[selectedLevelNum];
		devices = new EntityDef[selectedLevelNum][];
		
		// Fixed targets indexed by level, with twelve entries covering indices 0 to 11.
		int scores[] = new int [] { 800,800,900,800,1000,1000,2000,2000,3500,3500,4500,5500 };
		for(int index2 = 0; index2 < selectedLevelNum; index2++)
		{	
			System.out.println("Level " + index2);
			// The int is still read so that the following fields stay aligned; the next line
			// replaces its value with the table entry.
			targets[index2] = StreamUtil.readInt(stream);
			targets[index2] = scores[index2];
			pars[index2] = StreamUtil.readByte(stream);
			times[index2] = StreamUtil.readShort(stream);
			System.out.println("level time " + times[index2]);
			unlocks[index2] = StreamUtil.readByte(stream);
			permits[index2] = StreamUtil.readByte(stream);
			System.out.println("unlock " + unlocks[index2] + " permit" + permits[index2]);
			coins[index2] = StreamUtil.readInt(stream);
			byte numLevelDevices = StreamUtil.readByte(stream);
			System.out.println("device num "+ numLevelDevices);
			devices[index2] = new EntityDef[numLevelDevices];
			for(int k2 = 0; k2 < numLevelDevices; k2++)
			{
				// readFrom consumes the device's own bytes from the same stream, so the next level
				// record begins right after the last device.
				devices[index2][k2] = new EntityDef(this);
				devices[index2][k2].readFrom(stream);
			}

		}

		StreamUtil.closeStream(stream);
	}

	public final EntityDef getDevice(int index) {
		return devices[levelIndex][index];
	}

	/**
	 * Returns 0 unless the stage's points[0] reaches this level's target and the scene's goal
	 * progress reaches its par. Otherwise the score argument is compared with the target: 2x gives
	 * 3 stars, 1.5x gives 2 and 1x gives 1. With a target of 900, that means 1800, 1350 and 900.
	 */
	public final int getStarRating(int score) {	
		
		CarnivalStage cs = CarnivalStage.instance;
		if( cs.points[0] < cs.levelData.targets[cs.levelData.levelIndex]
		    || cs.scene.getGoalProgress() < cs.levelData.pars[cs.levelData.levelIndex]) {
			return 0;
		}
		
		int stars = 0;
		int targetScore = targets[levelIndex];
		if(score >= targetScore << 1) {
			stars = 3;
		} else if(score >= (targetScore * 3) / 2) {
			stars = 2;
		} else if(score >= targetScore) {
			stars = 1;
		}
		return stars;
	}

	public final byte getPermit() {
		return permits[levelIndex];
	}

	public final int getSlotCount() {
		return slotData.length;
	}

	/**
	 * Valid slot indices are 0 to 19.
	 */
	public final void setSlot(int i, byte flags) {
		slotData[i] = flags;
	}

	public final byte getSlot(int i) {
		return slotData[i];
	}

	/**
	 * Each bonus record holds name, pop-up and detail strings in that order, then a cost short, a
	 * flag byte and 5 unlock bytes.
	 */
	private void loadBonuses() {
		DataInputStream stream = 
				  MainCanvas.openDataStream("/bonus.dat");
		// A signed byte, so at most 127 bonuses can be loaded.
		byte bonusCount = StreamUtil.readByte(stream);
		bonuses = new String[bonusCount];
		bonusDetails = new String[bonusCount];
		bonusPopups = new String[bonusCount];
		bonusCosts = new short[bonusCount];
		bonusFlags = new byte[bonusCount];
		bonusUnlocks = new byte[bonusCount][5];
		for(int index = 0; index < bonusCount; index++)
		{
			bonuses[index] = StreamUtil.readString(stream);
			bonusPopups[index] = StreamUtil.readString(stream);
			bonusDetails[index] = StreamUtil.readString(stream);
			bonusCosts[index] = StreamUtil.readShort(stream);
			bonusFlags[index] = StreamUtil.readByte(stream);
			for(int k = 0; k < bonusUnlocks[index].length; k++)
				bonusUnlocks[index][k] = StreamUtil.readByte(stream);

		}

		StreamUtil.closeStream(stream);
	}

    /**
     * A static method that reads the stage's shared GameData, not a particular instance. It wraps
     * the pop-up text with font 3 to the screen width.
     */
    public static String[] getBonusLines(int bonus)
    {	
    	// The label "no" marks a bonus without text, and callers get null.
    	if( CarnivalStage.instance.levelData.bonusPopups[bonus].equals("no") ) {
    		return null;
    	}
    	
        BitmapFont font = MenuScreen.getFont(3);
        String s = CarnivalStage.instance.levelData.bonusPopups[bonus];
        return font.wrap(s, MainCanvas.screenWidth);
    }     


    /**
     * Clears in-memory progress only; the record store keeps its old data until save() runs.
     */
    public final void resetProgress()
    {
        score = 0;
        for(int i = 0; i < counters.length; i++)
            counters[i] = 0;

        for(int i = 0; i < slotData.length; i++)
            slotData[i] = 0;

        // The session's read array is shared, so it is cleared in place rather than replaced.
        boolean flags[] = MenuScreen.session.read;
        for(int j = 0; j < flags.length; j++)
            flags[j] = false;

        
        if( MainCanvas.soundEnabled ) {
        	MainCanvas.instance.toggleSound();
        }
    }


    /**
     * Deletes the whole store first so that it holds a single record after the write. When no
     * store exists yet, the delete fails, the error is printed and saving goes on.
     */
    public final void save()
    {
        try {
            RecordStore.deleteRecordStore(saveStoreName);
        }
        catch(Exception exception) {
        	exception.printStackTrace();
        }
        // Layout is a 4-byte score, 5 four-byte counters, 20 slot bytes and one byte per read
        // flag, so 10 flags give 54 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream oos = new DataOutputStream(baos);
        try {
        	oos.writeInt(score);
            for(int i = 0; i < counters.length; i++) {
                oos.writeInt(counters[i]);
            }

            for(int i = 0; i < slotData.length; i++) {
                oos.writeByte(slotData[i]);
            }

            boolean flags[] = MenuScreen.session.read;
            for(int j = 0; j < flags.length; j++) {
                oos.writeBoolean(flags[j]);
            }

            // Closing flushes the data stream into baos before toByteArray reads it.
            oos.close();
        }
        catch(IOException exception) {
            exception.printStackTrace();
        }
        byte data[] = baos.toByteArray();
        System.out.println("Saved length: " + data.length + " Byte");
        RecordStore rs = null;
        try {
        	// The true argument creates the store, since the delete above removed it.
        	rs = RecordStore.openRecordStore(saveStoreName, true);
            rs.addRecord(data, 0, data.length);
        }
        catch(Exception exception1) {
        	exception1.printStackTrace();
        }
        // Any failure while closing is ignored, including the case where no store was opened.
        try {
            rs.closeRecordStore();
        }
        catch(Exception exception2) {
        }
    }

    /**
     * Restores the progress written by save(). It returns false when the store or record cannot be
     * read, or when the data ends early.
     */
    public final boolean load()
    {
    	byte saveData[] = null;
        loaded = false;
        RecordStore rs = null;
        try {
        	rs = RecordStore.openRecordStore(saveStoreName, false);
        	// In a freshly created store the first record gets id 1 and the next id is 2, so 2 - 1
        	// reads the single record that save() wrote.
        	saveData = rs.getRecord(rs.getNextRecordID() - 1);   
        }
        catch(Exception exception) {
        	exception.printStackTrace();
        }
        try {
            rs.closeRecordStore();
        }
        catch(Exception exception1) {
        }
        
        if (saveData == null)
        	return false;
        DataInputStream ois = new DataInputStream(new ByteArrayInputStream(saveData));
        try {
        	// Fields are read in save()'s exact order. If the read-flag array is longer than when
        	// it was saved, the data ends early: loaded stays false, but the fields read before
        	// that point keep their new values.
        	score = ois.readInt();
            for(int i = 0; i < counters.length; i++) {
                counters[i] = ois.readInt();
            }
            for(int i = 0; i < slotData.length; i++) {
                slotData[i] = ois.readByte();
            }
            boolean flags[] = MenuScreen.session.read;
            for(int j = 0; j < flags.length; j++) {
                flags[j] = ois.readBoolean();
            }
            
            ois.close();
            loaded = true;

        }
        catch(IOException exception) {
            exception.printStackTrace();
        }
                
        
        return loaded;
    }
}
