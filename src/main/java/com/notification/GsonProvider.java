package com.notification;

import com.google.a.b.a.l;
import com.google.a.b.i;
import com.google.a.f;
import com.google.a.g;
import com.google.a.r;
import com.google.a.u;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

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
    private g builder;

    /**
     * The current Gson
     **/
    private f gson;

    /**
     * Private constructor to make the class singleton.
     */
    private GsonProvider() {
        // initialize the builder with default settings.
        builder = new g();
        // collect the builder's factories and add date adapters when a date format is set
        List<u> factories = new ArrayList<>();
        // The first factory list is added reversed, then the second list as is, before any date
        // adapters.
        factories.addAll(builder.e);
        Collections.reverse(factories);
        factories.addAll(builder.f);
        String datePattern = builder.h;
        int dateStyle = builder.i;
        int timeStyle = builder.j;
        com.google.a.a_2 dateAdapter;
        // A non-blank pattern wins; otherwise adapters are added only when neither style equals 2.
        // If neither holds, no date adapters are registered.
        if (datePattern != null && !"".equals(datePattern.trim())) {
            dateAdapter = new com.google.a.a_2(datePattern);
            // The same adapter serves Date, Timestamp and java.sql.Date.
            factories.add(l.a(com.google.a.c.a_2.a(Date.class), dateAdapter));
            factories.add(l.a(com.google.a.c.a_2.a(Timestamp.class), dateAdapter));
            factories.add(l.a(com.google.a.c.a_2.a(java.sql.Date.class), dateAdapter));
        } else if (dateStyle != 2 && timeStyle != 2) {
            dateAdapter = new com.google.a.a_2(dateStyle, timeStyle);
            factories.add(l.a(com.google.a.c.a_2.a(Date.class), dateAdapter));
            factories.add(l.a(com.google.a.c.a_2.a(Timestamp.class), dateAdapter));
            factories.add(l.a(com.google.a.c.a_2.a(java.sql.Date.class), dateAdapter));
        }
        // Built once here; every fromJson call reuses this instance.
        gson = new f(builder.a, builder.c, builder.d_3, builder.g, builder.k, builder.o,
                builder.m, builder.n, builder.p, builder.l, builder.b, factories);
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
                f currentGson = gson;
                Object result;
                if (jsonObject == null) {
                    result = null;
                } else {
                    StringReader reader = new StringReader(jsonObject);
                    com.google.a.d.a_2 jsonReader = new com.google.a.d.a_2(reader);
                    jsonReader.a = currentGson.a;
                    result = currentGson.a(jsonReader, classOfT);
                    f.a(result, jsonReader);
                }
                return (T) i.a(classOfT).cast(result);
            } catch (r sx) {
                Logger.log(TAG, "JsonSyntaxException: " + sx.toString(), sx);
            } catch (com.google.a.l sx) {
                Logger.log(TAG, "JsonIOException " + sx.toString(), sx);
            } catch (Exception ex) {
                Logger.log(TAG, ex.toString(), ex);
            }
        }
        return null;
    }


}
