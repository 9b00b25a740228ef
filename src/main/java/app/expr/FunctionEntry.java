/*
 * Plain mutable record for one library function, serialized by LibraryExporter.
 */
package app.expr;

public class FunctionEntry {

    public long id;

    public String name;
    public String params;
    public String description;
    public String expression;
    public int status;
    public long modified;
}
