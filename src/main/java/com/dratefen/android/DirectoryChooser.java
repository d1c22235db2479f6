/*
 * Lets the user walk folders, starting at the external storage root, and then either copies every
 * file of the program's folder into the shown folder (backup) or copies files whose names start
 * with Global.filePrefix from the shown folder back into the program's folder (restore). showDir
 * keeps currentDir and dirList in step with the ListView's adapter, and the single button acts on
 * whatever currentDir holds when it is pressed. A backup shows a toast and closes the chooser. A
 * restore that copied at least one file restarts SimpleListViewActivity so that every tab is read
 * again.
 */
package com.dratefen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/*
 * DirectoryChooser
 * Picks the folder of a backup (extra "BoR" true) or of a restore (false)
 */
public class DirectoryChooser extends Activity
{
	/**
	 * The adapter is built on this same list, so showDir empties and refills it in place rather
	 * than replacing it; row 0 is always "..".
	 */
	private final ArrayList<String> dirList = new ArrayList<String>();
	private ArrayAdapter<String> listAdapter;
	private File currentDir;
	private boolean backup;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.choserTitle);
		// A caller that sends no "BoR" extra gets backup mode.
		backup = getIntent().getBooleanExtra("BoR", true);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button button = new Button(this);
		button.setText(backup ? R.string.Save : R.string.Restore);
		layout.addView(button);
		ListView listView = new ListView(this);
		layout.addView(listView);
		setContentView(layout);

		// The adapter must exist before showDir runs at the end of onCreate, because showDir calls
		// notifyDataSetChanged on it.
		listAdapter = new ArrayAdapter<String>(this, R.layout.simplerow, dirList);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// ".." goes up to the parent folder, any other row opens that folder
				File dir = position == 0 ? currentDir.getParentFile() : new File(currentDir, dirList.get(position));
				// getParentFile gives null at the file system root, so there a tap on ".." does
				// nothing.
				if (dir != null)
				{
					showDir(dir);
				}
			}
		});
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A failed copy is logged and shown as a toast, and the chooser stays open on the
				// same folder.
				try
				{
					if (backup)
					{
						backupTo(currentDir);
					}
					else
					{
						restoreFrom(currentDir);
					}
				}
				catch (IOException e)
				{
					Log.e("Error: ", e.getMessage());
					Global.myToastView("err:" + e.getMessage(), Toast.LENGTH_LONG, 25, getBaseContext());
				}
			}
		});

		showDir(Environment.getExternalStorageDirectory());
	}

	private void showDir(File dir)
	{
		currentDir = dir;
		dirList.clear();
		// listFiles gives null for a folder that cannot be read; the list then holds only "..".
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory())
				{
					dirList.add(f.getName());
				}
			}
		}
		// Sorting happens before ".." is inserted, so ".." stays first whatever the names are;
		// folders "b" and "a" show as "..", "a", "b".
		Collections.sort(dirList);
		dirList.add(0, "..");
		listAdapter.notifyDataSetChanged();
	}

	private void backupTo(File dir) throws IOException
	{
		// every file of the program: the tabs, the options, the status and the switch file
		for (File f : new File(Global.filePath).listFiles())
		{
			if (f.isFile())
			{
				Global.copyFile(f, new File(dir, f.getName()));
			}
		}
		Global.myToastView(getString(R.string.Saved), Toast.LENGTH_SHORT, 25, getBaseContext());
		finish();
	}

	private void restoreFrom(File dir) throws IOException
	{
		boolean restored = false;
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				// Sub-folders and files without the prefix are skipped, and a file of the same
				// name in the program's folder is overwritten.
				if (f.isFile() && f.getName().startsWith(Global.filePrefix))
				{
					Global.copyFile(f, new File(Global.filePath, f.getName()));
					restored = true;
				}
			}
		}
		// If nothing was copied, the chooser stays open and shows no message, so the user can move
		// to another folder and press again.
		if (restored)
		{
			// every tab is loaded again from the restored files
			Intent intent = new Intent(this, SimpleListViewActivity.class);
			// CLEAR_TOP lets the restart replace the running SimpleListViewActivity instead of
			// stacking a second one on top of it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
}
