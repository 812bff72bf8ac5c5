package com.lorsavel.wallpaperalquranhd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the screen's layout and title, shows the Up arrow when the
 * parent screen can be reached and returns to that parent when it is tapped.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /** Called when ads may be loaded again after the screen was created. */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // The parent is the first class that getParentClassNamesArray names.
            Intent parentIntent = new Intent(this, NavigationHelper.parentClass(this));
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(parentIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Tells whether a screen's parent, the first class of its getParentClassNamesArray, exists in
     * this app.
     */
    public static class NavigationHelper {

        /**
         * @param activity the screen whose parent is looked up
         * @param style    the screen's UI style; the parent is looked up the same way in every style
         */
        public boolean isReachable(AndromoActivity activity, String style) {
            return parentClass(activity) != null;
        }

        static Class<?> parentClass(AndromoActivity activity) {
            String[] parents = activity.getParentClassNamesArray();
            try {
                return parents.length > 0 ? Class.forName(parents[0]) : null;
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }
}
