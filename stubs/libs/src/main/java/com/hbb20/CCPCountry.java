// Stand-in for com.hbb20.CCPCountry (CountryCodePicker library): one country (ISO name code, dial code, name), built
// from libphonenumber and java.util.Locale. No flag images are bundled: getFlagID() is a plain placeholder, the
// framework's colour holo_blue_dark (an ImageView shows it as a solid square).
package com.hbb20;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class CCPCountry {
    private final String nameCode;
    private final String phoneCode;
    private final String name;

    CCPCountry(String nameCode, String phoneCode, String name) {
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    /** The country for an ISO 3166 name code such as "IN", or null when libphonenumber does not know it. */
    public static CCPCountry getCountryForNameCodeFromLibraryMasterList(Context context, CountryCodePicker.Language language,
                                                                         String nameCode) {
        // The context argument is unused in this stub, whereas the library loads its bundled
        // country list through it.
        return forNameCode(nameCode, language);
    }

    static CCPCountry forNameCode(String nameCode, CountryCodePicker.Language language) {
        if (nameCode == null) return null;
        String region = nameCode.trim().toUpperCase(Locale.ROOT);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        if (!util.getSupportedRegions().contains(region)) return null;
        Locale display = language != null ? language.locale() : Locale.ENGLISH;
        return new CCPCountry(region, String.valueOf(util.getCountryCodeForRegion(region)),
                new Locale("", region).getDisplayCountry(display));
    }

    public String getNameCode() {
        return nameCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }

    public int getFlagID() {
        return android.R.color.holo_blue_dark;
    }
}
