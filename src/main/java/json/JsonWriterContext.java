/*
 * Implements the Firebase encoder contexts on top of android.util.JsonWriter, so registered
 * encoders can write any object graph as JSON. add(Object, boolean) dispatches on the value's
 * type. Encoders call back into the named add methods and nested, and all of these share one
 * JsonWriter. Each context has at most one open nested child: every named write first ends that
 * child, which is how a nested object learns it is finished. close flushes the writer but does not
 * close it.
 */
package json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes objects as JSON. Numbers, booleans, strings, arrays, collections, maps and enums are
 * written directly; other objects go through the encoder registered for their class (an object
 * encoder writes a JSON object, a value encoder a single value), else through the fallback
 * encoder. A nested object stays open until its parent writes the next field or is closed.
 * Encoder failures come out as IOException.
 */
public final class JsonWriterContext implements ObjectEncoderContext, ValueEncoderContext {
    public final JsonWriter jsonWriter;
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final ObjectEncoder fallbackEncoder;
    public final boolean ignoreNullValues;
    /**
     * The nested object still open under this context, or null when there is none.
     */
    private JsonWriterContext child;
    /**
     * Cleared once the parent has ended this context's object; after that, any named write, nested
     * or close through this context fails.
     */
    private boolean active = true;

    public JsonWriterContext(Writer writer, Map objectEncoders, Map valueEncoders, ObjectEncoder fallbackEncoder, boolean ignoreNullValues) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /**
     * A child shares its parent's writer, encoders and null setting, and starts with no open child
     * of its own.
     */
    private JsonWriterContext(JsonWriterContext parent) {
        this.jsonWriter = parent.jsonWriter;
        this.objectEncoders = parent.objectEncoders;
        this.valueEncoders = parent.valueEncoders;
        this.fallbackEncoder = parent.fallbackEncoder;
        this.ignoreNullValues = parent.ignoreNullValues;
    }

