/*
 * Builds a pretty-printed JSON text holding three arrays, constants, functions and expressions,
 * read in that order from the singleton database's three DAOs. Constants and functions with status
 * 2 are left out, while every expression is written. Function and expression texts that start with
 * '{' are parsed and written as nested objects with their count, selected and shifty keys dropped;
 * other texts go out as plain strings.
 */
package app.expr;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.evveno.android.lib.LibraryDatabase;

public abstract class LibraryExporter {

    public static String exportJson(Context context) throws JSONException {

        LibraryDatabase db = LibraryDatabase.getInstance(context);

        JSONArray constants = new JSONArray();
        for (ConstantEntry constant : (List<ConstantEntry>) db.constantDao().getAllConstants()) {
            // entries with status 2 are not exported
            if (constant.status == 2) {
                continue;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", constant.name);
            jsonObject.put("subscript", constant.subscript);
            jsonObject.put("description", constant.description);
            jsonObject.put("expression", constant.expression);
            jsonObject.put("status", constant.status);
            constants.put(jsonObject);
        }

        JSONArray functions = new JSONArray();
        for (FunctionEntry function : (List<FunctionEntry>) db.functionDao().getAllFunctions()) {
            if (function.status == 2) {
                continue;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", function.name);
            jsonObject.put("params", function.params);
            jsonObject.put("description", function.description);
            // Text starting with '{' is parsed as a JSON object, and malformed text makes the
            // constructor throw JSONException, which exportJson passes to its caller. A null
            // expression goes to put as null, which removes the key, so that entry has no
            // expression field.
            if (function.expression != null && function.expression.startsWith("{")) {
                JSONObject expr = new JSONObject(function.expression);
                // Only these three keys are stripped; every other key of the stored object is
                // exported unchanged.
                expr.remove("count");
                expr.remove("selected");
                expr.remove("shifty");
                jsonObject.put("expression", expr);
            } else {
                jsonObject.put("expression", function.expression);
            }
            jsonObject.put("status", function.status);
            functions.put(jsonObject);
        }

        JSONArray expressions = new JSONArray();
        // No status filter here, unlike constants and functions, so every stored expression is
        // exported.
        for (Expression expression : (List<Expression>) db.expressionDao().getAllExpressions()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", expression.name);
            jsonObject.put("description", expression.description);
            if (expression.expression != null && expression.expression.startsWith("{")) {
                JSONObject expr = new JSONObject(expression.expression);
                expr.remove("count");
                expr.remove("selected");
                expr.remove("shifty");
                jsonObject.put("expression", expr);
            } else {
                jsonObject.put("expression", expression.expression);
            }
            jsonObject.put("type", expression.type);
            expressions.put(jsonObject);
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("constants", constants);
        jsonObject.put("functions", functions);
        jsonObject.put("expressions", expressions);

        // Indents 2 spaces per nesting level: top-level keys sit at 2 spaces, the objects inside
        // their arrays at 4.
        return jsonObject.toString(2);
    }
}
