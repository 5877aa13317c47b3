/*
 * Drags an item image across FilesQueueView.dragLayer and submits a job when the image is released
 * near the top. onInterceptTouchEvent sets onStart, and startDrag(View) does nothing until that
 * flag is set. startDrag then snapshots the view as an enlarged bitmap and places it in the shared
 * layer. onTouchEvent moves the image by padding while mDragging is true and calls drop on
 * release. callGridView and setPosition must run before a drop, because drop calls
 * fqv.submitJob(submitPosition).
 */
package com.vallenor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DragController {
	private static final int VIBRATE_DURATION = 35;
	private Context mContext;
	/**
	 * Reused for every getLocationOnScreen call instead of allocating a new array each time.
	 */
	private final int[] mCoordinatesTemp = new int[2];
	private boolean mDragging;
	private Vibrator mVibrator;
	ImageView dragImageView;
	FilesQueueView fqv;
	int submitPosition;
	public DragController(Context context){
		mContext = context;
	}
	
	public void callGridView(FilesQueueView f){
		fqv = f;
	}
	
	public void setPosition(int p){
		submitPosition = p;
	}
	
	/**
	 * Cleared by stopDrag, so a new drag needs another intercepted touch first.
	 */
	private boolean onStart = false;
	public boolean onInterceptTouchEvent(MotionEvent ev){
		System.out.println("DragController-->onInterceptTouchEvent");
		onStart = true;
		int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	stopDrag();
            break;
        }
		// The caller takes over the touch stream only while a drag is active.
		return mDragging;
	}
	
	/**
	 * Safe to call repeatedly: the image is removed only once, and the flags just reset.
	 */
	public void stopDrag() {
		if (dragImageView != null) {
			FilesQueueView.dragLayer.removeView(dragImageView);
			dragImageView = null;
        }
		if (mDragging) {
			mDragging = false;
		}
		onStart = false;
	}
	
	public void drop(int x,int y){
		
		// The drop zone is any release with y below 250. For example, y=200 submits the job, while
		// y=300 cancels the drag.
		if(y<250){
			System.out.println("DragController-->drop-->y < getChildAt(0).getTop()");
			// The drag ends here, so a release during the shrink animation drops nothing more.
			mDragging = false;
			fqv.submitJob(submitPosition);
			// Shrinks the image to nothing around the absolute pivot (240, 120), which is 480/2 by
			// 240/2.
			Animation scaleAnimation=new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,
					Animation.ABSOLUTE, 480/2*1.0f,
					Animation.ABSOLUTE, 240/2*1.0f);
					scaleAnimation.setDuration(500);
					dragImageView.startAnimation(scaleAnimation);
					dragImageView.invalidate();
					// end the drag once the shrink animation has finished
					Message msg = new Message();
					msg.what = 110;
					// Clears any earlier pending stop, so only one is queued.
					mHandler.removeMessages(110);
					mHandler.sendMessageDelayed(msg, 500);
		}else{
			stopDrag();
		}
	}
	public boolean onTouchEvent(MotionEvent ev){		
		System.out.println("DragController-->onTouchEvent");
		if (mDragging) {
			int action = ev.getAction();
            switch (action) {
	            case MotionEvent.ACTION_UP:
	            {
	                final int upX = (int) ev.getX();
	                final int upY = (int) ev.getY();
	                drop(upX, upY);
	                break;
	            }
	            case MotionEvent.ACTION_MOVE:
	            {
	                final int moveX = (int) ev.getX();
	                final int moveY = (int) ev.getY();
	                // Moves the image through its padding, offset up and left of the finger. A
	                // finger at (300, 400) gives a left padding of 200 and a top padding of 270.
	                dragImageView.setPadding(moveX-100, moveY-130,0, 0);
	                break;
	            }
            } 
		}
        // Always returns false, so the touch is never reported as consumed here.
        return false;
	}
	
	public void startDrag(View v){
		System.out.println("DragController-->startDrag");
		if (onStart){
            final Bitmap b = getViewBitmap(v);
            if(b == null){
            	System.out.println("DragController-->startDrag-->b==null");
                return;
            }
            final int[] loc = mCoordinatesTemp;
            v.getLocationOnScreen(loc);
            final int screenX = loc[0];
            final int screenY = loc[1];
            startDrag(v, b, screenX, screenY);
        }
	}
	
	/**
	 * Sets mDragging before the image exists, so the image is created within this same call before
	 * any move can use it.
	 */
	public void startDrag(View v,Bitmap b,int screenX,int screenY){
		mDragging = true;
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mVibrator.vibrate(VIBRATE_DURATION);
       
        
        final ImageView imageView = new ImageView(v.getContext());
        imageView.setImageBitmap(b);
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        FilesQueueView.dragLayer.addView(imageView, lp);
        // Places the image at the view's screen position shifted by (-20, -80).
        imageView.setPadding(screenX-20, screenY-80, 0, 0);
        dragImageView = imageView;
        
	}
	
	/**
	 * Enables the drawing cache temporarily and rebuilds it. It then copies the cache at 1.2 times
	 * its size and restores the view's earlier cache flag and background color. A 100x50 cache
	 * gives a 120x60 bitmap. It returns null when no cache could be built.
	 */
	public Bitmap getViewBitmap(View v){
		v.clearFocus();
        v.setPressed(false);

        final boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        final int color = v.getDrawingCacheBackgroundColor();

        // A non-zero cache background forces the old cache to be discarded before rebuilding.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        final Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Log.e("DragController", "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }
        final int width = cacheBitmap.getWidth();
        final int height = cacheBitmap.getHeight();
        
        Bitmap b = Bitmap.createScaledBitmap(cacheBitmap,
                (int) (width * 1.2),
                (int) (height * 1.2),
                false);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return b;
	}
	
    /**
     * Message 110 arrives 500 ms after a successful drop, matching the shrink animation, and
     * removes the image.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110:
                	stopDrag();
                    break;
            }
        }
    };

}
