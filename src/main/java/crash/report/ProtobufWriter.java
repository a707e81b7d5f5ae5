/*
 * Lets each record write its own fields into a shared ProtoOutput.
 */
package crash.report;

import java.io.IOException;

/**
 * A crash report record that writes itself as protocol buffer fields.
 */
public interface ProtobufWriter {
    void writeProto(ProtoOutput output) throws IOException;
}
