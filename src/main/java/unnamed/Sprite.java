/*
 * Base state for game objects: position, radius, state, mode and kind bytes, a collected flag, and
 * links to the scene and canvas. The positional constructor delegates to the basic one.
 */
package unnamed;

public abstract class Sprite
{
    public int posX, posY;
    public byte radius;
    public byte state;
    public byte mode;
    public byte kind;
    public boolean collected;
    public GameScene world;
    public GameCanvas canvas;

    public Sprite(GameScene owner, GameCanvas display, byte kind, int x, int y)
    {
	this(owner, display, kind);
	posX = x;
	posY = y;
    }

    public Sprite(GameScene owner, GameCanvas display, byte type)
    {
	world = owner;
	canvas = display;
	state = 0;
	collected = false;
	kind = type;
    }

}
