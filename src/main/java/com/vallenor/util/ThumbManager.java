package com.vallenor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vallenor.view.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Position-keyed thumbnail cache with FIFO eviction. It also records which positions were flagged
 * as having no thumbnail.
 */
public class ThumbManager {

	/* cache max 100 record */
	private int maxCache = 100;
	/* half cache */
	private int halfCache = 30;
	/* has not thumbnail collection */
	private Map<Integer, Boolean> picNoThumbCache = new HashMap<Integer, Boolean>();
	/* collection of image position */
	private Queue<Integer> picPosition = new LinkedList<Integer>();
	/* image thumbnail collection */
	private Map<Integer, Bitmap> picThumbCache = new HashMap<Integer, Bitmap>();
	/* no thumbnail bitmap */
	private Bitmap noThumbBitmap;
	/**
	 * Built in the constructor but never returned by any method here.
	 */
	private Bitmap defaultThumb;
	/* max memory */
	int maxMem;
	private Context context;

	/**
	 * Decodes the icon resource and allocates a 48x48 ARGB bitmap, so construction costs memory
	 * even before anything is cached.
	 */
	public ThumbManager(Context context) {
		this.context = context;
		noThumbBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon);
		defaultThumb = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		defaultThumb.eraseColor(0xa0a0a0a0);
	}

	/**
	 * set parameter
	 * 
	 * @param maxMemory
	 */
	public void setParam(int maxMemory) {
		// Recomputes the cache limits. Entries already cached stay until the next eviction.
		maxMem = maxMemory;
		getProperMem();
	}

	/**
	 * calculate the cache size
	 */
	private void getProperMem() {
		/* max cached number grows with memory */
		maxCache = maxMem / 16 * 120;
		/* half cache */
		halfCache = maxCache / 2;
	}

	/**
	 * put thumbnail to cache
	 * 
	 * @param position
	 * @param bitmap
	 */
	public void setPicThumb(int position, Bitmap bitmap) {

		/* over max memory */
		if (picPosition.size() > maxCache) {
			/* clear the oldest image from collection */
			for (int i = 0; i < halfCache; i++) {
				int key = picPosition.poll();
				picThumbCache.remove(key);
			}
		}

		/* insert the index of latest one bitmap */
		picPosition.add(position);
		/* insert the latest one bitmap */
		picThumbCache.put(position, bitmap);
	}

	/**
	 * get thumbnail from collection
	 * 
	 * @param position
	 * @return
	 */
	public Bitmap getPicThumb(int position) {
		return picThumbCache.get(position);
	}

	/**
	 * hashCollection.put < the index of the no thumbnails, flag of thumbnail if
	 * not having than true >
	 * 
	 * @param position
	 * @param isDummy
	 */
	public void setIsHaveThumb(int position, boolean isDummy) {
		picNoThumbCache.put(position, isDummy);
	}

	public boolean getIsHaveThumb(int position) {
		Boolean isDummy = picNoThumbCache.get(position);
		
		return isDummy != null && isDummy;
	}

	public Bitmap getNoThumb() {
		return noThumbBitmap;
	}

	/**
	 * Empties all three collections but keeps the two bitmaps built in the constructor.
	 */
	public void clearCache() {
		picPosition.clear();
		picThumbCache.clear();
		picNoThumbCache.clear();
		System.gc();
	}
}
