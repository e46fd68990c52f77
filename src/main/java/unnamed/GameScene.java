/*
 * Runs one play session of a vertical climbing game: a Hero player and a Vector of Bird objects
 * move through a world whose y axis grows upward, while the camera's scrollY only grows during a
 * session. The host calls tick once per frame. tick steps a small state machine (countdown, play,
 * pause, score burst, game over) and, except while paused, calls advanceGame to update sprites,
 * particles, falling effect images, the camera, spawning, and the wind, lightning and plane
 * timers. render then draws from the same shared fields. Key handlers mostly set flags and state,
 * and a restart asked for on the game-over screen is deferred into tick, where clear and startGame
 * rebuild every collection. startGame must run before tick or render, since both dereference the
 * Vectors and the player it creates.
 */
package unnamed;

import Calvetor.Main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * World y is measured upward from the bottom, and a world point appears on screen at screenHeight
 * - (y - scrollY). As scrollY grows, everything drawn this way slides down the display.
 */
public final class GameScene
{
    public Main midlet;
    /**
     * The canvas that supplies images by index and maps key codes to game actions.
     */
    private GameCanvas resources;

    /**
     * Image index of the background tile that render stacks vertically.
     */
    private int backgroundIndex = 50;

    static
    {
        short[] sineTable = new short[]{
                    0, 17, 35, 52, 70, 87, 105, 122, 139, 156,
                    174, 191, 208, 225, 242, 259, 276, 292, 309, 326,
                    342, 358, 375, 391, 407, 423, 438, 454, 469, 485,
                    500, 515, 530, 545, 559, 574, 588, 602, 616, 629,
                    643, 656, 669, 682, 695, 707, 719, 731, 743, 755,
                    766, 777, 788, 799, 809, 819, 829, 839, 848, 857,
                    866, 875, 883, 891, 899, 906, 914, 921, 927, 934,
                    940, 946, 951, 956, 961, 966, 970, 974, 978, 982,
                    985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000
                };
        byte[][] angleTable = new byte[][]{
                    {
                        0, 90, 90, 90, 90, 90, 90, 90, 90, 90,
                        90, 90, 90, 90, 90, 90, 90, 90, 90, 90,
                        90
                    },
                    {
                        0, 45, 63, 72, 76, 79, 81, 82, 83, 84,
                        84, 85, 85, 86, 86, 86, 86, 87, 87, 87,
                        87
                    },
                    {
                        0, 27, 45, 56, 63, 68, 72, 74, 76, 77,
                        79, 80, 81, 81, 82, 82, 83, 83, 84, 84,
                        84
                    },
                    {
                        0, 18, 34, 45, 53, 59, 63, 67, 69, 72,
                        73, 75, 76, 77, 78, 79, 79, 80, 81, 81,
                        81
                    },
                    {
                        0, 14, 27, 37, 45, 51, 56, 60, 63, 66,
                        68, 70, 72, 73, 74, 75, 76, 77, 77, 78,
                        79
                    },
                    {
                        0, 11, 22, 31, 39, 45, 50, 54, 58, 61,
                        63, 66, 67, 69, 70, 72, 73, 74, 74, 75,
                        76
                    },
                    {
                        0, 9, 18, 27, 34, 40, 45, 49, 53, 56,
                        59, 61, 63, 65, 67, 68, 69, 71, 72, 72,
                        73
                    },
                    {
                        0, 8, 16, 23, 30, 36, 41, 45, 49, 52,
                        55, 58, 60, 62, 63, 65, 66, 68, 69, 70,
                        71
                    },
                    {
                        0, 7, 14, 21, 27, 32, 37, 41, 45, 48,
                        51, 54, 56, 58, 60, 62, 63, 65, 66, 67,
                        68
                    },
                    {
                        0, 6, 13, 18, 24, 29, 34, 38, 42, 45,
                        48, 51, 53, 55, 57, 59, 61, 62, 63, 65, 66
                    },
                    {
                        0, 6, 11, 17, 22, 27, 31, 35, 39, 42, 45,
                        48, 50, 52, 54, 56, 58, 60, 61, 62, 63
                    },
                    {
                        0, 5, 10, 15, 20, 24, 29, 32, 36, 39, 42,
                        45, 47, 50, 52, 54, 55, 57, 59, 60, 61
                    },
                    {
                        0, 5, 9, 14, 18, 23, 27, 30, 34, 37, 40,
                        43, 45, 47, 49, 51, 53, 55, 56, 58, 59
                    },
                    {
                        0, 4, 9, 13, 17, 21, 25, 28, 32, 35, 38,
                        40, 43, 45, 47, 49, 51, 53, 54, 56, 57
                    },
                    {
                        0, 4, 8, 12, 16, 20, 23, 27, 30, 33, 36,
                        38, 41, 43, 45, 47, 49, 51, 52, 54, 55
                    },
                    {
                        0, 4, 8, 11, 15, 18, 22, 25, 28, 31, 34,
                        36, 39, 41, 43, 45, 47, 49, 50, 52, 53
                    },
                    {
                        0, 4, 7, 11, 14, 17, 21, 24, 27, 29, 32,
                        35, 37, 39, 41, 43, 45, 47,
                        48, 50, 51
                    },
                    {
                        0, 3, 7, 10, 13, 16, 19, 22, 25, 28, 30,
                        33, 35, 37, 39, 41, 43,
                        45, 47, 48, 50
                    },
                    {
                        0, 3, 6, 9, 13, 16, 18, 21, 24, 27, 29,
                        31, 34, 36, 38, 40,
                        42, 43, 45, 47, 48
                    },
                    {
                        0, 3, 6, 9, 12, 15, 18, 20, 23, 25, 28,
                        30, 32, 34, 36, 38, 40, 42, 43, 45, 46
                    },
                    {
                        0, 3, 6, 9, 11, 14, 17, 19, 22, 24, 27,
                        29, 31, 33, 35, 37, 39, 40, 42, 44, 45
                    }
                };
    }

