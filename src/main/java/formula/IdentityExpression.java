package formula;

/**
 * The source a rendered expression shows unchanged.
 */
public class IdentityExpression {
}
