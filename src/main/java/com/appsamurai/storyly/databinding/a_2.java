/*
 * Inflates the reels footer layout and keeps typed references to its frame root and four required
 * children: a container, a seek bar row, a footer pager row and a title text. The factory
 * a(LayoutInflater) inflates the layout, looks each child up in a fixed order and only then builds
 * the binding. A missing child ends in a NullPointerException rather than a partly filled binding.
 * a() and getRoot() both return the same root.
 */
package com.appsamurai.storyly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appsamurai.storyly.R;

public final class a_2 implements ViewBinding {
  @NonNull
  public final FrameLayout a;

  @NonNull
  public final RelativeLayout b;

  @NonNull
  public final LinearLayout c;

  @NonNull
  public final LinearLayout d;

  @NonNull
  public final TextView e;

  public a_2(@NonNull FrameLayout rootView, @NonNull RelativeLayout container,
      @NonNull LinearLayout reelsSeekBarView, @NonNull LinearLayout rlsFooterPagerView,
      @NonNull TextView rlsTitleView) {
    this.a = rootView;
    this.b = container;
    this.c = reelsSeekBarView;
    this.d = rlsFooterPagerView;
    this.e = rlsTitleView;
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
  public static a_2 a(@NonNull LayoutInflater inflater) {
    // The layout is inflated with no parent and attachToRoot false, so the root comes back
    // detached and the caller must add it to a view hierarchy.
    View view = inflater.inflate(R.layout.reels_footer_view, null, false);
    int id;
    missingId: {
      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(view, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.reels_seek_bar_view;
      LinearLayout reelsSeekBarView = ViewBindings.findChildViewById(view, id);
      if (reelsSeekBarView == null) {
        break missingId;
      }

      id = R.id.rls_footer_pager_view;
      LinearLayout rlsFooterPagerView = ViewBindings.findChildViewById(view, id);
      if (rlsFooterPagerView == null) {
        break missingId;
      }

      id = R.id.rls_title_view;
      TextView rlsTitleView = ViewBindings.findChildViewById(view, id);
      if (rlsTitleView == null) {
        break missingId;
      }

      return new a_2((FrameLayout) view, container, reelsSeekBarView,
          rlsFooterPagerView, rlsTitleView);
    }
    // Reached only through a break, with id still set to the lookup that failed; for example, if
    // the container is found but reels_seek_bar_view is not, the message names that seek bar ID in
    // package:type/entry form.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
