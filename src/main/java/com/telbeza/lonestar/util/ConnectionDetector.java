/*
 * Answers connectivity questions by asking the system ConnectivityManager for its active network.
 * An instance checks through the context it was given, while the static checks use the application
 * context from StandaloneApplication. A device with no active network always reads as not
 * connected.
 */
package com.telbeza.lonestar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telbeza.lonestar.StandaloneApplication;

/**
 * Tells whether the device has an active network connection, and whether it is Wi-Fi. The static
 * checks use the application context.
 */
public class ConnectionDetector {

	private final Context mContext;

	public ConnectionDetector(Context context) {
		this.mContext = context;
	}

	public boolean isConnectedToInternet() {
		NetworkInfo activeNetwork = getActiveNetworkInfo(mContext);
		// A null NetworkInfo means there is no active network, so the short-circuit returns false
		// instead of calling isConnected on null.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static boolean isConnected() {
		return new ConnectionDetector(StandaloneApplication.getAppContext()).isConnectedToInternet();
	}

	public static boolean isConnectedToWifi() {
		NetworkInfo activeNetwork = getActiveNetworkInfo(StandaloneApplication.getAppContext());
		return activeNetwork != null && activeNetwork.isConnected()
				&& activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}
}
