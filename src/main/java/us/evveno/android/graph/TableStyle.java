/*
 * Builds a TableStyle of text sizes and colors from Android styled attributes. One factory reads
 * from an explicit style resource. The other reads from a view's AttributeSet, with the tableStyle
 * theme attribute and the TableStyle style as defaults. Both pass the TypedArray to readAttributes
 * and then recycle it. The fields stay package-visible for the table views to read directly.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import us.evveno.android.calc.edu.R;

/**
 * Text sizes and colors read from the table style attributes.
 */
public class TableStyle {
	
	/**
	 * getDimension returns pixels, so both text sizes are already scaled for the display.
	 */
	float textSize;
	float legendTextSize;
	int backgroundColor;
	int gridColor;
	int ruleColor;
	int secondaryColor;
	int mathTextColor;
	int errorColor;

	static TableStyle fromStyleResource(Context context, int styleId) {
		TableStyle style;
		TypedArray array =
			context.obtainStyledAttributes(styleId, R.styleable.TableStyle);
		style = TableStyle.readAttributes(context, array);
		// The TypedArray must not be used after recycle, which is why readAttributes copies every
		// value into fields first.
		array.recycle();
		return style;
	}

	static TableStyle fromAttributeSet(Context context, AttributeSet attributes) {
		TableStyle style;
		TypedArray array =
			context.obtainStyledAttributes(attributes, R.styleable.TableStyle,
					R.attr.tableStyle, R.style.TableStyle);
		style = TableStyle.readAttributes(context, array);
		array.recycle();
		return style;
	}

	/**
	 * Every attribute has a resource fallback, so a missing attribute never leaves a zero size or
	 * color. The indices follow R.styleable.TableStyle, not the order of the fields.
	 */
	private static TableStyle readAttributes(Context context, TypedArray array) {
		TableStyle style = new TableStyle();
		// Resources supplies the dimension fallbacks; color fallbacks go through
		// ContextCompat.getColor, which works on older API levels.
		Resources res = context.getResources();
		// indices are positions within the table style attribute array
		style.textSize = array.getDimension(R.styleable.TableStyle_tableTextSize,
				res.getDimension(R.dimen.table_text_size));
		style.legendTextSize = array.getDimension(R.styleable.TableStyle_tableLegendTextSize,
				res.getDimension(R.dimen.legend_text_size));
		style.backgroundColor = array.getColor(R.styleable.TableStyle_tableBackgroundColor,
				androidx.core.content.ContextCompat.getColor(context, R.color.background_light));
		style.mathTextColor = array.getColor(R.styleable.TableStyle_tableTextColor,
				androidx.core.content.ContextCompat.getColor(context, R.color.math_text_dark));
		style.gridColor = array.getColor(R.styleable.TableStyle_tableGridColor,
				androidx.core.content.ContextCompat.getColor(context, R.color.table_grid_light));
		style.ruleColor = array.getColor(R.styleable.TableStyle_tableRuleColor,
				androidx.core.content.ContextCompat.getColor(context, R.color.table_rule_light));
		style.secondaryColor = array.getColor(R.styleable.TableStyle_tableAccentColor,
				androidx.core.content.ContextCompat.getColor(context, R.color.secondary_light));
		style.errorColor = array.getColor(R.styleable.TableStyle_tableErrorColor,
				androidx.core.content.ContextCompat.getColor(context, R.color.colorError));
		return style;
	}

}