    public GameScene(Main midlet)
    {
        this.midlet = midlet;
        resources = midlet.canvas;
    }


    /**
     * Resets every per-session field to its starting value and rebuilds the world. tick also calls
     * it to restart, after clear. It returns true in every case.
     */
    public final boolean startGame()
    {
        // The canvas loading flag stays raised for the whole rebuild and is lowered just before
        // returning.
        midlet.canvas.loading = true;
        // Drops the previous session's collections and player before new ones are made.
        clear();


        // A new session opens with a 3-2-1 countdown, and tick releases one digit every 11 ticks
        // by counting spawnTimer.
        state = STATE_COUNTDOWN;
        countdown = 3;
        spawnTimer = 0;

        rightHeld = leftHeld = false;
        // -1 means no restart is pending. If 0 were left here, the next tick would restart the
        // game again.
        pendingAction = -1;
        scrollX = scrollY = 0;

        // The screen size must be read before the player and birds are placed, because their x
        // range and the spawn loop use screenWidth and screenHeight.
        computeScreenSize();
        tickCount = 0;
        score = 0;
        scoreStep = 1;
        textY = 4;
        textVelocity = 0;
        windDirection = 0;
        windFrame = 0;
        frameDivider = 0;
        lastWindTick = 0L;

        // Image 204 is the tile that renderEffects repeats. Its width is the wrap period for
        // bgOffsets and cloudOffsets.
        tileWidth = resources.getImage(204).getWidth();
        bgOffsets = new int[]{0, -10};
        cloudOffsets = new int[]{0, 0};
        lastLightningTick = 0L;
        // -1 marks lightning and flash as inactive.
        lightningTicks = -1L;
        flashPhase = -1;


        sprites = new Vector();
        glyphs = new Vector();
        effects = new Vector();
        animFrame = 0;

        // No plane event at the start. With lastPlaneTick at -100, the first one may begin once
        // tickCount passes 700, since the test is tickCount - lastPlaneTick > 800.
        planeType = -1;
        lastPlaneTick = -100L;
        // Timed spawns begin at tick 100 for type 1, 50 for type 3 and 200 for type 2. advanceGame
        // matches these with ==, so each must lie ahead of tickCount.
        nextEventTick = 100L;
        nextBonusTick = 50L;
        spawnInterval = 200;
        nextSpawnTick = spawnInterval;



        // The player starts at a random x between 10 and screenWidth - 10, with its centre raised
        // above y 40 by half the height of image 100.
        player = new Hero(this, resources, Main.randomInt(10, screenWidth - 10), 40 + resources.getImage(100).getHeight() / 2);
        Bird bird = new Bird(this, resources, (byte) 0, player.posY - player.halfHeight, true);

        // The first bird sits directly under the player, lowered by its own radius.
        bird.posY -= bird.radius;
        bird.posX = player.posX;
        sprites.addElement(bird);

        // Fills the first screen with type 0 birds every 40 units upward from y 0, starting from
        // the middle of the level. jitterX gets the previous bird's x and 30, and each new x
        // becomes the reference for the next bird. With screenHeight 320 this adds eight birds at
        // 0, 40, ..., 280 and leaves spawnY at 320 for advanceGame to continue from.
        spawnY = 0;
        nextX = levelWidth / 2;
        spawnStep = 40;
        spawnDirection = 1;
        while (spawnY < screenHeight)
        {
            bird = new Bird(this, resources, (byte) 0, spawnY, false);
            bird.jitterX(nextX, 30);
            sprites.addElement(bird);
            nextX = bird.posX;
            spawnY += spawnStep;
        }

        midlet.canvas.loading = false;
        return true;
    }


    /**
     * Copies the canvas's static size and derives the centres. levelWidth equals screenWidth, so
     * the clamp in updateScroll keeps scrollX at 0.
     */
    public final void computeScreenSize()
    {
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        levelWidth = screenWidth;
    }

