/*
 * Supplies one mixer whose only source line is FakeClip. The clip takes the audio data, keeps a
 * frame count and position derived from the format, and reports OPEN, START, STOP and CLOSE to its
 * listeners without producing sound. BaseLine holds the open flag and listener list that both the
 * mixer and the clips use.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.*;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Silent Java Sound mixer for machines without an audio device, so MicroEmulator's
 * Manager.createPlayer(stream, "audio/x-wav") gets a Clip instead of IllegalArgumentException.
 * Registered in META-INF/services/javax.sound.sampled.spi.MixerProvider (test resources).
 */
public final class SilentMixer extends MixerProvider {
  static final Mixer.Info INFO = new Mixer.Info("FakeMixer", "test", "silent mixer", "1") {};
  private static final FakeMixer MIXER = new FakeMixer();

  public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {INFO}; }
  public Mixer getMixer(Mixer.Info info) {
    // A null info asks for the default mixer, and this one is returned.
    if (info == null || info == INFO) return MIXER;
    throw new IllegalArgumentException("not FakeMixer");
  }

  static abstract class BaseLine implements Line {
    final List<LineListener> listeners = new ArrayList<LineListener>();
    boolean open;
    public void open() { open = true; }
    public void close() { open = false; fire(LineEvent.Type.CLOSE); }
    public boolean isOpen() { return open; }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type t) { return false; }
    public Control getControl(Control.Type t) { throw new IllegalArgumentException("no controls"); }
    public synchronized void addLineListener(LineListener l) { listeners.add(l); }
    public synchronized void removeLineListener(LineListener l) { listeners.remove(l); }
    void fire(LineEvent.Type type) {
      List<LineListener> copy;
      // Listeners are copied under the lock and called outside it, so a listener can add or remove
      // listeners during a callback.
      synchronized (this) { copy = new ArrayList<LineListener>(listeners); }
      for (LineListener l : copy) l.update(new LineEvent(this, type, 0));
    }
  }

  static final class FakeMixer extends BaseLine implements Mixer {
    static final Line.Info CLIP_INFO = new DataLine.Info(Clip.class, null);
    public Mixer.Info getMixerInfo() { return INFO; }
    public Line.Info[] getSourceLineInfo() { return new Line.Info[] {CLIP_INFO}; }
    public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    public Line.Info[] getSourceLineInfo(Line.Info i) { return isLineSupported(i) ? getSourceLineInfo() : new Line.Info[0]; }
    public Line.Info[] getTargetLineInfo(Line.Info i) { return new Line.Info[0]; }
    /**
     * Accepts any requested line class that FakeClip is assignable to, such as Clip, DataLine or
     * Line.
     */
    public boolean isLineSupported(Line.Info i) { return i.getLineClass().isAssignableFrom(FakeClip.class); }
    public Line getLine(Line.Info i) throws LineUnavailableException {
      if (!isLineSupported(i)) throw new IllegalArgumentException("unsupported " + i);
      return new FakeClip();
    }
    /**
     * NOT_SPECIFIED reports no limit on the number of lines.
     */
    public int getMaxLines(Line.Info i) { return AudioSystem.NOT_SPECIFIED; }
    public Line[] getSourceLines() { return new Line[0]; }
    public Line[] getTargetLines() { return new Line[0]; }
    /**
     * Throws, in line with isSynchronizationSupported returning false.
     */
    public void synchronize(Line[] l, boolean b) { throw new IllegalArgumentException(); }
    public void unsynchronize(Line[] l) {}
    public boolean isSynchronizationSupported(Line[] l, boolean b) { return false; }
    public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
  }

  /** Never makes sound; start() fires START, stop() fires STOP (MicroEmulator then closes it). */
  public static final class FakeClip extends BaseLine implements Clip {
    AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
    int frames, pos;
    boolean running;
    /**
     * Static, so it counts starts across every clip.
     */
    public static int starts; // visible to tests
    public Line.Info getLineInfo() { return new DataLine.Info(Clip.class, format); }
    /**
     * frames = len / frame size. For example, 16000 bytes of 16-bit mono is 8000 frames; Math.max
     * keeps a frame size of 0 or NOT_SPECIFIED from dividing by zero or going negative.
     */
    public void open(AudioFormat f, byte[] data, int off, int len) { format = f; frames = len / Math.max(1, f.getFrameSize()); open = true; fire(LineEvent.Type.OPEN); }
    public void open(AudioInputStream s) throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      byte[] buf = new byte[4096]; int n;
      while ((n = s.read(buf)) > 0) b.write(buf, 0, n);
      open(s.getFormat(), b.toByteArray(), 0, b.size());
    }
    public int getFrameLength() { return frames; }
    /**
     * For example, 8000 frames at 8000 Hz give 1,000,000 µs.
     */
    public long getMicrosecondLength() { return (long) (frames * 1e6 / format.getFrameRate()); }
    public void setFramePosition(int f) { pos = f; }
    public void setMicrosecondPosition(long us) { pos = (int) (us * format.getFrameRate() / 1e6); }
    public void setLoopPoints(int s, int e) {}
    public void loop(int count) {}
    public void drain() {}
    public void flush() {}
    public void start() { running = true; starts++; fire(LineEvent.Type.START); }
    /**
     * STOP is sent only when the clip is running, so a second stop sends nothing.
     */
    public void stop() { if (running) { running = false; fire(LineEvent.Type.STOP); } }
    public boolean isRunning() { return running; }
    public boolean isActive() { return running; }
    public AudioFormat getFormat() { return format; }
    public int getBufferSize() { return frames * format.getFrameSize(); }
    public int available() { return 0; }
    public int getFramePosition() { return pos; }
    public long getLongFramePosition() { return pos; }
    public long getMicrosecondPosition() { return (long) (pos * 1e6 / format.getFrameRate()); }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
  }
}
