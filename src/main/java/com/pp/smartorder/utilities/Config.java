/*
 * Holds a fixed request address and a helper that rescales a bitmap to fit a size limit.
 */
package com.pp.smartorder.utilities;

import android.graphics.Bitmap;

public class Config
{
	public static String get_url="http://smartorder.example/counter/acts.php?";
	
	// Scales the bitmap so that its longer side equals maxSize, keeping the aspect ratio
	public static Bitmap resizeBitmap(Bitmap srcBmp, int maxSize) 
	{
		// A zero or negative maxSize returns the source bitmap itself, without scaling.
		if (maxSize>0)
		{
		    float ratio = (float)srcBmp.getWidth()/srcBmp.getHeight();
		    int newWidth;
		    int newHeight;
	
		    // Example: a 200x400 image gives ratio 0.5, so maxSize 100 yields 50x100. A square
		    // image takes the else branch.
		    if(ratio < 1.0f)
		    {
		        newHeight = maxSize;
		        newWidth = (int)(maxSize*ratio);
		    }
		    else
		    {
		        newWidth = maxSize;
		        newHeight = (int)(maxSize/ratio);
		    }
	
		    return Bitmap.createScaledBitmap(srcBmp,
                    newWidth,
                    newHeight,
                    true);
		}
		return srcBmp;
	}

}
