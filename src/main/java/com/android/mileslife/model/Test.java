/*
 * Empty implementation of MInterface: asBinder returns null and setDate ignores both arguments.
 */
package com.android.mileslife.model;

import android.os.IBinder;
import android.os.RemoteException;

import com.android.mileslife.MInterface;

public class Test implements MInterface {
    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void setDate(String date, String time) throws RemoteException {

    }
}
