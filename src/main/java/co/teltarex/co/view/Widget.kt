/*
 * Gives the app's buttons a shared set of looks. The create methods inflate a small, medium or
 * large Material button and give it layout params read from a matching style. Each style method
 * then restyles a button in place by setting its font, text colour, ripple, background tint,
 * stroke and icon. Because the styles overwrite the same properties, the one applied last decides
 * the look. The Button wrappers accept any Button and forward to the MaterialButton versions, and
 * every method returns the button it was given so calls can be chained.
 */
package co.teltarex.co.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.ViewGroup
import co.teltarex.co.App
import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.colorStateListFromResourceId
import co.teltarex.co.extension.drawableFromResId
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.setFont

object Widget {
    object Paperclip {
        // Styles plain buttons; only Material buttons are styled, anything else is returned as is
        object Button {
            /**
             * Both branches return the same instance that was passed in, so the result can be used
             * in a chain without checking which branch ran.
             */
            fun primary(b: android.widget.Button): android.widget.Button {
                val button = b as? com.google.android.material.button.MaterialButton
                return if (button != null) MaterialButton.primary(button) else b
            }

            fun secondary(b: android.widget.Button): android.widget.Button {
                val button = b as? com.google.android.material.button.MaterialButton
                return if (button != null) MaterialButton.secondary(button) else b
            }

            fun tertiary(b: android.widget.Button): android.widget.Button {
                val button = b as? com.google.android.material.button.MaterialButton
                return if (button != null) MaterialButton.tertiary(button) else b
            }

            fun stroked(b: android.widget.Button): android.widget.Button {
                val button = b as? com.google.android.material.button.MaterialButton
                return if (button != null) MaterialButton.stroked(button) else b
            }

            /**
             * A plain, non-Material Button comes back with neither the outline nor the clear icon.
             */
            fun strokedCloseable(b: android.widget.Button): android.widget.Button {
                val button = b as? com.google.android.material.button.MaterialButton
                return if (button != null) MaterialButton.strokedCloseable(button) else b
            }

            fun positive(b: android.widget.Button): android.widget.Button {
                val button = b as? com.google.android.material.button.MaterialButton
                return if (button != null) MaterialButton.positive(button) else b
            }

            fun negative(b: android.widget.Button): android.widget.Button {
                val button = b as? com.google.android.material.button.MaterialButton
                return if (button != null) MaterialButton.negative(button) else b
            }

            fun complementary(b: android.widget.Button): android.widget.Button {
                val button = b as? com.google.android.material.button.MaterialButton
                return if (button != null) MaterialButton.complementary(button) else b
            }
        }

