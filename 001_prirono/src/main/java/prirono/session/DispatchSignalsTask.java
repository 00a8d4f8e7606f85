/*
 * Runs when a url's stream starts: it raises the start event on the statistics callbacks if that
 * has not happened yet, then drains the url's queued signals into the owning play session.
 */
package prirono.session;

/**
 * Marks the stream as started and dispatches the queued stream signals to the play session.
 * 
 */
public class DispatchSignalsTask implements Runnable {
	final UrlPlaying owner;
	@Override
	public void run() {
		if(UrlPlaying.getCallbacks(this.owner) != null) {
			if(!UrlPlaying.getCallbacks(this.owner).isEventStarted()) { 
				UrlPlaying.getCallbacks(this.owner).onStreamStart();
			}
		}

		if(!UrlPlaying.getSignals(this.owner).isEmpty()) {	
			StreamSignal[] signals = new StreamSignal[UrlPlaying.getSignals(this.owner).size()];
			UrlPlaying.getSignals(this.owner).fillArray(signals);
			// Copying and then clearing means each queued signal is dispatched once; a second run
			// finds the queue empty and skips this block.
			UrlPlaying.getSignals(this.owner).clear();
			// Only signals with a callback target produce a request message; afterwards every
			// signal is reported by type and data.
			for(int k = 0; k < signals.length; k++) {
				if(signals[k].callback != null) {
					UrlPlaying.getSessionOwner(this.owner).sendMessage(signals[k].toRequest());
				}
			}

			for(int k = 0; k < signals.length; k++) {
				UrlPlaying.getSessionOwner(this.owner).gotStreamSignal(signals[k].type, signals[k].data);
			}
		}
		
	}
	DispatchSignalsTask(UrlPlaying owner) {
		this.owner = owner;
	}
}
