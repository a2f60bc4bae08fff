/*
 * Stand-in for the SOAP library the app was written against: the envelope the activities fill.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * dotNet is never read: the transport here puts parameters in the method's namespace either way.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Parameters go in the method's namespace, the form .NET services read. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }
}