        object MaterialButton {
            // Reads layout_width/layout_height from the given style, falling back to WRAP_CONTENT
            private fun getLayoutParams(style: Int): ViewGroup.LayoutParams {
                // Attributes are resolved against the current activity, so its theme applies; when
                // get() returns null, the application context is used instead.
                val a = (App.currentActivity.get() as BaseActivity? ?: App.instance.applicationContext)
                          .obtainStyledAttributes(style, intArrayOf(
                            android.R.attr.layout_width,
                            android.R.attr.layout_height
                          ))
                // The indices 0 and 1 follow the order of the attribute array above. The result is
                // a pixel size, or a MATCH_PARENT or WRAP_CONTENT constant when the style uses
                // those keywords.
                val w = a.getLayoutDimension(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                val h = a.getLayoutDimension(1, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Recycling returns the TypedArray to a shared pool, so it must happen after both
                // reads and nothing may read from the array afterwards.
                a.recycle()
                return ViewGroup.LayoutParams(w, h)
            }

            /**
             * These are getters, not stored values, so every access re-reads the style against
             * whatever context is current at that moment.
             */
            private val smallLayoutParams: ViewGroup.LayoutParams get() = getLayoutParams(R.style.Widget_Paperclip_Button_Small)
            private val mediumLayoutParams: ViewGroup.LayoutParams get() = getLayoutParams(R.style.Widget_Paperclip_Button_Medium)
            private val largeLayoutParams: ViewGroup.LayoutParams get() = getLayoutParams(R.style.Widget_Paperclip_Button_Large)

            fun createSmall(context: Context): com.google.android.material.button.MaterialButton {
                // Inflating with a null root drops the layout_* attributes of the XML root, which
                // is why layoutParams is assigned by hand below. The cast throws if the layout's
                // root view is not a MaterialButton.
                val b: com.google.android.material.button.MaterialButton =
                    LayoutInflater.from(context).inflate(R.layout.button_small, null, false) as com.google.android.material.button.MaterialButton
                // These are plain ViewGroup.LayoutParams holding only a width and a height, so any
                // margins must be added by the caller.
                b.layoutParams = smallLayoutParams
                return b
            }

            fun createMedium(context: Context): com.google.android.material.button.MaterialButton {
                val b: com.google.android.material.button.MaterialButton =
                    LayoutInflater.from(context).inflate(R.layout.button_medium, null, false) as com.google.android.material.button.MaterialButton
                b.layoutParams = mediumLayoutParams
                return b
            }

            fun createLarge(context: Context): com.google.android.material.button.MaterialButton {
                val b: com.google.android.material.button.MaterialButton =
                    LayoutInflater.from(context).inflate(R.layout.button_large, null, false) as com.google.android.material.button.MaterialButton
                b.layoutParams = largeLayoutParams
                return b
            }

            /**
             * Setting the stroke width to zero and clearing the icon undoes what stroked or
             * strokedCloseable may have set earlier, so the same button can be switched between
             * styles. The ripple uses the darker variant of the fill colour.
             */
            fun primary(b: com.google.android.material.button.MaterialButton): com.google.android.material.button.MaterialButton {
                b.setFont(R.font.sofia_pro_semibold)
                b.setTextColor(R.attr.colorOnPrimary.colorFromAttrId())
                b.setRippleColor(ColorStateList.valueOf(R.attr.colorPrimaryDark.colorFromAttrId()))
                // A ColorStateList rather than a single colour, so the tint can differ by view
                // state.
                b.setBackgroundTintList(R.color.primary_selector.colorStateListFromResourceId())
                b.setStrokeWidth(0.getDp())
                b.setIcon(null)
                return b
            }

            fun secondary(b: com.google.android.material.button.MaterialButton): com.google.android.material.button.MaterialButton {
                b.setFont(R.font.sofia_pro_semibold)
                b.setTextColor(R.attr.colorOnSecondary.colorFromAttrId())
                b.setRippleColor(ColorStateList.valueOf(R.attr.colorSecondaryDark.colorFromAttrId()))
                b.setBackgroundTintList(R.color.secondary_selector.colorStateListFromResourceId())
                b.setStrokeWidth(0.getDp())
                b.setIcon(null)
                return b
            }

            /**
             * Same steps as primary, but with the regular font weight instead of semibold.
             */
            fun tertiary(b: com.google.android.material.button.MaterialButton): com.google.android.material.button.MaterialButton {
                b.setFont(R.font.sofia_pro_regular)
                b.setTextColor(R.attr.colorOnTertiary.colorFromAttrId())
                b.setRippleColor(ColorStateList.valueOf(R.attr.colorTertiaryDark.colorFromAttrId()))
                b.setBackgroundTintList(R.color.tertiary_selector.colorStateListFromResourceId())
                b.setStrokeWidth(0.getDp())
                b.setIcon(null)
                return b
            }

            /**
             * The only style that gives the button an outline. The outline and the ripple share
             * the same dark colour, and the width is 1 in getDp units rather than 0.
             */
            fun stroked(b: com.google.android.material.button.MaterialButton): com.google.android.material.button.MaterialButton {
                b.setFont(R.font.sofia_pro_regular)
                b.setTextColor(R.attr.colorOnStroked.colorFromAttrId())
                b.setRippleColor(ColorStateList.valueOf(R.attr.colorStrokedDark.colorFromAttrId()))
                b.setBackgroundTintList(R.color.stroked_selector.colorStateListFromResourceId())
                // No other style resets the stroke colour; it stays on the button but is hidden
                // once another style sets the width to 0.
                b.setStrokeColor(ColorStateList.valueOf(R.attr.colorStrokedDark.colorFromAttrId()))
                b.setStrokeWidth(1.getDp())
                b.setIcon(null)
                return b
            }

            /**
             * stroked must run first because it clears the icon. Calling it after the icon steps
             * below would remove the clear icon again.
             */
            fun strokedCloseable(b: com.google.android.material.button.MaterialButton): com.google.android.material.button.MaterialButton {
                stroked(b)
                b.setIcon(R.drawable.ic_clear_circle.drawableFromResId())
                // ICON_GRAVITY_END puts the icon after the text, on the end side of the button.
                b.setIconGravity(com.google.android.material.button.MaterialButton.ICON_GRAVITY_END)
                // MULTIPLY combines the icon tint with the drawable's own colours instead of
                // replacing them.
                b.setIconTintMode(PorterDuff.Mode.MULTIPLY)
                b.setIconPadding(16.getDp())
                b.setIconSize(16.getDp())
                return b
            }

            /**
             * positive, negative and complementary repeat primary's steps and differ only in the
             * theme attributes and selector resource they read.
             */
            fun positive(b: com.google.android.material.button.MaterialButton): com.google.android.material.button.MaterialButton {
                b.setFont(R.font.sofia_pro_semibold)
                b.setTextColor(R.attr.colorOnPositive.colorFromAttrId())
                b.setRippleColor(ColorStateList.valueOf(R.attr.colorPositiveDark.colorFromAttrId()))
                b.setBackgroundTintList(R.color.positive_selector.colorStateListFromResourceId())
                b.setStrokeWidth(0.getDp())
                b.setIcon(null)
                return b
            }

            fun negative(b: com.google.android.material.button.MaterialButton): com.google.android.material.button.MaterialButton {
                b.setFont(R.font.sofia_pro_semibold)
                b.setTextColor(R.attr.colorOnNegative.colorFromAttrId())
                b.setRippleColor(ColorStateList.valueOf(R.attr.colorNegativeDark.colorFromAttrId()))
                b.setBackgroundTintList(R.color.negative_selector.colorStateListFromResourceId())
                b.setStrokeWidth(0.getDp())
                b.setIcon(null)
                return b
            }

            fun complementary(b: com.google.android.material.button.MaterialButton): com.google.android.material.button.MaterialButton {
                b.setFont(R.font.sofia_pro_semibold)
                b.setTextColor(R.attr.colorOnComplementary.colorFromAttrId())
                b.setRippleColor(ColorStateList.valueOf(R.attr.colorComplementaryDark.colorFromAttrId()))
                b.setBackgroundTintList(R.color.complementary_selector.colorStateListFromResourceId())
                b.setStrokeWidth(0.getDp())
                b.setIcon(null)
                return b
            }
        }
    }
}
