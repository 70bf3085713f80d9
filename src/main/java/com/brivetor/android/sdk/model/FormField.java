package com.brivetor.android.sdk.model;

import java.io.Serializable;

/** One input of a method's form. type: 1 text, 2 remember me, 3 select, 4 and 6 number, 5 and 8 date, 7 email, 9 phone. */
public class FormField implements Serializable {
    public int type;
    public String key;
    public String tips;
    public String mask;
    public String regex;
    public String errmsg;
    public String[] value;
    public boolean rememberable;
}
