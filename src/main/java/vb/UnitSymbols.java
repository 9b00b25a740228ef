package vb;

/** Marks appended to shortened numbers. */
public enum UnitSymbols {
    SUFFIX("…");

    private final String text;

    UnitSymbols(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }
}
