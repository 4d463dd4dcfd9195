/*
 * Tracks whether the device has a network connection and whether that connection is mobile data.
 * The constructor seeds both flags from the active network at creation time. After register(),
 * connectivity-change broadcasts keep the flags current until unregister() is called. Callers read
 * them through isConnected and isMobile.
 */
package com.velbetra.ilos.uploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStateReceiver extends BroadcastReceiver 
{

	private boolean connected = false;
	private boolean mobile = false;
	private Context context; 
	
	public NetworkStateReceiver(Context context)
	{
		this.context = context;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network, or one reported as not available, counts as disconnected.
		if (netInfo != null && netInfo.isAvailable())
		{
			connected = true;
			if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				mobile = true;
			}
			else
			{
				mobile = false;
			}
		}
		else
		{
			// mobile keeps its initial false here.
			connected = false;
		}
	}
	
	public final synchronized void register()
	{
		IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, netFilter);
	}
	
	public final synchronized void unregister()
	{
		context.unregisterReceiver(this);
	}
	
	public final boolean isConnected()
	{
		return connected;
	}
	
	public final boolean isMobile()
	{
		return mobile;
	}
	
	@Override
	public final void onReceive(Context c, Intent intent)
	{
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
				// The no-connectivity extra defaults to false, so an intent lacking it is treated
				// as connected and its network type is read.
				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if(!noConnectivity)
			{
				connected = true;
				if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					mobile = true;
				}
				else
				{
					mobile = false;
				}
			}
			else
			{
				// mobile keeps its last value, so isMobile is only meaningful while isConnected is
				// true.
				connected = false;
			}
		}
	}
}
