/*
 * Declares the single call that starts the client, given one callback for its port and one for its
 * shutdown. The Stub registers itself under a descriptor string so that asInterface can find it
 * again from its IBinder.
 */
package com.prirono.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of {@link StreamService}, in the shape aidl generates; the service is bound in-process only.
 */
public interface IPrironoService extends IInterface {
	void startPrironoClient(ISetPortCallback setPortCallback, IErrorCallback errorCallback) throws RemoteException;

	public static abstract class Stub extends Binder implements IPrironoService {
		private static final String DESCRIPTOR = "com.prirono.android.service.IPrironoService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPrironoService asInterface(IBinder obj) {
			// Only a local object is found: a binder from another process, or one registered under
			// another descriptor, yields null, and so does a null binder.
			return obj == null ? null : (IPrironoService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
