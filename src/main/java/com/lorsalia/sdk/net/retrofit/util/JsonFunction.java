package com.lorsalia.sdk.net.retrofit.util;

import com.google.gson.Gson;

import io.reactivex.functions.Function;

import java.lang.reflect.Type;

/**
 * Parses the raw reply string (the scalars converter hands it over unchanged) into the given type,
 * usually a Body of some result class.
 * <p>
 * It implements the raw Function on purpose: the type to parse into is only known from the Type
 * argument, so map(new JsonFunction&lt;&gt;(type)) yields a raw Observable that the router returns
 * as the Observable of the Body type it asked for.
 */
@SuppressWarnings("rawtypes")
public class JsonFunction<T> implements Function {

    private static final Gson GSON = new Gson();

    private Type mType;

    public JsonFunction(Type type) {
        mType = type;
    }

    @Override
    public T apply(Object json) throws Exception {
        return GSON.fromJson((String) json, mType);
    }
}
