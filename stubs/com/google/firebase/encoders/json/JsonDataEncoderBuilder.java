package com.google.firebase.encoders.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for firebase-encoders-json's JsonDataEncoderBuilder, whose settings the code reads
 * directly when it writes JSON: the encoders by type for objects and for plain values, the
 * encoder for types that have none (it fails with EncodingException), and whether null values
 * are left out. A new builder encodes strings, booleans and dates (as RFC 3339 UTC timestamps)
 * as values.
 */
public final class JsonDataEncoderBuilder {
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
    public ObjectEncoder<Object> fallbackEncoder = (object, context) -> {
        throw new EncodingException("Couldn't find encoder for type " + object.getClass().getCanonicalName());
    };
    public boolean ignoreNullValues = false;

    public JsonDataEncoderBuilder() {
        valueEncoders.put(String.class, (ValueEncoder<String>) (value, context) -> context.add(value));
        valueEncoders.put(Boolean.class, (ValueEncoder<Boolean>) (value, context) -> context.add(value.booleanValue()));
        valueEncoders.put(Date.class, (ValueEncoder<Date>) (value, context) -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            context.add(format.format(value));
        });
    }
}
