package com.quatatra.jti.app.DataBase;

/**
 * A state a POS material can be found in.
 */
public class POSMaterialStatus {
    public int POSMaterialStatusId;
    public String POSMaterialStatusName;

    public POSMaterialStatus(int _POSMaterialStatusId, String _POSMaterialStatusName) {
        POSMaterialStatusId = _POSMaterialStatusId;
        POSMaterialStatusName = _POSMaterialStatusName;
    }
}
