/*
 * Shares one listening endpoint among several two-byte stream prefixes. registerPrefixes finds or
 * creates the single dispatcher kept in the owner's dispatchers map for an address and records
 * each prefix with its PrefixCallback. The first run opens the underlying source; later runs
 * attach every registered callback, or take over the source's status once it has closed. For each
 * socket, onPacket starts a 2-byte read whose result goes to a SubportGreetingHandler. Wherever
 * both locks are held, owner.dispatcherLock is taken before lock, and shutdown drains all
 * callbacks and sends each one a reason.
 */
package prirono;

import prirono.io.InputSource;
import prirono.io.OctoBuffer;
import prirono.collections.ObjectHashMap;

/**
 * Takes a connection and reads the first two bytes from it.
 * It then tries to find the registration for those two bytes
 * and if it can, it dispatches.
 */
public final class StreamPrefixDispatcher extends EventLoop implements Runnable, PacketHandler {

    /**
     * Schedules itself at once, so the first run, which opens the source, happens without any
     * further call.
     */
    private StreamPrefixDispatcher(ConnectContext r, Endpoint s) {
        super(r.component);
        this.owner = r.system;
        this.address = s;
        r.component.scheduleNow(this);

    }

    @Override
    public void onPacket(OctoBuffer buffer, ListeningSocket sock) {
        // -1 means no stored prefix; a snapshot hit is echoed back to the peer as two bytes.
        int streamPrefix = -1;
        if (prefixSnapshot != null) {
            Object value;
            synchronized (lock) {
                value = prefixSnapshot.get(sock.getInput());
            }
            if (value != null) {
                // The mask makes the stored short unsigned, e.g. (short) -2 becomes 65534.
                streamPrefix = ((Short) value).shortValue() & 0xFFFF;
                OctoBuffer prefixBuffer = new OctoBuffer(2);
                prefixBuffer.writeShort(streamPrefix);
                // If fewer than 2 bytes go out, the socket is finished and no greeting read is
                // started.
                if (sock.write((InputSource) prefixBuffer) != 2) {
                    EngineLog.logInfo("Couldn't write 2 bytes on " + sock, 138, "socksys");
                    sock.onFinish();
                    return;
                }
            }

        }
        OperationRead read = new OperationRead(sock, 2);
        read.start();

        // start may already have closed the read; the timeout is set only on a read that is still
        // open.
        if (!read.isClosed()) {
            read.setTimeout(5000);
        }
        read.setCallback(new SubportGreetingHandler(this, read, sock, streamPrefix));
    }

    /**
     * With e true it returns null as soon as any prefix is registered. Otherwise it takes every
     * callback, clears the map, removes the owner's entry only if that entry still points to this
     * dispatcher, and finishes the source.
     */
    private PrefixCallback[] drainRegistrations(boolean e) {

        PrefixCallback[] answer;
        synchronized (owner.dispatcherLock) {
            synchronized (lock) {
                if (e && !prefixMap.isEmpty()) {
                    return null;
                }
                answer = new PrefixCallback[prefixMap.size()];
                prefixMap.copyValues(answer);
                prefixMap.clear();
            }

            if (owner.dispatchers.get(address) == StreamPrefixDispatcher.this)
                owner.dispatchers.remove(address);
            if (activeSession != null) {
                activeSession.onFinish();
            }
        }
        return answer;
    }

    public void unregisterPrefixes(int[] prefixes) {
        for (int i = 0; i < prefixes.length; i++) {
            unregisterPrefix(prefixes[i]);
        }
    }

    /**
     * Only the removal that empties the map has a further effect: it posts a PrefixCheck to the
     * component. The emptiness is read under the lock but acted on later.
     */
    public void unregisterPrefix(int prefix) {
        boolean e;
        synchronized (lock) {
            prefixMap.remove((short) prefix);
            e = prefixMap.isEmpty();
        }

        if (!e) {
            return;
        }

        component.post(new PrefixCheck(this));
    }

    /**
     * Returns the key as an int in short range, or 88888 for a closed dispatcher, a taken fixed
     * prefix or a full table. 88888 and 99999 lie outside short range, so they never collide with
     * a real key. A fixed prefix is cut to 16 bits, so 65537 registers as 1.
     */
    private int registerPrefix(int prefix, PrefixCallback go, ShortGenerator generator) {
        if (!this.isOpen()) {
            EngineLog.logInfo("Attempt to register in shut-down dispatcher for " + address, 5, "socksys");
            return 88888;
        }
        short key;
        synchronized (lock) {
            // 99999 asks for a dynamically chosen prefix
            if (prefix == 99999) {
                // Dynamic requests are refused once 21834 prefixes are in use; otherwise the
                // generator is advanced until a free key turns up.
                if (prefixMap.size() >= 21834) {
                    EngineLog.logInfo("Very many prefixes on " + address + " in use; rejecting new dynamic port request", 10, "socksys");
                    return 88888;
                }

                key = generator.current();
                while (prefixMap.containsKey(new Short(key))) {
                    key = generator.nextValidShort();
                }
            } else {
                key = (short) prefix;
                if (prefixMap.containsKey(new Short(key))) {
                    EngineLog.logInfo("Cannot register " + address + ":" + prefix + " -- already bound", 12, "socksys");
                    return 88888;
                }
            }

            Short k = key;
            prefixMap.put(k, go);
        }
        if (this.owner.settings.logEnabled) {
            EngineLog.logInfo("Registered stream prefix " + key + " on " + address, 15, "socksys");
        }

        // Keys with the top bit set come back negative, e.g. 0x8001 returns -32767.
        // unregisterPrefix casts back to short, so that value still finds its entry.
        return (short) key;
    }

