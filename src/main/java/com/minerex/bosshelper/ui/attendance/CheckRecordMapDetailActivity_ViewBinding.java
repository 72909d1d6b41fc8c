/*
 * Assigns CheckRecordMapDetailActivity's map, pager and gray container fields from the views in
 * its layout and clears them again in unbind. No click handlers are bound, so unbind only nulls
 * the fields and the target.
 */
package com.minerex.bosshelper.ui.attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.minerex.bosshelper.R;

public class CheckRecordMapDetailActivity_ViewBinding<T extends CheckRecordMapDetailActivity> implements Unbinder {
    protected T target;


    @UiThread
    public CheckRecordMapDetailActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, so binding fails
        // at once.
        target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.check_record_viewpager, "field 'viewPager'", ViewPager.class);
        target.grayContainer = Utils.findRequiredViewAsType(source, R.id.gray_container, "field 'grayContainer'", RelativeLayout.class);


    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // The target is null after the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mapView = null;
        target.viewPager = null;
        target.grayContainer = null;

        this.target = null;
    }
}
