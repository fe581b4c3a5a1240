/*
 * Reads addresses from the Wi-Fi service as strings: the DHCP gateway, this device's IP, its MAC
 * and the access point's BSSID. Both int-to-address converters take the first octet from the
 * lowest byte of the int.
 */
package cn.cyvavia.s2_android.tool;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;

public class WiFiUtil {

	public static String getWifiLYIP(Context context){

		WifiManager mWifiManager; 
		mWifiManager= (WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
		
		DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo(); 

		//对端的wifiIP地址  
		return ipIntToString(dhcpInfo.gateway);
	}
	
	
	public static String ipIntToString(final int ip) { 
	    try { 
	        byte[] bytes = new byte[4]; 
	        bytes[0] = (byte) (0xff & ip); 
	        bytes[1] = (byte) ((0xff00 & ip) >> 8); 
	        bytes[2] = (byte) ((0xff0000 & ip) >> 16); 
	        bytes[3] = (byte) ((0xff000000 & ip) >> 24); 
	        return Inet4Address.getByAddress(bytes).getHostAddress(); 
	    } catch (Exception e) { 
	        // Any failure yields an empty string rather than an exception.
	        return ""; 
	    } 
	} 
	
	
	
	public static String getWifiMAC(Context context){
		
		WifiManager mWifiManager; 
		mWifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
		 WifiInfo wifiinfo= mWifiManager.getConnectionInfo(); 
		 // Returned as is when there is no connection info or no MAC; otherwise colons become
		 // dashes and letters are lowercased.
		 String mac="00-00-00-00-00-00";
		 if(wifiinfo!=null && wifiinfo.getMacAddress()!=null){
			 mac=wifiinfo.getMacAddress().replace(":", "-").toLowerCase();
		 }
		 return mac;
	}
	
	
	public static String getWifiLYMAC(Context context){
		
		WifiManager mWifiManager; 
		mWifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
		 WifiInfo wifiinfo= mWifiManager.getConnectionInfo(); 
		 String mac="00-00-00-00-00-00";
		 if(wifiinfo!=null && wifiinfo.getBSSID()!=null && !wifiinfo.getBSSID().equals("")){
			 // Separators are stripped rather than replaced, so 00:11:22:33:44:55 becomes
			 // 001122334455, while the default keeps its dashes.
			 mac=wifiinfo.getBSSID().replaceAll(":", "").replaceAll("-", "").toLowerCase();
		 }
		 return mac;
	}
	
	/**  
	 * 获取当前ip地址  
	 *   
	 * @param mContext  
	 * @return  
	 */  
	public static String getWIFILocalIpAdress(Context mContext) {  
		WifiManager mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		// 判断wifi是否开启
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		return formatIpAddress(wifiInfo.getIpAddress());
	}  

	private static String formatIpAddress(int ipAdress) {  
		// Same byte order as ipIntToString but built by hand, with no exception path; 0 gives
		// 0.0.0.0.
		return (ipAdress & 0xFF) + "." +  
				((ipAdress >> 8) & 0xFF) + "." +  
				((ipAdress >> 16) & 0xFF) + "." +  
				(ipAdress >> 24 & 0xFF);  
	}  
}
