/*
 * Binds the activity_index layout, whose FrameLayout root holds the frame_root, li_tip and
 * printLoading frames and the text_bt_name text view. inflate creates the tree and passes it to
 * bind. bind looks up each view in the order frame_root, li_tip, printLoading, text_bt_name, and
 * throws on the first one missing.
 */
package com.android.smartparking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.smartparking.R;

public final class ActivityIndexBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameRoot;

  @NonNull
  public final FrameLayout liTip;

  @NonNull
  public final FrameLayout printLoading;

  @NonNull
  public final TextView textBtName;

  /**
   * All four references are set once here and are final, so a binding always points at the tree it
   * was built from.
   */
  private ActivityIndexBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameRoot,
      @NonNull FrameLayout liTip, @NonNull FrameLayout printLoading,
      @NonNull TextView textBtName) {
    this.rootView = rootView;
    this.frameRoot = frameRoot;
    this.liTip = liTip;
    this.printLoading = printLoading;
    this.textBtName = textBtName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent is used only to supply layout params; addView below attaches the root when that
    // is requested.
    View root = inflater.inflate(R.layout.activity_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIndexBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives one exit for all four null checks. Leaving it means a lookup failed,
    // and id names that view.
    missingId: {
      id = com.android.common.R.id.frame_root;
      FrameLayout frameRoot = ViewBindings.findChildViewById(rootView, id);
      if (frameRoot == null) {
        break missingId;
      }

      id = com.android.common.R.id.li_tip;
      FrameLayout liTip = ViewBindings.findChildViewById(rootView, id);
      if (liTip == null) {
        break missingId;
      }

      // printLoading is the only id here taken from the app's R class; the other three come from
      // com.android.common.R.
      id = R.id.printLoading;
      FrameLayout printLoading = ViewBindings.findChildViewById(rootView, id);
      if (printLoading == null) {
        break missingId;
      }

      id = com.android.common.R.id.text_bt_name;
      TextView textBtName = ViewBindings.findChildViewById(rootView, id);
      if (textBtName == null) {
        break missingId;
      }

      return new ActivityIndexBinding((FrameLayout) rootView, frameRoot, liTip, printLoading,
          textBtName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
