/*
 * Parses a binary sprite sheet resource into parallel arrays: tile groups, animations, and then
 * image entries. After a header with three counts come group tile records, animation frame
 * records, a 4-byte-per-image block that is skipped, and finally the image entries. Each image
 * entry carries embedded image bytes and a tag that chooses how its frame rectangles are stored.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads a sprite sheet resource: tile groups, animations, then one image per frame entry with
 * its sub-frame rectangles. DataInputStream reads big-endian, unlike the little-endian StreamUtil
 * readers.
 */
public final class SpriteSheet {	

	private short groupCount;
	private short animationCount;
	private short imageCount;
	/**
	 * The tile arrays are parallel and indexed [group][tile].
	 */
	public short[][] tileImages;
	public byte[][] tileFrames;
	public short[][] tileX;
	public short[][] tileY;
	public short[][] tileFlips;
	public short[][] frameGroups;
	/**
	 * Each hold is stored as a short in the file and narrowed to a byte, so values above 127 wrap
	 * to negative numbers.
	 */
	public byte[][] frameHolds;
	public SheetImage[] images;
	/**
	 * Set by an entry that has no rectangles; the next entry then skips 6 header bytes instead of
	 * 10, four fewer.
	 */
	private boolean skipNextFrame = false;

	public SpriteSheet(String path)
	{
		load(path);
	}

