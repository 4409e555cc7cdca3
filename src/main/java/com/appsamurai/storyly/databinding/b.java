/*
 * Inflates the reels group play layout, checks that its play image child exists and exposes the
 * frame root through a() and getRoot(). When the image is absent, the factory a(LayoutInflater)
 * throws a NullPointerException naming the ID.
 */
package com.appsamurai.storyly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appsamurai.storyly.R;

public final class b implements ViewBinding {
  @NonNull
  public final FrameLayout a;

  public b(@NonNull FrameLayout rootView, @NonNull ImageView reelsVideoPlayImage) {
    this.a = rootView;
  }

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
  public static b a(@NonNull LayoutInflater inflater) {
    View view = inflater.inflate(R.layout.reels_group_play_view, null, false);
    int id;
    missingId: {
      id = R.id.reels_video_play_image;
      ImageView reelsVideoPlayImage = ViewBindings.findChildViewById(view, id);
      if (reelsVideoPlayImage == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a FrameLayout; any other root type throws
      // ClassCastException here.
      return new b((FrameLayout) view, reelsVideoPlayImage);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
