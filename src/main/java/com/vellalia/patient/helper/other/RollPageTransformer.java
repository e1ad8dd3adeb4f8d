package com.vellalia.patient.helper.other;

import android.support.v4.view.ViewPager;
import android.view.View;

public class RollPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;
	@Override
	public void transformPage(View page, float position) {
		
		int pageWidth = page.getWidth();  
        if (position < -1) { // [-Infinity,-1)  
            // This page is way off-screen to the left.  
            page.setAlpha(0);  
  
        } else if (position <= 0) { // [-1,0]  
            // Use the default slide transition when moving to the left page  
            page.setAlpha(1);  
            page.setTranslationX(0);
  
        } else if (position <= 1) { // (0,1]  
              // Alpha falls linearly with position, so 0.5 gives alpha 0.5 and 1 gives a fully
              // transparent page.
              float alphaFactor = 1-position;
              page.setAlpha(alphaFactor);  
              // Shifting left by pageWidth * position cancels the normal slide, so the incoming
              // page fades in place instead of sliding in.
              float translationFac = -pageWidth * position;  
              page.setTranslationX(translationFac); 
            
        } else { // (1,+Infinity]  
            // This page is way off-screen to the right.  
            page.setAlpha(0);  
        }  
	}

}