	private void load(String path)
	{
		short frameCount;
		short tileCount;
		DataInputStream datastream =  
				 new DataInputStream (getClass().getResourceAsStream(path));
		try {
		// The first 8 bytes and the 2 after the counts are not used.
		datastream.skip(8);
		groupCount = datastream.readShort();
		animationCount = datastream.readShort();
		imageCount = datastream.readShort();	
		datastream.skip(2L);
		tileImages = new short[groupCount][];
		tileFrames = new byte[groupCount][];
		tileX = new short[groupCount][];
		tileY = new short[groupCount][];
		tileFlips = new short[groupCount][];
		int i;
		int j;
		for(i = 0; i < groupCount; i++)
		{
			tileCount = datastream.readShort();
			tileImages[i] = new short[tileCount];
			tileFrames[i] = new byte[tileCount];
			tileX[i] = new short[tileCount];
			tileY[i] = new short[tileCount];
			tileFlips[i] = new short[tileCount];
			for(j = 0; j < tileCount; j++)
			{
				tileImages[i][j] = datastream.readShort();
				tileFrames[i][j] = datastream.readByte();
				// The byte is sign-extended, so 0xFF is stored as -1.
				tileFlips[i][j] = (short) datastream.readByte();
				tileX[i][j] = datastream.readShort();
				tileY[i][j] = datastream.readShort();
			}

		}

		frameGroups = new short[animationCount][];
		frameHolds = new byte[animationCount][];
		for(i = 0; i < animationCount; i++)
		{
			frameCount = datastream.readShort();
			frameGroups[i] = new short[frameCount];
			frameHolds[i] = new byte[frameCount];
			for(j = 0; j < frameCount; j++)
			{
				frameGroups[i][j] = datastream.readShort();
				frameHolds[i][j] = (byte) datastream.readShort();
			}

		}

		images = new SheetImage[imageCount];
		
		// Skips 4 bytes per image, so 3 images skip 12 bytes.
		datastream.skip(imageCount << 2);
		for(i = 0; i < imageCount; i++)
		{
			images[i] = new SheetImage();
			if( skipNextFrame ) {
				skipNextFrame = false;
				datastream.skip(6L);
			} else {
				datastream.skip(10L);
			}
			// Unlike StreamUtil, DataInputStream reads these sizes big-endian.
			short numFrames = datastream.readShort();
			images[i].frameCount = numFrames;
			
			datastream.skip(8L);	// unused field
			
			// Read image
			int imageSize = datastream.readInt();
			byte[] imageData = new byte[imageSize];
			datastream.readFully(imageData);
			// The embedded bytes must be an image format that Image.createImage can decode.
			Image sheetImage = Image.createImage(imageData, 0, imageData.length);
			images[i].image = sheetImage;
			
			// read frame positions
			int frameType = datastream.readInt();
			// This entry gets no rectangles, and images[i].frames is not assigned for it.
			if( frameType == 0x4F464E49 ) {
				// marker: no frame rectangles follow
				skipNextFrame = true;
				continue;
			}
			// Each row is x, y, width, height. Any rows that no case below fills stay zero, which
			// also applies to unknown tags and unknown directions.
			short fCoords[][] = new short[numFrames][4];			
			datastream.skip(4L);
			switch(frameType) {
			case 0x54434552: // explicit rectangle per frame
				for(int iFrame = 0; iFrame < numFrames; iFrame++) {
					for(int corner = 0; corner < 4; corner++)
						fCoords[iFrame][corner] = datastream.readShort();
				}
				break;

			// For a horizontal strip with size 16, frame 2 starts at x 32 and is 16 wide, with the
			// image's full height.
			case 0x44584946: // uniform frame size
				short frameDirection = datastream.readShort();
				short size = datastream.readShort();
				if(frameDirection == 0) {
					for(int iFrame = 0; iFrame < numFrames; iFrame++) {
						fCoords[iFrame][0] = (short) (size*iFrame);
						fCoords[iFrame][1] = 0;
						fCoords[iFrame][2] = size;
						fCoords[iFrame][3] = (short) sheetImage.getHeight();
					}
				} else if(frameDirection == 1) {
					for(int iFrame = 0; iFrame < numFrames; iFrame++) {
						fCoords[iFrame][0] = 0;
						fCoords[iFrame][1] = (short) (size*iFrame);
						fCoords[iFrame][2] = (short) sheetImage.getWidth();
						fCoords[iFrame][3] = size;
					}
				}
				break;
				
			// Widths come from the next frame's start, and the last frame uses an extra end value.
			// Starts 0, 10, 25 with an end of 40 give widths 10, 15 and 15.
			case 0x454E494C: // frame start offsets along a row or column
				short frameDirection2 = datastream.readShort();
				if(frameDirection2 == 0) {
					for(int iFrame = 0; iFrame < numFrames; iFrame++) {
						fCoords[iFrame][0] = datastream.readShort();
						fCoords[iFrame][1] = 0;
						fCoords[iFrame][3] = (short) sheetImage.getHeight();
					}

					for(int iFrame = 0; iFrame < numFrames; iFrame++)
						if(iFrame == -1 + numFrames) {
							fCoords[iFrame][2] = (short) (datastream.readShort() - fCoords[iFrame][0]);
						} else {
							fCoords[iFrame][2] = (short) (fCoords[iFrame + 1][0] - fCoords[iFrame][0]);
						}
					
				} else if(frameDirection2 == 1) {
					for(int iFrame = 0; iFrame < numFrames; iFrame++) {
						fCoords[iFrame][0] = 0;
						fCoords[iFrame][1] = datastream.readShort();
						fCoords[iFrame][2] = (short) sheetImage.getWidth();
					}

					for(int iFrame = 0; iFrame < numFrames; iFrame++)
						if(iFrame == -1 + numFrames) {
							fCoords[iFrame][3] = (short) (datastream.readShort() - fCoords[iFrame][1]);
						} else {
							fCoords[iFrame][3] = (short) (fCoords[iFrame + 1][1] - fCoords[iFrame][1]);
						}
				}
				break;
			}
			images[i].frames = fCoords;
		}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				datastream.close();
				datastream = null;
				System.gc();
			} catch (Exception exc) {}
		} finally {
			// Runs after both success and failure; errors from closing are swallowed.
			try {
				datastream.close();
				datastream = null;
				System.gc();
			} catch (Exception exc) {}
		}
	}
}
