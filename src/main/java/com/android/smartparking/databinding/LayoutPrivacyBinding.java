/*
 * Binds the layout_privacy layout: a LinearLayout root with a Button, a TextView acting as a
 * second button, a CheckBox, a WebView and a TextView. Construction runs inflate, then bind, then
 * the private constructor. bind resolves the five children in a fixed order and aborts at the
 * first missing id, so a returned instance always has all five fields set. text_update_info comes
 * from com.android.common.R, not from this module's R.
 */
package com.android.smartparking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.smartparking.R;

public final class LayoutPrivacyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAgree;

  /**
   * Declared as TextView rather than Button, so only the TextView API is reachable through this
   * field.
   */
  @NonNull
  public final TextView btnNotAgree;

  @NonNull
  public final CheckBox cbCheckbox;

  @NonNull
  public final WebView privacyWebview;

  @NonNull
  public final TextView textUpdateInfo;

  private LayoutPrivacyBinding(@NonNull LinearLayout rootView, @NonNull Button btnAgree,
      @NonNull TextView btnNotAgree, @NonNull CheckBox cbCheckbox,
      @NonNull WebView privacyWebview, @NonNull TextView textUpdateInfo) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.btnNotAgree = btnNotAgree;
    this.cbCheckbox = cbCheckbox;
    this.privacyWebview = privacyWebview;
    this.textUpdateInfo = textUpdateInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_privacy, parent, false);
    // A null parent combined with attachToParent true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing child makes bind throw, so a layout change that drops a view fails here at
    // inflate time.
    return bind(root);
  }

  @NonNull
  public static LayoutPrivacyBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btnAgree;
      Button btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btnNotAgree;
      TextView btnNotAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnNotAgree == null) {
        break missingId;
      }

      // The lookup uses the resource id cb_checkbox; the field name cbCheckbox is derived from it,
      // so renaming the id in the layout breaks this line.
      id = R.id.cb_checkbox;
      CheckBox cbCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (cbCheckbox == null) {
        break missingId;
      }

      id = R.id.privacyWebview;
      WebView privacyWebview = ViewBindings.findChildViewById(rootView, id);
      if (privacyWebview == null) {
        break missingId;
      }

      // This id belongs to the common module's R, so the layout must keep a view with that
      // library-defined id.
      id = com.android.common.R.id.text_update_info;
      TextView textUpdateInfo = ViewBindings.findChildViewById(rootView, id);
      if (textUpdateInfo == null) {
        break missingId;
      }

      // The root element must be a LinearLayout; otherwise this cast throws ClassCastException.
      return new LayoutPrivacyBinding((LinearLayout) rootView, btnAgree, btnNotAgree, cbCheckbox,
          privacyWebview, textUpdateInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
