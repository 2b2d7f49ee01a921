// Stand-in for the relocated protobuf runtime (not served): the base of the meeting engine's
// message stand-ins; a message keeps its field values by name and is written to and read from bytes.
package us.google.protobuf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public abstract class FieldMessage {
    protected final HashMap<String, Object> fields;

    protected FieldMessage(HashMap<String, Object> fields) { this.fields = fields; }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(fields);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    protected static HashMap<String, Object> read(byte[] data) throws InvalidProtocolBufferException {
        if (data == null) throw new InvalidProtocolBufferException("no data");
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (HashMap<String, Object>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new InvalidProtocolBufferException(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T get(String name, T defaultValue) {
        Object value = fields.get(name);
        return value == null ? defaultValue : (T) value;
    }

    /** Puts this message's fields into a builder, to make a changed copy. */
    protected <B extends Builder<B>> B copyInto(B builder) {
        builder.fields.putAll(fields);
        return builder;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + fields; }

    public abstract static class Builder<B extends Builder<B>> {
        protected final HashMap<String, Object> fields = new HashMap<>();

        @SuppressWarnings("unchecked")
        protected B set(String name, Object value) {
            fields.put(name, value);
            return (B) this;
        }
    }
}
