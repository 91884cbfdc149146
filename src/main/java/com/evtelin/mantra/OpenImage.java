/*
 * Full-screen viewer for a bitmap passed in the "BitmapImage" extra, with pinch zoom and a close
 * button. The activity's onTouchEvent feeds touches to a ScaleGestureDetector. Its listener
 * multiplies a running scale and applies it to the ImageView through a matrix. The screen finishes
 * on back, on the close image, and whenever it stops.
 */
package com.evtelin.mantra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class OpenImage extends Activity{

    private ImageView dpimage,cross;
    private BitmapDrawable dp;
    private ScaleGestureDetector SGD;
    
    @Override
    public void onCreate(final Bundle savedInstanceState){            
        super.onCreate(savedInstanceState);         
        setContentView(R.layout.openimage); 
        // FLAG_TURN_SCREEN_ON turns the screen on when this window is shown. FLAG_NOT_TOUCH_MODAL
        // passes touches outside the window to windows behind it, and FLAG_NOT_FOCUSABLE keeps the
        // window from taking key focus.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // A missing extra gives a null bitmap, which leaves the drawable empty.
        Bitmap bitmap=getIntent().getParcelableExtra("BitmapImage");
        dp= new BitmapDrawable(getResources(),bitmap);
        dpimage=(ImageView) findViewById(R.id.prop);
        dpimage.setImageDrawable(dp);
        SGD = new ScaleGestureDetector(OpenImage.this, new ScaleListener());
        cross=(ImageView) findViewById(R.id.crosss);
        cross.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
	    // Every touch is handed to the detector and reported as consumed.
	    SGD.onTouchEvent(ev);
	    return true;
	}
	
	private Matrix matrix = new Matrix();
	private float scale = 1f;
	
	// Pinch zoom, clamped between 0.1x and 5x
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
		    // Scale compounds across gestures. Starting from 1.0, factors of 2.0 and then 3.0 give
		    // 6.0, which is clamped to 5.0.
		    scale *= detector.getScaleFactor();
		    scale = Math.max(0.1f, Math.min(scale, 5.0f));
		    matrix.setScale(scale, scale);
		    dpimage.setImageMatrix(matrix);
		    return true;
		}
	}
 
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop closes the viewer whenever it leaves the screen, for example on
        // Home, so it is never resumed later.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       }
}
