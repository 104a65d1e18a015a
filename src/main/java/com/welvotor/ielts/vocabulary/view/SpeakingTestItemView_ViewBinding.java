/*
 * ButterKnife view binding for SpeakingTestItemView: the constructor looks up each annotated view
 * in source, assigns it to the target's field and wires the play and delete clicks to playAudio
 * and Delete; unbind clears those fields and listeners.
 */
package com.welvotor.ielts.vocabulary.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvotor.ielts.vocabulary.R;

public class SpeakingTestItemView_ViewBinding implements Unbinder {
  private SpeakingTestItemView target;

  /**
   * Kept so unbind can remove the play view's click listener.
   */
  private View view2131296454;

  /**
   * Kept so unbind can remove the delete view's click listener.
   */
  private View view2131296451;

  @UiThread
  public SpeakingTestItemView_ViewBinding(SpeakingTestItemView target) {
    // Uses the item view itself as the root to search.
    this(target, target);
  }

  @UiThread
  public SpeakingTestItemView_ViewBinding(final SpeakingTestItemView target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when the id is absent from source, naming the field in the
    // message.
    target.tvVocTitle = Utils.findRequiredViewAsType(source, R.id.tvVocTitle, "field 'tvVocTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgPlay, "field 'imgPlay' and method 'playAudio'");
    target.imgPlay = Utils.castView(view, R.id.imgPlay, "field 'imgPlay'", ImageView.class);
    view2131296454 = view;
    // The debouncing listener drops clicks that arrive before it has re-enabled itself after the
    // previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.playAudio(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgDelete, "field 'imgDelete' and method 'Delete'");
    target.imgDelete = Utils.castView(view, R.id.imgDelete, "field 'imgDelete'", ImageView.class);
    view2131296451 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Delete(clicked);
      }
    });
    target.imgStart1 = Utils.findRequiredViewAsType(source, R.id.imgStart1, "field 'imgStart1'", ImageView.class);
    target.imgStart2 = Utils.findRequiredViewAsType(source, R.id.imgStart2, "field 'imgStart2'", ImageView.class);
    target.imgStart3 = Utils.findRequiredViewAsType(source, R.id.imgStart3, "field 'imgStart3'", ImageView.class);
    target.imgStart4 = Utils.findRequiredViewAsType(source, R.id.imgStart4, "field 'imgStart4'", ImageView.class);
    target.imgStart5 = Utils.findRequiredViewAsType(source, R.id.imgStart5, "field 'imgStart5'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeakingTestItemView target = this.target;
    // A second unbind throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVocTitle = null;
    target.imgPlay = null;
    target.imgDelete = null;
    target.imgStart1 = null;
    target.imgStart2 = null;
    target.imgStart3 = null;
    target.imgStart4 = null;
    target.imgStart5 = null;

    // Listeners are detached so the views no longer call into the target.
    view2131296454.setOnClickListener(null);
    view2131296454 = null;
    view2131296451.setOnClickListener(null);
    view2131296451 = null;
  }
}
