/*
 * A named symbol whose identity is its name: two Variables with the same name are equal and hash
 * alike, so either one works as the key for the same binding.
 */
package core;

/**
 * A variable symbol: the key EvalContext binds and substitute replaces. toString() is its name.
 */
public class Variable {
    private final String name;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object another) {
        // Names are compared exactly, case included; equals and hashCode both use only the name,
        // which keeps the two consistent.
        return another instanceof Variable && name.equals(((Variable) another).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
