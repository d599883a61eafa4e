/*
 * Two languages, each printing as its two-letter code through toString.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

public enum Language
{
    CHINESE("zh"),
    ENGLISH("en");

    private String code = null;

    private Language(String code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return code;
    }
}
