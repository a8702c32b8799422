/*
 * A ViewPager that ignores swipes and key paging unless swipeEnabled is true. The field starts
 * false and the constructor does not set it, so by default pages change only from code.
 */
package com.music.lite.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class NoSwipeViewPager extends ViewPager {
   public boolean swipeEnabled;

   public final boolean getSwipeEnabled() {
      return this.swipeEnabled;
   }

   public final void setSwipeEnabled(boolean swipeEnabled) {
      this.swipeEnabled = swipeEnabled;
   }

   public NoSwipeViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public boolean onTouchEvent(MotionEvent ev) {
      return this.swipeEnabled?super.onTouchEvent(ev):false;
   }

   public boolean executeKeyEvent(KeyEvent event) {
      return this.swipeEnabled?super.executeKeyEvent(event):false;
   }

   /**
    * Returning false when swiping is off leaves touches with the child views, such as the page
    * content, instead of the pager.
    */
   public boolean onInterceptTouchEvent(MotionEvent ev) {
      return this.swipeEnabled?super.onInterceptTouchEvent(ev):false;
   }

}
