package com.talvato.android.quinoa.lib.helpers.gson;

import android.text.TextUtils;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A helper class to provide some convenience wrappers to our gson writers
 */
public class GsonHelper {

    /**
     * Write a name:string value out as part of json, if the string is not null or empty
     * @param jsonWriter the json writer to use
     * @param name the name for this
     * @param value the value for this
     * @throws IOException
     */
    public static void writeIfPresent(JsonWriter jsonWriter, String name, String value) throws IOException{
        // Null and empty strings are both skipped. The name is left out of the output rather than
        // written with a null value.
        if (!TextUtils.isEmpty(value)) {
            jsonWriter.name(name).value(value);
        }
    }

    /**
     * Write a name:integer value out as part of json, if the integer is not null
     * @param jsonWriter the json writer to use
     * @param name the name for this
     * @param value the value for this
     * @throws IOException
     */
    public static void writeIfPresent(JsonWriter jsonWriter, String name, Integer value) throws IOException{
        // Only null is skipped; zero is still written.
        if (value != null) {
            jsonWriter.name(name).value(value);
        }
    }
}
