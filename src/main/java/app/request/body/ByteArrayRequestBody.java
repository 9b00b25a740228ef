/*
 * Builds a two-entry sequence made of the composite body followed by a raw byte element. build
 * creates a fresh list on every call, so the order is always the source first, then the bytes.
 */
package app.request.body;

import elements.BuiltElement;
import elements.ByteElement;
import elements.Element;
import elements.ElementList;
import elements.Sequence;

public class ByteArrayRequestBody extends Element {
    private byte[] bytes;
    private CompositeRequestBody source;

    public ByteArrayRequestBody(CompositeRequestBody source, byte[] bytes) {
        this.bytes = bytes;
        this.source = source;
    }

    @Override
    public BuiltElement build() {
        ElementList cacheBuilder = new ElementList();
        cacheBuilder.add(source);
        cacheBuilder.add(new ByteElement(bytes));
        return new Sequence(cacheBuilder);
    }
}
