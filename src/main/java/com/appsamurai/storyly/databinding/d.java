/*
 * Inflates the reels header layout and binds its linear root, a close button, an indicator
 * container and text, and the sponsored image, layout and text. The factory a(LayoutInflater)
 * checks eight child IDs in a fixed order and stops at the first one it cannot find, throwing a
 * NullPointerException with that ID's resource name. The constructor stores seven of its nine
 * arguments in a to g, so callers reach only those views.
 */
package com.appsamurai.storyly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appsamurai.storyly.R;

public final class d implements ViewBinding {
  @NonNull
  public final LinearLayout a;

  @NonNull
  public final ImageView b;

  @NonNull
  public final LinearLayout c;

  @NonNull
  public final TextView d;

  /**
   * Declared as AppCompatImageView, so a widget of another type under reels_sponsored_image fails
   * with ClassCastException during the lookup instead of at the null check.
   */
  @NonNull
  public final AppCompatImageView e;

  @NonNull
  public final LinearLayout f;

  @NonNull
  public final TextView g;

  public d(@NonNull LinearLayout rootView, @NonNull ImageView reelsCloseButton,
      @NonNull RelativeLayout reelsHedaerContainer,
      @NonNull LinearLayout reelsIndicatorContainer, @NonNull ImageView reelsIndicatorImage,
      @NonNull TextView reelsIndicatorText, @NonNull AppCompatImageView reelsSponsoredImage,
      @NonNull LinearLayout reelsSponsoredLayout, @NonNull TextView reelsSponsoredText) {
    this.a = rootView;
    this.b = reelsCloseButton;
    this.c = reelsIndicatorContainer;
    this.d = reelsIndicatorText;
    this.e = reelsSponsoredImage;
    this.f = reelsSponsoredLayout;
    this.g = reelsSponsoredText;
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
  public static d a(@NonNull LayoutInflater inflater) {
    View view = inflater.inflate(R.layout.reels_header_view, null, false);
    int id;
    // Each failed lookup breaks out past the return and leaves id set to the ID just searched, so
    // the error below reports the first missing child in this order.
    missingId: {
      id = R.id.reels_close_button;
      ImageView reelsCloseButton = ViewBindings.findChildViewById(view, id);
      if (reelsCloseButton == null) {
        break missingId;
      }

      // This ID is required like the others, so a layout without it fails here, even though the
      // constructor does not store this view.
      id = R.id.reels_hedaer_container;
      RelativeLayout reelsHedaerContainer = ViewBindings.findChildViewById(view, id);
      if (reelsHedaerContainer == null) {
        break missingId;
      }

      id = R.id.reels_indicator_container;
      LinearLayout reelsIndicatorContainer = ViewBindings.findChildViewById(view, id);
      if (reelsIndicatorContainer == null) {
        break missingId;
      }

      id = R.id.reels_indicator_image;
      ImageView reelsIndicatorImage = ViewBindings.findChildViewById(view, id);
      if (reelsIndicatorImage == null) {
        break missingId;
      }

      id = R.id.reels_indicator_text;
      TextView reelsIndicatorText = ViewBindings.findChildViewById(view, id);
      if (reelsIndicatorText == null) {
        break missingId;
      }

      id = R.id.reels_sponsored_image;
      AppCompatImageView reelsSponsoredImage = ViewBindings.findChildViewById(view, id);
      if (reelsSponsoredImage == null) {
        break missingId;
      }

      id = R.id.reels_sponsored_layout;
      LinearLayout reelsSponsoredLayout = ViewBindings.findChildViewById(view, id);
      if (reelsSponsoredLayout == null) {
        break missingId;
      }

      id = R.id.reels_sponsored_text;
      TextView reelsSponsoredText = ViewBindings.findChildViewById(view, id);
      if (reelsSponsoredText == null) {
        break missingId;
      }

      return new d((LinearLayout) view, reelsCloseButton, reelsHedaerContainer,
          reelsIndicatorContainer, reelsIndicatorImage, reelsIndicatorText, reelsSponsoredImage,
          reelsSponsoredLayout, reelsSponsoredText);
    }
    // getResourceName gives a package:type/entry string; for example, if only the sponsored text
    // is missing, all seven earlier lookups succeeded and the message names reels_sponsored_text.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
