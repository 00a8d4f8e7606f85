/*
 * Public entry point for a system. The constructor builds an OctoSystemCore, registers it as a
 * child and starts it. The setters, openSocket, addPlayer, prepare and closeSystem wrap their
 * arguments in task objects and pass them to core.component.scheduleMT, rather than changing the
 * core directly. createPusher and createStream build their objects at once against this system,
 * and getSystemInfo is a static helper that needs no instance.
 */
package prirono.session;

import prirono.BatchOperation;
import prirono.ManagedOperation;
import prirono.TaskContext;
import prirono.TaskQueue;
import prirono.io.OctoBuffer;
import prirono.io.Utf8Codec;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.PrironoSystemListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.ProgressListener;
import prirono.platform2.SystemInfoWriter;

public final class OctoSystem extends ManagedOperation {
	protected final OctoSystemCore core;
	private BatchOperation batchOperation;

	/**
	 * Writes the system information into a fresh OctoBuffer and returns its contents encoded as
	 * Base64.
	 */
	public static String getSystemInfo() {
    	OctoBuffer t = new OctoBuffer();
        SystemInfoWriter.write(t);
        return Utf8Codec.encodeBase64(t);
	}
	
	public void setSystemListener(PrironoSystemListener listener) {
		core.component.scheduleMT(new SetSystemListenerTask(this, listener));
	}

	public void openSocket(PrironoLauncher launcher) {	
		core.component.scheduleMT(new LauncherStarter(this, launcher));
	}

	public void addPlayer(String playerId,String name,String version, String settings, boolean isDebugVersion, boolean isStreamSession) {
		core.component.scheduleMT(new OpenUrlTask(this, playerId,name,version,settings,isDebugVersion,isStreamSession));
	}

	public void prepare(String host,int port,long session,String appName) {
		core.component.scheduleMT(new SpecialPrepareTask(this, host,port,session,appName));
	}

	public void closeSystem(Runnable completer) {
		core.component.scheduleMT(new CloseSystemTask(this, completer));
	}

	public StreamPusher createPusher(String streamName,String userName,String password) {
		return new StreamPusher(streamName,userName,password,this);
	}
	
	public StreamController createStream(String streamName) {
		return new StreamController(streamName,this);
	}

	public void setProblemListener(ProblemListener listener) {
		core.component.scheduleMT(new SetProblemListenerTask(this, listener));
	}

	public void setProgressListener(ProgressListener listener) {
		core.component.scheduleMT(new SetProgressListenerTask(this, listener));
	}

	/**
	 * The operation must also be a TaskQueue, because it is cast to one to become a child.
	 * Otherwise the cast throws ClassCastException, and by then the field is already set.
	 */
	public void setBatchOperation(BatchOperation batchOperation) {
		this.batchOperation = batchOperation;
		addChild((TaskQueue) batchOperation);
	}

	public BatchOperation getBatchOperation() {
		return batchOperation;
	}

    public OctoSystem(TaskContext parent, String name) {
		super(parent);
		this.core = new OctoSystemCore(parent,name);
        registerChild(core);
        core.start();
	}

}
