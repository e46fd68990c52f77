/*
 * Draws the game's screens and routes key input for the owning midlet, choosing from the midlet's
 * state what to paint and which object gets a key. Screen size and center are kept in static
 * fields that other classes read directly, and they are refreshed on every paint. The constructor
 * reads only the first image of the image resource plus the splash picture. loadImages then
 * rereads the whole resource into an array reached through a 255-slot index table, advancing
 * splashProgress so the loading screen can draw a bar. While loading is true, painting shows only
 * a text notice and key events are dropped.
 */
package unnamed;

import Calvetor.Main;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
{
    private Main midlet;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int centerX = 0;
    public static int centerY = 0;

    //rendering vars
    private Graphics graphics;
    public Image splashImage;
    private Image sheetImage;
    private Image[] images;
    /**
     * Maps an image id (0..254) to its position in images; -1 marks an id absent from the map
     * file.
     */
    private int[] imageIndex;
    public boolean loading = false;
    /**
     * Progress of loadImages on a 0..55 scale, read by paint to size the loading bar.
     */
    public int splashProgress;

    public GameCanvas(Main owner)
    {
	midlet = owner;
	setFullScreenMode(true);
	updateSize();
	splashProgress = 0;

	// Only the first image is read here; the reader is then closed, and loadImages reopens the
	// resource from its start.
	midlet.imageReader.open("/images_small.img");
	sheetImage = midlet.imageReader.readImage();
	
	try
	{
	    splashImage = Image.createImage("/splash.png");

	} catch (IOException ex)
	{
	}

	midlet.imageReader.close();
    }

    private void updateSize()
    {
	screenWidth = getWidth();
	screenHeight = getHeight();
	centerX = screenWidth / 2;
	centerY = screenHeight / 2;

	// Skipped while the owner has no world yet.
	if (midlet.world != null)
	{
	    midlet.world.computeScreenSize();
	}
    }

    public final Image getImage(int index)
    {
	// An id with no map entry holds -1, so this throws ArrayIndexOutOfBoundsException.
	return images[imageIndex[index]];
    }

    public final void loadImages()
    {
	midlet.imageReader.open("/images_small.img");

	int imagesCount = 0;
	imageIndex = new int[255];
	for (int i = 0; i < imageIndex.length; i++)
	{
	    imageIndex[i] = -1;
	}

	try
	{
	    InputStream mapStream = (getClass().getResourceAsStream("/images_small.map"));
	    // The map file starts with a count byte followed by one id byte per image, in resource
	    // order; e.g. bytes 3,150,3,7 set imageIndex[150]=0, [3]=1 and [7]=2.
	    imagesCount = mapStream.read() & 0xff;

	    //map images
	    for (int i = 0; i < imagesCount; i++)
	    {
		int index = mapStream.read() & 0xff;
		imageIndex[index] = i;
	    }

	    mapStream.close();
	} catch (Exception e)
	{
	}

	//read images
	images = new Image[imagesCount];

	for (int i = 0; i < imagesCount; i++)
	{
	    images[i] = midlet.imageReader.readImage();
	    // With 10 images the value after the fourth is 55*4/10 = 22; repaint plus serviceRepaints
	    // redraws the bar before the next read.
	    splashProgress = 55 * (i + 1) / imagesCount;
	    repaint();
	    serviceRepaints();
	}

	midlet.imageReader.close();
    }


    //CANVAS

    public final void paint(Graphics g)
    {
	graphics = g;
	setFullScreenMode(true);
	// Refreshed on each paint so the shared size fields follow any change of the display.
	updateSize();

	if (loading)
	{
	    graphics.setColor(0x000000);
	    graphics.fillRect(0, 0, screenWidth, screenHeight);

	    Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	    graphics.setFont(f);
	    graphics.setColor(0xffffff);

	    graphics.drawString("Loading...", centerX, centerY - f.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
	    return;
	}

	try
	{
	    switch (midlet.state)
	    {
		case Main.GAME_STATE_MAIN:
		    midlet.world.render(g);
		    break;
		case Main.GAME_STATE_MENU:
		    midlet.menu.render(g);
		    break;
		case Main.GAME_STATE_START:
		    graphics.setColor(0xffffff);
		    graphics.fillRect(0, 0, screenWidth, screenHeight);
		    graphics.drawImage(sheetImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
		    break;
		case Main.GAME_STATE_LOADING:
		    if (splashImage != null)
		    {
			graphics.setColor(0xe90e00);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(splashImage, centerX, 0, Graphics.TOP | Graphics.HCENTER);
			// The start-screen picture is dropped once the splash is drawn, and a collection is
			// requested.
			sheetImage = null;
			System.gc();
		    }

		    graphics.setColor(0xffffff);
		    // The bar starts 40 px left of center and sits 4 px above the bottom, 3 px tall, with
		    // width 80*progress/55; e.g. 22 gives 32 px and 55 gives the full 80.
		    graphics.fillRect(centerX - 40, screenHeight - 4 - 3, 80 * splashProgress / 55, 3);
		    break;
	    }
	} catch (Exception e)
	{
	    Main.logError("paint:" + e.getClass());
	}
    }

    public static boolean isKeyOk(int key)
    {
	// True for key code -4 or the # key.
	if (key == -4 || key == KEY_POUND || (key > 20 && key == 4))
	{
	    return true;
	}
	return false;
    }

    public static boolean isKeyBack(int key)
    {
	if (key == -1 || key == KEY_STAR || (key > 20 && key == 1))
	{
	    return true;
	}
	return false;
    }

    

    public final void keyPressed(int key)
    {
	if (loading)
	    return;

	try
	{
	    switch (midlet.state)
	    {
		case Main.GAME_STATE_MAIN:
		    midlet.world.keyPressed(key);
		    break;
		case Main.GAME_STATE_MENU:
		    midlet.menu.handleKey(key);
		    break;
		case Main.GAME_STATE_START:
		    // Any key on the start screen moves to the loading state.
		    midlet.state = Main.GAME_STATE_LOADING;
		    break;
	    }
	} catch (Exception ex)
	{
	    Main.logError("key:" + ex.getClass());
	}
    }

    public final void keyReleased(int key)
    {
	if (loading)
	    return;
	switch (midlet.state)
	{
	    case Main.GAME_STATE_MAIN:
		midlet.world.keyReleased(key);
		break;
	}

    }

    public final void hideNotify()
    {
	// Sets the owner's waitForShow flag whenever the canvas is hidden.
	if (!midlet.waitForShow)
	{
	    midlet.waitForShow = true;
	}
    }
}
