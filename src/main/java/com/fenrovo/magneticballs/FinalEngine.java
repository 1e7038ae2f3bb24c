/*
 * Runs an OpenGL live wallpaper that lays out a flat grid of balls at a depth set in the settings,
 * lifts and recolors them on touch, and renders them through a Points object. checkChangedSettings
 * compares each cached field with FinalSettings and rebuilds only what changed: the grid, point
 * size, particle texture, ball colors, background sampling or color scheme. generateGrid grows the
 * grid outward from a middle ball until balls leave the visible area. It fills a temporary
 * Hashtable keyed by column and row so link can wire each ball's eight neighbours, then drops the
 * table, and later lookups walk those links from the middle ball. init must run first, since
 * generateGrid and setPointSize do nothing until initialized is set.
 */
package com.fenrovo.magneticballs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;

import com.fenrovo.glwallpaper.GLWallpaperEngine;
import com.fenrovo.glwallpaper.GLWallpaperHelper;
import com.fenrovo.opengl.Image;
import com.fenrovo.opengl.OpenGLSettings;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;
import com.kaleghis.game.Util;

import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

public class FinalEngine extends GLWallpaperEngine  {
	public FinalSettings s;
	public FinalHelper h;
	
	public Points points;
	/**
	 * Starting values of -1 or Integer.MIN_VALUE make checkChangedSettings normally treat each of
	 * these settings as changed on its first pass, so it applies them.
	 */
	public int particle=-1;
	/**
	 * Absolute index of the last outermost row or column created, so the grid is treated as
	 * spanning -maxRow..maxRow by -maxCol..maxCol in findClosest, loadBg and the touch
	 * contamination radius.
	 */
	public int maxRow;
	public int maxCol;
	public Ball middle;
	public float gridZ;
	public float gridCellSize;
	public int gridDistance = -1;
	public int pointDistance = -1;
	public int pointSize = -1;
	public int colorScheme;
	public int[] touchColors;
	public int liftSpeed = -1;
	public int gravity = -1;
	public int ballColor = Integer.MIN_VALUE;
	public boolean colorBleed;
	public int liftSteps = 5;
	public boolean liftOnce = false;
	public String bgPath;
	/**
	 * Holds balls keyed "c<col>r<row>" only while generateGrid runs; once it is null, getByMatrix
	 * walks neighbour links from middle instead.
	 */
	public Hashtable<String, Ball> index;
	public int contaminationColor;
	/**
	 * How long, in milliseconds, a lifted ball hovers at its peak; checkChangedSettings sets it to
	 * floatTime/100*5000, so a setting of 50 gives 2500 ms.
	 */
	public float floatTime = 1000;
	
	@Override
    public void start(Context context) {
    	registerSettings(new FinalSettings(context));
    	registerHelper(new FinalHelper(context));
        super.start(context);
        farZ = 1000;
    }
    
    @Override
    public void registerSettings(OpenGLSettings settings)
    {
    	this.s = (FinalSettings)settings;
    	super.registerSettings(settings);
    }
    
    @Override
    public void registerHelper(GLWallpaperHelper helper)
    {
    	this.h = (FinalHelper)helper;
    	super.registerHelper(helper);
    }
   
