/*
 * Kinds of printer capability that CapaFormatter tells apart while parsing.
 */
package com.vallenor.models.gcp;

public enum CAPATYPE
{
    CAPA_NORMAL_TYPE,
    CAPA_INTEGER_TYPE,
    CAPA_STRING_TYPE,
    CAPA_UNKOWN_TYPE
}
