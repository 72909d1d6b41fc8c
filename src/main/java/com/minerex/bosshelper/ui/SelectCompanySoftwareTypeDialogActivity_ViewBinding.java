/*
 * Connects the activity's fields and click methods to the views under a given source view. The
 * constructor finds each required view by id and stores it in the activity's fields. It wraps the
 * confirm text and each clickable container in a DebouncingOnClickListener that forwards to the
 * matching activity method. The clickable views are also kept in this object's fields, so unbind
 * can later detach their listeners and clear every reference; after that the binding cannot be
 * used again.
 */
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

public class SelectCompanySoftwareTypeDialogActivity_ViewBinding<T extends SelectCompanySoftwareTypeDialogActivity>
        implements Unbinder {
    /**
     * The bound activity. It becomes null once unbind has run, and that null is how a second
     * unbind is detected.
     */
    protected T target;

    /**
     * These views are used here only so that unbind can remove the listeners set on them; the
     * activity has no fields for the containers.
     */
    private View gpsSoftwareContainerView;
    private View commerceSoftwareContainerView;
    private View patrolSoftwareContainerView;
    private View fmcgSoftwareContainerView;
    private View vehicleSoftwareContainerView;
    private View confirmView;
    private View standardSoftwareContainerView;

    @UiThread
    public SelectCompanySoftwareTypeDialogActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.standardSoftwareImg = Utils.findRequiredViewAsType(source, R.id.standard_software_img, "field 'standardSoftwareImg'", ImageView.class);
        target.gpsSoftwareImg = Utils.findRequiredViewAsType(source, R.id.gps_software_img, "field 'gpsSoftwareImg'", ImageView.class);
        target.commerceSoftwareImg = Utils.findRequiredViewAsType(source, R.id.commerce_software_img, "field 'commerceSoftwareImg'", ImageView.class);
        target.patrolSoftwareImg = Utils.findRequiredViewAsType(source, R.id.patrol_software_img, "field 'patrolSoftwareImg'", ImageView.class);
        target.fmcgSoftwareImg = Utils.findRequiredViewAsType(source, R.id.fmcg_software_img, "field 'fmcgSoftwareImg'", ImageView.class);
        target.vehicleSoftwareImg = Utils.findRequiredViewAsType(source, R.id.vehicle_software_img, "field 'vehicleSoftwareImg'", ImageView.class);
        // confirm_tv is both a field and a click target, so it is fetched once as a plain View. It
        // is then cast for the field and kept for its listener.
        view = Utils.findRequiredView(source, R.id.confirm_tv, "field 'confirmTv' and method 'onConfirmClick'");
        target.confirmTv = Utils.castView(view, R.id.confirm_tv, "field 'confirmTv'", TextView.class);
        confirmView = view;
        // DebouncingOnClickListener ignores repeat clicks that come in quick succession, so a fast
        // double tap on confirm does not start two requests at once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirmClick();
            }
        });
        // Bound only as a field; its click listener is set in the activity's onCreate instead.
        target.telephoneTv = Utils.findRequiredViewAsType(source, R.id.software_type_telephone_tv, "field 'telephoneTv'", TextView.class);
        // The six containers have no fields in the activity, so they are found with
        // findRequiredView and used only to attach listeners.
        view = Utils.findRequiredView(source, R.id.standard_software_container, "method 'onStandardContainerClick'");
        standardSoftwareContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStandardContainerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.gps_software_container, "method 'onGPSContainerClick'");
        gpsSoftwareContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGPSContainerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.commerce_software_container, "method 'onCommerceContainerClick'");
        commerceSoftwareContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCommerceContainerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.patrol_software_container, "method 'onPatrolContainerClick'");
        patrolSoftwareContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPatrolContainerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.fmcg_software_container, "method 'onFmcgContainerClick'");
        fmcgSoftwareContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFmcgContainerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.vehicle_software_container, "method 'onVehicleContainerClick'");
        vehicleSoftwareContainerView = view;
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
        // A second call, or any call after clearing, fails fast here instead of dereferencing
        // fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.standardSoftwareImg = null;
        target.gpsSoftwareImg = null;
        target.commerceSoftwareImg = null;
        target.patrolSoftwareImg = null;
        target.fmcgSoftwareImg = null;
        target.vehicleSoftwareImg = null;
        target.confirmTv = null;
        target.telephoneTv = null;

        confirmView.setOnClickListener(null);
        confirmView = null;
        standardSoftwareContainerView.setOnClickListener(null);
        standardSoftwareContainerView = null;
        gpsSoftwareContainerView.setOnClickListener(null);
        gpsSoftwareContainerView = null;
        commerceSoftwareContainerView.setOnClickListener(null);
        commerceSoftwareContainerView = null;
        patrolSoftwareContainerView.setOnClickListener(null);
        patrolSoftwareContainerView = null;
        fmcgSoftwareContainerView.setOnClickListener(null);
        fmcgSoftwareContainerView = null;
        vehicleSoftwareContainerView.setOnClickListener(null);
        vehicleSoftwareContainerView = null;

        // Cleared last; this null marks the binding as released for the check at the top.
        this.target = null;
    }
}
