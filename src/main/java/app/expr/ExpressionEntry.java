/*
 * Plain mutable record of an expression's id, name texts, formula, type and integer status.
 */
package app.expr;

public class ExpressionEntry {

    public long id;

    public String name;
    public String subscript;
    public String expression;
    public int status;

    public String formula;
    public String description;
    public String type;
}
