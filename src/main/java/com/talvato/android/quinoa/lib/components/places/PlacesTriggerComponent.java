package com.talvato.android.quinoa.lib.components.places;

import com.google.android.gms.location.places.PlaceLikelihood;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.GenericEventProducer;
import com.talvato.android.quinoa.lib.components.ISensorComponentTrigger;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.playservices.places.PlacesApiClient;
import com.talvato.android.quinoa.lib.playservices.places.PlacesCallbackMessage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each trigger requests the current places; every place answered becomes one event with its id,
 * name and likelihood.
 */
public class PlacesTriggerComponent extends GenericEventProducer implements ISensorComponentTrigger {

    public PlacesTriggerComponent(AppContext appContext) {
        super(appContext);
    }

    @Override
    protected void onStart(QuinoaContext quinoaContext) {
    }

    @Override
    protected void onStop(QuinoaContext quinoaContext) {
    }

    @Override
    public void trigger(QuinoaContext quinoaContext) {
        if (!isStarted()) {
            return;
        }
        PlacesApiClient.getInstance(quinoaContext).requestPlaces(new PlacesCallbackMessage(
                new PlacesCallbackMessage.PlacesCallback() {
                    @Override
                    public void callback(List<PlaceLikelihood> placeLikelihoods) {
                        onPlaces(placeLikelihoods);
                    }
                }));
    }

    private void onPlaces(List<PlaceLikelihood> placeLikelihoods) {
        if (!isStarted()) {
            return;
        }
        for (PlaceLikelihood placeLikelihood : placeLikelihoods) {
            Map<String, String> values = new LinkedHashMap<>();
            values.put("place_id", placeLikelihood.getPlace().getId());
            CharSequence name = placeLikelihood.getPlace().getName();
            values.put("name", name != null ? name.toString() : null);
            values.put("likelihood", Float.toString(placeLikelihood.getLikelihood()));
            dispatch(SensorEventType.PLACES, values);
        }
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.PLACES;
    }

    @Override
    public String getName() {
        return "Places";
    }
}
