/*
 * Inflates the reels tutorial layout and binds its constraint root and three ImageViews: a hand
 * image, a phone background and a play image. The factory a(LayoutInflater) checks them in that
 * order and throws a NullPointerException naming the first missing ID, so a returned binding has
 * all four fields set.
 */
package com.appsamurai.storyly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appsamurai.storyly.R;

public final class i implements ViewBinding {
  @NonNull
  public final ConstraintLayout a;

  @NonNull
  public final ImageView b;

  @NonNull
  public final ImageView c;

  @NonNull
  public final ImageView d;

  public i(@NonNull ConstraintLayout rootView, @NonNull ImageView handImage,
      @NonNull ImageView phoneBg, @NonNull ImageView playImage) {
    this.a = rootView;
    this.b = handImage;
    this.c = phoneBg;
    this.d = playImage;
  }

  @NonNull
  public ConstraintLayout a() {
    return a;
  }

  @Override
  @NonNull
  public View getRoot() {
    return a;
  }

  @NonNull
  public static i a(@NonNull LayoutInflater inflater) {
    // The parent is null, so the ConstraintLayout comes back unattached and its XML layout
    // attributes are not turned into layout params; a caller that later adds it to a parent gets
    // that parent's default params.
    View view = inflater.inflate(R.layout.reels_tutorial_view, null, false);
    int id;
    missingId: {
      id = R.id.hand_image;
      ImageView handImage = ViewBindings.findChildViewById(view, id);
      if (handImage == null) {
        break missingId;
      }

      id = R.id.phone_bg;
      ImageView phoneBg = ViewBindings.findChildViewById(view, id);
      if (phoneBg == null) {
        break missingId;
      }

      id = R.id.play_image;
      ImageView playImage = ViewBindings.findChildViewById(view, id);
      if (playImage == null) {
        break missingId;
      }

      return new i((ConstraintLayout) view, handImage, phoneBg, playImage);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
