/*
 * Hosts the game board on a drawing surface and runs the game loop that advances and repaints it.
 * Once the surface reports its size, hThread repeatedly increments gameTime, calls tdH.doTick and
 * then tdH.paintBoard on a locked canvas, all under the activity's lock object, and sleeps to keep
 * a fixed tick period. onMeasure sizes the view from the grid dimensions and a hex size in
 * millimetres, so the view may be larger than the screen; touch drags move it with layout offsets,
 * clamped to the screen edges. GameControl handles the pause, speed, scale, sound and help buttons
 * and shares the paused flag and the thread with the loop and the touch handler. setHexTD must run
 * before the surface is sized, because surfaceChanged and onMeasure read tdH.
 */
package tdh.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.taldetor.android.R;

/**
 * View to display TD game
 */
public class HexView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Game loop thread; surfaceChanged calls isAlive on it, so it must be assigned before the
	 * surface is first sized.
	 */
	hThread thread;	
	
	/**
	 * flag for the game pause key
	 */
	volatile boolean paused = false;
	
	/**
	 * flag indicates game stopped state (by any reason)
	 */
	volatile boolean gameStopped = false;
	
	/**
	 * Reference to the surface holder
	 */
	SurfaceHolder mSurfaceHolder;
	
	/**
	 * Reference to the game running activity
	 */
	HexTD tdH;
	
	/**
	 * Game time counter - ticks from the game start
	 */
	int gameTime;
	
	/**
	 * Mouse X
	 */
	float xs;

	/**
	 * Mouse Y
	 */
	float ys;

	/**
	 * Flag of mouse button pressing. Used to know if scrolling should be started
	 */
	boolean mv = false;
	
	/**
	 * Filled in onMeasure, either from tdH overrides or from the display; onTouchEvent uses it as
	 * the drag bounds and rescale(-1) uses it as the board size.
	 */
	DisplayMetrics metrics = new DisplayMetrics();

	// set while the game thread loop is running
	volatile boolean monFlag = false;
	
	// Flag Fast/Slow Rate (DB)
	volatile boolean fastRate = true;
	
	// Sleep time of the current game tick in ms
	volatile long sleepTime;
	
	// Scaling
	GameControl game_cnt;
	/**
	 * Last surface size from surfaceChanged; rescale(+1) restores the board to this size.
	 */
	int o_width;
	int o_height;
	
	/**
	 * View position saved just before the board shrinks; scaling up moves the view back by these
	 * same amounts.
	 */
	int offset_y;
	int offset_x;
	
	/**
	 * Layout position recorded in surfaceDestroyed.
	 */
	int before_destroy_x = 0;
	int before_destroy_y = 0;

	// Drag offsets
	int dx=0; 
	/**
	 * Also read on ACTION_UP: both deltas under 3 px with fewer than 8 moves still counts as a
	 * tap.
	 */
	int dy=0;
	
	/**
	 * Number of ACTION_MOVE events since the last down; it is reset on both down and up.
	 */
	int mct = 0;
	
	/**
	 * 
	 * Main constructor
	 * 
	 * @param context - context for view
	 * @param attrs - set of attributed from the XML configuration
	 */	
	public HexView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		// Registers for surface callbacks; surfaceChanged is what starts the game loop.
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);

		setFocusableInTouchMode(true);
		setScrollContainer(true);
		setFocusable(true);
		
		context.getResources();
	}

	/**
	 * Binds the game activity and sets up the game control buttons
	 * 
	 * @param xTD - the game activity
	 */
	public void setHexTD(HexTD xTD)
	{
		tdH = xTD;
		// GameControl's constructor looks up its buttons through tdH, so tdH must be assigned
		// first.
		game_cnt = new GameControl();
	}
	
	public void surfaceChanged(SurfaceHolder holder
                ,int format
                ,int width,int height) {

		mSurfaceHolder = holder;
		
		// gameTime stays 0 until the loop's first tick, so the board takes the surface size only
		// before the game has advanced; later size changes keep the current board scale.
		if (gameTime == 0)
		{
			// First time Init
			tdH.boardWidth = width;
			tdH.boardHeight = height;
			
			tdH.reScale();
		}
		
		o_width = width;
		o_height = height;
		
		// Starts the loop only when it is not already running; calling start on a live thread
		// throws.
		if (!thread.isAlive())
		{
			thread.setName("G_THREAD");
			thread.start();
		}
	}

    public void surfaceCreated(SurfaceHolder holder)
    {
    	
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
    	// Remember last layout settings
    	before_destroy_y = getTop();
    	before_destroy_x = getLeft();
    }

    /**
     * Ignores the measure specs and always reports a size computed from the grid. sc is the hex
     * size in pixels, truncated to an int.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    { 
        if (tdH.screen_width != -1)
        {
        	metrics.widthPixels = tdH.screen_width;
        	metrics.heightPixels = tdH.screen_height;
        }
        else
        {
        	tdH.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        
        float hex_scale_mm = 5;
        
        // With 5 mm this gives 31.496, the multiplier applied to measure_x or measure_y.
        float hex_scale_px = 6.2992125f * hex_scale_mm;
        
        float sc; 
        
        if (tdH.measure_x == 0.0f)
        {
        	// Example: at 320 dpi, 320 / 25.4 * 5 = 62.99, truncated to 62.
        	sc = (int)(Math.max(metrics.xdpi, metrics.ydpi) / 25.4f * hex_scale_mm);
        }
        else
        {
        	sc = (int)(Math.max(tdH.measure_x, tdH.measure_y) * hex_scale_px); 
        }

        // Each column adds 2 * sin(60°) * sc ≈ 1.732 * sc, and each row adds 1.5 * sc, plus a 10
        // px margin. Example: gridWidth 10, sc 62 gives 1073 + 10 = 1083; gridHeight 8 gives 8.5 *
        // 1.5 * 62 = 790, plus 10 = 800.
        int xW = (int)((float)Math.sin(Math.PI / 3) * tdH.gridWidth * 2 * sc) + 10;
        int xH = (int)((tdH.gridHeight + 0.5f) * 1.5f * sc) + 10;
        
        setMeasuredDimension(xW, xH); 
    }

    /**
     * Same size formula as onMeasure, but always based on the display dpi in metrics as last
     * filled by onMeasure, with a caller-given size in millimetres.
     */
    int [] getMeasuresForScale_mm (float sc_mm)
    {
        float sc = (int)(Math.max(metrics.xdpi, metrics.ydpi) / 25.4f * sc_mm);
        
        int xW = (int)((float)Math.sin(Math.PI / 3) * tdH.gridWidth * 2 * sc) + 10;
        int xH = (int)((tdH.gridHeight + 0.5f) * 1.5f * sc) + 10;
        
        return new int [] {xW, xH};
    }
    
    /**
     * Inverts those formulas and returns the smaller of the two fitting scales, without
     * truncation. Example: width 1083 with gridWidth 10 gives 1073 / 17.32 ≈ 61.95.
     */
    float getScaleForMeasures (int width, int height)
    {
    	float xScale = (width - 10) / ((float)Math.sin(Math.PI / 3) * tdH.gridWidth * 2); 
    	float yScale = (height - 10) / ((tdH.gridHeight + 0.5f) * 1.5f); 
    	return Math.min (xScale, yScale);
    }
    
    void increaseScale ()
    {
    	rescale (+1);
    }
    
    void decreaseScale ()
    {
    	rescale (-1);
    }

    void rescale (int direction)
    {
		// Holding the activity lock keeps the loop from ticking or painting while the board size
		// changes. A negative direction shrinks the board to the screen size, a positive one
		// restores the last surface size, and zero does nothing.
		Object locker = tdH.getLockObject();		
		synchronized (locker)
		{
			if (direction != 0)
			{
				if (direction < 0)
				{
					tdH.boardWidth = metrics.widthPixels;
					tdH.boardHeight = metrics.heightPixels;
				}
				else
				{
					tdH.boardWidth = o_width;
					tdH.boardHeight = o_height;
				}
				
				tdH.reScale();
			}
		}    	
    }
    /**
     * Thread for game conditions calculation and game space re-painting
     * 
     * Implementation details:
     * 	- enclosed class, has access for all global data
     *  - simple approach of the tick-time-based loop mechanism
     */
	class hThread extends Thread 
	{
		/**
		 * Initial time of current frame
		 */
		long oldTime;

		/**
		 * Return time of current frame
		 */
		long newTime;

		int frameTimeA;

		int frameTimeB;
		
		/**
		 * Base Tick Time in ms
		 */
		int baseTickTime = 87;
		
		/**
		 * Current tick period. slowerGame sets it to 87 * 1.4 = 121.8, which the compound
		 * assignment truncates to 121; fasterGame restores 87.
		 */
		int tickTime = 	baseTickTime;
		
		int [] st = new int [500];
		
		int stepIndex = 0;

		/**
		 * Global running flag
		 * 
		 */
		boolean mRun = true;
		
		/**
		 * Main method - thread loop itself
		 * 
		 */
		public void run() 
		{
			oldTime = System.currentTimeMillis();

			Object locker = tdH.getLockObject();
			
			long t_call_0 = oldTime;
			
			mSurfaceHolder.setKeepScreenOn(true);

			monFlag = true;
			
			while (mRun)
			{
				if (!paused)
				{
					Canvas c = null;
					
					synchronized (locker) // locker TDH
					{
						// The tick and the paint both run under the lock with the same time value.
						int time = ++gameTime;

						tdH.doTick(time);
						
						try
						{
							c = mSurfaceHolder.lockCanvas();
							
							synchronized (mSurfaceHolder) // holder
							{
								tdH.paintBoard (c, time);
							}
						}
						finally
						{
							// Posting in finally keeps the surface from staying locked if painting
							// throws.
							if (c != null)
							{
								mSurfaceHolder.unlockCanvasAndPost(c);
							}
						}
					}

					newTime = System.currentTimeMillis();

					// oldTime is the planned start of the current tick. Example: oldTime 1000,
					// tick 87, now 1050 gives a 37 ms sleep and a next start of 1087. At now 1090
					// the result is -3, so the schedule resets to now and sleeps the 10 ms
					// minimum, dropping the lost time rather than catching up.
					sleepTime = oldTime + tickTime - newTime;

					if (sleepTime < 10)
					{
						oldTime = newTime;
						sleepTime = 10;
					}
					else
					{
						oldTime += tickTime;
					}

					try
					{
						// An interrupt only ends this sleep early; the loop continues.
						sleep(sleepTime); // just sleeping
					} 
					catch (InterruptedException ie)
					{
					}
				}
			}
			// Cleared once setRunning(false) has ended the loop.
			monFlag = false;
			long t_call = System.currentTimeMillis() - t_call_0;
		}

		void setRunning(boolean flg)
		{
            mRun = flg;
		}
		
		void slowerGame ()
		{
			// Acts only from the base rate, so repeated calls do not compound.
			if (tickTime == baseTickTime)
			{
				tickTime *= 1.4f;
			}
		}

		void fasterGame ()
		{
			if (tickTime > baseTickTime)
			{
				tickTime = baseTickTime;
			}
		}
		
		boolean isFastRate (){
			return tickTime == baseTickTime;
		}
		
	}

	/**
	 * 
	 * Specific code for game control buttons:
	 *  some effects + button response
	 */
	class GameControl implements View.OnTouchListener 
	{
		
		Button game_pause;
		Button game_rate;
		Button game_scale;
		Button game_sounds;
		Button game_help;
		
		View gc_container;
		
		
		/**
		 * True while the board is shrunk to the screen size.
		 */
		boolean smallScale = false;
		boolean mFlag;
		
		boolean sFlag = true;
		
		tdh.util.Context ctx;
		
		AnimationDrawable anm;
		
		/**
		 * Flipped on each rate button release; when true, fasterGame was the last call and the
		 * blinking animation is shown.
		 */
		boolean fastMode = false;

		public GameControl()
		{
			Button but = (Button)tdH.findViewById(R.id.game_pause);
			but.setOnTouchListener (this);
			
			game_pause = but;
			
			but = (Button)tdH.findViewById(R.id.game_slower);
			but.setOnTouchListener (this);
			
			game_rate = but;
			
			but = (Button)tdH.findViewById(R.id.game_scale_up);
			but.setOnTouchListener (this);

			game_scale = but;
			
			but = (Button)tdH.findViewById(R.id.game_sounds);
			but.setOnTouchListener (this);
			
			game_sounds = but;
			
			but = (Button)tdH.findViewById(R.id.game_help);
			but.setOnTouchListener (this);
			
			game_help = but;
			
			ctx = tdH.getGameContext();
			
			game_sounds.setBackgroundResource(R.drawable.button_soundon_normal);
			
			// The sound button starts dimmed to alpha 100 and disabled when both music and sounds
			// are off.
			if (ctx.isMusicOn() || ctx.isSoundsOn())
			{
				game_sounds.setEnabled(true);
				game_sounds.getBackground().setAlpha(255);
				sFlag = true;
			}
			else
			{
				game_sounds.setEnabled(false);
				game_sounds.getBackground().setAlpha(100);
				sFlag = false;
			}
			
            AnimationDrawable ad;
            BitmapDrawable bmd;
            Bitmap b = null;
            
            // Two frames that alternate every 500 ms and loop, shown on the rate button in fast
            // mode.
            ad = new AnimationDrawable();

            b = BitmapFactory.decodeResource(tdH.getResources(), R.drawable.button_fast_normal);

            bmd = new BitmapDrawable(b);
            
            ad.addFrame(bmd, 500);
			
            b = BitmapFactory.decodeResource(tdH.getResources(), R.drawable.button_sl_normal);

            bmd = new BitmapDrawable(b);
            
            ad.addFrame(bmd, 500);
            
            ad.setOneShot(false);
            
            anm = ad;
			
			game_rate.setBackgroundResource(R.drawable.button_fast_normal);

			gc_container = (View)tdH.findViewById(R.id.game_control);
		}
		
		public void setVisibility (int flag)
		{
			game_rate.setVisibility(flag);
			game_pause.setVisibility(flag);
			game_scale.setVisibility(flag);
			game_sounds.setVisibility(flag);
		}

		/**
		 * ACTION_DOWN shows a pressed image; ACTION_UP performs the action and shows the normal
		 * image. A res_id of 0 leaves the background as it is. Returning true consumes every
		 * event, including all touches while gameStopped is set.
		 */
		public boolean onTouch(View v, MotionEvent event) 
		{
			int id = v.getId();
			
			int act = event.getAction();
			
			int res_id = 0;
			
			if (gameStopped)
			{
				return true;
			}
			else
			{
				switch (id)
				{
					case R.id.game_pause: 
						if (act == MotionEvent.ACTION_DOWN)
						{
							res_id = paused ? R.drawable.button_play_pressed : R.drawable.button_pause_pressed;
						}
						else if (act == MotionEvent.ACTION_UP)
						{
							// Shared with the game loop, which stops ticking, and with
							// onTouchEvent, which ignores drags.
							paused = !paused;
							
							if (paused)
							{
								tdH.game_paused_label.setVisibility(View.VISIBLE);
								res_id = R.drawable.button_play_normal;
								ctx.pauseSounds();
								ctx.pauseMusic();
								
								game_help.setVisibility(View.VISIBLE);

							}
							else
							{
								tdH.game_paused_label.setVisibility(View.INVISIBLE);
								res_id = R.drawable.button_pause_normal;
								ctx.resumeSounds();
								ctx.resumeMusic();
								
								game_help.setVisibility(View.INVISIBLE);
							}
							
							// Scale and rate changes are disabled while the game is paused.
							game_scale.setEnabled(!paused);
							game_rate.setEnabled(!paused);

						}
					break;
					
					case R.id.game_slower: 
						if (act == MotionEvent.ACTION_DOWN)
						{
							res_id = R.drawable.button_fast_pressed;
						}
						else if (act == MotionEvent.ACTION_UP)
						{
							fastMode = !fastMode;
							
							if (!fastMode)
							{
								thread.slowerGame();
								res_id = R.drawable.button_fast_normal;
								
								anm.stop();
							}
							else
							{
								thread.fasterGame();
								v.setBackgroundDrawable(anm);
								anm.start();

								// Left at 0 so the animation set just above is not replaced.
								res_id = 0;
							}
						}
					break;
					
					case R.id.game_scale_up: 
						if (act == MotionEvent.ACTION_DOWN)
						{
							res_id = smallScale ? R.drawable.button_zoomin_pressed : R.drawable.button_zoomout_pressed; 
						}
						else if (act == MotionEvent.ACTION_UP)
						{
							
							smallScale = !smallScale;
							
							if (smallScale)
							{
								// Saves the current offset, shrinks the board, then shifts by the
								// negative offset so left and top return to 0; scaling up shifts
								// back by the same amounts.
								offset_y = getTop();
								offset_x = getLeft();
								
								decreaseScale ();
								
								offsetLeftAndRight(-offset_x);
								offsetTopAndBottom(-offset_y);
								
								invalidate();
								
								res_id = R.drawable.button_zoomin_normal;
							}
							else
							{
								increaseScale ();
								offsetLeftAndRight(offset_x);
								offsetTopAndBottom(offset_y);
								
								res_id = R.drawable.button_zoomout_normal;
							}
						}
					break;
					
					case R.id.game_sounds: 

						if (act == MotionEvent.ACTION_DOWN)
						{
							res_id = sFlag ? R.drawable.button_soundon_pressed : R.drawable.button_soundoff_pressed; 
						}
						else if (act == MotionEvent.ACTION_UP)
						{
							sFlag = !sFlag;
							
							if (sFlag)
							{
								res_id = R.drawable.button_soundon_normal;
								// Volume 1 or 0 toggles audio without changing the music and sound
								// settings checked in the constructor.
								ctx.setSoundsVolume(1);
								ctx.setMusicVolume(1);
							}
							else
							{
								res_id = R.drawable.button_soundoff_normal;
								ctx.setSoundsVolume(0);
								ctx.setMusicVolume(0);
							}
						}
					break;
					
					case R.id.game_help: 

						if (act == MotionEvent.ACTION_DOWN)
						{
							res_id = R.drawable.button_sl_pressed; 
						}
						else if (act == MotionEvent.ACTION_UP)
						{
							res_id = R.drawable.button_sl_normal;

							tdH.activateHelp(false, "", 0);
						}
							
					break;

				
				}
				
			}
			
			if (res_id != 0)
			{
				v.setBackgroundResource(res_id);
			}

			return true;
		}	

	}		
	
	/**
	 * Maps a double tap to mouseClicked(true) and a confirmed single tap to mouseClicked(false).
	 * onDown returns true so the detector keeps following the gesture.
	 */
	class Toucher extends GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onDoubleTap( MotionEvent e)
		{
			tdH.mouseClicked(true,e.getX(), e.getY()); 
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
	    public boolean onSingleTapConfirmed(MotionEvent e)
		{
			tdH.mouseClicked(false, e.getX(), e.getY());				
			return true;
	    }
	}
	
	/**
	 * Mouse movement event listener (touch screen)
	 * 
	 */	
	public boolean onTouchEvent(MotionEvent e) 
	{
		int action = e.getAction();

		// While paused, touches are consumed but ignored.
		if (!paused)
		{
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					xs = e.getX();
					ys = e.getY();
					mct = 0;
				break;

				case MotionEvent.ACTION_MOVE:
					mv = true;
					dx = (int)(e.getX() - xs); 
					dy = (int)(e.getY() - ys);
					
					mct++;
					
					int y0 = getTop(); 					
					int x0 = getLeft(); 
					
					int xl = tdH.boardWidth; 
					int yl = tdH.boardHeight;
					
					// Keep the board inside the screen bounds
					if (dx < 0)
					{
						// Dragging left keeps the board's right edge, x0 + boardWidth + dx, at or
						// beyond the screen width. Example: x0 -100, boardWidth 1200, width 1080,
						// dx -50 gives 1050, so dx becomes 1080 + 100 - 1200 = -20. Dragging right
						// stops the left edge at 0.
						if (dx + x0 + xl < metrics.widthPixels)
						{
							dx = metrics.widthPixels - x0 - xl;
						}
					}
					else
					{
						if (dx + x0 > 0)
						{
							dx = - x0;
						}
					}
					
					if (dy < 0)
					{
						if (dy + y0 + yl < metrics.heightPixels)
						{
							dy = metrics.heightPixels - y0 - yl;
						}
					}
					else
					{
						if (dy + y0 > 0)
						{
							dy = - y0;
						}
					}
					
					offsetLeftAndRight(dx);
					offsetTopAndBottom(dy);
					invalidate();

				break;
				
				case MotionEvent.ACTION_UP:
					
					// A release with no move, or with only a tiny short drag, counts as a tap.
					if (!mv || (Math.abs(dx) < 3	&& Math.abs(dy) < 3 && mct < 8))
					{
						// While ts is visible, a tap hides it and clears the highlight instead of
						// clicking.
						if (tdH.ts.getVisibility() == View.INVISIBLE)
						{
							tdH.mouseClicked(true,e.getX(), e.getY());	
						}
						else
						{
							tdH.ts.setVisibility(View.INVISIBLE);
							tdH.unHighLighHex();
						}
					}	
					
					mv = false;
					mct = 0;
					
				break;
			}
		}

		return true;
	}
}
