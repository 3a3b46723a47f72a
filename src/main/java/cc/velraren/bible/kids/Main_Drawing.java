/*
 * Shows a picture for the current page, scaled to the screen minus room for buttons, and lets the
 * user draw on it with a finger. Touch events build a Path that onDraw shows live over the bitmap.
 * When the finger lifts, the stroke is painted for good onto mCanvas, which wraps mBitmap. The
 * picture comes from an external file when one exists, or else from the drawable chosen by
 * imageLoop. Drawing uses the host Main_Activity's mPaint, so the context must be that activity.
 */
package cc.velraren.bible.kids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

public class Main_Drawing extends View{

	/**
	 * Points to the most recently constructed view.
	 */
	public static Main_Drawing instance = null;
	
	private Context context = null;
	private ArrayList<Integer> imageList = new ArrayList<Integer>();
	/**
	 * Index into imageList of the drawable used when no external picture can be loaded.
	 */
	private int imageLoop = 0;
	
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mBitmapPaint;
	private int width;
	private int height;
	
	public Main_Drawing(Context context) {
		super(context);
		
		this.context = context;
		instance = this;
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		// This works only because image4kbs00 to image4kbs22 have consecutive resource ids, which
		// gives 23 entries.
		for(int i=R.drawable.image4kbs00;i<=R.drawable.image4kbs22;i++){
			imageList.add(i);
		}
		
		this.cleanBackgroundBitmap();
	    mCanvas = new Canvas(mBitmap);
	    mPath = new Path();
	    mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	// -1 : +
	// -2 : -
	// -3 : clean
	// <-3 : clean
	public Bitmap setNewBackgroundBitmap(int imageNumber){

		if(mBitmap != null) mBitmap.recycle();

		if(-1 == imageNumber)
			imageLoop++;
		else if(-2 == imageNumber)
			imageLoop--;
		
		// With 23 images, stepping forward from 22 gives 23, which wraps to 0. Stepping back from
		// 0 gives -1, which stays at 0 instead of wrapping. A code of -3 or lower keeps the index
		// and only reloads.
		if(imageLoop > imageList.size()-1)
			imageLoop = 0;
		else if(imageLoop < 0)
			imageLoop = 0;
		
		// A non-negative number is taken as the index directly, after the clamping above.
		if(imageNumber >= 0){
			imageLoop = imageNumber;
		}
		
		mBitmap = getBitmapByImageList();
		return mBitmap;
	}
	
	public Bitmap cleanBackgroundBitmap(){
		if(mBitmap != null) mBitmap.recycle();

		mBitmap = getBitmapByImageList();
		return mBitmap;
	}

	public Bitmap getBitmapByImageList() {
		
		// load external images
		Bitmap bitmapRecycler = null;
		
		// The path is built from Main_Activity's static fields, so an existing file is used
		// whatever imageLoop is.
		String externalImageFile = Main_Activity.AUDIO_FOLDER_NAME + Main_Activity.AUDIO_FILE_NAME + Main_Activity.audioFileNumber + Main_Activity.IMAGE_FILE_EXTENSION;
		if(new File(externalImageFile).exists()){
			bitmapRecycler = BitmapFactory.decodeFile(externalImageFile);
		} else {
			bitmapRecycler = BitmapFactory.decodeResource(context.getResources(), imageList.get(imageLoop));
		}
		
		// A file that exists but fails to decode falls back to the drawable.
		if(null == bitmapRecycler)
			bitmapRecycler = BitmapFactory.decodeResource(context.getResources(), imageList.get(imageLoop));

		Bitmap bitmapTemp;
		// The long side is reduced by 172 px for the two buttons, the sub canvas and the margins,
		// e.g. 1280 wide becomes 1108.
		if(width > height) {
				bitmapTemp = Bitmap.createScaledBitmap(bitmapRecycler, width 
						- 2
						- 30 // button
						- 2
						- 2
						- 100 // sub canvas
						- 2
						- 2
						- 30 // button
						- 2
						, height, true);
		} else
			bitmapTemp = Bitmap.createScaledBitmap(bitmapRecycler, width, height 
								- 2
								- 30 // button
								- 2 
								- 2
								- 100 // sub canvas
								- 2 
								- 2
								- 30 // button
								- 2
								, true);

		// A picture that already has the page's size comes back as the same read-only bitmap, so the
		// canvas gets a copy that it can draw on.
		if(bitmapTemp == bitmapRecycler)
			bitmapTemp = bitmapRecycler.copy(Bitmap.Config.ARGB_8888, true);

		// Only the scaled result or its copy is kept, so the decoded source is freed.
		bitmapRecycler.recycle();
		
		return bitmapTemp;
	}
	
	public int getImageLoop() {
		return imageLoop;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public Canvas getCanvas() {
		return mCanvas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bitmap holds finished strokes, and the path is the stroke still in progress.
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, ((Main_Activity)context).mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			break;

		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			break;

		case MotionEvent.ACTION_UP:
			touch_up(x, y);
			break;
		}

		// Other actions are ignored, but the view still redraws. Returning true keeps the move and
		// up events coming.
		invalidate();
		return true;
	}

	private float mX, mY;
	private static final float TOUCH_TOLERANCE = 4;

	private void touch_start(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		// Steps under 4 px on both axes are skipped. From (0,0) to (10,2), dx=10 adds a curve
		// ending at the midpoint (5,1), with (0,0) as the control point.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touch_up(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		// A touch that barely moved is drawn as a dot.
		if (dx < TOUCH_TOLERANCE && dy < TOUCH_TOLERANCE) {
			mCanvas.drawPoint(x, y, ((Main_Activity)context).mPaint);
		}
		
		// The path ends at the last accepted point, not at the lift point.
		mPath.lineTo(mX, mY);
		
		mCanvas.drawPath(mPath, ((Main_Activity)context).mPaint);
		
		// Clearing the path stops onDraw from drawing the stroke a second time over the bitmap.
		mPath.reset();
	}
}
