/*
 * Maps Greek letter names, inf and infinity to symbols, filled once by the constructor; symbol
 * returns the name unchanged when it has no entry, so any identifier can be passed.
 */
package formula;

import java.util.HashMap;
import java.util.Map;

/**
 * Names a formula shows as symbols (pi as π, alpha as α …).
 */
public class Dictionary {
    private final Map<String, String> symbols = new HashMap<>();

    public Dictionary() {
        String[] names = {"alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta", "theta",
                "iota", "kappa", "lambda", "mu", "nu", "xi", "omicron", "pi", "rho", "sigma", "tau",
                "upsilon", "phi", "chi", "psi", "omega"};
        for (int i = 0; i < names.length; i++) {
            // Greek small letters run from α (U+03B1); U+03C2 is the final sigma, skipped.
            symbols.put(names[i], String.valueOf((char) (0x3B1 + i + (i >= 17 ? 1 : 0))));
        }
        symbols.put("inf", "\u221E");
        symbols.put("infinity", "\u221E");
    }

    /**
     * The symbol of a name, or the name itself.
     */
    public String symbol(String name) {
        String s = symbols.get(name);
        return s != null ? s : name;
    }
}
