/*
 * Binds the fragment_blue_tooth layout: a FrameLayout root holding a BaseRecyclerview, a nested
 * FrameLayout and a TextView, each found by id in bind. Two of the three ids come from
 * com.android.common.R, so the layout depends on resources defined in that module. Both inflate
 * overloads end in bind, which throws on the first id it cannot find.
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

import com.android.common.recyclerview.base.BaseRecyclerview;
import com.android.smartparking.R;

public final class FragmentBlueToothBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BaseRecyclerview recyclerviewBase;

  @NonNull
  public final FrameLayout testLoading;

  @NonNull
  public final TextView textBtName;

  private FragmentBlueToothBinding(@NonNull FrameLayout rootView,
      @NonNull BaseRecyclerview recyclerviewBase, @NonNull FrameLayout testLoading,
      @NonNull TextView textBtName) {
    this.rootView = rootView;
    this.recyclerviewBase = recyclerviewBase;
    this.testLoading = testLoading;
    this.textBtName = textBtName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBlueToothBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBlueToothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the view returned is the root that bind casts to FrameLayout; passing
    // the parent still builds the root's layout params for it.
    View root = inflater.inflate(R.layout.fragment_blue_tooth, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBlueToothBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id for the error message.
    int id;
    missingId: {
      // This id is resolved from the common module's R class, not this app's, so renaming it there
      // breaks this lookup.
      id = com.android.common.R.id.recyclerview_base;
      BaseRecyclerview recyclerviewBase = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewBase == null) {
        break missingId;
      }

      // testLoading is the only one of the three ids taken from the app's own R.
      id = R.id.testLoading;
      FrameLayout testLoading = ViewBindings.findChildViewById(rootView, id);
      if (testLoading == null) {
        break missingId;
      }

      id = com.android.common.R.id.text_bt_name;
      TextView textBtName = ViewBindings.findChildViewById(rootView, id);
      if (textBtName == null) {
        break missingId;
      }

      // The lookup order recyclerview_base, testLoading, text_bt_name decides which id gets
      // reported when several are absent.
      return new FragmentBlueToothBinding((FrameLayout) rootView, recyclerviewBase, testLoading,
          textBtName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
