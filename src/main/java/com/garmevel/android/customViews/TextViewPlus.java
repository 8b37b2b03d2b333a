/*
 * Text view that sets its typeface from a customFont attribute in the app namespace, mapping the
 * value to a bundled font asset through the CustomFont enum. When the attribute is absent, the
 * regular sans font is used.
 */
package com.garmevel.android.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class TextViewPlus extends TextView {

    private static final String sScheme = "http://schemas.android.com/apk/res-auto";
    private static final String sAttribute = "customFont";

    enum CustomFont {
        SANS_THIN("fonts/sans_light.ttf"),
        SANS_LIGHT("fonts/sans_light.ttf"),
        SANS_REGULAR("fonts/sans_regular.ttf"),
        SANS_SEMI_BOLD("fonts/sans_semi_bold.ttf"),
        SANS_BOLD("fonts/sans_bold.ttf");

        private final String fileName;

        CustomFont(final String fileName) {
            this.fileName = fileName;
        }

        static CustomFont fromString(final String customFontAsString) {
            // Upper-casing with Locale.US keeps the match independent of the device locale, so
            // "sans_bold" becomes SANS_BOLD. A name with no matching constant makes valueOf throw
            // IllegalArgumentException, which fails view construction.
            return valueOf(customFontAsString.toUpperCase(Locale.US));
        }

        public Typeface asTypeface(final Context context) {
            // A new Typeface is read from assets on every call; nothing is cached between views.
            return Typeface.createFromAsset(context.getAssets(), fileName);
        }
    }

    public TextViewPlus(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Layout previews skip the asset lookup and keep the default typeface.
        if (isInEditMode()) {
            return;
        }

        final String customFont = attributeSet.getAttributeValue(sScheme, sAttribute);
        if (customFont == null) {
            setTypeface(CustomFont.fromString("sans_regular").asTypeface(context));
        } else {
            setTypeface(CustomFont.fromString(customFont).asTypeface(context));
        }
    }
}
