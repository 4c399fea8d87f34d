/*
 * Holds a visual's numeric id together with its name and description text, all assigned once in
 * the constructor.
 */
package com.quatatra.jti.app.DataBase;

public class Visual {
    public int VisualId;
    public String VisualName ;
    public String VisualDescription ;

    public Visual(int _VisualId,String _VisualName, String _VisualDescription){
        VisualId = _VisualId;
        VisualName = _VisualName ;
        VisualDescription = _VisualDescription;
    }
}
