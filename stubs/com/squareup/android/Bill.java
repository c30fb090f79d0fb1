// Stand-in for the old Square Register API com.squareup.android (no artifact): billing is unavailable, a charge always ends in the install request.
package com.squareup.android;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Bill {
    public final List<LineItem> items;

    private Bill(List<LineItem> items) {
        this.items = items;
    }

    public static Bill containing(LineItem... items) {
        return new Bill(Collections.unmodifiableList(Arrays.asList(items)));
    }
}
