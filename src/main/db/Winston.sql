-- Schema of the "Winston" database shipped in the assets; the build turns it into the asset file.
-- Columns stand in the order that the code reading by index expects.
CREATE TABLE ServerAddress (Ip TEXT, Port TEXT);
INSERT INTO ServerAddress VALUES ('http://127.0.0.1:18080', '');

-- Reference data from the back-office server
CREATE TABLE tbDriver (DriverId INTEGER PRIMARY KEY, DriverName TEXT, DriverFatherName TEXT, DriverMotherName TEXT,
    DriverUsername TEXT, DriverPassword TEXT, DriverZone INTEGER, DriverCar INTEGER, DriverLicenseNumber TEXT,
    DriverPhone TEXT, DriverCellPhone TEXT, DriverAddress TEXT, DriverBlood TEXT, DriverBirthDate TEXT,
    DriverIsActive INTEGER, DriverEndDate TEXT, DriverGender TEXT, DriverEducation TEXT, DriverShirtSize INTEGER,
    DriverPantSize INTEGER, DriverOvercoatsize INTEGER, DriverShoeSize INTEGER);
CREATE TABLE tbRouteCount (RouteCount INTEGER);
CREATE TABLE tbRouteType (RouteTypeId INTEGER, RouteTypeName TEXT, RouteTypeCheckStock INTEGER,
    RouteTypeCheckPOSMaterial INTEGER, RouteTypePlanogram INTEGER, RouteTypeDeliverables INTEGER,
    RouteTypeVisuals INTEGER, RouteTypeOutletCategory INTEGER, RouteTypeSales INTEGER, RouteTypeRental INTEGER,
    RouteTypeVisibility INTEGER);
CREATE TABLE tbRoute (RouteId INTEGER, RouteDriver INTEGER, RouteStartingDate TEXT, RouteEndingDate TEXT,
    RouteTemplate INTEGER, RouteType INTEGER, HasCommonDates INTEGER, Active INTEGER);
CREATE TABLE tbVisitTemplate (VisitTemplateId INTEGER, VisitTemplateOutlet INTEGER, VisitTemplateRoute INTEGER,
    VisitTemplateSequence INTEGER, VisitTemplateDayofWeek TEXT, VisittemplateWeek INTEGER, VisitTemplateDay INTEGER,
    VisitTemplateSubRoute TEXT);
CREATE TABLE tbVisitStatus (VisitStatusId INTEGER, VisitStatusName TEXT, VisitStatusFinish INTEGER);
CREATE TABLE tbVisitStart (VisitStartId INTEGER, VisitStartSequence INTEGER, VisitStartRoute INTEGER);
CREATE TABLE tbConfirmation (ConfirmationId TEXT PRIMARY KEY, SupervisorId INTEGER, SupervisorName TEXT,
    SupervisorVisitDate TEXT, SupervisorVisitTime TEXT, SupervisorVisitRecommendations TEXT,
    SupervisorVisitAverage TEXT, SupervisorVisitTypeId INTEGER, SupervisorVisitConfirmed INTEGER DEFAULT 0);
CREATE TABLE tbSubCategory (SubCategoryId INTEGER, SubCategoryName TEXT, SubCategoryCode TEXT, SubCategoryCategoryId INTEGER);
CREATE TABLE tbClass (ClassId INTEGER, ClassName TEXT);
CREATE TABLE tbSupplier (SupplierId INTEGER, SupplierName TEXT, SupplierType INTEGER);
CREATE TABLE tbAllPOSMaterial (POSMaterialId INTEGER, POSMaterialName TEXT, POSMaterialCode TEXT, POSMaterialCompany INTEGER);
CREATE TABLE tbPOSMaterialStatus (POSMaterialStatusId INTEGER, POSMaterialStatusName TEXT);
CREATE TABLE tbDismissSalesReason (DismissSalesReasonId INTEGER, DismissSalesReasonText TEXT, DismissSalesReasonForEachItem INTEGER);
CREATE TABLE tbBarcodeReason (BarcodeReasonId INTEGER, BarcodeReasonDescription TEXT);
CREATE TABLE tbDeliverable (DeliverableId INTEGER, DeliverableName TEXT);
CREATE TABLE tbStaticOption (OptionId INTEGER, OptionName TEXT, OptionValue TEXT);
CREATE TABLE tbOutletPOSMaterial (OutletPOSMaterialId INTEGER, OutletPOSMaterialOutlet INTEGER,
    OutletPOSMaterialPOSMaterial INTEGER, OutletPOSMaterialCount INTEGER);
