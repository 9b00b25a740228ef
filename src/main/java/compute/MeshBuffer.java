/*
 * Holds the EvalContext one mesh page is computed in; the reference is final, but the context
 * itself can still change.
 */
package compute;

import core.EvalContext;

/**
 * The evaluation context one mesh page is computed in.
 */
public class MeshBuffer {
	public final EvalContext context;

	public MeshBuffer(EvalContext context) {
		this.context = context;
	}
}
