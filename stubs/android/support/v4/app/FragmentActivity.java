/*
 * Stand-in for the support library's FragmentActivity (support-v4 is served only as an AAR): the
 * member this app calls. getSupportFragmentManager() hands on to the framework FragmentManager, which
 * also holds the fragments a layout's <fragment> tags make.
 */
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
