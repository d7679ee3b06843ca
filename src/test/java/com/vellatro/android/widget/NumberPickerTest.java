/*
 * Tests NumberPicker's buttons and typed input on a picker built with range 1 to 5, starting at 5,
 * with repeat chosen per test. Every change notification is appended to heard as "old>new ", so
 * one string shows the order and count of changes.
 */
package com.vellatro.android.widget;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.vellatro.android.timeralarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {
    private final StringBuilder heard = new StringBuilder();

    private NumberPicker picker(boolean repeat) {
        NumberPicker picker = new NumberPicker(RuntimeEnvironment.getApplication(), null);
        picker.setOnChangedListener((p, oldVal, newVal) -> heard.append(oldVal).append('>').append(newVal).append(' '));
        picker.setRange(1, 5);
        picker.setRepeat(repeat);
        picker.setCurrent(5);
        return picker;
    }

    private static String field(NumberPicker picker) {
        return ((EditText) picker.findViewById(R.id.numberpickerET)).getText().toString();
    }

    @Test
    public void buttonsStopAtTheEndsWithoutRepeat() {
        NumberPicker picker = picker(false);
        picker.findViewById(R.id.incrementBT).performClick();
        picker.findViewById(R.id.decrementBT).performClick();
        // Without repeat, increment at the maximum 5 changes nothing and notifies nothing, so only
        // the decrement 5 to 4 is heard.
        assertEquals("5>4 ", heard.toString());
        assertEquals("4", field(picker));
    }

    @Test
    public void buttonsWrapWithRepeat() {
        NumberPicker picker = picker(true);
        picker.findViewById(R.id.incrementBT).performClick();
        picker.findViewById(R.id.decrementBT).performClick();
        // With repeat, increment at 5 wraps to 1 and decrement at 1 wraps back to 5.
        assertEquals("5>1 1>5 ", heard.toString());
    }

    @Test
    public void typedValueIsTakenOnlyWithinRange() {
        NumberPicker picker = picker(false);
        EditText et = (EditText) picker.findViewById(R.id.numberpickerET);
        et.setText("3");
        picker.checkValueChanged();
        et.setText("9");
        // 9 is out of range and is rejected, and the field is reset to the last accepted 3;
        // non-numeric "x" is handled the same way, so only 5>3 is heard.
        picker.checkValueChanged();
        assertEquals("3", field(picker));
        et.setText("x");
        picker.checkValueChanged();
        assertEquals("3", field(picker));
        assertEquals("5>3 ", heard.toString());
    }
}
