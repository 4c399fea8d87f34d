package com.quatatra.jti.app.DataBase;

/**
 * A supervisor's visit that the driver is asked to confirm. Filled by Gson and by DbHandler.getConformations.
 */
public class Confirmation {
    public String ConfirmationId;
    public int SupervisorId;
    public String SupervisorName;
    public java.util.Date SupervisorVisitDate;
    public String SupervisorVisitTime;
    public String SupervisorVisitRecommendations;
    public String SupervisorVisitAverage;
    public int SupervisorVisitTypeId;
    public int SupervisorVisitConfirmed;
}
