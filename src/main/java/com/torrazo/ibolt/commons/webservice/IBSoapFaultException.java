package com.torrazo.ibolt.commons.webservice;

import com.torrazo.ibolt.commons.exception.IBRTException;

import javax.xml.soap.SOAPFault;

/**
 * Carries the SOAP fault behind a failed call, with code -10 and the fault string as the message.
 */
public class IBSoapFaultException extends IBRTException {

    // Reason    (mandatory)
    //    ReasonText
    // Code      (mandatory)
    //    Value    (mandatory, either env:Sender or env:Receiver)
    //    Subcode  (optional)
    // Role      (optional)
    // Detail    (optional)
    //    entry+

    private final SOAPFault mFault;
    
    public IBSoapFaultException(SOAPFault fault) {
        // A null fault gives an empty message and a null getFault().
        super(-10, (fault != null ? fault.getFaultString() : ""));
        mFault = fault;
    }

    public SOAPFault getFault() {
    	return mFault;
    }
}
