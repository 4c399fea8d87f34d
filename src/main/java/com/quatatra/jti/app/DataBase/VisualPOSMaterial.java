/*
 * Links a visual to a POS material through their integer ids and has an id of its own; the
 * constructor takes the id, then the visual, then the material.
 */
package com.quatatra.jti.app.DataBase;

public class VisualPOSMaterial {
    public int VisualPOSMaterialId;
    public int VisualPOSMaterialVisual ;
    public int VisualPOSMaterialPOSMaterial ;

    public VisualPOSMaterial (int _VisualPOSMaterialId, int _VisualPOSMaterialVisual ,int _VisualPOSMaterialPOSMaterial){
        VisualPOSMaterialId = _VisualPOSMaterialId;
        VisualPOSMaterialVisual = _VisualPOSMaterialVisual ;
        VisualPOSMaterialPOSMaterial = _VisualPOSMaterialPOSMaterial;
    }
}
