/*
 * Fragment with a calculator keypad whose buttons are built from a key string when the view is
 * created. Each press updates a typed entry held in the fragment and redraws the display. "="
 * first reports the raw entry to the listener and then replaces the entry with its left-to-right
 * result. The listener comes from setListener, or else from the host context if it implements the
 * interface.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.R;

/**
 * A plain calculator that works left to right. Each "=" reports what was typed since the last
 * result or clear to the listener, then shows the result.
 */
public class CalculatorFragment extends Fragment implements TypedFragment {

    public interface Listener {
        void onCodeEntered(String code);
    }

    /**
     * Seventeen keys in the order they are added to the grid; the operators are the characters ÷,
     * × and − that calculate switches on.
     */
    private static final String KEYS = "789÷456×123−0.=+C";

    private Listener listener;
    private String entry = "";

    public CalculatorFragment() {
        super(R.layout.calculator);
    }

    public static CalculatorFragment newInstance() {
        return new CalculatorFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getFragmentType() {
        return 5;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener given through setListener takes precedence over the host context.
        if (listener == null && context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        GridLayout keys = view.findViewById(R.id.calculator_keys);
        for (char key : KEYS.toCharArray()) {
            Button button = new Button(requireContext());
            button.setText(String.valueOf(key));
            button.setOnClickListener(v -> onKey(key));
            // the four columns share the width, however narrow the screen
            GridLayout.LayoutParams cell = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 1F));
            cell.width = 0;
            keys.addView(button, cell);
        }
        showEntry();
    }

    private void onKey(char key) {
        if (key == 'C') {
            entry = "";
        } else if (key == '=') {
            // The entry is reported exactly as typed, before it is evaluated, so the listener sees
            // "12+3" and not "15".
            String typed = entry;
            if (listener != null) {
                listener.onCodeEntered(typed);
            }
            // The result becomes the new entry, so later keys extend it: "15" followed by "+1"
            // gives "15+1".
            entry = calculate(typed);
        } else {
            // Keys are appended without checks, so "5..2" is kept and calculate later returns ""
            // for it.
            entry += key;
        }
        showEntry();
    }

    private void showEntry() {
        ((TextView) requireView().findViewById(R.id.calculator_display)).setText(entry.isEmpty() ? "0" : entry);
    }

    /**
     * Applies each operator to the running result in the order typed; a malformed number gives "".
     */
    private static String calculate(String typed) {
        // There is no operator precedence: "2+3×4" runs 0+2=2, then 2+3=5, then 5×4=20 and gives
        // "20".
        double result = 0;
        char operator = '+';
        StringBuilder number = new StringBuilder();
        try {
            // The appended "=" flushes the last number through the same step as any other
            // operator.
            for (char c : (typed + "=").toCharArray()) {
                if (Character.isDigit(c) || c == '.') {
                    number.append(c);
                    continue;
                }
                // An empty number counts as 0, so "5×" gives 0 and "−3" gives -3.
                double value = number.length() > 0 ? Double.parseDouble(number.toString()) : 0;
                switch (operator) {
                    case '+': result += value; break;
                    case '−': result -= value; break;
                    case '×': result *= value; break;
                    // Only ÷ reaches this branch; "6÷0" gives Infinity and "0÷0" gives NaN.
                    default: result /= value; break;
                }
                operator = c;
                number.setLength(0);
            }
        } catch (NumberFormatException e) {
            // A malformed number such as "1.2.3" makes parseDouble throw, and the result is empty.
            return "";
        }
        // Whole results print without ".0" (2.5×2 gives "5"); infinity and NaN print as "Infinity"
        // and "NaN".
        return result == Math.rint(result) && !Double.isInfinite(result) ? Long.toString((long) result) : Double.toString(result);
    }
}
