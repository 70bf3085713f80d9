/*
 * An ORMLite-mapped settings record whose field defaults fill a new row. It holds a display name,
 * host and port values, credential fields, routing and feature flags, and tx/rx counters. Here
 * DBHelper only creates its table and exposes its DAO.
 */
package com.cyrovel.video.pay;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class Profile {

    @DatabaseField(generatedId = true)
    public int id = 0;

    @DatabaseField
    public String name = "GoToCn";

    @DatabaseField
    public String host = "";

    @DatabaseField
    public String multip = "";

    @DatabaseField
    public int localPort = 1080;

    @DatabaseField
    public int remotePort = 443;

    @DatabaseField
    public String password = "";

    @DatabaseField
    public String uid = "";

    @DatabaseField
    public String method = "rc4-md5";

    @DatabaseField
    public String route = "all";

    @DatabaseField
    public boolean proxyApps = false;

    @DatabaseField
    public boolean byPass = true;

    @DatabaseField
    public boolean udpDns = false;

    @DatabaseField
    public boolean auth = false;

    @DatabaseField
    public boolean ipv6 = false;

    /**
     * LONG_STRING maps this field to a text column, so it can hold strings longer than the default
     * string width.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String individual = "";

    @DatabaseField
    public long tx = 0;

    @DatabaseField
    public long rx = 0;

    @DatabaseField
    public String userOrder = "";
}
