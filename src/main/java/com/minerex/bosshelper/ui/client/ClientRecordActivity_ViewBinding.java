/*
 * Binds the views of an inflated client-record layout to fields of a ClientRecordActivity and
 * connects the clickable views, the contact list and the search box to the activity's handler
 * methods, using ButterKnife helpers. The constructor looks up each view by id, type-checks it,
 * stores it on the target and, for interactive views, attaches a listener whose callback calls one
 * target method. Views that carry a listener are also kept in this object so unbind can detach
 * exactly those listeners later. The constructor must run once the layout exists, and unbind must
 * run at most once; after it, the target holds no views and this object holds no target.
 */
package com.minerex.bosshelper.ui.client;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.minerex.bosshelper.R;

/**
 * T is bounded by ClientRecordActivity so this binding can assign the activity's view fields and
 * call its handler methods without casts, including on a subclass instance.
 */
public class ClientRecordActivity_ViewBinding<T extends ClientRecordActivity> implements Unbinder {
    /**
     * Set in the constructor and cleared at the end of unbind; a null value is how unbind
     * recognises that bindings were already cleared.
     */
    protected T target;

    /**
     * Each of these View fields records a view that received a listener, so unbind can remove that
     * listener; views bound only to a field are not kept here because they have nothing to detach.
     */
    private View baseInfoTvView;

    private View contactTvView;

    private View locationTvView;

    private View clientTypeTvView;

    private View clientRegionTvView;

    private View clientLevelTvView;

    private View purposeTvView;

    private View contactListviewView;

    private View addContactBtnView;

    private View useMyLocationTvView;

    /**
     * Held separately because removeTextChangedListener needs the same watcher instance that was
     * added; a new instance would not match and the old one would stay attached.
     */
    private TextWatcher searchEdittextTextWatcher;

    private View searchEdittextView;

    private View searchBtnView;

