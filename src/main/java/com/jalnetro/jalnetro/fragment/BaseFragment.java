/*
 * Base for screens hosted in MainActivity. When the activity is created, it sets the title, the
 * drawer header text, the drawer lock mode, its navigation listener and the selected drawer item.
 * It does this through hooks that subclasses override: getTitle, isDrawerEnabled and
 * getSelectedItem. Titles use the loaded restaurant's name and fall back to the app name. It also
 * gives subclasses shared helpers for Snackbars, API error text, hiding the keyboard, opening
 * links and crash logs, and it clears their subscriptions when the view is destroyed.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Util;
import com.mikepenz.materialdrawer.Drawer;

import java.util.Calendar;

import rx.subscriptions.CompositeSubscription;

abstract public class BaseFragment extends Fragment {

    /**
     * These match DrawerLayout's lock mode values: 3 sets no explicit lock, so the drawer can
     * open, and 1 keeps it closed.
     */
    private static final int LOCK_MODE_UNDEFINED = 3;
    private static final int LOCK_MODE_LOCKED_CLOSED = 1;
    /**
     * Returned by getSelectedItem when a screen has no drawer entry, and setDrawerItemSelected
     * then leaves the selection alone.
     */
    private static final long NO_POSITION = -1;
    /**
     * Subclasses add their subscriptions here; onDestroyView clears them and skips a null value.
     */
    public CompositeSubscription subscriptions;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleAndSetDrawerEnabled();
    }

    private void setTitleAndSetDrawerEnabled() {
        getMainActivity().setTitle(getTitle());
        getMainActivity().getAppTitle().setText(getTitle());
        setupDrawerTitle();
        setDrawerState();
        setDrawerItemSelected();
    }

    private void setDrawerState() {
        getMainActivity().getDrawer().getDrawerLayout().setDrawerLockMode(isDrawerEnabled() ?
                LOCK_MODE_UNDEFINED : LOCK_MODE_LOCKED_CLOSED);
        getMainActivity().getDrawer().setOnDrawerNavigationListener(getListener());
    }

    private void setupDrawerTitle() {
        TextView titleTextView = getMainActivity().getDrawer().getHeader().findViewById(R.id.app_name_title);
        if(restaurantTitle() != null){
            titleTextView.setText(restaurantTitle());
        }else {
            titleTextView.setText(getText(R.string.app_name));
        }
    }

    /**
     * Checks isSelected first so an already selected item isn't set again; the false passed to
     * setSelection keeps the item's click handler from firing.
     */
    private void setDrawerItemSelected() {
        if (getSelectedItem() != NO_POSITION
                && !getMainActivity().getDrawer().getDrawerItem(getSelectedItem()).isSelected()) {
            getMainActivity().getDrawer().setSelection(getSelectedItem(), false);
        }
    }

    @Nullable
    private Drawer.OnDrawerNavigationListener getListener() {
        // With the drawer disabled, the listener returns true to consume the navigation click, so
        // the toolbar button doesn't open the drawer; null keeps the default behaviour.
        return isDrawerEnabled() ? null : new Drawer.OnDrawerNavigationListener() {
            @Override
            public boolean onNavigationClickListener(View clickedView) {
                return true;
            }
        };
    }

    protected long getSelectedItem() {
        return NO_POSITION;
    }

    protected boolean isDrawerEnabled() {
        return false;
    }

    /**
     * Subclasses may override this. The default is the restaurant name when a restaurant is
     * loaded, else the app name.
     */
    protected String getTitle(){
        if(restaurantTitle() != null){
            return restaurantTitle();
        }else {
            return getString(R.string.app_name);
        }
    }

    @Nullable
    private String restaurantTitle() {
        return getApplication().getRestaurantBean() != null
                ? getApplication().getRestaurantBean().getName() : null;
    }

    protected MainActivity getMainActivity() {
        // The cast assumes the host is MainActivity. While detached, getActivity returns null, and
        // so does this method.
        return (MainActivity) getActivity();
    }

    protected IWaiterApplication getApplication(){
        return IWaiterApplication.getInstance();
    }

    private void clearSubscriptions() {
        if (this.subscriptions != null)
            this.subscriptions.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearSubscriptions();
        // A cleared or late answer no longer hides the bar that this screen may have shown, and
        // the next screen would stay invisible behind it.
        getMainActivity().hideProgressBar();
    }

    public void closeKeyboard() {
        if (isAdded()) {
            // Uses whatever view holds focus in the activity, which may be null.
            View view = getMainActivity().getCurrentFocus();
            Util.hideKeyboard(getActivity(), view);
        }
    }

    protected void sendCrashliticLog(String log) {
        Crashlytics.log(log);
    }

    /**
     * Anchored to MainActivity's container view, with the text centered and allowed up to five
     * lines.
     */
    protected void showSnackBarMessage(String message, int length) {
        if (isAdded()){
            Snackbar snackbar = Snackbar
                    .make(getMainActivity().getContainerView(), message, length);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            if (textView != null) {
                textView.setMaxLines(5);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            snackbar.show();
        }
    }

    protected void checkApiCallError(String apiError) {
        if (apiError != null) {
            // Host lookup failures, whose message contains this text, get the localized connection
            // message. Any other error text is shown as is, and null shows nothing.
            if (apiError.contains("Unable to resolve host")) {
                showSnackBarMessage(getString(R.string.dilog_connection_error_msg), Snackbar.LENGTH_LONG);
            } else {
                showSnackBarMessage(apiError, Snackbar.LENGTH_LONG);
            }
        }
    }

    public void checkRestaurantBean(String exceptionMessage) {
        // When no restaurant is loaded and the fragment is attached, the activity is recreated and
        // the given message is sent to the crash log with a suffix.
        if (getApplication().getRestaurantBean() == null) {
            if (isAdded()) {
                getMainActivity().recreate();
                sendCrashliticLog(exceptionMessage + " RESTAURANT BEEN WAS NULL");
            }
        }
    }

    public void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showSnackBarMessage("You don't have any browser to open web page", Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Milliseconds since midnight at minute precision, with seconds dropped. At 14:30 it gives
     * 14·3,600,000 + 30·60,000 = 52,200,000. The largest value, at 23:59, is 86,340,000, well
     * within int.
     */
    public int getCurrentTimeMils() {
        Calendar calendar = Calendar.getInstance();
        int minutes = calendar.get(Calendar.MINUTE);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        return (hours * 60 * 60 * 1000) + (minutes * 60 * 1000);
    }
}
