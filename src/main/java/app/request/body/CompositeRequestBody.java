/*
 * Builds a sequence from a key part and an optional value part. build always puts the key part
 * first. The second slot depends on useOptionalPart, which starts true and is only read here. When
 * it is true, the list gets the value part.
 */
package app.request.body;

import elements.BuiltElement;
import elements.Element;
import elements.ElementList;
import elements.KeyElement;
import elements.NullElement;
import elements.Sequence;
import elements.ValueElement;

public class CompositeRequestBody extends Element {
    private KeyElement primaryPart;
    private ValueElement optionalPart;
    private boolean useOptionalPart = true;

    public CompositeRequestBody(KeyElement primaryPart, ValueElement optionalPart) {
        this.primaryPart = primaryPart;
        this.optionalPart = optionalPart;
    }

    @Override
    public BuiltElement build() {
        ElementList cacheBuilder = new ElementList();
        cacheBuilder.add(primaryPart);
        if (useOptionalPart) {
            if (optionalPart != null) {
                cacheBuilder.add(optionalPart);
            } else {
                // A null value still fills the second slot as NullElement.INSTANCE, so the entry
                // count stays at two either way.
                cacheBuilder.add(NullElement.INSTANCE);
            }
        }
        return new Sequence(cacheBuilder);
    }
}
