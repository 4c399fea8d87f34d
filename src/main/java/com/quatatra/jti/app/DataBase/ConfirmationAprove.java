package com.quatatra.jti.app.DataBase;

/**
 * A driver's confirmation of a supervisor's visit, queued in tbConfirmationAprove.
 */
public class ConfirmationAprove {
    public String ConfirmationId;
    public int ConfirmationSupervisorId;
    public int ConfirmationDriverId;
    public String ConfirmationDriverName;
    public String ConfirmationDriverConfirmedDate;
}
