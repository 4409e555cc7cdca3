/*
 * Inflates the reels video duration layout and keeps its frame root and the duration TextView b,
 * so callers can set the text directly. The factory a(LayoutInflater) looks up the TextView and
 * throws a NullPointerException with its resource name when it is missing.
 */
package com.appsamurai.storyly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appsamurai.storyly.R;

public final class c implements ViewBinding {
  @NonNull
  public final FrameLayout a;

  @NonNull
  public final TextView b;

  public c(@NonNull FrameLayout rootView,
      @NonNull TextView reelsVideoDuration) {
    this.a = rootView;
    this.b = reelsVideoDuration;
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
  public static c a(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout attributes from XML are not turned into layout
    // params, and the caller must attach the detached root itself.
    View view = inflater.inflate(R.layout.reels_group_video_duration_view, null, false);
    int id;
    missingId: {
      id = R.id.reels_video_duration;
      TextView reelsVideoDuration = ViewBindings.findChildViewById(view, id);
      if (reelsVideoDuration == null) {
        break missingId;
      }

      return new c((FrameLayout) view, reelsVideoDuration);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
