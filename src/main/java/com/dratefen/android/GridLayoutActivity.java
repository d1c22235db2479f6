/*
 * Shows the tab pictures in a grid and returns the tapped picture's grid position as the "result"
 * extra with RESULT_OK, then closes.
 */
package com.dratefen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/*
 * GridLayoutActivity
 * Picture picker of a new tab: returns the position of the chosen picture in the extra "result"
 */
public class GridLayoutActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_layout);
		setTitle(R.string.gridImageTitle);

		// The adapter is stored in Global, so readers of the returned position index into the same
		// mThumbIds that this grid shows.
		Global.imageAdapter = new ImageAdapter(this);
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setAdapter(Global.imageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				Intent result = new Intent();
				// The position is an index into mThumbIds, so tapping the third picture returns 2,
				// which stands for R.drawable.pic_3.
				result.putExtra("result", position);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
