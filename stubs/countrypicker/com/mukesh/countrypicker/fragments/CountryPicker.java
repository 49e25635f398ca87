/*
 * Stand-in for the CountryPicker library (com.mukesh.countrypicker), written for this app from
 * its call sites. It is not the library's code: only the members the app uses.
 */
package com.mukesh.countrypicker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A dialog listing a built-in table of countries with their dial codes, with a search box that
 * filters by name, ISO code or dial code. A tap on a row goes to the listener; the caller
 * dismisses the dialog itself. The views are built in code.
 */
public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";

    /** ISO code, English name, dial code; sorted by name. */
    private static final String[][] COUNTRIES = {
            {"AF", "Afghanistan", "+93"}, {"AL", "Albania", "+355"}, {"DZ", "Algeria", "+213"},
            {"AR", "Argentina", "+54"}, {"AU", "Australia", "+61"}, {"AT", "Austria", "+43"},
            {"BH", "Bahrain", "+973"}, {"BD", "Bangladesh", "+880"}, {"BE", "Belgium", "+32"},
            {"BT", "Bhutan", "+975"}, {"BR", "Brazil", "+55"}, {"BG", "Bulgaria", "+359"},
            {"KH", "Cambodia", "+855"}, {"CA", "Canada", "+1"}, {"CL", "Chile", "+56"},
            {"CN", "China", "+86"}, {"CO", "Colombia", "+57"}, {"HR", "Croatia", "+385"},
            {"CY", "Cyprus", "+357"}, {"CZ", "Czech Republic", "+420"}, {"DK", "Denmark", "+45"},
            {"EG", "Egypt", "+20"}, {"EE", "Estonia", "+372"}, {"ET", "Ethiopia", "+251"},
            {"FI", "Finland", "+358"}, {"FR", "France", "+33"}, {"DE", "Germany", "+49"},
            {"GH", "Ghana", "+233"}, {"GR", "Greece", "+30"}, {"HK", "Hong Kong", "+852"},
            {"HU", "Hungary", "+36"}, {"IS", "Iceland", "+354"}, {"IN", "India", "+91"},
            {"ID", "Indonesia", "+62"}, {"IR", "Iran", "+98"}, {"IQ", "Iraq", "+964"},
            {"IE", "Ireland", "+353"}, {"IL", "Israel", "+972"}, {"IT", "Italy", "+39"},
            {"JP", "Japan", "+81"}, {"JO", "Jordan", "+962"}, {"KZ", "Kazakhstan", "+7"},
            {"KE", "Kenya", "+254"}, {"KW", "Kuwait", "+965"}, {"LV", "Latvia", "+371"},
            {"LB", "Lebanon", "+961"}, {"LT", "Lithuania", "+370"}, {"LU", "Luxembourg", "+352"},
            {"MY", "Malaysia", "+60"}, {"MV", "Maldives", "+960"}, {"MT", "Malta", "+356"},
            {"MU", "Mauritius", "+230"}, {"MX", "Mexico", "+52"}, {"MA", "Morocco", "+212"},
            {"MM", "Myanmar", "+95"}, {"NP", "Nepal", "+977"}, {"NL", "Netherlands", "+31"},
            {"NZ", "New Zealand", "+64"}, {"NG", "Nigeria", "+234"}, {"NO", "Norway", "+47"},
            {"OM", "Oman", "+968"}, {"PK", "Pakistan", "+92"}, {"PE", "Peru", "+51"},
            {"PH", "Philippines", "+63"}, {"PL", "Poland", "+48"}, {"PT", "Portugal", "+351"},
            {"QA", "Qatar", "+974"}, {"RO", "Romania", "+40"}, {"RU", "Russia", "+7"},
            {"SA", "Saudi Arabia", "+966"}, {"RS", "Serbia", "+381"}, {"SG", "Singapore", "+65"},
            {"SK", "Slovakia", "+421"}, {"SI", "Slovenia", "+386"}, {"ZA", "South Africa", "+27"},
            {"KR", "South Korea", "+82"}, {"ES", "Spain", "+34"}, {"LK", "Sri Lanka", "+94"},
            {"SE", "Sweden", "+46"}, {"CH", "Switzerland", "+41"}, {"TW", "Taiwan", "+886"},
            {"TZ", "Tanzania", "+255"}, {"TH", "Thailand", "+66"}, {"TR", "Turkey", "+90"},
            {"UG", "Uganda", "+256"}, {"UA", "Ukraine", "+380"},
            {"AE", "United Arab Emirates", "+971"}, {"GB", "United Kingdom", "+44"},
            {"US", "United States", "+1"}, {"UY", "Uruguay", "+598"}, {"VN", "Vietnam", "+84"},
            {"YE", "Yemen", "+967"}, {"ZM", "Zambia", "+260"}, {"ZW", "Zimbabwe", "+263"},
    };

    private CountryPickerListener listener;

    /** Makes a picker whose dialog shows the given title. */
    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    /** Sets who is told about the picked country; it replaces any earlier listener. */
    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    /**
     * The device's country, from the SIM, else the mobile network, else the default locale. When
     * none of them names a country in the table, the result has empty name, code and dial code
     * (never null), so callers testing {@code getDialCode().contains("+")} leave the field empty.
     */
    public Country getUserCountryInfo(Context context) {
        List<String> candidates = new ArrayList<>();
        try {
            TelephonyManager telephony =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                candidates.add(telephony.getSimCountryIso());
                candidates.add(telephony.getNetworkCountryIso());
            }
        } catch (RuntimeException e) {
            // No telephony on this device: fall back to the locale.
        }
        candidates.add(Locale.getDefault().getCountry());
        for (String iso : candidates) {
            Country country = find(iso);
            if (country != null) {
                return country;
            }
        }
        return new Country("", "", "");
    }

    /** Builds the title, search box and list; rows are filtered as the user types. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Context context = requireContext();
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics()));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);

        TextView title = new TextView(context);
        title.setText(getArguments() != null ? getArguments().getString(ARG_TITLE, "") : "");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(title);

        EditText search = new EditText(context);
        search.setHint("Search");
        search.setSingleLine(true);
        root.addView(search);

        final List<Country> shown = new ArrayList<>(all());
        final ArrayAdapter<Country> adapter =
                new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, shown);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim().toLowerCase(Locale.ROOT);
                shown.clear();
                for (Country country : all()) {
                    if (query.isEmpty()
                            || country.getName().toLowerCase(Locale.ROOT).contains(query)
                            || country.getCode().toLowerCase(Locale.ROOT).equals(query)
                            || country.getDialCode().contains(query)) {
                        shown.add(country);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = shown.get(position);
                if (listener != null) {
                    listener.onSelectCountry(country.getName(), country.getCode(),
                            country.getDialCode(), 0);
                }
            }
        });
        return root;
    }

    /** The whole table, in name order. */
    private static List<Country> all() {
        List<Country> countries = new ArrayList<>(COUNTRIES.length);
        for (String[] row : COUNTRIES) {
            countries.add(new Country(row[0], row[1], row[2]));
        }
        return countries;
    }

    /** The table's country for an ISO code in any case, or null. */
    private static Country find(String iso) {
        if (iso == null || iso.isEmpty()) {
            return null;
        }
        for (String[] row : COUNTRIES) {
            if (row[0].equalsIgnoreCase(iso)) {
                return new Country(row[0], row[1], row[2]);
            }
        }
        return null;
    }
}
