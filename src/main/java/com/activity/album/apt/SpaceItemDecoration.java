/*
 * Adds spacing around items of a RecyclerView whose layout manager must be a LinearLayoutManager,
 * or the cast fails. Each item gets space on three sides and the last item on the fourth as well,
 * so neighbors end up one gap apart.
 */
package com.activity.album.apt;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

  private int horizontalSpace;
  private int verticalSpace;

  public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
      this.horizontalSpace = horizontalSpace;
      this.verticalSpace = verticalSpace;
  }

  @Override
  public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    super.onDraw(c, parent, state);
  }

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

    LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
    // Example with verticalSpace 8 and three items: each item has 8 above, and only the third has
    // 8 below, giving 8 between rows.
    if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
      if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
        // 如果是最后一行，则需要底部间距
        outRect.bottom = this.verticalSpace;
      } // if
      outRect.top = this.verticalSpace;
      outRect.left = this.horizontalSpace;
      outRect.right = this.horizontalSpace;
    } else {
      // Horizontal lists mirror this: each item has left padding, and only the last item also gets
      // right padding.
      if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
        //设置右边的间距
        outRect.right = this.horizontalSpace;
      } // if
      //设置上下左间距
      outRect.top = this.verticalSpace;
      outRect.left = this.horizontalSpace;
      outRect.bottom = this.verticalSpace;
    } // if
  }
}
