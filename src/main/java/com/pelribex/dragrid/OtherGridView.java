/*
 * Lets the user drag grid items to new positions, with an animated preview. Each ACTION_DOWN that
 * passes through onInterceptTouchEvent registers a DragLongClickListener carrying that down event,
 * and startDrag puts a scaled, translucent ImageView overlay into the WindowManager. While the
 * overlay exists and dragPosition is not -1, onTouchEvent moves the overlay with the finger. When
 * dragging is enabled and isMoving is false, it also slides every cell between holdPosition and
 * the cell under the finger one slot toward the vacated cell. On ACTION_UP the overlay is removed,
 * dropPosition is recorded, and the DragGridAdapter is told to show its item again and refresh.
 * hideAdapterItem is the counterpart that hides it.
 */
package com.pelribex.dragrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelribex.DisplayUtil;

public class OtherGridView
  extends GridView
{
  public int downX;
  public int downY;
  public int currentX;
  public int currentY;
  int dragPointX;
  int dragPointY;
  /**
   * Index of the cell being dragged; -1 turns off all drag handling in onTouchEvent.
   */
  public int dragPosition;
  int dragOffsetX;
  int dragOffsetY;
  private View dragImageView = null;
  ViewGroup dragItemView = null;
  private WindowManager windowManager = null;
  private WindowManager.LayoutParams windowParams = null;
  /**
   * The slide maths below divides positions by this, so it must match the number of columns the
   * grid actually shows.
   */
  int columnCount = 4;
  boolean isMoving = false;
  boolean dragEnabled = false;
  /**
   * Overlay size factor; a 100 px wide bitmap gives a 120 px wide overlay.
   */
  private double dragScale = 1.2D;
  String lastAnimation;
  private DisplayUtil displayUtil;
  int dropPosition;
  int holdPosition;
  int itemHeight;
  int itemWidth;
  private int horizontalSpacing = 15;
  private int verticalSpacing = 15;
  int rowCount;
  int itemTotal;
  int lastRowCount;
  Vibrator vibrator;
  private int animatedPosition;
  
  public OtherGridView(Context context)
  {
    super(context);
    init(context);
  }
  
  public OtherGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }
  
  public OtherGridView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init(context);
  }
  
  private void init(Context context)
  {
    this.displayUtil = new DisplayUtil(context);
    this.vibrator = ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE));
    // Only the horizontal spacing is converted from dip to pixels; verticalSpacing keeps its raw
    // value of 15.
    this.horizontalSpacing = DisplayUtil.dip2px(this.horizontalSpacing);
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      this.downX = ((int)event.getX());
      this.downY = ((int)event.getY());
      this.currentX = ((int)event.getX());
      this.currentY = ((int)event.getY());
      // A new listener is created on every down event so the long-press handler gets the touch
      // point of the current gesture, not an earlier one.
      setOnItemLongClickListener(new DragLongClickListener(this, event));
    }
    return super.onInterceptTouchEvent(event);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Without an overlay or with dragPosition -1, the event skips all of this and only reaches the
    // plain GridView handling at the end.
    if (this.dragImageView != null && this.dragPosition != -1)
    {
      super.onTouchEvent(event);
      int x = (int)event.getX();
      int y = (int)event.getY();
      switch (event.getAction())
      {
      case MotionEvent.ACTION_DOWN: 
        this.downX = ((int)event.getX());
        this.currentX = ((int)event.getX());
        this.downY = ((int)event.getY());
        this.currentY = ((int)event.getY());
        break;
      case MotionEvent.ACTION_UP: 
      {
        // The overlay goes first; dropPosition can then be INVALID_POSITION if the finger is
        // lifted outside every cell.
        removeDragView();
        this.dropPosition = pointToPosition(x, y);
        DragGridAdapter adapter = (DragGridAdapter)getAdapter();
        adapter.setItemShown(true);
        adapter.notifyDataSetChanged();
        // Lets parent views intercept touches again once the drag is over.
        requestDisallowInterceptTouchEvent(false);
        break;
      }
      case MotionEvent.ACTION_MOVE: 
      {
        int rawX = (int)event.getRawX();
        int rawY = (int)event.getRawY();
        if (this.dragImageView != null)
        {
          this.windowParams.alpha = 0.6F;
          // Subtracting the grab offset from the raw screen coordinates keeps the grabbed point of
          // the overlay under the finger.
          this.windowParams.x = (rawX - this.dragOffsetX);
          this.windowParams.y = (rawY - this.dragOffsetY);
          this.windowManager.updateViewLayout(this.dragImageView, this.windowParams);
        }
        if (!this.isMoving)
        {
          int position = pointToPosition(x, y);
          if (this.dragEnabled && position != AdapterView.INVALID_POSITION && position != this.dragPosition)
          {
            this.dropPosition = position;
            // Offsets are counted from holdPosition, so dragPosition is reset to it before the
            // number of cells to slide is worked out.
            if (this.dragPosition != this.holdPosition) {
              this.dragPosition = this.holdPosition;
            }
            // Example: holdPosition 2 and the finger over cell 6 give offset 4, so cells 3, 4, 5
            // and 6 are animated; a negative offset animates cells below the held one.
            int offset = this.dropPosition - this.dragPosition;
            if (offset != 0)
            {
              int count = Math.abs(offset);
              if (position != this.dragPosition)
              {
                ((ViewGroup)getChildAt(this.dragPosition)).setVisibility(View.INVISIBLE);
                // Shift of one cell, relative to the cell size, including spacing
                float moveX = (float)this.horizontalSpacing / this.itemWidth + 1.0F;
                // With a horizontal spacing of 30 px and an item width of 120 px, moveX is 1.25,
                // so a RELATIVE_TO_SELF translation of 1.25 moves a cell exactly one slot and gap.
                float moveY = (float)this.verticalSpacing / this.itemHeight + 1.0F;
                Log.d("x_vlaue", "x_vlaue = " + moveX);
                for (int step = 0; step < count; step++)
                {
                  float toY;
                  float toX;
                  if (offset > 0)
                  {
                    this.animatedPosition = (this.dragPosition + step + 1);
                    // Moving forward: a cell slides one cell left, but one that wraps to the end
                    // of the previous row moves columnCount - 1 cells right and one row up.
                    if (this.dragPosition / this.columnCount == this.animatedPosition / this.columnCount)
                    {
                      toX = -moveX;
                      toY = 0.0F;
                    }
                    else if (this.animatedPosition % this.columnCount == 0)
                    {
                      toX = (this.columnCount - 1) * moveX;
                      toY = -moveY;
                    }
                    else
                    {
                      toX = -moveX;
                      toY = 0.0F;
                    }
                  }
                  else
                  {
                    // Moving backward: cells slide one cell right, but one that wraps to the start
                    // of the next row moves columnCount - 1 cells left and one row down.
                    this.animatedPosition = (this.dragPosition - step - 1);
                    // Backward trace with columnCount 4 and dragPosition 5: cell 4 is on the same
                    // row and gets +moveX. Cell 3 ends row 0, so it gets -3*moveX and +moveY and
                    // lands on index 4.
                    if (this.dragPosition / this.columnCount != this.animatedPosition / this.columnCount && (this.animatedPosition + 1) % this.columnCount == 0)
                    {
                      toX = -(this.columnCount - 1) * moveX;
                      toY = moveY;
                    }
                    else
                    {
                      toX = moveX;
                      toY = 0.0F;
                    }
                  }
                  // getChildAt takes an index among laid-out children; it lines up with adapter
                  // positions because onMeasure lays out every row, leaving nothing scrolled off.
                  ViewGroup child = (ViewGroup)getChildAt(this.animatedPosition);
                  TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, toY);
                  // Fill-after keeps each cell at its shifted place after the 300 ms run, until
                  // the adapter redraws the grid.
                  animation.setFillAfter(true);
                  animation.setDuration(300L);
                  child.startAnimation(animation);
                  if (this.animatedPosition == this.dropPosition) {
                    // The last loop step always reaches dropPosition, so this stores the identity
                    // string of the final animation started.
                    this.lastAnimation = animation.toString();
                  }
                  animation.setAnimationListener(new DragAnimationListener(this));
                }
              }
            }
          }
        }
        if (pointToPosition(x, y) != AdapterView.INVALID_POSITION) {}
        break;
      }
      default: 
        break;
      }
    }
    return super.onTouchEvent(event);
  }
  
  public final void setDragEnabled(boolean enabled)
  {
    this.dragEnabled = enabled;
  }
  
  public final void startDrag(Bitmap bitmap, int x, int y)
  {
    // Clearing any earlier overlay first ensures only one floating image is ever attached to the
    // window.
    removeDragView();
    this.windowParams = new WindowManager.LayoutParams();
    this.windowParams.gravity = 51;
    this.windowParams.x = (x - this.dragOffsetX);
    this.windowParams.y = (y - this.dragOffsetY);
    // The overlay window is sized from the bitmap times dragScale; the bitmap itself is not
    // rescaled, so the ImageView fits it into the larger window.
    this.windowParams.width = ((int)(this.dragScale * bitmap.getWidth()));
    this.windowParams.height = ((int)(this.dragScale * bitmap.getHeight()));
    this.windowParams.flags = 408;
    this.windowParams.format = PixelFormat.TRANSLUCENT;
    this.windowParams.windowAnimations = 0;
    ImageView imageView = new ImageView(getContext());
    imageView.setImageBitmap(bitmap);
    this.windowManager = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE));
    this.windowManager.addView(imageView, this.windowParams);
    this.dragImageView = imageView;
  }
  
  private void removeDragView()
  {
    // The null check makes this a no-op when no drag is active; it is reached from both startDrag
    // and ACTION_UP.
    if (this.dragImageView != null)
    {
      this.windowManager.removeView(this.dragImageView);
      this.dragImageView = null;
    }
  }
  
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Measure with all rows laid out, so the grid does not scroll on its own
    int i = 536870911;
    int j = View.MeasureSpec.AT_MOST;
    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(i, j);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
  
  /**
   * Casts the adapter, so the grid must be given a DragGridAdapter before a drag starts; ACTION_UP
   * reverses this with setItemShown(true).
   */
  static void hideAdapterItem(OtherGridView view)
  {
    ((DragGridAdapter)view.getAdapter()).setItemShown(false);
  }
}
