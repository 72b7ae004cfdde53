// Stand-in for ksoap2's SoapSerializationEnvelope (no registry serves ksoap2): writes the output SoapObject
// as the body element in its namespace, each property a child element holding its text (escaped by the writer).
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        SoapObject rpc = (SoapObject) bodyOut;
        if (rpc == null) return;
        if (!dotNet) writer.setPrefix("n0", rpc.namespace);
        writer.startTag(rpc.namespace, rpc.name);
        String childNamespace = dotNet ? rpc.namespace : "";
        for (String[] property : rpc.properties) {
            writer.startTag(childNamespace, property[0]);
            writer.text(property[1]);
            writer.endTag(childNamespace, property[0]);
        }
        writer.endTag(rpc.namespace, rpc.name);
    }
}
