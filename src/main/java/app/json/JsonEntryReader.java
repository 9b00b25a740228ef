/*
 * Wraps JsonValues.readEntry as a ValueReader, so read returns whatever that static method
 * produces.
 */
package app.json;

import android.util.JsonReader;

import java.io.IOException;

public final class JsonEntryReader implements JsonValues.ValueReader {
    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        return JsonValues.readEntry(jsonReader);
    }
}
