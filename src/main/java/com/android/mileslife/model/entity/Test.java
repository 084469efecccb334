/*
 * Implements MInterface locally: setDate calls concat on a fixed prefix with date and phone, and
 * asBinder returns null.
 */
package com.android.mileslife.model.entity;

import android.os.IBinder;
import android.os.RemoteException;

import com.android.mileslife.MInterface;

public class Test implements MInterface {
    @Override
    public void setDate(String date, String phone) throws RemoteException {
        String s = "YOUR_SECRET_KEY";
        s.concat(date).concat(phone);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
