/*
 * Little-endian readers over a DataInputStream that print any exception and return 0 or a partial
 * value instead of throwing. Loaders can therefore keep running on short data and get zero counts.
 * The class also has skip and close helpers and a shared Random used for range and percent checks.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public final class StreamUtil {

	private static Random random = new Random();

	public static byte readByte(DataInputStream stream) {
		byte data = 0;
		try {
		data = stream.readByte();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			return data;
		}
	}

	/**
	 * Reads the low byte first: bytes 0x34 then 0x12 give 0x1234, and two 0xFF bytes give -1. If
	 * the second read fails, only the low byte remains.
	 */
	public static short readShort(DataInputStream stream) {
		int i = 0;
		short value = 0;
		try {
		i = stream.readUnsignedByte();
		value |= i;
		i = stream.readUnsignedByte();
		value |= i << 8;
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			return value;
		}
	}

	/**
	 * Assembles whatever bytes were read, so a failure after two bytes returns just those two as
	 * the low half.
	 */
	public static int readInt(DataInputStream stream) {
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		int result = 0;
		try {
		i = stream.readUnsignedByte();
		j = stream.readUnsignedByte();
		k = stream.readUnsignedByte();
		l = stream.readUnsignedByte();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
		result |= i & 0xff;
		result |= (j & 0xff) << 8;
		result |= (k & 0xff) << 16;
		result |= (l & 0xff) << 24;
		return result;
		}
	}

	/**
	 * Reads a little-endian length, then that many bytes, decoded with the platform's default
	 * character encoding.
	 */
	public static String readString(DataInputStream datastream)
	{
		String s = null;
		short length = readShort(datastream);
		byte bytes[] = new byte[length];
		for(short index = 0; index < length; index++)
			bytes[index] = readByte(datastream);

		s = new String(bytes);
		return s;
	}

	public static void skipBytes(DataInputStream datastream, int bytes)
	{
		try {
			datastream.skip(bytes);
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	public static void closeStream(DataInputStream stream)
	{
		try {
			stream.close();
			stream = null;		
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Results fall in [min, max), so max itself is not returned unless min equals max.
	 */
	public static int randomInt(int min, int max)	{
		if( min == max ) 
			return min;
		return min + Math.abs(random.nextInt()) % (max - min);
	}
	
	/**
	 * Draws from 0 to 9999, so percent 25 succeeds for draws 0 to 2499, about one time in four.
	 */
	public static boolean randomChance( int percent ) {
		if( randomInt(0,10000) < percent * 100 )
			return true;
		return false;
	}
}
