/*
 * Inflates one reels list item layout and binds its linear root, four frame holders and the title
 * TextView. The factory a(LayoutInflater) checks five child IDs in order and throws a
 * NullPointerException with the resource name of the first one it cannot find. Otherwise every
 * field is non-null.
 */
package com.appsamurai.storyly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appsamurai.storyly.R;

public final class f implements ViewBinding {
  @NonNull
  public final LinearLayout a;

  /**
   * Fields b to e are FrameLayouts looked up by the holder IDs, and a layout that puts one of
   * those IDs on another widget type fails with ClassCastException during the lookup rather than
   * with the NullPointerException below.
   */
  @NonNull
  public final FrameLayout b;

  @NonNull
  public final FrameLayout c;

  @NonNull
  public final FrameLayout d;

  @NonNull
  public final FrameLayout e;

  @NonNull
  public final TextView f;

  public f(@NonNull LinearLayout rootView,
      @NonNull FrameLayout reelsIconContainerHolder,
      @NonNull FrameLayout reelsTypeIndicatorHolder, @NonNull FrameLayout stBadgeHolder,
      @NonNull FrameLayout stIconHolder, @NonNull TextView stStorylyTitle) {
    this.a = rootView;
    this.b = reelsIconContainerHolder;
    this.c = reelsTypeIndicatorHolder;
    this.d = stBadgeHolder;
    this.e = stIconHolder;
    this.f = stStorylyTitle;
  }

  @NonNull
  public LinearLayout a() {
    return a;
  }

  @Override
  @NonNull
  public View getRoot() {
    return a;
  }

  @NonNull
  public static f a(@NonNull LayoutInflater inflater) {
    // Each call inflates a new view tree, so two calls give two independent bindings.
    View view = inflater.inflate(R.layout.reels_list_view_item, null, false);
    int id;
    missingId: {
      id = R.id.reels_icon_container_holder;
      FrameLayout reelsIconContainerHolder = ViewBindings.findChildViewById(view, id);
      if (reelsIconContainerHolder == null) {
        break missingId;
      }

      id = R.id.reels_type_indicator_holder;
      FrameLayout reelsTypeIndicatorHolder = ViewBindings.findChildViewById(view, id);
      if (reelsTypeIndicatorHolder == null) {
        break missingId;
      }

      id = R.id.st_badge_holder;
      FrameLayout stBadgeHolder = ViewBindings.findChildViewById(view, id);
      if (stBadgeHolder == null) {
        break missingId;
      }

      id = R.id.st_icon_holder;
      FrameLayout stIconHolder = ViewBindings.findChildViewById(view, id);
      if (stIconHolder == null) {
        break missingId;
      }

      id = R.id.st_storyly_title;
      TextView stStorylyTitle = ViewBindings.findChildViewById(view, id);
      if (stStorylyTitle == null) {
        break missingId;
      }

      return new f((LinearLayout) view, reelsIconContainerHolder,
          reelsTypeIndicatorHolder, stBadgeHolder, stIconHolder, stStorylyTitle);
    }
    // Reached only through a break; for example, if st_badge_holder is absent, the two earlier
    // holders were found and the message names st_badge_holder.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
