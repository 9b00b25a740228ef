/*
 * Receives a field's key and text when that field is validated.
 */
package validation;

/**
 * Hears a field's text, under the field's key, when the field is left and is to be validated.
 */
public interface ValidationCallback {
    void onValidate(String key, String text);
}