    /**
     * One world step, in a fixed order: birds update, then the player, then birds in mode 3 are
     * removed, then particles and effects advance. Next the camera follows, and only then are new
     * birds spawned against the updated camera, followed by the wind, lightning and plane timers
     * and the tick counter. Each phase first stores its number in tickStep so the handler in tick
     * can report where an exception arose.
     */
    private void advanceGame()
    {
        Bird bird;
        int[] particle;

        tickStep = 4;
        for (int i = 0; i < sprites.size(); i++)
        {
            bird = (Bird) sprites.elementAt(i);
            bird.update();
        }
        // The ladder's next spawn point is lowered by 2 every tick, and the spawn loop below
        // raises it again as birds are placed.
        spawnY -= 2;


        tickStep = 5;
        player.update();


        tickStep = 6;
        for (int i = 0; i < sprites.size(); i++)
        {
            // Birds whose mode is 3 are dropped. i steps back after each removal so the element
            // that shifts into slot i is not skipped.
            if (i >= sprites.size() || ((Bird) sprites.elementAt(i)).mode != 3)
            {
                continue;
            }
            sprites.removeElementAt(i);
            i--;
        }


        tickStep = 7;
        // A particle is int[7]: value, x, y, x speed, y speed, age and kind. It lives while its
        // age stays within the limit for its kind and x - scrollX stays inside the screen width.
        for (int i = 0; i < glyphs.size(); i++)
        {
            particle = (int[]) glyphs.elementAt(i);

            particle[5]++;
            // Indexed by kind: kind 0 lasts 10 ticks, kinds 1 to 3 last 20, so kind must be 0 to
            // 3.
            int ageLimit[] = {10, 20, 20, 20};
            if (particle[5] <= ageLimit[particle[6]] && particle[1] - scrollX >= 0 && particle[1] - scrollX < screenWidth)
            {
                particle[1] += particle[3];
                particle[2] += particle[4];
                // Gravity: a particle launched with y speed 10 rises 10, 8, 6, 4, 2, 0 and then
                // falls.
                particle[4] -= 2;
                continue;
            }
            glyphs.removeElementAt(i);
            i--;
        }


        tickStep = 8;
        for (int i = 0; i < effects.size(); i++)
        {
            // An effect is int[6]: image offset from 60, centre x, screen y of its top, phase,
            // counter and speed.
            int v[] = (int[]) effects.elementAt(i);
            switch (v[3])
            {

                // Phase 0 ends on its first tick, because the counter reaches 1 at once.
                case 0:
                    v[4]++;
                    if (v[4] > 0)
                    {
                        v[3] = 1;
                        v[5] = 0;
                        v[4] = 0;
                    }
                    break;

                // Phase 1 adds the speed to y every tick and raises the speed by 1 every second
                // tick, so y moves 0, 0, 1, 1, 2, 2, ... pixels. Removal is tested only on those
                // second ticks, once the top has passed below the screen.
                case 1:
                    v[2] += v[5];
                    v[4]++;
                    if (v[4] > 1)
                    {
                        v[4] = 0;
                        v[5]++;

                        if (v[2] > screenHeight)
                        {
                            effects.removeElementAt(i);
                            i--;
                        }
                    }
                    break;
            }
        }



        tickStep = 9;
        // The camera must follow the player before spawning so that the spawn limit uses this
        // tick's scrollY.
        updateScroll();

        tickStep = 10;
        // Keeps type 0 birds generated up to 20 units above the top of the view. After each bird,
        // spawnStep moves by spawnDirection and bounces between 40 and 100 (40, 41, ..., 100, 99,
        // ..., 40), so the ladder grows sparser and denser in turn.
        while (spawnY < scrollY + screenHeight + 20)
        {
            bird = new Bird(this, resources, (byte) 0, spawnY, false);
            bird.jitterX(nextX, 30);
            sprites.addElement(bird);
            nextX = bird.posX;
            spawnY += spawnStep;
            spawnStep += spawnDirection;
            if (spawnStep >= 100)
            {
                spawnDirection = -1;
            } else if (spawnStep <= 40)
            {
                spawnDirection = 1;
            }
        }

        tickStep = 11;
        // A type 1 bird enters 20 units above the top of the view at an x spread around the
        // centre, and the next one is booked 70 to 200 ticks later. The == test holds because
        // tickCount grows by exactly 1 per pass and each new tick is set ahead of it.
        if (tickCount == nextEventTick)
        {
            bird = new Bird(this, resources, (byte) 1, scrollY + screenHeight + 20, false);
            bird.jitterX(centerX, centerX - bird.radius * 2);
            sprites.addElement(bird);
            nextEventTick = tickCount + Main.randomInt(70, 200);
        }
        tickStep = 12;
        // Every spawnInterval ticks a type 2 bird is added above the view, but only while fewer
        // than 30 sprites exist. The schedule advances even when the spawn is skipped.
        if (tickCount == nextSpawnTick)
        {
            if (sprites.size() < 30)
            {
                bird = new Bird(this, resources, (byte) 2, scrollY + screenHeight + 20, false);
                bird.jitterX(centerX, centerX - bird.radius * 2);
                sprites.addElement(bird);
            }
            nextSpawnTick = tickCount + spawnInterval;
        }
        // Every 80 ticks the interval shrinks by 1, down to 4. From 200, that floor is reached
        // after 196 * 80 = 15680 ticks. The shorter interval takes effect at the next booking.
        if (tickCount % 80L == 0L)
        {
            spawnInterval = Math.max(4, spawnInterval - 1);
        }


        tickStep = 13;
        if (tickCount == nextBonusTick)
        {
            // A type 3 bird at a random world height between scrollY + centerY and scrollY +
            // screenHeight, which is the upper half of the view.
            bird = new Bird(this, resources, (byte) 3, Main.randomInt(scrollY + centerY, scrollY + screenHeight), true);
            // Placed past the right edge by its own radius, so it enters from off screen.
            bird.posX = levelWidth + bird.radius;
            sprites.addElement(bird);
            nextBonusTick = tickCount + Main.randomInt(50, 150);
        }



        tickStep = 14;
        // windFrame flips between 0 and 1 every second tick, which animates the indicator drawn in
        // render.
        if (++frameDivider == 2)
        {
            frameDivider = 0;
            windFrame = Math.abs(windFrame - 1);
        }

        // Wind blows for 601 ticks, since windTicks must exceed 600. It then stays calm until more
        // than 850 ticks have passed since it stopped, when the direction becomes -1 if
        // randomInt(0, 1) gives 0, and 1 otherwise. With lastWindTick at 0, the first wind starts
        // at tick 851.
        if (windDirection != 0)
        {
            windTicks++;
            if (windTicks > 600L)
            {
                windDirection = 0;
                lastWindTick = tickCount;
            }
        } else if (tickCount - lastWindTick > 850L)
        {
            windDirection = Main.randomInt(0, 1) == 0 ? -1 : 1;
            windTicks = 0L;
        }

        tickStep = 15;

        // While a storm is active, lightningTicks counts up and the storm ends after more than 300
        // ticks, stamping lastLightningTick. Within the storm, a flash runs flashPhase 0 to 6, one
        // tick each, and the next flash is then booked 30 to 70 ticks later. render fills the
        // screen grey on even phases, and renderEffects draws a bolt on phase 5.
        if (lightningTicks != -1L)
        {
            lightningTicks++;
            if (lightningTicks > 300L)
            {
                lightningTicks = -1L;
                flashPhase = -1;
                lastLightningTick = tickCount;

            } else
            {
                if (flashPhase != -1)
                {
                    flashPhase++;
                    if (flashPhase > 6)
                    {
                        flashPhase = -1;

                        nextZapTick = tickCount + Main.randomInt(30, 70);

                    }
                } else if (tickCount == nextZapTick)
                {
                    flashPhase = 0;
                }

                // Layer offsets move only during a storm. Layer 0 moves 3 per tick with the wind
                // in x and 5 per tick in y, while layer 1 moves 1 and 2. Java's % keeps the sign,
                // so each value is wrapped into -tileWidth+1 to 0. For example, with tileWidth 40,
                // an x offset of -2 plus 3 gives 1, then 1 - 40 = -39, and a y offset of -3 plus 5
                // gives 2, then -40 + 2 = -38.
                bgOffsets[0] += 3 * windDirection;

                bgOffsets[0] = bgOffsets[0] % tileWidth;

                cloudOffsets[0] += 5;
                if (cloudOffsets[0] > 0)
                {
                    cloudOffsets[0] = -tileWidth + cloudOffsets[0];
                }

                if (bgOffsets[0] > 0)
                {
                    bgOffsets[0] -= tileWidth;
                }
                bgOffsets[1] += 1 * windDirection;
                bgOffsets[1] = bgOffsets[1] % tileWidth;

                cloudOffsets[1] += 2;
                if (cloudOffsets[1] > 0)
                {
                    cloudOffsets[1] = -tileWidth + cloudOffsets[1];
                }
                if (bgOffsets[1] > 0)
                {
                    bgOffsets[1] -= tileWidth;
                }
            }
        } else if (tickCount - lastLightningTick > 300L)
        {
            lastLightningTick = tickCount;
            if (Main.randomInt(0, 1) == 0)
            {
                lightningTicks = 0L;
                nextZapTick = tickCount + 20L;
            }
        }

        tickStep = 16;
        // An active plane ends once planeTargetY - scrollY goes negative, which is where render
        // would put its top below the screen bottom. Type 2 also cycles its frame 0, 1, 2 and
        // flies right 10 pixels a tick, ending when planeX passes levelWidth.
        if (planeType != -1)
        {
            if (planeTargetY - scrollY < 0)
            {
                lastPlaneTick = tickCount;
                planeType = -1;
            } else
            {
                if (planeType == 2)
                {
                    planeFrame++;
                    if (planeFrame == 3)
                    {
                        planeFrame = 0;
                    }
                    planeX += 10;
                    if (planeX > levelWidth)
                    {
                        lastPlaneTick = tickCount;
                        planeType = -1;
                    }
                }
            }
        } else if (tickCount - lastPlaneTick > 800L)
        {
            // Picks type 1 or 2. Type 2 starts left of the screen by the combined widths of images
            // 162, 163 and 164, at world y scrollY + screenHeight, which render maps to screen y
            // 0. Type 1 starts one image-160 height higher, just out of view above the top, and
            // sinks down the screen as scrollY grows.
            planeType = (byte) Main.randomInt(1, 2);
            if (planeType == 2)
            {
                planeX = -resources.getImage(162).getWidth() - resources.getImage(163).getWidth() - resources.getImage(164).getWidth();
                planeTargetY = scrollY + screenHeight;
                planeFrame = 0;
            } else
            {
                planeTargetY = scrollY + screenHeight + resources.getImage(160).getHeight();
            }
        }
        // Counted last, so every == test in this pass compares against the same value.
        tickCount++;
    }


