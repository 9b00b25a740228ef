/*
 * Wraps JsonValues.readField as a ValueReader; read delegates directly and adds no state or
 * checks.
 */
package app.json;

import android.util.JsonReader;

import java.io.IOException;

public final class JsonFieldReader implements JsonValues.ValueReader {
    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        return JsonValues.readField(jsonReader);
    }
}