CREATE TABLE tbPlanogram (PlanogramId INTEGER, PlanogramPOSMaterial INTEGER, PlanogramRows INTEGER, PlanogramColumns INTEGER);
CREATE TABLE tbPlanoDesign (PlanoDesignId INTEGER, PlanoDesignPlanogram INTEGER, PlanoDesignCigarette INTEGER,
    PlanoDesignType TEXT, PlanoDesignRow INTEGER, PlanoDesignColumn INTEGER);
CREATE TABLE tbOutletSupplier (OutletSupplierId INTEGER, OutletSupplierOutlet INTEGER, OutletSupplierSupplier INTEGER);
CREATE TABLE tbContract (ContractId INTEGER, ContractOutlet INTEGER, ContractEndDate TEXT, ContractExeclusivity INTEGER,
    ContractExist INTEGER);
CREATE TABLE tbOutlet (OutletId INTEGER, OutletName TEXT, OutletOwnerName TEXT, OutletPhone TEXT, OutletCellPhone TEXT,
    OutletAddress TEXT, OutletSubCategory INTEGER, OutletClassId INTEGER, OutletZone INTEGER, OutletCode TEXT,
    outlet_lat REAL, outlet_long REAL);
CREATE TABLE tbVisual (VisualId INTEGER, VisualName TEXT, VisualDescription TEXT);
CREATE TABLE tbVisualPOSMaterial (VisualPOSMaterialId INTEGER, VisualPOSMaterialVisual INTEGER, VisualPOSMaterialPOSMaterial INTEGER);
CREATE TABLE tbCigarettes (CigarettesId INTEGER, CigarettesName TEXT, CigarettesCompany TEXT, CigarettesCode TEXT,
    CigarettesSubCategory INTEGER DEFAULT 0, CigarettesImage TEXT);
CREATE TABLE tbAllCigarettes (CigarettesId INTEGER, CigarettesName TEXT, CigarettesCode TEXT, CigarettesImage TEXT,
    CigarettesCompany TEXT);

-- The day's visits
CREATE TABLE tbVisit (VisitId TEXT, VisitOutlet INTEGER, VisitDriver INTEGER, VisitDate TEXT, VisitTimeIn TEXT,
    VisitTimeOut TEXT, VisitStatus INTEGER, VisitStatusComment TEXT, VisitGPSLattIn TEXT, VisitGPSLattOut TEXT,
    VisitGPSLongIn TEXT, VisitGPSLongOut TEXT, VisitComment TEXT, VisitRoute INTEGER, VisitSequence INTEGER,
    VisitVisited INTEGER, VisitBarcodeReason INTEGER);

-- Queued for upload by BackgroundService, in the column order each post sends
CREATE TABLE tbVisitPush (VisitPK INTEGER PRIMARY KEY AUTOINCREMENT, VisitId TEXT, VisitOutlet INTEGER,
    VisitDriver INTEGER, VisitDate TEXT, VisitTimeIn TEXT, VisitTimeOut TEXT, VisitStatus INTEGER,
    VisitStatusComment TEXT, VisitGPSLattIn TEXT, VisitGPSLattOut TEXT, VisitGPSLongIn TEXT, VisitGPSLongOut TEXT,
    VisitComment TEXT, VisitRoute INTEGER, VisitSequence INTEGER, VisitVisited INTEGER, VsitBarcodeReason INTEGER);
