/*
 * Carries the server's reply to a personalised-places request: an optional home place and an
 * optional work place, read by Gson from the home and work keys. Either one is null when its key
 * is absent, which the identifier task checks before saving. Equality and hashing compare both
 * places by value and treat two nulls as equal. toString nests each place's own toString.
 */
package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import com.google.gson.annotations.SerializedName;

public class PersonalizedPlacesResponse {

    @SerializedName("home")
    private PersonalizedPlace mHomePlace;

    @SerializedName("work")
    private PersonalizedPlace mWorkPlace;

    /**
     * Lets Gson construct the object before it fills in the two fields.
     */
    public PersonalizedPlacesResponse() {
    }

    public PersonalizedPlace getHomePlace() {
        return mHomePlace;
    }

    public void setHomePlace(PersonalizedPlace homePlace) {
        mHomePlace = homePlace;
    }

    public PersonalizedPlace getWorkPlace() {
        return mWorkPlace;
    }

    public void setWorkPlace(PersonalizedPlace workPlace) {
        mWorkPlace = workPlace;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PersonalizedPlacesResponse response = (PersonalizedPlacesResponse) o;

        if (mHomePlace != null ? !mHomePlace.equals(response.mHomePlace) : response.mHomePlace != null)
            return false;
        return !(mWorkPlace != null ? !mWorkPlace.equals(response.mWorkPlace) : response.mWorkPlace != null);

    }

    @Override
    public int hashCode() {
        int result = mHomePlace != null ? mHomePlace.hashCode() : 0;
        result = 31 * result + (mWorkPlace != null ? mWorkPlace.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PersonalizedPlacesResponse{" +
                "mHomePlace=" + mHomePlace +
                ", mWorkPlace=" + mWorkPlace +
                '}';
    }
}
