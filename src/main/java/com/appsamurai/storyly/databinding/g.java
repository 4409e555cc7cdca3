/*
 * Inflates the reels sidebar layout and binds its like and share controls. The static
 * a(LayoutInflater) method looks up seven children in a fixed order and stops at the first one
 * missing, throwing a NullPointerException that names it. When all are found, they go to the
 * constructor, which stores them in fields a to h. Both a() and getRoot() return the same root
 * object.
 */
package com.appsamurai.storyly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appsamurai.storyly.R;

/**
 * Binding for the reels sidebar with like and share controls; outline and filled like icons are
 * both kept so either can be shown.
 */
public final class g implements ViewBinding {
  /**
   * Root of the inflated layout, returned by both accessors.
   */
  @NonNull
  public final FrameLayout a;

  @NonNull
  public final LinearLayout b;

  @NonNull
  public final TextView c;

  @NonNull
  public final ImageView d;

  @NonNull
  public final ImageView e;

  @NonNull
  public final LinearLayout f;

  @NonNull
  public final TextView g;

  @NonNull
  public final ImageView h;

  /**
   * Field order matches parameter order, so b to h follow the lookup order in the factory and a is
   * the root.
   */
  public g(@NonNull FrameLayout rootView,
      @NonNull LinearLayout rlsMainLikeContainer, @NonNull TextView rlsMainLikeCountText,
      @NonNull ImageView rlsMainLikeIcon, @NonNull ImageView rlsMainLikeIconFilled,
      @NonNull LinearLayout rlsMainShareContainer, @NonNull TextView rlsMainShareCountText,
      @NonNull ImageView rlsMainShareIcon) {
    this.a = rootView;
    this.b = rlsMainLikeContainer;
    this.c = rlsMainLikeCountText;
    this.d = rlsMainLikeIcon;
    this.e = rlsMainLikeIconFilled;
    this.f = rlsMainShareContainer;
    this.g = rlsMainShareCountText;
    this.h = rlsMainShareIcon;
  }

  /**
   * Returns the same object as getRoot, but typed as FrameLayout so callers can use it without a
   * cast.
   */
  @NonNull
  public FrameLayout a() {
    return a;
  }

  @Override
  @NonNull
  public View getRoot() {
    return a;
  }

  @NonNull
  public static g a(@NonNull LayoutInflater inflater) {
    // Inflated detached; the caller supplies the parent.
    View view = inflater.inflate(R.layout.reels_sidebar_view, null, false);
    // Declared outside the labeled block so its last value can still be read after a break.
    int id;
    // All seven views are required; the first one missing ends the search and is the one reported.
    missingId: {
      id = R.id.rls_main_like_container;
      LinearLayout rlsMainLikeContainer = ViewBindings.findChildViewById(view, id);
      if (rlsMainLikeContainer == null) {
        break missingId;
      }

      id = R.id.rls_main_like_count_text;
      TextView rlsMainLikeCountText = ViewBindings.findChildViewById(view, id);
      if (rlsMainLikeCountText == null) {
        break missingId;
      }

      id = R.id.rls_main_like_icon;
      ImageView rlsMainLikeIcon = ViewBindings.findChildViewById(view, id);
      if (rlsMainLikeIcon == null) {
        break missingId;
      }

      id = R.id.rls_main_like_icon_filled;
      ImageView rlsMainLikeIconFilled = ViewBindings.findChildViewById(view, id);
      if (rlsMainLikeIconFilled == null) {
        break missingId;
      }

      // If this view is absent, the four earlier lookups have already succeeded, id now holds the
      // share container's id, and the message names that container.
      id = R.id.rls_main_share_container;
      LinearLayout rlsMainShareContainer = ViewBindings.findChildViewById(view, id);
      if (rlsMainShareContainer == null) {
        break missingId;
      }

      id = R.id.rls_main_share_count_text;
      TextView rlsMainShareCountText = ViewBindings.findChildViewById(view, id);
      if (rlsMainShareCountText == null) {
        break missingId;
      }

      id = R.id.rls_main_share_icon;
      ImageView rlsMainShareIcon = ViewBindings.findChildViewById(view, id);
      if (rlsMainShareIcon == null) {
        break missingId;
      }

      // Cast requires a FrameLayout root element.
      return new g((FrameLayout) view, rlsMainLikeContainer, rlsMainLikeCountText,
          rlsMainLikeIcon, rlsMainLikeIconFilled, rlsMainShareContainer, rlsMainShareCountText,
          rlsMainShareIcon);
    }
    // id holds the last assigned lookup, which is the failed one.
    String missingId = view.getResources().getResourceName(id);
    // The exception carries the readable resource name rather than the raw integer id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
