// Stand-in for co.ceryle.radiorealbutton.RadioRealButtonGroup (segmented buttons, not served by
// any registry here): a LinearLayout of RadioRealButtons that keeps one checked position
// (attribute rrbg_checkedPosition, -1 for none). A click on an enabled group's button checks it
// and reports it to the OnClickedButtonListener.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RadioRealButtonGroup extends LinearLayout {

    private final List<RadioRealButton> buttons = new ArrayList<>();
    private int position;
    private OnClickedButtonListener onClickedButtonListener;

    public RadioRealButtonGroup(Context context) {
        this(context, null);
    }

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        int positionAttr = context.getResources().getIdentifier("rrbg_checkedPosition", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{positionAttr});
        // Only rrbg_checkedPosition is read; the real group's selector, divider and animation
        // attributes have no effect in this stub.
        position = a.getInt(0, -1);
        a.recycle();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RadioRealButton) {
            final RadioRealButton button = (RadioRealButton) child;
            buttons.add(button);
            button.setChecked(buttons.size() - 1 == position);
            button.setEnabled(isEnabled());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEnabled()) {
                        return;
                    }
                    int clicked = buttons.indexOf(button);
                    setPosition(clicked);
                    if (onClickedButtonListener != null) {
                        onClickedButtonListener.onClickedButton(button, clicked);
                    }
                }
            });
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < buttons.size(); i++) {
            // Only the colours change here; the real group also draws a selector for the checked
            // button and can animate it, which this stub leaves out.
            buttons.get(i).setChecked(i == position);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (RadioRealButton button : buttons) {
            button.setEnabled(enabled);
        }
    }

    public void setOnClickedButtonListener(OnClickedButtonListener onClickedButtonListener) {
        this.onClickedButtonListener = onClickedButtonListener;
    }

    public interface OnClickedButtonListener {
        void onClickedButton(RadioRealButton button, int position);
    }
}