    /**
     * Frame entry point. Any exception is caught and logged with the tickStep reached and its
     * class, and the rest of that tick is skipped. The next call starts again from the top.
     */
    public final void tick()
    {
        try
        {
            int glyphX;
            tickStep = 0;
            switch (state)
            {
                case STATE_GAME:
                    break;

                case STATE_COUNTDOWN:
                    // On every 11th tick (spawnTimer must exceed 10), the current countdown digit
                    // is launched from the screen centre as a kind 3 particle with x speed -4 to 4
                    // and upward speed 5 to 15. After the third digit, countdown reaches 0, play
                    // begins and the player's mode is set to 1, which takes 33 ticks in all.
                    spawnTimer++;

                    if (spawnTimer > 10)
                    {
                        spawnTimer = 0;
                        int glyph[] = new int[7];
                        glyph[0] = countdown;
                        glyph[1] = centerX;
                        glyph[2] = centerY;
                        glyph[3] = Main.randomInt(-4, 4);
                        glyph[4] = Main.randomInt(5, 15);
                        glyph[5] = 0;
                        glyph[6] = 3;
                        glyphs.addElement(glyph);
                        countdown--;
                        if (countdown == 0)
                        {
                            state = STATE_GAME;
                            player.mode = 1;
                        }
                    }
                    break;

                default:
                    break;
            }
            tickStep = 1;
            switch (state)
            {
                // State 3 first drops the score text from y 4 with a speed that grows by 1 each
                // tick, so the text is at 4 + n(n+1)/2 after n ticks. Once it reaches centerY, the
                // score string is split into one particle per character and the state moves to
                // STATE_SCORE_GAINED.
                case 3:
                    if (textY < centerY)
                    {
                        textVelocity++;
                        textY += textVelocity;
                    } else
                    {
                        String s = formatNumber(score);
                        // glyphX starts at the centre of the first character, half the text width
                        // left of centre plus half a glyph width, because particles are drawn
                        // centred. Every character then advances by the width of glyph 0.
                        glyphX = centerX - midlet.smallFont.getTextWidth(0, s) / 2;
                        glyphX += midlet.smallFont.getGlyphWidth(0) / 2;
                        int digit[];
                        for (int j = 0; j < s.length(); j++)
                        {
                            digit = new int[7];
                            // A '.' or '-' becomes font glyph 10 or 11, drawn as kind 2. Every
                            // other character is parsed as a digit and drawn as kind 1.
                            if (s.charAt(j) == '.')
                            {
                                digit[0] = 10;
                                digit[6] = 2;
                            } else if (s.charAt(j) == '-')
                            {
                                digit[0] = 11;
                                digit[6] = 2;
                            } else
                            {
                                digit[0] = Integer.parseInt("" + s.charAt(j));
                                digit[6] = 1;
                            }
                            digit[1] = glyphX;
                            glyphX += midlet.smallFont.getGlyphWidth(0);
                            digit[2] = centerY;
                            // x speed grows from left to right across the string. For "1.234"
                            // (length 5) the speeds are -2, -1, 0, 1, 2, so the characters spread
                            // apart.
                            digit[3] = j - s.length() / 2;
                            digit[4] = Main.randomInt(5, 15);
                            digit[5] = 0;
                            glyphs.addElement(digit);
                        }

                        state = STATE_SCORE_GAINED;
                    }
                    break;
            }
            tickStep = 2;
            if (state == STATE_SCORE_GAINED && glyphs.size() == 0)
            {
                state = STATE_GAME_OVER;
                byte wrapped[][] = midlet.mainFont.wrapText(midlet.mainFont.getLine(2), 0, screenWidth - 10);
                textLines = new byte[wrapped.length + 1][];
                System.arraycopy(wrapped, 0, textLines, 0, wrapped.length);
                textLines[wrapped.length] = midlet.mainFont.encode(formatNumber(score));
            }
            tickStep = 3;
            // STATE_MENU is the pause: the world and tickCount freeze, and only the pause
            // animation cycles 0 to 3.
            if (state != STATE_MENU)
            {
                advanceGame();
            } else
            {
                animFrame++;
                if (animFrame >= 4)
                {
                    animFrame = 0;
                }
            }
            tickStep = 17;
            // A restart requested in keyPressed runs here, at the end of a tick. startGame sets
            // pendingAction back to -1, so it happens once.
            switch (pendingAction)
            {
                case 0:
                    clear();

                    startGame();
                    break;

                default:
                    break;
            }
            tickStep = 18;
        } catch (Exception e)
        {
            Main.logError("tick:" + tickStep + ":" + e.getClass());
        }
    }

