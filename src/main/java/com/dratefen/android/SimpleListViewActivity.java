/*
 * Main tab screen. On creation it fills Global's shared fields, migrates the old file or creates
 * the first tab file, then loads the options, the saved status and every tab file, reselects the
 * saved tab and posts the notification. The order matters because Global's file and tab methods
 * read filePath, firstTabName, RES and TH.
 */
package com.dratefen.android;

import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TabHost;

import java.io.File;

public class SimpleListViewActivity extends android.app.TabActivity
{

	private SensorManager sensorManager;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Resources res = getResources();
		Global.RES = res;
		Global.filePath = Global.getOnlyPath(this, "x.x");
		Global.firstTabName = getString(R.string.firstTabName);
		Global.convertOldXML(); // eventualmene

		File F = new File(Global.filePath + "/"
				+ Global.switchFN);
		if (!F.exists())
		{
			Global.createXML(this, res, Global.filePrefix + Global.firstTabName + ".xml",
					true, "");
		}

		TabHost tabHost = getTabHost();
		Global.TH = tabHost;

		Global.loadOptions();
		String sTab = Global.loadStatus();
		// carico tutti i ricoli e li inserisco:
		Global.loadAllTabFromDisk(this);
		// This runs after loadAllTabFromDisk, so the saved tab replaces whichever tab was selected
		// last during loading.
		Global.TH.setCurrentTabByTag(sTab);
		// notifica
		Global.myNotify(this);
	}
}
