package com.caldetia.servicemanager.customviews

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView

/** Widgets in the app's fonts, which lie in assets/fonts. */
private fun font(context: Context, file: String): Typeface = Typeface.createFromAsset(context.assets, "fonts/$file")

class ButtonDMSansBold @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    init { typeface = font(context, "DMSans-Bold.ttf") }
}

class ButtonDMSansRegular @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    init { typeface = font(context, "DMSans-Regular.ttf") }
}

class EditTextDMSansRegular @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    init { typeface = font(context, "DMSans-Regular.ttf") }
}

class RadioButtonDMSansRegular @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatRadioButton(context, attrs) {
    init { typeface = font(context, "DMSans-Regular.ttf") }
}

class RadioButtonRobotoRegular @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatRadioButton(context, attrs) {
    init { typeface = font(context, "Roboto-Regular.ttf") }
}

class TextViewDMSansBold @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init { typeface = font(context, "DMSans-Bold.ttf") }
}

class TextViewDMSansRegular @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init { typeface = font(context, "DMSans-Regular.ttf") }
}
