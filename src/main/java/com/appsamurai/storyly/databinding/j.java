/*
 * Inflates the reels type indicator layout and binds its frame root, ImageView b and TextView c,
 * found under the IDs rls_typeImage and rls_typeText. The factory a(LayoutInflater) looks up the
 * image first, then the text, and throws a NullPointerException naming whichever is missing first.
 */
package com.appsamurai.storyly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appsamurai.storyly.R;

public final class j implements ViewBinding {
  @NonNull
  public final FrameLayout a;

  @NonNull
  public final ImageView b;

  @NonNull
  public final TextView c;

  public j(@NonNull FrameLayout rootView,
      @NonNull ImageView rlsTypeImage, @NonNull TextView rlsTypeText) {
    this.a = rootView;
    this.b = rlsTypeImage;
    this.c = rlsTypeText;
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
  public static j a(@NonNull LayoutInflater inflater) {
    View view = inflater.inflate(R.layout.reels_type_indicator_view, null, false);
    int id;
    missingId: {
      id = R.id.rls_typeImage;
      ImageView rlsTypeImage = ViewBindings.findChildViewById(view, id);
      if (rlsTypeImage == null) {
        break missingId;
      }

      id = R.id.rls_typeText;
      TextView rlsTypeText = ViewBindings.findChildViewById(view, id);
      if (rlsTypeText == null) {
        break missingId;
      }

      return new j((FrameLayout) view, rlsTypeImage, rlsTypeText);
    }
    // For example, if both children are absent, only rls_typeImage is reported, because the first
    // failed lookup breaks out before the text is checked.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
