/*
 * Runs the menu screens: the main and in-game menus built from image ids, a volume setting, a
 * scrolling text page, the score list from the server, and the waiting and failure notices of a
 * request. screenState selects the screen (0 main menu, 1 in-game menu, 10 volume, 11 score list,
 * 12 text page, 13 waiting, 14 failed), and prevState records where to return. handleKey moves the
 * cursor and dispatches, render draws the current screen, and commandAction handles the nickname
 * and friend-number text boxes. HttpRequest calls setLines and showRequestFailed from its own
 * thread to change the screen when a reply arrives.
 */
package unnamed;

import Calvetor.Main;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class MenuScreen implements CommandListener
{
    private Main midlet;
    private GameCanvas canvas;

    //current and previous screen
    public byte screenState;
    public byte prevState;

    public TextBox nicknameBox;
    public TextBox friendNumberBox;
    public Command okCommand;
    public Command friendOkCommand;
    public Command cancelCommand;

    /**
     * Rows are indexed by screenState 0 and 1 and hold image ids for canvas.getImage; the case
     * numbers in activateSelected follow these row positions, so both must change together.
     */
    private final byte[][] menuItems = {
	//main menu
	{
	    3, 5, 6,
	    7, 8, 9

	},
	//ingame menu
	{
	    4, 3, 5,
	    6, 7, 8,
	    9
	}
    };
    /**
     * Row in the current menu, wrapped at both ends by handleKey.
     */
    private int cursor;
    /**
     * Encoded glyph rows, for either the text page or the score list.
     */
    private byte[][] lines;
    private int visibleLines;
    private int scrollOffset;

    /**
     * Static so the anonymous sending thread can read them.
     */
    public static String smsNumber;
    public static String smsText;

    public MenuScreen(Main owner)
    {
	midlet = owner;
	canvas = midlet.canvas;
	screenState = 0;
	//nickname input
	okCommand = new Command("OK", Command.OK, 1);
	nicknameBox = new TextBox("Vase prezdivka", "", 20, TextField.ANY);
	nicknameBox.addCommand(okCommand);
	nicknameBox.setCommandListener(this);

	//friend number input
	friendOkCommand = new Command("OK", Command.OK, 1);
	cancelCommand = new Command("Zrušit", Command.CANCEL, 2);

	friendNumberBox = new TextBox("Cislo kamarada", "", 20, TextField.PHONENUMBER);
	friendNumberBox.addCommand(friendOkCommand);
	friendNumberBox.addCommand(cancelCommand);
	friendNumberBox.setCommandListener(this);
    }

    private void setState(byte newState)
    {
	prevState = screenState;
	screenState = newState;

	if (screenState == 12)
	{
	    lines = midlet.mainFont.wrapText(midlet.mainFont.getLine(6), 0, GameCanvas.screenWidth - 10);
	    visibleLines = (GameCanvas.screenHeight - 5 - 55) / midlet.mainFont.getGlyphHeight(0);
	    scrollOffset = 0;
	}
    }

    public final void showNicknameBox()
    {
	midlet.display.setCurrent(nicknameBox);
    }

    public final void commandAction(Command c, Displayable d)
    {

	//send score
	if (d == nicknameBox)
	{
	    if (c != okCommand)
	    {
		return;
	    }

	    HttpRequest http = new HttpRequest(midlet);

	    // Checksum sent with the score: the sum of the nickname chars plus the score, mod 213;
	    // e.g. "ab" with score 100 gives (97+98+100)%213 = 82.
	    int crc = 0;
	    String nickname = nicknameBox.getString();
	    for (int i = 0; i < nickname.length(); i++)
	    {
		crc += nickname.charAt(i);
	    }
	    crc = (crc + midlet.world.score) % 213;

	    midlet.state = Main.GAME_STATE_MENU;
	    screenState = 13;
	    // prevState -1 makes FIRE on the failure screen resume the game rather than return to the
	    // main menu.
	    prevState = -1;
	    http.send("action=send&name=" + nickname + "&score=" + midlet.world.score + "&crc=" + crc, 0, false);
	} //friend number pressed
	else
	{
	    if (d != friendNumberBox)
	    {
		return;
	    }
	    if (c == friendOkCommand)
	    {
		sendSms(friendNumberBox.getString(), "Zahraj si hru Probud pomeranc!, kterou Ti doporucuje Tvuj kamarad: wap.game-scores.example/game2.php");
	    }
	}

	// Reached after the score is sent, or after OK or Cancel on the friend-number box.
	midlet.display.setCurrent(canvas);
    }

    private boolean isMenuState()
    {
	return (screenState == 1 || screenState == 0);
    }

    public final void enterState(byte newState)
    {
	setState(newState);
	cursor = 0;
    }

    public final void render(Graphics graphics)
    {
	graphics.setColor(0xe90e00);
	graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	graphics.drawImage(canvas.splashImage, GameCanvas.centerX, 0, Graphics.TOP | Graphics.HCENTER);

	if (isMenuState())
	{
	    int height = canvas.getImage(3).getHeight();
	    // Centers the list in the band below 55 px and above the bottom 5 px, then lifts it so the
	    // last item fits; e.g. height 320 with six 30 px items gives 130+55-90 = 95, and min(95,
	    // 140) = 95.
	    int y = (GameCanvas.screenHeight - 5 - 55) / 2 + 55 - (menuItems[screenState].length * height) / 2;
	    y = Math.min(y, GameCanvas.screenHeight - (menuItems[screenState].length * height));

	    for (int i = 0; i < menuItems[screenState].length; i++)
	    {
		graphics.drawImage(canvas.getImage(menuItems[screenState][i]), GameCanvas.centerX, 0 + y + i * height, Graphics.TOP | Graphics.HCENTER);
	    }

	    //cursor
	    graphics.drawImage(canvas.getImage(150), 2 + GameCanvas.centerX - canvas.getImage(3).getWidth() / 2, 0 + y + cursor * height + height / 2, Graphics.VCENTER | Graphics.LEFT);
	    graphics.drawImage(canvas.getImage(150), -2 + GameCanvas.centerX + canvas.getImage(3).getWidth() / 2, 0 + y + cursor * height + height / 2, Graphics.VCENTER | Graphics.RIGHT);

	    return;
	}

	if (screenState == 10)
	{
	    midlet.mainFont.drawText(graphics, "hlasitost zvuku ", 0, GameCanvas.centerX, GameCanvas.centerY, true, true);
	    midlet.mainFont.drawText(graphics, MusicPlayer.volume + "", 0, GameCanvas.centerX, GameCanvas.centerY + midlet.mainFont.getGlyphHeight(0), true, true);
	    midlet.mainFont.drawLine(graphics, 10, 0, GameCanvas.screenWidth - midlet.mainFont.getLineWidth(0, 10), GameCanvas.screenHeight - midlet.mainFont.getGlyphHeight(0), false, false);
	} //scrolling text
	else if (screenState == 12)
	{
	    // Stops at the end of lines when fewer rows than visibleLines remain.
	    int visibleLinesCount = Math.min(visibleLines, lines.length - scrollOffset);
	    for (int i = 0; i < visibleLinesCount; i++)
	    {
		midlet.mainFont.drawGlyphs(graphics, lines[scrollOffset + i], 0, 5, 55 + i * midlet.mainFont.getGlyphHeight(0), false, false);
	    }
	    midlet.mainFont.drawLine(graphics, 10, 0, GameCanvas.screenWidth - midlet.mainFont.getLineWidth(0, 10), GameCanvas.screenHeight - midlet.mainFont.getGlyphHeight(0), false, false);
	} //request in progress
	else if (screenState == 13)
	{
	    midlet.mainFont.drawLine(graphics, 7, 0, GameCanvas.centerX, GameCanvas.centerY, true, true);
	} //request failed
	else if (screenState == 14)
	{
	    midlet.mainFont.drawLine(graphics, 8, 0, GameCanvas.centerX, GameCanvas.centerY, true, true);
	} //server reply
	else if (screenState == 11)
	{
	    // Starts at 55 when the list fits, moves up for longer lists, but never above 0.
	    int y = Math.max(0, Math.min(55, GameCanvas.screenHeight - lines.length * midlet.mainFont.getGlyphHeight(0)));
	    for (int i = 0; i < lines.length; i++)
	    {
		midlet.mainFont.drawGlyphs(graphics, lines[i], 0, GameCanvas.centerX, y + i * midlet.mainFont.getGlyphHeight(0), true, false);
	    }
	}
    }

    private void activateSelected()
    {
	switch (screenState)
	{
	    case 0:
		switch (cursor)
		{
		    case 0:
			midlet.world.startGame();
			midlet.music.stop();
			midlet.state = Main.GAME_STATE_MAIN;
			break;
		    case 1:
			setState((byte) 10);
			break;
		    case 2:
			HttpRequest http = new HttpRequest(midlet);
			setState((byte) 13);
			http.send("action=download", 0, false);
			break;
		    case 3:
			setState((byte) 12);
			break;
		    case 4:
			midlet.display.setCurrent(friendNumberBox);
			break;
		    case 5:
			midlet.destroyApp(true);
			break;
		}
		break;
	    case 1:
		switch (cursor)
		{
		    case 0:
			midlet.state = Main.GAME_STATE_MAIN;
			midlet.music.stop();
			break;
		    case 1:
			midlet.world.clear();
			midlet.world.startGame();
			midlet.music.stop();
			midlet.state = Main.GAME_STATE_MAIN;
			break;
		    case 2:
			setState((byte) 10);
			break;
		    case 3:
			HttpRequest http = new HttpRequest(midlet);
			setState((byte) 13);
			http.send("action=download", 0, false);
			break;
		    case 4:
			setState((byte) 12);
			break;
		    case 5:
			midlet.display.setCurrent(friendNumberBox);
			break;
		    case 6:
			midlet.destroyApp(true);
			break;
		}
		break;
	}
    }

    public final void handleKey(int keyCode)
    {
	if (isMenuState())
	{
	    // The # key opens the error log alert, and the same key is still handled as a game action
	    // below.
	    if (keyCode == GameCanvas.KEY_POUND)
	    {
		midlet.display.setCurrent(new Alert("ErrorLog", Main.readErrorLog(), null, AlertType.INFO), canvas);
	    }

	    switch (canvas.getGameAction(keyCode))
	    {
		case Canvas.UP:
		    cursor--;
		    if (cursor < 0)
		    {
			cursor = menuItems[screenState].length - 1;
		    }
		    break;
		case Canvas.DOWN:
		    cursor++;
		    if (cursor >= menuItems[screenState].length)
		    {
			cursor = 0;
		    }
		    break;
		case Canvas.FIRE:
		    activateSelected();
		    break;
	    }
	} else if (screenState == 10)
	{
	    if (GameCanvas.isKeyOk(keyCode))
	    {
		// setState(prevState) returns to whichever menu opened the volume screen.
		midlet.saveSettings();
		setState(prevState);
	    } else
	    {
		switch (canvas.getGameAction(keyCode))
		{
		    case Canvas.LEFT:
			if (MusicPlayer.volume > 0)
			{
			    MusicPlayer.volume--;
			}
			midlet.updateAudio();
			break;
		    case Canvas.RIGHT:
			// Volume stays within 0..5 and is applied on every press.
			if (MusicPlayer.volume < 5)
			{
			    MusicPlayer.volume++;
			}
			midlet.updateAudio();
			break;
		}
	    }

	} else if (screenState == 12)
	{
	    if (GameCanvas.isKeyOk(keyCode))
	    {
		lines = null;
		setState(prevState);
	    } else
	    {
		switch (canvas.getGameAction(keyCode))
		{
		    case Canvas.UP:
			if (scrollOffset > 0)
			{
			    scrollOffset--;
			}
			break;

		    case Canvas.DOWN:
			// Keeps the last page full: the offset never exceeds lines.length - visibleLines.
			if (scrollOffset < lines.length - visibleLines)
			{
			    scrollOffset++;
			}
			break;
		}
	    }
	} else if (screenState == 14)
	{
	    if (canvas.getGameAction(keyCode) == Canvas.FIRE)
	    {
		// prevState is 0 when the request came from the main menu; after a request from the
		// in-game menu (1) or a score send (-1), play resumes.
		if (prevState == 0)
		{
		    setState((byte) 0);
		} else
		{
		    midlet.state = Main.GAME_STATE_MAIN;
		}
	    }
	} else if (screenState == 11)
	{
	    if (canvas.getGameAction(keyCode) == Canvas.FIRE)
	    {
		setState((byte) 0);
	    }
	}
    }

    /**
     * Parses comma-separated name,score pairs into at most 10 display rows, stopping at the first
     * pair that lacks a comma or has a non-numeric score; e.g. "ann,120,bob,95" gives one row each
     * for ann and bob. The method sets screenState directly, so prevState still names the screen
     * that started the request.
     */
    public final void setLines(String text)
    {
	if (text == null || text.length() == 0)
	{
	    lines = new byte[1][];
	    lines[0] = midlet.mainFont.getLine(9);
	} else
	{
	    byte[][] ary = new byte[10][];
	    int numrows = 0;
	    text.toLowerCase();
	    String name;
	    String score;
	    int pos = 0;
	    while (pos < text.length() && numrows < ary.length)
	    {
		int x = text.indexOf(',', pos);
		if (x == -1)
		{
		    break;
		}
		name = text.substring(pos, x);

		int y = text.indexOf(',', x + 1);
		if (y == -1)
		{
		    y = text.length();
		}
		score = text.substring(x + 1, y);
		// Skips the comma after the score; at the end of the text, pos passes its length and the
		// loop stops.
		pos = y + 1;

		int scoreValue;
		try
		{
		    scoreValue = Integer.parseInt(score.trim());
		} catch (NumberFormatException e)
		{
		    break;
		}

		StringBuffer line = new StringBuffer();
		line.append(name);
		line.append("  ");
		line.append(GameScene.formatNumber(scoreValue));
		ary[numrows] = midlet.mainFont.encode(line.toString());

		numrows++;
	    }

	    lines = new byte[numrows][];
	    System.arraycopy(ary, 0, lines, 0, numrows);
	}

	screenState = 11;
    }

    public final void showRequestFailed()
    {
	screenState = 14;
    }

    //SMS
    private void sendSms(String number, String text)
    {
	// Opens an sms connection to the number and sends the text as one message on a separate
	// thread; failures only log the exception class.
	smsNumber = number;
	smsText = text;

	Thread t = new Thread(new Runnable()
	{
	    public final void run()
	    {
		MessageConnection msconn = null;
		try
		{
		    String url = "sms://" + smsNumber;
		    msconn = (MessageConnection) Connector.open(url);
		    TextMessage msg = (TextMessage) msconn.newMessage(MessageConnection.TEXT_MESSAGE);
		    msg.setPayloadText(smsText);
		    msconn.send(msg);

		} catch (Exception e)
		{
		    Main.logError("sms:" + e.getClass());
		} finally
		{
		    try
		    {
			msconn.close();
		    } catch (Exception ignored)
		    {
		    }
		}
	    }
	});

	t.start();
    }
}
