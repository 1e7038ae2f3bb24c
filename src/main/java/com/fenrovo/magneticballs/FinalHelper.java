/*
 * Holds the static lookup tables behind the wallpaper settings: particle names with their drawable
 * ids in matching order, and color scheme names with each scheme's palette or code. FinalEngine
 * resolves particles through getDrawableId and touch colors through getColorScheme, and
 * setPosition selects a spinner entry; an index out of range falls back to the first entry.
 */
package com.fenrovo.magneticballs;

import android.content.Context;
import android.graphics.Color;
import android.widget.Spinner;

import com.fenrovo.glwallpaper.GLWallpaperHelper;

public class FinalHelper extends GLWallpaperHelper {
	public FinalHelper(Context context) {
		super(context);
	}

	/**
	 * These three codes come back as one-element arrays, which FinalEngine.touch reads as a code
	 * rather than a color.
	 */
	public static final int ALL_COLORS=0;
	public static final int LIGHT_COLORS=1;
	public static final int GRAYSCALE=2;
	
	public static String[] getDrawableStrings()
	{
    	// Names are listed in the same order as getDrawableValues, so index i labels drawable i.
    	return new String[]{"Ball","Pyramid","Square","Cross Stitch","Token","Fuzz","Thin Star","Dollar","At","Star","Heart"};
	}
	
	public static int[] getDrawableValues()
	{
    	return new int[]{R.drawable.ball,R.drawable.pyramid,R.drawable.square,R.drawable.cross_stitch,R.drawable.coin,R.drawable.fuzz,R.drawable.thinstar,R.drawable.dollar,R.drawable.at,R.drawable.star,R.drawable.heart};
	}
	
	public static int getDrawableId(int drawableIndex)
	{
		int[] values = getDrawableValues();
		// Any index outside the array, including negatives, gives the first drawable.
		if (drawableIndex >= values.length || drawableIndex <= -1)
			return values[0];
		else
			return values[drawableIndex];		
			
	}
	
	public static String[] getColorSchemeStrings()
	{
    	return new String[]{"All Colors","Light Colors","Grayscale","Base Colors", "Pastel Colors", "Blue-Yellow-Green"};
	}
	
	public static int[] getColorScheme(int index)
	{
		switch(index) {
		case ALL_COLORS:
			return new int[] {ALL_COLORS};
		case LIGHT_COLORS:
			return new int[] {LIGHT_COLORS};
		case GRAYSCALE:
			return new int[] {GRAYSCALE};
		case 3:
			return new int[] {Color.RED,Color.GREEN,Color.BLUE,Color.YELLOW,Color.MAGENTA,Color.CYAN};
		case 4:
			return new int[] {0xffff7bf1,0xff8e7bff,0xff5ecbfe,0xff5efec0,0xffc4fe5e,0xfff8fe5e,0xffff443b};
		case 5:
			return new int[] {Color.GREEN, Color.BLUE, Color.YELLOW, 0xff88ff00, 0xff0088ff, 0xff00ff88};
		// Unknown indices behave like ALL_COLORS, giving a fully random color.
		default:
			return new int[] {ALL_COLORS};
		}
	}
	
	public static void setPosition(Spinner spinner, String[] values, int index)
	{
		if (index > -1 && index < values.length)
			spinner.setSelection(index);
		else
			spinner.setSelection(0);
	}
}
