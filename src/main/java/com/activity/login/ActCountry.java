/*
 * Two static helpers serve other screens: loadCountries builds the sorted list and findCountry
 * looks one up by code. The activity keeps that list in allCountries, shows a separate copy
 * through an ArrayAdapter, and each query change rebuilds the adapter from allCountries. The
 * chosen Country is sent back as JSON by toJson, and callers read it with parseJson.
 */
package com.activity.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.activity.other.ActMsg;
import com.almeDor.lxSearchIptView;

import org.json.JSONObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.LocaleUtil;
import unnamed.ViewFactory;

/**
 * Country picker (the "select country" screen of ActMsg): the ISO countries, named in the app's
 * language and sorted by name, searched by the search bar. A tap returns RESULT_OK with the
 * extra elxCountryItemKey, the country as JSON.
 */
public class ActCountry extends ActMsg implements lxSearchIptView.OnSearchListener, AdapterView.OnItemClickListener {
    /**
     * Callers read this extra and turn it back into a Country with parseJson.
     */
    public static final String COUNTRY_KEY = "elxCountryItemKey";

    /**
     * A country's display name and its ISO code; toString gives the name, so the adapter's
     * simple_list_item_1 rows show names.
     */
    public static class Country {
        private String name = null;
        private String countryCode = null;

        public Country() {
        }

        public Country(String name, String countryCode) {
            this.name = name;
            this.countryCode = countryCode;
        }

        public String getName() {
            return name;
        }

        public String getCountryCode() {
            return countryCode;
        }

        /**
         * Copies both references from other, leaving other unchanged.
         */
        public void copyFrom(Country other) {
            name = other.name;
            countryCode = other.countryCode;
        }

        /** 0 when json holds a country code, -1 otherwise. */
        public int parseJson(String json) {
            // Fields change only on success: a missing or empty "code" returns -1 before anything
            // is assigned, while a missing "name" becomes "" through optString.
            try {
                JSONObject o = new JSONObject(json);
                if (TextUtils.isEmpty(o.optString("code"))) return -1;
                name = o.optString("name");
                countryCode = o.getString("code");
                return 0;
            } catch (Exception e) {
                return -1;
            }
        }

        public String toJson() {
            try {
                // JSONObject.put with a null value removes the key, so a Country with a null code
                // yields JSON that parseJson rejects.
                return new JSONObject().put("name", name).put("code", countryCode).toString();
            } catch (Exception e) {
                return "{}";
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** All countries, named in the app's language. */
    public static List<Country> loadCountries(Context context) {
        // The same locale both names and sorts the countries, so the order follows the language
        // the names are shown in.
        Locale appLocale = LocaleUtil.getLocale(context, Locale.ENGLISH);
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            // A locale with only a region gives that region's name in appLocale, e.g. "DE" becomes
            // "Germany" for English and "Deutschland" for German.
            countries.add(new Country(new Locale("", code).getDisplayCountry(appLocale), code));
        }
        // A Collator is used instead of String.compareTo so that accented names such as
        // "Österreich" sort among their base letters rather than after Z.
        final Collator collator = Collator.getInstance(appLocale);
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.name, b.name);
            }
        });
        return countries;
    }

    /** The country of an ISO code (two letters), or null. */
    public static Country findCountry(Context context, String iso2) {
        // A null or empty code returns null without building the list.
        if (TextUtils.isEmpty(iso2)) return null;
        // Each call builds and sorts the full list again; equalsIgnoreCase lets "de" match "DE".
        for (Country c : loadCountries(context)) {
            if (c.countryCode.equalsIgnoreCase(iso2)) return c;
        }
        return null;
    }

    /**
     * The full list stays here untouched; the adapter gets its own copy because ArrayAdapter.clear
     * and add change the list they were given, so sharing it would make a filter empty the master
     * list.
     */
    private final List<Country> allCountries = new ArrayList<>();
    private ArrayAdapter<Country> listAdapter = null;
    private lxSearchIptView searchView = null;
    private ListView listView = null;

    @Override
    public void onScreenReady() {
        super.onScreenReady();
        ViewGroup container = getMainView(0);
        allCountries.clear();
        allCountries.addAll(loadCountries(this));
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(allCountries));
        searchView = new lxSearchIptView(this);
        searchView.listener = this;
        container.addView(searchView);
        listView = new ListView(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        container.addView(listView);
    }

    @Override
    public void onScreenSizeChanged(float width, float height) {
        super.onScreenSizeChanged(width, height);
        // The title height is 6% of the screen height, e.g. 60 px for 1000 px; the search bar then
        // gets 18, 60, width-36, 60 and the list 0, 132, width, 868, so the list begins below the
        // bar.
        float titleH = height * 0.06f;
        ViewFactory.setFrameWithMargins(titleH * 0.3f, titleH, width - titleH * 0.6f, titleH, searchView);
        ViewFactory.setFrameWithMargins(0, titleH * 2.2f, width, height - titleH * 2.2f, listView);
    }

    @Override
    public void onQueryChanged(lxSearchIptView view, String query) {
        // Both sides are lowercased in Locale.ROOT so matching does not depend on the device
        // language; "de" keeps every name containing "de" plus the country whose code is DE, and
        // an empty query keeps all.
        String q = query.trim().toLowerCase(Locale.ROOT);
        // Rebuilding in the order of allCountries keeps the filtered rows sorted.
        listAdapter.clear();
        for (Country c : allCountries) {
            if (q.isEmpty() || c.name.toLowerCase(Locale.ROOT).contains(q) || c.countryCode.equalsIgnoreCase(q)) {
                listAdapter.add(c);
            }
        }
    }

    @Override
    public void onCancel(lxSearchIptView view) {
        // Cancelling clears the filter, so every country is shown again.
        onQueryChanged(view, "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the filtered adapter, not allCountries, so the item must come from
        // the adapter.
        Country country = listAdapter.getItem(position);
        setResult(RESULT_OK, new Intent().putExtra(COUNTRY_KEY, country.toJson()));
        finish();
    }
}
