/*
 * Binds LocationNowActivity's view fields to views under a source view and routes their click,
 * item-click and text-change events to the activity's handler methods. The constructor looks up
 * each id, stores the view in the target field, and attaches a listener that calls the matching
 * method. Each view that gets a listener is also kept in a private field, so unbind can detach
 * exactly those listeners before it clears the target's fields and its own reference. The
 * constructor must run before unbind, and unbind may run only once.
 */
package com.minerex.bosshelper.ui.location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.minerex.bosshelper.R;

/**
 * Typed by T so the same binding serves LocationNowActivity and its subclasses, whose fields and
 * handler methods it reads and writes directly.
 */
public class LocationNowActivity_ViewBinding<T extends LocationNowActivity> implements Unbinder {
  /**
   * The activity being bound; it is null after unbind, and that is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Views kept only so unbind can remove their listeners; views bound without a listener, such as
   * selectContainer, are not tracked here.
   */
  private View maskContainerView;

  private View searchEtView;

  /**
   * Held so unbind can remove this exact watcher, since a TextView can carry several watchers and
   * removal needs the same instance.
   */
  private TextWatcher searchEtTextWatcher;

  private View userListviewView;

  private View searchResultListviewView;

  private View backPreStepContainerView;

  private View clearInputImgView;

  private View trackTvView;

  private View locationNowView;

  private View trackAnalysisTvView;

  private View predayImgView;

  private View nextdayImgView;

  private View todayTvView;

  private View selectDateContainerView;

  private View localClientListListViewView;

  private View legendImgView;

  private View localClientTvView;

