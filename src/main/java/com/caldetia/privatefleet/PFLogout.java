/*
 * Logs the user out of the fleet session in the background, then blanks the cached session state
 * and relaunches the login screen. The constructor takes the context and the cache singleton and
 * builds the progress dialog. onPreExecute shows the dialog, and doInBackground calls the remote
 * logout and deletes the stored scheduled stops and service routes. onPostExecute then hides the
 * dialog, resets the cache keys, starts Login in a cleared task and finishes the current screen.
 * The context must be an Activity, because onPostExecute casts it to one.
 */
package com.caldetia.privatefleet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.caldetia.servicemanager.CacheData;
import com.caldetia.servicemanager.Login;
import com.caldetia.servicemanager.R;
import com.caldetia.servicemanager.Utils;
import com.caldetia.servicemanager.api.RemoteAPI;
import com.caldetia.servicemanager.customviews.CustomProgressDialog;
import com.caldetia.servicemanager.room.dataAccess.ScheduledStopDataAccess;
import com.caldetia.servicemanager.room.dataAccess.ServiceRouteDbDataAccess;

public class PFLogout extends AsyncTask<String, Void, Integer> {

    CacheData cacheData = null;
    Context context;
    ProgressDialog dialog;
    private boolean isDataPending = true;
    private CustomProgressDialog customProgressDialog = null;

    public PFLogout(Context context) {
        this.context = context;
        cacheData = CacheData.getInstance();
        customProgressDialog = new CustomProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        customProgressDialog.start(cacheData.getResources().getString(R.string.dialog_loading), true);
    }

    @Override
    protected Integer doInBackground(String... params) {
        clearCacheOnLogout();
        // Local deletes run after the remote logout; a failure deleting stops is caught inside
        // this call, so the service route delete still runs.
        clearstopCacheOnLogout();
        deleteServiceRoute();
        // onPostExecute never reads the result, so null is returned.
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        customProgressDialog.stop();

        //Clear Cache
        cacheData.setSessionID("");
        cacheData.setLogin("");
        cacheData.setLogin("");
        cacheData.clearCache();
        cacheData.setPfSelectionDate("");
        cacheData.setStringPreference("total_route_score", "");
        // Leaves a "logout" marker rather than an empty value, so the stored state shows how the
        // last session ended.
        cacheData.setStringPreference("session_status", "logout");
        cacheData.setStringPreference("is_all_order_finished_shown", "");

        Intent intent = new Intent().setClass(context, Login.class);
        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so Login becomes the
        // only activity and Back cannot return to the logged-out screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ((Activity) context).startActivityForResult(intent, 1);
        ((Activity) context).finish();

    }

    public void clearCacheOnLogout() {
        RemoteAPI api = new RemoteAPI(context);
        String device_id = Utils.getDeviceID(context);
        // Runs in doInBackground, before onPostExecute blanks the login, so the business code,
        // login and user type sent here are still the cached values.
        api.logoutPF(cacheData.getBusinessCode(), cacheData.getLogin(), device_id, cacheData.getUserType());

    }

    private void clearstopCacheOnLogout() {
        try {
            ScheduledStopDataAccess.INSTANCE.deleteScheduleStops();
        } catch (Exception e) {
            Log.e("*** SQL Exception ***", "Something WRONG!");
            e.printStackTrace();
        }
    }

    public void deleteServiceRoute() {
        ServiceRouteDbDataAccess.INSTANCE.deleteServiceRoute();
    }

}
