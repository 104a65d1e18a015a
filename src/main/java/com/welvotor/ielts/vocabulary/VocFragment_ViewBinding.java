/*
 * Connects VocFragment's views to its fields and click handling. The constructor looks up each
 * view in the given root, assigns five star ImageViews and the lnOldRecord layout to the fragment,
 * and routes clicks on those stars and on imgRecord to clickSpeak. It keeps its own references to
 * the six clickable views so unbind can detach their listeners and null the fragment's fields. The
 * constructor must run against an inflated root first, and unbind may succeed only once.
 */
package com.welvotor.ielts.vocabulary;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VocFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    private VocFragment target;

    /**
     * These references exist only so unbind can remove the listeners; imgRecord has no field on
     * the fragment.
     */
    private View imgStart1Click;
    private View imgStart2Click;
    private View imgStart3Click;
    private View imgStart4Click;
    private View imgStart5Click;
    private View imgRecordClick;

    public VocFragment_ViewBinding(final VocFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with this description if the id is absent from source, and
        // castView then checks that the view is an ImageView.
        view = Utils.findRequiredView(source, R.id.imgStart1, "field 'imgStart1' and method 'clickSpeak'");
        target.imgStart1 = Utils.castView(view, R.id.imgStart1, "field 'imgStart1'", ImageView.class);
        imgStart1Click = view;
        // The debouncing listener ignores a rapid second tap, so clickSpeak runs once per burst;
        // all six views share that handler, which receives the tapped View.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSpeak(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgStart2, "field 'imgStart2' and method 'clickSpeak'");
        target.imgStart2 = Utils.castView(view, R.id.imgStart2, "field 'imgStart2'", ImageView.class);
        imgStart2Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSpeak(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgStart3, "field 'imgStart3' and method 'clickSpeak'");
        target.imgStart3 = Utils.castView(view, R.id.imgStart3, "field 'imgStart3'", ImageView.class);
        imgStart3Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSpeak(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgStart4, "field 'imgStart4' and method 'clickSpeak'");
        target.imgStart4 = Utils.castView(view, R.id.imgStart4, "field 'imgStart4'", ImageView.class);
        imgStart4Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSpeak(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgStart5, "field 'imgStart5' and method 'clickSpeak'");
        target.imgStart5 = Utils.castView(view, R.id.imgStart5, "field 'imgStart5'", ImageView.class);
        imgStart5Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSpeak(v);
            }
        });

        // Bound as a field only, with no click handling.
        target.lnOldRecord = Utils.findRequiredViewAsType(source, R.id.lnOldRecord, "field 'lnOldRecord'", LinearLayout.class);

        // Looked up for its click only; nothing is stored on the fragment.
        view = Utils.findRequiredView(source, R.id.imgRecord, "method 'clickSpeak'");
        imgRecordClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSpeak(v);
            }
        });
    }

    @Override
    public void unbind() {
        final VocFragment target = this.target;
        if (target == null) {
            // A second unbind throws instead of doing nothing quietly.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the rest so the check above trips on any later call.
        this.target = null;

        target.imgStart1 = null;
        target.imgStart2 = null;
        target.imgStart3 = null;
        target.imgStart4 = null;
        target.imgStart5 = null;

        target.lnOldRecord = null;

        // Each listener is detached before its reference is dropped, so the views no longer reach
        // the fragment through their click handlers.
        this.imgStart1Click.setOnClickListener(null);
        this.imgStart1Click = null;
        this.imgStart2Click.setOnClickListener(null);
        this.imgStart2Click = null;
        this.imgStart3Click.setOnClickListener(null);
        this.imgStart3Click = null;
        this.imgStart4Click.setOnClickListener(null);
        this.imgStart4Click = null;
        this.imgStart5Click.setOnClickListener(null);
        this.imgStart5Click = null;
        this.imgRecordClick.setOnClickListener(null);
        this.imgRecordClick = null;
    }
}
