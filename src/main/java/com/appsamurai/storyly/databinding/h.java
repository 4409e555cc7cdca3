/*
 * Inflates the reels story group item layout and binds its relative root plus nine frame holders:
 * sidebar, video duration, video play, cart, center, footer, header, loading layout and layer
 * view. The factory a(LayoutInflater) looks up eleven children in a fixed order, including a
 * default progress bar and a loading wrapper that must exist. It throws a NullPointerException
 * naming the first ID it cannot find. The constructor is called only after every lookup passes, so
 * a returned binding has all ten fields set.
 */
package com.appsamurai.storyly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appsamurai.storyly.R;

public final class h implements ViewBinding {
  @NonNull
  public final RelativeLayout a;

  @NonNull
  public final FrameLayout b;

  @NonNull
  public final FrameLayout c;

  @NonNull
  public final FrameLayout d;

  @NonNull
  public final FrameLayout e;

  @NonNull
  public final FrameLayout f;

  @NonNull
  public final FrameLayout g;

  @NonNull
  public final FrameLayout h;

  /**
   * i is the frame under st_loading_layout, distinct from the st_loading_layout_wrapper
   * RelativeLayout that the binding does not keep.
   */
  @NonNull
  public final FrameLayout i;

  @NonNull
  public final FrameLayout j;

  /**
   * Takes thirteen views and stores ten of them; the progress bar, the story group layout and the
   * loading wrapper arguments are accepted but not assigned.
   */
  public h(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout reelsSidebarViewHolder,
      @NonNull FrameLayout reelsVideoDurationViewHolder,
      @NonNull FrameLayout reelsVideoPlayViewHolder,
      @NonNull FrameLayout stCartViewHolder, @NonNull FrameLayout stCenterViewHolder,
      @NonNull ProgressBar stDefaultLoadingView, @NonNull FrameLayout stFooterViewHolder,
      @NonNull RelativeLayout storyGroupLayout, @NonNull FrameLayout stHeaderViewHolder,
      @NonNull FrameLayout stLoadingLayout, @NonNull RelativeLayout stLoadingLayoutWrapper,
      @NonNull FrameLayout stStorylyLayerView) {
    this.a = rootView;
    this.b = reelsSidebarViewHolder;
    this.c = reelsVideoDurationViewHolder;
    this.d = reelsVideoPlayViewHolder;
    this.e = stCartViewHolder;
    this.f = stCenterViewHolder;
    this.g = stFooterViewHolder;
    this.h = stHeaderViewHolder;
    this.i = stLoadingLayout;
    this.j = stStorylyLayerView;
  }

  @NonNull
  public RelativeLayout a() {
    return a;
  }

  @Override
  @NonNull
  public View getRoot() {
    return a;
  }

  @NonNull
  public static h a(@NonNull LayoutInflater inflater) {
    View view = inflater.inflate(R.layout.reels_story_group_view_item, null, false);
    int id;
    missingId: {
      id = R.id.reels_sidebar_view_holder;
      FrameLayout reelsSidebarViewHolder = ViewBindings.findChildViewById(view, id);
      if (reelsSidebarViewHolder == null) {
        break missingId;
      }

      id = R.id.reels_video_duration_view_holder;
      FrameLayout reelsVideoDurationViewHolder = ViewBindings.findChildViewById(view, id);
      if (reelsVideoDurationViewHolder == null) {
        break missingId;
      }

      id = R.id.reels_video_play_view_holder;
      FrameLayout reelsVideoPlayViewHolder = ViewBindings.findChildViewById(view, id);
      if (reelsVideoPlayViewHolder == null) {
        break missingId;
      }

      id = R.id.st_cart_view_holder;
      FrameLayout stCartViewHolder = ViewBindings.findChildViewById(view, id);
      if (stCartViewHolder == null) {
        break missingId;
      }

      id = R.id.st_center_view_holder;
      FrameLayout stCenterViewHolder = ViewBindings.findChildViewById(view, id);
      if (stCenterViewHolder == null) {
        break missingId;
      }

      id = R.id.st_default_loading_view;
      // Typed as ProgressBar, so a different widget under st_default_loading_view fails with
      // ClassCastException during the lookup instead of reaching the null check.
      ProgressBar stDefaultLoadingView = ViewBindings.findChildViewById(view, id);
      if (stDefaultLoadingView == null) {
        break missingId;
      }

      id = R.id.st_footer_view_holder;
      FrameLayout stFooterViewHolder = ViewBindings.findChildViewById(view, id);
      if (stFooterViewHolder == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a RelativeLayout throws
      // ClassCastException only once the first seven children have been found; an earlier missing
      // child still gives the NullPointerException.
      RelativeLayout rootView = (RelativeLayout) view;

      id = R.id.st_header_view_holder;
      FrameLayout stHeaderViewHolder = ViewBindings.findChildViewById(view, id);
      if (stHeaderViewHolder == null) {
        break missingId;
      }

      id = R.id.st_loading_layout;
      FrameLayout stLoadingLayout = ViewBindings.findChildViewById(view, id);
      if (stLoadingLayout == null) {
        break missingId;
      }

      id = R.id.st_loading_layout_wrapper;
      RelativeLayout stLoadingLayoutWrapper = ViewBindings.findChildViewById(view, id);
      if (stLoadingLayoutWrapper == null) {
        break missingId;
      }

      id = R.id.st_storyly_layer_view;
      FrameLayout stStorylyLayerView = ViewBindings.findChildViewById(view, id);
      if (stStorylyLayerView == null) {
        break missingId;
      }

      // The root layout is passed twice: as the binding root and as the group layout itself.
      return new h(rootView, reelsSidebarViewHolder,
          reelsVideoDurationViewHolder, reelsVideoPlayViewHolder, stCartViewHolder,
          stCenterViewHolder, stDefaultLoadingView, stFooterViewHolder, rootView,
          stHeaderViewHolder, stLoadingLayout, stLoadingLayoutWrapper, stStorylyLayerView);
    }
    // id keeps the last ID tried; for example, if only st_storyly_layer_view is missing, all ten
    // earlier lookups passed and the message names that layer view ID.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
