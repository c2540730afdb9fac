/*
 * Binds the activity_voice_broadcast_test layout: a LinearLayout root with the btn_test_tts
 * button, the et_input_text field and the tv_status text view. Both inflate overloads funnel into
 * bind. bind resolves the three views from the app's R class and will not build a binding if any
 * is missing; its exception names the missing view.
 */
package com.android.smartparking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.smartparking.R;

public final class ActivityVoiceBroadcastTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnTestTts;

  @NonNull
  public final EditText etInputText;

  @NonNull
  public final TextView tvStatus;

  /**
   * The constructor is private so that every instance has passed bind's null checks.
   */
  private ActivityVoiceBroadcastTestBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnTestTts, @NonNull EditText etInputText, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnTestTts = btnTestTts;
    this.etInputText = etInputText;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVoiceBroadcastTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoiceBroadcastTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument leaves attaching to the next step. The binding is therefore built the
    // same way whether or not the root joins parent.
    View root = inflater.inflate(R.layout.activity_voice_broadcast_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVoiceBroadcastTestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Example: if et_input_text is absent, btn_test_tts is found first. Then id is set to
    // et_input_text, that lookup returns null, and the exception names et_input_text.
    missingId: {
      id = R.id.btn_test_tts;
      Button btnTestTts = ViewBindings.findChildViewById(rootView, id);
      if (btnTestTts == null) {
        break missingId;
      }

      id = R.id.et_input_text;
      EditText etInputText = ViewBindings.findChildViewById(rootView, id);
      if (etInputText == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      return new ActivityVoiceBroadcastTestBinding((LinearLayout) rootView, btnTestTts,
          etInputText, tvStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
