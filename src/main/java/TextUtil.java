/**
 * Converts label ids to their GameStrings.labels entries in order, and returns label id 90 while
 * sound is enabled or 57 otherwise.
 */
public final class TextUtil {
	public static String[] names;

	public static String[] mapNames(short[] ids) {
		String names[] = new String[ids.length];
		for(int j = 0; j < names.length; j++) {
			names[j] = GameStrings.labels[ids[j]];
		}
		return names;
	}
	
	public static short getSoundLabel() {
		if( MainCanvas.soundEnabled )
			return 90;
		else
			return 57;		
	}
}
