/*
 * Parses a url element into the player url, timing values and a queue of stream signals, and then
 * serves as the stream start and stop listener for that url. Neither event is handled inline: each
 * one schedules a task on the task context. DispatchSignalsTask drains the signal queue, and
 * StopEventTask marks the url stopped and runs stopAction. The static accessors are there for
 * those tasks.
 */
package prirono.session;

import prirono.TaskContext;
import prirono.io.AttributeParser;
import prirono.io.CodecException;
import prirono.xml.XmlNode;
import prirono.osa2.listeners.StreamStartStopListener;
import prirono.collections.KeyIterator;
import prirono.collections.RingList;

/**
 * Parsed url element of a play session: the player url, its timing attributes and its stream signals.
 */
public final class UrlPlaying implements StreamStartStopListener {
    /**
     * Signals parsed from the streamsignal children; they wait here until a stream start drains
     * them.
     */
    private final RingList signals;
    private final QosStatistic callbacks;
    private final TaskContext scheduler;
    private final PlaySession sessionOwner;
    public final String playerUrl;
    public final boolean playAfterBuffer;
    public final long duration;
    private long position;
    private long seekOffset;
    private final long startTime;
    private final long extraLatency;
    protected Runnable stopAction;
    
    
    /**
     * Set by StopEventTask through setStopped and read through isStopped.
     */
    private boolean stopped;
        
	public UrlPlaying(XmlNode node, QosStatistic callbacks, PlaySession parent, TaskContext scheduler) throws CodecException {
	    this.signals = new RingList();
	    this.stopAction = null;
        this.callbacks = callbacks;
        this.scheduler = scheduler;
        this.sessionOwner = parent;
		this.playerUrl = node.getAttribute("playerurl", null);
		// A missing playerurl is fatal, while the other attributes fall back to defaults.
		if (this.playerUrl == null) {
			throw new CodecException("no playerurl attribute in url");
		} else {
		    if (callbacks != null) {
				callbacks.retain();
            }
			try {
				// Only the text "true" in any case enables this; for example "TRUE" does and "yes"
				// does not.
				this.playAfterBuffer = node.getAttribute("playafterbuffer", "false").equalsIgnoreCase("true");
				this.duration = AttributeParser.parseLong(node.getAttribute("duration", "-1"));
				this.seekOffset = AttributeParser.parseLong(node.getAttribute("seekoffset", "-1"));
				this.startTime = AttributeParser.parseLong(node.getAttribute("starttime", "-1"));
				this.extraLatency = AttributeParser.parseLong(node.getAttribute("extralatency", "-1"));
				if (callbacks != null) {
				    // playafterbuffer="true" passes false here, so stream start is held back on
				    // the callbacks.
				    callbacks.setAllowStreamStart(!this.playAfterBuffer);
                }
				KeyIterator index = node.getChildrenNamed("streamsignal").getIndex();
				while (index.hasNext()) {
				    XmlNode element = (XmlNode) index.nextKey();
					this.signals.accepts(new StreamSignal(element));
				}
			} catch (CodecException c) {
				// A CodecException from any attribute or StreamSignal is rethrown as a new one
				// with the original's text appended.
				throw new CodecException("Integer parse error in url: " + c);
			}
		}
	}
	
	public long getSeekPosition(boolean prospect) {
	    if (prospect) {
	        // With prospect set, a seekoffset of -1 falls back to the position from setPosition;
	        // for example, with seekoffset absent and position 4000, this returns 4000.
	        return this.seekOffset == -1 ? this.position : this.seekOffset;
        }
		return this.extraLatency;
	}

	static QosStatistic getCallbacks(UrlPlaying playing) {
		return playing.callbacks;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	static PlaySession getSessionOwner(UrlPlaying playing) {
		return playing.sessionOwner;
	}
	
	@Override
	public void eventStreamStop() {
		// Deferred to the task context, so stopped stays false until StopEventTask runs.
		this.scheduler.scheduleMT(new StopEventTask(this));
	}

	static void setStopped(UrlPlaying playing, boolean stopped) {
		playing.stopped = stopped;
	}
	
	@Override
	public void eventStreamStart() {
		this.scheduler.scheduleMT(new DispatchSignalsTask(this));
	}

	static RingList getSignals(UrlPlaying playing) {
		return playing.signals;
	}

	protected boolean isStopped() {
		return this.stopped;
	}
}
