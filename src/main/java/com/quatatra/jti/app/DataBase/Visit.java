/*
 * Mirrors one visit record with public fields and no constructor, so new Visit() leaves fields
 * null, zero or false; GPS coordinates are kept as strings.
 */
package com.quatatra.jti.app.DataBase;

/**
 * A visit as GetVisits sends it. Gson fills the fields.
 */
public class Visit {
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
    public int VisitBarcodeReason;
}
