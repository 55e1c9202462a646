// Stand-in for com.hbb20.CountryCodePicker (CountryCodePicker library): a Spinner of the countries libphonenumber
// supports ("Name (+code)"), bound to a carrier-number EditText; the full number and its validity come from
// libphonenumber. The first selection is the layout's ccp_defaultNameCode, else the device locale's country.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends LinearLayout {

    public enum Language {
        /**
         * The library's Language enum has many languages; this stub has only ENGLISH, so country
         * names here are always English.
         */
        ENGLISH(Locale.ENGLISH);

        private final Locale locale;

        Language(Locale locale) {
            this.locale = locale;
        }

        Locale locale() {
            return locale;
        }
    }

    private final List<CCPCountry> countries = new ArrayList<>();
    private final Spinner spinner;
    private EditText carrierNumberEditText;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            CCPCountry country = CCPCountry.forNameCode(region, Language.ENGLISH);
            if (country != null) countries.add(country);
        }
        final Collator collator = Collator.getInstance(Locale.ENGLISH);
        Collections.sort(countries, new Comparator<CCPCountry>() {
            @Override
            public int compare(CCPCountry a, CCPCountry b) {
                return collator.compare(a.getName(), b.getName());
            }
        });
        List<String> labels = new ArrayList<>();
        for (CCPCountry country : countries) {
            labels.add(country.getName() + " (+" + country.getPhoneCode() + ")");
        }
        spinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        String defaultCode = null;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("ccp_defaultNameCode".equals(attrs.getAttributeName(i))) defaultCode = attrs.getAttributeValue(i);
            }
        }
        if (!select(defaultCode) && !select(Locale.getDefault().getCountry())) select("US");
    }

    private boolean select(String nameCode) {
        if (nameCode == null) return false;
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getNameCode().equalsIgnoreCase(nameCode.trim())) {
                spinner.setSelection(i);
                return true;
            }
        }
        return false;
    }

    private CCPCountry selected() {
        int position = spinner.getSelectedItemPosition();
        return position >= 0 && position < countries.size() ? countries.get(position) : null;
    }

    /** The ISO name code of the selected country, e.g. "IN". */
    public String getSelectedCountryNameCode() {
        CCPCountry country = selected();
        return country != null ? country.getNameCode() : "";
    }

    public void registerCarrierNumberEditText(EditText editText) {
        this.carrierNumberEditText = editText;
    }

    private Phonenumber.PhoneNumber parse() throws NumberParseException {
        String typed = carrierNumberEditText != null ? carrierNumberEditText.getText().toString() : "";
        return PhoneNumberUtil.getInstance().parse(typed, getSelectedCountryNameCode());
    }

    /** Dial code plus the typed national number, digits only, e.g. "919876543210". */
    public String getFullNumber() {
        CCPCountry country = selected();
        String code = country != null ? country.getPhoneCode() : "";
        try {
            Phonenumber.PhoneNumber number = parse();
            return String.valueOf(number.getCountryCode())
                    + PhoneNumberUtil.getInstance().getNationalSignificantNumber(number);
        } catch (NumberParseException e) {
            String typed = carrierNumberEditText != null ? carrierNumberEditText.getText().toString() : "";
            return code + typed.replaceAll("[^0-9]", "");
        }
    }

    /** Whether the typed number is a valid number for the selected country. */
    public boolean isValidFullNumber() {
        try {
            Phonenumber.PhoneNumber number = parse();
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.isValidNumberForRegion(number, getSelectedCountryNameCode());
        } catch (NumberParseException e) {
            return false;
        }
    }
}
