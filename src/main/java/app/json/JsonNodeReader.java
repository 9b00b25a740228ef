/*
 * Wraps JsonValues.readNode as a ValueReader; read delegates directly, letting any IOException
 * reach the caller.
 */
package app.json;

import android.util.JsonReader;

import java.io.IOException;

public final class JsonNodeReader implements JsonValues.ValueReader {
    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        return JsonValues.readNode(jsonReader);
    }
}
