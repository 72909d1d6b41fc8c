package com.minerex.bosshelper.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minerex.bosshelper.R;

/**
 * Connects the activity's fields and click handlers to the views found in source. unbind()
 * reverses every assignment made here.
 */
public class SelectCompanySoftwareTypeDialogActivity_ViewBinding<T extends SelectCompanySoftwareTypeDialogActivity>
        implements Unbinder {
    protected T target;

    /**
     * These references are kept only so unbind() can remove the click listeners these views hold.
     */
    private View view2131296777;
    private View view2131296551;
    private View view2131297131;
    private View view2131296743;
    private View view2131297633;
    private View view2131296562;
    private View view2131297415;

    @UiThread
    public SelectCompanySoftwareTypeDialogActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequired* throws if the id is absent from source or the view has the wrong type, so
        // the layout must contain every one of these views.
        target.standardSoftwareImg = Utils.findRequiredViewAsType(source, R.id.standard_software_img, "field 'standardSoftwareImg'", ImageView.class);
        target.gpsSoftwareImg = Utils.findRequiredViewAsType(source, R.id.gps_software_img, "field 'gpsSoftwareImg'", ImageView.class);
        target.commerceSoftwareImg = Utils.findRequiredViewAsType(source, R.id.commerce_software_img, "field 'commerceSoftwareImg'", ImageView.class);
        target.patrolSoftwareImg = Utils.findRequiredViewAsType(source, R.id.patrol_software_img, "field 'patrolSoftwareImg'", ImageView.class);
        target.fmcgSoftwareImg = Utils.findRequiredViewAsType(source, R.id.fmcg_software_img, "field 'fmcgSoftwareImg'", ImageView.class);
        target.vehicleSoftwareImg = Utils.findRequiredViewAsType(source, R.id.vehicle_software_img, "field 'vehicleSoftwareImg'", ImageView.class);
        // confirm_tv is both a field and a click target, so it is looked up once and then cast for
        // the field.
        view = Utils.findRequiredView(source, R.id.confirm_tv, "field 'confirmTv' and method 'onConfirmClick'");
        target.confirmTv = Utils.castView(view, R.id.confirm_tv, "field 'confirmTv'", TextView.class);
        view2131296562 = view;
        // DebouncingOnClickListener ignores further clicks on any bound view until the current one
        // has been handled. A quick double tap on confirm therefore starts a single request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirmClick();
            }
        });
        target.telephoneTv = Utils.findRequiredViewAsType(source, R.id.software_type_telephone_tv, "field 'telephoneTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.standard_software_container, "method 'onStandardContainerClick'");
        view2131297415 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStandardContainerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.gps_software_container, "method 'onGPSContainerClick'");
        view2131296777 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGPSContainerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.commerce_software_container, "method 'onCommerceContainerClick'");
        view2131296551 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCommerceContainerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.patrol_software_container, "method 'onPatrolContainerClick'");
        view2131297131 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPatrolContainerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.fmcg_software_container, "method 'onFmcgContainerClick'");
        view2131296743 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFmcgContainerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.vehicle_software_container, "method 'onVehicleContainerClick'");
        view2131297633 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVehicleContainerClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind() throws here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.standardSoftwareImg = null;
        target.gpsSoftwareImg = null;
        target.commerceSoftwareImg = null;
        target.patrolSoftwareImg = null;
        target.fmcgSoftwareImg = null;
        target.vehicleSoftwareImg = null;
        target.confirmTv = null;
        target.telephoneTv = null;

        // Listeners are removed before the references are dropped, so these views stop calling
        // into target.
        view2131296562.setOnClickListener(null);
        view2131296562 = null;
        view2131297415.setOnClickListener(null);
        view2131297415 = null;
        view2131296777.setOnClickListener(null);
        view2131296777 = null;
        view2131296551.setOnClickListener(null);
        view2131296551 = null;
        view2131297131.setOnClickListener(null);
        view2131297131 = null;
        view2131296743.setOnClickListener(null);
        view2131296743 = null;
        view2131297633.setOnClickListener(null);
        view2131297633 = null;

        // Cleared last. This is what makes a repeated unbind() fail the check above.
        this.target = null;
    }
}
