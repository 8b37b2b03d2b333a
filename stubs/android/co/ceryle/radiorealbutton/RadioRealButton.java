// Stand-in for co.ceryle.radiorealbutton.RadioRealButton (segmented button, not served by any
// registry here): a centred text (attribute rrb_text) that a RadioRealButtonGroup checks; a
// checked button is drawn filled, an unchecked one plain.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class RadioRealButton extends TextView {

    private static final int CHECKED_BACKGROUND = Color.parseColor("#3F51B5");
    private static final int CHECKED_TEXT = Color.WHITE;
    private static final int UNCHECKED_BACKGROUND = Color.parseColor("#E0E0E0");
    private static final int UNCHECKED_TEXT = Color.parseColor("#212121");

    public RadioRealButton(Context context) {
        this(context, null);
    }

    public RadioRealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int textAttr = context.getResources().getIdentifier("rrb_text", "attr", context.getPackageName());
        // Only rrb_text is read here, and the colours are fixed; styling attributes of the real
        // button, such as its text colour, have no effect in this stub.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{textAttr});
        String text = a.getString(0);
        a.recycle();
        if (text != null) {
            setText(text);
        }
        setGravity(Gravity.CENTER);
        setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
        setClickable(true);
        setChecked(false);
    }

    void setChecked(boolean checked) {
        setBackgroundColor(checked ? CHECKED_BACKGROUND : UNCHECKED_BACKGROUND);
        setTextColor(checked ? CHECKED_TEXT : UNCHECKED_TEXT);
    }
}
