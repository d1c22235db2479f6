/*
 * Feeds the picture grid: each position maps to one drawable id of mThumbIds, and getView shows
 * that drawable in an ImageView. The same array gives the drawable for a position handed back by
 * the grid, so the order of its entries is what links a chosen position to a picture.
 */
package com.dratefen.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/*
 * ImageAdapter
 * The tab pictures that GridLayoutActivity offers; TabActivity reads the chosen one from mThumbIds
 */
public class ImageAdapter extends BaseAdapter
{
	private Context mContext;

	/**
	 * Public, because callers turn a chosen position into a drawable through it. Reordering the
	 * entries changes which picture a given position stands for: index 0 is pic_1 and index 43 is
	 * pic_44.
	 */
	public Integer[] mThumbIds = {
			R.drawable.pic_1, R.drawable.pic_2, R.drawable.pic_3, R.drawable.pic_4,
			R.drawable.pic_5, R.drawable.pic_6, R.drawable.pic_7, R.drawable.pic_8,
			R.drawable.pic_9, R.drawable.pic_10, R.drawable.pic_11, R.drawable.pic_12,
			R.drawable.pic_13, R.drawable.pic_14, R.drawable.pic_15, R.drawable.pic_16,
			R.drawable.pic_17, R.drawable.pic_18, R.drawable.pic_19, R.drawable.pic_20,
			R.drawable.pic_21, R.drawable.pic_22, R.drawable.pic_23, R.drawable.pic_24,
			R.drawable.pic_25, R.drawable.pic_26, R.drawable.pic_27, R.drawable.pic_28,
			R.drawable.pic_29, R.drawable.pic_30, R.drawable.pic_31, R.drawable.pic_32,
			R.drawable.pic_33, R.drawable.pic_34, R.drawable.pic_35, R.drawable.pic_36,
			R.drawable.pic_37, R.drawable.pic_38, R.drawable.pic_39, R.drawable.pic_40,
			R.drawable.pic_41, R.drawable.pic_42, R.drawable.pic_43, R.drawable.pic_44 };

	public ImageAdapter(Context c)
	{
		mContext = c;
	}

	public int getCount()
	{
		// The grid shows exactly one cell per entry, so any position it passes to getItem or
		// getView is between 0 and length - 1.
		return mThumbIds.length;
	}

	public Object getItem(int position)
	{
		return mThumbIds[position];
	}

	public long getItemId(int position)
	{
		// The id is the position itself, which is why the grid's click listener can return either
		// one.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		// Only newly made views get the layout params and the 8-pixel padding. A recycled view
		// already has them and needs only its picture swapped.
		if (convertView == null)
		{
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(
					GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(8, 8, 8, 8);
		}
		else
		{
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(mThumbIds[position]);
		return imageView;
	}
}
