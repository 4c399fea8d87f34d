/*
 * Carries one driver's record as plain public fields. The constructor takes all twenty-two values
 * in the order the fields are declared and copies each one unchanged, with no checks or defaults.
 */
package com.quatatra.jti.app.DataBase;

/**
 * A driver as the server sends it and tbDriver holds it.
 */
public class Driver {
    public int DriverId;
    public String DriverName;
    public String DriverFatherName;
    public String DriverMotherName;
    public String DriverUsername;
    public String DriverPassword;
    /**
     * Zone and car are stored as int ids, not as objects.
     */
    public int DriverZone;
    public int DriverCar;
    public String DriverLicenseNumber;
    public String DriverPhone;
    public String DriverCellPhone;
    public String DriverAddress;
    public String DriverBlood;
    /**
     * Birth and end dates are kept as strings, so their format is whatever the caller passes.
     */
    public String DriverBirthDate;
    public boolean DriverIsActive;
    public String DriverEndDate;
    public String DriverGender;
    public String DriverEducation;
    /**
     * Clothing sizes are plain ints, and nothing here limits their range.
     */
    public int DriverShirtSize;
    public int DriverPantSize;
    public int DriverOvercoatsize;
    public int DriverShoeSize;

    /**
     * Parameter order matches field order. Many neighbouring parameters share a type (String or
     * int), so two swapped at a call site still compile.
     */
    public Driver(int _DriverId, String _DriverName, String _DriverFatherName, String _DriverMotherName, String _DriverUsername, String _DriverPassword, int _DriverZone, int _DriverCar, String _DriverLicenseNumber, String _DriverPhone, String _DriverCellPhone, String _DriverAddress, String _DriverBlood, String _DriverBirthDate, boolean _DriverIsActive, String _DriverEndDate, String _DriverGender, String _DriverEducation, int _DriverShirtSize, int _DriverPantSize, int _DriverOvercoatsize, int _DriverShoeSize) {
        DriverId = _DriverId;
        DriverName = _DriverName;
        DriverFatherName = _DriverFatherName;
        DriverMotherName = _DriverMotherName;
        DriverUsername = _DriverUsername;
        DriverPassword = _DriverPassword;
        DriverZone = _DriverZone;
        DriverCar = _DriverCar;
        DriverLicenseNumber = _DriverLicenseNumber;
        DriverPhone = _DriverPhone;
        DriverCellPhone = _DriverCellPhone;
        DriverAddress = _DriverAddress;
        DriverBlood = _DriverBlood;
        DriverBirthDate = _DriverBirthDate;
        DriverIsActive = _DriverIsActive;
        DriverEndDate = _DriverEndDate;
        DriverGender = _DriverGender;
        DriverEducation = _DriverEducation;
        DriverShirtSize = _DriverShirtSize;
        DriverPantSize = _DriverPantSize;
        DriverOvercoatsize = _DriverOvercoatsize;
        DriverShoeSize = _DriverShoeSize;
    }
}
