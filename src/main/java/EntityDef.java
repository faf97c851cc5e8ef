/*
 * Holds one entity record, read from a stream field by field in a fixed order of bytes, shorts and
 * one int, with the origin shorts converted to fixed point. The record ends with a byte count
 * followed by that many frame shorts.
 */
import java.io.DataInputStream;

public final class EntityDef
{

	public EntityDef(GameData gameData)
	{
		origin = new int[2];
	}

	public final void readFrom(DataInputStream stream)
	{
		type = StreamUtil.readByte(stream);
		kind = StreamUtil.readByte(stream);
		origin[0] = FixedPoint.fromInt(StreamUtil.readShort(stream));
		origin[1] = FixedPoint.fromInt(StreamUtil.readShort(stream));
		sizeX = StreamUtil.readByte(stream);
		sizeY = StreamUtil.readByte(stream);
		delay = StreamUtil.readShort(stream);
		speed = StreamUtil.readShort(stream);
		hitPoints = StreamUtil.readByte(stream);
		flags = StreamUtil.readByte(stream);
		weight = StreamUtil.readInt(stream);
		timer = StreamUtil.readShort(stream);
		propId = StreamUtil.readByte(stream);
		spawnType = StreamUtil.readByte(stream);

		// The count is a signed byte, so a stored value of 128 or more reads as negative and the
		// array allocation throws.
		byte frameCount = StreamUtil.readByte(stream);
		frameIndices = new short[frameCount];
		for (int i = 0; i < frameIndices.length; i++)
		{
			frameIndices[i] = StreamUtil.readShort(stream);
		}
	}

	public byte type;
	public byte kind;
	public int[] origin;
	public byte sizeX;
	public byte sizeY;
	public short delay;
	public short speed;
	public byte hitPoints;
	public byte flags;
	public int weight;
	public short timer;
	public byte propId;
	public byte spawnType;
	public short[] frameIndices;

}
