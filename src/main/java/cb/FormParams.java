/*
 * Wraps an OkHttp FormBody.Builder so optional fields can be added in a chain; the caller keeps
 * the builder and builds the body from it.
 */
package cb;

import okhttp3.FormBody;

/**
 * The fields of a form body; a field without a value is left out.
 */
public class FormParams {
    private final FormBody.Builder builder;

    private FormParams(FormBody.Builder builder) {
        this.builder = builder;
    }

    public static FormParams of(FormBody.Builder builder) {
        return new FormParams(builder);
    }

    public FormParams add(String name, String value) {
        // Null values are skipped, but an empty string still adds the field with an empty value.
        if (value != null) {
            builder.add(name, value);
        }
        return this;
    }
}
