/*
 * Plain mutable holder for one row of the expressions table.
 */
package app.expr;

public class Expression
{
    public long id;

    public String name;

    public String expression;

    public String description;

    public long modified;

    public String type;
}
