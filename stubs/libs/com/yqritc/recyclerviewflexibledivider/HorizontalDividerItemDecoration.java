// Stand-in for recyclerview-flexibledivider's HorizontalDividerItemDecoration (com.yqritc, not served).
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a horizontal line under every row of a vertical list but the last, and reserves that room
 * below each row, so rows never overlap the line.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
  private final Paint paint = new Paint();
  private final int size;

  private HorizontalDividerItemDecoration(@ColorInt int color, int size) {
    this.size = size;
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);
  }

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
      @NonNull RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    // The last row gets no divider, so the list ends flush with its last item.
    if (position == RecyclerView.NO_POSITION || position < state.getItemCount() - 1) {
      outRect.set(0, 0, 0, size);
    } else {
      outRect.setEmpty();
    }
  }

  @Override
  public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      int position = parent.getChildAdapterPosition(child);
      if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
        continue;
      }
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The translation keeps the line under its row while item animations move the row.
      int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
      c.drawRect(left, top, right, top + size, paint);
    }
  }

  /** Collects the divider's colour; a divider built without one is light grey. Lines are one pixel high. */
  public static class Builder {
    private final Context context;
    @ColorInt
    private int color = Color.LTGRAY;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder color(@ColorInt int color) {
      this.color = color;
      return this;
    }

    public Builder colorResId(@ColorRes int colorId) {
      return color(ContextCompat.getColor(context, colorId));
    }

    public HorizontalDividerItemDecoration build() {
      // Every divider is one pixel high and light grey by default, whereas the library's Builder
      // takes a size and, with no colour given, draws the theme's list divider.
      return new HorizontalDividerItemDecoration(color, 1);
    }
  }
}
