/*
 * Builds the keyboard's rows of buttons from an XML panel resource and reports key presses to a
 * single listener. setPanel clears the old keys and walks the parser's start tags. Each Row tag
 * adds a horizontal row, and each Key tag adds an equal-width button to the latest row. A key's
 * click hands on the first of its text, action or panel values that is present.
 */
package us.evveno.android.kbd;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

/**
 * The on-screen math keyboard. A panel is an XML resource of <Row> elements holding <Key>
 * elements with a "label" and either "text" (inserted), "action" ("delete") or "panel" (the
 * index of the panel to switch to).
 */
public class KeyboardView extends LinearLayout {
    /**
     * Null until set; clicks made before then do nothing.
     */
    private OnKeyListener listener;

    public interface OnKeyListener {
        void onText(String text);

        void onAction(String action);

        void onPanel(int panel);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.listener = listener;
    }

    public void setPanel(int xmlId) {
        removeAllViews();
        LinearLayout row = null;
        try (XmlResourceParser parser = getResources().getXml(xmlId)) {
            // Only start tags matter, and end tags and text are skipped, so a Key belongs to the
            // most recent Row before it whatever the nesting.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Row".equals(parser.getName())) {
                    row = new LinearLayout(getContext());
                    addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                } else if ("Key".equals(parser.getName()) && row != null) {
                    // A width of 0 with weight 1 splits the row's width evenly among its keys.
                    row.addView(createKey(parser.getAttributeValue(null, "label"),
                            parser.getAttributeValue(null, "text"),
                            parser.getAttributeValue(null, "action"),
                            parser.getAttributeValue(null, "panel")),
                            new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
            }
        } catch (Exception e) {
            // Any parse or resource failure is logged, and the keys added so far stay on screen.
            Log.e("KeyboardView", e.getMessage(), e);
        }
    }

    private Button createKey(String label, String text, String action, String panel) {
        Button key = new Button(getContext());
        key.setText(label);
        key.setAllCaps(false);
        key.setGravity(Gravity.CENTER);
        key.setMinWidth(0);
        key.setMinimumWidth(0);
        key.setPadding(0, 0, 0, 0);
        key.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (text != null) {
                listener.onText(text);
            } else if (action != null) {
                listener.onAction(action);
            } else if (panel != null) {
                listener.onPanel(Integer.parseInt(panel));
            }
        });
        return key;
    }
}
