// Stand-in for the phone's MIDI player: MicroEmulator's Manager.createPlayer(stream, "audio/midi")
// creates this class, which comes before the emulator's own on the class path. It plays the tune on
// the JDK's sequencer, which needs no sound device, and writes each start, stop and level change as
// one line to standard output, since nothing can be heard here.
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

/** The player is its own VolumeControl. Players are numbered in the order they are created. */
class MidiAudioPlayer implements Player, VolumeControl, MetaEventListener {

	private static int created = 0;

	private final int number = ++created;
	private int state = UNREALIZED;
	private Sequence sequence;
	private Sequencer sequencer;
	private int loopCount = 1;
	private int level = 100;
	private boolean muted = false;

	/** Reads the stream as a MIDI sequence; false if it is none. */
	public boolean open(final InputStream stream, final String type) {
		try {
			sequence = MidiSystem.getSequence(new BufferedInputStream(stream));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void print(final String what) {
		System.out.println("MIDI player " + number + " (" + getDuration() / 1000 + " ms): " + what);
	}

	public void realize() throws MediaException {
		if (state == CLOSED || sequence == null) {
			throw new MediaException("no MIDI sequence");
		}
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			try {
				sequencer = MidiSystem.getSequencer(false);
				sequencer.open();
				sequencer.setSequence(sequence);
				sequencer.addMetaEventListener(this);
			} catch (Exception e) {
				throw new MediaException(e.toString());
			}
			state = PREFETCHED;
		}
	}

	/** -1 loops until stopped, n plays n times. */
	public void setLoopCount(final int count) {
		loopCount = count;
	}

	public void start() throws MediaException {
		prefetch();
		if (state != STARTED) {
			sequencer.setLoopCount(loopCount == -1 ? Sequencer.LOOP_CONTINUOUSLY : loopCount - 1);
			sequencer.start();
			state = STARTED;
			print("start, loop count " + loopCount + ", level " + level);
		}
	}

	public void stop() {
		if (state == STARTED) {
			state = PREFETCHED;
			sequencer.stop();
			print("stop");
		}
	}

	/** The sequencer's end of track: the tune has played its loops, and starts from the beginning next time. */
	public void meta(final MetaMessage message) {
		if (message.getType() == 47 && state == STARTED) {
			sequencer.setTickPosition(0);
			state = PREFETCHED;
			print("end");
		}
	}

	public void deallocate() {
		stop();
		if (sequencer != null) {
			sequencer.close();
			sequencer = null;
			state = REALIZED;
		}
	}

	public void close() {
		deallocate();
		state = CLOSED;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return sequence == null ? TIME_UNKNOWN : sequence.getMicrosecondLength();
	}

	public long getMediaTime() {
		return sequencer == null ? TIME_UNKNOWN : sequencer.getMicrosecondPosition();
	}

	public long setMediaTime(final long now) throws MediaException {
		prefetch();
		sequencer.setMicrosecondPosition(now);
		return now;
	}

	public String getContentType() {
		return "audio/midi";
	}

	/** No listener is kept: the game adds none. */
	public void addPlayerListener(final PlayerListener listener) {
	}

	public void removePlayerListener(final PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public Control getControl(final String type) {
		return type.endsWith("VolumeControl") ? this : null;
	}

	public int setLevel(final int value) {
		final int old = level;
		level = Math.max(0, Math.min(100, value));
		if (level != old) {
			print("level " + level);
		}
		return level;
	}

	public int getLevel() {
		return level;
	}

	public void setMute(final boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}
}
