// Stand-in for the country code picker com.rilixtech.widget.countrycodepicker.CountryCodePicker (not served by Maven): a RelativeLayout showing "+<code>".
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows the selected calling code. The code comes from the layout attribute app:ccp_defaultCode
 * (1 when absent).
 */
public class CountryCodePicker extends RelativeLayout {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private final TextView codeView;
    private int selectedCode;
    private TextView phoneNumberView;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedCode = attrs != null ? attrs.getAttributeIntValue(APP_NS, "ccp_defaultCode", 1) : 1;
        codeView = new TextView(context);
        addView(codeView);
        codeView.setText("+" + selectedCode);
    }

    public String getSelectedCountryCode() {
        return String.valueOf(selectedCode);
    }

    /** The field that holds the number dialled with the selected code. */
    public void registerPhoneNumberTextView(TextView textView) {
        phoneNumberView = textView;
    }
}
