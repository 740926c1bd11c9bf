/*
 * Shows three side-by-side spinners for province, city and area, filled from a JSON asset read
 * once in the constructor. The data is held as three parallel lists indexed by position, and each
 * spinner adds a leading placeholder, so spinner position p maps to list index p - 1. sync()
 * rebuilds the city and area adapters only when the selected province or city differs from the one
 * they were built for, and both the selection listener and every getter call it first.
 */
package com.quarivel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区三级选择（数据在 assets/cities.json）
 * <p>每级第一项“请选择”表示未选；换省时市、区回到未选，换市时区回到未选。</p>
 */
public class SelectCitiesDialogView extends LinearLayout implements AdapterView.OnItemSelectedListener {
    private static final String NONE = "请选择";

    /**
     * cities.get(i) holds the cities of provinces.get(i), and areas.get(i).get(j) the areas of
     * that province's city j.
     */
    private final List<String> provinces = new ArrayList<>();
    private final List<List<String>> cities = new ArrayList<>();
    private final List<List<List<String>>> areas = new ArrayList<>();
    private Spinner provinceSpinner, citySpinner, areaSpinner;
    /**
     * -1 matches no spinner position, so the first sync always builds both lists.
     */
    private int cityOwner = -1; // 市列表属于哪个省的位置
    private int areaOwner = -1; // 区列表属于哪个市的位置

    public SelectCitiesDialogView(Context context) {
        this(context, null);
    }

    public SelectCitiesDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        readData(context);
        provinceSpinner = addSpinner(context);
        citySpinner = addSpinner(context);
        areaSpinner = addSpinner(context);
        provinceSpinner.setAdapter(adapter(provinces));
        sync();
        provinceSpinner.setOnItemSelectedListener(this);
        // The area spinner needs no listener: nothing depends on its choice until a getter reads
        // it.
        citySpinner.setOnItemSelectedListener(this);
    }

    private Spinner addSpinner(Context context) {
        Spinner spinner = new Spinner(context);
        addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return spinner;
    }

    /**
     * Expects an array of {name, cities: [{name, areas: [text, ...]}]}; on an I/O or JSON error it
     * logs and keeps whatever was added before the failure.
     */
    private void readData(Context context) {
        try {
            InputStream in = context.getAssets().open("cities.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Bytes are decoded only after the whole file is read, so multi-byte UTF-8 characters
            // split across buffer reads stay intact.
            JSONArray provinceArray = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < provinceArray.length(); i++) {
                JSONObject province = provinceArray.getJSONObject(i);
                provinces.add(province.getString("name"));
                JSONArray cityArray = province.getJSONArray("cities");
                List<String> cityNames = new ArrayList<>();
                List<List<String>> cityAreas = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject city = cityArray.getJSONObject(j);
                    cityNames.add(city.getString("name"));
                    JSONArray areaArray = city.getJSONArray("areas");
                    List<String> areaNames = new ArrayList<>();
                    for (int k = 0; k < areaArray.length(); k++) {
                        areaNames.add(areaArray.getString(k));
                    }
                    cityAreas.add(areaNames);
                }
                cities.add(cityNames);
                areas.add(cityAreas);
            }
        } catch (IOException | JSONException e) {
            Log.e("SelectCitiesDialogView", "cities.json", e);
        }
    }

    private ArrayAdapter<String> adapter(List<String> names) {
        List<String> items = new ArrayList<>();
        // The placeholder at position 0 means an empty names list still gives a one-item spinner.
        items.add(NONE);
        items.addAll(names);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** 让市、区列表跟上当前选中的省、市 */
    private void sync() {
        int p = provinceSpinner.getSelectedItemPosition();
        if (p != cityOwner) {
            cityOwner = p;
            // Example: province position 3 loads cities.get(2); position 0 loads an empty list,
            // leaving only the placeholder.
            citySpinner.setAdapter(adapter(p > 0 ? cities.get(p - 1) : new ArrayList<String>()));
            // Forces the area list to be rebuilt below, since its old city belonged to another
            // province.
            areaOwner = -1;
        }
        // Read after any new city adapter is set, which selects its placeholder, so c is 0 right
        // after a province change and the areas are emptied.
        int c = citySpinner.getSelectedItemPosition();
        if (c != areaOwner) {
            areaOwner = c;
            areaSpinner.setAdapter(adapter(p > 0 && c > 0
                    ? areas.get(p - 1).get(c - 1) : new ArrayList<String>()));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A change in either spinner lands here; sync works out which lists are stale.
        sync();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private String picked(Spinner spinner) {
        // Syncs first so the returned name comes from lists matching the current selections, even
        // if the selection callback has not run yet.
        sync();
        int position = spinner.getSelectedItemPosition();
        // Position 0 is the placeholder, so an unpicked level gives "".
        return position > 0 ? (String) spinner.getItemAtPosition(position) : "";
    }

    /** 选中的省，未选为 "" */
    public String getProvinceName() {
        return picked(provinceSpinner);
    }

    /** 选中的市，未选为 "" */
    public String getCityName() {
        return picked(citySpinner);
    }

    /** 选中的区，未选为 "" */
    public String getAreaName() {
        return picked(areaSpinner);
    }

    /** 省市区连在一起，如 "广东省深圳市南山区" */
    public String getAreas() {
        // Unpicked levels add nothing: with only a province picked, the result is just the
        // province name.
        return getProvinceName() + getCityName() + getAreaName();
    }
}
