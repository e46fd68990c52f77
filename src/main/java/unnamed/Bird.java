/*
 * Collectible that drifts with the wind, sinks unless grounded and animates per kind; collect
 * scores it, adjusts world.scoreStep, plays the collect frames and queues a floating score entry
 * in world.glyphs. Images are numbered as a per-kind base plus the current frame.
 */
package unnamed;

import Calvetor.Main;

import javax.microedition.lcdui.Graphics;

/**
 * Collectible. kind 0..3 selects its animation and images. mode 0 means idle, 1 means collect
 * animation and 3 means gone and no longer drawn.
 */
public final class Bird extends Sprite {

	/**
	 * Per kind: [0] is the idle frame count and the collect start frame, [1] the frame at which
	 * collecting ends; kind 2 starts collecting at 4 - 1 = 3, already at or past 0, so it vanishes
	 * at once.
	 */
	private final byte[][] animRanges = {{1, 6}, {1, 5}, {4, 0}, {4, 7}};
	/**
	 * Image id is base plus frame, e.g. kind 1 frame 2 is image 22.
	 */
	private final byte[] imageBases = {10, 20, 30, 40};
	public boolean grounded;
	private byte idleTicks;

	public Bird(final GameScene world, final GameCanvas canvas, final byte kind, int posY,
			final boolean grounded) {
		super(world, canvas, kind);
		this.posY = posY;
		mode = 0;
		this.grounded = grounded;
		// Half the image width serves as the collision radius.
		radius = (byte) (canvas.getImage(imageBases[kind]).getWidth() / 2);
		if (kind == 3) {
			// Kind 3 starts just beyond the right edge of the level.
			posX = world.levelWidth + radius;
		}
		idleTicks = 0;
	}

	public final void jitterX(final int base, final int range) {
		// Wind to the right keeps the bird in 10..levelWidth/2, to the left in
		// levelWidth/2..levelWidth - 10; e.g. width 240, wind right, base 100, range 50 gives
		// randomInt(50, 120).
		final int max = world.windDirection > 0 ? world.levelWidth / 2 : world.levelWidth - 10;
		final int min = world.windDirection < 0 ? world.levelWidth / 2 : 10;
		posX = Main.randomInt(Math.max(base - range, min), Math.min(base + range, max));
	}

	public final void update() {
		if (mode == 0) {
			posX += world.windDirection;
		}
		if (mode == 1) {
			state++;
			if (state >= animRanges[kind][1]) {
				mode = 3;
				return;
			}
		} else if (mode == 0) {
			if (kind == 2 || kind == 3) {
				idleTicks++;
				// Kind 3 steps every tick; kind 2 starts a cycle after more than 10 idle ticks,
				// then steps each tick until state wraps to 0.
				if (kind == 3 || state > 0 || idleTicks > 10) {
					idleTicks = 0;
					state++;
					if (state >= animRanges[kind][0]) {
						state = 0;
					}
				}
			}
			if (!grounded) {
				// World y grows upward, so a bird that is not grounded sinks 2 per tick.
				posY -= 2;
			}
			if (kind == 3) {
				posX -= 3;
				if (posX < -radius) {
					mode = 3;
				}
			}
			if (kind == 2 && posY < -radius * 2) {
				mode = 3;
				return;
			}
			// Gone once posY < scrollY - screenHeight, a full screen height below the bottom edge.
			if (posY - world.scrollY + world.screenHeight < 0) {
				mode = 3;
			}
		}
	}

	public final void render(final Graphics g) {
		if (mode == 3) {
			return;
		}
		byte stateToDraw = state;
		// Uncollected kinds 2 and 3 show frame 1 in place of frames above 2.
		if ((kind == 3 || kind == 2) && !collected && state > 2) {
			stateToDraw = 1;
		}
		g.drawImage(canvas.getImage(imageBases[kind] + stateToDraw), posX - world.scrollX, world.screenHeight
				- (posY - world.scrollY), Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * The score is scaled by m and by scoreStep. Kind 2 subtracts and lowers scoreStep, never below
	 * 1. With scoreStep 20, kind 1 scores 60 * m and raises scoreStep to 23.
	 */
	public final void collect(final int m) {
		int amount = 0;
		collected = true;
		mode = 1;
		// Kind 1 plays frames 1 to 4 and vanishes on reaching 5; kinds 2 and 3 start one frame
		// earlier.
		state = animRanges[kind][0];
		if (kind == 3 || kind == 2) {
			state--;
		}
		if (state >= animRanges[kind][1]) {
			mode = 3;
		}
		// With scoreStep 20 and m 1, kind 0 scores 20 and kind 3 scores 100, both raising the step
		// to 21, while kind 2 scores -40 and lowers it to 17.
		switch (kind) {
			case 0:
				amount = world.scoreStep * m;
				world.scoreStep++;
				break;
			case 1:
				amount = 3 * world.scoreStep * m;
				world.scoreStep += 1 + Math.max(1, world.scoreStep / 10);
				break;
			case 2:
				amount = -2 * world.scoreStep * m;
				world.scoreStep -= 1 + Math.max(1, world.scoreStep / 10);
				world.scoreStep = Math.max(1, world.scoreStep);
				break;
			case 3:
				amount = 5 * world.scoreStep * m;
				world.scoreStep++;
				break;
		}
		// Score entry for world.glyphs: [0] amount, [1] x, [2] y 20 below the bird, then a random
		// value in -4..4, 10, 0 and 0.
		final int particle[] = new int[7];
		particle[0] = amount;
		particle[1] = posX;
		particle[2] = posY - 20;
		particle[3] = Main.randomInt(-4, 4);
		particle[4] = 10;
		particle[5] = 0;
		particle[6] = 0;
		world.glyphs.addElement(particle);
		world.score += amount;
	}

}
