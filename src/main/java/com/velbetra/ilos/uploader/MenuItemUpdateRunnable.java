/*
 * Captures a menu item's target visibility, enabled state and icon so the change can be applied
 * later, on whichever thread runs it.
 */
package com.velbetra.ilos.uploader;

import android.view.MenuItem;

final class MenuItemUpdateRunnable implements Runnable
{
	
	private MenuItem menuItem;
	private boolean visible;
	private boolean enabled;
	private int iconRes;
	
	MenuItemUpdateRunnable(UploadActivity unused, MenuItem menuItem, boolean visible, boolean enabled, int iconRes)
	{
		this.menuItem = menuItem;
		this.visible = visible;
		this.enabled = enabled;
		this.iconRes = iconRes;
	}

	@Override
	public final void run()
	{
		menuItem.setVisible(visible);
		menuItem.setEnabled(enabled);
		// A negative iconRes leaves the current icon as it is.
		if (iconRes >= 0)
		{
			menuItem.setIcon(iconRes);
		}
	}
}