    /**
     * Runs entirely under owner.dispatcherLock. An unbound address is not stored in the map; run
     * stores the dispatcher once the source reports its real input. Each 99999 entry in
     * keysAndValues is overwritten with the chosen key, so the caller's array ends up holding the
     * real prefixes.
     */
    public static void registerPrefixes(final ConnectContext r, Endpoint address, final int[] keysAndValues, PrefixCallback go) {
        ServiceGroup owner = r.system;
        address = address.derive(ConnectionFilter.PRIMARY_RULE);
        int ret = 0;
        synchronized (owner.dispatcherLock) {
            final Object o = owner.dispatchers.get(address);
            final StreamPrefixDispatcher provider;
            if (o instanceof StreamPrefixDispatcher) {
                provider = (StreamPrefixDispatcher) o;
            } else {
                provider = new StreamPrefixDispatcher(r.root, address);
                if (!address.isUnbound()) {
                    owner.dispatchers.put(address, provider);
                }

            }
            for (int i = 0; i < keysAndValues.length; i++) {
                ret = provider.registerPrefix(keysAndValues[i], go, r.random);
                // Dynamic entries before i already hold their chosen key, so this rollback removes
                // the prefixes that were actually registered.
                if (ret == 88888) {
                    for (int j = 0; j < i; j++) {
                        provider.unregisterPrefix(keysAndValues[j]);
                    }
                    go.failWith(40106, "Already bound: prefix " + keysAndValues[i] + " at " + address);
                    return;
                }
                if (keysAndValues[i] == 99999) {
                    keysAndValues[i] = ret;
                }
            }
            go.attach(provider, "prefix", provider.address);

            go.offer(new IntArrayTask(provider, keysAndValues));
        }
    }

    /**
     * Maps Short prefixes to PrefixCallback objects; this class touches it only while holding
     * lock.
     */
    private final ObjectHashMap prefixMap = new ObjectHashMap();
    private final AbstractFlag lock = AbstractFlag.lockFor(this);
    private ObjectHashMap prefixSnapshot = null;
    final private ServiceGroup owner;

    private Endpoint address;

    @Override
    public void run() {
        // The first run only creates and starts the source and queues this runnable on it; the
        // next run acts on the source's state.
        if (activeSession == null) {
            this.activeSession = address.create(component.socketContext(), this);
            shutdownTask(activeSession);
            activeSession.execute(this);
            activeSession.offer((Runnable) this);
            return;
        }

        if (activeSession.isClosed()) {
            takeOverStatus((ShutdownStatus) activeSession, "prefixbase");
        } else if (activeSession.isRunning()) {
            // An unbound address is replaced by the source's actual input, and the dispatcher is
            // then registered under that input.
            if (address != activeSession.getInput()) {
                if (address.isUnbound()) {
                    address = activeSession.getInput();
                    synchronized (owner.dispatcherLock) {
                        owner.dispatchers.put(address, this);
                    }
                }
            }
            ensureRunning();
            Object values[];
            synchronized (lock) {
                values = prefixMap.valuesArray();
            }
            for (int i = 0; i < values.length; i++) ((PrefixCallback) values[i]).attach(this, "prefix", address);
        }

    }

    private Source activeSession = null;

    @Override
    protected Object computeStatus(int code, Object payload) {
        // Callbacks are drained before the status is recorded, and each then receives the same
        // shutdown reason; with none registered, nothing is enqueued.
        PrefixCallback[] go = drainRegistrations(false);
        Object esc = super.computeStatus(code, payload);
        setStatus(code, esc);

        if (go != null && go.length != 0) {
            ShutdownReason reason = StatusFactory.reasonFor(this, "prefix");
            for (int i = 0; i < go.length; i++) go[i].enqueue(reason);
        }
        return esc;
    }

    /**
     * These static accessors expose private state and operations to other classes in the package.
     * Anyone using getPrefixMap must hold getLock, as this class does.
     */
    static boolean shutdownDispatcher(StreamPrefixDispatcher dispatcher, int code) {
        return dispatcher.shutdownWithCode(code);
    }

    static Endpoint getAddress(StreamPrefixDispatcher dispatcher) {
        return dispatcher.address;
    }

    static PrefixCallback[] takeRegistrations(StreamPrefixDispatcher dispatcher, boolean onlyIfEmpty) {
        return dispatcher.drainRegistrations(onlyIfEmpty);
    }

    static ServiceGroup getOwner(StreamPrefixDispatcher dispatcher) {
        return dispatcher.owner;
    }

    static ObjectHashMap getPrefixMap(StreamPrefixDispatcher dispatcher) {
        return dispatcher.prefixMap;
    }

    static AbstractFlag getLock(StreamPrefixDispatcher dispatcher) {
        return dispatcher.lock;
    }

}
