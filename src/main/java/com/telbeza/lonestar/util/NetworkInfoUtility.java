/*
 * Checks whether the device can reach the network and gathers diagnostic details. The instance
 * path stores Wi-Fi and mobile connection flags in fields, then confirms reachability with a
 * single ping. The static path builds a NetworkInfoData snapshot from the active network's
 * capabilities, signal readings and first IPv4 address. isLowUploadSpeed compares that snapshot's
 * upstream bandwidth with a threshold.
 */
package com.telbeza.lonestar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class NetworkInfoUtility {
	/**
	 * Both flags hold the results of the last isNetWorkAvailableNow call and stay false until one
	 * runs.
	 */
	private boolean isWifiEnable = false;
	private boolean isMobileNetworkAvailable = false;

	/**
	 * @param isWifiEnable
	 *            the isWifiEnable to set
	 */
	public void setIsWifiEnable(boolean isWifiEnable) {
		this.isWifiEnable = isWifiEnable;
	}

	/**
	 * @return the isWifiEnable
	 */
	public boolean isWifiEnable() {
		return this.isWifiEnable;
	}

	/**
	 * @param isMobileNetworkAvailable
	 *            the isMobileNetworkAvailable to set
	 */
	public void setIsMobileNetworkAvailable(boolean isMobileNetworkAvailable) {
		this.isMobileNetworkAvailable = isMobileNetworkAvailable;
	}

	/**
	 * @return the isMobileNetworkAvailable
	 */
	public boolean isMobileNetworkAvailable() {
		return this.isMobileNetworkAvailable;
	}

	/**
	 * Refreshes both flags, then pings only when Wi-Fi or mobile reports connected. A device with
	 * neither connected returns false without starting a process. Only these two types are
	 * queried, so an ethernet-only link also yields false.
	 */
	public boolean isNetWorkAvailableNow(Context context) {
		boolean isConnectedNet = false;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without that radio has no network info for its type.
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		setIsWifiEnable(wifi != null && wifi.isConnected());
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		setIsMobileNetworkAvailable(mobile != null && mobile.isConnected());

		if (isWifiEnable() || isMobileNetworkAvailable()) {
			isConnectedNet = isOnline();
		}

		return isConnectedNet;
	}

	// check if network available
	public boolean isOnline() {
		// Runs the system ping binary for one packet and blocks in waitFor until it exits, and
		// exit code 0 means a reply arrived. I/O errors and interrupts are printed and give false.
		// The elapsed milliseconds are logged either way.
		long startTime = Calendar.getInstance().getTimeInMillis();
		Runtime runtime = Runtime.getRuntime();
		boolean hasConnection = false;
		Process ipProcess = null;
		try {
			ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
			int exitValue = ipProcess.waitFor();
			if (exitValue == 0) {
				hasConnection = true;
			} else {
				hasConnection = false;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Also closes the process's pipes.
			if (ipProcess != null) {
				ipProcess.destroy();
			}
			long endTime = Calendar.getInstance().getTimeInMillis();
			Log.i("NetWork check Time", "" + (endTime - startTime));
		}

		return hasConnection;
	}

	public static boolean isConnectedToInternet(Context mContext) {
		ConnectionDetector cd = new ConnectionDetector(mContext);
		return cd.isConnectedToInternet();
	}

	/**
	 * Structured result for network diagnostics.
	 */
	public static class NetworkInfoData {
		/**
		 * Fields keep Java defaults (false, 0, null) unless getNetworkDetails sets them. Signal
		 * fields are set only for Wi-Fi, and for mobile on API 29 and up.
		 */
		public boolean isConnected;
		public String transportType;   // "WIFI", "MOBILE", "ETHERNET", "VPN", "NONE", "UNKNOWN"
		public String networkType;
		public int signalLevel;        // 0–4
		public int signalDbm;          // Raw dBm value
		public Integer downloadSpeedKbps;
		public String signalQuality;
		public Integer uploadSpeedKbps;
		public String ipAddress;
		public Integer downloadSpeedMbps;
		public Integer uploadSpeedMbps;


		@Override
		public String toString() {
			// The Mbps figures are integer divisions of Kbps by 1000, so 4500 Kbps prints as 4,
			// and a null Kbps prints null.
			return "NetworkInfoData{" +
					"connected=" + isConnected +
					", transport=" + transportType +
					", networkType=" + networkType +
					", level=" + signalLevel +
					", dbm=" + signalDbm +
					", quality=" + signalQuality +
					", downKbps=" + downloadSpeedKbps +
					", downMbps=" + (downloadSpeedKbps != null ? downloadSpeedKbps / 1000 : null) +
					", upKbps=" + uploadSpeedKbps +
					", upMNBMbps=" + (uploadSpeedKbps != null ? uploadSpeedKbps / 1000 : null) +
					", ip=" + ipAddress +

					'}';
		}
	}

	/**
	 * Get detailed network info: connection type, strength, signal level, etc.
	 *
	 * @param context Context
	 * @return NetworkInfoData object
	 */
	public static NetworkInfoData getNetworkDetails(Context context) {
		NetworkInfoData data = new NetworkInfoData();

		// Get ConnectivityManager
		ConnectivityManager connectivityManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With no connectivity service, or no capabilities for the active network, the result has
		// transport NONE and isConnected stays false.
		if (connectivityManager == null) {
			data.transportType = "NONE";
			data.networkType = "UNKNOWN";
			return data;
		}

		// Get active network capabilities
		Network activeNetwork = connectivityManager.getActiveNetwork();
		NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

		if (capabilities == null) {
			data.transportType = "NONE";
			data.networkType = "UNKNOWN";
			return data;
		}

		// Non-null capabilities count as connected. The bandwidths are the link estimates the
		// platform reports, not measured throughput.
		data.isConnected = true;
		data.downloadSpeedKbps = capabilities.getLinkDownstreamBandwidthKbps();
		data.uploadSpeedKbps = capabilities.getLinkUpstreamBandwidthKbps();
		data.ipAddress = getIpAddress();

		// Determine transport type
		if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
			data.transportType = "WIFI";
			data.networkType = "WIFI";

			WifiManager wifiManager = (WifiManager)
					context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int rssi = wifiInfo.getRssi();
				data.signalDbm = rssi;
				// With 5 buckets, calculateSignalLevel maps the RSSI to a level from 0 to 4.
				data.signalLevel = WifiManager.calculateSignalLevel(rssi, 5);
				data.signalQuality = getSignalQuality("WIFI", data.signalLevel, rssi);
			}

		} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
			data.transportType = "MOBILE";
			data.networkType = "MOBILE";

			TelephonyManager tm = (TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE);
			// getSignalStrength needs API 28 and getCellSignalStrengths needs API 29, so older
			// devices leave the signal fields unset. The dBm value comes from the first listed
			// cell.
			if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				SignalStrength signalStrength = tm.getSignalStrength();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && signalStrength != null) {
					if (!signalStrength.getCellSignalStrengths().isEmpty()) {
						data.signalLevel = signalStrength.getLevel(); // 0–4
						data.signalDbm = signalStrength.getCellSignalStrengths().get(0).getDbm();
						data.signalQuality = getSignalQuality("MOBILE", data.signalLevel, data.signalDbm);
					}
				}
			}

		} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
			data.transportType = "ETHERNET";
			data.networkType = "ETHERNET";

		} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
			data.transportType = "VPN";
			data.networkType = "VPN";

		} else {
			data.transportType = "UNKNOWN";
			data.networkType = "UNKNOWN";
		}

		return data;
	}

	/**
	 * Convert signal readings to human-readable signal quality.
	 *
	 * @param type Network type (WIFI or MOBILE)
	 * @param level Signal level (0–4)
	 * @param dbm Raw dBm value
	 * @return Quality string
	 */
	private static String getSignalQuality(String type, int level, int dbm) {
		// Wi-Fi quality depends on dBm alone, so -65 gives Fair and -50 gives Excellent. Mobile
		// quality depends on level alone, and 0 or anything outside 1 to 4 gives No signal. Any
		// other type gives Unknown.
		if ("WIFI".equals(type)) {
			if (dbm >= -50) return "Excellent";
			else if (dbm >= -60) return "Good";
			else if (dbm >= -70) return "Fair";
			else return "Poor";
		} else if ("MOBILE".equals(type)) {
			switch (level) {
				case 4: return "Excellent";
				case 3: return "Good";
				case 2: return "Fair";
				case 1: return "Poor";
				default: return "No signal";
			}
		}
		return "Unknown";
	}

	/**
	 * Get local IP address (IPv4)
	 *
	 * @return IP address like "192.168.1.10"
	 */
	private static String getIpAddress() {
		// Returns the first non-loopback IPv4 address in interface enumeration order, which need
		// not belong to the active network. Returns null when there is none or enumeration throws.
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception ignored) {}
		return null;
	}


	/**
	 * Check if current upload speed is below the given threshold.
	 *
	 * @param context Context
	 * @param thresholdMbps threshold in Mbps
	 * @return true if upload speed is below the threshold, false otherwise
	 */
	public static boolean isLowUploadSpeed(Context context,int thresholdMbps) {
		// A missing upload value counts as 0, so any positive threshold reports low. The threshold
		// converts at 1024 Kbps per Mbps: 2 Mbps becomes 2048, and a 1500 Kbps link then counts as
		// low.
		NetworkInfoData data = getNetworkDetails(context);
		int uploadSpeed = (data.uploadSpeedKbps != null) ? data.uploadSpeedKbps : 0;
		return uploadSpeed < (thresholdMbps * 1024);
	}

}