  /**
   * Must run on the UI thread; every id has to exist under source, or findRequiredView throws and
   * binding stops partway through.
   */
  @UiThread
  public LocationNowActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Views with no event handler are looked up and cast in a single step by
    // findRequiredViewAsType.
    target.selectContainer = Utils.findRequiredViewAsType(source, R.id.select_container, "field 'selectContainer'", LinearLayout.class);
    // Views that have both a field and a handler are found once and then cast separately; the
    // description text is used only in the error raised for a missing id or wrong type.
    view = Utils.findRequiredView(source, R.id.mask_container, "field 'maskContainer' and method 'onMaskContainerClick'");
    target.maskContainer = Utils.castView(view, R.id.mask_container, "field 'maskContainer'", LinearLayout.class);
    maskContainerView = view;
    // DebouncingOnClickListener drops a click that arrives too soon after an earlier one, so a
    // quick double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaskContainerClick();
      }
    });
    // The map view is bound as a field only; no listener is attached to it here.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.cd_mapview, "field 'mMapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.search_et, "field 'searchEt' and method 'onSearchTextChange'");
    target.searchEt = Utils.castView(view, R.id.search_et, "field 'searchEt'", EditText.class);
    searchEtView = view;
    // Only onTextChanged forwards anything, and it passes just the new text; the start, before and
    // count arguments are dropped, and the other two callbacks do nothing.
    searchEtTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam checks that the text fits the first parameter of onSearchTextChange before the
        // call is made.
        target.onSearchTextChange(
          Utils.castParam(p0, "onTextChanged", 0, "onSearchTextChange", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(searchEtTextWatcher);
    // The cancel/search container and its label are fields only; this binding routes none of their
    // clicks.
    target.cancelOrSearchContainer = Utils.findRequiredViewAsType(source, R.id.cancel_search_container, "field 'cancelOrSearchContainer'", LinearLayout.class);
    target.cancelOrSearchTv = Utils.findRequiredViewAsType(source, R.id.cancel_search_tv, "field 'cancelOrSearchTv'", TextView.class);
    target.depUserContainer = Utils.findRequiredViewAsType(source, R.id.dep_user_container, "field 'depUserContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.user_listview, "field 'userListView' and method 'onUserListItemClick'");
    target.userListView = Utils.castView(view, R.id.user_listview, "field 'userListView'", ListView.class);
    userListviewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the tapped row's position is forwarded; the row view and the row id are ignored, so
        // the handler has to find its data by position.
        target.onUserListItemClick(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_result_listview, "field 'searchResultListView' and method 'onSearchResultListItemClick'");
    target.searchResultListView = Utils.castView(view, R.id.search_result_listview, "field 'searchResultListView'", ListView.class);
    searchResultListviewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Works like the user list, passing the position only; for example, tapping the third row
        // calls onSearchResultListItemClick(2).
        target.onSearchResultListItemClick(p2);
      }
    });
    target.searchResultContainer = Utils.findRequiredViewAsType(source, R.id.search_result_container, "field 'searchResultContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back_pre_step_container, "field 'backPreStepContainer' and method 'onPreStateContainerClick'");
    target.backPreStepContainer = Utils.castView(view, R.id.back_pre_step_container, "field 'backPreStepContainer'", LinearLayout.class);
    backPreStepContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreStateContainerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_input_img, "field 'clearInputImg' and method 'onClearInputClick'");
    target.clearInputImg = Utils.castView(view, R.id.clear_input_img, "field 'clearInputImg'", ImageView.class);
    clearInputImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearInputClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.track_tv, "field 'trackTv' and method 'onTrackClick'");
    target.trackTv = Utils.castView(view, R.id.track_tv, "field 'trackTv'", TextView.class);
    trackTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_now, "field 'locationNowTv' and method 'onLocationNowClick'");
    target.locationNowTv = Utils.castView(view, R.id.location_now, "field 'locationNowTv'", TextView.class);
    locationNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationNowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.track_analysis_tv, "field 'trackAnalysisTv' and method 'onTrackAnalysisClick'");
    target.trackAnalysisTv = Utils.castView(view, R.id.track_analysis_tv, "field 'trackAnalysisTv'", TextView.class);
    trackAnalysisTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackAnalysisClick();
      }
    });
    // The previous-day, next-day and today controls each forward a click with no arguments, so the
    // activity decides the resulting date change on its own.
    view = Utils.findRequiredView(source, R.id.preday_img, "field 'predayImg' and method 'onPredayClick'");
    target.predayImg = Utils.castView(view, R.id.preday_img, "field 'predayImg'", ImageView.class);
    predayImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPredayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nextday_img, "field 'nextdayImg' and method 'onNextdayClick'");
    target.nextdayImg = Utils.castView(view, R.id.nextday_img, "field 'nextdayImg'", ImageView.class);
    nextdayImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextdayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.today_tv, "field 'todayTv' and method 'onTodayClick'");
    target.todayTv = Utils.castView(view, R.id.today_tv, "field 'todayTv'", TextView.class);
    todayTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTodayClick();
      }
    });
    // The date container is the clickable part, while dateTv and selectDateImg are bound as fields
    // only.
    view = Utils.findRequiredView(source, R.id.select_date_container, "field 'selectDateContainer' and method 'onSelectDateClick'");
    target.selectDateContainer = Utils.castView(view, R.id.select_date_container, "field 'selectDateContainer'", LinearLayout.class);
    selectDateContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectDateClick();
      }
    });
    target.dateTv = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'dateTv'", TextView.class);
    target.selectDateImg = Utils.findRequiredViewAsType(source, R.id.select_date_img, "field 'selectDateImg'", ImageView.class);
    // The calendar view is bound as a field only; its date selections do not pass through this
    // binding.
    target.materialcalendarview = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'materialcalendarview'", MaterialCalendarView.class);
    // localClientListView and localClientListContainer are separate ids: the list gets the item
    // listener, and the container is only a field.
    view = Utils.findRequiredView(source, R.id.local_client_list_list_view, "field 'localClientListView' and method 'onLocalClientListItemClick'");
    target.localClientListView = Utils.castView(view, R.id.local_client_list_list_view, "field 'localClientListView'", ListView.class);
    localClientListListViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onLocalClientListItemClick(p2);
      }
    });
    // Bound as a plain View with no cast, so a view of any type under this id is accepted.
    target.localClientListContainer = Utils.findRequiredView(source, R.id.local_client_list_container, "field 'localClientListContainer'");
    // legend_img and local_client_tv get click handlers but no target field; they are tracked here
    // only so their listeners can be cleared.
    view = Utils.findRequiredView(source, R.id.legend_img, "method 'onLegendImgClick'");
    legendImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLegendImgClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.local_client_tv, "method 'onLocalClientClick'");
    localClientTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocalClientClick();
      }
    });
  }

  /**
   * Teardown order: clear the target's fields first, then detach each listener and drop each
   * tracked view, and clear target last.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws IllegalStateException, so callers must unbind
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After these fields are nulled, any later use of them by the activity fails with a
    // NullPointerException instead of touching a view from the old hierarchy.
    target.selectContainer = null;
    target.maskContainer = null;
    target.mMapView = null;
    target.searchEt = null;
    target.cancelOrSearchContainer = null;
    target.cancelOrSearchTv = null;
    target.depUserContainer = null;
    target.userListView = null;
    target.searchResultListView = null;
    target.searchResultContainer = null;
    target.backPreStepContainer = null;
    target.clearInputImg = null;
    target.trackTv = null;
    target.locationNowTv = null;
    target.trackAnalysisTv = null;
    target.predayImg = null;
    target.nextdayImg = null;
    target.todayTv = null;
    target.selectDateContainer = null;
    target.dateTv = null;
    target.selectDateImg = null;
    target.materialcalendarview = null;
    target.localClientListView = null;
    target.localClientListContainer = null;

    // Listeners are detached before the references are dropped, so the views stop holding
    // callbacks that capture the target.
    maskContainerView.setOnClickListener(null);
    maskContainerView = null;
    ((TextView) searchEtView).removeTextChangedListener(searchEtTextWatcher);
    searchEtTextWatcher = null;
    searchEtView = null;
    ((AdapterView<?>) userListviewView).setOnItemClickListener(null);
    userListviewView = null;
    ((AdapterView<?>) searchResultListviewView).setOnItemClickListener(null);
    searchResultListviewView = null;
    backPreStepContainerView.setOnClickListener(null);
    backPreStepContainerView = null;
    clearInputImgView.setOnClickListener(null);
    clearInputImgView = null;
    trackTvView.setOnClickListener(null);
    trackTvView = null;
    locationNowView.setOnClickListener(null);
    locationNowView = null;
    trackAnalysisTvView.setOnClickListener(null);
    trackAnalysisTvView = null;
    predayImgView.setOnClickListener(null);
    predayImgView = null;
    nextdayImgView.setOnClickListener(null);
    nextdayImgView = null;
    todayTvView.setOnClickListener(null);
    todayTvView = null;
    selectDateContainerView.setOnClickListener(null);
    selectDateContainerView = null;
    ((AdapterView<?>) localClientListListViewView).setOnItemClickListener(null);
    localClientListListViewView = null;
    legendImgView.setOnClickListener(null);
    legendImgView = null;
    localClientTvView.setOnClickListener(null);
    localClientTvView = null;

    // Clearing target last marks the binding as spent for the null check at the start of unbind.
    this.target = null;
  }
}
