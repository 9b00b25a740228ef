/*
 * Holds a graph's legend entries, lays each one out as a name label with an optional value label,
 * check icon and symbol row, and draws them on a canvas. The setters for background, symbol icon,
 * text paint, marker background and alignTop feed layout, so they take effect at the next layout.
 * textPaint must be set before layout whenever a symbol icon is set and an item has info. layout
 * fills each item's labels and bounds, which draw, hasValue and the selection methods then read.
 * selectItem and setSelectedName change only the selected item's labels.
 */
package us.evveno.android.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import common.Descriptor;
import formula.ExpressionWrapper;
import formula.IdentityExpression;
import formula.LegendBase;
import formula.Literal;
import formula.RenderContext;
import formula.RenderStyle;
import formula.RenderedExpression;
import formula.TextStyle;
import label.Caption;
import label.LabelExpression;
import label.LabelPart;
import paging.Function;
import paging.MeshSet;
import paging.Page2DSet;
import paging.SeriesType;
import us.evveno.android.graph.GraphLoader;
import us.evveno.android.graph.MeshLoader;
import paging.VertexSource;

/**
 * Legend to be displayed with the graph
 */
class LegendModel extends LegendBase {

    /**
     * Items in display order; the positions taken by getItemAt and selectItem are indexes into
     * this list.
     */
    List<LegendItem> items = new ArrayList<>();
    /**
     * Vertical extent of all name labels from the last layout. Both start at 0, so the range
     * always includes 0.
     */
    float minY, maxY;
    /**
     * -1 when nothing is selected.
     */
    private int selectedIndex = -1;
    /**
     * Holds the background's padding and is replaced, together with paddingX and paddingY, by
     * setBackground.
     */
    private Rect padding = new Rect();
    private int paddingX;
    private int paddingY;
    private int maxWidth = Integer.MAX_VALUE;
    /**
     * When set, every name label goes to the padding origin and item bounds are not moved down, so
     * items are not stacked.
     */
    private boolean alignTop;
    private Drawable background;
    private Drawable markerBackground;
    private Drawable symbolIcon;
    /**
     * Measures and draws the symbol caption text; layoutItem reads it whenever an item has a
     * symbol.
     */
    private Paint textPaint;
    private boolean showValues;
    /**
     * Set by setSelectedName; while non-null, the selected item shows its value even with
     * showValues off.
     */
    private String selectedName;
    private Drawable checkIcon;
    private int checkIconHeight;
    private int legendIconHeight;
    private int legendIconWidth;
    private int iconGap;

    public LegendModel() {
        super(new RenderStyle());
    }

    /**
     * Static accessors through which LegendItem reads its owner's flags.
     */
    static boolean isShowValuesOf(LegendModel legend) {
        return legend.showValues;
    }

    static String getNameOf(LegendModel legend) {
        return legend.selectedName;
    }

