/*
 * Pairs a status id and name with the integer VisitStatusFinish, all set by the constructor with
 * no check tying them together.
 */
package com.quatatra.jti.app.DataBase;

public class VisitStatus {
    public int VisitStatusId ;
    public String VisitStatusName ;
    public int VisitStatusFinish ;

    public VisitStatus(int _VisitStatusId, String _VisitStatusName, int _VisitStatusFinish) {
        VisitStatusId = _VisitStatusId;
        VisitStatusName = _VisitStatusName;
        VisitStatusFinish = _VisitStatusFinish;
    }
}
