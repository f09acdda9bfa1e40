/*
 * Toolbar subclass whose three constructors and three overrides (window focus, view focus, logo)
 * only forward to the support-library Toolbar. It therefore behaves exactly like that Toolbar and
 * can stand in wherever one is expected in layouts or code.
 */
package tv.draviren.ulangotvfree.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

public class MyToolbar extends Toolbar {
  public MyToolbar(Context context) {
    super(context);
  }

  public MyToolbar(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public MyToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  @Override
  protected void onFocusChanged(boolean hasFocus, int direction, @Nullable Rect previouslyFocusedRect) {
    super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
  }

  @Override
  public void setLogo(Drawable logoDrawable) {
    super.setLogo(logoDrawable);
  }
}