    /**
     * Draws each laid-out item. Every translate is undone right after its draw, and save/restore
     * resets the canvas state as a whole.
     */
    @Override
    public void draw(Canvas graphics) {
        graphics.save();
        List<LegendItem> items = this.items;
        Drawable bg = this.background;
        for (int i = 0; i < items.size(); i++) {
            LegendItem item = items.get(i);
            // Null items, and items not yet laid out (no bounds), are skipped.
            if (item == null) continue;
            RectF b = item.bounds;
            if (b == null) continue;

            // Every item with bounds also has an itemLabel, because layoutItem sets both together.
            LabelExpression nameLabel = item.itemLabel;
            LabelExpression valueLabel = item.valueLabel;
            // The value shows when values are shown for all items, or on the selected item once a
            // selected name is set.
            boolean drawValue = valueLabel != null && (showValues ||
                    (item.selected && selectedName != null));

            // Parts are drawn as background, symbol row, check icon, name, then value, so each
            // later part paints over the earlier ones.
            if (bg != null) {
                int right = (int) b.right;
                // Layout always reserves the value label width in the item bounds, so the
                // background is trimmed by that width when the value is hidden.
                if (!drawValue && valueLabel != null) {
                    right -= valueLabel.getBounds().right;
                }
                if (item.selected) {
                    bg.setState(LabelExpression.FOCUSED_STATE);
                } else {
                    bg.setState(LabelExpression.UNFOCUSED_STATE);
                }
                bg.setBounds((int) b.left, (int) b.top, right, (int) (b.bottom));
                bg.draw(graphics);
            }

            // layoutItem hands item.info to the label with setInfo, which matches its hasSymbol
            // test.
            Descriptor info = nameLabel.getInfo();
            // draw symbol
            if (symbolIcon != null && info != null) {
                float dx = nameLabel.getX();
                // The symbol row sits legendIconHeight above the name label, matching the shift
                // applied in layoutItem.
                float dy = nameLabel.getY() - legendIconHeight;
                graphics.translate(dx, dy);
                symbolIcon.draw(graphics);
                // draw text
                float x = legendIconWidth;
                // Centres the text vertically in the icon height; ascent is negative. With height
                // 24, ascent -10 and descent 3, the baseline is at 15.5.
                float y = (legendIconHeight - textPaint.ascent() -
                        textPaint.descent()) / 2;
                graphics.drawText(info.text, x, y, textPaint);
                graphics.translate(-dx, -dy);
            }

            // draw check icon
            final Drawable check = this.checkIcon;
            if (check != null) {
                if (item.hovered) {
                    check.setState(LabelExpression.ACTIVE_STATE);
                } else {
                    check.setState(LabelExpression.INACTIVE_STATE);
                }
                // Integer division, so a left padding of 9 gives an offset of 4. The icon is
                // centred vertically in the item bounds.
                float dx = padding.left / 2;
                float cy = b.top + (b.height() - checkIconHeight) / 2;
                graphics.translate(dx, cy);
                checkIcon.draw(graphics);
                graphics.translate(-dx, -cy);
            }

            graphics.translate(nameLabel.getX(), nameLabel.getY());
            nameLabel.draw(graphics);
            graphics.translate(-nameLabel.getX(), -nameLabel.getY());

            if (drawValue) {
                graphics.translate(valueLabel.getX(), valueLabel.getY());
                valueLabel.draw(graphics);
                graphics.translate(-valueLabel.getX(), -valueLabel.getY());
            }
        }
        graphics.restore();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The previous item is deactivated before selectedIndex changes, because getSelectedItem reads
     * that index. Selecting the current index does nothing.
     */
    public void selectItem(int tracePosition) {
        if (selectedIndex != tracePosition) {
            // disable previous
            LegendItem item = getSelectedItem();
            if (item != null) {
                item.selected = false;
                LabelExpression e = item.itemLabel;
                if (e != null) {
                    e.setActive(false);
                }
                e = item.valueLabel;
                if (e != null) {
                    e.setActive(false);
                }
            }
            // enable new
            selectedIndex = tracePosition;
            item = getSelectedItem();
            if (item != null) {
                item.selected = true;
                LabelExpression e = item.itemLabel;
                if (e != null) {
                    e.setActive(true);
                }
                e = item.valueLabel;
                if (e != null) {
                    e.setActive(true);
                }
            }
        }
    }

    public String getSelectedName() {
        return selectedName;
    }

    @Override
    public RenderStyle getDefaultStyle() {
        return null;
    }

    public LegendItem getSelectedItem() {
        return getItemAt(selectedIndex);
    }

    /**
     * For a position in 0..size-1 this returns the item at that list index; before the start or
     * past the end it returns null.
     */
    public LegendItem getItemAt(int tracePosition) {
        List<LegendItem> items = this.items;
        int cnt = 0;
        for (int i = 0; tracePosition >= 0 && i < items.size(); i++) {
            LegendItem item = items.get(i);
            // cnt counts the items seen, so the return happens at i equal to tracePosition: for 2,
            // cnt reaches 1, 2 and then 3 at i = 2. A negative position never enters the loop.
            if (tracePosition < ++cnt) {
                return item;
            }
        }
        return null;
    }

    public int getPaddingX() {
        return paddingX;
    }

    public int getPaddingY() {
        return paddingY;
    }

    /**
     * Ignores the list; this legend lays out only its own items field.
     */
    @Override
    public void setLegendItems(List list) {
    }

    /**
     * 0 before the first layout.
     */
    public float getContentHeight() {
        RectF bounds = this.bounds;
        return bounds == null ? 0 : bounds.height();
    }

    public int getPaddingRight() {
        return padding.right;
    }

    public int getPaddingTop() {
        return padding.top;
    }

    public boolean isShowValues() {
        return showValues;
    }

    /**
     * Lays out items top to bottom. Unless alignTop is set, each item goes below the union of the
     * ones before it. The union becomes this legend's bounds.
     */
    @Override
    public void layout(RenderContext context, LegendBase widget) {
        // The union starts as the empty rectangle at the origin, so with alignTop off the first
        // name label's top lands at padding.top.
        RectF union = new RectF();
        float minY = 0;
        float maxY = 0;
        for (int i = 0; i < items.size(); i++) {
            LegendItem item = items.get(i);
            // index is rewritten on every layout so it matches the list position even after the
            // list changes.
            item.index = i;
            // The name expression is created once per item and reused by later layouts.
            if (item.nameBox == null) {
                item.nameBox = createLabel(context);
            }
            // layoutItem builds new labels each time, replacing those from the previous layout.
            layoutItem(context, union, item);
            RectF b = item.itemLabel.getBounds();
            minY = Math.min(minY, b.top);
            // minY and maxY follow only the name labels, not values or symbols.
            maxY = Math.max(maxY, b.bottom);
        }
        this.bounds = union;
        this.minY = minY;
        this.maxY = maxY;
    }

    /**
     * Builds a name expression holding the text "0" and lays it out right away.
     */
    protected RenderedExpression createLabel(RenderContext context) {
        Literal l = new Literal(new TextStyle());
        l.setText("0");
        ExpressionWrapper w = new ExpressionWrapper(new RenderStyle());
        w.setInner(l);
        RenderedExpression r = new RenderedExpression(new IdentityExpression());
        r.setWrapper(w);
        r.setIndex(index);
        // It is laid out with this legend as the widget before any label takes it.
        r.layout(context, this);
        return r;
    }

    /**
     * Places one item below the union of the earlier ones (unless alignTop is set), stores its
     * labels and bounds in the item, then grows union to cover it; layout relies on that growth to
     * stack the next item. Name and value labels are rebuilt on every call.
     */
    protected void layoutItem(RenderContext r, RectF union, LegendItem item) {
        LabelExpression nameLabel = new LabelExpression();
        // maxWidth defaults to Integer.MAX_VALUE, so wrapping is effectively unbounded until a
        // width is set. Padding is taken off the wrap width.
        nameLabel.wrapWidth = maxWidth - paddingX;
        nameLabel.topAligned = item.topAligned;
        nameLabel.setBackground(markerBackground, true);
        nameLabel.setExpression(item.nameBox, r);
        nameLabel.layout(r, this);
        item.itemLabel = nameLabel;
        // The same condition draw uses before drawing the symbol row: both the icon and the item's
        // info are needed.
        final boolean hasSymbol = symbolIcon != null && item.info != null;

        RectF nameBounds = nameLabel.getBounds();
        // With alignTop the label sits at the padding origin, offset by the top of its first part.
        // Otherwise its top is placed padding.top below the current union bottom.
        if (alignTop) {
            if (nameLabel.parts.size() > 0) {
                nameLabel.setTopOffset(((LabelPart) nameLabel.parts.get(0)).getBounds().top);
            }
            nameLabel.setX(padding.left);
            nameLabel.setY(padding.top);
        } else {
            nameLabel.setX(padding.left);
            // With union bottom 100, name top -12 and padding top 6, y is 118, so the label's top
            // edge sits at 106.
            nameLabel.setY(union.bottom - nameBounds.top + padding.top);
        }
        // Without a background the caption shows the graph item's precision, so graphItem must be
        // set whenever a caption exists. The label's y is then reset to 0.
        if (background == null) {
            // set count
            Caption count = nameLabel.caption;
            if (count != null) {
                count.setValue(item.graphItem.getPrecision());
            }
            nameLabel.setY(0);
        }
        nameLabel.attach(this);
        nameLabel.setInfo(item.info);

        // Item bounds start as a copy of the name bounds and then grow by the check gap, the
        // value, the symbol and the padding.
        RectF itemBounds = new RectF(nameBounds);
        // Shifts the name right by iconGap to leave room for the check icon.
        if (checkIcon != null) {
            float x = nameLabel.getX();
            itemBounds.right += iconGap;
            nameLabel.setX(x + iconGap);
        }
        // A value label is built only when the item has a valueBox.
        if (item.valueBox != null) {
            LabelExpression valueLabel = new LabelExpression();
            valueLabel.wrapWidth = maxWidth - paddingX;
            valueLabel.setBackground(markerBackground, false);
            valueLabel.setExpression(item.valueBox, r);
            valueLabel.layout(r, this);
            valueLabel.setLineIndex(-1);
            item.valueLabel = valueLabel;

            RectF valueBounds = valueLabel.getBounds();
            float nameHeight = nameBounds.height();
            float valueHeight = valueBounds.height();
            // With a single-part name the value is aligned to the name's bottom; otherwise it is
            // centred. For a name 40 high and a value 20 high, the offset is 20 for one part and
            // 10 for several.
            float center;
            if (nameLabel.parts.size() == 1) {
                center = (nameHeight - valueHeight);
            } else {
                center = (nameHeight - valueHeight) / 2;
            }
            // The value is placed to the right of the name only when a background is set and
            // alignTop is off.
            if (!alignTop && background != null) {
                // The value starts at the name's x plus the name's right edge, which is where the
                // name ends.
                valueLabel.setX(nameBounds.right + nameLabel.getX());
                // Aligns the value's top to the name's y plus center: with name y 10, center 20
                // and value top -15, y is 45.
                valueLabel.setY(nameLabel.getY() + center - valueBounds.top);
            }

            valueLabel.attach(this);
            // The value width is always added; draw trims the background by it when the value is
            // hidden.
            itemBounds.right += valueBounds.right;
            if (background != null) {
                // A taller value makes center negative, so subtracting it moves both labels down.
                // With name 20, value 30 and one part, both move down 10 and the bounds grow by
                // 10.
                if (valueHeight > nameHeight) {
                    itemBounds.bottom += valueHeight - nameHeight;
                    nameLabel.setY(nameLabel.getY() - center);
                    valueLabel.setY(valueLabel.getY() - center);
                }
                if (hasSymbol) {
                    // The symbol step below moves the name down by legendIconHeight, so this keeps
                    // the value level with it.
                    valueLabel.setY(valueLabel.getY() + legendIconHeight);
                }
            }
        }

        // The symbol row takes legendIconHeight above the name. The bounds widen if the symbol
        // caption, measured with textPaint, reaches past them.
        if (hasSymbol) {
            nameLabel.setY(nameLabel.getY() + legendIconHeight);
            itemBounds.bottom += legendIconHeight;
            // Half of paddingX comes off because the full paddingX is added below. With caption
            // width 50, icon width 24, name x 20 and paddingX 16, right is 86, and 102 once
            // padding is added.
            float right = textPaint.measureText(item.info.text) + legendIconWidth + nameLabel.getX() -
                    (paddingX / 2);
            if (right > itemBounds.right) {
                itemBounds.right = right;
            }
        }

        // Padding is added after every content part, so it counts once.
        itemBounds.right += paddingX;
        itemBounds.bottom += paddingY;
        // Moves the bounds so their top meets the current union bottom, which stacks the items.
        if (!alignTop) {
            // For union bottom 100 and bounds top 5, the offset is 95.
            itemBounds.offset(0, union.bottom - itemBounds.top);
        }
        item.bounds = itemBounds;
        // Growing union here is what puts the next item below this one.
        union.union(itemBounds);
    }

    public void setShowValues(boolean showValues) {
        this.showValues = showValues;
    }

    /**
     * Maps the name to a line index on the selected item. Null gives 0. "lineN" gives N from the
     * single character after the prefix, so "line2" gives 2. Anything else gives -1.
     */
    public void setSelectedName(String name) {
        selectedName = name;
        LegendItem item = getSelectedItem();
        if (item != null) {
            LabelExpression e = item.itemLabel;
            if (e != null) {
                if (name == null) {
                    e.setLineIndex(0);
                } else if (name.startsWith("line")) {
                    // Only one character is read, so "line12" also gives 1.
                    e.setLineIndex(name.charAt(4) - '0');
                } else {
                    e.setLineIndex(-1);
                }
            }
            e = item.valueLabel;
            if (e != null) {
                // The value label gets the name exactly as passed, null included.
                e.setName(name);
            }
        }
    }

    public void setMarkerBackground(Drawable markerBg) {
        this.markerBackground = markerBg;
    }

    public void setAlignTop(boolean align) {
        this.alignTop = align;
    }

    /**
     * A null background means zero padding. paddingX and paddingY are the horizontal and vertical
     * sums; for example, left 8 and right 8 give 16.
     */
    public void setBackground(Drawable bg) {
        Rect b = new Rect();
        if (bg != null) {
            bg.getPadding(b);
        }
        this.paddingX = b.left + b.right;
        this.paddingY = b.top + b.bottom;
        this.padding = b;
        this.background = bg;
    }

    /**
     * The icon gets fixed bounds at the origin because draw translates the canvas to its position.
     * A null icon keeps the earlier size values.
     */
    public void setSymbolIcon(Drawable symbolIcon) {
        if (symbolIcon != null) {
            legendIconWidth = symbolIcon.getIntrinsicWidth();
            legendIconHeight = symbolIcon.getIntrinsicHeight();
            symbolIcon.setBounds(0, 0, legendIconWidth, legendIconHeight);
        }
        this.symbolIcon = symbolIcon;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }

    /**
     * Per-trace legend entry, holding the label state from layout plus the data it describes.
     */
    public static class LegendItem {
        /**
         * Shown as the symbol caption text and passed to the name label during layout.
         */
        Descriptor info;
        /**
         * layout creates nameBox once and then reuses it; when valueBox is set, layout adds a
         * value label.
         */
        RenderedExpression nameBox, valueBox;
        /**
         * Rebuilt by every layout; itemLabel is null until the first one.
         */
        LabelExpression itemLabel, valueLabel;
        /**
         * Null until laid out, and draw skips items without bounds.
         */
        RectF bounds;
        // data
        Function function;
        GraphLoader graph;
        Page2DSet pages;
        VertexSource vertexSource;

        MeshLoader meshLoader;
        MeshSet graphData;

        SeriesType seriesType;
        int key, itemIndex, line, layoutId;
        boolean summary;

        /**
         * Source of the count shown in the caption and read or written by getCount and setCount.
         */
        GraphItem graphItem;
        /**
         * The list position, rewritten by each layout.
         */
        int index;
        int row;
        int column;
        int rank;

        boolean visible;
        /**
         * In hasValue, hides the value of an unselected item even when values are shown for all.
         */
        boolean clipped;
        /**
         * Kept by selectItem, which also switches the labels' active state.
         */
        boolean selected;
        /**
         * layoutItem copies this into the name label's topAligned flag.
         */
        boolean topAligned;
        /**
         * Chooses the check icon's active or inactive state in draw.
         */
        boolean hovered;

        LegendModel owner;
        int count;

        public LegendItem(LegendModel owner) {
            this.owner = owner;
        }

        /**
         * 0 when no graph item is attached.
         */
        public int getCount() {
            GraphItem item = this.graphItem;
            // The count is stored as the graph item's precision, the same value layoutItem writes
            // into the caption.
            return item == null ? 0 : item.getPrecision();
        }

        public boolean isVisible() {
            return visible;
        }

        /**
         * When values are shown for all items, a clipped item shows its value only while selected.
         * A selected item also shows its value once a selected name is set.
         */
        public boolean hasValue() {
            return valueLabel != null && (isShowValuesOf(owner) && (!clipped || selected) ||
                    selected && getNameOf(owner) != null);
        }

        public boolean isShowingValues() {
            return LegendModel.isShowValuesOf(owner);
        }

        /**
         * Does nothing without a graph item.
         */
        public void setCount(int count) {
            GraphItem item = this.graphItem;
            if (item != null) {
                item.setPrecision(count);
            }
        }
    }
}
