/*
 * Holds one image placed on a design grid, shrinks the image and its position to fit the screen,
 * and draws it when visible. setScale must run before paint, since drawX, drawY and the scaled
 * size are set only there. setText swaps in another image, loaded from a resource or through
 * StationService, and fits it to the same scaled size.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite implements Visualizer
{
	public Image image;
	public int width;
	public int height;
	public int x;
	public int y;
	public int drawX;
	public int drawY;
	public int scaledWidth;
	public int scaledHeight;
	public boolean visible;
	public ImageSprite(String resource, int x, int y, boolean visible)
	{
		try
		{

			image = Image.createImage(resource);

		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		height = image.getHeight();
		width = image.getWidth();
		this.x = x;
		this.y = y;
		this.visible = visible;
	}

	/**
	 * Scales only down: a factor above 1 divides size and position, and anything up to 1 keeps
	 * them as they are. For example, factor 2 turns width 40 at x 20 into width 20 at x 10. The
	 * arguments come height first.
	 */
	public final void setScale(double scaleH, double scaleW)
	{
		if(image == null)
			return;
		if(scaleW > 1)
		{
			scaledWidth = (int)(width / scaleW);
			drawX = (int) (x / scaleW);
		}
		else
		{
			scaledWidth = width;

			drawX = x;
		}
		if(scaleH > 1)
		{
			scaledHeight = (int)(height / scaleH);
			drawY = (int) (y / scaleH);
		}
		else
		{
			scaledHeight = height;
			drawY = y;
		}

		if(scaleH > 1 || scaleW > 1)
		{
			image = resize(image, scaledWidth, scaledHeight);
		}
	}

	/**
	 * Nearest-neighbour shrink: for each target pixel the clip is set to that single pixel, and
	 * the whole original is drawn shifted so that source pixel x*w/sclWidth lands there. With w
	 * 40, sclWidth 20 and x 3, the source pixel is 6 and dx is -3.
	 */
	private static Image resize(Image original, int sclWidth, int sclHeight)
	{
		int w = original.getWidth();
		int h = original.getHeight();
		Image newImage = Image.createImage(sclWidth, sclHeight);

		Graphics newGraphics = newImage.getGraphics();
		for (int y = 0; y < sclHeight; y++)
		{
			for (int x = 0; x < sclWidth; x++)
			{
				newGraphics.setClip(x, y, 1, 1);
				int dx = x - (x * w / sclWidth);
				int dy = y - (y * h / sclHeight);
				newGraphics.drawImage(original, dx, dy, Graphics.LEFT | Graphics.TOP);
			}
		}

		return Image.createImage(newImage);
	}

	public final void paint(Graphics g)
	{
		if(visible)
		{
			g.drawImage(image, drawX, drawY, Graphics.LEFT | Graphics.TOP);
		}
	}

	public final void clear()
	{
	}

	public final void setText(String text)
	{
		if(image == null)
			return;
		try
		{
			Image newImage;
			// Text not starting with h is treated as a resource path; anything else goes to
			// StationService.downloadImage.
			if(!text.startsWith("h"))
			{
				newImage = Image.createImage(text);
			}
			else
			{
				newImage = StationService.downloadImage(text);
			}

			if (newImage != null)
			{
				// A replacement image is shrunk only when it is taller than the scaled height, and
				// then to the full scaled width and height.
				if(scaledHeight < newImage.getHeight())
				{
					newImage = resize(newImage, scaledWidth, scaledHeight);
				}
				image = newImage;
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	public final void setEnabled(boolean enabled)
	{
		visible = enabled;
	}

	public final int getHeight()
	{
		return scaledHeight;
	}

	public final int getWidth()
	{
		return scaledWidth;
	}
}
