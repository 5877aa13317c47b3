package com.vallenor.controllers.account;

/** Define the type of Google service includes Writely, Wise, Cloud Print.*/
public class GoogleServiceType {
    /**Write.ly service.*/
    public static final int WRITELY = 1;
    /** Wise service. **/
    public static final int WISE = 2;
    /** Google cloud print service.*/
    public static final int CLOUDPRINT = 3;
}
