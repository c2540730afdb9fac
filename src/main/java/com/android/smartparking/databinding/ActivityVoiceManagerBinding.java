/*
 * Binds the activity_voice_manager layout: a LinearLayout root holding five buttons (AI chat,
 * model download, start and stop recognition, voice test) and the tv_voice_status text view.
 * inflate creates the tree, adds it to a parent only on request, and then calls bind. bind looks
 * up all six views by their ids in the app's R class. It returns a binding only when every view is
 * present; otherwise it throws an exception naming the first missing id.
 */
package com.android.smartparking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.smartparking.R;

public final class ActivityVoiceManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and non-null once construction succeeds, so click listeners can be
   * attached directly.
   */
  @NonNull
  public final Button btnAiChat;

  @NonNull
  public final Button btnDownloadModels;

  @NonNull
  public final Button btnStartRecognition;

  @NonNull
  public final Button btnStopRecognition;

  @NonNull
  public final Button btnTestVoice;

  @NonNull
  public final TextView tvVoiceStatus;

  private ActivityVoiceManagerBinding(@NonNull LinearLayout rootView, @NonNull Button btnAiChat,
      @NonNull Button btnDownloadModels, @NonNull Button btnStartRecognition,
      @NonNull Button btnStopRecognition, @NonNull Button btnTestVoice,
      @NonNull TextView tvVoiceStatus) {
    this.rootView = rootView;
    this.btnAiChat = btnAiChat;
    this.btnDownloadModels = btnDownloadModels;
    this.btnStartRecognition = btnStartRecognition;
    this.btnStopRecognition = btnStopRecognition;
    this.btnTestVoice = btnTestVoice;
    this.tvVoiceStatus = tvVoiceStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVoiceManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoiceManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given; the root is attached only by the addView
    // call below.
    View root = inflater.inflate(R.layout.activity_voice_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVoiceManagerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Six lookups share one id variable. Its value when the block is left by break identifies the
    // view that was not found.
    missingId: {
      id = R.id.btn_ai_chat;
      Button btnAiChat = ViewBindings.findChildViewById(rootView, id);
      if (btnAiChat == null) {
        break missingId;
      }

      id = R.id.btn_download_models;
      Button btnDownloadModels = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadModels == null) {
        break missingId;
      }

      id = R.id.btn_start_recognition;
      Button btnStartRecognition = ViewBindings.findChildViewById(rootView, id);
      if (btnStartRecognition == null) {
        break missingId;
      }

      id = R.id.btn_stop_recognition;
      Button btnStopRecognition = ViewBindings.findChildViewById(rootView, id);
      if (btnStopRecognition == null) {
        break missingId;
      }

      id = R.id.btn_test_voice;
      Button btnTestVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnTestVoice == null) {
        break missingId;
      }

      id = R.id.tv_voice_status;
      TextView tvVoiceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceStatus == null) {
        break missingId;
      }

      // The root cast succeeds only when the layout's outer view is a LinearLayout.
      return new ActivityVoiceManagerBinding((LinearLayout) rootView, btnAiChat, btnDownloadModels,
          btnStartRecognition, btnStopRecognition, btnTestVoice, tvVoiceStatus);
    }
    // This NullPointerException signals a layout that no longer matches this class, not a null
    // argument.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
