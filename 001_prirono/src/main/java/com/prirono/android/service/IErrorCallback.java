package com.prirono.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when the client has shut down, in the shape aidl generates.
 */
public interface IErrorCallback extends IInterface {
	void didShutdown() throws RemoteException;

	public static abstract class Stub extends Binder implements IErrorCallback {
		private static final String DESCRIPTOR = "com.prirono.android.service.IErrorCallback";

		public Stub() {
			// Attaching the descriptor lets queryLocalInterface hand back this very object, so
			// in-process calls skip parcelling.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
