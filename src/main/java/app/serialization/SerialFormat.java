/*
 * Holds a configuration, a serializer module and a descriptor cache, and uses them to convert
 * values to and from strings. decodeFromString builds a text reader over the input and decodes one
 * value in object mode with the deserializer's descriptor. It then calls the reader's end check
 * before returning. encodeToString writes through a TextWriter and releases the writer in a
 * finally block. Default is a shared instance with a fixed configuration and the default module.
 */
package app.serialization;

import runtime.Checks;
import runtime.ConstructorMarker;

import codec.DecodeMode;
import codec.DescriptorCache;
import codec.Encoders;
import codec.Readers;
import codec.TextReader;
import codec.TextWriter;
import codec.ValueDecoder;

import modules.ModuleRegistry;
import modules.Modules;

import serializers.Deserializer;
import serializers.Serializer;

public abstract class SerialFormat {
    /**
     * Created when the class loads; the null marker only selects the public constructor.
     */
    public static final DefaultSerialFormat Default = new DefaultSerialFormat(null);
    private final ModuleRegistry module;
    private final Configuration configuration;
    /**
     * A fresh cache per instance, so formats never share cached descriptors.
     */
    private final DescriptorCache descriptorCache;

    private SerialFormat(Configuration configuration, ModuleRegistry module) {
        this.configuration = configuration;
        this.module = module;
        this.descriptorCache = new DescriptorCache();
    }

    /**
     * The marker argument is ignored; this only delegates to the private constructor.
     */
    public SerialFormat(Configuration configuration, ModuleRegistry module, ConstructorMarker marker) {
        this(configuration, module);
    }

    public final Object decodeFromString(Deserializer deserializer, String string) {
        Checks.checkParameter(deserializer, "deserializer");
        Checks.checkParameter(string, "string");
        TextReader reader = Readers.create(this, string);
        Object result = new ValueDecoder(this, DecodeMode.OBJ, reader, deserializer.getDescriptor(), null).decode(deserializer);
        // Called after decoding and before returning, so the value is only handed back once the
        // end check passes.
        reader.expectEnd();
        return result;
    }

    public final String encodeToString(Serializer serializer, Object value) {
        Checks.checkParameter(serializer, "serializer");
        TextWriter writer = new TextWriter();
        try {
            Encoders.encode(this, writer, serializer, value);
            // The string is taken before the finally block runs, so release happens after the
            // result is already built.
            return writer.toString();
        } finally {
            // Runs whether encoding succeeds or throws.
            writer.release();
        }
    }

    public final Configuration getConfiguration() {
        return this.configuration;
    }

    public ModuleRegistry getModule() {
        return this.module;
    }

    public final DescriptorCache getDescriptorCache() {
        return this.descriptorCache;
    }

    public static final class DefaultSerialFormat extends SerialFormat {
        private DefaultSerialFormat() {
            // Configuration arguments are positional; changing their order changes which settings
            // Default uses.
            super(new Configuration(false, false, false, false, false, false, null, false, false, null, false, false, null, false, false, false, null, 131071, null), Modules.defaultModule(), null);
        }

        public DefaultSerialFormat(ConstructorMarker marker) {
            this();
        }
    }
}
