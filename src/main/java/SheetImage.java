/*
 * Returns a frame's width, which is the whole image's width with one frame and -1 out of range.
 */
import javax.microedition.lcdui.Image;

public final class SheetImage
{

	public final int getFrameWidth(int index)
	{
		if (index >= 0 && index < frameCount)
		{
			if (frameCount == 1)
			{
				return image.getWidth();
			}
			return frames[index][2];
		}
		return -1;
	}

	public Image image;
	public short frameCount;
	public short[][] frames;

}