    @Override
    public void init(GL10 gl) {	
    	// The guard makes the GL state setup and the Points creation happen once per engine.
    	if (!initialized)
    	{
	    	super.init(gl);
	    	Log.d("magneticballs","initing");
	    	gl.glShadeModel(GL10.GL_SMOOTH);
	    	gl.glClearDepthf(1.0f);	
	    	gl.glEnable(GL10.GL_ALPHA_TEST);
	    	gl.glEnable(GL10.GL_BLEND);
	    	// The source factor is GL_ONE, so blending expects textures whose colors are already
	    	// multiplied by alpha.
	    	gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);  
	    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    	// Color components of 0..255 are scaled to the 0..1 range GL expects.
	    	gl.glClearColor((float)Color.red(s.bgColor)/255, (float)Color.green(s.bgColor)/255,(float)Color.blue(s.bgColor)/255,1.0f);
	    	
	    	// pointSize is still -1 here on the first init, because setPointSize only acts once
	    	// initialized is true; it later sets points.maxSize.
	    	points = new Points(pointSize, this);
	    	benchmark=false;
	    	initialized=true;
	    	Log.d("magneticballs","inited");
    	}
    }
    
    public void generateGrid()
    {	    	
    	if (initialized)
    	{
	    	Log.d("magneticballs","generating grid");
	    	
	    	// Clearing bgPath lets the next settings check see a difference and sample the
	    	// background again onto the new balls.
	    	bgPath="";
	    	gridDistance = s.gridDistance;
			pointDistance = s.pointDistance;	    	
	    	
	    	// Grid depth grows with the setting: gridDistance 0 gives z = -4, 50 gives -11.5, 100
	    	// gives -19.
	    	gridZ = 4 + ((float)gridDistance/100) * 15;
	    	// pointDistance 50 gives 0.1*0.5+0.035 = 0.085, scaled by |1-aspect|; the world gap is
	    	// this times gridZ, so spacing grows with depth.
	    	gridCellSize = Math.abs((.1f * ((float)pointDistance/100) + .035f) * (1-aspect));
	    	removeSprites(Ball.class);
	    	index = new Hashtable<String, Ball>();
	    	Ball middle = new Ball();
	    	middle.z = -gridZ;
	    	middle.x = 0;
	    	middle.y = 0;
	    	middle.row = 0;
	    	middle.col = 0;
	    	middle.init(this);
	    	// Rows are grown from the middle first, then the columns, and each ball added to a
	    	// column grows its own row both ways, which fills the whole visible grid.
	    	generateGridRow(middle,1);
	    	generateGridRow(middle,-1);
	    	generateGridColumn(middle,1);
	    	generateGridColumn(middle,-1);
	    	sprites.add(middle);
	    	index.put("c" + middle.col + "r" + middle.row, middle);
	    	// link looks neighbours up in index, so it has to run after every ball is generated
	    	// and before index is cleared.
	    	for(Sprite sprite: sprites)
		    	if (sprite instanceof Ball)
					((Ball)sprite).link();
	    	this.middle = middle;
	    	// With index gone, getByMatrix resolves positions by walking links from this.middle.
	    	index.clear();
	    	index = null;
	    	
	    	// The particle count equals the number of Ball sprites just built.
	    	points.setParticleCount(spriteCount());
    	}
    }
    
    /**
     * Walks vertically; direction is +1 or -1. The loop runs until the last created ball
     * is off screen, and that ball is not added. Each added ball grows its own row both ways.
     */
    public void generateGridColumn(Ball startBall, int direction)
    {
    	float gap = gridCellSize * gridZ;
    	Ball anchor = startBall;
    	Ball lastBall = startBall;
    	
    	// anchor advances even when the new ball is invisible, so the next check fails and the
    	// walk ends one step past the edge.
    	while (isVisible(anchor))
    	{
    		Ball anchorNew = new Ball();
    		anchorNew.z = -gridZ;
    		anchorNew.x = anchor.x;
    		anchorNew.y = anchor.y + gap * direction;
    		anchorNew.col = anchor.col;
    		anchorNew.row = anchor.row + direction;
    		anchorNew.init(this);
    		
    		if (isVisible(anchorNew))
    		{
    			lastBall = anchorNew;
    			sprites.add(lastBall);
    	    	index.put("c" + lastBall.col + "r" + lastBall.row, lastBall);
    			// Overwritten on every added ball, so it ends as the row index farthest from the
    			// middle.
    			maxRow = Math.abs(lastBall.row);
    			generateGridRow(lastBall,1);
    			generateGridRow(lastBall,-1);
    			
    		}
    		
    		anchor = anchorNew;
    	}
    }
    
    /**
     * Walks horizontally; direction is +1 or -1. It stops after the first ball that is
     * not visible.
     */
    public void generateGridRow(Ball startBall, int direction)
    {
    	float gap = gridCellSize * gridZ;
    	Ball anchor = startBall;
    	Ball lastBall = startBall;
    	
    	while (isVisible(anchor))
    	{
    		Ball anchorNew = new Ball();
    		anchorNew.z = -gridZ;
    		anchorNew.y = anchor.y;
    		anchorNew.x = anchor.x + gap * direction;
    		anchorNew.row = anchor.row;
    		anchorNew.col = anchor.col + direction;
    		anchorNew.init(this);
    		
    		// Visibility here uses the coordinate overload with zero size arguments rather than
    		// the Ball overload used for columns.
    		if (isVisible(anchorNew.x, anchorNew.y, anchorNew.z, 0, 0))
    		{
    			lastBall = anchorNew;
    			sprites.add(lastBall);
    	    	index.put("c" + lastBall.col + "r" + lastBall.row, lastBall);
    			maxCol = Math.abs(lastBall.col);
    		}
    		
    		anchor = anchorNew;
    	}	
    }
    
    public void setPointSize()
    {
    	if (initialized)
    	{
    		// Maps the setting 0..100 onto a maximum size of 20..250; for example 50 gives
    		// 20+0.5*230 = 135.
    		points.maxSize = 20 + ((float)s.pointSize/100) * 230;
    		pointSize = s.pointSize;
    	}
    }
    
    @Override
    public void setSize(GL10 gl, int width, int height) {
    	super.setSize(gl, width, height);  
    	// A new orientation changes the aspect and the visible area, so the grid is rebuilt to
    	// fit.
    	if (orientationChanged)
    	{
    		Log.d("magneticballs","orientation changed");
    		generateGrid();
    	}
    }
    
	@Override
	public void tick()
	{
		super.tick();
	}

	@Override
	public void draw(GL10 gl) {		
		super.draw(gl);	
		// The clear color is set again every frame, so a background color change shows without
		// re-running init.
		gl.glClearColor(Color.red(s.bgColor)/255.0f, Color.green(s.bgColor)/255.0f,Color.blue(s.bgColor)/255.0f,1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);			
		points.draw(gl);	
	}
	
	public void setColorScheme()
	{
		colorScheme = s.colorScheme;
		// touchColors is either a one-element scheme code or a palette of real colors; touch tells
		// them apart by length.
		touchColors = FinalHelper.getColorScheme(colorScheme);
	}

	public void setColorBleed()
	{
		colorBleed = s.colorBleed;	
		
		for (Sprite sprite: sprites)
	    	if (sprite instanceof Ball)
	    		((Ball)sprite).bleed = colorBleed;
	}

	@Override
    public void checkChangedSettings(GL10 gl)
    {
		super.checkChangedSettings(gl);	
		
    	if (colorBleed != s.colorBleed)
    		setColorBleed();   	

    	if (liftSpeed != s.liftSpeed)
    		liftSpeed = s.liftSpeed;

    	if (gravity != s.gravity)
    		gravity = s.gravity;
    	
    	// Either distance changing rebuilds the grid; generateGrid copies both values, so this
    	// condition clears afterwards.
    	if ((gridDistance != (s.gridDistance)) || (pointDistance != s.pointDistance))
    	{
    		Log.d("magneticballs","settings changed, re-generate");
    		generateGrid();
    	}
    	
    	if (pointSize != s.pointSize)
    		setPointSize();
    	
    	if (s.ballColor != ballColor)
    		setBallColors();
    	
    	if (s.particle != particle)
    		loadParticle(gl);
    	    	
    	if (bgPath != s.bgPath)
    		loadBg();

    	if (colorScheme != s.colorScheme)
    		setColorScheme();
    	
    	// Recomputed on every check, not only when the setting changes.
    	floatTime = s.floatTime/100f * 5000f;
    	
    	// liftSteps is the number of neighbour rings a touch lift spreads through.
    	liftSteps = s.liftNeighbors;
    }
    
    public void setBallColors()
    {   	
    	if (spriteCount() > 0)
    	{
    		ballColor = s.ballColor;
    		// Both color and destColor are set, so tick has no fade to run and the reset shows at
    		// once.
    		synchronized(this)
    		{
    	    	for (Sprite sprite: sprites)
    		    	if (sprite instanceof Ball)
    		    	{
    		    		((Ball)sprite).color = ballColor;
    		    		((Ball)sprite).destColor = ballColor;
    		    	}
    		}
    	}
    }
    
    public void loadParticle(GL10 gl)
    {
    	particle = s.particle;    	
		// One Plane is built from the chosen drawable and shared by every sprite, and Points draws
		// with its texture.
		Plane p = new Plane(gl, new Image(FinalHelper.getDrawableId(particle),.1f,.1f,Bitmap.Config.ARGB_8888), this);		
		points.texture = p.texture;

    	for (Sprite b : sprites)
    		b.plane=p;
    }

    @Override
    public void touch(float x, float y) {
    	// A fully random color is the default, which is what the ALL_COLORS code and a null scheme
    	// keep.
    	contaminationColor = Color.rgb(rand.nextInt(256),rand.nextInt(256),rand.nextInt(256));
		// A single entry is a scheme code (light colors or grayscale), not a color
		if (touchColors != null)
		if (touchColors.length==1){
			int c = touchColors[0];
			if (c==FinalHelper.GRAYSCALE)
			{
				int color = rand.nextInt(256);
				contaminationColor = Color.rgb(color,color,color);
			}
			else if (c==FinalHelper.LIGHT_COLORS)
			{
				int r;
				int g;
				int b;		
				do{
					r = rand.nextInt(256);
					g = rand.nextInt(256);
					b = rand.nextInt(256);
				}
				while (r+g+b<255);
				contaminationColor = Color.rgb(r,g,b);
			}
		}
		else
		{
			contaminationColor = touchColors[rand.nextInt(touchColors.length)];
		}
	}
    
    @Override
    public void swipe(float x, float y) {
    }
    
    @Override
	public void down(float x, float y) {
		Ball ball;
		if (points != null)
		if (points.initialized)
		if ((ball = findClosest(x,y)) != null)
		if ((liftOnce && ball.zDir == 0) || !liftOnce)
		{
			if (s.changeColors)
			{
				ball.setColor(contaminationColor);
				ball.color = contaminationColor;
				// The contamination chain length is the smaller grid half-size, so it cannot
				// outrun the shorter axis.
				ball.contaminate(Math.min(maxRow, maxCol));				
			}
			// liftSpeed 50 gives a starting velocity of 0.5*0.2 = 0.1, passed through liftSteps
			// rings of neighbours.
			ball.lift(liftSteps, (liftSpeed/100f)*.2f);			
		}	
	}
    
    
    @Override
    public void setOffset(float x, float y) {
    }
    
    @Override
    public void doubleTap(float x, float y) {  	
    	// Resets every ball to the base color and clears bgPath so the next settings check samples
    	// the background again.
    	setBallColors();
    	bgPath = "";
    }

    public void loadBg(){
    	try{
	    	bgPath = s.bgPath; 
	    	if (!bgPath.equals("") && bgPath != null)
	    	{
			      BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			      // Decodes at a quarter of the width and height to keep the bitmap small.
			      bmpFactoryOptions.inSampleSize = 4;
			      Bitmap bgImg = BitmapFactory.decodeFile(bgPath,bmpFactoryOptions);	   
			      
			      if (bgImg!=null)
			      {
				      int cropWidth;
				      int cropHeight;	
				      float prop = ((float)bgImg.getWidth()/bgImg.getHeight());
				      // The center crop matches the screen shape: for a 1000x500 image with aspect
				      // 0.5, prop 2 > 0.5, so the crop keeps the full height at 250x500.
				      if (prop>aspect)
				      {
				    	  cropHeight = bgImg.getHeight();
				    	  cropWidth = (int)(bgImg.getHeight() * aspect);
				      }
				      else
				      {
				    	  cropWidth = bgImg.getWidth();
				    	  cropHeight = (int)(bgImg.getWidth() * ((float)this.height/this.width));
				      }
	
				      Bitmap cropImg = Bitmap.createBitmap(bgImg, (bgImg.getWidth()-cropWidth)/2, (bgImg.getHeight()-cropHeight)/2, cropWidth, cropHeight);
				      // The crop is split into 2*maxCol+1 columns and 2*maxRow+1 rows, one cell
				      // per ball.
				      float colW = (float)cropImg.getWidth()/(maxCol*2+1);
				      float rowH = (float)cropImg.getHeight()/(maxRow*2+1);
				      // The bitmap row is maxRow-r, so the top grid row (r = maxRow) samples the
				      // top of the image.
				      for (int c=-maxCol;c<=maxCol;c++)
				    	  for (int r=maxRow; r>=-maxRow; r--)
				    		  getByMatrix(r,c).setColor(getColor(cropImg, c+maxCol,maxRow-r,colW,rowH));
				      cropImg.recycle();
			      }
			      else
			      {
			    	  // An undecodable path is cleared and saved so it is not attempted on every
			    	  // settings check.
			    	  s.bgPath = "";
			    	  bgPath = "";
			    	  s.save(); 
			      }
	    	 }    	
    	}
    	catch (Exception e)
    	{
		    	  s.bgPath = "";
		    	  bgPath = "";
		    	  s.save();    		
    	}
    }

    
    /**
     * Averages the pixels in one cell, clipped to the bitmap; the bounds are inclusive, so a 10x10
     * cell reads up to 11x11 pixels. If no pixel falls inside, it returns black.
     */
    public int getColor(Bitmap bmp, int col, int row, float colW, float rowH)
    {
    	int count = 0;
    	int rS = 0;
    	int gS = 0;
    	int bS = 0;    	
    	int startX = (int)(col * colW);
    	int startY = (int)(row * rowH);
    	for (int x=0;x<=colW;x++)
    		for (int y=0;y<=rowH;y++)
    		{
    			int fX = startX+x;
    			int fY = startY+y;
    			if (fX<bmp.getWidth() && fY<bmp.getHeight())
    			{
    				count++;
    				int px = bmp.getPixel(fX, fY);
    				rS+=Color.red(px);
    				gS+=Color.green(px);
    				bS+=Color.blue(px);
    			}    				
    		}
    	
    	if (count > 0)
    	{
    		rS /= count;
    		gS /= count;
    		bS /= count;
    	}

    	return Color.rgb(rS,gS,bS);
    }

    /**
     * Maps x and y in 0..1 to grid indices: (0.5, 0.5) gives row 0, col 0, the middle ball; (1, 0)
     * gives row maxRow, col maxCol, the top right corner.
     */
    public Ball findClosest(float x, float y)
    {
    	return getByMatrix(Math.round((1 - y - 0.5f) * 2 * maxRow), Math.round((x - 1 + 0.5f) * 2 * maxCol));
    }
    
    public Ball getByMatrix(int row, int col)
    {
    	if (index != null)
    		return index.get("c" + col + "r" + row);
    	else
    		return middle.get(col,row);
    }
    
    public int spriteCount()
    {
    	int count = 0;
    	for(Sprite b : sprites)
    		if (b instanceof Ball)
    			count++;
    	
    	// Counts only Ball sprites; any other sprite types are skipped.
    	Log.d("binary","bd count: " + count);
    	return count;
    }

    //One ball of the grid; it also controls its own movement and color
    public class Ball extends Sprite
    {
    	public int row;
    	public int col;
    	/**
    	 * The eight neighbours set by link; an edge ball has null for each missing side.
    	 */
    	public Ball n;
    	public Ball ne;
    	public Ball e;
    	public Ball se;
    	public Ball s;
    	public Ball sw;
    	public Ball w; 
    	public Ball nw;
    	/**
    	 * Rest position that bouncing and gravity return the ball to.
    	 */
    	public float xOrig;
    	public float yOrig;
    	public float zOrig;
    	public float xAcc;
    	public float yAcc;
    	public float zAcc;
    	public float xDest;
    	public float yDest;
    	public float zDest;
    	/**
    	 * The previous z, compared with z and zNext in tick to detect the top of a lift.
    	 */
    	public float zPrev;
    	public float zNext;
    	public float xDir;
        public float yDir;
        public float zDir;
    	public float startLift;
    	public float newLift;
    	public boolean floating;
    	/**
    	 * Long.MIN_VALUE marks that no hover is running, though the field starts at 0.
    	 */
    	public long floatTimeStart;
    	/**
    	 * Counts the ticks spent hovering; past 1500 the hover is ended.
    	 */
    	public int ticker;
    	
    	public boolean bleed = true;
    	public int color = ballColor;
    	public int destColor = ballColor;
    	
    	public Ball() {
    		// Each new ball takes the current bleed setting.
    		bleed = FinalEngine.this.s.colorBleed;
    	}    	
    	
    	/**
    	 * x, y and z must be set before this call, since they become both the rest position and
    	 * the destination.
    	 */
    	public void init(FinalEngine engine)
    	{
    		color = ballColor;
    		destColor = ballColor;
    		registerEngine(engine);
    		xOrig = x;
    		yOrig = y;
    		zOrig = z;
    		xDest = x;
    		yDest = y;
    		zDest = z;
    	}
    	
    	public void link()
    	{
    		// Neighbour lookups go through getByMatrix, so during generateGrid they read index.
    		n = getByMatrix(row+1, col);
    		ne = getByMatrix(row+1, col+1);
    		e = getByMatrix(row, col+1);
    		se = getByMatrix(row-1, col+1);
    		s = getByMatrix(row-1, col);
    		sw = getByMatrix(row-1, col-1);
    		w = getByMatrix(row, col-1);
    		nw = getByMatrix(row+1, col-1);
    		
    	}

    	public void setColor(final int c)
    	{
    		// Only the target changes; tick fades color toward it.
    		destColor = c;
    	}
    	
    	/**
    	 * With liftSteps 5 and startAmount 0.1, level 5 gives 6/6*0.1 = 0.1, a direct neighbour at
    	 * level 4 gets 5/6*0.1 ≈ 0.083, and a diagonal one gets half that.
    	 */
    	public void lift(int level, float startAmount)
    	{
    		if (!FinalEngine.this.s.reverseLift)
    		newLift = (level+1)/((float)liftSteps+1)*startAmount;
    		else
    		newLift = -1*startAmount*((level+1)/((float)liftSteps+1));
    		
    		// A ball only takes a stronger push than it already has, so overlapping waves never
    		// slow it and the recursion stops at balls already reached.
    		if ((!FinalEngine.this.s.reverseLift && newLift > zDir) || (FinalEngine.this.s.reverseLift && newLift < zDir))
    		{
	    		zDir = newLift;
	    		if (level>0)
	    		{
	    			if (n != null)
	    				n.lift(level-1, startAmount);
	    			if (e != null)
	    				e.lift(level-1, startAmount);
	    			if (w != null)
	    				w.lift(level-1, startAmount);
	    			if (s != null)
	    				s.lift(level-1, startAmount);
	    			if (ne != null)
	    				ne.lift(level-1,startAmount*.5f);
	    			if (se != null)
	    				se.lift(level-1,startAmount*.5f);
	    			if (sw != null)
	    				sw.lift(level-1,startAmount*.5f);
	    			if (nw != null)
	    				nw.lift(level-1,startAmount*.5f);
	    		}
    		}   			

    	}
    	

    	

    	public void contaminate()
    	{
    		contaminate(0);
    	}
    	
    	/**
    	 * Picks one of nine cases, where the ninth is no neighbour. Radius -1 blends the
    	 * neighbour's target halfway toward this ball's; otherwise the neighbour copies this
    	 * target and goes on with radius-1. A miss still uses up one step of the radius.
    	 */
    	public void contaminate(int radius)
    	{
    		Ball b;
    		switch(rand.nextInt(9)) {
    		case 0:
    			b = n;
    			break;
    		case 1:
    			b = ne;
    			break;
    		case 2:
    			b = e;
    			break;
    		case 3:
    			b = se;
    			break;
    		case 4:
    			b = s;
    			break;
    		case 5:
    			b = sw;
    			break;
    		case 6:
    			b = w;
    			break;
    		case 7:
    			b = nw;
    			break;
    		default: b = null;
    		}

    		if (b != null && b != this)
    		{
    			if (radius == -1)
    				b.setColor(Util.colorTransition(destColor,b.destColor,.5f));
    			else
    			{
    				b.setColor(destColor);
    				if (radius > 0)
    					b.contaminate(radius-1);
    			}
    		}
    		else if (radius > 0)
    			contaminate(radius-1);
    	}
    	
    	/**
    	 * Steps one link at a time toward the target, diagonally first; reaching a missing
    	 * neighbour throws, and the catch returns null.
    	 */
    	public Ball get(int col, int row)
    	{
    		try
    		{
	    		if (col == this.col && row == this.row)
	    			return this;
	    		if (col < this.col && row > this.row)
	    			return nw.get(col, row);
	    		if (col < this.col && row == this.row)
	    			return w.get(col, row);
	    		if (col < this.col && row < this.row)
	    			return sw.get(col, row);
	    		if (col == this.col && row < this.row)
	    			return s.get(col, row);
	    		if (col > this.col && row < this.row)
	    			return se.get(col, row);
	    		if (col > this.col && row == this.row)
	    			return e.get(col, row);
	    		if (col > this.col && row > this.row)
	    			return ne.get(col, row);
	    		if (col == this.col && row > this.row)
	    			return n.get(col, row);
    		}
    		catch (Exception e)
    		{
    			
    		}
    		return null;
    	}
    	    	
		@Override
		public void tick() {
			// Each tick moves the color 6% toward the target.
			color = Util.colorTransition(color,destColor,.06f);
			// With bleed on, a ball blends into a random neighbour on about one tick in ten.
			if (bleed && rand.nextFloat() > .9f)
				contaminate(-1);
			
			zNext = z+(zDir*tf);
			
			// A hover starts at the top of a lift: velocity has turned, z is at a local extreme
			// and the ball is still away from its rest z. The test is mirrored for reverse lift.
			if (((zDir<=0 && (zNext <= z && z >= zPrev && (z>zOrig)) && !FinalEngine.this.s.reverseLift)) 
					|| ((zDir>=0 && (zNext >= z && z <= zPrev && (z<zOrig)) && FinalEngine.this.s.reverseLift)))
			{
				if (floatTimeStart == Long.MIN_VALUE)
					floatTimeStart = SystemClock.uptimeMillis();
				floating = true;
				if (ticker > 1500)
				{
					floating = false;
					floatTimeStart = Long.MIN_VALUE;
				}
			}
			else
			{
				floatTimeStart = Long.MIN_VALUE;
				floating = false;
			}
			
			// While the hover lasts for floatTime ms, position stays frozen and only ticker grows;
			// otherwise the ball moves.
			if (!(floatTimeStart+floatTime > SystemClock.uptimeMillis() && floating))
			{
				ticker = 0;
				zPrev = z;				
				x += (xDir*tf);
				y += (yDir*tf);
				z = zNext;
				if (!FinalEngine.this.s.reverseLift)
				{
					if (z <= zOrig)
					{
						z = zOrig;
						// On reaching rest the velocity flips, scaled by the bounce percent
						// (bounce 50 turns -0.2 into 0.1), and it is zeroed below 0.05.
						zDir = Math.abs(zDir)*FinalEngine.this.s.bounce/100;
						if (zDir<0.05f)					
							zDir= 0;
					}
					else if (zDir!=0)
					{
						// Gravity 100 at tf 1 removes 0.02 per tick; once velocity reaches -5,
						// half that amount is added back each tick.
						if (zDir>-5)
							zDir = zDir-(gravity/100f)*0.02f*tf;
						
						if (zDir<=-5)
							zDir = zDir+(gravity/100f)*0.02f*.5f*tf;
					}
				}
				else
				{
					if (z >= zOrig)
					{
						z = zOrig;
						zDir = -Math.abs(zDir)*FinalEngine.this.s.bounce/100;
							if (zDir>-0.05f)					
								zDir= 0;
					}
					else if (zDir!=0)
					{
						if (zDir<5)
							zDir = zDir+(gravity/100f)*0.02f*tf;
						
						if (zDir>=5)
							zDir = zDir-(gravity/100f)*0.02f*.5f*tf;
					}			
				}
			}
			else
				ticker++;
		}

        @Override
        public void draw(GL10 gl) {
        	gl.glLoadIdentity();
		  	// The ball is placed relative to the engine's current offset.
		  	gl.glTranslatef(x-engine.realOffsetX, y-engine.realOffsetY, z);
		  	plane.setColor(color);
		  	plane.draw(gl);
        }
    }
}