    /**
     * Writes one value. inline means the object's fields go into the object being written rather
     * than into a new one, which only an object encoder can do.
     */
    public JsonWriterContext add(Object value, boolean inline) throws IOException {
        // These kinds have no fields that could be merged into an enclosing object, so inline
        // writing is refused for them and for null.
        if (inline && (value == null || value.getClass().isArray() || value instanceof Collection || value instanceof Number || value instanceof Boolean || value instanceof String || value instanceof Map || value instanceof Enum)) {
            throw new IOException("Cannot encode " + (value == null ? null : value.getClass()) + " inline");
        }
        if (value == null) {
            jsonWriter.nullValue();
            return this;
        }
        if (value instanceof Number) {
            jsonWriter.value((Number) value);
            return this;
        }
        if (value instanceof Boolean) {
            jsonWriter.value(((Boolean) value).booleanValue());
            return this;
        }
        if (value instanceof String) {
            jsonWriter.value((String) value);
            return this;
        }
        // byte[] must be tested before the generic array case, so bytes become one Base64 string
        // rather than an array of numbers.
        if (value instanceof byte[]) {
            add((byte[]) value);
            return this;
        }
        // Object arrays are walked directly. Primitive arrays fall to the reflective branch below,
        // which boxes each element, so int[] {1, 2} is written as [1,2].
        if (value instanceof Object[]) {
            jsonWriter.beginArray();
            for (Object element : (Object[]) value) {
                add(element, false);
            }
            jsonWriter.endArray();
            return this;
        }
        if (value.getClass().isArray()) {
            jsonWriter.beginArray();
            int length = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < length; i++) {
                add(java.lang.reflect.Array.get(value, i), false);
            }
            jsonWriter.endArray();
            return this;
        }
        if (value instanceof Collection) {
            jsonWriter.beginArray();
            for (Object element : (Collection) value) {
                add(element, false);
            }
            jsonWriter.endArray();
            return this;
        }
        // Keys go through String.valueOf, so a null key is written as the name "null". Each entry
        // goes through add(String, Object), so null values are dropped when ignoreNullValues is
        // set.
        if (value instanceof Map) {
            jsonWriter.beginObject();
            for (Iterator iterator = ((Map) value).entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                add(String.valueOf(entry.getKey()), entry.getValue());
            }
            jsonWriter.endObject();
            return this;
        }
        try {
            // The lookup uses the exact class, so a subclass without its own entry falls through
            // to the value encoders, the enum case or the fallback.
            ObjectEncoder objectEncoder = (ObjectEncoder) objectEncoders.get(value.getClass());
            if (objectEncoder != null) {
                return encodeObject(objectEncoder, value, inline);
            }
            ValueEncoder valueEncoder = (ValueEncoder) valueEncoders.get(value.getClass());
            if (valueEncoder != null) {
                valueEncoder.encode(value, this);
                return this;
            }
            // Enums are checked after both encoder maps, so an encoder registered for an enum's
            // class takes precedence over writing its name.
            if (value instanceof Enum) {
                jsonWriter.value(((Enum) value).name());
                return this;
            }
            if (fallbackEncoder == null) {
                throw new IOException("No encoder for " + value.getClass().getName());
            }
            return encodeObject(fallbackEncoder, value, inline);
        } catch (EncodingException e) {
            // EncodingException is wrapped, so callers only have IOException to handle.
            throw new IOException(e);
        }
    }

    private JsonWriterContext encodeObject(ObjectEncoder encoder, Object value, boolean inline) throws IOException, EncodingException {
        // An inline object writes its fields into the object already open, so no braces are added
        // around them.
        if (!inline) {
            jsonWriter.beginObject();
        }
        encoder.encode(value, this);
        if (!inline) {
            // Ends any nested object the encoder left open before ending this one, keeping the
            // braces balanced.
            closeChild();
            jsonWriter.endObject();
        }
        return this;
    }

    @Override
    public JsonWriterContext add(String name, Object value) throws IOException {
        // The skip happens before closeChild, so a skipped null leaves an open nested object open.
        if (ignoreNullValues && value == null) {
            return this;
        }
        // Ends the previous nested object, so this name lands in this object and not inside the
        // child.
        closeChild();
        jsonWriter.name(name);
        return add(value, false);
    }

    @Override
    public JsonWriterContext add(String name, double value) throws IOException {
        closeChild();
        jsonWriter.name(name).value(value);
        return this;
    }

    @Override
    public JsonWriterContext add(String name, int value) throws IOException {
        closeChild();
        jsonWriter.name(name).value(value);
        return this;
    }

    @Override
    public JsonWriterContext add(String name, long value) throws IOException {
        closeChild();
        jsonWriter.name(name).value(value);
        return this;
    }

    @Override
    public JsonWriterContext add(String name, boolean value) throws IOException {
        closeChild();
        jsonWriter.name(name).value(value);
        return this;
    }

    /**
     * Opens the named nested object and gives the context that writes its fields.
     */
    @Override
    public JsonWriterContext nested(String name) throws IOException {
        closeChild();
        jsonWriter.name(name).beginObject();
        // The new child stays open until the next named write, nested call or close on this
        // context ends it.
        child = new JsonWriterContext(this);
        return child;
    }

    @Override
    public JsonWriterContext add(String value) throws IOException {
        // Unnamed values skip closeChild and are written wherever the writer stands, as a value
        // encoder or an array element needs.
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonWriterContext add(double value) throws IOException {
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonWriterContext add(int value) throws IOException {
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonWriterContext add(long value) throws IOException {
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonWriterContext add(boolean value) throws IOException {
        jsonWriter.value(value);
        return this;
    }

    /**
     * Bytes are written as a Base64 string without line breaks; null as JSON null.
     */
    @Override
    public JsonWriterContext add(byte[] value) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
        } else {
            // NO_WRAP keeps the Base64 on one line; line breaks would otherwise end up escaped
            // inside the JSON string.
            jsonWriter.value(Base64.encodeToString(value, Base64.NO_WRAP));
        }
        return this;
    }

    /**
     * Ends an open nested object, if any, so the next field goes to this object.
     */
    private void closeChild() throws IOException {
        // A context whose object the parent has already ended must not write again, or its fields
        // would land in the parent's object.
        if (!active) {
            throw new IOException("This nested object was already ended by its parent");
        }
        if (child != null) {
            // The innermost object is ended first. Example: with this, B and C open one inside the
            // other, C is ended and then B, giving two endObject calls in the same order.
            child.closeChild();
            child.active = false;
            child = null;
            jsonWriter.endObject();
        }
    }

    /**
     * Ends any open nested object and flushes what was written.
     */
    public void close() throws IOException {
        closeChild();
        // Flushing pushes buffered output into the Writer given to the constructor, which stays
        // open.
        jsonWriter.flush();
    }
}
