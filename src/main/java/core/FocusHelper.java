package core;

/**
 * A variable symbol: the key EvalContext binds and substitute replaces. toString() is its name.
 */
public class FocusHelper {
    private final String name;

    public FocusHelper(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object another) {
        return another instanceof FocusHelper && name.equals(((FocusHelper) another).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
