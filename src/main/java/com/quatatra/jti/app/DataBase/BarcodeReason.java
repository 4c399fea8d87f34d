package com.quatatra.jti.app.DataBase;

/**
 * A reason for entering an outlet without its barcode.
 */
public class BarcodeReason {
    public int BarcodeReasonId;
    public String BarcodeReasonDescription;

    public BarcodeReason(int _BarcodeReasonId, String _BarcodeReasonDescription) {
        BarcodeReasonId = _BarcodeReasonId;
        BarcodeReasonDescription = _BarcodeReasonDescription;
    }
}
