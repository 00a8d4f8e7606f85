package com.prirono.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told the OSA port of the client, in the shape aidl generates.
 */
public interface ISetPortCallback extends IInterface {
	void setPort(int port) throws RemoteException;

	public static abstract class Stub extends Binder implements ISetPortCallback {
		private static final String DESCRIPTOR = "com.prirono.android.service.ISetPortCallback";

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
