/*
 * Maps a step or an integer index to a NumericValue, plus an offset set through setOffset. The
 * subclasses compute the value from an expression evaluated with the step bound to a variable,
 * from a power, from a scaled fraction, from a straight line, or from exact BigDecimal
 * multiplication. The double-based forms start with an offset of zero and convert any offset to
 * double. The evaluated and decimal forms keep the offset as a NumericValue and add it only once
 * one is set.
 */
package paging;

import java.math.BigDecimal;

import core.EvalContext;
import core.Variable;
import eval.EvalException;
import sb.DecimalValue;
import sb.DoubleValue;
import sb.IntegerValue;
import sb.NumericOps;
import sb.NumericValue;
import sb.Value;
import value.ValueNode;

public abstract class Progression {

	public abstract NumericValue valueAt(double step);
	public abstract NumericValue valueAtIndex(long index);
	public abstract void setOffset(NumericValue value);
	
	public static class EvaluatedProgression extends Progression {
		private final ValueNode expression;
		private final EvalContext environment;
		private final Variable variable;
		private NumericValue offset;
		
		public EvaluatedProgression(ValueNode node, EvalContext context, Variable variable) {
			this.expression = node;
			this.environment = context;
			this.variable = variable;

		}
		
		/**
		 * Binds the variable to the step in the shared context, where it stays bound after the
		 * call. It then evaluates the expression, adds any offset, and throws EvalException when
		 * the result is not numeric.
		 */
		@Override
		public NumericValue valueAt(double step) {
			environment.set(variable, new DoubleValue(step));
			Value value = expression.evaluate(environment);
			if (offset != null)
				value = value.add(offset);
			if (value instanceof NumericValue)
				return (NumericValue)value;
			else
				throw new EvalException("Cannot compute step: " + expression + " {" + environment + "} pos=" + step);
		}

		/**
		 * Same as valueAt, but binds an IntegerValue, so the expression sees an integer rather
		 * than a double.
		 */
		@Override
		public NumericValue valueAtIndex(long index) {
			environment.set(variable, new IntegerValue(index));
			Value value = expression.evaluate(environment);
			if (offset != null)
				value = value.add(offset);
			if (value instanceof NumericValue)
				return (NumericValue) value;
			else
				throw new EvalException("Cannot compute step: " + expression + " {" + environment + "} pos=" + index);
		}

		@Override
		public void setOffset(NumericValue v) {
			offset = v;
		}
	}
	
	public static class ExponentialProgression extends Progression {
		private final double base;
		private final double exponent;
		private double offset;

		public ExponentialProgression(double base, double exponent) {
			super();
			this.base = base;
			this.exponent = exponent;
		}
		
		/**
		 * Raises base to exponent*step and adds the offset, e.g. base 10, exponent 1 and step 2
		 * give 100.
		 */
		@Override
		public NumericValue valueAt(double step) {
			return new DoubleValue(Math.pow(base, exponent * step) + offset);
		}

		@Override
		public NumericValue valueAtIndex(long index) {
			return new DoubleValue(Math.pow(base, exponent * index) + offset);
		}
		
		@Override
		public void setOffset(NumericValue v) {
			offset = NumericOps.toDouble(v);
		}		
	}

	public static class FractionProgression extends Progression {
		
		private final long divisor;
		private final double slope;
		private double offset;

		public FractionProgression(double slope, long divisor) {
			super();
			this.slope = slope;
			this.divisor = divisor;
		}
		
		/**
		 * Divides in double arithmetic, so divisor 0 yields infinity or NaN rather than an
		 * exception; e.g. slope 1, divisor 4 and step 3 give 0.75.
		 */
		@Override
		public NumericValue valueAt(double step) {
			return new DoubleValue((slope * step) / divisor + offset);
		}

		@Override
		public NumericValue valueAtIndex(long index) {
			return new DoubleValue((slope * index) / divisor + offset);
		}
		
		@Override
		public void setOffset(NumericValue v) {
			offset = NumericOps.toDouble(v);
		}
	}

	public static class LinearProgression extends Progression {

		private final double slope;
		private double offset;

		public LinearProgression(double slope) {
			super();
			this.slope = slope;
		}
		
		/**
		 * E.g. slope 0.5, offset 1 and step 4 give 3.0.
		 */
		@Override
		public NumericValue valueAt(double step) {
			return new DoubleValue(slope * step + offset);
		}

		@Override
		public NumericValue valueAtIndex(long index) {
			return new DoubleValue(slope * index + offset);
		}
		
		@Override
		public void setOffset(NumericValue v) {
			offset = NumericOps.toDouble(v);
		}		
	}
	
	public static class DecimalProgression extends Progression {
		
		private final BigDecimal factor;
		private NumericValue offset;
		
		public DecimalProgression(BigDecimal factor) {
			this.factor = factor;
		}

		/**
		 * BigDecimal.valueOf goes through the double's shortest decimal string, so step 0.1 is
		 * multiplied as exactly 0.1 rather than as its binary expansion.
		 */
		@Override
		public NumericValue valueAt(double step) {
			NumericValue v = new DecimalValue(factor.multiply(BigDecimal.valueOf(step)));
			if (offset != null)
				v = v.add(offset);
			return v;
		}

		/**
		 * A long index converts exactly, so factor times index involves no rounding.
		 */
		@Override
		public NumericValue valueAtIndex(long index) {
			NumericValue v = new DecimalValue(factor.multiply(BigDecimal.valueOf(index)));
			if (offset != null)
				v = v.add(offset);
			return v;
		}
		
		@Override
		public void setOffset(NumericValue v) {
			offset = v;
		}		
		
	}
	
}
