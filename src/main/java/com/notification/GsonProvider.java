package com.notification;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

/**
 * Class Name: GsonProvider
 * Description:Singleton like class to create the instance for Gson.
 */

public class GsonProvider {


    private static final String TAG = "a";

    /**
     * "Singleton like" instance of this provider
     **/
    private static GsonProvider instance;

    /**
     * The current builder
     **/
    private GsonBuilder builder;

    /**
     * The current Gson
     **/
    private Gson gson;

    /**
     * Private constructor to make the class singleton.
     */
    private GsonProvider() {
        // initialize the builder with default settings.
        builder = new GsonBuilder();
        // Built once here; every fromJson call reuses this instance.
        gson = builder.create();
    }

    /**
     * Gets the single instance of this class
     */
    public static synchronized GsonProvider getInstance() {
        // Synchronized, so concurrent first calls still create a single instance; later calls
        // return it.
        if (instance == null) {
            instance = new GsonProvider();
        }
        return instance;
    }

    /**
     * Deserializes the given JSON string into an instance of the given class.
     *
     * @param jsonObject the JSON text to parse
     * @param classOfT   the class to parse into
     * @param <T>        The type to cast to
     * @return the parsed object, or null if the input is null or cannot be parsed
     */
    public <T> T fromJson(final String jsonObject, Class classOfT) {
        // Null input, a syntax or I/O failure, or any other exception is logged and yields null,
        // so callers must handle null.
        if (jsonObject != null) {
            try {
                return (T) gson.fromJson(jsonObject, classOfT);
            } catch (JsonSyntaxException sx) {
                Logger.log(TAG, "JsonSyntaxException: " + sx.toString(), sx);
            } catch (JsonIOException sx) {
                Logger.log(TAG, "JsonIOException " + sx.toString(), sx);
            } catch (Exception ex) {
                Logger.log(TAG, ex.toString(), ex);
            }
        }
        return null;
    }


}
