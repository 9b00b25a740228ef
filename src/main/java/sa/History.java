/*
 * Stores the calculator's rows as plain text in the item list and selection inherited from
 * Expression, and adds a scroll offset. fromJson replaces the whole state, and toJsonString writes
 * the same three keys, so its output reads back as the same rows, selection and offset.
 */
package sa;

import history.Expression;
import history.HistoryItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calculator's expressions of one workspace, with the selected row and the view's scroll
 * offset. Kept as one line of JSON: {"items":["1+2",…],"selected":0,"offset":0}.
 */
public class History extends Expression {
    private int viewOffset;

    public static class Item implements HistoryItem {
        private final String text;

        public Item(String text) {
            this.text = text;
        }

        @Override
        public int getKind() {
            // Every row has kind 0; no other kind is made here.
            return 0;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    @Override
    public HistoryItem newItem(String text) {
        return new Item(text);
    }

    public void add(String text) {
        items.add(newItem(text));
    }

    public int getViewOffset() {
        return viewOffset;
    }

    public void setViewOffset(int viewOffset) {
        this.viewOffset = viewOffset;
    }

    @Override
    public void fromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // A missing "items" array throws before the list is cleared, so the earlier rows stay in
        // place.
        JSONArray jsonItems = jsonObject.getJSONArray("items");
        items.clear();
        for (int i = 0; i < jsonItems.length(); i++) {
            items.add(newItem(jsonItems.getString(i)));
        }
        // Missing "selected" or "offset" keys default to 0, so JSON that holds only items still
        // loads.
        selected = jsonObject.optInt("selected", 0);
        viewOffset = jsonObject.optInt("offset", 0);
    }

    @Override
    public String toJsonString() throws JSONException {
        JSONArray jsonItems = new JSONArray();
        for (HistoryItem item : items) {
            jsonItems.put(item.getText());
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("items", jsonItems);
        jsonObject.put("selected", selected);
        jsonObject.put("offset", viewOffset);
        return jsonObject.toString();
    }
}