    private void updateScroll()
    {
        // Horizontal scroll centres the player but is clamped to 0..levelWidth - screenWidth.
        // Vertical scroll follows when the player is more than centerY above scrollY and never
        // moves back down.
        scrollX = player.posX - centerX;
        scrollX = Math.min(Math.max(scrollX, 0), levelWidth - screenWidth);
        scrollY = Math.max(scrollY, player.posY - centerY);
    }


    /**
     * Empties and releases each collection, the player and the game-over text, then requests
     * garbage collection. render and advanceGame need startGame to run again before they are
     * called.
     */
    public final void clear()
    {
        if (sprites != null)
        {
            sprites.removeAllElements();
        }
        sprites = null;
        if (glyphs != null)
        {
            glyphs.removeAllElements();
        }
        glyphs = null;
        if (effects != null)
        {
            effects.removeAllElements();
        }
        effects = null;
        player = null;
        textLines = null;
        System.gc();
    }

    /**
     * Draws back to front: background or flash, plane, effects, birds, particles, player, HUD and
     * state text, pause image, then the bolt and storm tiles.
     */
    public final void render(Graphics g)
    {
        Bird bird;
        if (flashPhase > -1 && flashPhase % 2 == 0)
        {
            g.setColor(200, 200, 200);
            g.fillRect(0, 0, screenWidth, screenHeight);
        } else
        {
            int bgTileHeight = resources.getImage(backgroundIndex).getHeight();
            // Tiles are stacked upward from the bottom and shifted down by scrollY modulo the tile
            // height, so they scroll with the camera. With screenHeight 320, tile height 100 and
            // scrollY 250, tiles are drawn at y 270, 170, 70 and -30.
            for (int my = screenHeight + scrollY % bgTileHeight - bgTileHeight; my > -bgTileHeight; my -= bgTileHeight)
            {
                g.drawImage(resources.getImage(backgroundIndex), 0, my, 0);
            }

            if (planeType == 2)
            {
                // Frames 0-2 select images 164-166.
                g.drawImage(resources.getImage(164 + planeFrame), planeX, screenHeight - (planeTargetY - scrollY), Graphics.TOP | Graphics.LEFT);
                g.drawImage(resources.getImage(162), planeX + resources.getImage(166).getWidth(), 3 + screenHeight - (planeTargetY - scrollY), Graphics.TOP | Graphics.LEFT);
                g.drawImage(resources.getImage(163), planeX + resources.getImage(166).getWidth() + resources.getImage(162).getWidth(), 10 + screenHeight - (planeTargetY - scrollY), Graphics.TOP | Graphics.LEFT);
            } else if (planeType != -1)
            {
                g.drawImage(resources.getImage(160), centerX, screenHeight - (planeTargetY - scrollY), Graphics.HCENTER | Graphics.TOP);
            }
        }


        // Effects use screen coordinates directly, centred on x with their top at y.
        int effectCount = effects.size();
        for (int i = 0; i < effectCount; i++)
        {
            int v[] = (int[]) effects.elementAt(i);
            g.drawImage(resources.getImage(60 + v[0]), v[1], v[2], Graphics.HCENTER | Graphics.TOP);
        }

        g.setClip(0, 0, screenWidth, screenHeight);

        int spriteCount = sprites.size();
        for (int i = 0; i < spriteCount; i++)
        {
            bird = (Bird) sprites.elementAt(i);
            bird.render(g);
        }
        int glyphCount = glyphs.size();

        int glyph[];
        for (int i = 0; i < glyphCount; i++)
        {
            glyph = (int[]) glyphs.elementAt(i);
            // Kind 0 is in world coordinates and passes 2 as the style for negative values, 1
            // otherwise. Kinds 1 and 3 are screen positions with y flipped, drawn with the small
            // and countdown fonts. Kind 2 draws a single font glyph by index.
            if (glyph[6] == 0)
            {
                midlet.smallFont.drawText(g, glyph[0] + "", glyph[0] < 0 ? 2 : 1, glyph[1] - scrollX, screenHeight - (glyph[2] - scrollY), true, true);
            } else if (glyph[6] == 1)
            {
                midlet.smallFont.drawText(g, glyph[0] + "", 0, glyph[1], screenHeight - glyph[2], true, true);
            } else if (glyph[6] == 3)
            {
                midlet.countdownFont.drawText(g, glyph[0] + "", 0, glyph[1], screenHeight - glyph[2], true, true);
            } else
            {
                midlet.smallFont.drawGlyphs(g, new byte[]{(byte) glyph[0]}, 0, glyph[1], screenHeight - glyph[2], true, true);
            }
        }


        g.setClip(0, 0, screenWidth, screenHeight);
        player.render(g);

        // The wind indicator and the score at textY show in every state except the score burst and
        // game over. During state 3, this is the falling score.
        if (state != STATE_SCORE_GAINED && state != STATE_GAME_OVER)
        {
            if (windDirection != 0)
            {
                g.drawImage(resources.getImage(66 + windFrame), 1, 1, 0);
            }
            // Three arrows, image 68 for wind to the right and 69 for wind to the left, sit 4
            // pixels apart just right of the indicator.
            int wx = resources.getImage(66).getWidth() + 3;
            for (int wi = 0; wi < 3 && windDirection != 0; wi++)
            {
                g.drawImage(resources.getImage(windDirection > 0 ? 68 : 69), wx + 4 * wi, 4, 0);
            }
            String pointsText = formatNumber(score);
            midlet.smallFont.drawText(g, pointsText, 0, GameCanvas.centerX, textY, true, false);
        }
        if (state == STATE_GAME_OVER)
        {
            int totalTextHeight = midlet.mainFont.getGlyphHeight(0) * textLines.length;
            int textStartY = centerY - totalTextHeight / 2;
            for (int lineIdx = 0; lineIdx < textLines.length; lineIdx++)
            {
                midlet.mainFont.drawGlyphs(g, textLines[lineIdx], 0, centerX, textStartY + lineIdx * midlet.mainFont.getGlyphHeight(0), true, true);
            }
            midlet.mainFont.drawLine(g, 3, 0, 0, screenHeight - midlet.mainFont.getGlyphHeight(0), false, false);
            int hintWidth = midlet.mainFont.getLineWidth(0, 4);
            midlet.mainFont.drawLine(g, 4, 0, screenWidth - hintWidth, screenHeight - midlet.mainFont.getGlyphHeight(0), false, false);
        } else if (state == STATE_GAME)
        {
            midlet.mainFont.drawLine(g, 0, 0, 0, screenHeight - midlet.mainFont.getGlyphHeight(0), false, false);
            int gameHintWidth = midlet.mainFont.getLineWidth(0, 1);
            midlet.mainFont.drawLine(g, 1, 0, screenWidth - gameHintWidth, screenHeight - midlet.mainFont.getGlyphHeight(0), false, false);
        } else if (state == STATE_MENU)
        {
            int menuHintWidth = midlet.mainFont.getLineWidth(0, 5);
            midlet.mainFont.drawLine(g, 5, 0, screenWidth - menuHintWidth, screenHeight - midlet.mainFont.getGlyphHeight(0), false, false);
        }

        if (state == STATE_COUNTDOWN)
        {
            midlet.countdownFont.drawText(g, countdown + "", 0, GameCanvas.centerX, GameCanvas.centerY, true, true);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        if (state == STATE_MENU)
        {
            g.drawImage(resources.getImage(200 + animFrame), centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
        renderEffects(g);
    }

    /**
     * Draws the bolt on flash phase 5 and, while a storm is active, the scrolling layer of image
     * 204 over the whole screen.
     */
    private void renderEffects(Graphics g)
    {

        if (flashPhase == 5)
        {
            // New random points are made on each call. Four roots on the bottom edge, two on each
            // side of lx, join in pairs at 7/8 of the height. Those two points meet at 2/3 of the
            // height, and a trunk rises through 1/2 and 1/3 to the top, each step shifted by -10
            // to 10 pixels.
            int lx = Main.randomInt(15, screenWidth - 15);
            int lightningPoints[][] = new int[10][2];
            lightningPoints[0][0] = lx - Main.randomInt(screenWidth / 8 + 1, screenWidth / 4);

            lightningPoints[0][1] = screenHeight;
            lightningPoints[1][0] = lx - Main.randomInt(1, screenWidth / 8);

            lightningPoints[1][1] = screenHeight;
            lightningPoints[2][0] = lx + Main.randomInt(1, screenWidth / 8);

            lightningPoints[2][1] = screenHeight;
            lightningPoints[3][0] = lx + Main.randomInt(screenWidth / 8 + 1, screenWidth / 4);

            lightningPoints[3][1] = screenHeight;
            lightningPoints[4][0] = Main.randomInt(lightningPoints[0][0], lightningPoints[1][0]);

            lightningPoints[4][1] = screenHeight * 7 / 8;
            lightningPoints[5][0] = Main.randomInt(lightningPoints[2][0], lightningPoints[3][0]);

            lightningPoints[5][1] = screenHeight * 7 / 8;
            lightningPoints[6][0] = Main.randomInt(lightningPoints[4][0], lightningPoints[5][0]);

            lightningPoints[6][1] = screenHeight * 2 / 3;
            lightningPoints[7][0] = Main.randomInt(0, 20) + lightningPoints[6][0] - 10;

            lightningPoints[7][1] = screenHeight / 2;
            lightningPoints[8][0] = Main.randomInt(0, 20) + lightningPoints[6][0] - 10;

            lightningPoints[8][1] = screenHeight / 3;
            lightningPoints[9][0] = Main.randomInt(0, 20) + lightningPoints[6][0] - 10;

            lightningPoints[9][1] = 0;
            g.setColor(255, 255, 0);
            g.drawLine(lightningPoints[0][0], lightningPoints[0][1], lightningPoints[4][0], lightningPoints[4][1]);

            g.drawLine(lightningPoints[1][0], lightningPoints[1][1], lightningPoints[4][0], lightningPoints[4][1]);

            g.drawLine(lightningPoints[2][0], lightningPoints[2][1], lightningPoints[5][0], lightningPoints[5][1]);

            g.drawLine(lightningPoints[3][0], lightningPoints[3][1], lightningPoints[5][0], lightningPoints[5][1]);

            g.drawLine(lightningPoints[4][0], lightningPoints[4][1], lightningPoints[6][0], lightningPoints[6][1]);

            g.drawLine(lightningPoints[5][0], lightningPoints[5][1], lightningPoints[6][0], lightningPoints[6][1]);

            g.drawLine(lightningPoints[6][0], lightningPoints[6][1], lightningPoints[7][0], lightningPoints[7][1]);

            g.drawLine(lightningPoints[7][0], lightningPoints[7][1], lightningPoints[8][0], lightningPoints[8][1]);

            g.drawLine(lightningPoints[8][0], lightningPoints[8][1], lightningPoints[9][0], lightningPoints[9][1]);
        }



        if (lightningTicks != -1L)
        {
            for (int i = 0; i < 1; i++)
            {
                // The start x and y are wrapped into -tileWidth+1 to 0, so tiles stepped by
                // tileWidth in both directions cover the screen from its top-left corner. The loop
                // covers layer 0.
                int startX = (bgOffsets[i] - scrollX) % tileWidth;
                int startY = (cloudOffsets[i] + scrollY) % tileWidth;
                if (startY > 0)
                {
                    startY -= tileWidth;
                }
                for (int tileX = startX; tileX < screenWidth; tileX += tileWidth)
                {
                    for (int tileY = startY; tileY < screenHeight; tileY += tileWidth)
                    {
                        g.drawImage(resources.getImage(204), tileX, tileY, 0);
                    }
                }
            }
        }
    }

    /**
     * Writes n with a '.' between groups of three digits, zero-padding every group except the
     * leading one. 1234567 gives "567", then "234.567", then "1.234.567", and 5007 gives "5.007".
     */
    public static String formatNumber(int n)
    {
        String s = "";

        if (n / 1000 > 0)
        {
            s = padToThreeDigits(n % 1000);
        } else
        {
            s = n % 1000 + "";
        }
        while (n / 1000 > 0)
        {
            n /= 1000;
            if (n / 1000 > 0)
            {
                s = padToThreeDigits(n % 1000) + "." + s;
            } else
            {
                s = n % 1000 + "." + s;
            }
        }
        return s;
    }

    /**
     * Left-pads with zeros to at least three characters: 7 gives "007", 45 gives "045", and 1234
     * is unchanged.
     */
    private static String padToThreeDigits(int n)
    {
        String s;
        for (s = n + ""; s.length() < 3; s = "0" + s)
        {
        }
        return s;
    }

    /**
     * Starts the effect centred with its bottom on the screen bottom. effect[5], the speed, starts
     * at 0 by default.
     */
    public final void addEffect(int v)
    {
        // Plays the bonus music once, not looped, each time an effect is added.
        midlet.bonusMusic.play(false);
        int effect[] = new int[6];
        effect[0] = v;
        effect[1] = centerX;
        effect[2] = screenHeight - resources.getImage(60 + v).getHeight();
        // Phase 0 with counter 0 means advanceGame switches it to phase 1 on the next tick.
        effect[3] = 0;
        effect[4] = 0;
        effects.addElement(effect);
    }

    public final void keyPressed(int key)
    {
        // Presses are ignored during the countdown. In play, Back hands over to the midlet menu,
        // OK pauses, and left or right set the held flags. In the pause, OK resumes. At game over,
        // Back opens the nickname box and OK requests a restart.
        switch (state)
        {

            case STATE_COUNTDOWN:
                return;

            case STATE_GAME:
                if (GameCanvas.isKeyBack(key))
                {
                    midlet.menu.enterState((byte) 1);
                    midlet.state = Main.GAME_STATE_MENU;
                    // Starts the midlet music looping as play is left.
                    midlet.music.play(true);
                } else if (GameCanvas.isKeyOk(key))
                {
                    state = STATE_MENU;
                } else
                {
                    switch (resources.getGameAction(key))
                    {
                        case Canvas.RIGHT:
                            rightHeld = true;
                            break;

                        case Canvas.LEFT:
                            leftHeld = true;
                            break;
                    }
                }
                break;

            case STATE_MENU:
                if (GameCanvas.isKeyOk(key))
                {
                    state = STATE_GAME;
                }
                break;

            case STATE_GAME_OVER:
                if (GameCanvas.isKeyBack(key))
                {
                    midlet.menu.showNicknameBox();
                } else if (GameCanvas.isKeyOk(key))
                {
                    // A restart is only flagged here, and tick performs it at its end.
                    pendingAction = 0;
                }
                break;
        }
    }

    public final void keyReleased(int key)
    {
        // Releases clear the held flags in any state, so a key released during the pause or game
        // over still leaves its flag false.
        switch (resources.getGameAction(key))
        {
            case Canvas.RIGHT:
                rightHeld = false;
                break;

            case Canvas.LEFT:
                leftHeld = false;
                break;
        }
    }

    /**
     * Strict test, so circles that just touch do not count. For r1 3 and r2 4, centres 7 apart
     * give 49 < 49, which is false, while centres 6 apart give 36 < 49, which is true. Squared
     * distances avoid a square root.
     */
    public static boolean circlesOverlap(int x1, int y1, int r1, int x2, int y2, int r2)
    {
        int minDist = r1 + r2;
        int dx = x1 - x2;
        int dy = y1 - y2;
        if (dx * dx + dy * dy < minDist * minDist)
        {
            return true;
        }
        return false;
    }
    /**
     * State codes held in state. tick also handles the value 3, which none of these names.
     */
    private static final byte STATE_MENU                  = 1;
    private static final byte STATE_GAME                  = 0;
    private static final byte STATE_GAME_OVER             = 5;
    private static final byte STATE_COUNTDOWN             = 2;
    private static final byte STATE_SCORE_GAINED          = 4;
    public byte state;
    /**
     * scrollX and scrollY are the world position of the view's bottom-left corner.
     */
    public int scrollX;
    public int scrollY;
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    /**
     * World width, set equal to screenWidth by computeScreenSize.
     */
    public int levelWidth;
    /**
     * Birds in play. advanceGame appends new ones and removes those in mode 3.
     */
    public Vector sprites;
    public Hero player;
    /**
     * Set in keyPressed during play and cleared in keyReleased.
     */
    public boolean rightHeld;
    public boolean leftHeld;
    /**
     * 0 requests a restart at the end of the next tick, and -1 means none.
     */
    public byte pendingAction;
    /**
     * Counts advanceGame passes, not tick calls, so it stops while paused. Every scheduled event
     * tick is measured against it.
     */
    public long tickCount;
    public int score;
    public int scoreStep;
    public int textY;                // current y position of text
    public int textVelocity;         // speed of text animation
    public int countdown;            // countdown number before game starts
    public int spawnTimer;           // ticks since the last countdown digit
    public Vector glyphs;            // list of character particles (score numbers, countdown digits)
    public Vector effects;           // list of effect images that fall off the screen
    public int animFrame;            // pause screen animation frame (0-3)
    public byte textLines[][];       // encoded lines displayed after game over
    public long nextEventTick;       // tick when the next type 1 object spawns
    public long nextSpawnTick;       // tick when the next type 2 object spawns
    public long nextBonusTick;       // tick when the next type 3 object spawns
    public int spawnInterval;        // current interval between type 2 spawns (decreases over time)
    public long lastPlaneTick;       // tick of last plane event
    public byte planeType;           // type of plane event (-1=none, 1=still, 2=flying)
    public byte planeFrame;          // current plane animation frame
    public int planeTargetY;         // world Y position of the plane
    public int planeX;               // current X position of flying plane
    public int windDirection;        // 0=none, 1=right, -1=left
    public long lastWindTick;        // tick of last wind event
    public long windTicks;           // duration counter for active wind
    public int windFrame;            // wind indicator animation frame
    public int frameDivider;         // counts ticks between wind indicator frame changes

    // === Thunder/lightning fields ===
    public int  tileWidth;           // tile width for background scrolling
    public int  bgOffsets[];         // background parallax X offsets
    public int  cloudOffsets[];      // cloud parallax Y offsets
    public long lastLightningTick;   // tick of last lightning event
    public long lightningTicks;      // duration counter for active lightning (-1=inactive)
    public long nextZapTick;        // tick when next flash happens
    public int  flashPhase;          // current flash phase (-1=inactive, 0-6=active flash frame)
    public int  tickStep;            // current step in tick() for error reporting
    public int  spawnY;              // world Y position where the next object is spawned
    public int  nextX;               // predicted X position for newly spawned object
    public int  spawnStep;           // distance between consecutive spawn points
    public int  spawnDirection;      // +1/-1 direction for varying spawn density
}
