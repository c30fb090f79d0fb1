// Stand-in for the old Square Register API com.squareup.android (no artifact): billing is unavailable, a charge always ends in the install request.
package com.squareup.android;

public enum Currency {
    USD
}
