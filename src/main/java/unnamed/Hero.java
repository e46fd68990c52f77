/*
 * Moves the player each tick: wind and left or right input shift it sideways, and while airborne a
 * speed that drops by 1 per tick moves it vertically. A bird met while falling is grabbed, a short
 * squat plays, and the hero relaunches off it and collects it. A bird met while rising is
 * collected at once with a bounce and a combo multiplier. Falling too far below the view ends the
 * round.
 */
package unnamed;

import Calvetor.Main;

import javax.microedition.lcdui.Graphics;

/**
 * The player. mode 1 means airborne, 4 and 5 mean a grab on a bird, and 3 means fallen out.
 */
public final class Hero extends Sprite {

	/**
	 * World units per tick, positive upward.
	 */
	private int verticalSpeed;
	private Bird caughtBird;
	public byte halfHeight;
	/**
	 * Bounces in a row since the last grab or the reset at 14.
	 */
	private int hitCount;
	/**
	 * Resting pose, images 100 to 104, rerolled on each bird contact.
	 */
	private int variant;

	public Hero(final GameScene world, final GameCanvas canvas, final int posX, final int posY) {
		super(world, canvas, (byte) 0, posX, posY);
		mode = 0;
		verticalSpeed = 0;
		radius = (byte) (canvas.getImage(100).getWidth() / 4);
		halfHeight = (byte) (canvas.getImage(100).getHeight() / 2);
		hitCount = 0;
		pickVariant();
	}

	private void pickVariant() {
		variant = Main.randomInt(0, 4);
	}

	public final void update() {
		if (world.windDirection != 0) {
			// Wind pushes the hero, clamped so it stays inside the level.
			posX = Math.max(radius, Math.min(posX + world.windDirection, world.levelWidth - radius));
		}
		if (mode == 1) {
			// Counts down the bounce pose set to 3 on a hit.
			if (state > 0) {
				state--;
			}
			if (world.leftHeld) {
				posX = Math.max(posX - 5, radius);
			} else if (world.rightHeld) {
				posX = Math.min(posX + 5, world.levelWidth - radius);
			}
			posY += verticalSpeed;
			verticalSpeed--;
			// More than 100 below scrollY loses: world.state goes from 0 to 3 once with the lose
			// tune, and mode 3 makes later calls do nothing here.
			if (posY < world.scrollY - 100) {
				if (world.state == 0) {
					world.state = 3;
					world.midlet.loseMusic.play(false);
				}
				mode = 3;
				return;
			}
			final int n = world.sprites.size();
			for (int i = 0; i < n; i++) {
				final Bird bird = (Bird) world.sprites.elementAt(i);
				// Circles are centered halfHeight below the hero's position and radius below the
				// bird's.
				if (bird.collected || !GameScene.circlesOverlap(posX, posY - halfHeight, radius, bird.posX, bird.posY
						- bird.radius, bird.radius)) {
					continue;
				}
				pickVariant();
				// Falling or at the top of an arc grabs the bird; rising through it bounces and
				// collects it now.
				if (verticalSpeed <= 0) {
					mode = 4;
					// On a grounded bird the hero holds still during the grab; otherwise it sinks
					// 2 per tick.
					verticalSpeed = bird.grounded ? 0 : -2;
					caughtBird = bird;
					hitCount = 0;
				} else {
					if (bird.kind == 2) {
						verticalSpeed = launchSpeedFor(bird);
					} else {
						// Only kind 2 can slow a bounce: rising at 15, a kind 0 bird (13) leaves
						// 15 and a kind 1 bird raises it to 26.
						verticalSpeed = Math.max(verticalSpeed, launchSpeedFor(bird));
					}
					state = 3;
					int mod = 1;
					hitCount++;
					// The 4th, 8th and 14th bounce in a row add an effect and use multipliers 7, 9
					// and 12; the 14th restarts the count.
					if (hitCount == 4) {
						world.addEffect(0);
						mod = 7;
					} else if (hitCount == 8) {
						world.addEffect(1);
						mod = 9;
					} else if (hitCount == 14) {
						world.addEffect(2);
						mod = 12;
						hitCount = 0;
					}
					bird.collect(mod);
				}
			}
		} else if (mode == 4) {
			// Mode 4 counts state up to 3 and mode 5 back down; below 0 the hero relaunches off
			// the caught bird and collects it with multiplier 1.
			posY += verticalSpeed;
			state++;
			if (state > 3) {
				state = 3;
				mode = 5;
			}
		} else if (mode == 5) {
			posY += verticalSpeed;
			state--;
			if (state < 0) {
				state = 0;
				mode = 1;
				if (caughtBird.kind == 2) {
					verticalSpeed = launchSpeedFor(caughtBird);
				} else {
					verticalSpeed = Math.max(verticalSpeed, launchSpeedFor(caughtBird));
				}
				caughtBird.collect(1);
			}
		}
	}

	private static int launchSpeedFor(final Bird bird) {
		switch (bird.kind) {
			case 0:
				return 13;
			case 1:
				return 26;
			case 2:
				return 6;
			case 3:
				return 19;
		}
		// Any other kind gives a downward speed of -20.
		return -20;
	}

	public final void render(final Graphics g) {
		// State 0 draws the resting pose; states 1 to 3 draw bounce images 104 to 106.
		g.drawImage(
				canvas.getImage(state == 0 ? 100 + variant : 103 + state),
				posX - world.scrollX,
				world.screenHeight - (posY - world.scrollY),
				Graphics.HCENTER | Graphics.VCENTER);
	}

}