    /**
     * Must be called on the UI thread. Every lookup is required, so if the layout lacks any id, or
     * an id is of the wrong type, construction throws partway through, and the target fields
     * assigned before that point stay set.
     */
    @UiThread
    public ClientRecordActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The description string names both the field and the handler method; it only appears in
        // the exception message when the id is missing from source.
        view = Utils.findRequiredView(source, R.id.base_info_tv, "field 'baseInfoTv' and method 'onBaseInfoTvClick'");
        // castView checks that the found view is a TextView and throws with the field description
        // otherwise, so a layout change of widget type fails here instead of at first use.
        target.baseInfoTv = Utils.castView(view, R.id.base_info_tv, "field 'baseInfoTv'", TextView.class);
        baseInfoTvView = view;
        // DebouncingOnClickListener filters rapid repeat clicks, so the handler does not run twice
        // for a double tap; doClick is where the forwarded call happens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBaseInfoTvClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.contact_tv, "field 'contactTv' and method 'onContactTvClick'");
        target.contactTv = Utils.castView(view, R.id.contact_tv, "field 'contactTv'", TextView.class);
        contactTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContactTvClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.location_tv, "field 'locationTv' and method 'onLocationTvClick'");
        target.locationTv = Utils.castView(view, R.id.location_tv, "field 'locationTv'", TextView.class);
        locationTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLocationTvClick();
            }
        });
        // findRequiredViewAsType does the lookup and the type check in one call; it is used for
        // views that only need a field, so no View reference is kept in this object for them.
        target.baseInfoContainer = Utils.findRequiredViewAsType(source, R.id.base_info_container, "field 'baseInfoContainer'", ScrollView.class);
        target.contactContainer = Utils.findRequiredViewAsType(source, R.id.contact_container, "field 'contactContainer'", LinearLayout.class);
        target.locationContainer = Utils.findRequiredViewAsType(source, R.id.location_container, "field 'locationContainer'", RelativeLayout.class);
        target.clientNameEt = Utils.findRequiredViewAsType(source, R.id.client_name_et, "field 'clientNameEt'", EditText.class);
        target.clientCodeEt = Utils.findRequiredViewAsType(source, R.id.client_code_et, "field 'clientCodeEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.client_type_tv, "field 'clientTypeTv' and method 'onClientTypeClick'");
        target.clientTypeTv = Utils.castView(view, R.id.client_type_tv, "field 'clientTypeTv'", TextView.class);
        clientTypeTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClientTypeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.client_region_tv, "field 'clientRegionTv' and method 'onClientRegionTvClick'");
        target.clientRegionTv = Utils.castView(view, R.id.client_region_tv, "field 'clientRegionTv'", TextView.class);
        clientRegionTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClientRegionTvClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.client_level_tv, "field 'clientLevelTv' and method 'onClientLevelTvClick'");
        target.clientLevelTv = Utils.castView(view, R.id.client_level_tv, "field 'clientLevelTv'", TextView.class);
        clientLevelTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClientLevelTvClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.purpose_tv, "field 'purposeTv' and method 'onPurposeTvClick'");
        target.purposeTv = Utils.castView(view, R.id.purpose_tv, "field 'purposeTv'", TextView.class);
        purposeTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPurposeTvClick();
            }
        });
        target.clientManagerTv = Utils.findRequiredViewAsType(source, R.id.client_manager_tv, "field 'clientManagerTv'", TextView.class);
        target.clientAddressEt = Utils.findRequiredViewAsType(source, R.id.client_address_et, "field 'clientAddressEt'", EditText.class);
        target.createTimeTv = Utils.findRequiredViewAsType(source, R.id.create_time_tv, "field 'createTimeTv'", TextView.class);
        target.noteEt = Utils.findRequiredViewAsType(source, R.id.note_et, "field 'noteEt'", EditText.class);
        target.deleteClientBtn = Utils.findRequiredViewAsType(source, R.id.delete_client_btn, "field 'deleteClientBtn'", Button.class);
        target.noneContactTv = Utils.findRequiredViewAsType(source, R.id.none_contact_tv, "field 'noneContactTv'", TextView.class);
        // The same lookup-then-cast pattern as the clickable views, but the listener attached
        // below is an item-click listener, which is why unbind casts back to AdapterView to clear
        // it.
        view = Utils.findRequiredView(source, R.id.contact_listview, "field 'contactListView' and method 'onItemClick'");
        target.contactListView = Utils.castView(view, R.id.contact_listview, "field 'contactListView'", ListView.class);
        contactListviewView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // Only the parent AdapterView and the clicked position are passed on; the row view
                // and row id supplied by the framework are dropped, so the handler must resolve
                // the item from the adapter by position.
                target.onItemClick(p0, p2);
            }
        });
        view = Utils.findRequiredView(source, R.id.add_contact_btn, "field 'addContactBtn' and method 'onAddContactBtnClick'");
        target.addContactBtn = Utils.castView(view, R.id.add_contact_btn, "field 'addContactBtn'", Button.class);
        addContactBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddContactBtnClick();
            }
        });
        // The map view is only assigned here; none of its lifecycle methods are called by this
        // binding, so the activity remains responsible for them.
        target.locationMap = Utils.findRequiredViewAsType(source, R.id.client_location_map, "field 'locationMap'", MapView.class);
        view = Utils.findRequiredView(source, R.id.use_my_location_tv, "field 'useMyLocationTv' and method 'onUseMyLocationClick'");
        target.useMyLocationTv = Utils.castView(view, R.id.use_my_location_tv, "field 'useMyLocationTv'", TextView.class);
        useMyLocationTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUseMyLocationClick();
            }
        });
        target.photoCountTv = Utils.findRequiredViewAsType(source, R.id.photo_count_tv, "field 'photoCountTv'", TextView.class);
        target.customGridView = Utils.findRequiredViewAsType(source, R.id.custom_gridView, "field 'customGridView'", GridView.class);
        target.operatorContainer = Utils.findRequiredViewAsType(source, R.id.operate_container, "field 'operatorContainer'", LinearLayout.class);
        // The search box gets a text watcher rather than a click listener, so its reference is
        // paired with the watcher field for later removal.
        view = Utils.findRequiredView(source, R.id.search_edittext, "field 'searchEditText' and method 'onSearchTextChange'");
        target.searchEditText = Utils.castView(view, R.id.search_edittext, "field 'searchEditText'", EditText.class);
        searchEdittextView = view;
        searchEdittextTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // castParam casts the changed CharSequence to Editable and throws with a message
                // naming onTextChanged and onSearchTextChange if it is some other type; the
                // handler runs on every edit, including each typed or deleted character.
                target.onSearchTextChange((Editable) Utils.castParam(p0, "onTextChanged", 0, "onSearchTextChange", 0));
            }

            // The two remaining TextWatcher callbacks are required by the interface but
            // intentionally do nothing, so only onTextChanged reaches the activity.
            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) view).addTextChangedListener(searchEdittextTextWatcher);
        // Clicking the search button calls onAddressSearchClick; the text typed into the search
        // box reaches the activity only through onSearchTextChange, not through this listener.
        view = Utils.findRequiredView(source, R.id.search_btn, "field 'searchButton' and method 'onAddressSearchClick'");
        target.searchButton = Utils.castView(view, R.id.search_btn, "field 'searchButton'", Button.class);
        searchBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddressSearchClick();
            }
        });
        // The remaining lookups bind views the activity reads or toggles itself; the ToggleButton
        // and next-arrow images get no listener, so any state changes on them must be wired by the
        // activity.
        target.addressListView = Utils.findRequiredViewAsType(source, R.id.address_list, "field 'addressListView'", ListView.class);
        target.dealerContainer = Utils.findRequiredViewAsType(source, R.id.dealer_container, "field 'dealerContainer'", LinearLayout.class);
        target.dealerClientTv = Utils.findRequiredViewAsType(source, R.id.dealer_client_tv, "field 'dealerClientTv'", TextView.class);
        target.isDealerTv = Utils.findRequiredViewAsType(source, R.id.is_dealer_tv, "field 'isDealerTv'", TextView.class);
        target.isDealerToggleBtn = Utils.findRequiredViewAsType(source, R.id.is_dealer_toggle, "field 'isDealerToggleBtn'", ToggleButton.class);
        target.clientTypeNextImg = Utils.findRequiredViewAsType(source, R.id.client_type_next_img, "field 'clientTypeNextImg'", ImageView.class);
        target.clientLevelNextImg = Utils.findRequiredViewAsType(source, R.id.client_level_next_img, "field 'clientLevelNextImg'", ImageView.class);
        target.clientRegionNextImg = Utils.findRequiredViewAsType(source, R.id.client_region_next_img, "field 'clientRegionNextImg'", ImageView.class);
        target.purposeTypeNextImg = Utils.findRequiredViewAsType(source, R.id.purpose_type_next_img, "field 'purposeTypeNextImg'", ImageView.class);
        target.dealerClientNextImg = Utils.findRequiredViewAsType(source, R.id.dealer_client_next_img, "field 'dealerClientNextImg'", ImageView.class);
    }

    /**
     * CallSuper requires any overriding unbind to call this one, so target fields are cleared and
     * listeners removed even when a subclass adds its own bindings.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call finds target already null and throws, so callers must guard against
        // unbinding twice, for example when both a fragment and its host attempt it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling every field keeps the activity from holding views of a destroyed layout; any
        // code that reads these fields after unbind will see null and must check for it.
        target.baseInfoTv = null;
        target.contactTv = null;
        target.locationTv = null;
        target.baseInfoContainer = null;
        target.contactContainer = null;
        target.locationContainer = null;
        target.clientNameEt = null;
        target.clientCodeEt = null;
        target.clientTypeTv = null;
        target.clientRegionTv = null;
        target.clientLevelTv = null;
        target.purposeTv = null;
        target.clientManagerTv = null;
        target.clientAddressEt = null;
        target.createTimeTv = null;
        target.noteEt = null;
        target.deleteClientBtn = null;
        target.noneContactTv = null;
        target.contactListView = null;
        target.addContactBtn = null;
        target.locationMap = null;
        target.useMyLocationTv = null;
        target.photoCountTv = null;
        target.customGridView = null;
        target.operatorContainer = null;
        target.searchEditText = null;
        target.searchButton = null;
        target.addressListView = null;
        target.dealerContainer = null;
        target.dealerClientTv = null;
        target.isDealerTv = null;
        target.isDealerToggleBtn = null;
        target.clientTypeNextImg = null;
        target.clientLevelNextImg = null;
        target.clientRegionNextImg = null;
        target.purposeTypeNextImg = null;
        target.dealerClientNextImg = null;

        // Each listener is an anonymous class holding the target, so removing it breaks the
        // reference from the view back to the activity before the local reference is dropped.
        baseInfoTvView.setOnClickListener(null);
        baseInfoTvView = null;
        contactTvView.setOnClickListener(null);
        contactTvView = null;
        locationTvView.setOnClickListener(null);
        locationTvView = null;
        clientTypeTvView.setOnClickListener(null);
        clientTypeTvView = null;
        clientRegionTvView.setOnClickListener(null);
        clientRegionTvView = null;
        clientLevelTvView.setOnClickListener(null);
        clientLevelTvView = null;
        purposeTvView.setOnClickListener(null);
        purposeTvView = null;
        ((AdapterView<?>) contactListviewView).setOnItemClickListener(null);
        contactListviewView = null;
        addContactBtnView.setOnClickListener(null);
        addContactBtnView = null;
        useMyLocationTvView.setOnClickListener(null);
        useMyLocationTvView = null;
        ((TextView)searchEdittextView).removeTextChangedListener(searchEdittextTextWatcher);
        searchEdittextTextWatcher = null;
        searchEdittextView = null;
        searchBtnView.setOnClickListener(null);
        searchBtnView = null;

        // Cleared last so that any exception earlier in unbind leaves target non-null, and a
        // successful run makes the next call hit the already-cleared check.
        this.target = null;
    }
}
