package com.ixtaren.api.types

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A place returned by the visit server: its id and name, its categories, the chains it belongs to
 * and the parent venues it lies in (each with their own categories).
 */
data class Venue(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("categories") val categories: List<Category> = emptyList(),
    @SerializedName("hierarchy") val hierarchy: List<Parent> = emptyList(),
    @SerializedName("venueChains") val venueChains: List<Chain>? = null
) : FoursquareType, Parcelable {

    data class Category(@SerializedName("id") val id: String, @SerializedName("name") val name: String?)

    data class Chain(@SerializedName("id") val id: String, @SerializedName("name") val name: String?)

    data class Parent(
        @SerializedName("id") val id: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("categories") val categories: List<Category> = emptyList()
    )

    override fun describeContents(): Int = 0

    /** Written in the order createFromParcel reads: id, name, categories, hierarchy, chains. */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        writeCategories(parcel, categories)
        parcel.writeInt(hierarchy.size)
        hierarchy.forEach {
            parcel.writeString(it.id)
            parcel.writeString(it.name)
            writeCategories(parcel, it.categories)
        }
        // -1 keeps a missing chain list apart from an empty one.
        parcel.writeInt(venueChains?.size ?: -1)
        venueChains?.forEach {
            parcel.writeString(it.id)
            parcel.writeString(it.name)
        }
    }

    companion object {
        private fun writeCategories(parcel: Parcel, categories: List<Category>) {
            parcel.writeInt(categories.size)
            categories.forEach {
                parcel.writeString(it.id)
                parcel.writeString(it.name)
            }
        }

        private fun readCategories(parcel: Parcel): List<Category> =
            List(parcel.readInt()) { Category(parcel.readString() ?: "", parcel.readString()) }

        @JvmField
        val CREATOR: Parcelable.Creator<Venue> = object : Parcelable.Creator<Venue> {
            override fun createFromParcel(parcel: Parcel): Venue {
                val id = parcel.readString()
                val name = parcel.readString()
                val categories = readCategories(parcel)
                val hierarchy = List(parcel.readInt()) { Parent(parcel.readString(), parcel.readString(), readCategories(parcel)) }
                val chainCount = parcel.readInt()
                val chains = if (chainCount < 0) null else List(chainCount) { Chain(parcel.readString() ?: "", parcel.readString()) }
                return Venue(id, name, categories, hierarchy, chains)
            }

            override fun newArray(size: Int): Array<Venue?> = arrayOfNulls(size)
        }
    }
}
