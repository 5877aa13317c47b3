package com.vallenor.controllers.printers;

/**
 * Result of deletePrinter; every value except ACTIONISOK is a failure, and only deletePrinter
 * returns this type.
 */
public enum GCPPRINTERERROR
{
    TOKENEISNULL,           //token is null
    TOKENORNETWORKERROR,    //maybe token is expired , maybe network occur error
    PRINTERISNULL,          //printer is null
    UNKOWNERROR,            //unkown error
    ACTIONISOK              //doing well
    
}
