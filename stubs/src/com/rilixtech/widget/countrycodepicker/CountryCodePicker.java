// Stand-in for the CountryCodePicker library (JitPack only, not served): shows the chosen
// country's calling code; a tap offers the countries to choose from.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import java.util.Locale;

public class CountryCodePicker extends AppCompatTextView {
    private static final String[][] COUNTRIES = {
        {"IN", "India", "91"}, {"US", "United States", "1"}, {"GB", "United Kingdom", "44"},
        {"AE", "United Arab Emirates", "971"}, {"AU", "Australia", "61"}, {"BD", "Bangladesh", "880"},
        {"CA", "Canada", "1"}, {"DE", "Germany", "49"}, {"FR", "France", "33"}, {"KE", "Kenya", "254"},
        {"NG", "Nigeria", "234"}, {"NP", "Nepal", "977"}, {"PK", "Pakistan", "92"},
        {"SA", "Saudi Arabia", "966"}, {"SG", "Singapore", "65"}, {"LK", "Sri Lanka", "94"},
        {"ZA", "South Africa", "27"}
    };
    private String[] selected = COUNTRIES[0];
    private TextView phoneNumberView;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        select(selected);
        setDefaultCountryUsingNameCodeAndApply(Locale.getDefault().getCountry());
        setOnClickListener(v -> {
            String[] names = new String[COUNTRIES.length];
            for (int i = 0; i < COUNTRIES.length; i++) names[i] = COUNTRIES[i][1] + " (+" + COUNTRIES[i][2] + ")";
            new AlertDialog.Builder(getContext()).setItems(names, (d, which) -> select(COUNTRIES[which])).show();
        });
    }

    /** Chooses the country with this ISO code (such as "IN"); an unknown code changes nothing. */
    public void setDefaultCountryUsingNameCodeAndApply(String nameCode) {
        for (String[] country : COUNTRIES) {
            if (country[0].equalsIgnoreCase(nameCode)) select(country);
        }
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + selected[2];
    }

    public String getSelectedCountryNameCode() {
        return selected[0];
    }

    /** The field the phone number is typed into beside this picker. */
    public void registerPhoneNumberTextView(TextView textView) {
        phoneNumberView = textView;
    }

    private void select(String[] country) {
        selected = country;
        setText(getSelectedCountryCodeWithPlus());
        if (phoneNumberView != null) phoneNumberView.setHint(country[1]);
    }
}
