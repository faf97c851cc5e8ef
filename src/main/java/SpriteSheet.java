import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads a sprite sheet resource: tile groups, vertex blocks, then one image per frame entry with
 * its sub-frame rectangles. DataInputStream reads big-endian, unlike the little-endian StreamUtil
 * readers.
 */
public final class SpriteSheet {	

	private short groupCount;
	private short blockCount;
	private short frameCount;
	public short[][] tileIds;
	public byte[][] tileFlags;
	public short[][] tileX;
	public short[][] tileY;
	public short[][] tileLayers;
	public short[][] vertexIds;
	public byte[][] vertexOffsets;
	public SheetImage[] frames;
	private boolean skipNextFrame = false;

	public SpriteSheet(String path)
	{
		load(path);
	}

	private void load(String path)
	{
		short vertexCount;
		short tileCount;
		DataInputStream datastream =  
				 new DataInputStream (getClass().getResourceAsStream(path));
		try {
		// Fixed 8-byte header ahead of the three counts.
		datastream.skip(8);				// IRRELEVANT
		groupCount = datastream.readShort();
		blockCount = datastream.readShort();
		frameCount = datastream.readShort();	
		datastream.skip(2L);
		tileIds = new short[groupCount][];
		tileFlags = new byte[groupCount][];
		tileX = new short[groupCount][];
		tileY = new short[groupCount][];
		tileLayers = new short[groupCount][];
		int i;
		int j;
		for(i = 0; i < groupCount; i++)
		{
			tileCount = datastream.readShort();
			tileIds[i] = new short[tileCount];
			tileFlags[i] = new byte[tileCount];
			tileX[i] = new short[tileCount];
			tileY[i] = new short[tileCount];
			tileLayers[i] = new short[tileCount];
			for(j = 0; j < tileCount; j++)
			{
				tileIds[i][j] = datastream.readShort();
				tileFlags[i][j] = datastream.readByte();
				// The byte is sign-extended, so 0xFF is stored as layer -1.
				tileLayers[i][j] = (short) datastream.readByte();
				tileX[i][j] = datastream.readShort();
				tileY[i][j] = datastream.readShort();
			}

		}

		vertexIds = new short[blockCount][];
		vertexOffsets = new byte[blockCount][];
		for(i = 0; i < blockCount; i++)
		{
			vertexCount = datastream.readShort();
			vertexIds[i] = new short[vertexCount];
			vertexOffsets[i] = new byte[vertexCount];
			for(j = 0; j < vertexCount; j++)
			{
				vertexIds[i][j] = datastream.readShort();
				// Two bytes are read but only the low byte is kept, e.g. 0x0105 becomes 5.
				vertexOffsets[i][j] = (byte) datastream.readShort();
			}

		}

		frames = new SheetImage[frameCount];
		
		// Four bytes per frame entry come before the entries, e.g. 12 bytes for 3 entries.
		datastream.skip(frameCount << 2);
		for(i = 0; i < frameCount; i++)
		{
			frames[i] = new SheetImage();
			// An entry that ended at the marker left 4 bytes unread, so skipping only 6 here keeps
			// this header at 10 bytes in total.
			if( skipNextFrame ) {
				skipNextFrame = false;
				datastream.skip(6L);
			} else {
				datastream.skip(10L);
			}
			short numFrames = datastream.readShort();
			frames[i].frameCount = numFrames;
			
			datastream.skip(8L);	// unused field
			
			// Read image
			int imageSize = datastream.readInt();
			byte[] imageData = new byte[imageSize];
			datastream.readFully(imageData);
			Image sheetImage = Image.createImage(imageData, 0, imageData.length);
			frames[i].image = sheetImage;
			
			// read frame positions
			int frameType = datastream.readInt();
			// This entry gets no rectangles, and frames[i].frames is not assigned for it.
			if( frameType == 0x4F464E49 ) {
				// marker: no frame rectangles follow
				skipNextFrame = true;
				continue;
			}
			// Each row is x, y, width, height. An unknown type or direction leaves all four at
			// zero.
			short fCoords[][] = new short[numFrames][4];			
			datastream.skip(4L);
			switch(frameType) {
			case 0x54434552: // explicit rectangle per frame
				for(int iFrame = 0; iFrame < numFrames; iFrame++) {
					for(int corner = 0; corner < 4; corner++)
						fCoords[iFrame][corner] = datastream.readShort();
				}
				break;

			case 0x44584946: // uniform frame size
				short frameDirection = datastream.readShort();
				short size = datastream.readShort();
				if(frameDirection == 0) {
					for(int iFrame = 0; iFrame < numFrames; iFrame++) {
						// Frames are laid side by side: size 16 and frame 3 give x 48, width 16
						// and the full image height.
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
				
			case 0x454E494C: // frame start offsets along a row or column
				short frameDirection2 = datastream.readShort();
				if(frameDirection2 == 0) {
					// All numFrames start offsets are read first. One more value, read only on the
					// last pass of the next loop, ends the final frame.
					for(int iFrame = 0; iFrame < numFrames; iFrame++) {
						fCoords[iFrame][0] = datastream.readShort();
						fCoords[iFrame][1] = 0;
						fCoords[iFrame][3] = (short) sheetImage.getHeight();
					}

					for(int iFrame = 0; iFrame < numFrames; iFrame++)
						if(iFrame == -1 + numFrames) {
							// Each width is the gap to the next start: starts 0, 10, 25 with end
							// 40 give widths 10, 15, 15.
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
			frames[i].frames = fCoords;
		}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				datastream.close();
				datastream = null;
				System.gc();
			} catch (Exception exc) {}
		} finally {
			try {
				datastream.close();
				datastream = null;
				System.gc();
			} catch (Exception exc) {}
		}
	}
}