CREATE TABLE tbConfirmationAprove (ConfirmationId TEXT PRIMARY KEY, ConfirmationDriverId INTEGER,
    ConfirmationDriverName TEXT, ConfirmationDriverConfirmedDate TEXT, ConfirmationSupervisorId INTEGER);
CREATE TABLE tbComment (CommentId TEXT, CommentDriver INTEGER, CommentDate TEXT, CommentDescription TEXT);
CREATE TABLE tbNewOutlet (NewOutletId TEXT, NewOutletName TEXT, NewOutletOwnerName TEXT, NewOutletPhone TEXT,
    NewOutletCellPhone TEXT, NewOutletAddress TEXT, NewOutletCategoryId INTEGER, NewOutletSupplier TEXT,
    NewOutletZoneId INTEGER, NewOutletSequence INTEGER, NewOutletClassId INTEGER, NewOutletLong REAL, NewOutletLat REAL);
CREATE TABLE tbOutletCategoryUpdate (OutletCategoryId INTEGER PRIMARY KEY AUTOINCREMENT, OutletCategoryOutlet INTEGER,
    OutletCategoryCategory INTEGER);
CREATE TABLE tbDeletedPOSMaterial (DeletedPOSMaterialId INTEGER PRIMARY KEY AUTOINCREMENT,
    DeletedPOSMaterialPOSMaterial INTEGER, DeletedPOSMaterialOutlet INTEGER, DeletedPOSMaterialAmount INTEGER,
    DeletedPOSMaterialDate TEXT, DeletedPOSMaterialDriver INTEGER);
CREATE TABLE tbNewPOSMaterial (NewOutletPOSMaterialId INTEGER PRIMARY KEY AUTOINCREMENT,
    NewOutletPOSMaterialOutlet INTEGER, NewOutletPOSMaterialPOSMaterial INTEGER, NewOutletPOSMaterialCount INTEGER,
    NewOutletPOSMaterialDate TEXT, NewOutletPOSMaterialDriver INTEGER);
CREATE TABLE tbRouteWorking (RouteId INTEGER, RouteEndingDate TEXT);
CREATE TABLE tbDeletedOutlet (DeletedOutletId INTEGER, DeletedOutletDriver INTEGER, DeletedOutletDate TEXT);
CREATE TABLE tbImage (ImageId TEXT, ImageComment TEXT, ImageOutlet TEXT, ImagePath TEXT, ImageDriver TEXT,
    ImageDate TEXT, ImageByte BLOB);
CREATE TABLE tbStockQuantity (StockQuantityId TEXT, StockQuantityVisit TEXT, StockQuantityCigarette INTEGER,
    StockQuantityAmount INTEGER, StockQuantityComment TEXT);
CREATE TABLE tbPOSMaterialVisit (POSMaterialVisitId TEXT, POSMaterialVisitVisit TEXT, POSMaterialVisitMaterial INTEGER,
    POSMaterialVisitStatus INTEGER, POSMaterialVisitComment TEXT);
CREATE TABLE tbDelivery (DeliveryId TEXT, DeliveryDeliverable INTEGER, DeliveryOutlet INTEGER, DeliveryVisit TEXT,
    DeliveryAmount INTEGER);
CREATE TABLE tbSales (SalesId TEXT, SalesOutlet INTEGER, SalesVisit TEXT, SalesProduct INTEGER, SalesAmount INTEGER,
    SalesDate TEXT);
CREATE TABLE tbDismissSales (DismissSalesId TEXT, DismissSalesVisit TEXT, DismissSalesProduct INTEGER,
    DismissSalesReasonId INTEGER);
CREATE TABLE tbVisibility (VisibilityId TEXT, VisibilityVisit TEXT, VisibilityProduct INTEGER, VisibilityIn INTEGER,
    VisibilityOut INTEGER);
CREATE TABLE tbPOSImage (POSImageId TEXT, OutletId TEXT, POSId TEXT, POSImagePath TEXT, VisitId TEXT, POSImageByte BLOB);
