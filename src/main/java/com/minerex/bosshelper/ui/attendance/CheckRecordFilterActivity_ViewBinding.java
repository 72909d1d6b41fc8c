/*
 * Connects CheckRecordFilterActivity's annotated fields and click methods to the views of its
 * layout. The constructor looks up each view in source and assigns it to the target field. For the
 * four clickable views it also installs a listener that calls the matching handler and keeps the
 * view here. unbind detaches those listeners, clears the fields and can be called only once.
 */
package com.minerex.bosshelper.ui.attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minerex.bosshelper.R;

public class CheckRecordFilterActivity_ViewBinding<T extends CheckRecordFilterActivity> implements Unbinder {
    /**
     * Held until unbind and null afterwards, which is how a second unbind is detected.
     */
    protected T target;

    /**
     * References to the clickable views, kept only so unbind can remove their listeners.
     */
    private View startTimeContainerView;
    private View endTimeContainerView;
    private View checkStateContainerView;
    private View confirmView;

    @UiThread
    public CheckRecordFilterActivity_ViewBinding(final T target, View source) {
        this.target = target;
        View view;
        // findRequiredView throws an exception naming this field and method when the layout lacks
        // the id, so a renamed id shows up at bind time instead of as a null field later.
        view = Utils.findRequiredView(source, R.id.start_time_container, "field 'startTimeContainer' and method 'onStartTimeContainerClick'");
        target.startTimeContainer = Utils.castView(view, R.id.start_time_container, "field 'startTimeContainer'", LinearLayout.class);
        startTimeContainerView = view;
        // DebouncingOnClickListener drops a second click that arrives within the same main-thread
        // frame, so a fast double tap does not open the picker twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartTimeContainerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.end_time_container, "field 'endTimeContainer' and method 'onEndTimeContainerClick'");
        target.endTimeContainer = Utils.castView(view, R.id.end_time_container, "field 'endTimeContainer'", LinearLayout.class);
        endTimeContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEndTimeContainerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.check_state_container, "field 'checkStateContainer' and method 'onCheckStateContainerClick'");
        target.checkStateContainer = Utils.castView(view, R.id.check_state_container, "field 'checkStateContainer'", LinearLayout.class);
        checkStateContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCheckStateContainerClick();
            }
        });
        // The labels are bound without listeners; the typed lookup fails at once if the layout
        // uses another view type for the id.
        target.startTimeTv = Utils.findRequiredViewAsType(source, R.id.start_time_tv, "field 'startTimeTv'", TextView.class);
        target.endTimeTv = Utils.findRequiredViewAsType(source, R.id.end_time_tv, "field 'endTimeTv'", TextView.class);
        target.checkStateTv = Utils.findRequiredViewAsType(source, R.id.check_state_tv, "field 'checkStateTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.confirm_tv, "field 'confirmTv' and method 'onConfirmClick'");
        target.confirmTv = Utils.castView(view, R.id.confirm_tv, "field 'confirmTv'", TextView.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirmClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The fields are cleared so the activity no longer holds the views after unbinding; the
        // handlers must not touch these fields afterwards.
        target.startTimeContainer = null;
        target.endTimeContainer = null;
        target.checkStateContainer = null;
        target.startTimeTv = null;
        target.endTimeTv = null;
        target.checkStateTv = null;
        target.confirmTv = null;

        startTimeContainerView.setOnClickListener(null);
        startTimeContainerView = null;

        endTimeContainerView.setOnClickListener(null);
        endTimeContainerView = null;

        checkStateContainerView.setOnClickListener(null);
        checkStateContainerView = null;

        confirmView.setOnClickListener(null);
        confirmView = null;

        this.target = null;
    }
}
