// Stands in for networkchecker's com.vladan.networkchecker.NetworkLiveData: the device's connectivity as LiveData.
package com.vladan.networkchecker;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;

// true while the device has a connected network.
public final class NetworkLiveData extends LiveData<Boolean> {
    private static NetworkLiveData instance;

    private ConnectivityManager manager;
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            postValue(true);
        }

        @Override
        public void onLost(Network network) {
            postValue(false);
        }
    };

    private NetworkLiveData() {
    }

    public static synchronized LiveData<Boolean> get() {
        if (instance == null) instance = new NetworkLiveData();
        return instance;
    }

    @Override
    protected void onActive() {
        manager = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        setValue(info != null && info.isConnected());
        manager.registerDefaultNetworkCallback(callback);
    }

    @Override
    protected void onInactive() {
        manager.unregisterNetworkCallback(callback);
    }

    // Callers pass no Context: the running application, from the framework's ActivityThread.
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application", e);
        }
    }
}
