/*
 * Wraps JsonValues.readAttribute as a ValueReader, so read passes its JsonReader straight through
 * and returns the result.
 */
package app.json;

import android.util.JsonReader;

import java.io.IOException;

public final class JsonAttributeReader implements JsonValues.ValueReader {
    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        return JsonValues.readAttribute(jsonReader);
    }
}
