// Stand-in for the old Square Register API com.squareup.android (no artifact): billing is unavailable, a charge always ends in the install request.
package com.squareup.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Square {
    static final String REGISTER_PACKAGE = "com.squareup";

    private final Activity activity;

    public Square(Activity activity) {
        this.activity = activity;
    }

    /** Opens the store page of the Square app. */
    public void requestInstallation() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + REGISTER_PACKAGE)));
    }

    /** No Square app can take the bill here, so it stays unpaid and installation is requested. */
    public void squareUp(Bill bill) {
        requestInstallation();
    }
}
