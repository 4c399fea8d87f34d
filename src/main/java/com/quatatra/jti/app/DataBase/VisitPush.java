/*
 * Plain data holder for one visit record; the constructor copies each argument into the field of
 * the same name without its leading underscore, with no parsing or validation, so dates, times and
 * GPS values stay the exact strings the caller passed.
 */
package com.quatatra.jti.app.DataBase;

public class VisitPush {
    public int VisitPK;
    public String VisitId;
    public int VisitOutlet;
    public int VisitDriver;
    public String VisitDate;
    public String VisitTimeIn;
    public String VisitTimeOut;
    public int VisitStatus;
    public String VisitStatusComment;
    public String VisitGPSLattIn;
    public String VisitGPSLattOut;
    public String VisitGPSLongIn;
    public String VisitGPSLongOut;
    public String VisitComment;
    public int VisitRoute;
    public int VisitSequence;
    public boolean VisitVisited;
    public int VsitBarcodeReason ;

    /**
     * All eighteen values are positional, and neighbours often share a type, such as the four GPS
     * strings or route and sequence, so swapped arguments still compile; keep every call in this
     * exact order.
     */
    public VisitPush(int _VisitPK
            , String _VisitId
            , int _VisitOutlet, int _VisitDriver
            , String _VisitDate, String _VisitTimeIn, String _VisitTimeOut
            , int _VisitStatus, String _VisitStatusComment
            , String _VisitGPSLattIn, String _VisitGPSLattOut, String _VisitGPSLongIn, String _VisitGPSLongOut, String _VisitComment
            , int _VisitRoute, int _VisitSequence, boolean _VisitVisited
            ,int _VsitBarcodeReason) {
        VisitPK = _VisitPK;
        VisitId = _VisitId;
        VisitOutlet = _VisitOutlet;
        VisitDriver = _VisitDriver ;
        VisitDate = _VisitDate;
        VisitTimeIn  =_VisitTimeIn;
        VisitTimeOut  = _VisitTimeOut;
        VisitStatus= _VisitStatus;
        VisitStatusComment = _VisitStatusComment;
        VisitGPSLattIn = _VisitGPSLattIn;
        VisitGPSLattOut = _VisitGPSLattOut ;
        VisitGPSLongIn = _VisitGPSLongIn ;
        VisitGPSLongOut = _VisitGPSLongOut ;
        VisitComment= _VisitComment;
        VisitRoute=_VisitRoute;
        VisitSequence=_VisitSequence;
        VisitVisited= _VisitVisited ;
        VsitBarcodeReason = _VsitBarcodeReason ;
    }
}
