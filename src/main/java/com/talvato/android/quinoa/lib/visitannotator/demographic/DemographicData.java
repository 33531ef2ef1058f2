/*
 * Value object for demographic attributes. SerializedName maps the JSON keys gender, age,
 * birth_year, marital_status, income and ethnicity onto the m-prefixed fields when Gson reads or
 * writes it. The numeric fields are boxed, so keys absent from the JSON stay null. equals and
 * hashCode compare all six fields and treat null as a value.
 */
package com.talvato.android.quinoa.lib.visitannotator.demographic;

import com.google.gson.annotations.SerializedName;

public class DemographicData {

    @SerializedName("gender")
    private String mGender;

    @SerializedName("age")
    private Integer mAge;

    @SerializedName("birth_year")
    private Integer mBirthYear;

    @SerializedName("marital_status")
    private String mMaritalStatus;

    @SerializedName("income")
    private Integer mIncome;

    @SerializedName("ethnicity")
    private String mEthnicity;

    /**
     * Leaves every field null. This is the state a Gson-parsed object has for any key missing from
     * the JSON.
     */
    public DemographicData() {

    }

    /**
     * Age, birth year and income are primitive ints here, so objects built through this
     * constructor never hold null in those fields. Callers have no way to mark them unknown except
     * by choosing a number.
     */
    public DemographicData(String gender, int age, int birthYear, String maritalStatus, int income, String ethnicity) {
        mGender = gender;
        mAge = age;
        mBirthYear = birthYear;
        mMaritalStatus = maritalStatus;
        mIncome = income;
        mEthnicity = ethnicity;
    }

    public String getGender() {
        return mGender;
    }

    public Integer getAge() {
        return mAge;
    }

    public Integer getBirthYear() {
        return mBirthYear;
    }

    public String getMaritalStatus() {
        return mMaritalStatus;
    }

    public Integer getIncome() {
        return mIncome;
    }

    public String getEthnicity() {
        return mEthnicity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DemographicData that = (DemographicData) o;

        // Each check passes when both fields are null or when equals holds. Example: null against
        // null matches, but null against "x" returns false.
        if (mGender != null ? !mGender.equals(that.mGender) : that.mGender != null) return false;
        if (mAge != null ? !mAge.equals(that.mAge) : that.mAge != null) return false;
        if (mBirthYear != null ? !mBirthYear.equals(that.mBirthYear) : that.mBirthYear != null)
            return false;
        if (mMaritalStatus != null ? !mMaritalStatus.equals(that.mMaritalStatus) : that.mMaritalStatus != null)
            return false;
        if (mIncome != null ? !mIncome.equals(that.mIncome) : that.mIncome != null) return false;
        return mEthnicity != null ? mEthnicity.equals(that.mEthnicity) : that.mEthnicity == null;
    }

    @Override
    public int hashCode() {
        // Folds each field with multiplier 31, and a null field contributes 0. Equal objects
        // therefore get equal hashes, consistent with equals. Example: an object with every field
        // null hashes to 0.
        int result = mGender != null ? mGender.hashCode() : 0;
        result = 31 * result + (mAge != null ? mAge.hashCode() : 0);
        result = 31 * result + (mBirthYear != null ? mBirthYear.hashCode() : 0);
        result = 31 * result + (mMaritalStatus != null ? mMaritalStatus.hashCode() : 0);
        result = 31 * result + (mIncome != null ? mIncome.hashCode() : 0);
        result = 31 * result + (mEthnicity != null ? mEthnicity.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The output uses the Java field names, such as mGender, rather than the JSON keys.
        return "DemographicData{" +
                "mGender='" + mGender + '\'' +
                ", mAge=" + mAge +
                ", mBirthYear=" + mBirthYear +
                ", mMaritalStatus='" + mMaritalStatus + '\'' +
                ", mIncome=" + mIncome +
                ", mEthnicity='" + mEthnicity + '\'' +
                '}';
    }
}
