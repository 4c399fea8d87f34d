/*
 * Holds three integers for a visit start (an id, a sequence and a route), set once by the
 * constructor in that order.
 */
package com.quatatra.jti.app.DataBase;

public class VisitStart {
    public int VisitStartId   ;
    public int VisitStartSequence;
    public int VisitStartRoute ;

    public VisitStart(int _VisitStartId, int _VisitStartSequence, int _VisitStartRoute) {
        VisitStartId = _VisitStartId;
        VisitStartSequence = _VisitStartSequence;
        VisitStartRoute = _VisitStartRoute;
    }
}
