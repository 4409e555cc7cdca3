/*
 * Inflates the reels icon container layout, which pairs an impression counter with a like counter,
 * each made of a container, an icon and a count TextView. The factory a(LayoutInflater) resolves
 * all six children in a fixed order, impression views first. It builds the binding only when every
 * lookup succeeds, and otherwise throws a NullPointerException naming the first missing ID. Fields
 * b to d hold the impression views and e to g the like views.
 */
package com.appsamurai.storyly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appsamurai.storyly.R;

public final class e implements ViewBinding {
  @NonNull
  public final LinearLayout a;

  @NonNull
  public final LinearLayout b;

  @NonNull
  public final TextView c;

  @NonNull
  public final ImageView d;

  @NonNull
  public final LinearLayout e;

  @NonNull
  public final TextView f;

  @NonNull
  public final ImageView g;

  public e(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rlsImpressionContainer, @NonNull TextView rlsImpressionCountText,
      @NonNull ImageView rlsImpressionIcon, @NonNull LinearLayout rlsLikeContainer,
      @NonNull TextView rlsLikeCountText, @NonNull ImageView rlsLikeIcon) {
    this.a = rootView;
    this.b = rlsImpressionContainer;
    this.c = rlsImpressionCountText;
    this.d = rlsImpressionIcon;
    this.e = rlsLikeContainer;
    this.f = rlsLikeCountText;
    this.g = rlsLikeIcon;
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
  public static e a(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false makes inflate return the inflated LinearLayout itself,
    // which the cast at the return relies on.
    View view = inflater.inflate(R.layout.reels_icon_container_view, null, false);
    int id;
    // Breaking out of this block skips the return, so control reaches the error path only with id
    // set to the lookup that returned null.
    missingId: {
      id = R.id.rls_impression_container;
      LinearLayout rlsImpressionContainer = ViewBindings.findChildViewById(view, id);
      if (rlsImpressionContainer == null) {
        break missingId;
      }

      id = R.id.rls_impression_count_text;
      TextView rlsImpressionCountText = ViewBindings.findChildViewById(view, id);
      if (rlsImpressionCountText == null) {
        break missingId;
      }

      id = R.id.rls_impression_icon;
      ImageView rlsImpressionIcon = ViewBindings.findChildViewById(view, id);
      if (rlsImpressionIcon == null) {
        break missingId;
      }

      id = R.id.rls_like_container;
      LinearLayout rlsLikeContainer = ViewBindings.findChildViewById(view, id);
      if (rlsLikeContainer == null) {
        break missingId;
      }

      id = R.id.rls_like_count_text;
      TextView rlsLikeCountText = ViewBindings.findChildViewById(view, id);
      if (rlsLikeCountText == null) {
        break missingId;
      }

      id = R.id.rls_like_icon;
      ImageView rlsLikeIcon = ViewBindings.findChildViewById(view, id);
      if (rlsLikeIcon == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout, matching the type of
      // field a.
      return new e((LinearLayout) view, rlsImpressionContainer,
          rlsImpressionCountText, rlsImpressionIcon, rlsLikeContainer, rlsLikeCountText,
          rlsLikeIcon);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
