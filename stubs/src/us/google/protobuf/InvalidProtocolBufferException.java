// Stand-in for the relocated protobuf runtime (us.google.protobuf, in no served artifact): the
// failure to read a message from bytes.
package us.google.protobuf;

import java.io.IOException;

public class InvalidProtocolBufferException extends IOException {
    public InvalidProtocolBufferException(String message) { super(message); }
}
