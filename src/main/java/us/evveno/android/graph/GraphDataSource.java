/*
 * Holds the list of graph expression items and the selected position, both kept by the parent
 * history class. It also hands out integer ids from one counter. New items, items derived from
 * another line and items read from JSON all draw on or raise that counter, so ids issued later
 * never repeat a loaded one. setText either edits the selected item or appends a new one.
 * toJsonString writes the version 3 layout that toJson produces per item, and fromJson and
 * parseItem read that layout back along with the older single-range layout.
 */
package us.evveno.android.graph;

import history.Expression;
import history.HistoryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphDataSource extends Expression {
	/**
	 * Highest id issued or read so far. Each new id is ++lastId, and parseItem raises it to any
	 * larger id it reads.
	 */
	private int lastId;

	/**
	 * Keeps line1's id unless it is -1, which marks an item with no id yet. Example: lastId 4 and
	 * line1 id -1 gives a new item with id 5 and lastId 5; line1 id 9 gives id 9 and leaves lastId
	 * alone.
	 */
	public GraphItem createItem(String text, GraphItem line1) {
		synchronized (this) {
			int index = line1.getIndex();
			if (index == -1) {
				index = ++lastId;
			}
			return new GraphItem(text, index, line1);
		}
	}

	/**
	 * Creates a new item with the next free id.
	 *
	 * @param text expression text
	 * @return GraphItem
	 */
	@Override
	public GraphItem newItem(String text) {
		synchronized (this) {
			return new GraphItem(text, ++lastId);
		}
	}

	@Override
	public GraphItem itemFromJson(String expr) throws JSONException {
		JSONObject jsObject = new JSONObject(expr);
		// Always parsed as version 3, so the suffixed range keys (rstart0, rstart1, ...) and the
		// extra fields are read.
		return parseItem(jsObject, 3);
	}

	/**
	 * Null fields and a false "checked" are left out. The "id" is written, so items read back from
	 * this JSON keep their ids.
	 */
	public JSONObject toJson(GraphItem value) throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("id", value.getIndex());
		jsonObject.put("expr", value.getText());
		if (value.getRangeStart() != null) {
			jsonObject.put("rstart0", value.getRangeStart());
		}
		if (value.getRangeEnd() != null) {
			jsonObject.put("rend0", value.getRangeEnd());
		}
		if (value.getRangeStep() != null) {
			jsonObject.put("rstep0", value.getRangeStep());
		}

		if (value.getRangeStart1() != null) {
			jsonObject.put("rstart1", value.getRangeStart1());
		}
		if (value.getRangeEnd1() != null) {
			jsonObject.put("rend1", value.getRangeEnd1());
		}
		if (value.getRangeStep1() != null) {
			jsonObject.put("rstep1", value.getRangeStep1());
		}

		if (value.getType() != null) {
			jsonObject.put("type", value.getType());
		}

		if (value.getLine1() != null) {
			jsonObject.put("line1", value.getLine1());
		}

		if (value.isSelected()) {
			jsonObject.put("checked", true);
		}

		// Lists are written as JSON arrays; parseItem reads each element back as a string.
		List<String> args = value.getArgs();
		if (args != null) {
			jsonObject.put("args", new JSONArray(args));
		}
		List<String> values = value.getValues();
		if (values != null) {
			jsonObject.put("values", new JSONArray(values));
		}

		return jsonObject;
	}

	@Override
	public void fromJson(String json) throws JSONException {
		// Items are parsed into a fresh list that replaces the old one only after all of them
		// parse, so a JSONException partway leaves both items and selected unchanged.
		List<HistoryItem> items = new ArrayList<HistoryItem>();

		JSONObject jsonObject = new JSONObject(json);
		JSONArray jsonItems = jsonObject.getJSONArray("items");
		// A missing version counts as 0, so such items are read through the older unsuffixed range
		// keys.
		int version = jsonObject.optInt("version", 0);
		for (int i = 0; i < jsonItems.length(); ++i) {
			JSONObject obj = jsonItems.getJSONObject(i);
			items.add(parseItem(obj, version));
		}

		this.items = items;
		// Not range-checked here; setText treats an out-of-range selection as "append a new item".
		selected = jsonObject.optInt("selected", 0);
	}

	@Override
	public HistoryItem deriveItem(String expr, HistoryItem line1) {
		// line1 must be a GraphItem, or the cast throws ClassCastException.
		return createItem(expr, (GraphItem) line1);
	}

	@Override
	public void setText(String expr, boolean isNew) {
		int selected = this.selected;
		// Example: with 3 items and selected 3, selected stays 3 and a new item with a fresh id is
		// appended at position 3. With selected 1, item 1 is replaced by a new item built from it
		// that keeps its id.
		if (selected < 0 || selected >= items.size()) {
			this.selected = items.size();
			HistoryItem item = newItem(expr);
			items.add(item);
		} else {
			GraphItem item = (GraphItem) items.get(selected);
			items.set(selected, new GraphItem(expr, item.getIndex(), item));
		}
	}

	@Override
	public String toJsonString() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// Version 3 tells fromJson to read the full suffixed key set that toJson writes.
		jsonObject.put("version", 3);
		jsonObject.put("count", items.size());
		jsonObject.put("selected", selected);
		JSONArray jsonItems = new JSONArray();
		// Every item must be a GraphItem for this cast to succeed.
		for (Object item : items) {
			jsonItems.put(toJson((GraphItem) item));
		}
		jsonObject.put("items", jsonItems);
		return jsonObject.toString();
	}

	@Override
	public String join(String sep) {
		// Texts are joined in list order with sep only between them. An empty list gives "", and
		// one item gives its text alone.
		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < items.size(); i++) {
			GraphItem item = (GraphItem) items.get(i);
			if (i > 0) {
				buf.append(sep);
			}
			buf.append(item.getText());
		}

		return buf.toString();
	}

	protected GraphItem parseItem(JSONObject jsonObject, int version)
			throws JSONException {
		GraphItem item;

		// optInt gives 0 for a missing or non-numeric id, and 0 is taken as "no id", so a fresh
		// one is issued. Example: lastId 2, reading id 7 sets lastId to 7, and the next new item
		// gets 8.
		Object id = jsonObject.optInt("id");
		if (id.equals(0)) {
			id = ++lastId;
		} else {
			lastId = Math.max(lastId, (Integer) id);
		}

		item = new GraphItem(jsonObject.getString("expr"), (int) id);

		// Files older than version 3 hold just one range under unsuffixed keys. The second range,
		// type, line1, checked, args and values stay unset.
		if (version < 3) {
			item.setRangeStart(jsonObject.optString("rstart", null));
			item.setRangeEnd(jsonObject.optString("rend", null));
			item.setRangeStep(jsonObject.optString("rstep", null));
			return item;
		}

		item.setRangeStart(jsonObject.optString("rstart0", null));
		item.setRangeEnd(jsonObject.optString("rend0", null));
		item.setRangeStep(jsonObject.optString("rstep0", null));

		item.setRangeStart1(jsonObject.optString("rstart1", null));
		item.setRangeEnd1(jsonObject.optString("rend1", null));
		item.setRangeStep1(jsonObject.optString("rstep1", null));

		item.setType(jsonObject.optString("type", null));

		item.setLine1(jsonObject.optString("line1", null));
		item.setSelected(jsonObject.optBoolean("checked", false));

		// Read only when present, so a missing list stays null and toJson leaves it out again on
		// the next save.
		if (jsonObject.has("args")) {
			JSONArray args = jsonObject.getJSONArray("args");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < args.length(); i++) {
				list.add(args.getString(i));
			}
			item.setArgs(list);
		}

		if (jsonObject.has("values")) {
			JSONArray values = jsonObject.getJSONArray("values");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < values.length(); i++) {
				list.add(values.getString(i));
			}
			item.setValues(list);
		}

		return item;
	}
}
