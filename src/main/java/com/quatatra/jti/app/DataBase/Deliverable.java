package com.quatatra.jti.app.DataBase;

/**
 * Something handed to an outlet during a visit.
 */
public class Deliverable {
    public int DeliverableId;
    public String DeliverableName;

    public Deliverable(int _DeliverableId, String _DeliverableName) {
        DeliverableId = _DeliverableId;
        DeliverableName = _DeliverableName;
    }
}
