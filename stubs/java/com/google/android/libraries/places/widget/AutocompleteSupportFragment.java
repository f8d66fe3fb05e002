// Stand-in for the Google Places SDK search box (not served by the registries used here; no place search offline):
// a text field that accepts a typed "latitude,longitude" as the selected place.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private final List<Place.Field> fields = new ArrayList<>();
    private PlaceSelectionListener listener;

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        fields.clear();
        fields.addAll(placeFields);
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener placeSelectionListener) {
        listener = placeSelectionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText search = new EditText(inflater.getContext());
        search.setHint("latitude,longitude");
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Only the keyboard's search action selects a place; the library's box shows suggestions
        // as the player types.
        search.setOnEditorActionListener((v, actionId, event) -> {
            select(v.getText().toString());
            return true;
        });
        return search;
    }

    void select(String text) {
        if (listener == null) return;
        String[] parts = text.split(",");
        try {
            LatLng latLng = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            // The name is the trimmed typed text whether or not NAME was requested; the library's
            // Place leaves fields that were not requested null.
            listener.onPlaceSelected(new Place(text.trim(), fields.contains(Place.Field.LAT_LNG) ? latLng : null));
        } catch (RuntimeException e) {
            listener.onError(new Status(CommonStatusCodes.ERROR, "not a latitude,longitude pair"));
        }
    }
}
