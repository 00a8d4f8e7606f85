/*
 * Settles a pending connect when it runs. If the channel operation is still valid, the listening
 * socket becomes the connecting stream's connected stream and the stream completes with it.
 * Otherwise the failure is logged with the operation's result text and the stream fails with that
 * operation as its reason. A connected stream that was already set is then finished.
 */
package prirono;

public class ConnectRunnable implements Runnable {
    final ConnectingStream pipeliner;
    private final ChannelOperation piper;
    private final ListeningSocket channel;

    @Override
    public void run() {
        if (this.piper.isValid()) {
            ConnectingStream.setConnectedStream(this.pipeliner, this.channel);
            ConnectingStream.complete(this.pipeliner, this.channel);
        } else {
            EngineLog.logInfo("Failed connect to " + ConnectingStream.connectionOf(this.pipeliner) + ": piper shut down " + this.piper.getResultText(), 15, "socksys");
            this.pipeliner.failWithReason(this.piper, "pipeliner");
            // The connected stream may still be unset at this point, so it is only finished when
            // present.
            if (ConnectingStream.connectedStreamOf(this.pipeliner) != null) {
                ConnectingStream.connectedStreamOf(this.pipeliner).onFinish();
            }
        }
    }

    ConnectRunnable(ConnectingStream p, ChannelOperation r, ListeningSocket s) {
        this.pipeliner = p;
        this.piper = r;
        this.channel = s;
    }
}
