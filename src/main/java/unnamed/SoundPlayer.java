/*
 * Plays sounds packed in one resource. The resource begins with a count byte, then a table of
 * 2-byte offsets, and each entry holds a type byte, a 2-byte length and the data. load builds
 * players for the requested ids and release closes them. play and playerUpdate work together so
 * that a sound asked for while another is running is queued and starts once the current one
 * reports any event other than STARTED. playState records 1 after load, 2 when a player started
 * and 3 when one stopped.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener
{

	/**
	 * These four arrays are parallel and indexed by sound id. They are sized once, from the count
	 * byte on the first load.
	 */
	public Player[] players;
	public ByteArrayInputStream[] streams;
	public byte[] types;
	public byte[] loops;
	public boolean enabled = false;
	public byte playState = 0;
	public byte currentIndex = -1;
	public byte pendingIndex = -1;
	public byte pendingLoop = -1;

	public final void load(int[] ids, String path)
	{
		DataInputStream header = new DataInputStream(this.getClass().getResourceAsStream(path));
		
		try
		{
			int offset = 0;
			int length = 0;
			if(this.players == null)
			{
				this.players = new Player[header.read()];
				this.streams = new ByteArrayInputStream[this.players.length];
				this.types = new byte[this.players.length];
				this.loops = new byte[this.players.length];
			}
			else
			{
				// skip the sound count byte
				header.read();
			}

			// Ids that are out of range or already loaded are skipped, so repeated ids load once.
			for(byte i = 0; i < ids.length; ++i)
			{
				if(ids[i] < this.players.length && this.players[ids[i]] == null)
				{
					// The offset table is read relative to the position just after the count byte;
					// the stream reopened at the end of each pass is skipped to that same point.
					header.skip(2 * ids[i]);
					offset = header.readUnsignedShort();
					DataInputStream entry = new DataInputStream(this.getClass().getResourceAsStream(path));
					entry.skip(offset);
					byte type = (byte)entry.read();
					length = entry.readUnsignedShort();
                    byte[] data = new byte[length];
					entry.readFully(data);
					entry.close();
					this.streams[ids[i]] = new ByteArrayInputStream(data);
					switch(type)
					{
					case 0:
						this.players[ids[i]] = Manager.createPlayer(this.streams[ids[i]], "audio/x-wav");
						break;
					case 1:
						this.players[ids[i]] = Manager.createPlayer(this.streams[ids[i]], "audio/midi");
						break;
					case 2:
						this.players[ids[i]] = Manager.createPlayer(this.streams[ids[i]], "audio/mp3");
						break;
					case 3:
						this.players[ids[i]] = Manager.createPlayer(this.streams[ids[i]], "audio/amr");
						break;
					// An unknown type byte ends the whole load through finally, leaving later ids
					// unloaded and playState unchanged.
					case 4:
						this.players[ids[i]] = Manager.createPlayer(this.streams[ids[i]], "audio/amr-wb");
						break;
					default:
						return;
					}
					
					// loops acts as a priority: MIDI gets 1 and other types 0, and play refuses to
					// cut a higher value short.
					if(type == 1)
					{
						this.loops[ids[i]] = 1;
					}
					else
					{
						this.loops[ids[i]] = 0;
					}
					
					this.types[ids[i]] = type;
					this.players[ids[i]].addPlayerListener(this);
					entry = new DataInputStream(this.getClass().getResourceAsStream(path));
					entry.skip(1L);
					header.close();
					header = entry;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				header.close();
			}
			catch(Exception e)
			{
			}
		}

		this.playState = 1;
	}

	public final void release(int[] ids)
	{
		if(this.players == null)
		{
			return;
		}
		
		try
		{
			for(byte i = 0; i < ids.length; ++i)
			{
				// Only players and streams are cleared; types and loops keep their values.
				if(ids[i] <= this.players.length - 1 && this.players[ids[i]] != null)
				{
					this.players[ids[i]].stop();
					this.players[ids[i]].close();
					this.players[ids[i]] = null;
					this.streams[ids[i]] = null;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void playerUpdate(Player player, String event, Object data)
	{
		if(event == PlayerListener.STARTED)
		{
			this.playState = 2;
		}
		else
		{
			// Any event other than "started" counts as stopped and starts the queued sound.
			this.playState = 3;
			if(this.pendingIndex >= 0)
			{
				this.play(this.pendingIndex, this.pendingLoop);
				this.pendingIndex = -1;
				this.pendingLoop = -1;
			}
		}
	}

	public final void play(byte index, byte loopCount)
	{
		if(this.enabled && this.players != null && index < this.players.length && index >= 0 && this.players[index] != null)
		{
			try
			{
				// Requesting the sound already current restarts it from the beginning.
				if(this.currentIndex == index)
				{
					this.players[this.currentIndex].setMediaTime(0L);
					this.players[this.currentIndex].start();
				}
				else if(this.playState == 2)
				{
					// While something plays, a sound of lower priority is dropped. Otherwise the
					// current sound jumps to its end and the new one is queued for playerUpdate.
					if(this.currentIndex >= 0 && this.loops[this.currentIndex] > this.loops[index])
					{
						return;
					}

					if(this.currentIndex >= 0)
					{
						this.players[this.currentIndex].setMediaTime(this.players[this.currentIndex].getDuration());
					}

					this.pendingIndex = index;
					this.pendingLoop = loopCount;
				}
				else
				{
					// When nothing is playing, the previous player is released before the new one
					// starts with the requested loop count.
					if(this.currentIndex >= 0 && this.players[this.currentIndex] != null)
					{
						this.players[this.currentIndex].stop();
						this.players[this.currentIndex].deallocate();
					}

					this.currentIndex = index;
					this.players[this.currentIndex].setLoopCount(loopCount);
					this.players[this.currentIndex].start();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	public final void stop()
	{
		// Acts only while playState is 2. Seeking to the end with loop count 1 finishes the
		// current sound; enabled is not checked here.
		if(this.players != null && this.currentIndex >= 0 && this.players[this.currentIndex] != null)
		{
			if(this.playState == 2)
			{
				try
				{
					this.players[this.currentIndex].stop();
					this.players[this.currentIndex].setLoopCount(1);
					this.players[this.currentIndex].setMediaTime(this.players[this.currentIndex].getDuration());
					this.players[this.currentIndex].stop();
					this.playState = 3;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	public final boolean isEnabled()
	{
		return this.enabled;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
