/*
 * Plain mutable record for one library constant, read by the JSON exporter.
 */
package app.expr;

public class ConstantEntry {

    public long id;

    public String name;
    public String subscript;
    public String description;
    public String expression;
    public int status;
    public long modified;
}
