/*
 * Horizontal row of buttons working as a single-choice selector. addButton inflates one button per
 * option and tags it with its value, and a click passes that tag to selectValue. selectValue marks
 * the matching button selected with the medium font and accent color, and the rest get the regular
 * font and default text color. Values are compared with Objects.equals, so null is a valid value.
 */
package app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.shades.panel.qs.QSHost;

import java.util.Objects;

public final class SegmentedSelector extends LinearLayout
{
    public static final Typeface mediumFont;
    public static final Typeface regularFont;
    /**
     * One listener shared by all buttons; the tag holds the value set in addButton.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {

        public final void onClick(View view)
        {
            Object tag = view.getTag();
            selectValue(tag);
        }
    };
    public final LayoutInflater inflater;
    public Object selectedValue;

    public SegmentedSelector(Context context)
    {
        super(context, null);
        inflater = LayoutInflater.from(context);
        // 0 is LinearLayout.HORIZONTAL.
        setOrientation(0);
    }

    public final void addButton(int i, Integer integer)
    {
        Button button = (Button)inflater.inflate(0x7f0d0129, this, false);
        button.setText(i);
        button.setTextColor(QSHost.textColor(false));
        android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)button.getLayoutParams();
        // Only the first button has its side margins zeroed; later buttons keep the margins from
        // the inflated layout.
        if (getChildCount() == 0)
        {
            layoutparams.rightMargin = 0;
            layoutparams.leftMargin = 0;
        }
        button.setLayoutParams(layoutparams);
        addView(button);
        // A button added after a selection starts unstyled, and re-selecting the same value won't
        // restyle it because selectValue returns early.
        button.setTag(integer);
        button.setOnClickListener(clickListener);
    }

    public Object getSelectedValue()
    {
        return selectedValue;
    }

    public final void selectValue(Object obj)
    {
        // Picking the current value again does nothing, so styles refresh only on a real change.
        if (Objects.equals(obj, selectedValue))
        {
            return;
        }
        selectedValue = obj;
        int i = 0;
        do
        {
            if (i < getChildCount())
            {
                // Each child is cast to TextView, which Button extends.
                TextView textview = (TextView)getChildAt(i);
                Object obj1 = textview.getTag();
                boolean flag = Objects.equals(selectedValue, obj1);
                textview.setSelected(flag);
                Typeface typeface;
                if (flag)
                {
                    typeface = mediumFont;
                } else
                {
                    typeface = regularFont;
                }
                textview.setTypeface(typeface);
                textview.setTextColor(flag ? QSHost.accentColor : QSHost.textColor(false));
                i++;
            } else
            {
                return;
            }
        } while (true);
    }

    public void setCallback(Callback callback)
    {
    }

    /**
     * The two fonts are created once and shared by every instance.
     */
    static 
    {
        regularFont = Typeface.create("sans-serif", 0);
        mediumFont = Typeface.create("sans-serif-medium", 0);
    }

    public interface Callback
    {
    }
}
