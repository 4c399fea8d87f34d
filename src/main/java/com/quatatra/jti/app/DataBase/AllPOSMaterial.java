package com.quatatra.jti.app.DataBase;

/**
 * A POS material as tbAllPOSMaterial holds it: id, name, code and company.
 */
public class AllPOSMaterial {
    public int POSMaterialId;
    public String POSMaterialCode;
    public String POSMaterialName;
    public int POSMaterialCompany;

    public AllPOSMaterial(int _POSMaterialId, String _POSMaterialName, String _POSMaterialCode, int _POSMaterialCompany) {
        POSMaterialId = _POSMaterialId;
        POSMaterialName = _POSMaterialName;
        POSMaterialCode = _POSMaterialCode;
        POSMaterialCompany = _POSMaterialCompany;
    }
}
